/*
 * Lists logistic tracking entries as a vertical timeline. Each row shows a remark and an accept
 * time beside a dot, with connector images above and below it. The tag passed to the constructor
 * picks the mode: ORDER_INFO_LOGISTIC styles the row for an order summary, and other tags show
 * every entry. getView picks the first, last or middle style from the position alone. Each branch
 * sets the visibilities and colors it uses, because rows are recycled.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.LogisticEntity;

import java.util.List;

/***
 * 物流信息的适配器----
 * 
 * **/
public class LogisticAdapter extends BaseAdapter {
	private List<LogisticEntity> logistic;
	private Context context;
	/**
	 * Holds one of the three constants below. The value 0 from the one-argument constructor
	 * matches none of them and behaves like the full list.
	 */
	private int tag = 0;
	public static final int ORDER_INFO_LOGISTIC = 1;
	public static final int LOGISTIC_ACTIVITY = 2;
	public static final int ORDER_INFO_LOGISTIC_CLICK = 3;

	public LogisticAdapter(Context context) {
		this.context = context;
	}

	public LogisticAdapter(Context context, List<LogisticEntity> logistic,
			int tag) {
		this.context = context;
		this.tag = tag;
		this.logistic = logistic;

	}

	@Override
	public int getCount() {
		// ORDER_INFO_LOGISTIC shows only the latest entry
		if (tag == ORDER_INFO_LOGISTIC && logistic.size() > 0) {
			return 1;
		} else {
			return logistic.size();
		}
	}

	@Override
	public Object getItem(int i) {

		return logistic.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int i, View view, ViewGroup viewgroup) {

		LogisticViewHolder holder;
		if (view == null) {
			holder = new LogisticViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.logistic_adapter, null);
			holder.lineView = view.findViewById(R.id.line);
			holder.nameView = (TextView) view.findViewById(R.id.name); // 物流信息
			holder.timeView = (TextView) view.findViewById(R.id.time); // 物流信息 时间
			holder.firstImage = (ImageView) view.findViewById(R.id.image1);
			holder.secondImage = (ImageView) view.findViewById(R.id.image2); // 物流 圆点
			holder.thirdImage = (ImageView) view.findViewById(R.id.image3);
			holder.fourthImage = (ImageView) view.findViewById(R.id.image4);

			view.setTag(holder);
		} else {
			holder = (LogisticViewHolder) view.getTag();

		}
		LogisticEntity logisticEntity = logistic.get(i);
		// A null entry keeps the recycled row's earlier texts but still gets the position styling
		// below.
		if (logisticEntity != null) {
			holder.timeView.setText(logisticEntity.getAccept_time());
			holder.nameView
					.setText(TextUtils.isEmpty(logisticEntity.getRemark())?"":logisticEntity.getRemark());

		}
		// Position 0 is tested first, so in a one-entry list the only row gets the first-row style
		// and keeps its connector line visible.
		if (i == 0) {
			// 第一个
			holder.firstImage.setVisibility(View.INVISIBLE);
			holder.secondImage.setImageResource(R.drawable.logistic_first_icon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			// In order summary mode the time turns gray and the lower connector image is hidden,
			// since a non-empty list shows only this row.
			if (tag == ORDER_INFO_LOGISTIC) {
				holder.timeView.setTextColor(context.getResources().getColor(
						R.color.content_gray));
				holder.fourthImage.setVisibility(View.INVISIBLE);

			} else {
				holder.timeView.setTextColor(context.getResources().getColor(
						R.color.pba_color_red));
				holder.fourthImage.setVisibility(View.VISIBLE);

			}

			holder.lineView.setVisibility(View.VISIBLE);

		} else if (i == logistic.size() - 1) {
			// 最后一个
			holder.fourthImage.setVisibility(View.INVISIBLE);
			// The last row hides the lower connector and the line, which ends the timeline.
			holder.secondImage.setImageResource(R.drawable.logistic_gray_icon);
			holder.firstImage.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.content_gray));
			holder.timeView.setTextColor(context.getResources().getColor(
					R.color.content_gray));
			holder.lineView.setVisibility(View.GONE);

		} else {
			// 中间位置
			holder.firstImage.setVisibility(View.VISIBLE);
			// Middle rows show both connector images, the gray dot and the line, so the timeline
			// runs through them.
			holder.fourthImage.setVisibility(View.VISIBLE);
			holder.secondImage.setImageResource(R.drawable.logistic_gray_icon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.content_gray));
			holder.timeView.setTextColor(context.getResources().getColor(
					R.color.content_gray));
			holder.lineView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	class LogisticViewHolder {
		View lineView;
		TextView nameView;
		TextView timeView;
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
		ImageView fourthImage;

	}

}
