/*
 * Each callback only writes one line to the Tinker log through TinkerLog and ignores the arguments
 * it does not log; Tinker's own reporter also deletes or cleans patch files on several of these
 * failures.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

/**
 * Stand-in for Tinker's DefaultPatchReporter (hot-patch library; no registry serves it): the
 * stages of applying a patch, each written to the library's log. No patch is applied here, so
 * the library itself reports none of them.
 */
public class DefaultPatchReporter {

    private static final String TAG = "Tinker.DefaultPatchReporter";

    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    public void onPatchServiceStart(Intent intent) {
        TinkerLog.i(TAG, "patch service start");
    }

    public void onPatchDexOptFail(File patchFile, File dexFile, String optDirectory, String dexName,
            Throwable throwable) {
        TinkerLog.i(TAG, "dex opt fail: %s %s", dexFile, throwable);
    }

    public void onPatchException(File patchFile, Throwable throwable) {
        TinkerLog.i(TAG, "patch exception: %s %s", patchFile, throwable);
    }

    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        TinkerLog.i(TAG, "patch info corrupted: %s %s", oldVersion, newVersion);
    }

    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        TinkerLog.i(TAG, "package check fail: %s %d", patchFile, errorCode);
    }

    public void onPatchResult(File patchFile, boolean success, long cost) {
        TinkerLog.i(TAG, "patch result: %s %b %d ms", patchFile, success, cost);
    }

    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
        TinkerLog.i(TAG, "extract fail: %s type %d", filename, fileType);
    }

    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion) {
        TinkerLog.i(TAG, "version check fail: %s", patchFileVersion);
    }
}
