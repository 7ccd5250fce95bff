/*
 * Shows a member's level page: a header view holding the profile, level labels, experience formula
 * and an info list sits on top of a list that stays empty and never pages. Two requests fill it.
 * The info request runs once at creation and refills the info list. The base class's data load
 * parses the level entity, then fills the formula grid, sets the progress fragment and redraws the
 * header. The progress fragment is attached by one transaction that initTopView begins and that
 * the first successful level load commits, guarded by isFirst.
 */
package com.android.pba.activity;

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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.fragment.ProcessFragment;
import com.android.pba.entity.VipInfoEntity;
import com.android.pba.entity.VipLevelEntity;
import com.android.pba.entity.VipLevelEntity.Formula;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VipLevelActivity extends StandLoadMoreListActivity {

	private TextView nameTextView;

	private TextView subTextView;

	private TextView lvLTextView;

	private TextView lvRTextView;

	private TextView lvRemainTextView;

	private TextView awardTextView;

	private TextView statusTextView;

	private ImageView vipImage;

	private ImageView beautyImage;

	private ImageView guanliImage;

	private ImageView icon;

	private View mView;

	private UnScrollGridView listStatusGridView;

	private StatusAdapter statusAdapter;
	private ArrayList<Formula> statusList = new ArrayList<VipLevelEntity.Formula>();

	private UnScrollListView listInfoListView;
	private VipInfoAdapter infoAdapter;
	private List<VipInfoEntity> infoList;

	private FragmentTransaction ft;
	private FragmentManager fragmentManager;

	private ProcessFragment processFragment;

	private ViewGroup fragmentLayout;

	private VipLevelEntity mEntity;

	private String tipString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header is inflated before super.onCreate so that mView already exists if the base
		// setup asks addheader for it; lookups on the activity itself, as on the next lines, come
		// after super.onCreate.
		mView = LayoutInflater.from(this).inflate(R.layout.activity_vip_level,
				null);
		super.onCreate(savedInstanceState);
		findViewById(R.id.layout_standard).setBackgroundColor(Color.WHITE);
		// initTopView must run before getInfoData and any getData response, because those
		// callbacks write to infoList, infoAdapter, statusAdapter, processFragment and ft, which
		// are created there.
		initTopView(mView);
		getInfoData();
	}

	@Override
	protected void addheader(LoadMoreListView mListView) {
		mListView.addHeaderView(mView);
	}

	@Override
	protected boolean isLoadMore() {
		// Paging is off and getList returns a new empty list on each call, so the list body has no
		// rows and all visible content lives in the header view.
		return false;
	}

	@Override
	protected List getList() {
		List mList = new ArrayList<Object>();
		return mList;
	}

	@Override
	protected BaseAdapter getAdapter() {
		String[] from = { "姓名" };
		int[] to = { android.R.id.text1 };
		return new SimpleAdapter(this, getList(),
				android.R.layout.simple_list_item_1, from, to);
	}

	/**
	 * 获取信息数据
	 */
	private void getInfoData() {
		VolleyManager.getInstance().getSimple("http://api.example/api/memberrank/getintro/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// The finishing check stops a late response from writing to views of an
						// activity that is closing.
						if (isFinishing()) {
							return;
						}
						// An empty response leaves the current info rows as they are; no error
						// listener is given for this request.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							return;
						}
						Gson gson = new Gson();
						List<VipInfoEntity> list = gson.fromJson(response,
								new TypeToken<List<VipInfoEntity>>() {
								}.getType());
						// The list is cleared and refilled in place because infoAdapter holds this
						// same list object; assigning a new list to infoList would leave the
						// adapter showing the old one.
						infoList.clear();
						infoList.addAll(list);
						infoAdapter.notifyDataSetChanged();
					}
				}, null, "VipLevelActivity_getInfoData");
		addVolleyTag("VipLevelActivity_getInfoData");
	}

	/**
	 * Stays true until the first successful level load has committed the progress fragment
	 * transaction.
	 */
	private boolean isFirst = true;

	@Override
	protected void getData(final int page, final LoadMoreController controller,
			int uid, int page_record) {

		VolleyManager.getInstance().getSimple("http://api.example/api/memberrank/info/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							// An empty body is reported to the controller as a load error with a
							// no-more-data message, and the header keeps its previous content.
							controller.onLoadError(page, "暂时无更多数据");
							return;
						}
						Gson gson = new Gson();
						controller.onLoadComplete(page);
						mEntity = gson.fromJson(response, VipLevelEntity.class);

						statusList.clear();
						statusList.addAll(mEntity.getFormula());
						statusAdapter.notifyDataSetChanged();
						// Both experience values arrive as strings and are truncated to int, so
						// "1250.7" becomes 1250; a non-numeric string makes Float.parseFloat throw
						// NumberFormatException inside the callback.
						float max = Float.parseFloat(mEntity
								.getRank_experience());
						float cent = Float.parseFloat(mEntity
								.getEnd_experience());
						processFragment.setRange((int) max, 0, (int) cent);
						// 添加文字
						processFragment.setText(mEntity.getRank_experience());
						// ft was begun once in initTopView and a FragmentTransaction can be
						// committed only once, so reloads only update the fragment's range and
						// text. commitAllowingStateLoss lets the commit go through even after the
						// activity's state has been saved.
						if (isFirst) {
							isFirst = false;
							ft.replace(R.id.layout_fragment, processFragment);
							ft.commitAllowingStateLoss();
						}
						// reDrawTop reads the mEntity field for the experience total, so it must
						// run after mEntity is assigned above.
						reDrawTop(mEntity);
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						controller.onLoadVolleyError(page, error);
					}
				}, "VipLevelActivity_getData");
		addVolleyTag("VipLevelActivity_getData");
	}

	@Override
	protected String setTitle() {
		return "我的等级";
	}

	private void initTopView(View top) {
		nameTextView = (TextView) top.findViewById(R.id.user_name);
		subTextView = (TextView) top.findViewById(R.id.txt_sub);
		lvLTextView = (TextView) top.findViewById(R.id.txt_lv_l);
		lvRTextView = (TextView) top.findViewById(R.id.txt_lv_r);
		statusTextView = (TextView) top.findViewById(R.id.txt_status);
		awardTextView = (TextView) top.findViewById(R.id.txt_award);
		// These lookups search top, so the ids are found before the header is attached to the
		// window.
		lvRemainTextView = (TextView) top.findViewById(R.id.txt_remain);
		statusTextView = (TextView) top.findViewById(R.id.txt_status);
		icon = (ImageView) top.findViewById(R.id.imageView_icon);
		vipImage = (ImageView) top.findViewById(R.id.bai_hunyuan);
		beautyImage = (ImageView) top.findViewById(R.id.beauty_image);
		guanliImage = (ImageView) top.findViewById(R.id.guanli_image);
		listStatusGridView = (UnScrollGridView) top
				.findViewById(R.id.unListView_staus);
		// A transparent selector removes the pressed highlight from the formula grid cells; the
		// info list below gets the same treatment.
		listStatusGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listInfoListView = (UnScrollListView) top
				.findViewById(R.id.unListView_info);
		listInfoListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		infoList = new ArrayList<VipInfoEntity>();
		infoAdapter = new VipInfoAdapter(this, infoList);
		listInfoListView.setAdapter(infoAdapter);

		statusAdapter = new StatusAdapter(this, statusList);
		listStatusGridView.setAdapter(statusAdapter);

		fragmentLayout = (ViewGroup) findViewById(R.id.layout_fragment);

		processFragment = ProcessFragment.newInstance();
		fragmentManager = getSupportFragmentManager();
		// The transaction is only begun here; the first successful getData response adds the
		// replace and commits it.
		ft = fragmentManager.beginTransaction();
	}

	private void reDrawTop(VipLevelEntity entity) {
		// The nickname view also receives a level badge from LevelBadgeUtils at the end of this
		// method, after this text is set.
		String nickName = entity.getMember_nickname() + " ";
		nameTextView.setText(nickName);
		nameTextView.setTextColor(Color.WHITE);
		subTextView.setText(entity.getSignature());
		// The left label shows the next level and the right label shows the current rank.
		lvLTextView.setText(entity.getNext_level());
		lvRTextView.setText(entity.getMember_rank());
		awardTextView.setText(entity.getRank_welfare());

		vipImage.setBackgroundResource(R.drawable.bg_huizhang_zhu);
		// equals is called on the flag itself, so a null is_platinum throws; only "1" shows the
		// badge, and any other value hides it.
		if (entity.getIs_platinum().equals("1")) {
			vipImage.setVisibility(View.VISIBLE);
		} else {
			vipImage.setVisibility(View.GONE);
		}
		ViewUtil.setVisibleFlag(beautyImage, entity.getIs_beauty());
		ViewUtil.setVisibleFlag(guanliImage, entity.getIs_honour_admin());
		String shengjian = entity.getExperience_to_next();

		// A null or "0" remainder shows dashes in place of the number; otherwise, with 40
		// remaining, the text reads "再获得40点经验即可升级为" followed by the next level and "会员".
		if (shengjian == null || shengjian.equals("0")) {
			lvRemainTextView.setText("再获得---点经验即可升级为"
					+ entity.getNext_level() + "会员");
		} else {
			lvRemainTextView.setText("再获得" + shengjian + "点经验即可升级为"
					+ entity.getNext_level() + "会员");
		}
		// With formula terms A valued 2 and B valued 3, the loop builds "我的经验值 = A*2 + B*3 + ",
		// the trailing " + " is cut, and " = 150" is added for rank experience 150. With no terms
		// the prefix holds no " + ", so index is -1, nothing is cut, and the text becomes "我的经验值 =
		// = 150".
		String tips = "我的经验值 = ";
		for (Formula e : entity.getFormula()) {
			tips = tips + e.getName() + "*" + e.getValue() + " + ";
		}
		int index = tips.lastIndexOf(" + ");

		StringBuffer tempBuffer = new StringBuffer(tips);
		// strip the trailing " + " if any term was appended
		if (index >= 0) {
			tempBuffer.delete(index, tips.length());
		}
		// This reads the mEntity field rather than the entity parameter; the two are the same
		// object when called from getData.
		tips = tempBuffer + " = " + mEntity.getRank_experience();
		statusTextView.setText(tips);
		ImageLoader.getInstance().displayCircleImage(this,
				entity.getAvatar(), icon);
		LevelBadgeUtils.setLevelIconFromString(VipLevelActivity.this,
				nameTextView, entity.getMember_rank());
	}

	/**
	 * Binds each info entry's remark as the row title and its content as the row body, over the
	 * list object that getInfoData refills.
	 */
	class VipInfoAdapter extends BaseAdapter {
		private List<VipInfoEntity> list;
		private Context context;

		public VipInfoAdapter(Context context, List<VipInfoEntity> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views are found only once; the holder is stored in the
			// view's tag so a recycled row reuses those lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_vip_level_info, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VipInfoEntity entity = list.get(position);
			holder.title.setText(entity.getConfig_remark());
			holder.content.setText(entity.getConfig_content());
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView content;
		}
	}

	/**
	 * Fills the formula grid from statusList, which getData clears and refills in place before
	 * notifying.
	 */
	class StatusAdapter extends BaseAdapter {
		private List<Formula> list;
		private Context context;

		public StatusAdapter(Context context, List<Formula> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_vip_level_integral, null);
				holder.rightText = (TextView) convertView
						.findViewById(R.id.txt_right);
				holder.leftText = (TextView) convertView
						.findViewById(R.id.txt_left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Formula formula = list.get(position);

			// Only the right text is filled: the title, a colon, then count and unit in pink
			// through Html.fromHtml; a title "Posts" with count 3 and unit "x" shows "Posts: 3x"
			// with "3x" colored.
			String middle = "<font color='#ff82ab'>" + formula.getCount()
					+ formula.getUnit() + "</font>";
			holder.rightText.setText(Html.fromHtml(formula.getTitle() + ": "
					+ middle));
			return convertView;
		}

		/**
		 * Holds the two text views found in a freshly inflated cell so recycled cells skip the
		 * lookups.
		 */
		class ViewHolder
		{
			TextView rightText;
			TextView leftText;
		}
	}
}
