/*
 * Shows the forum's share categories in a pull-to-refresh list, under a header that opens the
 * posting screen and shows today's share status. The content view and list are built once in
 * onCreate, and onCreateView hands back that same view each time. loadCategories and
 * loadShareToday always run as a pair: on creation, on a retry tap, on pull-to-refresh and on the
 * "com.action.share_success" broadcast. Category results replace the `categories` list, which the
 * adapter reads directly, and also refill the application-wide UIApplication.shareCategorys. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.entity.ShareCategory;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EssenceSelectFragment extends BaseFragmentWithCount implements LoadMoreListView.OnRefreshListener{

	private LoadMoreListView listView;
	/**
	 * Registered on the host activity rather than the application, so onDestroy must unregister it
	 * through the same hostActivity.
	 */
	private ShareSuccessReceiver receiver;
	private CategoryAdapter2 adapter;
	/**
	 * This single list instance is handed to the adapter. Responses must change it in place with
	 * clear and addAll rather than replace it, or the adapter would keep showing the old list.
	 */
	private List<ShareCategory> categories = new ArrayList<ShareCategory>();
	private LinearLayout loadingLayout;
	private BlankView blankView;
	
	private TextView sendShareTv;
	
	private Activity hostActivity;
	private View contentView;
	/**
	 * Shared by the blank view's action text and its button. It shows the loading layout again
	 * before both requests are re-issued.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadCategories();
			loadShareToday();
		}
	};
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 完成fragment和activity的连接，获取容器activity关联
		hostActivity = (Activity) context;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Inflated without a parent so the view can outlive any one container. onCreateView
	    // returns it again on later view creations.
	    contentView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_essence_select, null);
		blankView = (BlankView) contentView.findViewById(R.id.blank_view);
		blankView.setTipText("无法获取到数据");
		blankView.setActionText("请点此刷新");
		blankView.setOnActionClickListener(retryClickListener);
		blankView.setOnBtnClickListener(retryClickListener);

		loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) contentView.findViewById(R.id.essence_listView);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);

		// The header is added before setAdapter, which older ListView versions require. It also
		// has to exist before loadShareToday writes to sendShareTv.
		initHeader();
		adapter = new CategoryAdapter2(categories);
		listView.setAdapter(adapter);
		loadCategories();
		loadShareToday();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// the list has two header rows before the first category
				if (categories.size() > 0&&position>=2) {
					openPlateDetails(categories.get(position-2));
				}
			}

		});
		
		// Any of these broadcasts reloads both data sets, for example after the user posts from
		// UpLoadActivity.
		receiver =  new ShareSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.share_success");
		hostActivity.registerReceiver(receiver, filter);
	}
	
	/**
	 * The header's button only opens UpLoadActivity when AppUtils.checkLoggedIn passes. It also
	 * records an analytics event for each opened upload screen.
	 */
	private void initHeader() {
		View header = LayoutInflater.from(hostActivity).inflate(R.layout.header_essence_select, null);
		listView.addHeaderView(header);
		sendShareTv = (TextView) header.findViewById(R.id.send_share_tv);
		TextView sendShareBtn = (TextView) header.findViewById(R.id.send_share_but);
		sendShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.checkLoggedIn(hostActivity)) {
					Intent intent = new Intent(hostActivity,
							UpLoadActivity.class);
					startActivity(intent);
					com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "share_send");
				}
			}
		});
	}
	

	private class ShareSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.share_success")) {
				// 刷新页面
				loadCategories();
				loadShareToday();
			}
		}
	}
	
	/**
	 * Holds the same list reference the fragment fills, so the fragment only needs
	 * notifyDataSetChanged after changing `categories`. Positions here count categories only,
	 * without the list's header rows.
	 */
	class CategoryAdapter2 extends BaseAdapter {
		private List<ShareCategory> items = new ArrayList<ShareCategory>();

		class ViewHolder {
			ImageView icon;
			TextView title, content, number;
		}

		public CategoryAdapter2(List<ShareCategory> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates once and caches its child views in a
			// ViewHolder tag, and a reused row only rebinds text and the icon.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(hostActivity).inflate(
						R.layout.adapter_plate_listview, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.plate_listview_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.plate_listview_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.plate_listview_content);
				holder.number = (TextView) convertView
						.findViewById(R.id.plate_listview_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(items.get(position).getCategory_name());
			holder.content.setText(items.get(position).getCategory_desc());
			holder.number.setText("讨论:" + items.get(position).getTopic_count());
			ImageLoader.getInstance().displayImage(hostActivity,
							items.get(position).getCategory_icon(), holder.icon);
			return convertView;
		}
	}
	

	/**
	 * The activity receives both the whole serialized category under "category" and its id alone
	 * under "plateid".
	 */
	private void openPlateDetails(ShareCategory category) {
		Intent intent = new Intent(hostActivity, SharePlateDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("category", category);
		bundle.putString("plateid",category.getCategory_id());
		intent.putExtras(bundle);
		hostActivity.startActivity(intent);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null&&hostActivity!=null){
			hostActivity.unregisterReceiver(receiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The retained contentView may still be attached to the container from an earlier view
	    // creation. removeAllViewsInLayout clears every child of that old parent, not only
	    // contentView, so it can be attached again.
	    ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return contentView;
	}

	/**
	 * This request has no error listener, so a failure leaves the header text unchanged.
	 */
	private void loadShareToday() {
		String url = "http://app.service.example/api/share/issharetoday/";
		ResponseListener<String> listener = new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						JSONObject object = new JSONObject(response);
						String string = object.optString("string");
						// An empty or missing "string" field falls back to the "no topic posted
						// yet" text. A JSON parse failure only prints the trace.
						sendShareTv.setText(TextUtils.isEmpty(string)?"您还没发布主题":string);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		// `tag` comes from the base class and labels the request for the Volley queue.
		VolleyManager.getInstance().getSimple(url, listener, null, tag);
	}
	
	private void loadCategories() {
		String url = "http://app.service.example/api/sharecategory/list/v/2/";
		ResponseListener<String> listener = new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// The loading layout is hidden and the refresh is ended before the response is
				// checked, so an empty response still stops the spinner while leaving the old list
				// in place.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					List<ShareCategory> list = JsonParser
							.parseShareCategories(response);
					categories.clear();
					categories.addAll(list);
					adapter.notifyDataSetChanged();

					// 用于全局
					if (!UIApplication.shareCategorys.isEmpty()) {
						UIApplication.shareCategorys.clear();
					}
					for (int i = 0; i < list.size(); i++) {
						if (AppConfig.retryCount == 2 && list.get(i).getCategory_id().equals("9")) {
							continue;
						}
						UIApplication.shareCategorys.add(list.get(i));
					}
				}
			}
		};

		// On failure this only ends the loading and refresh states, so the last loaded categories
		// stay visible.
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		};
		VolleyManager.getInstance().getSimple(url, listener, errorListener, tag);
	}

	@Override
	public void onRefresh() {
		loadCategories();
		loadShareToday();
	}

}
