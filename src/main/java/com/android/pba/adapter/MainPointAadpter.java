/*
 * Binds each points-mall goods entry to a row showing its name, points cost, icon, an optional
 * extra money price and an "ended" overlay. getView reuses a row's MainPointViewHolder, which
 * sizes the image views once when the row is inflated. setContent then fills the holder from the
 * entity on every bind. Tapping the goods area opens IntegralActivity only when
 * AppUtils.checkLoggedIn passes for the stored context.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.integral.IntegralActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ViewUtil;

import java.util.List;

public class MainPointAadpter extends BaseAdapter {
	private Context mContext;
	private List<IntegralMallGoodsEntity> mPoints;

	public MainPointAadpter(Context context,List<IntegralMallGoodsEntity> entityList) {
		mPoints = entityList;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of throwing.
		return mPoints != null ? mPoints.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		MainPointViewHolder viewHolder;
		if (view == null) {
			// The row is inflated with no parent, so the root's layout params from the XML are not
			// applied. The holder is built once and kept in the tag for later reuse.
			view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.item_integral_mall, null);
			viewHolder = new MainPointViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MainPointViewHolder) view.getTag();
		}
		// This runs on every bind, new or recycled. Each visibility and listener set in setContent
		// therefore overwrites whatever the previous entity left on the reused row.
		setContent(mPoints.get(index), viewHolder);
		return view;
	}

	private void setContent(IntegralMallGoodsEntity entity, MainPointViewHolder viewholder) {
		if (entity != null) {
			viewholder.nameView.setText(entity.getName());
			viewholder.descView.setText("" + entity.getNeed_point());
			ImageLoader.getInstance().displayImage(mContext, entity.getIcon() + "!appsharelist", viewholder.imageView);
			long remainTime = entity.getEnd_time();
			int exchangeNum = entity.getRemaining_num();
			// Current time in seconds, shifted by AppConfig.lastSyncTime. It is compared with the
			// entity's end time in the same unit.
			long mTime = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
			// The ended overlay is hidden only while the end time is still ahead and stock is
			// non-zero. For example, end 1000, now 900 and remaining 5 hide it; remaining 0, or an
			// end of 900, shows it.
			if (remainTime > mTime && exchangeNum != 0) {
				viewholder.exchangeEndView.setVisibility(View.GONE);
			} else {
				viewholder.exchangeEndView.setVisibility(View.VISIBLE);
			}
			viewholder.goodsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.checkLoggedIn(mContext)) {
						Intent intent = new Intent(mContext, IntegralActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
			// A price that is null, empty, "0" or "0.00" hides the money view. A value such as
			// "12.50" shows "+12.50" followed by the yuan sign.
			if(!TextUtils.isEmpty(entity.getNeed_money()) && !entity.getNeed_money().equals("0.00") && !entity.getNeed_money().equals("0")){
				viewholder.moneyView.setVisibility(View.VISIBLE);
				SpannableStringBuilder spannableStringBuilder = SpanUtil.createSmallSizeText("+"+entity.getNeed_money() + "元", 0, 1, -1, -1);
				viewholder.moneyView.setText(spannableStringBuilder);
			}else{
				viewholder.moneyView.setVisibility(View.GONE);
			}
		}
	}

	public static class MainPointViewHolder {
		TextView nameView;
		TextView descView;
		ImageView imageView;
		LinearLayout goodsLayout;
		ImageView exchangeEndView;
		TextView moneyView;
		TextView changeView;

		public MainPointViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tv_integral_name);
			descView = (TextView) view.findViewById(R.id.tv_integral_desc);
			imageView = (ImageView) view.findViewById(R.id.iv_integral_img);
			goodsLayout = (LinearLayout) view.findViewById(R.id.ll_integral_goods);
			exchangeEndView = (ImageView) view.findViewById(R.id.iv_integral_exchange_end);
			moneyView = (TextView) view.findViewById(R.id.tv_integral_money);
			changeView = (TextView) view.findViewById(R.id.tv_to_change);
			// The exchange label is made visible on every row, whatever the layout sets by
			// default.
			changeView.setVisibility(View.VISIBLE);
			
			// Two columns share the screen width minus 26dp. For example, a 1080px screen where
			// 26dp is 78px gives (1080 - 78) / 2 = 501px.
			int pageWidth = (UIApplication.ScreenWidth - ViewUtil.dpToPx(view.getContext().getApplicationContext(), 26.0F)) / 2;
			// Keeps a 350:180 aspect ratio using integer division, so 501 * 180 / 350 = 257px.
			int pageHeight = pageWidth * 180 / 350;
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = pageWidth;
			params.height = pageHeight;
			imageView.setLayoutParams(params);
			
			// The ended overlay gets the same size as the image so it covers it exactly.
			ViewGroup.LayoutParams imgParams = exchangeEndView.getLayoutParams();
			imgParams.width = pageWidth;
			imgParams.height = pageHeight;
			exchangeEndView.setLayoutParams(imgParams);
		}
	}
}
