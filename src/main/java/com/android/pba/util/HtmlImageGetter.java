/*
 * Supplies drawables for img tags when parsing HTML: each src value is looked up by name as a
 * field of R.drawable through reflection, so "smile" resolves to R.drawable.smile. parseHtml
 * passes this getter to Html.fromHtml.
 */
package com.android.pba.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.android.pba.R;

import java.lang.reflect.Field;

/**
 * Html中设置图片
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private Context context;

	public HtmlImageGetter(Context c) {
		super();
		// Keeps the application context, so a held getter does not keep an activity alive.
		this.context = c.getApplicationContext();
	}

	public int getResourceId(String variableName) {
		try {
			Class res = R.drawable.class;
			Field field = res.getField(variableName);
			int resourceId = Integer.parseInt(field.get(null).toString());
			return resourceId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any lookup failure, such as an unknown name, returns 0, which getDrawable answers with
		// null.
		return 0;
	}

	@Override
	public Drawable getDrawable(String so) {
		Log.e("htmlimg", "so = " + so);
		int resId = getResourceId(so);
		if (resId == 0) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bounds are the intrinsic size minus 2 pixels each way, so a 48x48 drawable is laid out
		// as 46x46.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth()-2, drawable.getIntrinsicHeight()-2);
		return drawable;
	}

	public CharSequence parseHtml(String html) {
		return Html.fromHtml(html, this, null);
	}

}
