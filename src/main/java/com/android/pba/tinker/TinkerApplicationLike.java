/*
 * Tinker application delegate that sets up the app as its base context attaches: it installs
 * MultiDex, stores the Application in AppHolder, and then in order hands this delegate to
 * TinkerManager, initialises and enables it, installs TinkerLogImpl, attaches, and creates the
 * Tinker instance. It also lets callers register activity lifecycle callbacks on the wrapped
 * Application.
 */
package com.android.pba.tinker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.android.pba.util.Logger;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerApplicationLike extends DefaultApplicationLike {
	private static final String TAG = "TinkerApplicationLike";

	public TinkerApplicationLike(Application application, int tinkerFlags,
								 boolean tinkerLoadVerifyFlag,
								 long applicationStartElapsedTime,
								 long applicationStartMillisTime,
								 Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag,
				applicationStartElapsedTime, applicationStartMillisTime,
				tinkerResultIntent);
		Logger.logError(TAG, "==== TinkerApplicationLike ====");
	}

	@Override
	public void onBaseContextAttached(Context base) {
		// super runs first. The AppHolder fields are set right after, before
		// TinkerManager and the other setup calls, so code run from those calls can read
		// them.
		super.onBaseContextAttached(base);
		// install multiDex
		MultiDex.install(base);
		// 初始化APP的Context
		AppHolder.application = getApplication();
		// This is the same object as application, cast for code that needs only a Context.
		AppHolder.context = (Context) getApplication();

		TinkerManager.setApplicationLike(this);

		TinkerManager.init();
		TinkerManager.setEnabled(true);

		// Tinker's log output goes through TinkerLogImpl from this point on, which is before
		// attach and Tinker.with run.
		TinkerInstaller.setLogIml(new TinkerLogImpl());

		TinkerManager.attach(this);

		Tinker.with(getApplication());
	}

	/**
	 * Lets callers register lifecycle callbacks without holding the Application object themselves.
	 */
	public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
		getApplication().registerActivityLifecycleCallbacks(callback);
	}
}
