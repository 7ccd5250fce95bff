/*
 * Shows a member level page inside a list screen whose list stays empty, with all content held in
 * a header view. bindViews looks up the header's views and creates the two adapters over the
 * formulas and infoItems lists, the progress fragment and one fragment transaction, so it must run
 * before loadIntro or getData use them. loadIntro fills the introduction list. getData fetches the
 * level record, refills formulas, updates the progress fragment, commits the transaction once and
 * hands the record to bindLevel. Both responses change the shared lists in place and then notify
 * their adapter.
 */
package com.android.pba;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.VipInfoEntity;
import com.android.pba.entity.VipLevelEntity;
import com.android.pba.fragment.ProcessFragment;
import com.android.pba.g.DensityUtil;
import com.android.pba.g.LoadMoreCallback;
import com.android.pba.g.LogUtil;
import com.android.pba.g.RankUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VipLevelActivity extends StandLoadMoreListActivity {

	/**
	 * Inflated header holding every view of the page; addheader puts it at the top of the list.
	 */
	private View headerView;
	/**
	 * Shared with formulaAdapter by reference, so getData must clear and refill this same list
	 * rather than assign a new one.
	 */
	private ArrayList<VipLevelEntity.Formula> formulas = new ArrayList<VipLevelEntity.Formula>();
	private FormulaAdapter formulaAdapter;

	/**
	 * Created in bindViews and handed to infoAdapter; loadIntro refills it in place for the same
	 * reason as formulas.
	 */
	private List<VipInfoEntity> infoItems;
	private VipInfoAdapter infoAdapter;
	private ImageView iconView;
	private TextView userNameView, subTextView, levelLeftView, levelRightView,
			remainView, statusView, awardView;
	private ImageView platinumBadge;
	private android.widget.ImageView beautyImage, managerImage;
	private UnScrollGridView statusGrid;
	private UnScrollListView infoList;
	private ProcessFragment processFragment;
	private ViewGroup fragmentContainer;
	/**
	 * True until the first successful getData response commits fragmentTransaction. A transaction
	 * may be committed only once, so later responses skip the commit.
	 */
	private boolean showFragmentPending = true;
	private FragmentManager fragmentManager;
	/**
	 * Begun once in bindViews and committed at most once, in getData.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Last parsed level record; bindLevel reads its rank experience for the formula total.
	 */
	private VipLevelEntity levelEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inflated before super.onCreate so headerView is already set if the base setup calls
		// addheader, which adds this view.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.activity_vip_level, null);
		super.onCreate(savedInstanceState);
		findViewById(R.id.layout_standard).setBackgroundColor(Color.WHITE);
		
		// Must precede loadIntro, whose response writes into the infoItems list and infoAdapter
		// created here.
		bindViews(headerView);
		loadIntro();
	}

	@Override
    protected void addheader(LoadMoreListView list){
	    list.addHeaderView(headerView);
	}
	
	@Override
	protected boolean isLoadMore() {
		// No paging: the page shows a single record, so the list never asks for more pages.
		return false;
	}

	@Override
	protected List getList() {
		// Always empty, because the screen's content lives in the header view and not in list
		// rows.
		return new ArrayList<Object>();
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Adapter over the empty list from getList, so it renders no rows.
		return new SimpleAdapter(this, getList(),
				android.R.layout.simple_list_item_1, new String[]{"姓名"}, new int[]{android.R.id.text1});
	}

	private void loadIntro() {
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.portal.example/api/memberrank/getintro/");
		StringRequest request = new StringRequest(api.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// Only a non-error response replaces the items; on an error payload the
						// current list stays as it is.
						if (!ApiRequest.isError(json)) {
							List<VipInfoEntity> temp = new Gson().fromJson(json,
									new TypeToken<List<VipInfoEntity>>() {
									}.getType());
							// Clearing and refilling the list infoAdapter already holds keeps the
							// adapter pointed at the current data.
							infoItems.clear();
							infoItems.addAll(temp);
							infoAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("BaseFragmentActivity_",
								"getInfoData error:--");
					}
				});
		RequestManager.getInstance().add(request);
	}

	@Override
	protected void getData(final int requestPage, final LoadMoreCallback p,
			int rows, final int total) {
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.portal.example/api/memberrank/info/");
		StringRequest request = new StringRequest(api.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// An error payload ends the page request with a message instead of data.
						if (ApiRequest.isError(json)) {
							p.complete(requestPage, "暂时无更多数据");
						} else {
							Gson gson = new Gson();
							// The page request is marked complete before the record is parsed and
							// bound.
							p.complete(requestPage);
							levelEntity = gson.fromJson(json,
									VipLevelEntity.class);
							formulas.clear();
							formulas.addAll(levelEntity.getFormula());
							formulaAdapter.notifyDataSetChanged();
							// Both experience strings are parsed as floats and truncated for the
							// fragment, e.g. "150.7" becomes 150; a non-numeric string throws
							// NumberFormatException here.
							float max = Float.parseFloat(levelEntity.getRank_experience());
							float progress = Float.parseFloat(levelEntity.getEnd_experience());
							processFragment.setProgress((int)max,0,(int)progress);
							processFragment
									.setExperienceText(levelEntity.getRank_experience());
							// The fragment is placed into layout_fragment only on the first
							// success; later responses just update its progress and text.
							if (showFragmentPending) {
								showFragmentPending = false;
								fragmentTransaction.replace(
										R.id.layout_fragment, processFragment);
								// Allows the commit even when the response arrives after the
								// activity saved its state, where a plain commit would throw.
								fragmentTransaction.commitAllowingStateLoss();
							}
							bindLevel(levelEntity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("BaseFragmentActivity_",
								"msg all list error:--");
						// The Volley error is passed to the callback so the page request still
						// ends.
						p.complete(requestPage, error);
					}
				});
		RequestManager.getInstance().add(request);
	}

	@Override
	protected String setTitle() {
		return "我的等级";
	}

	/**
	 * Mixes lookups in the inflated header with lookups on the activity's own content view. It
	 * also creates the adapters over the shared lists, the fragment and the transaction that
	 * getData uses later.
	 */
	private void bindViews(View view) {
		userNameView = (TextView) view.findViewById(R.id.user_name);
		subTextView = (TextView) view.findViewById(R.id.txt_sub);
		levelLeftView = (TextView) view.findViewById(R.id.txt_lv_l);
		levelRightView = (TextView) view.findViewById(R.id.txt_lv_r);
		statusView = (TextView) view.findViewById(R.id.txt_status);
		awardView = (TextView) view.findViewById(R.id.txt_award);
		remainView = (TextView) findViewById(R.id.txt_remain);
		statusView = (TextView) findViewById(R.id.txt_status);
		iconView = (ImageView) findViewById(R.id.imageView_icon);
		platinumBadge = (ImageView) view.findViewById(R.id.bai_hunyuan);
		beautyImage = (android.widget.ImageView) view
				.findViewById(R.id.beauty_image);
		managerImage = (android.widget.ImageView) view
				.findViewById(R.id.guanli_image);
		statusGrid = (UnScrollGridView) view
				.findViewById(R.id.unListView_staus);
		// A transparent selector keeps taps from drawing a highlight on grid and list items.
		statusGrid.setSelector(new ColorDrawable(0));
		infoList = (UnScrollListView) view.findViewById(R.id.unListView_info);
		infoList.setSelector(new ColorDrawable(0));
		infoItems = new ArrayList<VipInfoEntity>();
		infoAdapter = new VipInfoAdapter(this, infoItems);
		infoList.setAdapter(infoAdapter);
		formulaAdapter = new FormulaAdapter(this, formulas);
		statusGrid.setAdapter(formulaAdapter);
		fragmentContainer = (ViewGroup) findViewById(R.id.layout_fragment);
		processFragment = ProcessFragment.newInstance();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
	}

	/**
	 * Copies the record's text fields into the header views and builds the experience formula
	 * line.
	 */
	private void bindLevel(VipLevelEntity entity) {
		// String.valueOf turns a null nickname into text rather than failing, and a trailing space
		// is appended.
		userNameView.setText(new StringBuilder(String.valueOf(entity.getMember_nickname()))
				.append(" ").toString());
		userNameView.setTextColor(Color.WHITE);
		subTextView.setText(entity.getSignature());
		levelLeftView.setText(entity.getNext_level());
		levelRightView.setText(entity.getMember_rank());
		awardView.setText(entity.getRank_welfare());
		platinumBadge.setBackgroundResource(R.drawable.bg_huizhang_zhu);
		// The badge shows only when the platinum flag is the string "1"; any other value hides it.
		if (entity.getIs_platinum().equals("1")) {
			platinumBadge.setVisibility(View.VISIBLE);
		} else {
			platinumBadge.setVisibility(View.GONE);
		}

		DensityUtil.setFlagIcon(beautyImage, entity.getIs_beauty());
		DensityUtil.setFlagIcon(managerImage, entity.getIs_honour_admin());
		// remain is parsed from a string. Zero or negative values show dashes in place of a
		// number.
		int remain = Integer.valueOf(entity.getExperience_to_next());
		if (remain > 0) {
			remainView.setText("再获得" + remain + "点经验即可升级为"
					+ entity.getNext_level() + "会员");
		} else {
			remainView.setText("再获得---点经验即可升级为" + entity.getNext_level() + "会员");
		}
		// Builds the formula from name*value terms joined by " + ". For example, terms A,2 and B,3
		// with rank experience 120 give "我的经验值 = A*2 + B*3 = 120". With no terms, no " + " is
		// found and the text ends in "=  = 120".
		String status = "我的经验值 = ";
		for (VipLevelEntity.Formula temp : entity.getFormula()) {
			status += new StringBuilder(String.valueOf(temp.getName())).append("*")
					.append(temp.getValue()).append(" + ").toString();
		}
		// strip the trailing " + " left by the loop
		int lastIndex = status.lastIndexOf(" + ");
		StringBuffer sb = new StringBuffer(status);
		if (lastIndex >= 0) {
			sb.delete(lastIndex, status.length());
		}
		status = sb + " = " + levelEntity.getRank_experience();
		statusView.setText(status);
		UIApplication.imageLoader.a(entity.getAvatar(), iconView,
				UIApplication.circleDisplayOptions, new ImageOptions(
						1, null));
		RankUtil.applyRank(VipLevelActivity.this, userNameView, entity.getMember_rank());
	}

	/**
	 * Renders each intro entry as a title row and a content row. It reads the caller's list
	 * directly, so changes appear after notifyDataSetChanged.
	 */
	class VipInfoAdapter extends BaseAdapter {

		private List<VipInfoEntity> items;
		private Context context;

		public VipInfoAdapter(Context context, List<VipInfoEntity> items) {
			this.items = items;
			this.context = context;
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
			InfoViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Its holder is stored in
			// the tag so reused rows skip the lookups.
			if (convertView == null) {
				holder = new InfoViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_vip_level_info, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			} else {
				holder = (InfoViewHolder) convertView.getTag();
			}
			VipInfoEntity entity = items.get(position);
			holder.titleView.setText(entity.getConfig_remark());
			holder.contentView.setText(entity.getConfig_content());
			return convertView;
		}

		class InfoViewHolder {

			TextView titleView, contentView;
		}
	}

	/**
	 * Grid adapter that shows each formula term as its title followed by its count and unit.
	 */
	class FormulaAdapter extends BaseAdapter {

		private List<VipLevelEntity.Formula> formulas;
		private Context context;

		public FormulaAdapter(Context context,
				List<VipLevelEntity.Formula> formulas) {
			this.formulas = formulas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return formulas.size();
		}

		@Override
		public Object getItem(int position) {
			return formulas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			FormulaViewHolder holder;
			if (view == null) {
				holder = new FormulaViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.adapter_vip_level_integral, null);
				holder.rightView = (TextView) view.findViewById(R.id.txt_right);
				holder.leftView = (TextView) view.findViewById(R.id.txt_left);
				view.setTag(holder);
			} else {
				holder = (FormulaViewHolder) view.getTag();
			}
			VipLevelEntity.Formula formula = formulas.get(pos);
			// The count and unit are wrapped in a font tag so Html.fromHtml colours them pink. For
			// example, title Posts, count 3 and unit pcs render as "Posts: 3pcs" with "3pcs"
			// coloured.
			String middle = new StringBuilder("<font color='#ff82ab'>")
					.append(formula.getCount()).append(formula.getUnit())
					.append("</font>").toString();
			holder.rightView.setText(Html.fromHtml(new StringBuilder(String.valueOf(formula
					.getTitle())).append(": ").append(middle).toString()));
			return view;
		}

		class FormulaViewHolder {

			TextView rightView, leftView;
		}
	}
}
