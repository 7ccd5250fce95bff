/*
 * Shows a four-row list of life features, with a tip text from the server under the third row.
 * onCreate builds the view once, fills the adapter, starts the tip request and registers for
 * events; onCreateView only hands back that cached view. The tip is stored in auntContent, which
 * the adapter reads in getView, so each valid reply followed by notifyDataSetChanged redraws the
 * row. An AuntEvent with message "aunt" repeats the tip request. Item clicks open activities or
 * start requests whose server reply decides which screen opens.
 */
package com.android.pba.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.event.bus.EventCenter;

import com.android.pba.R;
import com.android.pba.SchoolCerterActivity;
import com.android.pba.SchoolHomeActivity;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.aunt.AuntSetActivity;
import com.android.pba.aunt.AuntWeekActivity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.AuntIndexEntity;
import com.android.pba.entity.event.AuntEvent;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.game.AlarmActivity;
import com.android.pba.skinsteward.SkinStewardMainActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jalsaria.ble.balance.BalanceMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 生活页面
 */
public class LifeFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/** 生活页面内容 **/
	private String auntContent;
	
	/**
	 * Inflated once in onCreate and reused by every onCreateView call, so the list and its adapter
	 * survive view re-creation.
	 */
	private View rootView; // 缓存Fragment view
	private LoadMoreListView listView;
	private RequestQueue requestQueue;
	LifeAdapter adapter;
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.getDefault().unregister(this);
		System.gc();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		// Inflating here rather than in onCreateView means the list, adapter and tip request exist
		// before any view is asked for; the null parent yields a view not attached to any
		// container.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_life, null);
		listView = (LoadMoreListView)rootView.findViewById(R.id.life_listview);
		initList();
		loadingDialog = new LoadingDialog(getActivity());
		// Must come after initList, because the response handler calls
		// adapter.notifyDataSetChanged and the adapter has to be set by then.
		requestAuntLift();
		// Paired with the unregister in onDestroy, so events keep arriving for the whole fragment
		// lifetime, not just while its view exists.
		EventCenter.getDefault().register(this); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because rootView outlives one view lifecycle, it may still sit in the container from an
		// earlier onCreateView; clearing that parent's children lets the same view be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	
	/**
	 * 初始化
	 */
	private void initList(){
		// Row order matters: getView picks each icon from iconResIds by the same index and shows
		// the tip only at index 2.
		List<String> items=new ArrayList<String>();
		items.add("智能肌肤管家");
		items.add("有形智能脂肪秤");
		items.add("姨妈驾到");
		items.add("美丽闹钟");
		adapter = new LifeAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	 /** 事件接收 **/
	public void onEventMainThread(AuntEvent event) {
		// Only an event whose message is exactly "aunt" triggers a reload; TextUtils.isEmpty
		// rejects a null or empty message before equals is called.
		if (event != null) {
            if (!TextUtils.isEmpty(event.getMsg()) && event.getMsg().equals("aunt")) {
				LogUtil.info("LifeFragment", "---姨妈的时间改变 从新请求数据---");
            	requestAuntLift();
            }
        }
	}
	
	/***
	 * 请求姨妈美容生活tip
	 */
	private void requestAuntLift(){
		// No loading dialog and an empty error handler, so a failed or invalid reply leaves the
		// previous auntContent in place and the row keeps its old text or stays hidden.
		StringRequest request = new StringRequest("http://app.host.example/api/aunt/lift/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!ApiRequest.isInvalidResponse(response)) {
					auntContent = response;
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		requestQueue.add(request);
	}
	
	private LoadingDialog loadingDialog;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 1:
				// 智能肌肤管家
				startActivity(new Intent(getActivity(), SkinStewardMainActivity.class));
				break;
			case 2:
				// 有形智能脂肪秤
				startActivity(new Intent(getActivity(), BalanceMainActivity.class));
				break;
			case 3:
				// 姨妈驾道
				requestAuntIndex();
				break;
			case 4:
				// 美丽闹钟
				startActivity(new Intent(getActivity(), AlarmActivity.class));
				break;
			case 5:
				// 代言人招募
				requestSchoolCheck();
				break;
			default:
				break;
		}
		
	}
	
	/** 请求姨妈服务 **/
	public void requestAuntIndex() {
		// Both the success and the error listener dismiss this dialog, so every outcome of the
		// request closes it.
		loadingDialog.show();
		StringRequest request = new StringRequest("http://app.host.example/api/aunt/index/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				if (!ApiRequest.isInvalidResponse(response)) {	
					AuntIndexEntity entity = new Gson().fromJson(response, AuntIndexEntity.class);
					// An is_setup value of 1 opens the weekly guide with the parsed entity; a null
					// entity or any other value opens the setup page instead.
					if(null != entity && entity.getIs_setup() == 1) {
						// 生理不叫开启状态,跳转 到姨妈生理指导
						Intent intent = new Intent(getActivity(), AuntWeekActivity.class);
						intent.putExtra("aunt_index_data", entity);
						startActivity(intent);
					} else {
						// 生理期没有开启, 跳转 到生理期的设置页面
						Intent intent = new Intent(getActivity(), AuntSetActivity.class);
						// The setup page receives the string "1" and the int 1 under these two
						// keys.
						intent.putExtra("set_intent_data", "1");
						intent.putExtra("set_life_data", 1);
						startActivity(intent);
					}
				} else {
					ToastUtil.show("数据加载失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
                // Shows the text from error.b() when it is non-empty, otherwise a fixed
                // network-failure message.
                ToastUtil.show(TextUtils.isEmpty(error.b())?"您的网络不给力":error.b());
			}
		});
		RequestManager.getRequestQueue().add(request);
	}
	
	/***
	 * 请求美丽学校数据判断
	 */
	private void requestSchoolCheck() {
		StringRequest request = new StringRequest(
				"http://app.host.example/api/schoolspread/checkapply/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!ApiRequest.isInvalidResponse(response)) {
							try {
								JSONObject jsonObj = new JSONObject(response);
								// optString returns "" for a missing key, so status is never null
								// here; "2" opens SchoolCerterActivity, and any other value,
								// including "", opens SchoolHomeActivity with status and name
								// passed along.
								String status = jsonObj.optString("is_apply");
								String name = jsonObj.optString("spread_name");
								Log.i("test", "status = " + status
										+ "name = " + name);
								if (status != null && status.equals("2")) {
									Intent intent = new Intent(getActivity(),
											SchoolCerterActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											SchoolHomeActivity.class);
									intent.putExtra("status", status);
									intent.putExtra("name", name);
									startActivity(intent);
								}

							} catch (JSONException e) {
								// A malformed body is only logged: no screen opens and no toast
								// appears.
								e.printStackTrace();
							}
						} else {
							ToastUtil.show("数据加载失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        ToastUtil.show(TextUtils.isEmpty(error.b())?"您的网络不给力":error.b());
					}
				});
		RequestManager.getRequestQueue().add(request);
	}
	private class LifeAdapter extends BaseAdapter {
		private List<String> items;
		private Context context;
		/**
		 * Indexed by list position; its eight entries cover the four rows, so iconResIds[position]
		 * stays in range.
		 */
		private int[] iconResIds = {R.drawable.icon_skin_main, R.drawable.icon_blance_main, R.drawable.icon_life_dayima,
				R.drawable.icon_life_clock, R.drawable.icon_ymjd_main, R.drawable.icon_ymjd_main, R.drawable.icon_ymjd_main, R.drawable.icon_ymjd_main };

		public LifeAdapter(Context context, List<String> items) {
			this.context = context;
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

		class ViewHolder {
			ImageView icon;
			TextView typeName;
			TextView typeText;
			LinearLayout headLayout;
			View driveFirst;
			View driveSecond;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: child views are looked up once per inflated row, and recycled rows
			// fetch them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_life, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.typeName = (TextView) convertView
						.findViewById(R.id.type_name);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.type_text);
				holder.headLayout = (LinearLayout) convertView
						.findViewById(R.id.mine_listview_head);
				holder.driveFirst = (View) convertView
						.findViewById(R.id.drive1);
				holder.driveSecond = (View) convertView
						.findViewById(R.id.drive2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.typeName.setText(items.get(position));
			holder.icon.setBackgroundResource(iconResIds[position]);
			// Every branch sets all three views, because a recycled row keeps the visibility left
			// by whatever position it showed before; positions 0 and 2 show the header and first
			// divider, the others show the second divider.
			if(position == 0){
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.driveFirst.setVisibility(View.VISIBLE);
				holder.driveSecond.setVisibility(View.GONE);
			}else if(position == 2){
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.driveFirst.setVisibility(View.VISIBLE);
				holder.driveSecond.setVisibility(View.GONE);
			}else{
				holder.headLayout.setVisibility(View.GONE);
				holder.driveFirst.setVisibility(View.GONE);
				holder.driveSecond.setVisibility(View.VISIBLE);
			}
			// The tip appears only on row 2 and only once non-empty content has arrived; all other
			// rows hide typeText so recycled rows do not show stale tip text.
			if (position == 2 && !TextUtils.isEmpty(auntContent)) {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(auntContent);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
