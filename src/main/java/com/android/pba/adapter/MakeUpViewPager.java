/*
 * Pager adapter showing one image per DailyMakeUpEntity, taken from the first entry of its makeup
 * pictures. The image view is sized from that picture's stored width and height, each capped at
 * the screen size, and layout params are used when a size is missing. The image view is added to
 * the container and returned as the page key. A tap on a page reports the current visibility flag
 * to DailyMakeUpInfoHomeActivity and then flips the flag.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.DailyMakeUpInfoHomeActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

/***
 * 妆后自定义pagerAdapter
 */
public class MakeUpViewPager extends PagerAdapter {

	private Context context;
	private List<DailyMakeUpEntity> entities;
	/**
	 * Scratch field for the page being built. It is rewritten on every instantiateItem call.
	 */
	private String firstImageUrl;
	
	/**
	 * One flag shared by all pages. Each tap passes its current value and then flips it, so taps
	 * alternate between false and true whichever page is tapped.
	 */
	private boolean visible = false;

	public MakeUpViewPager (Context context,  List<DailyMakeUpEntity> entities){
		this.context = context;
		this.entities = entities;
	}
	
	@Override
	public int getCount() {
		return entities.size();
	}

	//判断当前View是否与object相关联
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
		
		 //将不需要显示的元素移除
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned as the key.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.makeup_viewpager_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.pager_imgview);
		container.addView(imgView, 0);
		DailyMakeUpEntity makEntity = entities.get(position);
		// Cleared first, so an entity without pictures loads no URL rather than another page's
		// URL.
		firstImageUrl=null;
		if(makEntity.getMakeup_pics()!=null&&!makEntity.getMakeup_pics().isEmpty()){
			firstImageUrl=makEntity.getMakeup_pics().get(0).get(0);
		}
		int nw = 0;
		int nh = 0;
		LayoutParams layoutParams = imgView.getLayoutParams();
		// The first picture's width is at index 2 and its height at index 3. If either is missing
		// or empty, that dimension keeps the value from the layout params.
		if(makEntity.getMakeup_pics()!=null && !makEntity.getMakeup_pics().isEmpty() && !makEntity.getMakeup_pics().get(0).isEmpty() && !TextUtils.isEmpty(makEntity.getMakeup_pics().get(0).get(2))){
			nw = Integer.parseInt(makEntity.getMakeup_pics().get(0).get(2));
		}else
			{nw = layoutParams.width;}
		if(makEntity.getMakeup_pics()!=null && !makEntity.getMakeup_pics().isEmpty() && !makEntity.getMakeup_pics().get(0).isEmpty() && !TextUtils.isEmpty(makEntity.getMakeup_pics().get(0).get(3))){
			nh = Integer.parseInt(makEntity.getMakeup_pics().get(0).get(3));
		}else
			{nh = layoutParams.height;}
		
		// Each dimension is capped on its own. For example, a 1500 px width on a 1080 px screen
		// becomes 1080, while a height below the screen height stays as stored.
		layoutParams.width = nw>UIApplication.ScreenWidth?UIApplication.ScreenWidth:nw;
		layoutParams.height = nh> UIApplication.ScreenHeight?UIApplication.ScreenHeight:nh;
		imgView.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(context, firstImageUrl,imgView);
		
		// Only a DailyMakeUpInfoHomeActivity context is notified; any other context leaves the
		// flag unchanged.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context instanceof DailyMakeUpInfoHomeActivity){
					((DailyMakeUpInfoHomeActivity)context).setVisibliyChange(visible);
					visible=!visible;
				}
			}
		});
		// This is the object isViewFromObject compares with and destroyItem removes.
		return imgView;
	}
}
