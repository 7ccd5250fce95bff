/*
 * Binds a list of bargain-sale goods to list rows, inflating each row once and caching its child
 * views in a ViewHolder kept as the view tag. getView reuses or inflates a row and initData fills
 * it. It sets the image, struck-through price, bargain limit, name and end time, then picks the
 * row's look from the item's status code. For items still on sale, setProgress sizes a bar by the
 * remaining count. Tapping a row opens CurMerchantActivity with the item's id unless the status is
 * 0.
 */
package com.android.pba.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.TimeUtils;
import com.android.pba.util.ToastUtil;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.util.List;

public class CutAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so recycled rows skip the view lookups; it is filled once by
	 * initView when the row is inflated.
	 */
	static class ViewHolder {
		ImageView image;
		TextView goodName;
		TextView money;
		TextView moneyStr;
		TextView seekUpText;// 剩余数量或活动状态;
		TextView time;// 时间;
		View bgView;
		View progressView;
	}

	/**
	 * Backing list read directly by getCount and getView; it is held as passed in, so callers that
	 * change it must notify the adapter.
	 */
	private List<GoodsList> gls;
	private Context context;

	public CutAdapter(Context context, List<GoodsList> list) {
		this.context = context;
		this.gls = list;
	}

	@Override
	public int getCount() {

		return gls.size();
	}

	/**
	 * Rows are looked up by position from gls inside getView rather than through getItem or
	 * getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Runs only for newly inflated rows, so each lookup here happens once per row view.
	 */
	private void initView(View view, ViewHolder viewHolder) {
		viewHolder.image = (ImageView) view.findViewById(R.id.cut_image);
		viewHolder.goodName = (TextView) view.findViewById(R.id.cut_good_name);
		viewHolder.money = (TextView) view.findViewById(R.id.cut_money);
		viewHolder.moneyStr = (TextView) view
				.findViewById(R.id.cut_mongey_str);
		viewHolder.seekUpText = (TextView) view
				.findViewById(R.id.cut_seek_upText);
		viewHolder.time = (TextView) view.findViewById(R.id.cut_time);
		viewHolder.bgView = view.findViewById(R.id.bg_view);
		viewHolder.progressView = view.findViewById(R.id.progress_view);
		viewHolder.image.setOptionType(2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = null;
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available; the new row stores its holder as
		// the tag so the else branch can recover it.
		if (convertView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.adapter_cut, null);
			viewHolder = new ViewHolder();
			initView(rootView, viewHolder);
			rootView.setTag(viewHolder);
		} else {
			rootView = convertView;
			viewHolder = (ViewHolder) rootView.getTag();
		}
		final GoodsList goods = gls.get(position);
		initData(viewHolder, goods);
		// The listener is replaced on every bind because a recycled row must act on the goods item
		// at its current position, captured here as final.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 0 is the state the row labels as not yet started; any other status opens
				// the detail screen and passes the item id under the key cut_id.
				if (goods.getStatus() == 0) {
					ToastUtil.show("活动尚未开始");
				} else {
					Intent i = new Intent(context, CurMerchantActivity.class);
					i.putExtra("cut_id", goods.getId());
					context.startActivity(i);
				}
			}
		});
		return rootView;
	}

	// 用布局加载数据;
	private void initData(ViewHolder viewHolder, GoodsList goods) {
		// 加载商品图片;
		ImageLoader.getInstance().displayImage(context, goods.getGoods_list_pic(),
				viewHolder.image);
		// 设置价格样式中间带有删除线;
		viewHolder.money.setPaintFlags(viewHolder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// 设置商品价格;
		viewHolder.money.setText("\u00a5" + goods.getGoods_price());
		// 设置可砍价值;
		viewHolder.moneyStr.setText("最多可砍价至" + goods.getBargain_max() + "元");
		// 设置商品的名称;
		viewHolder.goodName.setText(goods.getGoods_name());
		// 设置时间;
		viewHolder.time.setText("结束时间：" + TimeUtils.formatTime(goods.getEffective_end_time()));
		
		// Statuses 2 and 3 share the same background and differ only in the label; each of these
		// branches hides the progress bar.
		if (goods.getStatus() == 2) {
			viewHolder.bgView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			viewHolder.seekUpText.setText("全部抢光");
			viewHolder.seekUpText.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.progressView.setVisibility(View.GONE);
			
		} else if (goods.getStatus() == 0) {
			viewHolder.bgView.setBackgroundResource(R.drawable.green_bg_n);
			viewHolder.seekUpText.setText("尚未开始");
			viewHolder.seekUpText.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.progressView.setVisibility(View.GONE);
		} else if (goods.getStatus() == 3) {
			viewHolder.bgView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			viewHolder.seekUpText.setText("活动结束");
			viewHolder.seekUpText.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.progressView.setVisibility(View.GONE);
		} else {
			// Any other status, including unknown codes, is shown as in progress: the label reads
			// remaining over total and the bar is resized.
			viewHolder.bgView.setBackgroundResource(R.drawable.upload_bg);
			viewHolder.seekUpText.setText(goods.getGoods_ramain() + "/"
					+ goods.getGoods_total() + "件");
			viewHolder.seekUpText.setTextColor(context.getResources().getColor(R.color.black));
			setProgress(viewHolder, goods);
		}
	}

	/**
	 * Sets the bar's pixel width to the remaining share of the space left after taking 158dp from
	 * the screen width; with 600px available, 3 remaining of 10 gives 3*600/10 = 180px.
	 */
	private void setProgress(ViewHolder viewHolder, GoodsList goods) {
		
		int totalCount = goods.getGoods_total();
		int willCutCount = goods.getGoods_ramain();
		

		int totalWidth = UIApplication.ScreenWidth 
				- DensityUtils.dip2px(context, 158.0F);
		
		System.out.println("---原来得长度 = " + totalWidth);
		
		// 整数除法，结果再转为浮点数
		float width = willCutCount * totalWidth / totalCount;
		
		int willCutWidth = Math.round(width);
		
		
		// Caps the bar at the full width when the remaining count exceeds the total; for example,
		// 12 of 10 gives 720px on 600px and is clipped to 600.
		if (willCutWidth > totalWidth) {
			willCutWidth = totalWidth;
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.progressView.getLayoutParams();
		layoutParams.width = willCutWidth;
		viewHolder.progressView.setLayoutParams(layoutParams);
		// Made visible here because the other status branches hide the bar, and a recycled row may
		// have been hidden for an earlier item.
		viewHolder.progressView.setVisibility(View.VISIBLE);
	}
}
