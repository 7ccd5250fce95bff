/*
 * Shows four full-screen guide pictures in a ViewPager and opens MainActivity when the last one is
 * tapped. The guide flag is written as "1" as soon as the screen is created, so leaving early
 * still counts as seen. Every page view the adapter creates is kept in guideViews so that
 * onDestroy can recycle their bitmaps.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.image.ImageUtils;
import com.android.pba.util.Logger;
import com.android.pba.view.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SplashGuideActivity extends BaseFragmentActivity_ {

	private ViewPager viewPager;

	/**
	 * Grows by one each time the pager creates a page, including pages created again after being
	 * destroyed, and is read only in onDestroy.
	 */
	private List<ImageView> guideViews = new ArrayList<ImageView>();

	private int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2,R.drawable.guide_3, R.drawable.guide_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_guide);
		//用于保存 关闭引导页是否显示
		UIApplication.mSharePreference.putString("guide_sharepreference", "1");
		viewPager = (ViewPager) findViewById(R.id.top);
		viewPager.setAdapter(new ViewPagerAdapter());
	}

	private void goToMain() {
		Intent intent = new Intent(SplashGuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(SplashGuideActivity.this).inflate(R.layout.home_pager_img, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pager_imgview);
			imageView.setOptionType(1);
			((ViewPager) container).addView(imageView, 0);
			
			// On screens of 240 dpi or less the picture is decoded at a reduced scale, and if that
			// decode throws, the full resource is used instead.
			if (UIApplication.densityDpi <= 240) {
				try {
					imageView.setImageBitmap(ImageUtils.decodeResourceScaled(SplashGuideActivity.this, guideImages[position]));
				} catch (Exception e) {
					imageView.setImageResource(guideImages[position]);
				}
			} else {
				imageView.setImageResource(guideImages[position]);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on earlier pages do nothing, and only the last page leads to
					// MainActivity.
					if (viewPager.getCurrentItem() == guideImages.length - 1) {
						goToMain();
					}
				}
			});
			guideViews.add(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!guideViews.isEmpty()){
			for (ImageView img: guideViews) {
				Drawable drawable = img == null ? null : img.getDrawable();
				BitmapDrawable bitmapDrawable = drawable == null ? null : (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable == null ? null : bitmapDrawable.getBitmap();
				if(bitmap != null){
					// The isRecycled check skips a bitmap that an earlier entry of the list
					// already recycled.
					if(!bitmap.isRecycled()){
						bitmap.recycle();
						Logger.logDebug("BaseFragmentActivity_", "--- onDestory bitmap recycle ---");
					}
				}
			}
		}
		System.gc();
	}
}
