/*
 * Shows the goods of an account recycle list, each with name, price, quantity, image and deduction
 * notes, plus an expiry line for coupon types "2", "3" and "4". Rows whose expiry is still ahead
 * get a RemindTimer that ticks once a second, writing the time left into the row's time view only
 * while that view's tag still matches the timer's key, and removing the item from goodLists when
 * it runs out. Cart and delete taps call back into the hosting AccountRecycleActivity, so the
 * context must be that activity. timerRecycle cancels every running timer.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AccountRecycleActivity;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.ScrollTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcctountRecycleAdapter extends BaseAdapter {
	private List<GoodsList> goodLists;
	private Context context;
	/**
	 * Holds the most recent delete-confirm dialog so the confirm tap (action 2) can dismiss it.
	 */
	private TipDialog mTipDialog;

	/**
	 * Every bind of an unexpired row replaces the timer for its tag key; timerRecycle cancels
	 * and clears them all.
	 */
	private List<RemindTimer> timers = new ArrayList<RemindTimer>();

	/**
	 * Maps a row's tag key to the position it had when its timer started; onFinish removes that
	 * row's item from goodLists.
	 */
	private HashMap<String, Integer> outMap = new HashMap<String, Integer>();

	public AcctountRecycleAdapter(Context context, List<GoodsList> goodLists) {
		super();
		this.context = context;
		this.goodLists = goodLists;
	}

	@Override
	public int getCount() {
		return goodLists.size();
	}

	/**
	 * Walks backwards so that removing entry i does not shift the next entry past the loop.
	 */
	private void cancelTimer(String tagKey) {
		for (int i = timers.size() - 1; i >= 0; i--) {
			RemindTimer timer = timers.get(i);
			if (timer != null && tagKey.equals(timer.tagKey)) {
				timer.cancel();
				timers.remove(i);
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return goodLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void initView(GoodViewHolder holder, View convertView) {
		holder.nameView = (ScrollTextView) convertView
				.findViewById(R.id.good_name);
		holder.moneyView = (TextView) convertView.findViewById(R.id.good_money);
		holder.escView = (TextView) convertView.findViewById(R.id.good_esc);
		holder.numView = (TextView) convertView.findViewById(R.id.good_num);
		holder.cartButton = (Button) convertView.findViewById(R.id.cart_btn);
		holder.delButton = (Button) convertView.findViewById(R.id.del_btn);
		holder.goodImage = (ImageView) convertView.findViewById(R.id.good_image);
		holder.creditLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout_credit);
		holder.remindTimeView = (TextView) convertView.findViewById(R.id.remind_time);
		convertView.setTag(holder);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodViewHolder holder = null;
		if (convertView == null) {
			holder = new GoodViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_recycle, null);
			initView(holder, convertView);
		} else {
			holder = (GoodViewHolder) convertView.getTag();
		}
		setData(holder, goodLists.get(position), position);
		return convertView;
	}

	/** 设置不同的 优惠券 */
	private void setData(GoodViewHolder holder, GoodsList goodsList, int position) {
		// The name is blanked only when type, name and is_point are all empty; otherwise the goods
		// name is shown as is.
		holder.nameView.setText((TextUtils.isEmpty(goodsList.getType()) && TextUtils.isEmpty(goodsList.getGoods_name()) && TextUtils.isEmpty(goodsList.getIs_point())) ? "" : goodsList.getGoods_name());
		holder.escView.setText(setGoodTipName(goodsList.getGoods_name(), goodsList.getType(), goodsList.getIs_point(), goodsList.getIs_wallet()));
		holder.moneyView.setText("￥" +goodsList.getShop_price());
		holder.numView.setText("数量：" + goodsList.getGoods_num());
		ImageLoader.getInstance().displayImage(context, goodsList.getOutside_view(), holder.goodImage);
		// Fresh listeners on every bind capture this row's position, so a recycled view acts on
		// the item it now shows.
		holder.cartButton.setOnClickListener(new ItemClickListener(0, position));
		holder.delButton.setOnClickListener(new ItemClickListener(1, position));
		holder.goodImage.setOnClickListener(new ItemClickListener(3, position));
		String type = goodsList.getType();
		if (!TextUtils.isEmpty(type) && (type.equals("2") || type.equals("3") || type.equals("4"))) {
			String time = TimeFormatUtil.formatExpiry(goodsList.getExpires());
			// The tag key is advertising_photo, or "-1" plus the position when that is empty, for
			// example "-13" for position 3; timers compare against it to tell whether the view
			// still shows their item.
			holder.remindTimeView.setTag(TextUtils.isEmpty(goodsList.getAdvertising_photo()) ? ("-1" + position) : goodsList.getAdvertising_photo());
			// An empty expiry or a formatted text containing "失效" (already expired) gets static
			// text and no timer.
			if (TextUtils.isEmpty(goodsList.getExpires()) || time.contains("失效")) {
				holder.creditLayout.setVisibility(View.VISIBLE);
				holder.remindTimeView.setText(TextUtils.isEmpty(goodsList.getExpires()) ? "" : time);
			} else {
				holder.creditLayout.setVisibility(View.VISIBLE);
				// Expires is parsed as seconds, so a non-numeric value throws
				// NumberFormatException. Example: expires 10000, now 9000 s and lastSyncTime 0
				// give (10000 - 9000 - 0) * 1000 = 1000000 ms.
				long outtime = (Long.parseLong(goodsList.getExpires()) - System.currentTimeMillis() / 1000 - AppConfig.lastSyncTime) * 1000;
				if (outtime <= 0) {
					holder.remindTimeView.setText("已失效");
				} else {
					// Cancelling any timer already running for this key first keeps a rebind of
					// the same item from leaving two timers writing to the row.
					cancelTimer(TextUtils.isEmpty(goodsList.getAdvertising_photo()) ? ("-1" + position) : goodsList.getAdvertising_photo());
					outMap.put(TextUtils.isEmpty(goodsList.getAdvertising_photo()) ? ("-1" + position) : goodsList.getAdvertising_photo(), position);
					RemindTimer remmindTimer = new RemindTimer(outtime, 1000);
					remmindTimer.setTagKey(TextUtils.isEmpty(goodsList.getAdvertising_photo()) ? ("-1" + position) : goodsList.getAdvertising_photo());
					remmindTimer.setGoods(goodsList);
					remmindTimer.setTimeView(holder.remindTimeView);
					remmindTimer.start();
					timers.add(remmindTimer);
				}
			}
		} else {
			holder.creditLayout.setVisibility(View.GONE);
		}
	}

	/** 设置优惠券的 名称 检查是否支持红包抵扣 积分抵扣 */
	private String setGoodTipName(String goods_name, String type, String is_point, int is_wallet) {
		String escStr = "";
		if (is_wallet == 0 && TextUtils.isEmpty(is_point) == false && is_point.equals("0")) {
			escStr = "不支持积分、红包抵扣";
		} else if (is_wallet == 0) {
			escStr = "不支持红包抵扣";
		} else if (!TextUtils.isEmpty(is_point) && is_point.equals("0")) {
			escStr = "不支持积分抵扣";
		}
		return escStr;
	}

	// 按钮监听事件
	class ItemClickListener implements View.OnClickListener {

		private int action; // 0 加入购物车 1 删除确认 2 删除商品 3 查看商品

		private int position; // 当前操作商品   索引值

		public ItemClickListener(int action, int position) {
			super();
			this.action = action;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			switch (action) {
			case 0:
				((AccountRecycleActivity) context).cartRecyleGoods(position);
				break;

			case 1:
				// The confirm button gets a new listener with action 2 for the same position, so
				// deletion only happens after confirmation.
				mTipDialog = new TipDialog(context);
				mTipDialog.setTip("是否删除该商品?");
				mTipDialog.setSureListener(new ItemClickListener(2, position));
				mTipDialog.show();
				break;

			case 2:
				if (mTipDialog != null) {
					mTipDialog.dismiss();
				}
				((AccountRecycleActivity) context).delRecyleGoods(position);
				break;

			case 3:

				// Opens the product page with the item's goods_id and simple description.
				GoodsList goodsList = goodLists.get(position);
				if (goodsList != null) {
					Intent intent = new Intent(context,
							ProductInfoActivity.class);
					intent.putExtra("goods_id", goodsList.getGoods_id());
					intent.putExtra("desc", goodsList.getSimple_desc());
					context.startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}

	static class GoodViewHolder {
		ScrollTextView nameView;
		TextView escView;
		TextView moneyView;
		TextView numView;
		Button cartButton, delButton;
		ImageView goodImage;
		LinearLayout creditLayout;
		TextView remindTimeView;
	}

	/**
	 * Only the timers are cancelled and cleared; outMap keeps its entries.
	 */
	public void timerRecycle() {
		int len = timers.size();
		RemindTimer timer = null;
		for (int i = 0; i < len; i++) {
			timer = timers.get(i);
			if (timer != null) {
				timer.cancel();
			}
		}
		timers.clear();
	}

	public class RemindTimer extends CountDownTimer {

		private TextView timeView;
		private String tagKey;

		public void setTimeView(TextView timeView) {
			this.timeView = timeView;
		}

		public void setTagKey(String tagKey) {
			this.tagKey = tagKey;
		}

		private GoodsList goods;

		public void setGoods(GoodsList goods) {
			this.goods = goods;
		}

		public RemindTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3725000 ms is 3725 s, giving hour "01", min "02", last "05" and the text
			// "01:02:05"; 90061000 ms gives 25 hours, so the text becomes "1天失效".
			long second = millisUntilFinished / 1000;
			String hour = second / 3600 + "";
			int hours = (int) (second / 3600);
			String min = ((second % 3600) / 60) + "";
			String last = (second % 60) + "";
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			if (min.length() == 1) {
				min = "0" + min;
			}

			if (last.length() == 1) {
				last = "0" + last;
			}
			// After recycling, the view may show another item, so the text is written only while
			// its tag still equals this timer's key.
			if (timeView.getTag() != null && timeView.getTag().toString().equals(tagKey)) {
				if (hours >= 24) {
					timeView.setText(hours / 24 + "天失效");
				} else {
					timeView.setText(hour + ":" + min + ":" + last + "");
				}
			}
		}

		@Override
		public void onFinish() {
			// The item is removed by object through goods, not by the stored position, which is
			// only read, logged and dropped from outMap.
			if (!goodLists.isEmpty() && timeView != null && outMap.containsKey(tagKey)) {
				int postionDel = outMap.get(tagKey);
				outMap.remove(tagKey);
				System.out.println("===准备删除的position===" + postionDel);
				goodLists.remove(goods);
				AcctountRecycleAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
