/*
 * Shows a list screen with a logo image as the list header, followed by one row per entry of a
 * string-array resource. onCreate sets the layout before initView looks up the list, then adds the
 * header, builds the entities and attaches the adapter.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pba.R;
import com.android.pba.adapter.AboutAdapter;
import com.android.pba.entity.AboutEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends PBABaseActivity {
	private ListView mListView;
	private String aboutArray[];
	private List<AboutEntity> abouts = new ArrayList<AboutEntity>();
	AboutAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	private void initView(){
		initToolbar("关于PBA");
		mListView = (ListView) findViewById(R.id.about_list);
		ImageView headerView = new ImageView(this);
		headerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayResourceImage(this, R.drawable.pba_about_logo, headerView);
		mListView.addHeaderView(headerView);
		aboutArray = getResources().getStringArray(R.array.about_array);
		int length = aboutArray.length;
		AboutEntity entity = null;
		// Each entry is tagged 1 at even indexes and 0 at odd ones, except the last, which is
		// always 0. With five strings, indexes 0 and 2 get 1, and indexes 1, 3 and 4 get 0.
		for(int i=0;i<length;i++){
			if(i==length-1){
				entity = new AboutEntity(aboutArray[i], 0);
			}else{
				if(i%2==0){
					entity = new AboutEntity(aboutArray[i], 1);
				}else{
					entity = new AboutEntity(aboutArray[i], 0);
				}
			}
			abouts.add(entity);
		}
		adapter = new AboutAdapter(this, abouts);
		mListView.setAdapter(adapter);
	}
}
