/*
 * Acts as a relay between the app's screens and the device gallery, camera and crop screen, and
 * hands each chosen or captured picture back through shared UIApplication fields, broadcasts, an
 * EventBus post or an activity result. onCreate reads the intent extras (or the saved state) and
 * then either loads one gallery folder into a grid through a loader or starts the camera with a
 * temp file as output. The confirm button (onClick) and onActivityResult then dispatch on
 * whichever fromXxx extra is non-empty, checking those extras in a fixed order. Results from the
 * camera, crop and preview screens all arrive in onActivityResult, which forwards only RESULT_OK
 * to dealCameraReturn. Every extra read in onCreate is written back in onSaveInstanceState under
 * the same key, so a recreated activity keeps its mode and temp file.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.PhotoAdapter;
import com.android.pba.util.AppConfig;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Photo;
import com.android.pba.entity.event.PhotoEvent;
import com.android.pba.image.ImageCursorLoader;
import com.android.pba.image.ImageUtils;
import com.android.pba.module.base.PBABaseActivity;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 调用相册与相机的中转
 */
public class CameraActivity extends PBABaseActivity implements View.OnClickListener{

	/**
	 * Built only in PHOTO mode; loadPhotos and dealCameraReturn call notifyDataSetChanged on it.
	 */
	private PhotoAdapter adapter;
	public static final String EXTRA_RESTORE_PHOTO = "extra_camera_photo";
	public static final String EXTRA_RESTORE_PHOTO_PATH = "extra_restore_photo_path";
	
	/**
	 * Filled by loadPhotos and shared with the adapter, which is handed this same list object.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	/**
	 * Camera output file; saved and restored so that the camera result can still find it after the
	 * activity is recreated.
	 */
	private File out;
	/**
	 * Path of the camera output file, built as the temp directory string followed by the current
	 * millis and ".jpg", for example "<tempDir>12345.jpg".
	 */
	private String filePath;
	
	// 两种类型 从相册 PHOTO ，从照相机 CAMERA
	public static final int PHOTO = 1;
	public static final int CAMERA = 2;
	
	private String albumCover;
	
	/**
	 * Stays -1 unless the intent or saved state supplies PHOTO or CAMERA; any other value makes
	 * onCreate neither load the gallery nor start the camera.
	 */
	private int type = -1;
	
	public static final String IMAGE_FROM = "from";
	private GridView mGridView;
	
	// 请求识别码
	public static final int REQUEST_CODE_CAMERA = 1000;
	public static final int REQUEST_CODE_CROP = 1001;
	public static final int RESULT_FACE = 1010;
	public static final String TYPE = "choice";
	public static final String POSITION = "position";
	
	private TextView mSureBtn;
	
	/**
	 * Used as the bucket display name in the gallery query, so the grid shows only that one
	 * folder.
	 */
	private String selection;//来自哪个文件夹
	
	private String fromComment;//是否来自评论页点击的
	private String fromUpload;//是否来自帖子上传
	private String fromInfo;
	private String fromMine;
	private String fromAppy;
	private String fromGeneral;
	private String fromLog;
	private String fromCustomer;
	private String fromOrderComment;
	
	/**
	 * Holds the last cropped bitmap; it is recycled before being replaced on the next crop result.
	 */
	private Bitmap photoBitmap;
	
	private Bitmap select;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		// Missing extras read as -1 here and as null for the strings below; an empty or null
		// string counts as "not from this source" in every TextUtils.isEmpty check.
		type = getIntent().getIntExtra(TYPE, -1);
		selection = getIntent().getStringExtra(IMAGE_FROM);
		
		fromUpload = getIntent().getStringExtra("fromUpload");
		fromComment = getIntent().getStringExtra("fromComment");
		fromInfo = getIntent().getStringExtra("fromInfo");
		fromMine = getIntent().getStringExtra("fromMine");
		fromAppy = getIntent().getStringExtra("fromApply");
		fromLog = getIntent().getStringExtra("fromLog");
		fromCustomer = getIntent().getStringExtra("fromCustomer");
		
