/*
 * Fetches the share category list from the server when created, on two share broadcasts and on
 * reload(), then splits it by its show flag into a grid (flag "0") and a full-width list (flag
 * "1"); tapping either opens a category detail screen. Both adapters hold the very list objects
 * stored in this fragment's fields, so loadCategories clears and refills those lists in place and
 * then notifies both adapters. The same response also rebuilds the app-wide
 * UIApplication.shareCategorys list and reports success or failure to an attached
 * ShareHomePageFragment. The root view is inflated once in onCreate and handed back by every
 * onCreateView.
 */
package com.android.pba.fragment;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.RequestManager;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.c.AppConfig;
import com.android.pba.entity.ShareCategory;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.ShareParser;
import com.android.pba.view.ImageView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面 板块分类col:0分类型，col:1横行
 */
public class PlateFragment extends BaseFragment {
	private final static String TAG = PlateFragment.class.getSimpleName();
	private View rootView;

	private LinearLayout splitLayout;
	private UnScrollGridView gridView;
	private UnScrollListView listView;
	private PlateGridAdapter gridAdapter;
	private PlateListAdapter listAdapter;
	/**
	 * Shared by reference with listAdapter and gridCategories with gridAdapter; assigning a new
	 * list here instead of clearing would leave the adapters showing the old one.
	 */
	private List<ShareCategory> listCategories = new ArrayList<ShareCategory>();
	private List<ShareCategory> gridCategories = new ArrayList<ShareCategory>();
	public static boolean enabled = true;
	/**
	 * Gates the onTypeLoaded callback after a successful load; nothing in this class changes it
	 * from 0.
	 */
	private int pageIndex = 0;
	/**
	 * Optional receiver of load results; every call on it is null-checked, so loading and display
	 * work without one.
	 */
	private ShareHomePageFragment homePageFragment;
	private ShareChangeReceiver shareReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so the views, adapters and loaded lists
		// outlive view recreation; a null parent means no container layout params are applied.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_type, null);
		gridView = (UnScrollGridView) rootView
				.findViewById(R.id.type_gridview);
		listView = (UnScrollListView) rootView
				.findViewById(R.id.plate_listview);
		gridAdapter = new PlateGridAdapter(gridCategories);
		gridView.setAdapter(gridAdapter);
		splitLayout = (LinearLayout) rootView.findViewById(R.id.split);
		listAdapter = new PlateListAdapter(listCategories);
		listView.setAdapter(listAdapter);
		// The response callback touches splitLayout and both adapters, so they must be assigned
		// before this request is started.
		loadCategories();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter reads the same listCategories object, so the clicked position
				// indexes straight into it.
				openCategory(listCategories.get(position));
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openCategory(gridCategories.get(position));
			}
		});
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity; both actions lead to a full reload.
		shareReceiver = new ShareChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.share_delete_in_shareinfo");
		filter.addAction("com.action.share_success");
		getActivity().registerReceiver(shareReceiver, filter);
	}

	class ShareChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A delete broadcast reloads only when it carries a non-empty delete_id; without one
			// it is ignored.
			if (intent != null
					&& intent.getAction() != null
					&& intent.getAction().equals(
							"com.action.share_delete_in_shareinfo")
					&& !TextUtils.isEmpty(intent
							.getStringExtra("delete_id"))) {
				loadCategories();
			}
			// A success broadcast reloads unconditionally; since the two action strings differ, at
			// most one of these branches runs per intent.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.action.share_success")) {
				loadCategories();
			}
		}

	}

	/**
	 * Redraws both lists from data already held, without a network request.
	 */
	public void refreshAdapters() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting to null keeps a repeated call from unregistering again, which Android rejects
		// with IllegalArgumentException.
		if (shareReceiver != null) {
			getActivity().unregisterReceiver(shareReceiver);
			shareReceiver = null;
		}
	}

	/**
	 * Called from the home page's refreshAll; behaves the same as a broadcast-triggered reload.
	 */
	public void reload() {
		loadCategories();
	}

	private void openCategory(ShareCategory category) {
		// The category is passed as a Serializable extra under the key "category", so the detail
		// activity must read it with that key.
		Intent intent = new Intent(getActivity(),
				SharePlateDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("category", category);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused across view recreation; if it is still attached to an earlier
		// container, that container's children are removed so the view can be attached again
		// without the "already has a parent" error.
		ViewGroup rootParent = (ViewGroup) rootView.getParent();
		if (rootParent != null) {
			rootParent.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * 加载板块分类
	 */
	private void loadCategories() {
		String url = "http://app.community.example/api/sharecategory/list/v/2/";
		RequestManager.getInstance().request(url, new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// clearTypes runs first for both an error reply and a good one.
						if (homePageFragment != null) {
							homePageFragment.clearTypes();
						}
						// An error reply hides the separator and reports code 1; the home page's
						// onTypeFailed only shows its blank view for code -1, so this case only
						// logs there.
						if (RequestManager.getInstance().isError(response)) {
							splitLayout.setVisibility(View.GONE);
							if (homePageFragment != null) {
								homePageFragment.onTypeFailed(1, "获取数据失败");
							}
						} else {
							List<ShareCategory> categories = ShareParser
									.parseCategories(response);
							// Lists are cleared in place before refilling; a category whose flag
							// is neither "0" nor "1" lands in neither list, and getCategory_show()
							// must not be null since equals is called on it.
							listCategories.clear();
							gridCategories.clear();
							for (int i = 0; i < categories.size(); i++) {
								if (categories.get(i).getCategory_show()
										.equals("1")) {
									listCategories.add(categories.get(i));
								} else if (categories.get(i)
										.getCategory_show()
										.equals("0")) {
									gridCategories.add(categories.get(i));
								}
							}

							// The separator shows only when both sections have items, e.g. 3 list
							// and 0 grid categories hides it, 3 and 2 shows it.
							if (listCategories.size() == 0
									|| gridCategories.size() == 0) {
								splitLayout.setVisibility(View.GONE);
							} else {
								splitLayout.setVisibility(View.VISIBLE);
							}
							gridAdapter.notifyDataSetChanged();
							listAdapter.notifyDataSetChanged();

							if (homePageFragment != null && pageIndex == 0) {
								homePageFragment.onTypeLoaded();
							}

							// The global list is rebuilt from the full parsed list, including
							// categories with an unknown flag, not just the ones shown here.
							if (!UIApplication.shareCategorys.isEmpty()) {
								UIApplication.shareCategorys.clear();
							}
							for (int i = 0; i < categories.size(); i++) {
								// appType 为 2 时不加入分类 9
								if ((AppConfig.appType == 2)
										&& categories.get(i).getCategory_id()
												.equals("9")) {
									continue;
								} else {
									UIApplication.shareCategorys.add(categories
											.get(i));
								}
							}
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure hides the separator but leaves the previously loaded
						// lists and the global list as they were.
						splitLayout.setVisibility(View.GONE);
						if (homePageFragment != null) {
							homePageFragment.clearTypes();
						}
						// Falls back to the generic message when the error carries none.
						String errMsg = TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败"
								: error.getErrMsg();
						if (homePageFragment != null) {
							homePageFragment.onTypeFailed(1, errMsg);
						}
					}
				}, TAG);

	}

	/**
	 * Full-width rows for categories flagged "1", showing name, description, raw topic count and
	 * icon.
	 */
	class PlateListAdapter extends BaseAdapter {
		private List<ShareCategory> categories = new ArrayList<ShareCategory>();

		public PlateListAdapter(List<ShareCategory> stringArrayList) {
			// Keeps the caller's list reference, so in-place changes made by loadCategories show
			// after notifyDataSetChanged; the list created in the field initializer is dropped.
			categories = stringArrayList;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			// Child lookups happen only on fresh inflation; recycled rows fetch their holder from
			// the view tag.
			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_plate_listview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.plate_listview_image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.plate_listview_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.plate_listview_content);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.plate_listview_number);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.titleView.setText(categories.get(position)
					.getCategory_name());
			holder.contentView.setText(categories.get(position)
					.getCategory_desc());
			// Prints the count unformatted, unlike the grid, which abbreviates counts above
			// 100000.
			holder.numberView.setText("讨论:"
					+ categories.get(position).getTopic_count());
			ImageLoader.getInstance().display(PlateFragment.this.getActivity(),
					categories.get(position).getCategory_icon(),
					holder.imageView);

			return convertView;
		}

		class ListViewHolder {
			TextView titleView;
			TextView contentView;
			ImageView imageView;
			TextView numberView;
		}
	}

	/**
	 * Grid cells for categories flagged "0"; it reads the same gridCategories list the fragment
	 * refills.
	 */
	class PlateGridAdapter extends BaseAdapter {

		private List<ShareCategory> categories;
		private RelativeLayout selectedLayout;
		private boolean firstItem = true;

		public PlateGridAdapter(List<ShareCategory> stringArrayList) {
			categories = stringArrayList;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_plate_gridview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.plate_gridview_image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.plate_gridview_title);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.plate_gridview_number);
				holder.selectedLayout = (RelativeLayout) convertView
						.findViewById(R.id.selected_layout);
				holder.bottomView = (View) convertView
						.findViewById(R.id.plate_gridview_bottom);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Hides the bottom divider on the final row: with an even count the last two
			// positions, with an odd count only the last one. For 6 items it is hidden at
			// positions 4 and 5; for 5 items only at position 4.
			if (categories.size() % 2 == 0) {
				if ((categories.size() - 1) != position) {
					if ((categories.size() - 2) != position) {
						holder.bottomView.setVisibility(View.VISIBLE);
					} else {
						holder.bottomView.setVisibility(View.GONE);
					}
				} else {
					holder.bottomView.setVisibility(View.GONE);
				}
			} else {
				if ((categories.size() - 1) == position) {
					holder.bottomView.setVisibility(View.GONE);
				} else {
					holder.bottomView.setVisibility(View.VISIBLE);
				}
			}

			ShareCategory shareCategory = categories.get(position);
			// Any image_id other than -1 hides the count; only -1 shows the discussion line.
			if (shareCategory.getImage_id() != -1) {
				holder.numberView.setVisibility(View.GONE);
			} else {
				holder.numberView.setVisibility(View.VISIBLE);
				// A non-blank count must be numeric because parseInt runs on it; counts above
				// 100000 are abbreviated, and a null or blank count prints just the prefix.
				if (shareCategory.getTopic_count() != null
						&& !TextUtils.isEmpty(shareCategory.getTopic_count()
								.trim())
						&& Integer.parseInt(shareCategory.getTopic_count()) > 100000) {
					holder.numberView.setText("讨论:"
							+ formatTopicCount(shareCategory.getTopic_count()));
				} else {
					holder.numberView.setText("讨论:"
							+ (shareCategory.getTopic_count() != null
									&& !TextUtils.isEmpty(shareCategory
											.getTopic_count().trim()) ? shareCategory
									.getTopic_count()
									: ""));
				}
			}
			holder.titleView.setText(categories.get(position)
					.getCategory_name());
			ImageLoader.getInstance().display(PlateFragment.this.getActivity(),
					categories.get(position).getCategory_icon(),
					holder.imageView);

			// Runs once per adapter, on the first bind of position 0; firstItem stays false after
			// later reloads.
			if (firstItem && position == 0) {
				selectedLayout = holder.selectedLayout;
				setSelectedLayout(holder.selectedLayout);
				firstItem = false;
			}

			return convertView;
		}

		/**
		 * Integer division by 10000 drops the remainder, so "123456" becomes "12万".
		 */
		private String formatTopicCount(String topicCount) {
			int i = Integer.parseInt(topicCount);
			return String.valueOf(i / 10000) + "万";
		}

		/**
		 * Stores layout only when a selection is already held; getView sets the field just before
		 * calling this.
		 */
		private void setSelectedLayout(RelativeLayout layout) {
			if (selectedLayout != null) {
				selectedLayout = layout;
			}

		}

		class GridViewHolder {
			ImageView imageView;
			TextView titleView;
			TextView numberView;
			RelativeLayout selectedLayout;
			View bottomView;
		}
	}

}
