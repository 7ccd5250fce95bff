/*
 * Shows video categories in a grid and opens MoreVideoActivity for the category that is tapped.
 * The tag list is requested in onCreate, while the grid, adapter and container are created later
 * in onCreateView. The response appends the tags, refreshes the grid and then resizes the outer
 * container to fit. The first four tags use a layout with an icon and title, and the rest use a
 * title-only layout. Request failures get no handling because no error listener is passed.
 */
package com.android.pba.module.video;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.VideoTagEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.util.ViewFinder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoClassificationFragment extends BaseFragment {

	/**
	 * Backing list of the grid adapter. It is only appended to, once for each successful tag
	 * response.
	 */
	private List<VideoTagEntity> tags = new ArrayList<VideoTagEntity>();
	private UnScrollGridView gridView;
	private VideoTagAdapter adapter;
	private LinearLayout typeContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTags();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_video_classification, container, false);
		typeContainer = (LinearLayout) mainView.findViewById(R.id.ll_type_main);
		gridView = (UnScrollGridView) mainView.findViewById(R.id.gv_video_classification);
		adapter = new VideoTagAdapter();
		gridView.setAdapter(adapter);
		return mainView;
	}

	private void loadTags() {

		VolleyManager.getInstance().getSimple("http://app.example/api/video/tag/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// isAdded stops a response that arrives after the fragment has left its
						// activity from touching views. The body itself is a bare JSON array of
						// tags.
						if (isAdded() && !VolleyManager.getInstance().isEmptyResponse(response)) {
							Type type = new TypeToken<List<VideoTagEntity>>() {
							}.getType();
							List<VideoTagEntity> videoTags = new Gson().fromJson(response, type);
							tags.addAll(videoTags);
							adapter.notifyDataSetChanged();						
							adjustContainerHeight();						
						}

					}
				}, (ErrorListener) null, tag);
	}
	
	
	
	/**
	 * Sets the container height by hand. The grid is an UnScrollGridView inside it, so one item
	 * per row of four is measured and spacing is added on top.
	 */
	private void adjustContainerHeight(){
		if(tags.size() >= 0){			
			// Posted to the container's queue, so the measuring runs after the current response
			// callback returns.
			typeContainer.post(new Runnable() {
				
				@Override
				public void run() {
					// Number of 15dp spacings to add. 10 tags give 10/4+2 = 4, which adds 60dp; 4
					// or fewer tags always give 2, which adds 30dp.
					int rowNum = tags.size() > 4 ? (tags.size() / 4 + 2) : 2;
					int height = 0;
					// measure the first item of each row of four
					for(int i =0; i < adapter.getCount(); i+=4){
						// Each measured item is built fresh with no recycled view. For 10 tags,
						// positions 0, 4 and 8 are measured, so three row heights are summed.
						View item = adapter.getView(i, null, gridView);
						// measure(0, 0) passes UNSPECIFIED for both dimensions, so the item
						// reports its natural height.
						item.measure(0, 0);
						height += item.getMeasuredHeight();
					}
					
					android.view.ViewGroup.LayoutParams params = typeContainer.getLayoutParams();
					// The final height is the summed row heights plus the spacing, with the dp
					// value converted to pixels for the current activity.
					params.height =  height + ViewUtil.dpToPx(getActivity(), 15 * rowNum);
					
					typeContainer.setLayoutParams(params);
				}
			});
		}
	}

	class VideoTagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags.size();
		}

		public VideoTagEntity getTag(int position){
			return tags.get(position);
		}
		@Override
		public Object getItem(int position) {
			return getTag(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Two row layouts let the grid recycle icon rows and title-only rows separately.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Positions 0 to 3, the first row of four, get type 0 with an icon; every later
			// position gets type 1.
			return (position == 0 || position == 1 || position == 2 || position == 3) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// A recycled view already matches viewType, because the grid only hands back views of
			// the same item type.
			if (convertView == null) {
				if (viewType == 0)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_video_class_gridview_type1, parent, false);
				else if (viewType == 1)
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_video_class_gridview_type2, parent, false);
				else
					return null;
			}
			
			final VideoTagEntity tag = getTag(position);
			if (viewType == 0) {
				ImageView iv_type_img = ViewFinder.findViewCached(convertView, R.id.iv_type_img);
				TextView tv_type_title = ViewFinder.findViewCached(convertView, R.id.tv_type_title);
				ImageLoader.getInstance().displayImage(getActivity(), tag.getIcon(), iv_type_img);
				tv_type_title.setText(tag.getTitle());
			} else if (viewType == 1) {
				TextView tv_type2_title = ViewFinder.findViewCached(convertView, R.id.tv_type2_title);
				tv_type2_title.setText(tag.getTitle());
			}
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MoreVideoActivity.class);
					// The category id is sent as the category key, which MoreVideoActivity passes
					// as tag_id unless it equals "hot" or "history".
					intent.putExtra(MoreVideoActivity.VIDEO_TYPE, tag.getCategory_id());
					intent.putExtra(MoreVideoActivity.TYPE_NAME, tag.getTitle());
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
