/*
 * Defines the app's folders as fixed paths under the external storage root plus "pba/", built once
 * when the class loads. The getters create their folder when it is missing, so callers can write
 * straight away; mkdirs results are not checked. The rest of the class checks whether storage is
 * mounted and deletes files or folder contents.
 */
package com.android.pba.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class FileUtil {

	public static final String baseDir = Environment
			.getExternalStorageDirectory() + File.separator + "pba/";
	public static final String tempDir = Environment
			.getExternalStorageDirectory() + File.separator + "pba/temp/";
	public static final String imageDir = Environment
			.getExternalStorageDirectory() + File.separator + "pba/image/";
	public static final String patchDir = Environment
			.getExternalStorageDirectory() + File.separator + "pba/patch/";

    public static final String splashDir = Environment
            .getExternalStorageDirectory() + File.separator + "pba/splash/";

	public static String getPatchZipPath() {
		// The patch folder is created first so the returned zip path can be written to at once.
		File dir = new File(patchDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return patchDir + "patch_signed_7zip.zip";
	}

    public static void ensureImageAndTempDirs() {
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
    }

	public static String getTempDir() {
		File dir = new File(tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return tempDir;
	}

	public static boolean isSdCardMounted() {
		// A read-only mount reports a different state, so only storage mounted for reading and
		// writing counts.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 递归删除
	 *
	 * @param dirPath
	 */
	public static void deleteRecursively(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists()) {
			// Empties the folder depth first, emptying each subfolder before deleting it, but
			// keeps dirPath itself. Failed deletes are ignored, and a missing path or one that is
			// not a folder does nothing.
			if (dir.isDirectory()) {
				if (dir.listFiles().length != 0) {
					File[] files = dir.listFiles();
					int fileCount = dir.listFiles().length;
					for (int i = 0; i < fileCount; i++) {
						if (files[i].isDirectory()) {
							deleteRecursively(files[i].getAbsolutePath());
						}
						files[i].delete();
					}
				}
			}
		}
	}

	// 删除指定路径集合
	public static void deleteFiles(List<String> deleteDrafefiles) {
		// Null or empty lists, empty paths and missing files are skipped. Each existing path is
		// deleted without checking the result.
		if (deleteDrafefiles != null && !deleteDrafefiles.isEmpty()) {
			for (String filePaths : deleteDrafefiles) {
				if (!TextUtils.isEmpty(filePaths)) {
					File file = new File(filePaths);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

}
