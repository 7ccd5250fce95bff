/*
 * Shows one advertisement image per list entry in a ViewPager and opens a screen when an image is
 * tapped. instantiateItem adds the image view to the container and returns that same view, which
 * lets isViewFromObject compare by identity and lets destroyItem remove it. Images load through
 * the shared imageLoader from each trimmed image URL. The click listener parses the ad's type as
 * an integer and switches on it to pick the destination activity and extras.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.AnnulActivity;
import com.android.pba.DailyMakeUpActivity;
import com.android.pba.EventIntegralActivity;
import com.android.pba.HonorActivity;
import com.android.pba.MainActivity;
import com.android.pba.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.SchoolHomeActivity;
import com.android.pba.ShareInfoActivity;
import com.android.pba.SpecialActivity;
import com.android.pba.TryCenterActivity;
import com.android.pba.UIApplication;
import com.android.pba.entity.Advertiste;
import com.android.pba.util.DateUtil;
import com.android.pba.view.ImageView;

import java.util.List;

public class MyViewPager extends PagerAdapter{
	
	private Context context;
	/**
	 * Held by reference, and getCount reads its size on every call. After the list changes, the
	 * adapter must be told through notifyDataSetChanged.
	 */
	private List<Advertiste> advertisements;

	public MyViewPager(Context context,List<Advertiste> advertisements) {
		this.context = context;
		this.advertisements = advertisements;
	}

	/**
	 * 获取页面数量
	 * @return
	 */
	@Override
	public int getCount() {
		return advertisements.size();
	}

	/**
	 * 判断视图是否对应该页面对象
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity holds because instantiateItem returns the exact view it added.
		return view == object;
	}

	/**
	 * 移除其中position位置的当前View
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem returned for this position.
		container.removeView((View)object);
	}

	
	/**
	 *  创建页面 
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		//实例化图片对象
		View view = LayoutInflater.from(context).inflate(R.layout.home_pager_img, null);
			ImageView imageView =  (ImageView )view.findViewById(R.id.pager_imgview);
			imageView.setOptionType(1);
			
			//container其实就是容器viewpager
		((ViewPager )container).addView(imageView, 0);
		// position indexes the list directly, so it must be below getCount.
		final Advertiste advertiste  = advertisements.get(position);
		//加载广告图片
		UIApplication.imageLoader.displayImage(advertiste.getImage_url().trim(), imageView, UIApplication.longDefaultDisplayOptions);
		//添加监听，跳转动作
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty type ignores the click. Any other type must be numeric text,
				// because Integer.parseInt throws NumberFormatException otherwise.
				if (!TextUtils.isEmpty(advertiste.getType())) {
					//开始判断跳转
					switch (Integer.parseInt(advertiste.getType())) {
					// Most cases cast context to Activity, so those codes need the adapter to be
					// built with an Activity context.
					case 2001:
						Intent jumpIntent = new Intent(context, MainActivity.class);
    					jumpIntent.setAction("jump2shop");
						((Activity)context).startActivity(jumpIntent);
						break;
					case 2003:
						Intent test = new Intent(context,ProductInfoActivity.class);
    					test.putExtra("goods_id", advertiste.getGoods_id());
    					((Activity)context).startActivity(test);
						break;
					case 1003:
						Intent toShareIntent = new Intent(context, ShareInfoActivity.class);
						toShareIntent.putExtra("share_id", advertiste.getShare_id());
						toShareIntent.setAction("com.shareInfo_action");
						((Activity)context).startActivity(toShareIntent);
						break;
					// For example, special_id "3" opens AnnulActivity, while "5" opens
					// ShareInfoActivity with special set to true and the share info action.
					case 4003:
						//专题标识为3时打开AnnulActivity
						if (advertiste.getSpecial_id().equals("3")) {
							Intent toAnnulIntent = new Intent(context, AnnulActivity.class);
							toAnnulIntent.putExtra("special_id", advertiste.getSpecial_id());
							context.startActivity(toAnnulIntent);
						} else {
							Intent toSharespecialIntent = new Intent(context, ShareInfoActivity.class);
							toSharespecialIntent.putExtra("special_id", advertiste.getSpecial_id());
							toSharespecialIntent.putExtra("special", true);
							toSharespecialIntent.setAction("com.shareInfo_action");
							((Activity)context).startActivity(toSharespecialIntent);
						}
						
						break;
					case 9001:
						 // Every {sso} placeholder in the ad URL is replaced with the stored sso
						 // value before the URL is passed as the url extra. FLAG_ACTIVITY_NEW_TASK
						 // lets this start even when context is not an Activity.
						 String infoUrl = advertiste.getUrl().replace("{sso}", UIApplication.utils.get("sso"));
						 // the sso token is kept out of the log
						 DateUtil.log("print url" + advertiste.getUrl());
						 Intent specialIntent = new Intent(context, SpecialActivity.class);
						 specialIntent.putExtra("url", infoUrl);
						 specialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 context.startActivity(specialIntent);
						break;
					case 3001:
						
						Intent gameIntent = new Intent(context, EventIntegralActivity.class);
						((Activity)context).startActivity(gameIntent);
						break;
					case 3101:
						Intent tryIntent = new Intent(context,TryCenterActivity.class);
						((Activity)context).startActivity(tryIntent);
						break;
					case 3201:
						 Intent makeupIntent = new Intent(context, DailyMakeUpActivity.class);
						 ((Activity)context).startActivity(makeupIntent);
						break;
					case 3301:
						Intent honorItent = new Intent(context, HonorActivity.class);
	    				((Activity)context).startActivity(honorItent);
						break;
						
					case 11001:
						Intent schoolIntent = new Intent(context, SchoolHomeActivity.class);
						context.startActivity(schoolIntent);
					break;
					// Unknown type codes fall through here, and the tap does nothing.
					default:
						break;
					}
				}
			}
		});
		return imageView;
	}

}
