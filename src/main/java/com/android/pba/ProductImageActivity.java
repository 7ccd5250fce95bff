/*
 * Shows a product's detail images as a scrolling list. onCreate reads a GoodsInfo parcelable from
 * the "info" extra, and the inner adapter shows one row per string in getPicture_desc(). Each row
 * loads its URL through ImageLoader, or shows white when the URL is blank. The adapter exists only
 * when the extra was present, and onResume refreshes it so the rows are bound again.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.image.ImageOptions;

import java.util.List;

/**
 * 产品图文详情界面
 * 
 */
public class ProductImageActivity extends BaseFragmentActivity {
	ProductImageActivity activity;
	private ListView listView;
	private GoodsInfo goodsInfo;
	private ImageListAdapter adapter;
	private ImageOptions imageDisplayListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_product_image);
		
		goodsInfo = (GoodsInfo) this.getIntent().getParcelableExtra("info");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("图文详情");
		listView = (ListView) findViewById(R.id.activity_product_image_listview);
		// Without GoodsInfo no adapter is set, so the list stays empty and onResume skips the
		// refresh.
		if (goodsInfo != null) {
			adapter = new ImageListAdapter(goodsInfo.getPicture_desc());
			listView.setAdapter(adapter);
		}
		imageDisplayListener = new ImageOptions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume binds the rows again, which reloads their images.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		goodsInfo = null;
		System.gc();
	}
	
	class ImageListAdapter extends BaseAdapter {

		private List<String> pictureDescs;

		public ImageListAdapter(List<String> pictureDescs) {
			this.pictureDescs = pictureDescs;
		}

		@Override
		public int getCount() {
			// The list passed to the constructor must be non-null, since size() is called on it
			// directly.
			return pictureDescs.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so rows are identified only by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled, with the ImageView cached in a ViewHolder tag so findViewById
			// runs once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_product_image, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.adapter_product_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String url = pictureDescs.get(position);
			// Carriage returns are stripped from the URL, for example "a.jpg\r" becomes "a.jpg".
			if (url.contains("\r")) {
				url = url.replace("\r", "");
			}
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(activity, url, viewHolder.imageView);
			} else {
				// A blank URL gets a white fill, so a recycled row does not keep showing the
				// previous image.
				viewHolder.imageView.setImageResource(R.color.white);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	public void refreshViewAfterLogin() {
		
	}
}
