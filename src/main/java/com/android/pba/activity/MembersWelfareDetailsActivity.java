/*
 * Shows one welfare offer, identified by the welfare_id intent extra, and lets the user claim it.
 * onCreate builds a list whose header holds the offer fields and whose rows are product
 * description images, then POSTs the id to fetch details. JsonParser turns the reply into a
 * WelfareDetailsInfo that fills the header, the image rows and the claim button. The status value
 * picks the button's label, background and click action, and only status 2 claims through
 * doReceive. A successful claim marks the button as claimed, broadcasts the apply-success action
 * and opens a screen chosen by the offer type.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.WelfareDetailsInfo;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.red.RedActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ProductImageAdapter;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MembersWelfareDetailsActivity extends BaseActivity {

	/**
	 * Read once from the launching intent and sent with both the detail request and the claim
	 * request.
	 */
	private String welfareId;// 福利Id
	/**
	 * Set only after a successful detail load; doReceive reads its type to choose the next screen
	 * and skips navigation while it is null.
	 */
	private WelfareDetailsInfo detailsInfo;

	private ImageView shopImageView;// logo广告条
	private TextView shopNameTextView;// 福利描述
	private TextView applyTimeTextView;// 使用期限
	private TextView tryQuantityTextView;// 领取资格
	private TextView apllyNumTextView;// 福利数量
	private TextView costIntegralTextView;// 已领取数量
	private LoadMoreListView mListView;
	private TextView ruleContentTv;
	private TextView selectView;
	private View selectLayoutView;

	private View mLoadLayout;
	private BlankView mBlankView;
	private List<String> mList;
	private ProductImageAdapter mAdapter;
	private LoadDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare_details);
		welfareId = getIntent().getStringExtra("welfare_id");
		initView();
		doGetGoodsInfo();
	}

	private void initView() {
		mDialog = new LoadDialog(this);
		selectView = (TextView) findViewById(R.id.view_select);
		selectLayoutView = findViewById(R.id.apply_status_layout);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mLoadLayout = findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mList = new ArrayList<String>();

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_welfares_details, null);
		initheader(headerView);
		// Added before setAdapter, so the offer fields scroll above the image rows as the list's
		// first item.
		mListView.addHeaderView(headerView);
		// The adapter shares mList, and later loads refill that same list rather than replacing
		// it.
		mAdapter = new ProductImageAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		initTitle("会员福利");
	}

	private void initTitle(String name) {
		((TextView) findViewById(R.id.header_name)).setText(name);
	}

	private void initheader(View header) {
		shopImageView = (ImageView) header.findViewById(R.id.image_shop);
		shopNameTextView = (TextView) header.findViewById(R.id.txt_shop_name);
		applyTimeTextView = (TextView) header.findViewById(R.id.txt_apply_time);
		tryQuantityTextView = (TextView) header
				.findViewById(R.id.txt_receive_name);
		apllyNumTextView = (TextView) header.findViewById(R.id.txt_apply_num);
		costIntegralTextView = (TextView) header
				.findViewById(R.id.txt_receive_addr);
		ruleContentTv = (TextView) header.findViewById(R.id.txt_rule_content);
		ViewUtil.setFullWidthImage(shopImageView);
	}

	private void doGetGoodsInfo() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("welfare_id", welfareId);
		ResponseListener<String> listener = new ResponseListener<String>() {

			@Override
			public void onResponse(String t) {
				if (isFinishing())
					return;
				mLoadLayout.setVisibility(View.GONE);
				// An empty reply shows the blank view and leaves the header fields and the button
				// unset.
				if (!VolleyManager.getInstance().isEmptyResponse(t)) {
					mBlankView.setVisibility(View.GONE);
					WelfareDetailsInfo welfareDetailsInfo = JsonParser.parseWelfareDetails(t);
					getDataSucess(welfareDetailsInfo);
				} else {
					mBlankView.setVisibility(View.VISIBLE);
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing())
					return;
				mLoadLayout.setVisibility(View.GONE);
				mBlankView.setVisibility(View.VISIBLE);
			}
		};

		VolleyManager.getInstance().post("http://app.service.example/api/welfare/content/", maps, listener,
				errorListener, TAG);
	}

	private void getDataSucess(WelfareDetailsInfo welfareDetailsInfo) {
		detailsInfo = welfareDetailsInfo;
		ImageLoader.getInstance().displayImage(this, detailsInfo.getPicture(), shopImageView);
		shopNameTextView.setText("福利:  " + welfareDetailsInfo.getTitle());
		tryQuantityTextView
				.setText("领取资格:  " + welfareDetailsInfo.getGroup_cn());
		apllyNumTextView.setText("数量:  " + welfareDetailsInfo.getTotal_num());
		costIntegralTextView.setText("已领取:  "
				+ welfareDetailsInfo.getCollect_num());
		// Start and end are timestamps in seconds, shown as a range in the form
		// yyyy.MM.dd-yyyy.MM.dd.
		String time = TimeStamp2Date(welfareDetailsInfo.getStart_time(),
				"yyyy.MM.dd")
				+ "-"
				+ TimeStamp2Date(welfareDetailsInfo.getEnd_time(),
						"yyyy.MM.dd");
		applyTimeTextView.setText(time);
		ruleContentTv.setText(welfareDetailsInfo.getDesc());
		setBottom(welfareDetailsInfo);
		// Image rows are refilled only when the goods object and its picture list are both
		// present; otherwise the earlier rows stay.
		if (mList != null && detailsInfo.getGoods() != null
				&& detailsInfo.getGoods().getPicture_desc() != null) {
			mList.clear();
			mList.addAll(detailsInfo.getGoods().getPicture_desc());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setBottom(WelfareDetailsInfo welfareDetailsInfo) {
		// A non-numeric status makes Integer.valueOf throw NumberFormatException.
		int status = Integer.valueOf(welfareDetailsInfo.getStatus());
		// The bottom bar is shown for every status, but a status outside 1 to 5 leaves the
		// button's text and background as they were.
		selectLayoutView.setVisibility(View.VISIBLE);
		switch (status) {
		case 1:
			selectView.setText("即将开始");
			selectView.setBackgroundResource(R.drawable.green_selector);
			selectView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.showShortToast("还没到领取时间哦 稍后再来~");
				}
			});
			break;
		case 2:
			selectView.setText("点击领取");
			selectView.setBackgroundResource(R.drawable.pink_bg_selector);
			selectView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doReceive(welfareId);
				}
			});
			break;
		// Statuses 3, 4 and 5 only relabel the button and give it the unavailable background; they
		// attach no claim listener.
		case 3:// 已结束
			selectView.setText("已结束");
			selectView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			break;
		case 4:// 领取完
			selectView.setText("领取完了");
			selectView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			break;
		case 5:// 已领取
			selectView.setText("已领取");
			selectView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			break;
		default:
			break;
		}
	}

	private void doReceive(String w_id) {
		// Shown while the claim request runs; each callback dismisses it unless the activity is
		// finishing.
		mDialog.show();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("welfare_id", w_id);
		ResponseListener<String> listener = new ResponseListener<String>() {

			@Override
			public void onResponse(String t) {
				if (isFinishing())
					return;
				// The button is switched to the claimed state locally, without fetching the
				// details again, and setClickable(false) blocks a second claim from this view.
				selectView.setText("已领取");
				selectView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				selectView.setClickable(false);
				mDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("com.jalsaria.welfare.apply.sucess");
				// The welfare list screen listens for this action and reloads in refresh mode.
				sendBroadcast(intent);
				// The type chooses the next screen after a claim: "1" opens IntegralActivity_, "2"
				// opens RedActivity, and "3" opens the cart. Any other type only updates
				// the button.
				if (detailsInfo != null) {
					if (detailsInfo.getType().equals("1")) {
						Intent jump = new Intent(MembersWelfareDetailsActivity.this,IntegralActivity_.class);
						startActivity(jump);
						ToastUtils.showShortToast("已成功领取 快去积分日志查收哦~");
					} else if (detailsInfo.getType().equals("3")) {
						ToastUtils.showShortToast("已成功领取 快去购物车查看哦~");

						Intent intent07 = new Intent(MembersWelfareDetailsActivity.this,ShopCartActivity.class);
						startActivity(intent07);
					} else if (detailsInfo.getType().equals("2")) {
						ToastUtils.showShortToast("已成功领取 快去我的钱包查收哦~");
						Intent jump = new Intent(MembersWelfareDetailsActivity.this,RedActivity.class);
						startActivity(jump);
					}
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing())
					return;
				mDialog.dismiss();
				String details = "领取失败";
				// The server message, when present, replaces the default claim-failed text.
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					details = error.getErrMsg();
				}
				ToastUtils.showShortToast(details);
			}
		};

		VolleyManager.getInstance().post("http://app.service.example/api/welfare/collect/", maps, listener,
				errorListener, TAG);
	}

	/**
	 * 时间戳（秒）转换为时间字符串
	 */
	public String TimeStamp2Date(String second, String format) {
		// Seconds are multiplied by 1000 because Date takes milliseconds, so "1" becomes 1000 ms;
		// a non-numeric string throws NumberFormatException. SimpleDateFormat formats in the
		// device's default time zone.
		Long mSecond = Long.parseLong(second) * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(mSecond));
	}
}
