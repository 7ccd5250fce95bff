/*
 * Uploads a batch of local photos through the Upyun form upload and delivers one UpyunBean per
 * photo to a ResultListener and an UploadCallback. uploadPhotos walks the map on the background
 * thread. Entries whose path is the text "null" are skipped, and entries already holding an http
 * URL pass through. The rest are compressed, trimmed, rotated and handed to the upload manager,
 * each with a placeholder bean at its position in the list. Completion listeners fill the
 * placeholders by save key and call notifyResult, which reports once uploaded and skipped entries
 * cover every key, then deletes temp files and resets the counters. doInBackground returns null on
 * every path, so results arrive only through the listeners.
 */
package com.android.pba.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.pba.util.AppConfig;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.upyun.library.common.UploadManager;
import com.upyun.library.listener.SignatureListener;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 图片上传到又拍云服务器的异步任务
 * 
 */
public class PhotoUploadTask extends AsyncTask<Map<String, Photo>, Integer, List<UpyunBean>> {

	private static final String TAG = PhotoUploadTask.class.getSimpleName();

	/**
	 * Copy of the entry being processed; its path is rewritten as compression and rotation produce
	 * new files.
	 */
	private Photo currentPhoto;
	/**
	 * Counts pass-through URLs and successful uploads; together with skippedCount it decides when
	 * the batch is complete.
	 */
	private int uploadedCount;
	private int skippedCount;
	private boolean compressFailed;
	/**
	 * Paths of files created by compression and rotation, deleted when the batch is reported.
	 */
	private List<String> tempFiles = new ArrayList<String>();
	/**
	 * Maps each save key to that photo's slot in the result list, so completions arriving in any
	 * order land in the right slot.
	 */
	private Map<String, Integer> pathIndexMap = new HashMap<String, Integer>();
	private EditText editText;
	private String tag;
	private ResultListener resultListener;
	/**
	 * The listener and the callback may each be set or left null; each is null-checked before use.
	 */
	private UploadCallback callback;

	public PhotoUploadTask() {

	}
	

	public PhotoUploadTask(EditText editText) {
		this.editText = editText;
	}

