/*
 * Static hooks, one per patch stage, that only write to the log through Logger. Start and result
 * go out as warnings and failures as errors; no state is kept between calls.
 */
package com.android.pba.tinker;

import com.android.pba.util.Logger;

/**
 * 补丁各阶段的上报，写入日志
 */
public class PatchReport {
	private static final String TAG = "PatchReport";

	public static void reportStart() {
		Logger.logWarn(TAG, "patch start");
	}

	public static void reportDexOptFail(Throwable throwable) {
		Logger.logError(TAG, "patch dexopt fail: " + throwable);
	}

	public static void reportException(Throwable throwable) {
		Logger.logError(TAG, "patch exception: " + throwable);
	}

	public static void reportInfoCorrupted() {
		Logger.logError(TAG, "patch info corrupted");
	}

	public static void reportPackageCheckFail(int errorCode) {
		Logger.logError(TAG, "patch package check fail: " + errorCode);
	}

	/**
	 * For example, reportResult(1200, true) logs "patch result: success, cost 1200 ms".
	 */
	public static void reportResult(long costTime, boolean success) {
		Logger.logWarn(TAG, "patch result: " + (success ? "success" : "fail") + ", cost " + costTime + " ms");
	}

	public static void reportExtractFail(int fileType) {
		Logger.logError(TAG, "patch extract fail, file type: " + fileType);
	}

	public static void reportVersionCheckFail() {
		Logger.logError(TAG, "patch version check fail");
	}
}
