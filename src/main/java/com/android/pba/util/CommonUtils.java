/*
 * Collects stateless static helpers used across the app: cropping a bitmap to a circular avatar,
 * formatting a seconds timestamp, testing a Mine profile's fields, and building a full-screen
 * PopupWindow. The popup path runs from showPopupWindowFromLayout, which inflates a layout, into
 * showPopupWindow, which hands the view to a PopupViewListener and then configures the window.
 * None of the methods share state.
 */
package com.android.pba.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.entity.Mine;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共的工具类,不用每个用到的地方写一份了
 * 
 */
public class CommonUtils {
	
	/**
	 * 把图片设置成为圆角头像,传入的bm为null,不会报空,有默认的圆角图片
	 */
	public static Bitmap toCircleBitmap(Context c, Bitmap bm) {

		Bitmap output = null;
		// A null source skips drawing and returns the decoded no_face_circle resource instead of
		// failing.
		if (bm == null) {
			return BitmapFactory.decodeResource(c.getApplicationContext()
					.getResources(), R.drawable.no_face_circle);
		}
		int width = bm.getWidth();
		int hei = bm.getHeight();
		// The output is a square whose side is the shorter edge; a tall or square image takes its
		// top square (rows 0 to width), while a wide image is centered horizontally in the else
		// branch.
		if (width <= hei) {

			int r = width / 2;
			int left = 0;
			int top = 0;
			int right = width;
			int bottom = width;

			output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(left, top, right, bottom);
			final Rect trect = new Rect(0, 0, width, width);
			final RectF rectF = new RectF(trect);
			final float roundPx = r;
			paint.setAntiAlias(true);
			// Clear to transparent, draw a circle (a round rect whose corner radius is half the
			// side), then switch to SRC_IN so the bitmap drawn next shows only inside that circle
			// and the corners stay transparent.
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, rect, trect, paint);

		} else {

			int r = hei / 2;
			// Example: a 300x200 bitmap gives left = 50 and right = 250, so the source rect
			// (50,0,250,200) maps onto a 200x200 output with radius 100.
			int left = (width - hei) / 2;
			int top = 0;
			int right = width - left;
			int bottom = hei;

			output = Bitmap.createBitmap(hei, hei, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(left, top, right, bottom);
			final Rect trect = new Rect(0, 0, hei, hei);
			final RectF rectF = new RectF(trect);
			final float roundPx = r;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, rect, trect, paint);
		}
		return output;
	}
	
	
	/**
	 * 将秒为单位的时间戳是为相应的需要时间格式
	 * @param timeStampInSeconds 以秒为单位的时间戳
	 * @param format 格式化形式 例如 "yyyy-MM-dd HH:mm"
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") public static String formatTimestamp(String timeStampInSeconds, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// Long.valueOf throws NumberFormatException for non-numeric text; the seconds are
		// multiplied by 1000 because Date takes milliseconds.
		long lcc_time = Long.valueOf(timeStampInSeconds);
		String site = formatter.format(new Date(lcc_time * 1000L));
		// Only one leading zero is dropped: with format "HH:mm", "09:30" becomes "9:30", while
		// "00:15" becomes "0:15".
		if (site.startsWith("0")) {
			site = site.substring(1, site.length());
		}
		return site;
	}

	
	/**
	 * 判断是否需要完善信息
	 * @param mine
	 * @return
	 */
	public static boolean isProfileComplete(Mine mine) {
		// Starts true and stays true if anything below throws, for example a null mine or
		// nickname, or a mobile shorter than three characters.
		boolean flag = true;

		try {
			
			// Avatar, nickname, province and city all set, with neither id equal to "0", gives
			// false.
			if(!TextUtils.isEmpty(mine.getAvatar())&&!TextUtils.isEmpty(mine.getMember_nickname())&&!TextUtils.isEmpty(mine.getProvince_id())&&
					!TextUtils.isEmpty(mine.getCity_id())&&!mine.getProvince_id().equals("0")&&!mine.getCity_id().equals("0")){
				flag= false;
			}else{
				// Otherwise the result stays true only when the nickname looks like a masked
				// mobile: mobile "13812345678" gives before "138" and after "678", so nickname
				// "138*****678" keeps true and any other nickname gives false. With an empty
				// mobile both parts are "" and only the "*****" test matters.
				String before =  !TextUtils.isEmpty(mine.getMobile())?mine.getMobile().substring(0, 3):"";
				String after =  !TextUtils.isEmpty(mine.getMobile())?mine.getMobile().substring(mine.getMobile().length()-3, mine.getMobile().length()):"";

				if(!mine.getMember_nickname().startsWith(before)||!mine.getMember_nickname().endsWith(after)||!mine.getMember_nickname().contains("*****")){
					flag= false;
				}
			}
		} catch (Exception e) {
			// 出错时保持默认值
		}
		
		
		return flag;

	}

	////////////////////////////////// 关于popupwindow相关的操作///////////////////////////// 
	
	
	/**
	 * 通过一个依赖的view来显示window
	 * @param c
	 * @param layout
	 * @param supportView
	 * @param listener
	 * @return
	 */
	public static PopupWindow showPopupWindowFromLayout(Context c, int layout,
			View supportView, PopupViewListener listener) {

		// Inflating with a null parent means the layout root's own layout params are not applied;
		// the window's MATCH_PARENT size is used instead.
		LayoutInflater infl = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = infl.inflate(layout, null);
		return showPopupWindow(c, popupView, supportView, listener);

	}

	/**
	 * 通过一个依赖的view来显示window
	 * @param c
	 * @param anchor_view
	 * @param supportView
	 * @param listener
	 * @return
	 */
	public static PopupWindow showPopupWindow(Context c, View anchor_view,
			View supportView, PopupViewListener listener) {
		// The listener runs before the window exists so it can bind the view's children; a null
		// listener throws NullPointerException here.
		listener.onPopupInflated(anchor_view);
		PopupWindow popupWindow = new PopupWindow(anchor_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// A non-null background together with focusable and outside-touchable lets an outside
		// touch or the back key dismiss the window on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The window is configured and returned but not shown here; the caller has to position it,
		// for example with showAtLocation or showAsDropDown.
		popupWindow.update();
		return popupWindow;

	}

	/**
	 * popupwindow的回调监听
	 */
	public static interface PopupViewListener {
		/**
		 * Receives the popup's root view before the PopupWindow is created.
		 */
		public void onPopupInflated(View popupView);
	}

}
