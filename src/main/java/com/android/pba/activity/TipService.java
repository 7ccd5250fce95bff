/*
 * Publishes a new share or edits an existing one in the background, working one start intent at a
 * time. handleIntent copies the intent extras into fields and picks a path. If there are photos,
 * it starts a PhotoUploadTask, and the task's callback reuslt collects the upload results into ubs
 * and then calls upload. Without photos it calls upload directly. upload turns the fields and ubs
 * into form parameters and posts them to the add or edit endpoint. Its callbacks then broadcast
 * the outcome and reset the shared selection state, ubs and the temporary image folder.
 */
package com.android.pba.activity;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.entity.UploadImageEntity;
import com.android.pba.entity.UploadShare;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 *发布分享的后台任务
 */
public class TipService extends IntentService implements ResultListener{ 
	
	/** TAG日志标签 */
	private static final String TAG = TipService.class.getSimpleName();

	/**
	 * Used only on the edit path, as the share_id parameter and in the edit broadcast.
	 */
	private String shareId;
	/**
	 * When true, upload posts to the edit endpoint; otherwise it posts to the add endpoint.
	 */
	private boolean isFromShareInfo;

	/*分享的标题和内容*/
	private String content;
	private String title;
	private String category_name;
	/**
	 * A trimmed value of "2" selects the publish branch in handleIntent; in upload, a value of "1"
	 * makes a missing picture JSON a failure.
	 */
	private String category_type;
	private String category_id;
	private String coverid;
	/**
	 * If set, the draft is deleted after a successful post; if empty when a share fails, a new id
	 * is generated here.
	 */
	private String draftId;
	private boolean isDraft;
	private String show_goods_id;
	private String show_ats;

	/**上传结果对象*/
	private UploadShare upload;

	/**图片上传Task*/
	private PhotoUploadTask upyunTask;

	/** 多张图片上传信息 */
	private UploadImageEntity uploadImage;
	
	/*存放已上传又拍的图片数据*/
	private List<UpyunBean> ubs = new ArrayList<UpyunBean>();
	
	/**
	 * Opened in onCreate, closed and nulled by deleteDraft, and closed again in onDestroy only if
	 * still set.
	 */
	DataBaseSQLiteManager sqliteManager;
	public TipService() {
		// Names the worker thread on which IntentService runs onHandleIntent.
		super("TipService");
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so the service can only be started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sqliteManager = new DataBaseSQLiteManager(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logError(TAG, "--- onDestroy ---");
		// Drops pending start-toast messages so none is shown after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (sqliteManager != null) {
			sqliteManager.colos();
		}
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.logInfo(TAG, "--- onHandleIntent ---");
		handleIntent(intent);
	}

