/*
 * Binds GoodsList rows to the adapter_account layout in one of four modes, chosen by tag: cart
 * (ORDER_CAR, also the default), product info, order list and after-sale. getView fills the
 * ViewHolder, builds a name label from the goods type and its freight, point and wallet flags, and
 * computes the row sum through accountSumMoney and decimalFormat. In cart and order-list modes it
 * can start an ExpireCountDown for a row; outMap and timers hold the state those timers share.
 * When a timer finishes, it removes its row from goodsList and redraws. Callers should call
 * timerRecycle to stop every running countdown, and call notifyDataSetChanged after updateDatas.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AfterSaleActivity;
import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.dialog.ChangeNumDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ScrollTextView;
import com.android.pba.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：结算的adapter
 */
@SuppressWarnings("deprecation")
public class AccountAdapter extends BaseAdapter{
	
	/**
	 *  0，购物车
	 *  1，商品详情
	 *  2，订单列表
	 *  3，申请售后
	 */
	public static final int ORDER_CAR = 0x0000,
			ORDER_INFO = 0x0001,
			ORDER_LIST = 0x0002,
			ORDER_AFTER = 0x0003;

	/**
	 * Used to inflate rows, read colors, start activities and show dialogs; several click paths
	 * cast it to Activity or FragmentActivity.
	 */
	private Context context;
	/**
	 * Mode selector compared against the ORDER_* constants; any value other than ORDER_INFO,
	 * ORDER_LIST or ORDER_AFTER gets the cart behaviour.
	 */
	private int tag;
	/**
	 * Edited in place by the quantity controls, the quantity dialog and expiring timers, so
	 * whoever passed this list sees those changes too.
	 */
	private List<GoodsList> goodsList;
	
	// 记录的item位置
	private int item;
	// 订单状态
	private String order_state;
	// 订单编号
	private String order_no;
	// 订单ID
	private String order_id;
	/**
	 * Created on first use and then reused for every row; each show sets the row position again.
	 */
	private ChangeNumDialog mChangeNumDialog;
	// 过期时间
	private String payEndTime;
	// 倒计时标识和位置的map 用于定时器结束时移除对应商品
	private HashMap<String, Integer> outMap = new HashMap<String, Integer>();
	// 预售类型
	private int ispresell;

	// 拿到传的参数
	public AccountAdapter(Context context, int tag, List<GoodsList> goodsList) {
		// No state is derived here; the order and feedback fields stay null until their setters
		// are called.
		this.context = context;
		this.goodsList = goodsList;
		this.tag = tag;
	}
	
	/**
	 * description:记录item位置
	 * @param position item位置
	 */
	public void setPosition(int position) {
		this.item = position;
	}
	
	public void setOrderState(String order_state) {
		this.order_state = order_state;
	}
	
	public void setOrderNo(String order_no) {
		this.order_no = order_no;
	}
	
	public void setOrderId(String order_id) {
		this.order_id = order_id;
	}
	
	public void setPayEndTime(String payEndTime) {
		this.payEndTime = payEndTime;
	}
	
	/**
	 * 设置当前订单的预售类型
	 * @param ispresell 预售类型
	 */
	public void setPresell(int ispresell) {
		this.ispresell = ispresell;
	}
	
	/**
	 * 更新数据
	 * @param tag 标识
	 * @param goodsList 数据
	 */
	public void updateDatas(int tag, List<GoodsList> goodsList) {
		// Only swaps the fields and does not redraw; notifyDataSetChanged must follow for the list
		// to show the new data.
		this.tag = tag;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		// These modes read the list without a null check.
		if (tag == ORDER_AFTER) {
			return goodsList.size();
		} else if (tag == ORDER_LIST) {
			return goodsList.size();
		} else {
			return goodsList!=null?goodsList.size():0;
		}
	}

