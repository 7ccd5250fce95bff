/*
 * Decodes image files and resources at reduced size, rewrites EXIF-rotated photos and writes
 * compressed copies into app directories. decodeFileWithSize reads only the bounds first, then
 * picks a sample size through calculateInSampleSize and computeSampleSize before the real decode.
 * compressImage builds on it with a fixed 720 by 1280 target. fixImageRotation chains
 * readExifRotation, rotateBitmap and saveBitmap, recycling each bitmap once it is no longer
 * needed. decodeFileSampled and decodeResourceScaled use a simpler ratio of the longer side to a
 * window size.
 */
package com.android.pba.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.android.pba.activity.UIApplication;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 计算BitmapFactory.Options的inSampleSize
	 * 
	 * @param options
	 *            BitmapFactory提供的Bitmap加载选项
	 * @param minSideLength
	 *            要求的边长
	 * @param maxNumOfPixels
	 *            要求的最大像素数
	 * @return 应该将图片缩小的比例
	 */
	public static int calculateInSampleSize(Options options, final int minSideLength, final int maxNumOfPixels) {
		int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		  System.out.println("=====initialSize === " + initialSize);

		int roundedSize;
		// Rounds the raw factor up to a power of two while it is 8 or less, and otherwise up to a
		// multiple of 8: 3 becomes 4, 5 becomes 8, 10 becomes 16, and 0 or 1 stays 1.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
		// upperBound is the largest that keeps both sides at or above minSideLength; -1 turns
		// either limit off. For a 3000 by 4000 image with limits 1280 and 921600, lowerBound is
		// ceil(sqrt(12000000 / 921600)) = ceil(3.61) = 4 and upperBound is min(2, 3) = 2.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the limits conflict the pixel limit wins, so the 3000 by 4000 example returns 4. An
		// image smaller than minSideLength gets an upperBound of 0, so a 500 by 500 image also
		// returns its lowerBound of 1.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When the limits do not conflict, the side limit decides whenever it is set, and the
		// pixel limit decides only when it is the only one.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	private static Rect makeRect(int width, int height) {
		return new Rect(0, 0, width, height);
	}

	/**
	 * 使用指定的size压缩图片
	 */
	public static Bitmap decodeFileWithSize(File file, int width, int height) {

		// A null or missing file yields null without calling the decoder.
		if (file == null || !file.exists()) {
			return null;
		}
		Options options = null;
		// Without a positive target size, options stays null and the file is decoded at full size.
		if (width > 0 && height > 0) {
			options = new Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
			// outHeight for the sample size calculation.
			BitmapFactory.decodeFile(file.getPath(), options);
			Rect rect = makeRect(width, height);
			int targetWidth = rect.width();
			int targetHeight = rect.height();
			// The longer target side serves as the side limit and the target area as the pixel
			// limit.
			int maxSize = targetWidth > targetHeight ? targetWidth : targetHeight;
			options.inSampleSize = calculateInSampleSize(options, maxSize, targetWidth * targetHeight);
		
			 System.out.println("------压缩比例： " + options.inSampleSize);

			// Must be cleared before the second decode, or that decode would again return no
			// bitmap.
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String compressImage(String oldPath, int type) {
        // The image and temp directories are ensured only when the SD card is mounted.
        boolean enableSvc = FileUtil.isSdCardMounted();
        if (enableSvc) {
            FileUtil.ensureImageAndTempDirs();
        }

        String newPath;
         // A positive type writes into the image directory and anything else into the temp
         // directory. The name is the MD5 of the source path plus the current time in
         // milliseconds, so repeated calls on one path give distinct files.
         if (type > 0)
             newPath = FileUtil.imageDir + FileDigestUtil.stringMd5(oldPath) + System.currentTimeMillis() + ".jpg";
         else
             newPath = FileUtil.getTempDir() + FileDigestUtil.stringMd5(oldPath) + System.currentTimeMillis() + ".jpg";
      Logger.logDebug("====NewPath====", newPath);
		// 720 and 1280 bound the decoded size through decodeFileWithSize's sample size.
		Bitmap bp2 = decodeFileWithSize(new File(oldPath), 720, 1280);

		
		// A failed decode returns null, which callers treat as a compression failure.
		if (bp2 == null) {
			newPath = null;
		} else {
			File file = new File(newPath);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bp2.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Only a failed open clears the result; the NullPointerException branch keeps
				// newPath.
				newPath = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			{
				// Runs after either branch, closing the stream and recycling the bitmap so its
				// memory is released.
				try {
					if (out != null)
						out.close();
					if (bp2 != null && !bp2.isRecycled()) {
						bp2.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return newPath;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param filePath
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readExifRotation(String filePath) {
		// Tag values other than the three rotations, a missing tag and an unreadable file all give
		// 0.
		int degree = 0;
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(filePath);
			switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            图片对象
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// The result is a new bitmap and the input is not recycled here, so the caller owns both.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 保存bitmap到指定路径
	 * 
	 * @param path
	 *            要保存的路径
	 * @param bm
	 *            将要保存的bitmap
	 * @throws IOException
	 */
	public static void saveBitmap(String path, Bitmap bm) throws IOException {

		File f = new File(path + ".tmp");
		// Any leftover temp file is replaced; the file at path is replaced only after a successful write.
		if (f.exists()) {
			f.delete();
			f.createNewFile();
		} else {
			f.createNewFile();
		}
		boolean saved = false;
		try {
			FileOutputStream out = new FileOutputStream(f);
			// compress returns false when encoding fails, and that result, together with the
			// rename, decides whether the method throws.
			saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.flush();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			// A failed open is only logged; saved stays false, so the check below still throws.
			e.printStackTrace();
		}
		if (!saved || !f.renameTo(new File(path))) {
			f.delete();
			throw new IOException("Saving bitmap failed: " + path);
		}
	}

	/**
	 * 调整图片旋转角度
	 * 
	 * @param path
	 *            要调整角度的文件绝对路径
	 */
	public static void fixImageRotation(String path) {
		// Only a non-zero angle triggers a rewrite, so upright files are left untouched.
		int angle = readExifRotation(path);
		Logger.logDebug("ImageUtils", "angle --" + angle);
		// The file is rewritten in place as JPEG at quality 100. Errors while saving are
		// logged and leave the original file in place.
		if (angle != 0) {
			// Decoded at full resolution, without sampling.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Bitmap resizedBitmap = rotateBitmap(angle, bitmap);
			// The source can be recycled before saving because the rotated copy already holds the
			// pixels.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			try {
				saveBitmap(path, resizedBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
				resizedBitmap.recycle();
			}
		}
	}

	/***
	 * 使用给定的高度、宽度缩放图片
	 * 
	 * @param filepath
	 *            : 图片绝对路径
	 * @param winh
	 *            : 屏幕高度的最大值
	 * @param winw
	 *            : 屏幕宽度的最大值
	 * 
	 */
	public static Bitmap decodeFileSampled(String filepath, float winh, float winw) {

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int ratio = 1;
		// 让图片宽高大于屏幕尺寸的才缩放
		if (w > h && w > winw) {
			ratio = (int) (options.outWidth / winw);
		} else if (w < h && h > winh) {
			ratio = (int) (options.outHeight / winh);
		}
		if (ratio <= 0) {
			ratio = 1;
		}
		options.inSampleSize = ratio;
		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeFile(filepath, options);
	}

	/**
	 * 页面背景图片加载，按屏幕尺寸缩放
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            图片
	 * @return
	 * @throws Exception
	 */
	public static Bitmap decodeResourceScaled(Context context, int resId) throws Exception {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		int ratio = 1;
		// Screen size is capped at 1920 by 1080, so larger screens do not raise the limit.
		float winh = (float) (UIApplication.ScreenHeight > 1920 ? 1920 : UIApplication.ScreenHeight);
		float winw = (float) (UIApplication.ScreenWidth > 1080 ? 1080 : UIApplication.ScreenWidth);
		if (w > h && w > winw) {
			ratio = (int) (opts.outWidth / winw);
		} else if (w < h && h > winh) {
			ratio = (int) (opts.outHeight / winh);
		}
		if (ratio <= 0) {
			ratio = 1;
		}
		opts.inSampleSize = ratio;
		// Unlike decodeFileSampled, this keeps full 32-bit ARGB colour.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resId, opts);
	}
}
