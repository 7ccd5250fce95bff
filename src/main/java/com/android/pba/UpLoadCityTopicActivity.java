/*
 * Same-city topic twin of UpLoadCityActivity: a photo grid backed by a local copy of
 * UIApplication.cityTopicPhotos and a guide popup tagged "fromCityTopic". The grid starts empty
 * and reloads only when a new intent carries a non-empty "preview" extra.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.pba.adapter.PhotoGridAdapter;
import com.android.pba.entity.Photo;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.UnScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class UpLoadCityTopicActivity extends BaseFragmentActivity {

	private static final String TAG = UpLoadCityTopicActivity.class
			.getSimpleName();
	UpLoadCityTopicActivity self;
	private UnScrollGridView gridView;
	private GuidePopup dialogHelper;
	private PhotoGridAdapter adapter;
	private List<Photo> photos = new ArrayList<Photo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;

		// Reuses the same-city layout, so the header text set in initViews is what tells the two
		// screens apart.
		setContentView(R.layout.activity_upload_city);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null)
			return;
		// A non-empty preview extra swaps in a fresh snapshot of cityTopicPhotos and attaches a
		// new adapter.
		String flag = intent.getStringExtra("preview");
		if (!TextUtils.isEmpty(flag)) {
			photos.clear();
			photos.addAll(UIApplication.getCityTopicPhotos());
			adapter = new PhotoGridAdapter(self, photos, 3);
			gridView.setAdapter(adapter);
		}

	}

	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("同城话题");
		gridView = (UnScrollGridView) findViewById(R.id.upload_gridview);
		gridView.setOnItemClickListener(itemClickListener);
		adapter = new PhotoGridAdapter(self, photos, 3);
		gridView.setAdapter(adapter);

		initDialogHelper();
	}

	private void initDialogHelper() {
		// The popup is anchored on R.id.main in the shared layout.
		dialogHelper = new GuidePopup(self, "fromCityTopic", "yes",
				findViewById(R.id.main));
	}

	/**
	 * 点击添加图片Gridview监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shows the popup only for the cell right after the last topic photo, and only while
			// the map holds other than 3. Example: 1 photo, tap position 1.
			if (position == UIApplication.cityTopicPhotos.size()
					&& UIApplication.cityTopicPhotos.size() != 3) {
				dialogHelper.show();
			}
		}

	};

	@Override
	public void refreshViewAfterLogin() {

	}
}
