/*
 * Wraps fragment adding and activity starts. The two var-arg starters turn alternating key/value
 * arguments into Intent extras; startActivityIfNetworkAvailable and startActivity first ask
 * AppUtils.checkLoggedIn and do nothing when it returns false, while startActivityWithExtras and
 * startProductInfo start unconditionally. startProductInfo also records an analytics event per
 * product.
 */
package com.android.pba.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.pba.module.productinfo.ProductInfoActivity;

import java.io.Serializable;

public class Navigator {

	public static void addFragment(FragmentManager manager, Fragment fragment,
			int id) {
		// A null manager or fragment returns silently.
		if (manager == null || fragment == null) {
			return;
		}

		FragmentTransaction transaction = manager.beginTransaction();

		transaction.add(id, fragment);

		// commitAllowingStateLoss does not throw after the host has saved its state, but such a
		// commit can be lost when the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	public static void startActivityWithExtras(Context context, Class toActivity,
			Object... params) {
		int length;
		Intent intent = new Intent(context, toActivity);
		length = params.length;
		// Arguments must come in pairs: ("id", "42", "count", 3) gives two extras, while an odd
		// count throws IllegalArgumentException.
		if ((length % 2) != 0) {
			throw new IllegalArgumentException("params Is not a prime number!");
		}
		for (int i = 0; i < length; i = i + 2) {
			// A key that is not a String throws ClassCastException; a null value or a type not
			// listed below, such as a non-Serializable Parcelable, is skipped with no extra.
			String key = (String) params[i];
			Object obj = params[i + 1];

			if (obj instanceof String) {
				intent.putExtra(key, (String) obj);
			} else if (obj instanceof Integer) {
				intent.putExtra(key, (Integer) obj);
			} else if (obj instanceof Boolean) {
				intent.putExtra(key, (Boolean) obj);
			} else if (obj instanceof Serializable) {
				intent.putExtra(key, (Serializable) obj);
			}
		}
		context.startActivity(intent);
	}

	public static void startActivityIfNetworkAvailable(Context context, Class toActivity,
			Object... params) {

		// When AppUtils.checkLoggedIn returns false, nothing starts and no exception is raised,
		// even for an odd argument count, because the gate comes before the pair check.
		if (!AppUtils.checkLoggedIn(context)) {
			return;
		}
		Intent intent = new Intent(context, toActivity);
		int length = params.length;
		if ((length % 2) != 0) {
			throw new IllegalArgumentException("params Is not a prime number!");
		}
		for (int i = 0; i < length; i = i + 2) {
			String key = (String) params[i];
			Object obj = params[i + 1];

			if (obj instanceof String) {
				intent.putExtra(key, (String) obj);
			} else if (obj instanceof Integer) {
				intent.putExtra(key, (Integer) obj);
			} else if (obj instanceof Boolean) {
				intent.putExtra(key, (Boolean) obj);
			} else if (obj instanceof Serializable) {
				intent.putExtra(key, (Serializable) obj);
			}
		}
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, Class toActivity) {
		if (!AppUtils.checkLoggedIn(context)) {
			return;
		}
		Intent intent = new Intent(context, toActivity);
		context.startActivity(intent);
	}
	
	public static void startProductInfo(Context c, String goodsId,String desc){
		Intent intent = new Intent(c, ProductInfoActivity.class);
		intent.putExtra("goods_id", goodsId);
		intent.putExtra("desc", desc);
		c.startActivity(intent);
		// Event ids are per product: goodsId "123" records "goods_123"; the event is sent after
		// startActivity returns.
		com.umeng.analytics.MobclickAgent.onEvent(c, "goods_" + goodsId);
		
	}
}
