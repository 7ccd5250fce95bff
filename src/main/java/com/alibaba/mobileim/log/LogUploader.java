/*
 * Writes a log string under a timestamped path and zips it into a file named from the same
 * timestamp and the last user id in ConfigUtil. It uses external storage when it is mounted,
 * otherwise the app's files directory. The zip name is kept in a static field for getZipName. If
 * zipping fails, both the zip and the log path are deleted, and the FlowResult is returned either
 * way.
 */
package com.alibaba.mobileim.log;

import android.content.Context;
import android.os.Environment;

import com.alibaba.mobileim.channel.flow.FlowResult;
import com.alibaba.mobileim.channel.flow.processor.ZipProcessor;
import com.alibaba.mobileim.channel.util.ConfigUtil;
import com.alibaba.mobileim.channel.util.FileUtil;
import com.alibaba.mobileim.channel.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志上传工具类。
 * 先保存日志到SD卡为压缩文件
 */
 public class LogUploader {
	private static String zipName;
	private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openim/";

	/**
	 * 保存日志文件到SD卡。如果SD卡不存在，自动保存到手机内存。
	 */
    public static FlowResult uploadMonitorLog(String logData, Context appContext) {
    	// Without a context nothing is written, and the caller gets null instead of a FlowResult.
    	if(appContext == null) {
    		LogUtil.warn("LogUpload", "executeMonitor method context:" + appContext);
    	    return null;
    	}

		// The millisecond field keeps names from calls in the same second apart.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
		String now = sdf.format(new java.util.Date());
		String logPath = logDir + now;
		String zipDir = logDir;

		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// SD卡可用时确保日志目录存在
	        File dir = new File(logDir);
	        // mkdir creates only the last folder level, so its parent must already exist.
	        if (! dir.exists()) {
	            dir.mkdir();
	        }
		} else {
			logPath = appContext.getFilesDir().getAbsolutePath() + now;
			zipDir = appContext.getFilesDir().getAbsolutePath() + "/";
		}

		// 压缩包命名为 [时间]_[用户id]_openim_monitor.zip
		zipName = now + "_" + ConfigUtil.getString("last_user_id_for_log") + "_openim_monitor.zip";

        // The zip path is on the same storage that the log file went to.
        StringBuilder logFilePathBuilder = new StringBuilder(zipDir).append(zipName);
        String logFilePath = logFilePathBuilder.toString();
        LogUtil.info("LogUpload", logFilePath);

        FileUtil.writeFile(logPath, "log_monitor.log", logData.getBytes());
    	// The zip target path comes first, then the log path it packs.
    	final ZipProcessor zip = new ZipProcessor(logFilePath, logPath);
		FlowResult result = zip.process();
		if (!result.success) {
			// 出错，清理日志
			FileUtil.deleteFile(new File(logFilePath));
			FileUtil.deleteFile(new File(logPath));
		}
		
		return result;
    }

	/**
	 * Returns the name set by the latest uploadMonitorLog call, even a failed one, and null before
	 * any call.
	 */
	public static String getZipName() {
		return zipName;
	}
}