    public PhotoUploadTask(String tag) {
        this.tag = tag;
    }
	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}


    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<UpyunBean> doInBackground(Map<String, Photo>... params) {
        return uploadPhotos(params);
    }
	/**
	 * 异步方法,在后台执行图片上传
	 */
	protected List<UpyunBean> uploadPhotos(Map<String, Photo>... params) {
		try {
			final List<UpyunBean> uris = new ArrayList<UpyunBean>();
			// Only the first map is read; any further arguments are ignored.
			final Set<String> keys = params[0].keySet();
			Iterator<String> iterator = keys.iterator();
			// index counts entries that got a slot in uris, so it equals uris.size() whenever a
			// slot is added; skipped entries do not advance it.
			int index = 0;
			while (iterator.hasNext()) {
				String key = iterator.next();
				Photo photo = params[0].get(key);
				// The photo is copied so the later set_data and setMatchStr calls do not change
				// the caller's Photo.
				currentPhoto = new Photo(photo.get_id(), photo.get_data(), photo.getBucket_display_name(), photo.getOrientation(), photo.getPhotoHeight(), photo.getPhotoWidth(), photo.getMatchStr(), photo.isFirst());
				// Entries whose path is the literal string "null" are skipped and take no slot in
				// uris, but are counted so the batch is still reported.
				if (currentPhoto.get_data().equals("null")) {
					skippedCount++;
					notifyResult(keys, uris);
					continue;
				}
				// A path that already starts with http is reported as it is, with the stored
				// width, height and text, and is counted as uploaded without any network call.
				if (currentPhoto.get_data().startsWith("http")) {
					// 编辑分享
					Logger.logError(TAG, "编辑分享");
					UpyunBean upyunBean = new UpyunBean();
					upyunBean.setUrl(currentPhoto.get_data());
					upyunBean.setImage_width(currentPhoto.getPhotoWidth());
					upyunBean.setImage_height(currentPhoto.getPhotoHeight());
					upyunBean.setMatchContent(currentPhoto.getMatchStr());
					uris.add(upyunBean);
					index++;
					uploadedCount++;

					notifyResult(keys, uris);

					continue;
				}

				// Type 1 puts the compressed copy in the image directory.
				String originFile = ImageUtils
						.compressImage(currentPhoto.get_data(), 1);// 压缩后的图片
				if (TextUtils.isEmpty(originFile)) {
					Logger.logError(TAG, "---图片压缩失败---");
					// A failed compression ends the loop, and finishUpload reports the batch as failed.
					// Uploads already started for earlier entries still run their callbacks; once the
					// batch is reported, their successes are ignored.
					compressFailed = true;
					return null;
				}
				tempFiles.add(originFile);
				Logger.logError(TAG, "---图片压缩成功---");
				currentPhoto.set_data(originFile);
				// 文本描述
				String matchStr = currentPhoto.getMatchStr();
				if (!TextUtils.isEmpty(matchStr)
						&& matchStr.length() > AppConfig.thumbnailSize) {// 最多保留thumbnailSize个字符
					matchStr = matchStr.substring(0, AppConfig.thumbnailSize);
					currentPhoto.setMatchStr(matchStr);
				}
				// Runs after compression, so it rotates the compressed file and may switch
				// currentPhoto to a new rotated file.
				rotateImage(index);// 照片旋转

				File file = new File(currentPhoto.get_data());
				Map<String, Object> paramsMap = new HashMap<String, Object>();

				// 设置空间名称
				paramsMap.put("bucket", "pbaimage");

				// 指定保存文件的路径
				final String saveKey = File.separator
						+ FileDigestUtil.stringMd5(currentPhoto.get_data())
						+ System.currentTimeMillis() + ".jpg";
				paramsMap.put("save-key", saveKey);

				// The placeholder is added before the upload starts, so its slot is fixed even if
				// uploads finish out of order.
				final int tempIndex = index;
				uris.add(new UpyunBean());
				pathIndexMap.put(saveKey, tempIndex);


                 SignatureListener signatureListener =
                        new SignatureListener() {
                            @Override
                            public String getSignature(String content) {
                                // The signature is the MD5 of the content joined with a fixed
                                // string.
                                return UpYunUtils.md5(content + "YOUR_UPYUN_FORM_SECRET");

                            }
                        };

                UpCompleteListener completeListener = new UpCompleteListener() {
                @Override
                public void onComplete(boolean isSuccess, String result) {
                 Logger.logError("result", "isSuccess: " + result);
                    // A cleared map means the batch was already reported, so a late success is not
                    // recorded.
                    if (isSuccess && !pathIndexMap.isEmpty()) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            String path = obj.optString("url");
                            // The slot is found through the url field; a url that is not in the
                            // map throws inside the try and is only logged.
                            UpyunBean upyunBean = uris.get(pathIndexMap.get(path));
                            upyunBean.setUrl(path);
                            upyunBean.setImage_width(obj.optString("image-width"));
                            upyunBean.setImage_height(obj.optString("image-height"));
                            upyunBean.setImage_type(obj.optString("image-type"));
                            uploadedCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Called after every completion, success or failure, so each finished upload
                    // can close the batch.
                    notifyResult(keys, uris);
                    // On failure the listener and the callback get a null list, and the temp files
                    // and counters are reset.
                    if (!isSuccess) {
                        reportFailed();
                    }
                }
            };

                // The outcome arrives through completeListener rather than a return value, so the
                // loop moves straight on to the next entry.
                UploadManager.getInstance().formUpload(file, paramsMap, signatureListener, completeListener, null);
				index++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 图片旋转
	 * 
	 * @param index
	 */
	private void rotateImage(int index) {
		// orientation holds degrees as a decimal string; a non-numeric value throws
		// NumberFormatException, which is caught in uploadPhotos.
		if (!TextUtils.isEmpty(currentPhoto.getOrientation())) {
			int degree = Integer.parseInt(currentPhoto.getOrientation());
			Logger.logInfo(TAG, "图片旋转角度: " + degree);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				Bitmap orientationSrc = BitmapFactory
						.decodeFile(currentPhoto.get_data());
				int w = orientationSrc.getWidth();
				int h = orientationSrc.getHeight();
				matrix.setRotate(degree);
				Bitmap resizedBitmap = Bitmap.createBitmap(orientationSrc, 0, 0,
						w, h, matrix, true);

				try {
					// The name joins the orientation and the slot index, so orientation 90 at
					// index 2 gives 902.jpg in the image directory.
					String fileName = FileUtil.imageDir
                            + currentPhoto.getOrientation() + index + ".jpg";
					File newFile = new File(fileName);
					// Recorded before writing, so the file is deleted with the batch even if
					// compression fails.
					tempFiles.add(fileName);
					FileOutputStream outputStream = new FileOutputStream(
							newFile);
					// Only a successful write switches currentPhoto to the rotated file; otherwise
					// the unrotated path is uploaded.
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream)) {
						currentPhoto.set_data(fileName);
						Logger.logInfo(TAG, "旋转后的图片地址: " + fileName);
						try {
							outputStream.close();
							if (!resizedBitmap.isRecycled()) {
								resizedBitmap.recycle();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onPostExecute(List<UpyunBean> result) {
		// Runs after doInBackground, whose result is always null.
		finishUpload(result);
	}

	protected void finishUpload(List<UpyunBean> result) {
        // Only a compression failure is reported here; normal completion is reported from the
        // upload listeners.
        if (compressFailed) {
            reportFailed();
        }
        super.onPostExecute(result);
    }

	/** Reports the batch as failed to the listener and the callback, and resets it. */
	private void reportFailed() {
		if (resultListener != null) {
			resultListener.reuslt(null, editText);
		}
		if (callback != null) {
			callback.onUploadFinished(null, tag);
		}
		FileUtil.deleteFiles(tempFiles);// 上传失败后删除临时图片文件
		currentPhoto = null;
		uploadedCount = 0;
		pathIndexMap.clear();
	}

	/**
	 * Example: three keys with one "null" entry and two finished uploads give 2 + 1 = 3, so the
	 * report fires on the second completion.
	 */
	private void notifyResult(Set<String> keys, List<UpyunBean> uris) {
		// Fires only once every key has been counted, uploaded or skipped. An uploaded count of 0
		// reports null instead of the list.
		if (resultListener != null && uploadedCount + skippedCount == keys.size()) {
			resultListener.reuslt(uploadedCount == 0 ? null : uris, editText);
			Logger.logError("onExecute", uris.toString());
			FileUtil.deleteFiles(tempFiles);// 上传完成后删除之前的临时图片文件
			currentPhoto = null;
			uploadedCount = 0;
			pathIndexMap.clear();
		}

        // The callback too fires only once every key has been counted.
        if (callback != null && uploadedCount + skippedCount == keys.size()) {
            callback.onUploadFinished(uploadedCount == 0 ? null : uris, tag);
            FileUtil.deleteFiles(tempFiles);
            currentPhoto = null;
            uploadedCount = 0;
            pathIndexMap.clear();
        }
    }
}