	@SuppressWarnings("unchecked")
	private void handleIntent(Intent intent) {

		/* 准备数据 */
		if (intent != null) {
			// Every field is overwritten for each intent, because IntentService handles intents
			// one after another on the same instance.
			shareId = intent.getStringExtra("shareId");
			isFromShareInfo = intent.getBooleanExtra("isFromShareInfo", false);
			category_name = intent.getStringExtra("category_name");
			category_id = intent.getStringExtra("category_id");
			category_type = intent.getStringExtra("category_type");
			title = intent.getStringExtra("title");
			content = intent.getStringExtra("content");
			coverid = intent.getStringExtra("coverid");
			draftId = intent.getStringExtra("draftId");
			isDraft = intent.getBooleanExtra("isDraft", false);
			show_goods_id = intent.getStringExtra("good_ids");
			show_ats = intent.getStringExtra("contact_member");

			// The images map comes from the serialized extra; size stays 0 when it is absent.
			uploadImage = (UploadImageEntity) intent.getSerializableExtra("imageEntity");

			int size = 0;
			if (uploadImage != null) {
				size = uploadImage.getImages().size();
			}

			Logger.logWarn(TAG, "category_id " + category_id);
			Logger.logWarn(TAG, "title " + title);
			Logger.logWarn(TAG, "content " + content);
			Logger.logWarn(TAG, "coverid " + coverid);
			Logger.logWarn(TAG, "draftId " + draftId);
			Logger.logWarn(TAG, "isDraft " + isDraft);
			Logger.logWarn(TAG, "category_type " + category_type);
			Logger.logWarn(TAG, "show_goods_id " + show_goods_id);
			Logger.logWarn(TAG, "" + show_ats);
			Logger.logWarn(TAG, "----图片在Service中的总量 =   " + size);
			
			/*----发布分享---*/
			if (!TextUtils.isEmpty(category_type) && category_type.trim().equals("2")) {
				/* 发布分享(含有图片) */
				if (size > 0) {
					// The image upload starts only when all four fields are non-empty; otherwise
					// this intent ends without any request.
					if (!TextUtils.isEmpty(category_id) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(coverid)) {
						Logger.logWarn(TAG, "add_share_with_pics");
						// Message 0 makes mHandler show the start toast on the thread that created
						// the handler.
						mHandler.sendEmptyMessage(0);
						// A new task is made for each intent; its result comes back through
						// reuslt, which then calls upload.
						upyunTask = new PhotoUploadTask();
						upyunTask.setResultListener(this);// 设置回调
						upyunTask.execute(uploadImage.getImages());// 传入图片集合
					}
				/* 发布分享(不含图片) */
				} else {
					// With no photos, ubs normally holds nothing here, so upload sends no
					// share_pic.
					Logger.logWarn(TAG, "add_share_no_pics");
					mHandler.sendEmptyMessage(0);
					try {
						upload();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				/*----编辑分享----*/
			} else {
				// Any other category_type, including null, takes this edit branch, which checks
				// the image map itself for null and empty.
				if (uploadImage != null && uploadImage.getImages() != null && !uploadImage.getImages().isEmpty()) {
					if (!TextUtils.isEmpty(category_id) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(coverid)) {
						Logger.logWarn(TAG, "edie_share_with_pics");
						mHandler.sendEmptyMessage(0);
						upyunTask = new PhotoUploadTask();
						upyunTask.setResultListener(this);// 设置回调
						upyunTask.execute(uploadImage.getImages());// 传入图片集合
					}
				} else {
					Logger.logWarn(TAG, "edit_share_no_pics");
					mHandler.sendEmptyMessage(0);
					try {
						upload();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	/*---------------------------------------------全局-------------------------------------------------*/
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only message 0 is handled; any other what value is ignored.
			if (msg.what == 0) {
				ToastUtils.showToast(TipService.this, "开始后台上传分享~");
			}
		};
	};
	
	/**
	 * Returns null when no upload results are held. Otherwise the i-th local photo is matched with
	 * the i-th upload result by index, and each entry becomes [url, match text or "", width,
	 * height]. For example, two photos give [["u1","text",w1,h1],["u2","",w2,h2]].
	 */
	private String getJsonByUpyun() throws UnsupportedEncodingException {
		if (ubs.size() == 0) {
			return null;
		}
		List<Photo> uploadImgs = new ArrayList<Photo>();
		
		/*本地已上传的图片*/
		if (uploadImage != null) {
			// Photos come in key-set iteration order, and this order must line up with the order
			// of the upload results in ubs.
			Set<String> keys = uploadImage.getImages().keySet();
			for (String key : keys) {
				Photo photo = uploadImage.getImages().get(key);
				// 路径为"null"的图片不上传，也没有对应的上传结果
				if (!"null".equals(photo.get_data()))
					uploadImgs.add(photo);
			}
		}

		/* 要传入的图片数目 */
		int ubSize = uploadImgs.size();

		JSONArray pic_matchs = new JSONArray();

		// The loop bound is the number of local photos, so ubs needs at least that many entries.
		for (int i = 0; i < ubSize; i++) {

			JSONArray pics = new JSONArray();
			
			pics.put(ubs.get(i).getUrl());

			if (!TextUtils.isEmpty(uploadImgs.get(i).getMatchStr()))
				uploadImgs.get(i).setMatchStr(uploadImgs.get(i).getMatchStr().replace("\n", ""));
			pics.put(TextUtils.isEmpty(uploadImgs.get(i).getMatchStr()) ? "" : uploadImgs.get(i).getMatchStr());
			pics.put(ubs.get(i).getImage_width());
			pics.put(ubs.get(i).getImage_height());
			pic_matchs.put(pics);

		}
		return pic_matchs.toString();
	}


	/**
	 * Deletes the draft row and broadcasts a refresh, then closes and nulls the manager so that
	 * onDestroy skips it; a later call opens a new one.
	 */
	private void deleteDraft() {
		if (sqliteManager == null) {
			sqliteManager = new DataBaseSQLiteManager(this);
		}
		if (sqliteManager != null && !TextUtils.isEmpty(draftId)) {
			sqliteManager.delDraft(draftId);
			Intent intent = new Intent();
			intent.setAction("com.refresh.aftersendsuccess");
			sendBroadcast(intent);
		}
		// Runs whether or not draftId was empty.
		sqliteManager.colos();
		sqliteManager = null;
	}

	/**
	 * Fills a draft entity from the current fields and broadcasts "com.upload.share" with
	 * Share_Failed_Intent set to true.
	 */
	private void add2DraftWhenShareFailed() {

		// When every input is empty, this only logs; the method still goes on.
		if (TextUtils.isEmpty(category_id) && TextUtils.isEmpty(title) && TextUtils.isEmpty(content) 
				&& (uploadImage == null || uploadImage.getImages().isEmpty())) 
		{
			Logger.logError(TAG, "-----没有写入任何数据的错误------");
		}

		ShareDraftEntity entity = new ShareDraftEntity();
		if (TextUtils.isEmpty(draftId)) {
			// Seconds since the epoch become the new draft id, and the id is also kept in draftId.
			draftId = String.valueOf(System.currentTimeMillis() / 1000);
			entity.setDraft_id(draftId);
		} else {
			entity.setDraft_id(draftId);
		}

		if (!TextUtils.isEmpty(category_name)) {
			entity.setCategory_name(category_name);
		}

		entity.setTitle(TextUtils.isEmpty(title) ? "" : title);

		entity.setContent(TextUtils.isEmpty(content) ? "" : content);

		// The type name holds category_id, or "" when it is empty.
		entity.setType_name(TextUtils.isEmpty(category_id) ? "" : category_id);

		if (uploadImage != null) {
			if (!uploadImage.getImages().isEmpty()) {
				Gson gson = new Gson();
				// Gson serializes the whole image map, keyed as in UploadImageEntity.
				String json = gson.toJson(uploadImage.getImages());
				if (!VolleyManager.getInstance().isEmptyResponse(json)) {
					entity.setJson(json);
				}
				Logger.logError(TAG, "----JSON--- " + json);
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("Share_Failed_Intent", true);
		intent.setAction("com.upload.share");
		sendBroadcast(intent);
	}

	/** 上传分享的主方法 */
	private void upload() throws UnsupportedEncodingException {
		// Null when ubs is empty.
		String uploadJson = getJsonByUpyun();

		Logger.logWarn("uploadJson", uploadJson);

		// With type "1" and no picture JSON, the share is treated as failed and nothing is posted.
		if ((TextUtils.isEmpty(uploadJson)) && "1".equals(category_type)) {
			ToastUtils.showToast(this, "");
			add2DraftWhenShareFailed();
			return;
		}

		final Map<String, String> params = new HashMap<String, String>();

		// Title and content are always put in, even when null.
		params.put("share_title", title);
		params.put("share_content", content);

		if (!TextUtils.isEmpty(uploadJson)) {
			params.put("share_pic", uploadJson);// 上传服务器
		}
		if (TextUtils.isEmpty(show_goods_id)) {
			params.put("show_goods_id", "");// 上传服务器
		} else {
			params.put("show_goods_id", show_goods_id);// 上传服务器
		}
		if (TextUtils.isEmpty(show_ats)) {
			params.put("share_at", "");// 上传服务器
		} else {
			params.put("share_at", show_ats);// 上传服务器
		}

		final String url;

		// Edit sends share_id; add sends category_id and share_cover_id instead.
		if (isFromShareInfo) {
			url = "https://app.sharing.example/api/share/edit/";
			params.put("share_id", shareId);
		} else {
			url = "https://app.sharing.example/api/share/add/";
			params.put("category_id", category_id);
			params.put("share_cover_id", coverid);
		}

		/*---------------------------------------------------*/
		VolleyManager.getInstance().post(url, 
				params, 
				new ResponseListener<String>() {
			// Success callback: the draft is removed first, then the response is examined.
			@Override
			public void onResponse(String response) {
				/* 上传成功/修改 ==> 后台...回调, 删除草稿*/

				if (!TextUtils.isEmpty(draftId)) {
					deleteDraft();
				}

				if (!VolleyManager.getInstance().isEmptyResponse(response)) {

					// A body of exactly "1" is taken as an edit success; any other non-empty body
					// is parsed as UploadShare JSON.
					if (response.equals("1")) {
						/*--编辑分享---*/
						ToastUtils.showShortToast("");

						Intent intent = new Intent();
						intent.putExtra("shareID", shareId);
						intent.setAction("com.upload.share");
						intent.putExtra("shareType", "edit");
						intent.putExtra("shareTitle", "" + title);
						intent.putExtra("shareContent", "" + content);
						sendBroadcast(intent);
					} else {
						try {
							// A parse error leaves upload null, so no add broadcast or analytics
							// event is sent.
							upload = new Gson().fromJson(response, UploadShare.class);
						} catch (JsonParseException e) {
							upload = null;
						}
						Logger.logWarn(TAG, "==upload==" + upload);
						if (upload != null && !TextUtils.isEmpty(upload.getShare_id())) {
							ToastUtils.showShortToast("");

							Intent intent = new Intent();
							intent.putExtra("shareID", upload.getShare_id());
							intent.putExtra("point", upload.getPoint());
							intent.putExtra("shareType", "add");
							intent.putExtra("", response);
							intent.setAction("com.upload.share");
							sendBroadcast(intent);

							// Records a publish event with the current time and the new share id.
							ZhugeAnalytics.trackEventWithProps(R.string.zhuge_public_share, "",
									TimeFormatUtil.formatDateTimeMillis(Long.valueOf(System.currentTimeMillis())), "",
									upload.getShare_id());
						}
					}
				}
				
				/*--- 发布成功的收尾工作 ---*/
				// 发布成功发送通知
				Intent intent = new Intent();
				// Sent for every success response, even an empty or unparsable one.
				intent.setAction("com.action.share_success");
				sendBroadcast(intent);
				
				// Clears the autosaved share, the selected photos and goods, the temporary image
				// folder and ubs, so the next share starts empty.
				UIApplication.mSharePreference.remove("autoSaveShare");
				UIApplication.mSelectedPhotoes.clear();
				uploadImage = null;

				UIApplication.mSelectGoods.clear();
				FileUtil.deleteRecursively(FileUtil.imageDir);
				ubs.clear();
			}
		}, 
		new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				// On a network error the share is saved as failed, the selected photos and ubs are
				// cleared, and the error message is shown.
				add2DraftWhenShareFailed();
				UIApplication.mSelectedPhotoes.clear();
				ubs.clear();
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "" : error.getErrMsg());

			}
		}, null);
	}

	
	/**
	 * 图片上传完成的回调: 失败时存为草稿, 成功时执行上传分享的主方法
	 */
	@Override
	public void reuslt(List<UpyunBean> ubs, EditText etv) {
		// A null list means the image upload failed: the failure is broadcast, the temporary
		// images are deleted and no post is made.
		if (ubs == null) {
			ToastUtils.showShortToast("图片上传失败");
			add2DraftWhenShareFailed();
			FileUtil.deleteRecursively(FileUtil.imageDir);
		} else {
			// Results are added to the field that getJsonByUpyun reads; upload's callbacks clear
			// it after the post.
			this.ubs.addAll(ubs);
			try {
				upload();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
