/*
 * Fetches the label groups in one request and shows each group as a list row that holds a grid of
 * tag cells. Tapping a cell adds its text to or removes it from the activity-owned selectedLabels
 * list, which at most six entries can reach. Both adapters read that list when binding, so a tag's
 * background always reflects the current selection. The header's "完成" text ends the activity with
 * RESULT_OK and the selection under the "lables" extra. onCreate must obtain the request queue
 * before loadLabels, because loadLabels adds its request to it.
 */
package com.android.pba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.activity.UIApplication;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.NailartConfigEntity;
import com.android.pba.entity.NailartLablesEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签界面
 *
 */
public class NailartLablesActivity extends BaseFragmentActivity_ {

	/**
	 * Assigned in onCreate and used only by loadLabels to send the label request.
	 */
	private RequestQueue requestQueue;

	private TextView contentText;
	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nailart_lables);
		requestQueue = RequestManager.getQueue();
		initViews();
		loadLabels();
	}

	private void initViews() {
		TextView sureText = (TextView) findViewById(R.id.sure_text);
		sureText.setText("完成");
		sureText.setTextColor(0xFFFF82AB);
		((TextView) findViewById(R.id.header_name)).setText("选择标签");
		contentText = (TextView) findViewById(R.id.lables_content);
		// The manual text comes from the application-wide object map under "nailart_config"; if
		// the entry or its manual text is null, the layout's own text stays.
		NailartConfigEntity entity = (NailartConfigEntity) UIApplication.getInstance().getObjMap().get("nailart_config");
		if (entity != null) {
			if(entity.getLabel_manual()!=null){
				contentText.setText(entity.getLabel_manual());
			}
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) findViewById(R.id.lables_listview);
		// Paging and pull-to-refresh are switched off because loadLabels sends one unpaged request
		// for all groups.
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setCanLoadMore(false);	//开始不加载更多
		listView.setCanRefresh(false);	//不可以刷新
	
		// Returns whatever is selected when tapped, including an empty list if nothing was chosen.
		sureText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent data=new Intent();
				data.putStringArrayListExtra("lables", selectedLabels);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		
	}

	
	/**
	 * 加载标签内容
	 */
	private void loadLabels(){
		ApiRequest mApiRequest = ApiRequest.getInstance();
		mApiRequest.setUrl("http://app.service.example/api/shownail/listlabel/");
		StringRequest mStringRequest = new StringRequest(Method.GET, mApiRequest.buildUrl(), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The loading layout is hidden in both the success and error callbacks, so it
				// never stays up after a reply.
				loadingLayout.setVisibility(View.GONE);
				Log.i("devtag", "responseAAAA = "+response);
				// On an empty response no adapter is set, so the list stays empty with no message.
				if(!VolleyManager.getInstance().isEmptyResponse(response)){
					List<NailartLablesEntity> labels = JsonParser.parseLabels(response);
						// A new adapter is built for each response, so nothing else holds the
						// parsed groups.
						listView.setAdapter(new LabelGroupAdapter(labels));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				// A toast appears only when the error carries a non-empty message.
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					ToastUtils.showShortToast(error.getErrMsg());
				}
			}
		});
		requestQueue.add(mStringRequest);
	}
	
	/**
	 * Matching uses String equality, so identical label text in two groups counts as one selection
	 * and shows as selected in both.
	 */
	private ArrayList<String> selectedLabels=new ArrayList<String>();
	
	/**
	 * One row per group; getView picks the row's title and colours by position and fills its grid
	 * with the group's sub-labels.
	 */
	private class LabelGroupAdapter extends BaseAdapter{

		List<NailartLablesEntity> groups;
		
		public LabelGroupAdapter(List<NailartLablesEntity> groups) {
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelGroupViewHolder holder;
			// A new row is inflated only when no recycled view is given; otherwise the holder
			// stored in its tag is reused.
			if(convertView==null){
				holder=new LabelGroupViewHolder();
				convertView=LayoutInflater.from(NailartLablesActivity.this).inflate(R.layout.nailart_lables_listitem, null);
				holder.gridView=(UnScrollGridView) convertView.findViewById(R.id.lables_gridview);
				holder.container=(RelativeLayout) convertView.findViewById(R.id.lables_item_layout);
				holder.titleText=(TextView) convertView.findViewById(R.id.lables_item_title);
				holder.titleEnText=(TextView) convertView.findViewById(R.id.lables_item_title_en);
				convertView.setTag(holder);
			}else{
				holder=(LabelGroupViewHolder) convertView.getTag();
			}
			// Positions 0, 1 and 2 get fixed titles, backgrounds and ARGB colours; any later
			// position keeps what the view already had, from the layout or a recycled row.
			if(position==0){
				holder.container.setBackgroundResource(R.drawable.corner_circle_left_f3cad0);
				holder.titleText.setText("风格");
				holder.titleEnText.setText("Style");
				holder.titleText.setTextColor(0xFFD77383);
				holder.titleEnText.setTextColor(0xFFD77383);
			}else if(position==1){
				holder.container.setBackgroundResource(R.drawable.corner_circle_left_f4e2be);
				holder.titleText.setText("颜色");
				holder.titleEnText.setText("Color");
				holder.titleText.setTextColor(0xFFBB843D);
				holder.titleEnText.setTextColor(0xFFBB843D);
			}else if(position==2){
				holder.container.setBackgroundResource(R.drawable.corner_circle_left_caf4f0);
				holder.titleText.setText("甲型");
				holder.titleEnText.setText("Shape");
				holder.titleText.setTextColor(0xFF489CAB);
				holder.titleEnText.setTextColor(0xFF489CAB);
			}
			// A recycled row already has a TagAdapter, so its label list is swapped and refreshed
			// instead of building a new adapter.
			if(holder.gridView.getAdapter()==null){
				TagAdapter tagAdapter=new TagAdapter(groups.get(position).getSub());
				holder.gridView.setAdapter(tagAdapter);				
			}else{
				TagAdapter tagAdapter=(TagAdapter) holder.gridView.getAdapter();
				tagAdapter.setLabels(groups.get(position).getSub());
				tagAdapter.notifyDataSetChanged();
			}
			return convertView;
		}
		
		class LabelGroupViewHolder{
			UnScrollGridView gridView;
		RelativeLayout container;			//标签容器
			TextView titleText,titleEnText;
		}
	}

	/**
	 * 标签Adapter
	 *
	 */
	private class TagAdapter extends BaseAdapter{

		/**
		 * The group's sub-label list; it is replaced through setLabels when the row is recycled
		 * for another group.
		 */
		private List<String> labels;

		
		public TagAdapter(List<String> labels) {
			this.labels = labels;
		}
		

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
		 * getView does.
		 */
		private void setLabels(List<String> labels) {
			this.labels = labels;
		}
		
		@Override
		public int getCount() {
			return labels.size();
		}
		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TagViewHolder holder;
			if(convertView==null){
				holder=new TagViewHolder();
				convertView=LayoutInflater.from(NailartLablesActivity.this).inflate(R.layout.adapter_broing_label_list, null);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.broing_label_view);
				holder.labelText=(TextView) convertView.findViewById(R.id.label_item);
				convertView.setTag(holder);
			}else{
				holder=(TagViewHolder) convertView.getTag();
			}
			// The background is set on every bind from selectedLabels, so a recycled cell never
			// keeps another tag's state.
			holder.labelText.setText(labels.get(position));
			if(selectedLabels.contains(labels.get(position))){
				holder.layout.setBackgroundResource(R.drawable.broing_corner_corner);
			}else{
				holder.layout.setBackgroundResource(R.drawable.broing_write_corner);
			}
			// Captured so the click handler can change this cell's background without rebinding
			// the grid.
			final LinearLayout background = holder.layout;
			// The listener is replaced on every bind, and its captured position always matches the
			// label shown.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedLabels.contains(labels.get(position))){	//标签已选中
						background.setBackgroundResource(R.drawable.broing_write_corner);
						selectedLabels.remove(labels.get(position));
					}else if(selectedLabels.size()>5){
						//最多六个标签
						ToastUtils.showShortToast("表贪心，最多6个标签哦\u301c");
					}else{
						// Reached only when five or fewer are selected: with 5 a tap makes 6, and
						// with 6 the size check above shows the toast instead.
						selectedLabels.add(labels.get(position));
						background.setBackgroundResource(R.drawable.broing_corner_corner);
					}
					Log.i("devtag", "size = "+selectedLabels.size());
				}
			});
			
			return convertView;
		}
		
		class TagViewHolder{
			LinearLayout layout;
			TextView labelText;
		}
		
	}
}
