/*
 * Shows a title-less popup that stacks one image per URL taken from the IntegrationEntity stored
 * under integrationEntity in the application attributes. Tapping the layout closes it. onDestroy
 * removes that entity, so each launch needs a freshly stored one, and without it no images are
 * added.
 */
package com.android.pba;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.android.pba.entity.IntegrationEntity;
import com.android.pba.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PicActivity extends Activity{

	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_pic);
		initViews();
		loadPictures();
	}
	
	private void loadPictures() {
		IntegrationEntity entity = (IntegrationEntity) UIApplication.getInstance().getAttributes().get("integrationEntity");
		if(entity!=null){
			List<String> descList = entity.getPicture_desc();
			LayoutParams params = null;
			// Picks one size for every image by screen density: 301–399 gives wrap width and 130dp
			// height, exactly 400 gives a fixed 800×290 px, 480 or 640 gives 320×120dp, and
			// anything else gives wrap width and 120dp.
			if(UIApplication.screenDensity>300 && UIApplication.screenDensity<400){
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(PicActivity.this, 130));
			}else if(UIApplication.screenDensity==400){
				params = new LayoutParams(800,290);
			}else if(UIApplication.screenDensity==480){
				params = new LayoutParams(DensityUtil.dip2px(PicActivity.this, 320), DensityUtil.dip2px(PicActivity.this, 120));
			}else if(UIApplication.screenDensity==640){
				params = new LayoutParams(DensityUtil.dip2px(PicActivity.this, 320), DensityUtil.dip2px(PicActivity.this, 120));
			}else{
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(PicActivity.this, 120));
			}
			// A single params object is shared by every image view, and FIT_XY stretches each
			// image to fill it.
			for(String url:descList){
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(url, imageView,UIApplication.longDefaultDisplayOptions);
				layout.addView(imageView);
			}
		}
	}

	private void initViews() {
		layout = (LinearLayout) findViewById(R.id.pupup_ll_layout);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PicActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		UIApplication.getInstance().getAttributes().remove("integrationEntity");
		super.onDestroy();
	}
}
