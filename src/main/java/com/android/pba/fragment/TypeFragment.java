/*
 * Shows share categories in a grid whose view is built once in onCreate and reused by every
 * onCreateView call. onCreate inflates the layout, binds CategoryAdapter2 to the shared categories
 * list, and starts a network fetch. When the response arrives, the list is rebuilt as three fixed
 * entries with drawable icons followed by the server's categories, the adapter is notified, and
 * the server categories are copied into UIApplication.shareCategorys. The adapter highlights one
 * cell at a time, and each click writes the static expanded flag.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.UnScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeFragment extends BaseFragmentWithCount {

	private UnScrollGridView gridView;
	private View rootView;
	private static final String TAG = TypeFragment.class.getSimpleName();
	/**
	 * The adapter holds this same list, so clearing and refilling it in loadCategories and then
	 * calling notifyDataSetChanged is what updates the grid.
	 */
	private List<ShareCategory> categories = new ArrayList<ShareCategory>();
	private CategoryAdapter2 categoryAdapter;
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_type, null);
		gridView = (UnScrollGridView) rootView.findViewById(R.id.type_gridview);
		categoryAdapter = new CategoryAdapter2(categories);
		gridView.setAdapter(categoryAdapter);
		loadCategories();
		gridView.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is created only once in onCreate, so on a later onCreateView it can still be
		// attached to the previous container. Removing that parent's children detaches it so it
		// can be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	class CategoryAdapter2 extends BaseAdapter {

		private List<ShareCategory> categories;
		/**
		 * Stays true until the first cell is highlighted, so the default selection of position 0
		 * happens only once instead of on every rebind.
		 */
		private boolean initialSelect = true;
		/**
		 * The layout of the single highlighted cell; setSelectedLayout resets it to the normal
		 * drawable before marking a new one.
		 */
		private RelativeLayout selectedLayout;

		public CategoryAdapter2(List<ShareCategory> categories) {
			this.categories = categories;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final RelativeLayout selected;
			CategoryAdapter2.CategoryViewHolder holder = null;
			if (convertView == null) {
				holder = new CategoryAdapter2.CategoryViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_share_type, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.left_img);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.countView = (TextView) convertView.findViewById(R.id.num);
				holder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.selected_layout);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			ShareCategory category = categories.get(position);
			// An image id other than -1 shows the icon and hides the count, which is how the three
			// fixed entries created by createCategory appear. An id of -1 hides the icon and shows
			// the day count text.
			if (category.getImage_id() != -1) {
				holder.imageView.setImageResource(category.getImage_id());
				holder.imageView.setVisibility(View.VISIBLE);
				holder.countView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.countView.setVisibility(View.VISIBLE);
				// 超过十万时以万为单位显示
				if (category.getTopic_day_count() != null && !TextUtils.isEmpty(category.getTopic_day_count().trim())
						&& Integer.parseInt(category.getTopic_day_count()) > 100000) {
					// Counts above 100000 go through formatCount; for example, 123456 is shown as
					// 12 followed by the 万 suffix.
					holder.countView.setText(formatCount(category.getTopic_day_count()));
				} else {
					// A null or blank count shows empty text, and counts up to and including
					// 100000 are shown exactly as received.
					holder.countView.setText(category.getTopic_day_count() != null
							&& !TextUtils.isEmpty(category.getTopic_day_count().trim()) ? category.getTopic_day_count()
							: "");
				}

			}
			holder.nameView.setText(category.getCategory_name());
			selected = holder.selectedLayout;
			// The listener captures this position and its selected layout. A click highlights that
			// cell and sets expanded to true for positions 0 to 3 and to false for later
			// positions.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initialSelect = false;
					setSelectedLayout(selected);
					if (position > 3) {
						expanded = false;
					} else {
						expanded = true;
					}
				}
			});
			// Highlights position 0 the first time it is bound, so the first category starts out
			// selected before any click.
			if (initialSelect && position == 0) {
				selectedLayout = holder.selectedLayout;
				setSelectedLayout(holder.selectedLayout);
				initialSelect = false;
			}
			return convertView;
		}

		private String formatCount(String topic_day_count) {
			// 计算万的数目，不四舍五入
			int wan = Integer.parseInt(topic_day_count) / 10000;
			Logger.logInfo(TAG, "万: " + wan);
			return wan + "万";
		}

		private void setSelectedLayout(RelativeLayout selected) {
			// Only one cell carries the pressed background at a time, because the previous one is
			// switched back before the new one is recorded.
			if (selectedLayout != null) {
				selectedLayout.setBackgroundResource(R.drawable.share_type_n);
			}
			selected.setBackgroundResource(R.drawable.share_type_p);
			selectedLayout = selected;
		}

		class CategoryViewHolder {
			ImageView imageView;
			TextView nameView;
			TextView countView;
			RelativeLayout selectedLayout;
		}
	}

	/**
	 * Static, so one value is shared by all instances and can be read without a fragment; in this
	 * class only the click handler writes it.
	 */
	public static boolean expanded = true;

	private void loadCategories() {

		VolleyManager.getInstance().getSimple("http://app.example/api/sharecategory/list/v/2/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String s) {
						// An empty response leaves both the grid's list and the app-wide list
						// unchanged.
						if (!VolleyManager.getInstance().isEmptyResponse(s)) {
							Type type = new TypeToken<List<ShareCategory>>() {
							}.getType();
							List<ShareCategory> newCategories = new Gson().fromJson(s, type);
							// Cleared only after the response has parsed, so each successful
							// response re-adds the three fixed entries exactly once.
							categories.clear();
							// 添加最热，最新，我关注的三个分类
							categories.add(createCategory("热门推荐", R.drawable.icon_share_hot));
							categories.add(createCategory("最新发布", R.drawable.icon_share_new));
							categories.add(createCategory("我关注的", R.drawable.icon_share_mine_mian));
							categories.addAll(newCategories);
							categoryAdapter.notifyDataSetChanged();
							// The app-wide list receives only the server categories and not the
							// three fixed entries.
							if (!UIApplication.shareCategorys.isEmpty()) {
								UIApplication.shareCategorys.clear();
							}
							UIApplication.shareCategorys.addAll(newCategories);
						}
					}
				},
				(ErrorListener) null, TAG);
	}

	private ShareCategory createCategory(String categoryName, int resId) {
		ShareCategory category = new ShareCategory();
		category.setCategory_name(categoryName);
		category.setImage_id(resId);
		return category;
	}
}
