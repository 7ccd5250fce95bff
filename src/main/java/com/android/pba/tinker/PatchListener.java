package com.android.pba.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

/**
 * 补丁处理各阶段的回调
 */
public class PatchListener extends com.tencent.tinker.lib.c.b_2 {
    public PatchListener(Context context) {
        super(context);
    }

    /**
     * Every override runs the base handling first, then reports the stage, so base behaviour is
     * kept even if reporting fails.
     */
    @Override
    public void a(Intent intent) {
        super.a(intent);
        PatchReport.reportStart();
        // The start is reported before the start message is sent.
        MessageSender.getInstance(a).sendStart(intent);
    }

    @Override
    public void a(File file, File dexFile, String dir, String name, Throwable throwable) {
        super.a(file, dexFile, dir, name, throwable);
        PatchReport.reportDexOptFail(throwable);

    }

    @Override
    public void a(File file, Throwable e) {
        super.a(file, e);
        PatchReport.reportException(e);
    }

    @Override
    public void a(File file, String message, String version) {
        super.a(file, message, version);
        PatchReport.reportInfoCorrupted();
    }

    @Override
    public void a(File file, int patchType) {
        super.a(file, patchType);
        PatchReport.reportPackageCheckFail(patchType);

    }

    /**
     * Both success and failure are reported with the elapsed time, then the result message is
     * sent.
     */
    @Override
    public void a(File file, boolean isSuccessed, long costTime) {
        super.a(file, isSuccessed, costTime);
        PatchReport.reportResult(costTime, isSuccessed);
        MessageSender.getInstance(a).sendResult();

    }

    @Override
    public void a(File file, File extractTo, String fileName, int fileType) {
        super.a(file, extractTo, fileName, fileType);
        PatchReport.reportExtractFail(fileType);

    }

    @Override
    public void a(File file, SharePatchInfo sharePatchInfo, String version) {
        super.a(file, sharePatchInfo, version);
        PatchReport.reportVersionCheckFail();
    }
}
