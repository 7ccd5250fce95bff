/*
 * Converts dp and sp to pixels and applies small sizing and visibility rules to views, reading
 * display metrics through the application context.
 */
package com.android.pba.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.activity.UIApplication;

/**
 * 简单实现，处理页面UI相关信息
 *
 *
 */
public class ViewUtil {

	public static int dpToPx(Context context, float dp) {
		context = context.getApplicationContext();
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
		// 0.5, giving 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		context = context.getApplicationContext();
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 让view占满全屏，高度按比例计算
	 *
	 * @param viewImage
	 */
	public static void setFullWidthImage(ImageView viewImage) {
		viewImage.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams params = viewImage.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Height keeps a 320:740 ratio to UIApplication.ScreenWidth, and FIT_XY stretches the
		// image to fill it: 1080 gives 467.03 + 0.5, so 467. The view must already have layout
		// params.
		params.height = (int) (UIApplication.ScreenWidth * 320.0d / 740.0d + 0.5f);
		viewImage.requestLayout();
	}

	/**
	 * 根据flag标志，来设置图标状态
	 *
	 * @param img
	 * @param flag
	 */
	public static void setVisibleFlag(ImageView img, String flag) {
		// Only the exact string "1" shows the image; null or any other value hides it.
		if (flag != null && flag.equals("1")) {
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
	}

	public static final float getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels; 
    }
	
	public static final float getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels; 
    }
}
