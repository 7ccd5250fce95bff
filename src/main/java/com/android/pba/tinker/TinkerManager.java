/*
 * Static install state for hot patching. setApplicationLike must come before init(), which throws
 * otherwise. setEnabled(true) must come before attach(), and attach() installs Tinker at most once
 * per process.
 */
package com.android.pba.tinker;

import com.android.pba.util.Logger;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * 热更新的安装管理：保存 ApplicationLike，创建补丁回调，按开关安装 Tinker（只安装一次）
 */
public class TinkerManager {
	private static final String TAG = "TinkerManager";

	private static ApplicationLike applicationLike;
	private static PatchListener patchListener;
	private static boolean enabled;
	private static boolean installed;

	public static void setApplicationLike(ApplicationLike appLike) {
		applicationLike = appLike;
	}

	/**
	 * 创建补丁各阶段的回调，须先 setApplicationLike
	 */
	public static void init() {
		if (applicationLike == null) {
			throw new IllegalStateException("setApplicationLike first");
		}
		// Built from the stored appLike, not from the one later passed to attach().
		patchListener = new PatchListener(applicationLike.getApplication());
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void attach(ApplicationLike appLike) {
		if (installed) {
			Logger.logWarn(TAG, "tinker is already installed");
			return;
		}
		if (!enabled) {
			Logger.logWarn(TAG, "tinker is disabled");
			return;
		}
		Tinker.with(appLike.getApplication());
		// Set only after installation, so an attach() refused while disabled can still install
		// after setEnabled(true).
		installed = true;
	}
}