		albumCover = getIntent().getStringExtra("album_cover");
		
		fromGeneral = getIntent().getStringExtra("fromGeneral");
		
		fromOrderComment = getIntent().getStringExtra("from_order_comment");
		
		// Saved state overrides the intent values read above, because it runs after them.
		if(savedInstanceState != null){
			initDataBySavedInstanceState(savedInstanceState);
		}
		// Must run before the mode branch so the toolbar and confirm button exist in both modes.
		init();
		
		if(type == PHOTO){
			// The loader's results reach loadPhotos, which uses adapter; the adapter is assigned
			// just below on the same call, before any load result is delivered to the main thread.
			getSupportLoaderManager().initLoader(0, null, new PhotoCursorCallbacks(this));
			// The first non-empty source extra in this order picks the adapter's int argument;
			// with none set, the two-argument constructor is used.
			if(!TextUtils.isEmpty(fromCustomer)){
				adapter = new PhotoAdapter(this, photos, 10009);
			}else if(!TextUtils.isEmpty(fromLog)){
				adapter = new PhotoAdapter(this, photos, 10008);
			}else if(!TextUtils.isEmpty(fromInfo)){
				adapter = new PhotoAdapter(this, photos, 10003);
			}else if(!TextUtils.isEmpty(fromUpload)){
				adapter = new PhotoAdapter(this, photos, 10001);
			}else if(!TextUtils.isEmpty(fromComment)){
				adapter = new PhotoAdapter(this, photos, 10002);
			}else if(!TextUtils.isEmpty(fromMine)){
				adapter = new PhotoAdapter(this, photos, 10004);
			}else if(!TextUtils.isEmpty(fromAppy)){
				adapter = new PhotoAdapter(this, photos, 10005);
			}else if(!TextUtils.isEmpty(fromGeneral)){
				adapter = new PhotoAdapter(this, photos, 10010);
			}else if(!TextUtils.isEmpty(fromOrderComment)){
				adapter = new PhotoAdapter(this, photos, 10011);
			}else{
				adapter = new PhotoAdapter(this, photos);
			}
			mGridView = (GridView)findViewById(R.id.camera_gridview);
			mGridView.setAdapter(adapter);
		}else if(type == CAMERA){
			// 启动相机程序
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is unique per millisecond, so each capture gets a new temp file.
			filePath = FileUtil.getTempDir() + System.currentTimeMillis()+".jpg";
			
			// Always true here, because filePath is a string concatenation and never empty.
			if(!TextUtils.isEmpty(filePath)){
				out = new File(filePath);
				// The file is created ahead of time so that the camera app receives a Uri to an
				// existing file; a failure to create it is only printed and the camera is still
				// started.
				if (!out.exists()) {
					try {
						out.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The camera writes its picture to this Uri and the result is read back through
				// filePath in dealCameraReturn.
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	private void init(){
		initToolbar("照片");
		mSureBtn = (TextView)findViewById(R.id.header_menu);
		mSureBtn.setText("确定");
		mSureBtn.setVisibility(View.VISIBLE);
		mSureBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Confirm button: the branch taken follows the same source extras as onCreate, with
		// customer, log, mine and info checked before the others.
		if(!TextUtils.isEmpty(fromCustomer)){
			if(UIApplication.mCommentPhoto == null){
				ToastUtils.showToast(this, "未选中图片");
			}
			
			sendFinishBroadReceiver();
			Intent intent = new Intent();
			intent.setAction("com.sendBitmap.to.customer");
			sendBroadcast(intent);
			
		}else if(!TextUtils.isEmpty(fromLog)){
			if(UIApplication.mLogPhoto == null){
				ToastUtils.showToast(this, "未选中图片");
			}
			Intent intent = new Intent();
			intent.setAction("com.android.pba.CloseReceiver");
			sendBroadcast(intent);
			sendBroadReceiver();
			this.finish();
		}else if(!TextUtils.isEmpty(fromMine)){
			if(UIApplication.mMinePhoto == null){
				ToastUtils.showToast(this, "未选中图片");
			}
			
			if(UIApplication.mMinePhoto != null){
				// Mine and info selections go through the crop screen; the crop result comes back
				// as REQUEST_CODE_CROP.
				doCropPhoto(Uri.fromFile(new File(UIApplication.mMinePhoto.get_data())));
			}
			
		}else if(!TextUtils.isEmpty(fromInfo)){
			if(UIApplication.mInfoPhoto == null){
				ToastUtils.showToast(this, "未选中图片");
			}
			
			if(UIApplication.mInfoPhoto != null){
				doCropPhoto(Uri.fromFile(new File(UIApplication.mInfoPhoto.get_data())));
			}
			
		}else{
			// These checks return early on an empty selection only for upload and apply; the
			// comment, general and order-comment branches finish on their own.
			if(!TextUtils.isEmpty(fromUpload)){
				if(UIApplication.mSelectedPhotoes.isEmpty() && UIApplication.temp.isEmpty()){
					ToastUtils.showToast(this, "未选中图片");
					return;
				}
			}else if(!TextUtils.isEmpty(fromAppy)){
				if(UIApplication.mApplyPhotoes.isEmpty()){
					ToastUtils.showToast(this, "未选中图片");
					return;
				}
				Intent intent = new Intent(getApplicationContext(), ApplyServerActivity.class);
				intent.putExtra("from", "yes");
				startActivity(intent);
				finish();
				return;
			}else if(!TextUtils.isEmpty(fromComment)){
				if(UIApplication.mCommentPhoto == null){
					ToastUtils.showToast(this, "未选中图片");
				}
				Intent intent = new Intent();
				intent.setAction("com.android.pba.CloseReceiver");
				sendBroadcast(intent);
				sendBroadReceiver();
				this.finish();
				return;
			}else if(!TextUtils.isEmpty(fromGeneral)){
				if(UIApplication.generalPhotoBuff == null || UIApplication.generalPhotoBuff.isEmpty() ){
					ToastUtils.showToast(this, "未选中图片");
				}
				Intent intent = new Intent();
				intent.setAction("com.android.pba.CloseReceiver");
				sendBroadcast(intent);
				finish();
				return;
			}else if(!TextUtils.isEmpty(fromOrderComment)){
				Logger.logError("DebugTag", "--- 订单评论 ---");
				setResult(Activity.RESULT_OK);
				this.finish();
				return;
			}
			// Reached only for upload or when no source extra matched; the second case opens the
			// preview screen, whose result comes back with request code 0.
			if(!TextUtils.isEmpty(fromUpload)){
				Intent intent = new Intent();
				intent.setAction("com.upload_photo.action");
				intent.putExtra("upload_photo", 1);
				sendBroadcast(intent);
				sendFinishBroadReceiver();
				sendBroadReceiver();
				this.finish();
			}else{
				Intent intent = new Intent(this, PreViewActivity.class);
				intent.putExtra(TYPE, 0);
				intent.putExtra("fromUpload", fromUpload);
				startActivityForResult(intent, 0);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The File is Serializable, so it can be put into the Bundle directly; when it is null
		// nothing is stored and a restore reads back null.
		if(out != null){
			outState.putSerializable(EXTRA_RESTORE_PHOTO, out);
		}
		// Keys mirror the intent extra names, so initDataBySavedInstanceState can read them back
		// by the same names.
		outState.putString(EXTRA_RESTORE_PHOTO_PATH, filePath);
		outState.putInt(TYPE, type);
		outState.putString(IMAGE_FROM, selection);
		outState.putString("fromUpload", fromUpload);
		outState.putString("fromComment", fromComment);
		outState.putString("fromInfo", fromInfo);
		outState.putString("fromMine", fromMine);
		outState.putString("fromApply", fromAppy);
		outState.putString("fromLog", fromLog);
		outState.putString("fromCustomer", fromCustomer);
		outState.putString("from_order_comment", fromOrderComment);
		outState.putString("album_cover", albumCover);
		outState.putString("fromGeneral", fromGeneral);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initDataBySavedInstanceState(savedInstanceState);
	}

	/**
	 * Called from onCreate and again from onRestoreInstanceState; both times it reads the same
	 * Bundle, so the second call leaves the same values.
	 */
	private void initDataBySavedInstanceState(Bundle savedInstanceState){
		out = (File)savedInstanceState.getSerializable(EXTRA_RESTORE_PHOTO);
		// getInt returns 0 when the key is absent, not -1, but onSaveInstanceState always writes
		// it.
		type = savedInstanceState.getInt(TYPE);
		filePath = savedInstanceState.getString(EXTRA_RESTORE_PHOTO_PATH);
		
		selection = savedInstanceState.getString(IMAGE_FROM);
		
		fromUpload = savedInstanceState.getString("fromUpload");
		fromComment = savedInstanceState.getString("fromComment");
		fromInfo = savedInstanceState.getString("fromInfo");
		fromMine = savedInstanceState.getString("fromMine");
		fromAppy = savedInstanceState.getString("fromApply");
		fromLog = savedInstanceState.getString("fromLog");
		fromCustomer = savedInstanceState.getString("fromCustomer");
		fromOrderComment = savedInstanceState.getString("from_order_comment");
		
		albumCover = savedInstanceState.getString("album_cover");
		fromGeneral = savedInstanceState.getString("fromGeneral");
	}
		
	/**
	 * Raw LoaderCallbacks type, which is why onLoadFinished takes Object and casts it to Cursor.
	 */
	class PhotoCursorCallbacks implements LoaderManager.LoaderCallbacks{

		private Context context;
		public PhotoCursorCallbacks(Context c){
			context = c;
		}
		
		/**
		 * Queries external images whose bucket display name equals selection, newest id first,
		 * reading id, file path, display name and orientation.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			return new ImageCursorLoader(context, 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						new String[]{
							MediaStore.Images.Media._ID, 
							MediaStore.Images.Media.DATA, 
							MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.ORIENTATION}, 
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?", 
						new String[]{selection}, 
						MediaStore.Images.Media._ID + " desc");
		}

		@Override
		public void onLoadFinished(Loader arg0, Object arg1) {
			loadPhotos(arg0, (Cursor)arg1);
		}
		
		/**
		 * Copies each cursor row into a Photo, appends it to the shared photos list, closes the
		 * cursor and refreshes the grid; a null cursor returns before anything changes.
		 */
		public synchronized void loadPhotos(Loader<Cursor> loader, Cursor cursor){
			if(cursor == null){
				return;
			}
			System.out.println("Cursor Count=================="+cursor.getCount());
			int count = cursor.getCount();
			// moveToFirst fails on an empty cursor, so no rows are added, but the cursor is still
			// closed and the adapter refreshed.
			if(cursor.moveToFirst()){
				for(int i=0;i<count;i++){
					Photo photo = new Photo();
					
					photo.set_id(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
					photo.set_data(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					
					// The display name column is stored in the Photo's bucket display name field.
					photo.setBucket_display_name(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
					photo.setOrientation(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
					
					if(photo != null){
						photos.add(photo);
					}
					cursor.moveToNext();
				}
			}
			if(cursor != null){
				cursor.close();
			}
			// The adapter sees the new rows because it holds the same photos list.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader arg0) {
			if(type == PHOTO){
			}
		}
		
	}
	
	/**
	 * Handles only RESULT_OK results; requestCode picks the preview (0), camera or crop branch,
	 * and any exception in a branch is printed rather than thrown.
	 */
	private void dealCameraReturn(int requestCode, int returnCode, Intent data){
		switch (requestCode) {
		// Preview result: with data, 0 is passed on to the caller (the value of RESULT_CANCELED)
		// together with that data; without data the grid is only refreshed.
		case 0:
			try {
				if(data != null){
					System.out.println("====CameraActivity====");
					setResult(0, data);
					this.finish();
				}else{
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 得到摄像结果，回调
		case REQUEST_CODE_CAMERA: {
			try {
				System.out.println("===filePath=== file://" + filePath);
				Logger.logInfo("DebugTag", "---- before fromOrderComment==== " + fromOrderComment);
				// out is null when no temp file was made or none was restored, so there is nothing
				// to read and the activity closes.
				if(out == null){
					ToastUtils.showToast(getApplicationContext(), "未照相");
					this.finish();
				}else{
					final Photo photo = new Photo();
					photo.set_data(filePath);
					
					// Calling run() rather than start() runs the rotation fix on this thread, so
					// it finishes before the file is cropped or handed on below.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ImageUtils.fixImageRotation(filePath);
						}
					}).run();
					
					// Mine and info captures are cropped first; the handoff happens in the
					// REQUEST_CODE_CROP branch.
					if (!TextUtils.isEmpty(fromMine)) {
						if (select != null && !select.isRecycled()) {
							select.recycle();
						}
						doCropPhoto(Uri.fromFile(new File(filePath)));
						return;
					} else if (!TextUtils.isEmpty(fromInfo)) {
						if (select != null && !select.isRecycled()) {
							select.recycle();
						}
						doCropPhoto(Uri.fromFile(new File(filePath)));
						return;
					}

					if (!TextUtils.isEmpty(fromUpload)) {
						UIApplication.temp.put("file://" + filePath, photo);
						Intent intent = new Intent();
						intent.setAction("com.upload_photo.action");
						intent.putExtra("upload_photo", 1);
						sendBroadcast(intent);
						sendFinishBroadReceiver();
						sendBroadReceiver();
						this.finish();
					} else if (!TextUtils.isEmpty(fromOrderComment)) { //订单评论
						Logger.logInfo("DebugTag", "---- before EventBus post ==== " + fromOrderComment);
						// Order comments get the photo through an EventBus post and RESULT_OK
						// rather than through a shared field.
						EventBus.getDefault().post(new PhotoEvent("file://" + filePath, photo));
						setResult(Activity.RESULT_OK);
						this.finish();
					} else if (!TextUtils.isEmpty(fromComment)) {
						UIApplication.mCommentPhoto = photo;
						sendFinishBroadReceiver();
						sendBroadReceiver();
						this.finish();
					} else if (!TextUtils.isEmpty(fromGeneral)) {
						UIApplication.generalPhotoBuff.put("file://" + filePath, photo);
						sendFinishBroadReceiver();
						sendBroadcast(new Intent("com.action.general"));
						this.finish();
					} else if (!TextUtils.isEmpty(fromCustomer)) {
						UIApplication.mCustomerPhoto = photo;
						sendFinishBroadReceiver();
						this.finish();
						Intent intent = new Intent();
						intent.setAction("com.sendBitmap.to.customer");
						sendBroadcast(intent);
					} else if (!TextUtils.isEmpty(fromLog)) {
						UIApplication.mLogPhoto = photo;
						sendFinishBroadReceiver();
						sendBroadReceiver();
						this.finish();
	
					} else if (!TextUtils.isEmpty(fromAppy)) {
						// Rejects when both maps together already hold 3 or more: 2 + 1 is
						// rejected, while 2 + 0 still adds this photo.
						if (UIApplication.mApplyPhotoes.size()+UIApplication.mApplyPhotoes_.size() >= 3) {
							ToastUtils.showShortToast("最多支持3张图片");
							return;
						} else {
							UIApplication.mApplyPhotoes_.put("file://" + filePath, photo);
						}
						Intent intent = new Intent(getApplicationContext(), ApplyServerActivity.class);
						intent.putExtra("from", "yes");
						startActivity(intent);
						finish();
						return;
					} else {
						// With no source extra, the photo joins the shared selection and the
						// preview screen opens with TYPE 1.
						UIApplication.mSelectedPhotoes.put("file://" + filePath, photo);
						Intent intent = new Intent(this, PreViewActivity.class);
						intent.putExtra(TYPE, 1);
						intent.putExtra("fromUpload", fromUpload);
						startActivity(intent);
						this.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case REQUEST_CODE_CROP:
			try {
				// A crop that returns no data clears the info or mine photo, broadcasts the close
				// action and finishes.
				if(data == null){
					if(!TextUtils.isEmpty(fromInfo)){
						UIApplication.mInfoPhoto = null;
					}else if(!TextUtils.isEmpty(fromMine)){
						UIApplication.mMinePhoto = null;
					}
					sendFinishBroadReceiver();
					this.finish();
					return;
				}
				Bundle extras = data.getExtras();
				// 获取到裁剪后的图像
				if (extras != null && extras.getParcelable("data") != null) {
					// The previous crop bitmap is recycled before the reference is overwritten.
					if(photoBitmap != null && !photoBitmap.isRecycled()){
						photoBitmap.recycle();
					}
					photoBitmap = extras.getParcelable("data");
					// Each crop is written to a new timestamped JPEG at quality 100, and its path
					// is stored in a new Photo.
					String tempPath = FileUtil.getTempDir() + System.currentTimeMillis()+"user_header.jpg";
					try {
						File file = new File(tempPath);
						if(!file.exists()){
							file.createNewFile();
						}
						// This local stream shadows the field out, so the camera File field is
						// untouched here.
						FileOutputStream out = new FileOutputStream(file);
						photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						final Photo p = new Photo();
						p.set_data(tempPath);
						if(!TextUtils.isEmpty(fromInfo)){
							UIApplication.mInfoPhoto = p;
						}else if(!TextUtils.isEmpty(fromMine)){
							UIApplication.mMinePhoto = p;
						}
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// Without extras or a bitmap only the mine photo is cleared, and only when fromInfo is
					// empty.
					if(TextUtils.isEmpty(fromInfo) && !TextUtils.isEmpty(fromMine)){
						UIApplication.mMinePhoto = null;
					}
				}
				
				// After any crop result, mine mode reopens MineInfoActivity and the caller always
				// gets RESULT_FACE.
				if (!TextUtils.isEmpty(fromMine)) {
					startActivity(new Intent(getApplicationContext(), MineInfoActivity.class));
				}
				setResult(RESULT_FACE);
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK or CANCELED are ignored and the activity stays open.
		if (resultCode == RESULT_OK) {
			dealCameraReturn(requestCode, resultCode, data);
		}else if(resultCode == RESULT_CANCELED){
			CameraActivity.this.finish();
		}
	}
	
	private void sendBroadReceiver(){
		// Broadcast that is sent after most handoffs, next to or after the close broadcast.
		Intent broadIntent = new Intent("com.resume.application.comment");
		sendBroadcast(broadIntent);
	}
	
	private void sendFinishBroadReceiver(){
		// Sends the same close action that several branches also build inline.
		Intent intent = new Intent();
		intent.setAction("com.android.pba.CloseReceiver");
		sendBroadcast(intent);	
	}
	
	/**
	 * 将照片裁剪成1:1的x方向
	 * @param uri
	 */
	protected void doCropPhoto(Uri uri) {
		// 设置裁剪
		Intent intent = getCropImageIntent(uri);
		// The crop result returns to onActivityResult as REQUEST_CODE_CROP.
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}
	
	/**
	 * 照片裁剪Intent
	 * 
	 * @param data
	 * @return
	 */
	public static Intent getCropImageIntent(Bitmap data) {
		// Builds a square crop request that passes the bitmap as an extra and asks for the result
		// back as "data", sized AppConfig.maxImageWidth on both sides.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AppConfig.maxImageWidth);
		intent.putExtra("outputY", AppConfig.maxImageWidth);
		intent.putExtra("return-data", true);

		return intent;
	}
	
	/**
	 * 照片裁剪Intent
	 * 
	 * @param uri
	 * @return
	 */
	public static Intent getCropImageIntent(Uri uri) {
		// Same square crop request as the bitmap version, but it points at the image by Uri;
		// dealCameraReturn reads the bitmap from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AppConfig.maxImageWidth);
		intent.putExtra("outputY", AppConfig.maxImageWidth);
		intent.putExtra("return-data", true);

		return intent;
	}
	
	/**
	 * 裁剪
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Like doCropPhoto, but the caller sets the output size and request code; the result only
		// reaches the crop branch of dealCameraReturn when requestCode is REQUEST_CODE_CROP.
		System.out.println(uri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}
}
