/*
 * Shows daily make-up entries as full-screen rows, each with its first picture, title, author
 * nickname and praise count. getView recycles rows through a ViewHolder and resizes the main
 * layout to the screen dimensions stored on UIApplication. It also wires a tap on the picture to
 * the hosting DailyMakeUpInfoActivity, toggling a flag that all rows share.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DailyMakeUpInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class MakeUpInfoAdapter extends BaseAdapter{

	private Context context;
	private List<DailyMakeUpEntity> dailyMakeUpList;
	/**
	 * There is one flag for the whole adapter, not one per row, so taps on different pictures
	 * still alternate the value passed to the activity.
	 */
	private boolean clickFlag = false;
	
	/**
	 * These fields are overwritten on every bind and hold meaning only during that getView call.
	 */
	private String imageUrl;
	private String description;
	private String width;
	private String height;
	
	class ViewHolder {
		RelativeLayout mainLayout;
		ImageView infoPic; 					//美妆信息图片
		LinearLayout contentLayout;				//美妆内容布局
		TextView descriptionView;			//美妆描述信息
		TextView nameView;					//美妆用户名
		TextView praiseNumView;	    		//点赞数
	}
	
	public MakeUpInfoAdapter(Context context, List<DailyMakeUpEntity> dailyMakeUpList) {
		super();
		this.context = context;
		this.dailyMakeUpList = dailyMakeUpList;
	}

	@Override
	public int getCount() {
		return dailyMakeUpList.size();
	}

	@Override
	public DailyMakeUpEntity getItem(int i) {
		return this.dailyMakeUpList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_makeup_info, null);
			holder = new ViewHolder();
			//定义图文模块布局
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			holder.infoPic = (ImageView) convertView.findViewById(R.id.info_pic);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.content_description);
			holder.nameView = (TextView) convertView.findViewById(R.id.content_name);
			holder.praiseNumView = (TextView) convertView.findViewById(R.id.praise_num);
			//获取美妆图片上传布局，用于设置宽高适应屏幕
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_item_layout_);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DailyMakeUpEntity dailyMakeUp = getItem(position);
		imageUrl = null;
		description = null;
		// Each picture entry is a list whose first element is the image URL and whose second is
		// the description. With no pictures, both stay null and the loader gets a null URL.
		if(dailyMakeUp.getMakeup_pics() != null && !dailyMakeUp.getMakeup_pics().isEmpty()) {
			imageUrl = dailyMakeUp.getMakeup_pics().get(0).get(0);
			description = dailyMakeUp.getMakeup_pics().get(0).get(1);
		}
		// Requires the main layout to carry RelativeLayout params. Setting it to the full screen
		// width and height on each bind makes every row fill the screen.
		RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) holder.mainLayout.getLayoutParams();
		layParams.height = UIApplication.ScreenHeight;
		layParams.width = UIApplication.ScreenWidth;
		holder.mainLayout.setLayoutParams(layParams);
		//替换测试服务器上的图片地址
		if(imageUrl!=null){
			// Rewrites one image host prefix into another before loading. replaceAll treats its
			// first argument as a regular expression.
			imageUrl = imageUrl.replaceAll("http://app-test.cdn.example", "http://test.cdn.example");
		}
		ImageLoader.getInstance().displayImage(context, imageUrl, holder.infoPic);
		
		holder.descriptionView.setText(dailyMakeUp.getMakeup_title());
		holder.nameView.setText(dailyMakeUp.getMember_nickname());
		holder.praiseNumView.setText(dailyMakeUp.getPraise_count());
		
		holder.infoPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((DailyMakeUpInfoActivity)context).setVisibliyChange(clickFlag);
				clickFlag = !clickFlag;
			}
		});
		return convertView;
	}

}
