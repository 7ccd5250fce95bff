/*
 * Shows full-screen pictures taken from an IntegrationEntity that another screen stores in the
 * application object map under "integrationEntity". One ImageView is added per picture URL, sized
 * by screen density, and the images are loaded asynchronously. Tapping the layout closes the
 * screen, and onDestroy removes the map entry so that a stale entity is not shown next time.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class PicActivity extends BaseActivity {

	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; Android rejects window features that are requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_pic);
		initView();
		initData();
	}
	
	private void initData() {
		// Null when nothing was stored, and then no images are added.
		IntegrationEntity entity=(IntegrationEntity)UIApplication.getInstance().getObjMap().get("integrationEntity");
		if(null !=entity){
			List<String> images=entity.getPicture_desc();
			// One LayoutParams instance is shared by every ImageView, so all pictures get the same
			// size.
			ViewGroup.LayoutParams params;
			// Density buckets: above 300 and below 400 dpi gives wrap width and 130dp height;
			// exactly 400 gives a fixed 800x290 in raw pixels; 480 or 640 gives 320x120dp; any
			// other value gives wrap width and 120dp.
			if(UIApplication.densityDpi>300&&UIApplication.densityDpi<400){
				params=new LayoutParams(LayoutParams.WRAP_CONTENT,ViewUtil.dpToPx(this, 130));
			}else if(UIApplication.densityDpi==400){
				params = new LayoutParams(800,290);
			}else if(UIApplication.densityDpi==480){
				params = new LayoutParams(ViewUtil.dpToPx(this, 320),ViewUtil.dpToPx(this, 120));
			}else if(UIApplication.densityDpi==640){
				params = new LayoutParams(ViewUtil.dpToPx(this, 320),ViewUtil.dpToPx(this, 120));
			}else{
				params=new LayoutParams(LayoutParams.WRAP_CONTENT,ViewUtil.dpToPx(this, 120));
			}
			for(String uil:images){
				ImageView view = new ImageView(this);
				// FIT_XY stretches each picture to fill the fixed size, ignoring its aspect ratio.
				view.setScaleType(ScaleType.FIT_XY);
				view.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(this, uil, view);
				layout.addView(view);
			}
		}
	}
	
	private void initView() {
		layout=(LinearLayout) findViewById(R.id.pupup_ll_layout);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The entry is removed before super.onDestroy, so the handed-over entity lives only as
		// long as this screen.
		UIApplication.getInstance().getObjMap().remove("integrationEntity");
		super.onDestroy();
	}
}
