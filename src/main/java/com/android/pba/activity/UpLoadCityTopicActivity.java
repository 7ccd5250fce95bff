/*
 * Shows a grid of up to three photos for a city topic, laid out like the city post screen. The
 * adapter is built over a local list, while tap handling reads the application-wide
 * CityTopicPhotoes list. The selection dialog is tagged fromCityTopic. When the activity receives
 * a new intent with a preview extra, the local list is refilled from getCityTopics and a fresh
 * adapter is set on the grid.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.PhotoAdapter;
import com.android.pba.entity.Photo;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.view.UnScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表同城会话题
 */
public class UpLoadCityTopicActivity extends BaseActivity {

	private UnScrollGridView mGridView;
	private List<Photo> photoes = new ArrayList<Photo>();
	private PhotoAdapter adapter;
	private PhotoSelectDialog mPhotoPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_city);
		init();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing or empty preview extra leaves the grid unchanged; otherwise the local list is
		// cleared before copying so that no photo appears twice.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("preview"))) {
				photoes.clear();
				photoes.addAll(UIApplication.getCityTopics());
			adapter = new PhotoAdapter(UpLoadCityTopicActivity.this, photoes, 3);
			mGridView.setAdapter(adapter);
		}
	}

	private void init() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.header_name)).setText("同城话题");
		mGridView = (UnScrollGridView) findViewById(R.id.upload_gridview);
		mGridView.setOnItemClickListener(addListener);
			adapter = new PhotoAdapter(UpLoadCityTopicActivity.this, photoes, 3);
			mGridView.setAdapter(adapter);
		initPhotoPopupWindow();

	}

	/**
	 * Initialised with the object's fields, so it is ready before onCreate calls init.
	 */
	private AdapterView.OnItemClickListener addListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Once CityTopicPhotoes holds three photos, taps are ignored; otherwise only the cell
			// just past the last photo opens the dialog, so with one photo only position 1 does.
			if (UIApplication.CityTopicPhotoes.size() != 3) {
				if (position == UIApplication.CityTopicPhotoes.size()) {
					mPhotoPopupWindow.show();
					
				} 
			}

		}
	};

	/**
	 * 初始化选择照片弹窗
	 */
	private void initPhotoPopupWindow() {
		mPhotoPopupWindow = new PhotoSelectDialog(UpLoadCityTopicActivity.this, "fromCityTopic", "yes");

	}
}
