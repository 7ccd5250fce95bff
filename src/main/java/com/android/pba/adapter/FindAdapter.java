/*
 * Builds the rows of a discovery list from FindEntity items and turns a tap on a row into
 * navigation. getView reuses rows through a ViewHolder kept in the view tag, setData fills the
 * icon, name, badge and hot/new marker, and setLink attaches a fresh click listener for the
 * current entity. The listener maps the entity's type and numeric link code to an activity, and
 * for most codes it asks the hosting fragment to confirm login first. One code instead fetches a
 * server configuration and picks the screen from the reply.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BeautyConsultationActivity;
import com.android.pba.activity.BeautyTalentActivity;
import com.android.pba.activity.EssenceSelectActivity;
import com.android.pba.activity.EventIntegralActivity;
import com.android.pba.activity.HonorBetaActivity;
import com.android.pba.activity.HonorListActivity;
import com.android.pba.activity.MakeUpActivity;
import com.android.pba.activity.MembersWelfareActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.RecommendNewShopActivity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.SchoolCerterActivity;
import com.android.pba.activity.SchoolHomeActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.ShareHotListActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.SuperManActivity;
import com.android.pba.activity.TaskCenterActivity;
import com.android.pba.activity.TryCenterActivity;
import com.android.pba.activity.WebInterfaceActivity;
import com.android.pba.activity.WebSpecialActivity;
import com.android.pba.aunt.AuntWeekActivity;
import com.android.pba.entity.FindEntity;
import com.android.pba.fragment.BaseFragment;
import com.android.pba.game.AlarmActivity;
import com.android.pba.game.CutActivity;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtil;
import com.android.volley.VolleyError;
import com.third.widget.BadgeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is stored as given, without a copy, and getCount, getView and the click
	 * handlers all read it live.
	 */
	private List<FindEntity> events;
	/**
	 * Used only to run the login check before login-gated destinations open.
	 */
	BaseFragment fragment;

	public FindAdapter(Context context, BaseFragment fragment, List<FindEntity> events) {
		this.context = context;
		this.events = events;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	/**
	 * Looks up each child once and stores the holder as the view's tag, which getView reads back
	 * when a recycled view is passed in.
	 */
	private void initView(View mainView, ViewHolder viewHolder) {
		viewHolder.imageView = ((ImageView) mainView.findViewById(R.id.image));
		viewHolder.hotNewView = ((ImageView) mainView.findViewById(R.id.hot_new));
		viewHolder.nameView = (TextView) mainView.findViewById(R.id.name);
		viewHolder.tipView = ((BadgeView) mainView.findViewById(R.id.tip));
		viewHolder.layoutFind = ((RelativeLayout) mainView.findViewById(R.id.layout_find));
		mainView.setTag(viewHolder);
	}

	private void setData(int position, final FindEntity fEvent, ViewHolder viewHolder) {
		ImageLoader.getInstance().display(context, fEvent.getIcon(), viewHolder.imageView);
		viewHolder.nameView.setText(fEvent.getName());

		// The extension count drives the badge. For example, 3 shows a red badge reading 3, while
		// 0 or a negative value hides it so a recycled row does not keep an old count.
		if (fEvent.getExtension() > 0) {
			viewHolder.tipView.setVisibility(View.VISIBLE);
			viewHolder.tipView.setBadgeBackgroundColor(Color.parseColor("#ff4224"));
			viewHolder.tipView.setText(String.valueOf(fEvent.getExtension()));
		} else {
			viewHolder.tipView.setVisibility(View.GONE);
		}

		// Hot wins over new when both flags are 1. Any other flag values hide the marker, which
		// also clears what a recycled row showed before.
		if (fEvent.getIs_hot() == 1 || fEvent.getIs_new() == 1) {
			viewHolder.hotNewView.setVisibility(View.VISIBLE);
			if (fEvent.getIs_hot() == 1) {
				viewHolder.hotNewView.setImageResource(R.drawable.icon_discovery_hot);
			} else if (fEvent.getIs_new() == 1) {
				viewHolder.hotNewView.setImageResource(R.drawable.icon_discovery_new);
			} else {
				viewHolder.hotNewView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.hotNewView.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		ImageView imageView, hotNewView;
		TextView nameView;
		BadgeView tipView;
		RelativeLayout layoutFind;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		int layoutResource;
		// A null view means there is no row to recycle, so a new one is inflated and its holder
		// built; otherwise the holder stored by initView is reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			layoutResource = R.layout.find_adapter_item;
			view = LayoutInflater.from(context).inflate(layoutResource, null);
			initView(view, viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		FindEntity entity = events.get(position);
		setData(position, entity, viewHolder);
		// The click listener is replaced on every bind, so a recycled row always opens the
		// destination of the entity it now shows.
		setLink(position, entity, view);

		return view;
	}

	/**
	 * Delegates to the fragment. A false result leaves the intent null, so nothing is started.
	 */
	private boolean autoJudgeAndLogin() {
		return fragment.autoJudgeAndLogin();
	}

	private void setLink(final int position, final FindEntity entity, View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Type 2 entries treat the link as a web address and pass the entity itself along;
				// every other type treats the link as a numeric destination code.
				if (entity.getType() == 2) {
					if (autoJudgeAndLogin()) {
						intent = new Intent(context, WebSpecialActivity.class);
						intent.putExtra("Web_url", entity.getLink());
						intent.putExtra("Web_title", entity.getName());
						intent.putExtra("info", entity);
					}
				} else {
					// An empty or null link opens nothing. A non-empty link must be a decimal
					// integer for Integer.valueOf to parse it. For example, a link of 17 opens the
					// honor list without a login check, while 16 opens the shake screen only after
					// the login check passes.
					if (!TextUtils.isEmpty(entity.getLink())) {
						// Codes not listed fall to default and leave the intent null, so the tap
						// does nothing.
						switch (Integer.valueOf(entity.getLink())) {
						case 16:// 摇一摇
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, ShakeActivity.class);
							}
							break;
						case 17:// 荣誉榜
							intent = new Intent(context, HonorListActivity.class);
							break;
						case 19:// 瓜分红包
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, SplitRedEnvelopeActivity.class);
							}
							break;
						case 14:// 荣誉分享Beta
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, HonorBetaActivity.class);
							}
							break;
						case 15:// 拍美事件
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, RecommentActivity.class);
							}
							break;
						case 18:// 砍价活动
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, CutActivity.class);
							}
							break;
						case 12:// 积分专区
							intent = new Intent(context, EventIntegralActivity.class);
							break;

						case 22:// 服务专区
							intent = new Intent(context, MakeUpActivity.class);
							break;
						case 13:
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, TryCenterActivity.class);
							}
							break;

						case 25:// 会员专区
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, PlatinumActivity.class);
							}
							break;
						case 34:// 晒图赚钱
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, SuperManActivity.class);
							}
							break;
						case 35:// 提分达人
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, BeautyTalentActivity.class);
								intent.putExtra("tag", 1);
							}
							break;
						case 36:// 伸手必选
							intent = new Intent(context, EssenceSelectActivity.class);
							break;
						case 37:// 分享达人
							intent = new Intent(context, ShareHotListActivity.class);
							break;
						case 31: // 会员任务中心
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, TaskCenterActivity.class);
							}
							break;

						case 38: // 美妆学院
							if (autoJudgeAndLogin()) {
								// No intent is built here; the destination is chosen
								// asynchronously in doGetSchoolConfig once the server answers.
								doGetSchoolConfig();
							}
							break;
						case 39: // 闹钟
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, AlarmActivity.class);
							}
							break;
						case 40: // 阿姨周记
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, AuntWeekActivity.class);
							}
							break;
						case 999:// 新店试用
							intent = new Intent(context, RecommendNewShopActivity.class);
							break;
						case 41:// 网页特殊
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, WebSpecialActivity.class);
								// Reads the entry again through the list at click time instead of
								// using the captured entity, and passes its refresh URL, because
								// the link field held only the code.
								intent.putExtra("Web_url", events.get(position).getRefresh_url());
							}
							break;
						case 42:// 网页
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, WebInterfaceActivity.class);
								// Same lookup as code 41, but the URL goes under the key
								// hardware_type_intent instead of Web_url.
								intent.putExtra("hardware_type_intent", events.get(position).getRefresh_url());
							}
							break;
						case 32:// 最美达人
							intent = new Intent(context, BeautyTalentActivity.class);
							intent.putExtra("tag", 0);
							break;
						case 43:// 会员福利
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, MembersWelfareActivity.class);
							}
							break;
						case 44:// 美妆顾问
							if (autoJudgeAndLogin()) {
								intent = new Intent(context, BeautyConsultationActivity.class);
							}
							break;
						default:
							break;
						}
					}
				}
				// Every branch ends here. A null intent means login was refused, the code was
				// unknown, or code 38 handed off to the request.
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Requests the school application status. The reply, not the tap, decides which screen opens,
	 * and that screen opens only after the request returns.
	 */
	private void doGetSchoolConfig() {
		RequestManager.getInstance().request("http://app.shop.example/api/schoolspread/checkapply/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!RequestManager.getInstance().isError(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						// optString yields an empty string for a missing key, so isApply is never
						// null here. A missing value therefore falls through to the home screen
						// with an empty status.
						String isApply = obj.optString("is_apply");
						String shopname =obj.optString("spread_name");
						// Only the value 2 opens the centre screen. Any other value, such as 0 or
						// 1, opens the home screen carrying the status and the spread name.
						if (isApply != null && isApply.equals("2")) {
							Intent intent = new Intent(context, SchoolCerterActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, SchoolHomeActivity.class);
							intent.putExtra("status", isApply);
							intent.putExtra("name", shopname);
							context.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show("数据加载失败");
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows the error's own message when it has one, otherwise a generic network
				// message.
				ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
			}
		}, null);
	}
}
