/*
 * Groups the device's JPEG and PNG images into albums by bucket display name and shows one row per
 * album with a cover thumbnail and a photo count. onCreate copies the caller's "from…" extras, and
 * init wires up the list, the adapter and a close receiver, then starts loader 0.
 * ImageLoaderCallbacks.populatePhotos fills sdMaps from the cursor, and change2List flattens it
 * into photoes, the same list object BucketAdapter reads. The adapter is then told to refresh.
 * Tapping an album opens CameraActivity with the caller extras forwarded unchanged, and a matching
 * result from it, or the close broadcast, finishes this screen.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageCursorLoader;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SdImageActivity extends PBABaseActivity {

	private ListView mListView;
	/**
	 * Maps each album name to its photos in cursor order, which is newest first because the query
	 * sorts by _ID descending; since this is a HashMap, the order of albums in the list is not
	 * insertion order.
	 */
	private HashMap<String, List<Photo>> sdMaps = new HashMap<String, List<Photo>>();
	private BucketAdapter adapter;
	/**加载的时候显示的进度条*/
	private LinearLayout mLoadingLayout;
	/**
	 * Caller markers read from the launching Intent and passed on as-is in mItemClickListener;
	 * each is null when its extra was absent.
	 */
	private String fromGeneral;
	private String fromeupload;
	private String fromComment;
	private String fromInfo;
	private String fromMine;
	private String fromAppy;
	private String fromLog;
	private String fromCustomer;
	private String fromOrderComment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdimage);
		fromeupload = getIntent().getStringExtra("fromUpload");
		fromComment = getIntent().getStringExtra("fromComment");
		fromInfo = getIntent().getStringExtra("fromInfo");
		fromMine = getIntent().getStringExtra("fromMine");
		fromAppy = getIntent().getStringExtra("fromApply");
		fromLog = getIntent().getStringExtra("fromLog");
		fromCustomer = getIntent().getStringExtra("fromCustomer");
		fromGeneral = getIntent().getStringExtra("fromGeneral");
		fromOrderComment = getIntent().getStringExtra("from_order_comment");
		init();
	}

	/**
	 * The adapter wraps photoes by reference, so later in-place refills by change2List appear
	 * after notifyDataSetChanged; the loader starts last so its callbacks find the views and
	 * adapter already set.
	 */
	private void init() {
		initToolbar("");
		mListView = (ListView) findViewById(R.id.sd_grid_view);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		// Any broadcast with this action finishes the screen; the registration here must stay
		// paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter("com.android.pba.CloseReceiver");
		receiver = new CloseBroadcastReceiver();
		registerReceiver(receiver, filter);
		adapter = new BucketAdapter(photoes);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemClickListener);
		// 加载SD卡中所有图片
		getSupportLoaderManager().initLoader(0, null,
				new ImageLoaderCallbacks());
	}
	
	CloseBroadcastReceiver receiver;
	/**
	 * Finishes the activity on any received broadcast, ignoring the Intent's contents.
	 */
	public class CloseBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows on return to this screen, so thumbnails and counts are shown again after
		// another activity was on top.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		receiver = null;
		fromComment = null;
		fromeupload = null;
		fromInfo = null;
		// photoes is the adapter's backing list, so it is emptied before the reference is dropped.
		photoes.clear();
		photoes = null;
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes photoes directly, and element 0 is the album's newest
			// photo, which supplies both the album name and the cover path sent along.
			Photo photo = photoes.get(position).get(0);
			Intent intent = new Intent(getApplicationContext(),
					CameraActivity.class);
			intent.putExtra("fromGeneral", fromGeneral);
			intent.putExtra("fromUpload", fromeupload);
			intent.putExtra("fromComment", fromComment);
			intent.putExtra("fromInfo", fromInfo);
			intent.putExtra("fromMine", fromMine);
			intent.putExtra("fromApply", fromAppy);
			intent.putExtra("fromLog", fromLog);
			intent.putExtra("fromCustomer", fromCustomer);
			intent.putExtra("from_order_comment", fromOrderComment);
			intent.putExtra("from", photo.getBucket_display_name());
			intent.putExtra("choice", 1);
			intent.putExtra("album_cover", photo.get_data());
			// Request code 0 is handled in onActivityResult, which decides whether this picker
			// closes.
			startActivityForResult(intent,0);
		}
	};
	
	/**
	 * Flattened form of sdMaps with one entry per album; BucketAdapter reads this same object.
	 */
	private List<List<Photo>> photoes = new ArrayList<List<Photo>>();

	/**
	 * Rebuilds photoes in the map's key iteration order, reusing the map's lists rather than
	 * copying them.
	 */
	private void change2List(){
		photoes.clear();
		Iterator<String> it = sdMaps.keySet().iterator();  
		while(it.hasNext()){
			String key = it.next();
			photoes.add(sdMaps.get(key));
		}
	}
	
	/**
	 * Raw LoaderCallbacks type, so onLoadFinished receives Object and casts it to Cursor.
	 */
	class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			populatePhotos(loader, (Cursor) data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Queries external-storage images limited to the three MIME types bound to the
			// placeholders, newest first; the DATA and bucket name columns are read back in
			// populatePhotos.
			return new ImageCursorLoader(SdImageActivity.this,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "", MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=? ",
					new String[] { "image/jpeg", "image/jpg", "image/png" },
					MediaStore.Images.Media._ID + " desc");
		}

		/**
		 * A null cursor only hides the spinner and shows the list. An empty cursor hides the
		 * spinner and shows a toast, but moveToFirst fails, so the list stays hidden. Otherwise,
		 * rows in empty buckets or in buckets named image, temp or splash are skipped, and the
		 * rest are grouped by bucket: rows [A, B, A] give {A: [p1, p3], B: [p2]}, which shows as
		 * two rows, with A showing 2.
		 */
		public void populatePhotos(Loader<Cursor> loader,Cursor cursors){
			if (cursors == null) {
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				return;
			}
			int count = cursors.getCount();
			if (count == 0) {
				mLoadingLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast("相册里没有相片,快去拍一张吧！");
			}
			if(cursors.moveToFirst()){
				// Cleared before regrouping so a reload does not append duplicates to existing
				// albums.
				sdMaps.clear();
				for(int i=0;i<count;i++){
					String str = cursors.getString(cursors.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					if(!TextUtils.isEmpty(str) && !str.equals("image") && !str.equals("temp") && !str.equals("") && !str.equals("splash")){
						Photo photo = new Photo();
						photo.set_id(cursors.getString(cursors.getColumnIndex("")));
						photo.set_data(cursors.getString(cursors.getColumnIndex(MediaStore.Images.Media.DATA)));
						photo.setBucket_display_name(str);
						if(photo!=null){
							if(!sdMaps.containsKey(str)){
								List<Photo> ps = new ArrayList<Photo>();
								ps.add(photo);
								sdMaps.put(str, ps);
							}else{
								sdMaps.get(str).add(photo);
							}
						}
					}
					// Advances on every row, including skipped ones, so the loop stays aligned
					// with count.
					cursors.moveToNext();
				}
				change2List();
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onLoaderReset(Loader loader) {
			// Only the map is cleared; photoes keeps the old lists until the next change2List.
			sdMaps.clear();
		}
	}
	

	class BucketAdapter extends BaseAdapter {

		private List<List<Photo>> photoGroups;

		public BucketAdapter(List<List<Photo>> groups) {
			photoGroups = groups;
		}

		@Override
		public int getCount() {
			return photoGroups.size();
		}

		@Override
		public Object getItem(int position) {

			// The item is the album name, taken from the group's first photo.
			return photoGroups.get(position).get(0).getBucket_display_name();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			BucketViewHolder bucketViewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(SdImageActivity.this)
						.inflate(R.layout.adapter_sdiamge, null);
				bucketViewHolder = new BucketViewHolder();
				bucketViewHolder.image = (ImageView) view
						.findViewById(R.id.image_type);
				bucketViewHolder.title = (TextView) view
						.findViewById(R.id.name);
				view.setTag(bucketViewHolder);
			} else {
				bucketViewHolder = (BucketViewHolder) view.getTag();
			}

			// The group's first photo is the cover, and the title is the album name, a newline,
			// and the group size.
			Photo images = photoGroups.get(position).get(0);
			if (!photoGroups.get(position).isEmpty()) {
				bucketViewHolder.title.setText(images
						.getBucket_display_name()
						+ "\n" + photoGroups.get(position).size() + "");
			} else {
				bucketViewHolder.title.setText(images
						.getBucket_display_name());
			}
			// Loads the cover image file into the row's ImageView as a rounded image.
			ImageLoader.getInstance().displayRoundedFile(
					SdImageActivity.this, images.get_data(), bucketViewHolder.image,0.4f);

			return view;
		}

		/**
		 * Caches the row's views in the view tag so recycled rows skip findViewById.
		 */
		class BucketViewHolder {
			ImageView image;
			TextView title;
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 0, finishes when any data comes back or the result is RESULT_FACE or
		// RESULT_OK; any other result without data keeps the picker open so another album can be
		// chosen.
		switch (requestCode) {
		case 0:
			if(data!=null){
				finish();
			}
			if (resultCode == CameraActivity.RESULT_FACE) {
				finish();
			}else if(resultCode == RESULT_OK){
				finish();
			}
			break;
		}
	}
	

}
