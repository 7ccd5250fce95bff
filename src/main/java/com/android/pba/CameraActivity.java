/*
 * Lets the user either pick an image from one media-store bucket shown in a grid (choice 1) or
 * take a new photo with the system camera (choice 2), then hands the result to whichever screen
 * opened it. The calling screen is identified by which of several "from..." string extras is
 * non-empty; each dispatch checks them in a fixed order, so the first non-empty one wins. Results
 * travel back through static fields and collections on UIApplication and through broadcasts rather
 * than through intent results. Camera shots return under request code 1000, crops under 1001 and
 * the preview screen under 0, and onActivityResult forwards only RESULT_OK to handleResult.
 */
package com.android.pba;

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

import com.android.pba.adapter.PhotoGridAdapter;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageCursorLoader;
import com.android.pba.util.AppPaths;
import com.android.pba.util.Constants;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Confirm-button clicks come in through the View.OnClickListener interface; setupHeader registers
 * this activity as the listener.
 */
public class CameraActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Bitmap previousBitmap;
	/**
	 * Bitmap returned by the crop activity; any earlier one is recycled before it is replaced, so
	 * at most one is held.
	 */
	private Bitmap headerBitmap;

	/**
	 * Shared by reference with photoAdapter, so rows the loader appends show up after
	 * notifyDataSetChanged; onDestroy clears it and sets it to null.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private GridView gridView;
	private PhotoGridAdapter photoAdapter;
	/**
	 * 1 opens the bucket grid, 2 opens the camera; with the default -1 neither branch in onCreate
	 * runs and the screen stays empty.
	 */
	private int choice = -1;
	private String fromUpload;
	private String fromComment;
	private String fromInfo;
	private String fromMine;
	private String fromApply;
	private String fromCity;
	private String fromCityTopic;
	private String fromLog;
	private String fromCustomer;
	private String fromGeneral;
	/**
	 * Bucket display name used as the selection argument when querying the media store.
	 */
	private String fromBucket;
	/**
	 * Cache key that onDestroy leaves in the image memory cache.
	 */
	private String albumCover;
	private TextView confirmButton;
	/**
	 * Set only on the camera path; case 1000 of handleResult reads both this and capturePath.
	 */
	private File captureFile;
	private String capturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		choice = getIntent().getIntExtra("choice", -1);
		fromBucket = getIntent().getStringExtra("from");
		fromUpload = getIntent().getStringExtra("fromUpload");
		fromComment = getIntent().getStringExtra("fromComment");
		fromInfo = getIntent().getStringExtra("fromInfo");
		fromMine = getIntent().getStringExtra("fromMine");
		fromApply = getIntent().getStringExtra("fromApply");
		fromCity = getIntent().getStringExtra("fromCity");
		fromCityTopic = getIntent().getStringExtra("fromCityTopic");
		fromLog = getIntent().getStringExtra("fromLog");
		fromCustomer = getIntent().getStringExtra("fromCustomer");
		albumCover=getIntent().getStringExtra("album_cover");
		fromGeneral = getIntent().getStringExtra("fromGeneral");
		setupHeader();

		// Loader id 0 queries asynchronously, so the adapter built below first binds to an empty
		// list and is refreshed in loadPhotos.
		if (choice == 1) {
			// 初始化数据
			getSupportLoaderManager().initLoader(0, null,
					new ImageCursorCallbacks(CameraActivity.this));

			// Each source gets its own adapter mode code. Precedence follows this chain: if both
			// fromCustomer and fromLog are set, 10009 is used.
			if (!TextUtils.isEmpty(fromCustomer)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10009);
			} else if (!TextUtils.isEmpty(fromLog)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10008);
			} else if (!TextUtils.isEmpty(fromCity)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10006);
			} else if (!TextUtils.isEmpty(fromCityTopic)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10007);
			} else if (!TextUtils.isEmpty(fromInfo)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10003);
			} else if (!TextUtils.isEmpty(fromUpload)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10001);
			} else if (!TextUtils.isEmpty(fromComment)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10002);
			} else if (!TextUtils.isEmpty(fromMine)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10004);
			} else if (!TextUtils.isEmpty(fromApply)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10005);
			} else if (!TextUtils.isEmpty(fromGeneral)) {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this,
						photos, 10010);
			} else {
				photoAdapter = new PhotoGridAdapter(CameraActivity.this, photos);

			}
			gridView = (GridView) findViewById(R.id.camera_gridview);
			gridView.setAdapter(photoAdapter);
		} else if (choice == 2) {// 拍照
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// File name is the current time in milliseconds plus ".jpg" inside the app photo
			// directory, e.g. "<millis>.jpg".
			capturePath = AppPaths.getPhotoDir()
					+ System.currentTimeMillis() + ".jpg";
			if (!TextUtils.isEmpty(capturePath)) {
				captureFile = new File(capturePath);
				if (!captureFile.exists()) {
					try {
						// The file exists before the camera runs, so a length of zero afterwards
						// means nothing was written; case 1000 checks that.
						captureFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(captureFile));
				// Request code 1000 is matched in handleResult.
				startActivityForResult(cameraIntent, 1000);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupHeader() {
		TextView tvName = (TextView) findViewById(R.id.header_name);
		tvName.setText("照片");

		View rightBtn = findViewById(R.id.write_share_btn);
		rightBtn.setVisibility(View.GONE);

		confirmButton = (TextView) findViewById(R.id.sure_text);
		confirmButton.setText("确定");
		confirmButton.setVisibility(View.VISIBLE);

		confirmButton.setOnClickListener(this);
	}

	/**
	 * Confirm handler: checks customer, log, mine and info first, then the remaining sources in
	 * the else block.
	 */
	@Override
	public void onClick(View view) {
		if (!TextUtils.isEmpty(fromCustomer)) {
			if (UIApplication.previewPhoto == null) {
				ToastUtil.show(CameraActivity.this, "未选中图片");
			}
			sendCloseBroadcast();
			Intent intent = new Intent();
			intent.setAction("com.sendBitmap.to.customer");
			sendBroadcast(intent);
		} else if (!TextUtils.isEmpty(fromLog)) {
			if (UIApplication.cityPhotoB == null) {
				ToastUtil.show(CameraActivity.this, "未选中图片");
			}
			Intent intent0 = new Intent();
			intent0.setAction("com.android.pba.CloseReceiver");
			sendBroadcast(intent0);
			sendResumeBroadcast();
			finish();
		} else if (!TextUtils.isEmpty(fromMine)) {
			if (UIApplication.cityPhotoA == null) {
				ToastUtil.show(CameraActivity.this, "未选中图片");
			}
			// Mine and info crop the chosen photo; startCrop uses request code 1001, whose result
			// sets the matching UIApplication field.
			if (UIApplication.cityPhotoA != null)
				startCrop(Uri.fromFile(new File(UIApplication.cityPhotoA
						.get_data())));
		} else if (!TextUtils.isEmpty(fromInfo)) {
			if (UIApplication.currentPhoto == null) {
				ToastUtil.show(CameraActivity.this, "未选中图片");
			}
			if (UIApplication.currentPhoto != null)
				startCrop(Uri.fromFile(new File(UIApplication.currentPhoto
						.get_data())));
		} else {

			// Validation pass: apply, comment and general finish here, while upload, city and
			// cityTopic go on to the code below once they have a selection.
			if (!TextUtils.isEmpty(fromUpload)) {
				if (UIApplication.photoMapS.isEmpty()
						&& UIApplication.sharePhotos.isEmpty()) {
					ToastUtil.show(CameraActivity.this, "未选中图片");
					return;
				}
			} else if (!TextUtils.isEmpty(fromApply)) {
				if (UIApplication.writePhotos.isEmpty()) {
					ToastUtil.show(CameraActivity.this, "未选中图片");
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						ApplyServerActivity.class);
				intent.putExtra("from", "yes");
				startActivity(intent);
				finish();
				return;
			} else if (!TextUtils.isEmpty(fromComment)) {
				if (UIApplication.previewPhoto == null) {
					ToastUtil.show(CameraActivity.this, "未选中图片");
				}
				Intent intent0 = new Intent();
				intent0.setAction("com.android.pba.CloseReceiver");
				sendBroadcast(intent0);
				sendResumeBroadcast();

				finish();

				return;
			} else if (!TextUtils.isEmpty(fromGeneral)) {
				if (UIApplication.photoMapG == null
						|| UIApplication.photoMapG.isEmpty()) {
					ToastUtil.show(CameraActivity.this, "未选中图片");
				}
				Intent intent0 = new Intent();
				intent0.setAction("com.android.pba.CloseReceiver");
				sendBroadcast(intent0);
				LogUtil.verbose("jdoe", "size " + UIApplication.photoMapG.size());
				finish();

				return;
			} else if (!TextUtils.isEmpty(fromCity)) {
				if (UIApplication.cityPhotos.isEmpty()) {
					ToastUtil.show("未选中图片");
					return;
				}
			} else if (!TextUtils.isEmpty(fromCityTopic)) {
				if (UIApplication.cityTopicPhotos.isEmpty()) {
					ToastUtil.show("未选中图片");
					return;
				}
			}
			// Upload only broadcasts and closes. City, cityTopic and the no-source case open the
			// preview with choice 0.
			if (!TextUtils.isEmpty(fromUpload)) {
				Intent intent = new Intent();
				intent.setAction("com.upload_photo.action");
				intent.putExtra("upload_photo", 1);
				sendBroadcast(intent);

				sendCloseBroadcast();
				sendResumeBroadcast();
				finish();
				return;
			}
			Intent intent = new Intent(CameraActivity.this,
					PreViewActivity.class);
			intent.putExtra("choice", 0);
			intent.putExtra("fromUpload", fromUpload);
			intent.putExtra("fromCityTopic", fromCityTopic);
			intent.putExtra("fromCity", fromCity);

			// Request code 0: in handleResult a non-null result closes this screen and passes the
			// data on; a null result refreshes the grid.
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Frees grid bitmaps from the shared memory cache, except the album cover and photos that are
	 * still selected.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fromComment = null;
		fromUpload = null;
		fromInfo = null;
		photos.clear();
		photos = null;
		if (photoAdapter != null) {
			Map<String, String> map = photoAdapter.getImageKeys();
			for (String key : map.keySet()) {
				// keep the album cover and photos still selected
				if (key.equals(albumCover) || UIApplication.photoMapS.containsKey(key.substring("file://".length()))) {
					LogUtil.debug("clear", "clear bitmap filter albumCover "+key);
					continue;
				}
				String url = map.get(key);
				// Recycles the bitmap and then removes its entry, so the cache does not keep a
				// recycled bitmap under that url.
				if (UIApplication.imageLoader.getMemoryCache().get(url) != null) {
					((Bitmap) UIApplication.imageLoader.getMemoryCache().get(url)).recycle();
					LogUtil.debug("clear", "clear " + UIApplication.imageLoader
							.getMemoryCache().get(url));

					UIApplication.imageLoader.getMemoryCache().remove(url);
					LogUtil.debug("clear", "recycle outside bitmap  " + url);
				} else {
					LogUtil.debug("clear", "get cache bitmap NULL "+key);
				}
			}
			photoAdapter.release();
		}
		System.gc();
	}

	/**
	 * Loader callbacks that turn media-store image rows for the chosen bucket into Photo items in
	 * the activity's list.
	 */
	class ImageCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		private Context context;

		public ImageCursorCallbacks(Context context) {
			this.context = context;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			// Columns read in loadPhotos: id, file path, display name and orientation.
			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.ORIENTATION };
			Uri cUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Matches rows whose bucket display name equals fromBucket and sorts by descending id,
			// so the images added most recently come first.
			return new ImageCursorLoader(context, cUri, projection,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
					new String[] { fromBucket },
					MediaStore.Images.Media._ID + " desc");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
			loadPhotos(cursorLoader, cursor);
		}

		public void loadPhotos(Loader<Cursor> cursorLoader, Cursor cursor) {
			System.out.println("Cursor Count=================="
					+ cursor.getCount());
			final int count = cursor.getCount();
			if (cursor.moveToFirst()) {
				// Reads exactly getCount rows, starting from the first row and moving forward one
				// row per pass; an empty cursor skips the loop.
				for (int i = 0; i < count; i++) {
					Photo item = new Photo();
					item.set_id(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media._ID)));
					item.set_data(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
					// "_display_name" is the MediaStore DISPLAY_NAME column from the projection;
					// it goes into the bucket display-name field.
					item.setBucket_display_name(cursor.getString(cursor
							.getColumnIndex("_display_name")));
					item.setOrientation(cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
					if (item != null)
						photos.add(item);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// Redraws the grid from the list it shares with this activity.
			photoAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	}

	/**
	 * Reached only for RESULT_OK. Any exception thrown while handling a result is caught and
	 * printed at the end, so the activity does not crash.
	 */
	private void handleResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {

			case 0:
				if (data != null) {
					System.out.println("====CameraActivity====");
					CameraActivity.this.setResult(RESULT_CANCELED, data);
					CameraActivity.this.finish();
				} else {
					photoAdapter.notifyDataSetChanged();
				}
				break;
			// Camera result: checks that a photo was written, fixes its rotation, then routes the
			// file path by source.
			case 1000:
				System.out.println("===filePath=== file://" + capturePath);

				if (captureFile == null) {
					ToastUtil.show(getApplicationContext(), "未照相");
					finish();
					return;
				}

				// An empty file is the placeholder made in onCreate; it is deleted so no zero-byte
				// image is left behind.
				if (captureFile.length() == 0) {
					if (captureFile.exists()) {
						captureFile.delete();
					}
					ToastUtil.show(getApplicationContext(), "未照相");
					finish();
					return;
				}

				Photo item = new Photo();
				item.set_data(capturePath);

				// Calling run() rather than start() runs fixRotation on this thread, so the file
				// is rotated before any branch below passes its path on.
				new Thread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 旋转图片
						 */
						ImageCompressor.fixRotation(capturePath);
						LogUtil.info("CameraActivity", "CameraActivity -- replace angle");
					}
				}).run();

				if (!TextUtils.isEmpty(fromMine)) {
					if (previousBitmap != null && !previousBitmap.isRecycled()) {
						previousBitmap.recycle();

					}
					startCrop(Uri.fromFile(new File(capturePath)));
					return;
				} else if (!TextUtils.isEmpty(fromInfo)) {
					if (previousBitmap != null && !previousBitmap.isRecycled()) {
						previousBitmap.recycle();

					}
					startCrop(Uri.fromFile(new File(capturePath)));
					return;
				} else if (!TextUtils.isEmpty(fromUpload)) {
					UIApplication.sharePhotos.put("file://" + capturePath, item);

					Intent intent = new Intent();
					intent.setAction("com.upload_photo.action");
					intent.putExtra("upload_photo", 1);
					sendBroadcast(intent);

					sendCloseBroadcast();
					sendResumeBroadcast();
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromComment)) {
					UIApplication.previewPhoto = item;
					sendCloseBroadcast();
					sendResumeBroadcast();
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromGeneral)) {
					UIApplication.photoMapG.put("file://" + capturePath, item);
					sendCloseBroadcast();
					Intent ac = new Intent("com.action.general");
					sendBroadcast(ac);
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromCustomer)) {
					UIApplication.cityPhotoC = item;
					sendCloseBroadcast();
					finish();

					Intent intent = new Intent();
					intent.setAction("com.sendBitmap.to.customer");
					sendBroadcast(intent);
					return;
				} else if (!TextUtils.isEmpty(fromLog)) {
					UIApplication.cityPhotoB = item;
					sendCloseBroadcast();
					sendResumeBroadcast();
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromApply)) {
					// Apply allows at most three photos in total: with 2 written and 1 draft the
					// sum is 3, so a toast is shown and the activity stays open.
					if (UIApplication.writePhotos.size()
							+ UIApplication.draftPhotos.size() >= 3) {
						ToastUtil.show("最多支持3张图片");
						return;
					}
					UIApplication.draftPhotos.put("file://" + capturePath, item);
					Intent intent = new Intent(getApplicationContext(),
							ApplyServerActivity.class);
					intent.putExtra("from", "yes");
					startActivity(intent);
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromCity)) {
					Intent intent = new Intent(CameraActivity.this,
							PreViewActivity.class);
					UIApplication.cityPhotos.put("file://" + capturePath, item);
					intent.putExtra("choice", 1);
					intent.putExtra("fromCity", fromCity);
					startActivity(intent);
					finish();
					return;
				} else if (!TextUtils.isEmpty(fromCityTopic)) {
					Intent intent = new Intent(CameraActivity.this,
							PreViewActivity.class);
					UIApplication.cityTopicPhotos.put("file://" + capturePath, item);
					intent.putExtra("choice", 1);
					intent.putExtra("fromCityTopic", fromCityTopic);
					startActivity(intent);
					finish();
					return;
				}
				// No source extra set: the photo goes into photoMapS and the preview opens with
				// choice 1.
				UIApplication.photoMapS.put("file://" + capturePath, item);
				Intent intent = new Intent(CameraActivity.this,
						PreViewActivity.class);
				intent.putExtra("choice", 1);
				intent.putExtra("fromUpload", fromUpload);
				startActivity(intent);
				finish();
				return;
			// Crop result: because createCropIntent asks for return-data, the cropped bitmap
			// arrives in the "data" extra rather than in a file.
			case 1001:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						if (headerBitmap != null && !headerBitmap.isRecycled()) {
							headerBitmap.recycle();

						}
						headerBitmap = (Bitmap) extras.getParcelable("data");

						// -- save cropped photo start --
						String filePath = AppPaths.getPhotoDir()
								+ System.currentTimeMillis()
								+ "user_header.jpg";// store cropped photo's
						// path.
						try {
							File currentPhoto = new File(filePath);
							if (!currentPhoto.exists()) {
								currentPhoto.createNewFile();
							}
							FileOutputStream fOutputStream = new FileOutputStream(
									currentPhoto);
							try {
								// JPEG at quality 100; the finally block closes the stream even if
								// compress throws.
								headerBitmap.compress(Bitmap.CompressFormat.JPEG,
										100, fOutputStream);
							} finally {
								fOutputStream.close();
							}
							Photo photo = new Photo();
							photo.set_data(filePath);
							// Info stores the saved crop in currentPhoto, mine stores it in
							// cityPhotoA; other sources only save the file.
							if (!TextUtils.isEmpty(fromInfo)) {
								UIApplication.currentPhoto = photo;
							} else if (!TextUtils.isEmpty(fromMine)) {
								UIApplication.cityPhotoA = photo;
							}
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						if (TextUtils.isEmpty(fromInfo)) {
							if (!TextUtils.isEmpty(fromMine)) {
								UIApplication.cityPhotoA = null;
							}
						}
						System.out.println("---extras is null---");
					}
					if (TextUtils.isEmpty(fromInfo)) {
						if (!TextUtils.isEmpty(fromMine)) {
							startActivity(new Intent(getApplicationContext(),
									MineInfoActivity.class));
						}
					}
					// Result code 1010 tells the caller that a crop finished.
					setResult(1010);
					CameraActivity.this.finish();
				} else {
					// No crop data: clears the field that this source would have set, then closes
					// the picker screens.
					if (TextUtils.isEmpty(fromInfo)) {
						if (!TextUtils.isEmpty(fromMine)) {
							UIApplication.cityPhotoA = null;
						}
					} else {
						UIApplication.currentPhoto = null;
					}
					sendCloseBroadcast();
					finish();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			LogUtil.info("camera", "camera  RESULT_OK");

			handleResult(requestCode, resultCode, data);

		} else if (resultCode == RESULT_CANCELED) {
			LogUtil.info("camera", "camera  RESULT_CANCELED");
			finish();
		}
	}

	@Override
	public void refreshViewAfterLogin() {

	}

	/**
	 * Broadcast action "com.resume.application.comment"; receivers are registered elsewhere.
	 */
	private void sendResumeBroadcast() {
		Intent intent0 = new Intent();
		intent0.setAction("com.resume.application.comment");
		sendBroadcast(intent0);
	}

	/**
	 * Broadcast action "com.android.pba.CloseReceiver", which several branches above also send
	 * inline.
	 */
	private void sendCloseBroadcast() {
		Intent intent0 = new Intent();
		intent0.setAction("com.android.pba.CloseReceiver");
		sendBroadcast(intent0);
	}

	protected void startCrop(Uri uri) {
		Intent intent1 = createCropIntent(uri);
		startActivityForResult(intent1, 1001);

	}

	/**
	 * Builds a 1:1 crop request with width and height both set to Constants.CROP_PHOTO_SIZE, and
	 * asks for the bitmap in the result extras so that case 1001 can read it.
	 */
	public static Intent createCropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Constants.CROP_PHOTO_SIZE);
		intent.putExtra("outputY", Constants.CROP_PHOTO_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}
}