	@Override
	public Object getItem(int position) {
		// The position is not range-checked, so an out-of-range value throws
		// IndexOutOfBoundsException from the list.
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the HTML name label. A type-based header comes first, then the gray name, then, only
	 * when goodTag is 1, a tail listing the freight, point and wallet flags. The cart passes 0, so
	 * it gets no tail here; it shows the tail through the String overload instead.
	 */
	private Spanned setGoodTipName(String nameStr,String type, String isPoint, int isWallet,
			String bargain_id,int goodTag, String isFree){
		String tipHeader = "";
		// Type codes are compared as strings; an empty or unmatched type leaves the header empty.
		if (!TextUtils.isEmpty(type) && type.equals("2")) {
			tipHeader = "<font color='#ff3881'>[积分兑换]</font>";
		} else if (!TextUtils.isEmpty(type) && type.equals("3")) {
			tipHeader = "<font color='#ff3881'>[抢购商品]</font>";
		} else if (!TextUtils.isEmpty(type) && type.equals("4")) {
			tipHeader = "<font color='#ff3881'>[豆码购买]</font>";
		} else if (!TextUtils.isEmpty(type) && (type.equals("5") || type.equals("6"))) {
			// Types 5 and 6 get a header only when bargain_id is empty, so rows with a bargain id
			// show no header.
			if (TextUtils.isEmpty(bargain_id))
				tipHeader = "<font color='#ff3881'>[预售商品]</font>";// 砍价不用管
		}

		// 不需要显示提示的时候
		if (goodTag != 1) {
			// Without a tail the label is just header plus name. For example, type "3" gives the
			// header span followed by the gray name.
			nameStr = "<font color='#333333'>" + nameStr + "</font>";
			return Html.fromHtml(tipHeader + nameStr);
		}

		nameStr = "<font color='#333333'>" + nameStr + "</font>";
		// The branches are ordered so the first match wins and the combined cases come first. For
		// example, isFree "1", isWallet 1 and isPoint "0" fails the first two tests and takes the
		// third, giving free freight plus no point deduction.
		String tipTail = "";
		// 1. is_wallet 1是支持红包抵扣 0是不支持红包抵扣 2.is_point 1是支持积分 0是不支持积分
		if (isWallet == 0 && !TextUtils.isEmpty(isPoint) && isPoint.equals("0") && !TextUtils.isEmpty(isFree) && isFree.equals("1")) {
			tipTail = "<font color='#ff3881'>[免运费、不支持积分、红包抵扣]</font>";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1") && isWallet == 0){
			tipTail = "<font color='#ff3881'>[免运费、不支持红包抵扣]</font>";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1") && !TextUtils.isEmpty(isPoint) && isPoint.equals("0")){
			tipTail = "<font color='#ff3881'>[免运费、不支持积分抵扣]</font>";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1")){
			tipTail = "<font color='#ff3881'>[免运费]</font>";
		} else if (isWallet == 0 && !TextUtils.isEmpty(isPoint) && isPoint.equals("0")) {
			tipTail = "<font color='#ff3881'>[不支持积分、红包抵扣]</font>";
		} else if (isWallet == 0) {
			tipTail = "<font color='#ff3881'>[不支持红包抵扣]</font>";
		} else if (!TextUtils.isEmpty(isPoint) && isPoint.equals("0")) {
			tipTail = "<font color='#ff3881'>[不支持积分抵扣]</font>";
		}

		return Html.fromHtml(tipHeader + nameStr + tipTail);
	}
	
	// 拼接提示文字
	private String setGoodTipName(String nameStr,String type, String isPoint, int isWallet, String isFree){
		// Plain-text copy of the tail chain above, using the same branch order, for the red
		// function text in cart mode; it returns "" when no flag applies.
		String tipTail = "";
		// 1. is_wallet 1是支持红包抵扣 0是不支持红包抵扣 2.is_point 1是支持积分 0是不支持积分
		if (isWallet == 0 && !TextUtils.isEmpty(isPoint) && isPoint.equals("0") && !TextUtils.isEmpty(isFree) && isFree.equals("1")) {
			tipTail = "免运费、不支持积分、红包抵扣";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1") && isWallet == 0){
			tipTail = "免运费、不支持红包抵扣";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1") && !TextUtils.isEmpty(isPoint) && isPoint.equals("0")){
			tipTail = "免运费、不支持积分抵扣";
		} else if (!TextUtils.isEmpty(isFree) && isFree.equals("1")){
			tipTail = "免运费";
		} else if (isWallet == 0 && !TextUtils.isEmpty(isPoint) && isPoint.equals("0")) {
			tipTail = "不支持积分、红包抵扣";
		} else if (isWallet == 0) {
			tipTail = "不支持红包抵扣";
		} else if (!TextUtils.isEmpty(isPoint) && isPoint.equals("0")) {
			tipTail = "不支持积分抵扣";
		}

		return tipTail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Standard view recycling: a new view is inflated and its children are looked up once, and
		// later calls reuse the ViewHolder stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_account, null);
			holder.goodImage = (ImageView) convertView.findViewById(R.id.good_image);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.add);
			holder.reduceButton = (ImageButton) convertView.findViewById(R.id.reduce);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.del);
			holder.nameText = (ScrollTextView) convertView.findViewById(R.id.name);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money);
			holder.functionText = (TextView) convertView.findViewById(R.id.function);
			holder.colorText = (TextView) convertView.findViewById(R.id.account_color);
			holder.numEdit = (TextView) convertView.findViewById(R.id.num_et);
			holder.numsText = (TextView) convertView.findViewById(R.id.account_nums);
			holder.bottomLayout = (LinearLayout)convertView.findViewById(R.id.bottom_layout_credit);
			holder.remindTimeText = (TextView)convertView.findViewById(R.id.remind_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsList goods = goodsList.get(position);
		// A recycled view may still carry a running countdown for the goods it showed before. That
		// timer is cancelled and dropped from timers so it cannot keep ticking into this row.
		if (holder.timer != null) {
			holder.timer.cancel();
			timers.remove(holder.timer);
			holder.timer = null;
		}

		// The name is blank only when type, name and is_point are all empty; otherwise the label
		// is built, with the tail shown outside cart mode only.
		if (tag == ORDER_CAR) {
			holder.nameText
					.setText(TextUtils.isEmpty(goods.getType())
							&& TextUtils.isEmpty(goods.getGoods_name())
							&& TextUtils.isEmpty(goods.getIs_point()) ? ""
							: setGoodTipName(goods.getGoods_name(),
									goods.getType(), goods.getIs_point(),
									goods.getIs_wallet(),
									goods.getBargain_goods_id(), 0,
									goods.getIs_freight()));
		} else {
			holder.nameText
					.setText(TextUtils.isEmpty(goods.getType())
							&& TextUtils.isEmpty(goods.getGoods_name())
							&& TextUtils.isEmpty(goods.getIs_point()) ? ""
							: setGoodTipName(goods.getGoods_name(),
									goods.getType(), goods.getIs_point(),
									goods.getIs_wallet(),
									goods.getBargain_goods_id(), 1,
									goods.getIs_freight()));
		}
		// The color name is hidden when it is empty or its trimmed value equals "0", "无色" or "无".
		holder.colorText
		.setText(!TextUtils.isEmpty(goods.getColor_name())
						&& !goods.getColor_name().trim().equals("0")
						&& !goods.getColor_name().trim().equals("无色")
						&& !goods.getColor_name().trim().equals("无") ? goods
						.getColor_name() : "");

		ImageLoader.getInstance().displayImage(context, goods.getOutside_view(),
				holder.goodImage);

		// Read-only mode: the quantity controls are hidden and the count defaults to "1" when
		// empty.
		if (tag == ORDER_INFO) { // 商品详情
			holder.numEdit.setBackgroundResource(0);
			holder.addButton.setVisibility(View.GONE);
			holder.reduceButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			String functionStr = TextUtils.isEmpty(goods.getSimple_desc()) ? ""
					: goods.getSimple_desc();
			holder.functionText.setText(functionStr);
			holder.functionText.setTextColor(context.getResources().getColor(R.color.name_gray));
			String numStr = TextUtils.isEmpty(goods.getGoods_num()) ? "1" : goods.getGoods_num();
			holder.numEdit.setText(numStr);
		} else if (tag == ORDER_LIST) { // 订单列表
			holder.addButton.setVisibility(View.GONE);
			holder.reduceButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.numEdit.setBackgroundResource(R.color.transparent);
			holder.numEdit.setVisibility(View.VISIBLE);
			holder.numEdit.setText(goods.getGoods_num());
			holder.numsText.setVisibility(View.VISIBLE);
			String functionStr = TextUtils.isEmpty(goods.getSimple_desc()) ? ""
					: goods.getSimple_desc();
			holder.functionText.setText(functionStr);
			holder.functionText.setTextColor(context.getResources().getColor(R.color.name_gray));
			// 设置过期
			if (TextUtils.isEmpty(payEndTime) || payEndTime.equals("0")){
				// An empty payEndTime or "0" means there is no deadline, so the expiry bar is
				// hidden.
				holder.bottomLayout.setVisibility(View.GONE);
			}else{
				// 已经过期 or 将要过期
				String remainTime = TimeFormatUtil.formatExpiry(payEndTime);
				// The view's tag identifies this row to any countdown. It uses the advertising
				// photo, or "-1" followed by the position when that is empty, so position 4 gives
				// "-1" + "4" = "-14". ExpireCountDown writes only while the tag still matches.
				holder.remindTimeText.setTag(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo());
				// A formatted result containing "失效" takes the else branch and is shown as is;
				// otherwise a live countdown is attempted.
				if(!remainTime.contains("失效")){
					holder.bottomLayout.setVisibility(View.VISIBLE);
					// The remaining time in milliseconds is payEndTime seconds minus the current
					// epoch seconds minus AppConfig.lastSyncTime, times 1000. For example, 1000100
					// − 1000000 − 40 = 60 s, giving 60000 ms.
					long time = (Long.parseLong(payEndTime)-System.currentTimeMillis()/1000-AppConfig.lastSyncTime)*1000;
					// A non-positive remainder is shown as expired straight away and no timer
					// starts.
					if (time <= 0){
						holder.remindTimeText.setText("已失效");
					}else{
						// Records the key's current position so onFinish knows which goodsList
						// entry to remove.
						outMap.put(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo(), position);	
						ExpireCountDown timer = new ExpireCountDown(time, 1000);
						timer.setExpireTag(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo());
						timer.setTimeView(holder.remindTimeText);
						timer.start();
						timers.add(timer);
						// Kept on the holder so the next bind of this view can cancel it, and in
						// timers so timerRecycle can.
						holder.timer = timer;
					}
				}else{
					// 失效
					holder.bottomLayout.setVisibility(View.VISIBLE);
					// Shows the formatted expired text.
					holder.remindTimeText.setText(TextUtils.isEmpty(payEndTime)?"":remainTime);
				}
			}
		} else if (tag == ORDER_AFTER) { // 申请售后
			holder.addButton.setVisibility(View.GONE);
			holder.reduceButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.numEdit.setVisibility(View.GONE);
			holder.numsText.setVisibility(View.GONE);
			String functionStr = TextUtils.isEmpty(goods.getSimple_desc()) ? ""
					: goods.getSimple_desc();
			holder.functionText.setText(functionStr);
			holder.functionText.setTextColor(context.getResources().getColor(R.color.name_gray));
		} else {
			// Cart mode, also used for any unknown tag: all controls are shown and the red
			// function text carries the plain tail from the String setGoodTipName.
			holder.addButton.setVisibility(View.VISIBLE);
			holder.reduceButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.numEdit.setVisibility(View.VISIBLE);
			holder.numsText.setVisibility(View.VISIBLE);
			String functionStr = setGoodTipName(goods.getGoods_name(),
					goods.getType(), goods.getIs_point(),
					goods.getIs_wallet(), goods.getIs_freight());
			holder.functionText.setText(functionStr);
			holder.functionText.setTextColor(context.getResources().getColor(R.color.pba_color_red));
			String numStr = TextUtils.isEmpty(goods.getGoods_num()) ? "1" : goods.getGoods_num();
			final String type = goods.getType();
			holder.numEdit.setText(numStr);
			holder.addButton.setOnClickListener(new NumberClickListener(
					holder.numEdit,position, type));
			holder.reduceButton.setOnClickListener(new NumberClickListener(
					holder.numEdit, position, type));
			// The delete button builds its listener with clickType 1 and no goods type. Its id
			// matches neither switch case in onClick, so the count is written back unchanged
			// before the dialog check.
			holder.deleteButton.setOnClickListener(new NumberClickListener(holder.numEdit, position, 1));
			// 设置过期
			if (!TextUtils.isEmpty(type) && (type.equals("2")||type.equals("3") || type.equals("4"))){
				// Only goods types 2, 3 and 4 show an expiry bar in the cart, and each uses its
				// own getExpires value rather than payEndTime.
				String remainTime = TimeFormatUtil.formatExpiry(goods.getExpires());
				holder.remindTimeText.setTag(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo());
				// An empty expiry shows an empty bar; a formatted text containing "失效" is shown as
				// is.
				if(TextUtils.isEmpty(goods.getExpires()) || remainTime.contains("失效")){
					holder.bottomLayout.setVisibility(View.VISIBLE);
					holder.remindTimeText.setText(TextUtils.isEmpty(goods.getExpires())?"":remainTime);
				}else{
					holder.bottomLayout.setVisibility(View.VISIBLE);
					// Same millisecond formula as the order-list branch, using this row's expiry.
					long time = (Long.parseLong(goods.getExpires())-System.currentTimeMillis()/1000-AppConfig.lastSyncTime)*1000;
					if(time <= 0){
						holder.remindTimeText.setText("已失效");
					}else{
						outMap.put(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo(), position);	
						ExpireCountDown timer = new ExpireCountDown(time, 1000);
						timer.setExpireTag(TextUtils.isEmpty(goods.getAdvertising_photo())?"-1"+position:goods.getAdvertising_photo());
						timer.setTimeView(holder.remindTimeText);
						timer.start();
						timers.add(timer);
						holder.timer = timer;
					}
				}
			}else{
				holder.bottomLayout.setVisibility(View.GONE);
			}
		}
		
		// 积分兑换单独处理
		String type = goods.getType();
		// Type 2 shows the point cost with a minus sign, or "0" when empty. Type 5 prefers
		// finally_pay over shop_price. All other types multiply shop_price by the count.
		if (!TextUtils.isEmpty(type) && type.equals("2")) {
			holder.moneyText.setText(TextUtils.isEmpty(goods.getCost_point())?"0":"-"+goods.getCost_point()+"积分");
		} else if (!TextUtils.isEmpty(type) && type.equals("3")) {
			holder.moneyText.setText("￥"+accountSumMoney(goods.getShop_price(), goods.getGoods_num()));
		}else if (!TextUtils.isEmpty(type) && type.equals("5")) {
			holder.moneyText.setText("¥"+accountSumMoney(TextUtils.isEmpty(goods.getFinally_pay())?goods.getShop_price():goods.getFinally_pay(), goods.getGoods_num()));
		} else {
			holder.moneyText.setText("￥"+accountSumMoney(goods.getShop_price(), goods.getGoods_num()));
		}
		
		if (tag == ORDER_CAR) {
			holder.goodImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (goods != null) {
						Intent intent = new Intent(context, ProductInfoActivity.class);
						intent.putExtra("goods_id", goods.getGoods_id());
						intent.putExtra("desc",goods.getSimple_desc());
						context.startActivity(intent);
					}
				}
			});

			// The count is captured at bind time. Each quantity change calls notifyDataSetChanged,
			// which rebinds the row and captures the new value before the next click.
			final String numStr = holder.numEdit.getText().toString();
            final TextView numETEt = holder.numEdit;
			holder.numEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validataType(type)) {
						if (mChangeNumDialog == null) {
							// The listener is attached only when the dialog is first created. It
							// relies on the position passed back to onSure, not on the row that
							// created it, so the shared dialog stays correct for every row.
							mChangeNumDialog = new ChangeNumDialog(context,
									new ChangeNumDialog.ChangeNumListener() {
										@Override
										public void onCancel() {
											mChangeNumDialog.cancel();
										}

										@Override
										public void onSure(int currentNum, int position) {
											// On WXPayEntryActivity a count below 1 is rejected
											// with a toast and the dialog stays open; elsewhere
											// any count is stored and the list redrawn.
											if ((context instanceof WXPayEntryActivity) && (currentNum < 1)) {
												ToastUtils.showShortToast("商品数量不能小于0");
											}else{
												goodsList.get(position).setGoods_num(String.valueOf(currentNum));
												notifyDataSetChanged();
												mChangeNumDialog.cancel();
											}
										}
									});
						}
						// Integer.valueOf throws NumberFormatException if the captured count text
						// is not an integer. The soft keyboard is toggled 300 ms after show.
						mChangeNumDialog.setGoodsNum(Integer.valueOf(numStr));
						mChangeNumDialog.setPosition(position);
						mChangeNumDialog.show();
						// 0.3秒后通过postDelayed 执行代码片段
                        numETEt.postDelayed(new Runnable() {
                            public void run() {
							// 切换软键盘
                                AppUtils.toggleSoftInput2(context);
                            }
                        }, 300);

					}
				}

			});
		} else if (tag == ORDER_LIST) {
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// From AfterSaleActivity, a tap opens ApplyServerActivity with the order id
					// and number and finishes the current screen. Elsewhere it opens
					// OrderDetailActivity through Navigator, only when order_id is set, passing
					// feedback_id, which may be null.
					if(context instanceof AfterSaleActivity){
						Intent intent = new Intent(context, ApplyServerActivity.class);
						intent.putExtra("order_id", order_id);
						intent.putExtra("order_sn", order_no);
						context.startActivity(intent);
						((FragmentActivity)context).finish();
					}else{
						if (!TextUtils.isEmpty(order_id)) {
							Navigator.startActivityIfNetworkAvailable(context,OrderDetailActivity.class,"order_id",order_id,"feed_back_id",feedback_id);
						}
					}
				}

			});
			
		} else if (tag == ORDER_AFTER) {
			// Checks order_no before order_id, so a row missing both shows only the invalid-number
			// toast.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(order_no)) {
						ToastUtils.showShortToast("无效的订单编号~");
					} else if (TextUtils.isEmpty(order_id)) {
						ToastUtils.showShortToast("请选择订单~");
					} else {
						Intent intent = new Intent(context,ApplyServerActivity.class);
						intent.putExtra("order_id", order_id);
						intent.putExtra("order_sn", order_no);
						((Activity) context).startActivity(intent);
						((Activity) context).finish();
					}
				}

			});
		} else {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (goods != null) {
						Intent intent = new Intent(context, ProductInfoActivity.class);
						intent.putExtra("goods_id", goods.getGoods_id());
						intent.putExtra("desc",goods.getSimple_desc());
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Shared click handler for add, reduce and delete. It edits the count of goodsList at the
	 * captured position and redraws, so getView recomputes the sum.
	 */
	class NumberClickListener implements OnClickListener {
		private TextView numView;
		/**
		 * Set to 1 only by the delete constructor; the String constructor leaves it at 0 and the
		 * type null.
		 */
		private int clickType = 0;
        private String goodsType;
		private int position;

		public NumberClickListener(TextView numView,int position, int clickType) {
			this.numView = numView;
			this.position = position;
			this.clickType = clickType;
		}
		public NumberClickListener(TextView numView,int position, String goodsType) {
			this.numView = numView;
			this.position = position;
			this.goodsType = goodsType;
		}

		@Override
		public void onClick(View v) {
			// Types 2, 3 and 4 are refused with a toast, and an empty count text does nothing. A
			// non-integer count makes parseInt throw.
			if (validataType(goodsType)) {
				if (TextUtils.isEmpty(numView.getText().toString())) {
					return;
				}

				int addCount = Integer.parseInt(numView.getText().toString());
				// Add always increments. Reduce stops at 1, so a count of 1 returns without
				// writing; a count of 3 becomes 2.
				switch (v.getId()) {
				case R.id.add:
					addCount++;
					break;
				case R.id.reduce:
					if (addCount > 1) {
						addCount--;
					} else {
						return;
					}
					break;
				}
				// The new count is kept with the goods, and the redraw shows it and its sum.
				goodsList.get(position).setGoods_num(String.valueOf(addCount));
				notifyDataSetChanged();

				// The recycle-bin prompt appears only for the delete button on WXPayEntryActivity,
				// and both of its buttons just dismiss it.
				if (((Activity) context instanceof WXPayEntryActivity)
						&& (clickType == 1)) {
					final String message;
					final GoodsList goods = goodsList.get(position);
					if (goods == null) {
						message = "是否将商品放入回收站？";
					} else {
						message = "是否将【" + goods.getGoods_name() + "】放入回收站？";
					}

					final TipDialog tipDialog = new TipDialog(context);
					tipDialog.setTip(message);
					tipDialog.setSureListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
						}
					});

					tipDialog.setCancleListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
						}
					});
					tipDialog.show();
				}

			}
		}

	}
    /**
     * Returns false after a toast for goods types 2, 3 and 4; any other value, including null or
     * empty, returns true and allows quantity changes.
     */
    public boolean validataType(String type){
        boolean flag = false;
		 if (!TextUtils.isEmpty(type) && type.equals(String.valueOf(2))){
			 ToastUtils.showShortToast("积分兑换商品无法修改数量");
		}else if (!TextUtils.isEmpty(type) && type.equals(String.valueOf(3))){
			 ToastUtils.showShortToast("抢购商品无法修改数量");
		}else if (!TextUtils.isEmpty(type) && type.equals(String.valueOf(4))){
			 ToastUtils.showShortToast("豆码购买商品无法修改数量");
		}else{
			 flag = true;
		 }
        return flag;
    }
	/**
	 * Returns an empty string when the price or count is empty. Example: "12.5" and "3" give 37.5, formatted
	 * as "37.50". A non-integer count throws NumberFormatException.
	 */
	private String accountSumMoney(String shop_price, String goods_num) {

		if (TextUtils.isEmpty(shop_price) || TextUtils.isEmpty(goods_num)) {
			return "";
		}
		double sum = Double.parseDouble(shop_price)
				* Integer.parseInt(goods_num);
		return decimalFormat(String.valueOf(sum));
	}

	/**
	 * description:格式化为两位小数
	 * 
	 * @return String 输入为空时返回null
	 */
	private String decimalFormat(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}

		// The "0.00" pattern always gives two decimals; for example, 37.5 becomes "37.50" and 2
		// becomes "2.00".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(Double.parseDouble(value));

	}
	
	/**
	 * Per-row countdown tied to a TextView and the key stored in that view's tag. Ticks refresh
	 * the remaining time; finishing removes the row through outMap.
	 */
	class ExpireCountDown extends CountDownTimer{
		
		private TextView timeView;
		private String expireTag;
		
		
		public void setTimeView(TextView timeView) {
			this.timeView = timeView;
		}
		public void setExpireTag(String expireTag) {
			this.expireTag = expireTag;
		}
		/**
         * @param millisInFuture
         *            表示以毫秒为单位 倒计时的总数
         *
         *            例如 millisInFuture=1000 表示1秒
         *
         * @param countDownInterval
         *            表示 间隔 多少毫秒 调用一次 onTick 方法
         *
         *            例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         *
         */
		public ExpireCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining seconds into zero-padded hours, minutes and seconds. For
			// example, 3725000 ms is 3725 s, which gives 01:02:05.
			long second = millisUntilFinished / 1000;
			String h = second/(60*60) + "";
			String m = (second%(60*60))/60 + "";
			String s = (second%(60*60))%60 + "";
			if(h.length() == 1){
				h = "0" + h;
			}
			if(m.length() == 1){
				m = "0" + m;
			}
			if(s.length() == 1){
				s = "0" + s;
			}
						
			// Writes only while the view still carries this timer's key, so a view already rebound
			// to other goods is left alone.
			if(timeView.getTag() != null && timeView.getTag().toString().equals(expireTag)){
				Integer hour = Integer.valueOf(h);
				// More than 24 hours shows whole days instead. For example, 25 hours gives 25/24 =
				// 1 followed by the day suffix, while exactly 24 hours still shows 24:00:00.
				if(hour > 24){
					timeView.setText(hour/24 + "天失效");
				}else{				
					timeView.setText(h + ":" + m + ":" + s);
				}
			}
		}
		@Override
		public void onFinish() {
			// Nothing happens when the list is empty or no view was attached.
			if(goodsList.isEmpty() || timeView == null){
				return;
			}
			// Removes the row at its recorded position, shifts the later recorded positions, then
			// redraws the list.
			if(outMap.containsKey(expireTag)){
				// Example: with keys at positions 1, 3 and 5, finishing the key at 3 removes index
				// 3, and the key at 5 moves to 4 so it still points at the same goods.
				int outPos = outMap.get(expireTag);
				outMap.remove(expireTag);
				goodsList.remove(outPos);
				for (Map.Entry<String, Integer> entry : outMap.entrySet()) {
					if (entry.getValue() > outPos) {
						entry.setValue(entry.getValue() - 1);
					}
				}
				AccountAdapter.this.notifyDataSetChanged();
			}
		}
		
	}
	/**
	 * Collects started countdowns; getView removes a timer when its view is rebound, and
	 * timerRecycle cancels and clears all the rest.
	 */
	private List<ExpireCountDown> timers = new ArrayList<ExpireCountDown>();
	
	/**
	 * Cancels every tracked countdown and empties the list, so no cancelled timer reaches onFinish
	 * and removes rows. getView starts new ones on later binds.
	 */
	public void timerRecycle(){
		
		int length = timers.size();
		for(int i = 0;i < length;++i){
			ExpireCountDown timer = timers.get(i);
			if(timer != null){
				timer.cancel();
			}
		}
		
		timers.clear();
	}

	/**
	 * Passed as "feed_back_id" when order-list mode opens the order detail screen; stays null
	 * until setFeedbackID is called.
	 */
	private String feedback_id;

	public void setFeedbackID(String feedback_id){
		this.feedback_id = feedback_id;
	}

	/**
	 * Caches the row's child views, found once per inflated view, and reused on every later bind.
	 */
	class ViewHolder {
		ImageView goodImage;
		ImageButton addButton;
		ImageButton reduceButton;
		ImageButton deleteButton;
		ScrollTextView nameText;
		TextView moneyText;
		TextView functionText;
		TextView colorText;
		TextView numsText;
		TextView numEdit;
		LinearLayout bottomLayout;
		TextView remindTimeText;
		/**
		 * The countdown currently bound to this view; getView cancels it before rebinding and sets
		 * it again only when it starts a new one.
		 */
		ExpireCountDown timer;
	}

}
