/*
 * Receives Tinker's patch-stage callbacks and passes each event on to PatchReport. Each override
 * calls super first, so the default reporter's handling always runs before the extra report. Only
 * service start and the final result are also sent through MessageSender, whose instance comes
 * from the context set up by the constructor's super call.
 */
package com.android.pba.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

/**
 * 补丁处理各阶段的回调
 */
public class PatchListener extends DefaultPatchReporter {
    public PatchListener(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
        PatchReport.reportStart();
        // context is not declared here; it comes from the parent reporter, which is given it by
        // the constructor.
        MessageSender.getInstance(context).sendStart(intent);
    }

    @Override
    public void onPatchDexOptFail(File file, File dexFile, String dir, String name, Throwable throwable) {
        super.onPatchDexOptFail(file, dexFile, dir, name, throwable);
        // Only the throwable is reported; the files, directory and name are left to the parent's
        // handling.
        PatchReport.reportDexOptFail(throwable);

    }

    @Override
    public void onPatchException(File file, Throwable e) {
        super.onPatchException(file, e);
        PatchReport.reportException(e);
    }

    @Override
    public void onPatchInfoCorrupted(File file, String message, String version) {
        super.onPatchInfoCorrupted(file, message, version);
        PatchReport.reportInfoCorrupted();
    }

    @Override
    public void onPatchPackageCheckFail(File file, int patchType) {
        super.onPatchPackageCheckFail(file, patchType);
        // patchType is passed on unchanged, so PatchReport receives Tinker's own code.
        PatchReport.reportPackageCheckFail(patchType);

    }

    @Override
    public void onPatchResult(File file, boolean isSuccessed, long costTime) {
        super.onPatchResult(file, isSuccessed, costTime);
        // The argument order is reversed here: the cost time comes first, then the success flag.
        PatchReport.reportResult(costTime, isSuccessed);
        MessageSender.getInstance(context).sendResult();

    }

    @Override
    public void onPatchTypeExtractFail(File file, File extractTo, String fileName, int fileType) {
        super.onPatchTypeExtractFail(file, extractTo, fileName, fileType);
        PatchReport.reportExtractFail(fileType);

    }

    @Override
    public void onPatchVersionCheckFail(File file, SharePatchInfo sharePatchInfo, String version) {
        super.onPatchVersionCheckFail(file, sharePatchInfo, version);
        PatchReport.reportVersionCheckFail();
    }
}
