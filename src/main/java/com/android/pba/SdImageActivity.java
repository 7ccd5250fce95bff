/*
 * Lists the device's photo albums and opens the chosen one in CameraActivity. A loader queries
 * MediaStore for JPEG and PNG images, newest first. loadCursor groups the rows by album name into
 * bucketMap, and buildBucketList copies those groups into bucketList, which the adapter shows as
 * one row per album with a cover photo and a count. The from* extras received in onCreate are
 * passed on unchanged when an album is opened. The screen closes on the back button, on the
 * CloseReceiver broadcast, or when CameraActivity returns; onDestroy recycles cached bitmaps of
 * images not held in UIApplication.photoMapS.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.entity.Photo;
import com.android.pba.g.LogUtil;
import com.android.pba.g.ToastUtil;
import com.android.pba.image.ImageCursorLoader;
import com.android.pba.image.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册列表画面
 */
public class SdImageActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Finishes the screen when any component sends the com.android.pba.CloseReceiver action;
	 * registered in initViews and unregistered in onDestroy.
	 */
	public class CloseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SdImageActivity.this.finish();
		}
	}

	private ListView gridView;
	private PhotoBucketAdapter adapter;
	private LinearLayout loadingLayout;
	/**
	 * Maps album name to that album's photos in cursor order, so the first entry is the one with
	 * the highest _ID; rebuilt on every load.
	 */
	private HashMap<String, List<Photo>> bucketMap = new HashMap<String, List<Photo>>();
	/**
	 * The adapter keeps this exact list object, so buildBucketList clears and refills it rather
	 * than assigning a new list.
	 */
	private List<List<Photo>> bucketList = new ArrayList<List<Photo>>();
	CloseBroadcastReceiver closeReceiver;
	/**
	 * These flags are only read from the launching intent and copied into the CameraActivity
	 * intent.
	 */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdimage);
		fromUpload = getIntent().getStringExtra("fromUpload");
		fromComment = getIntent().getStringExtra("fromComment");
		fromInfo = getIntent().getStringExtra("fromInfo");
		fromMine = getIntent().getStringExtra("fromMine");
		fromApply = getIntent().getStringExtra("fromApply");
		fromCity = getIntent().getStringExtra("fromCity");
		fromCityTopic = getIntent().getStringExtra("fromCityTopic");
		fromLog = getIntent().getStringExtra("fromLog");
		fromCustomer = getIntent().getStringExtra("fromCustomer");
		fromGeneral = getIntent().getStringExtra("fromGeneral");

		initViews();
	}

	private void initViews() {
		TextView nameView = (TextView) findViewById(R.id.header_name);
		nameView.setText("选择相册");
		findViewById(R.id.back_btn).setOnClickListener(this);
		gridView = (ListView) findViewById(R.id.sd_grid_view);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		IntentFilter filter = new IntentFilter("com.android.pba.CloseReceiver");
		closeReceiver = new CloseBroadcastReceiver();
		registerReceiver(closeReceiver, filter);
		// The adapter shares bucketList by reference, so notifyDataSetChanged after
		// buildBucketList is enough to show new albums.
		adapter = new PhotoBucketAdapter(bucketList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		// Loader id 0; the callbacks build the MediaStore query and send its cursor to loadCursor.
		getSupportLoaderManager().initLoader(0, null, new CursorLoaderCallbacks());

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshViewAfterLogin() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		closeReceiver = null;
		fromComment = null;
		fromUpload = null;
		fromInfo = null;
		// bucketList is emptied and dropped here, so the adapter must not be used after this
		// point.
		bucketList.clear();
		bucketList = null;
		if (adapter != null) {
			Map<String, String> images = imageCache.getImageMap();
			for (String key : images.keySet()) {
				String image = images.get(key);
				if (!UIApplication.photoMapS.containsKey(key.substring("file://".length()))) {
					if (UIApplication.imageLoader.getMemoryCache().get(image) != null) {
						((Bitmap) UIApplication.imageLoader.getMemoryCache().get(image)).recycle();
						LogUtil.log("clear", "clear " + UIApplication.imageLoader.getMemoryCache().get(image));
						UIApplication.imageLoader.getMemoryCache().remove(image);
						LogUtil.log("clear", "recycle outside bitmap  " + image);
					} else {
						LogUtil.log("clear", "get cache bitmap NULL " + image);
					}
					continue;
				} else {
					LogUtil.log("clear", "clear bitmap while user select " + key);
				}

			}
		}
		// Cleared only after the loop, which still needs the image map.
		imageCache.clear();
		System.gc();
	}

	class PhotoBucketAdapter extends BaseAdapter {
		private List<List<Photo>> buckets;

		public PhotoBucketAdapter(List<List<Photo>> buckets) {
			super();
			this.buckets = buckets;
		}

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			// Each list in bucketMap gets its first photo when it is created, so index 0 is
			// present for albums built by loadCursor.
			return buckets.get(position).get(0).getBucket_display_name();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SdImageActivity.this).inflate(R.layout.adapter_sdiamge, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.image_type);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first photo, the newest by _ID, serves as the album cover and name source.
			Photo photo = buckets.get(position).get(0);
			if (!buckets.get(position).isEmpty()) {
				// For example, an album "Camera" holding 12 photos shows "Camera", a line break,
				// then "12张".
				String bucket = photo.getBucket_display_name() + "\n" + buckets.get(position).size() + "张";
				holder.nameText.setText(bucket);
			} else {
				holder.nameText.setText(photo.getBucket_display_name());
			}
			// The same imageCache passed here is what onDestroy reads back through getImageMap.
			UIApplication.imageLoader.displayImage("file://" + photo.get_data(), holder.thumbnail, UIApplication.defaultDisplayOptions, imageCache);
			return convertView;
		}

		class ViewHolder {
			ImageView thumbnail;
			TextView nameText;
		}
	}

	class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			loadCursor(loader, data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Selects id, file path and album name for JPEG or PNG images, sorted by _ID
			// descending so the newest rows come first.
			return new ImageCursorLoader(SdImageActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME }, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.ImageColumns._ID + " desc");
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Only the map is cleared; bucketList keeps its lists until the next buildBucketList.
			bucketMap.clear();
		}

		/**
		 * 处理获取的相册照片
		 * 
		 * @param cursor
		 */
		public void loadCursor(Loader<Cursor> loader, Cursor cursor) {

			// With no cursor, the spinner is hidden and the list shows whatever albums it already
			// holds.
			if (cursor == null) {
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {

				System.out.println("----cursor count----" + cursor.getCount());
				int len = cursor.getCount();
				// 没有取得相册信息

				if (len == 0) {
					loadingLayout.setVisibility(View.GONE);
					ToastUtil.show("相册里没有相片,快去拍一张吧！");
				}
				if (cursor.moveToFirst()) {
					// Clearing first makes a reload replace the albums instead of appending
					// duplicate photos.
					bucketMap.clear();
					// Iterates by row count and advances at the end of each pass, including for
					// skipped rows.
					for (int i = 0; i < len; i++) {
						String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
						// Rows with an empty album name, or named image, temp, pba or splash, are
						// left out of the list.
						if (!TextUtils.isEmpty(name) && !name.equals("image") && !name.equals("temp") && !name.equals("pba") && !name.equals("splash")) {
							Photo photo = new Photo();
							photo.set_id(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
							photo.set_data(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
							photo.setBucket_display_name(name);
							if (photo != null) {

								// The first photo seen for a name creates its list, so no list in
								// the map is ever empty.
								if (!bucketMap.containsKey(name)) {
									List<Photo> list = new ArrayList<Photo>();
									list.add(photo);
									bucketMap.put(name, list);
								} else {
									bucketMap.get(name).add(photo);
								}
							}
						}
						cursor.moveToNext();
					}
					// The list is rebuilt only after all rows are grouped, then the UI is switched
					// from loading to list.
					buildBucketList();
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 循环集合
	 */
	private void buildBucketList() {
		// bucketMap is a HashMap, so album order in the list is not defined. bucketList is
		// rebuilt from bucketMap each time.
		bucketList.clear();
		for (String key : bucketMap.keySet()) {
			bucketList.add(bucketMap.get(key));
		}
		System.out.println("---Size---" + bucketList.size());

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked album's first photo gives both the album name and the cover path sent to
			// CameraActivity.
			Photo photo = bucketList.get(position).get(0);

			Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
			intent.putExtra("fromGeneral", fromGeneral);
			intent.putExtra("fromUpload", fromUpload);
			intent.putExtra("fromComment", fromComment);
			intent.putExtra("fromInfo", fromInfo);
			intent.putExtra("fromMine", fromMine);
			intent.putExtra("fromApply", fromApply);
			intent.putExtra("fromCity", fromCity);
			intent.putExtra("fromCityTopic", fromCityTopic);
			intent.putExtra("fromLog", fromLog);
			intent.putExtra("fromCustomer", fromCustomer);
			intent.putExtra("from", photo.getBucket_display_name());
			intent.putExtra("choice", 1);
			intent.putExtra("album_cover", photo.get_data());
			// Request code 0 is the case onActivityResult handles.
			startActivityForResult(intent, 0);
		}
	};

	/*
	 * 图片缓存工具
	 */
	private ImageOptions imageCache = new ImageOptions();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CameraActivity returning any data, or result code 1010, closes this screen as well.
		switch (requestCode) {
		case 0:
			if (data != null) {
				System.out.println("====SDImageActivity====");
				finish();
			}
			if (resultCode == 1010) {
				// 接收从最后返回的消息，关闭画面
				finish();
				Log.d("devlog", "close ---------------");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; it closes the screen.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}

}
