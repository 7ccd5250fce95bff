/*
 * Binds a list of daily makeup entries into RecyclerView cards. Each card shows a cover image
 * sized to half the screen width, a title and a month-day date. The adapter keeps the caller's
 * list rather than a copy, so getItemCount and every bind read whatever that list holds at that
 * moment. Tapping a card's image opens the makeup detail screen and passes it the tapped position
 * and the whole list.
 */
package com.android.pba.module.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.util.ViewUtil;
import com.joooonho.SelectableRoundedImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailyMakeupAdapter extends RecyclerView.Adapter<DailyMakeupAdapter.DailyMakeupViewHolder> {

	private List<DailyMakeUpEntity> makeups;
	private Context context;

	public DailyMakeupAdapter(Context context, List<DailyMakeUpEntity> makeups) {
		this.context = context;
		this.makeups = makeups;
	}

	@Override
	public DailyMakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_daily_makeup, null);
		DailyMakeupViewHolder childViewHolder = new DailyMakeupViewHolder(view);
		childViewHolder.setIsRecyclable(true);
		return childViewHolder;
	}

	@Override
	public void onBindViewHolder(DailyMakeupViewHolder holder, final int position) {
		// Only the first picture entry is used, and its inner list holds the URL at index 0, the
		// width at 2 and the height at 3. With no pictures all three stay empty, so the height is
		// left unchanged and the image URL is just the suffix.
		final DailyMakeUpEntity entity = makeups.get(position);
		String pic = "", width = "", height = "";
		if (entity.getMakeup_pics() != null && !entity.getMakeup_pics().isEmpty()) {
			pic = entity.getMakeup_pics().get(0).get(0);
			width = entity.getMakeup_pics().get(0).get(2);
			height = entity.getMakeup_pics().get(0).get(3);
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		// The card width is half the screen minus 15 dp. The height keeps the picture's aspect
		// ratio and multiplies before it divides so integer division loses less. For example, with
		// w at 495 and an 800x1200 picture, h = 1200*495/800 = 742.
		int w = UIApplication.ScreenWidth / 2 - ViewUtil.dpToPx(context, 15);
		if (!width.isEmpty() && !height.isEmpty()) {
			int h = Integer.parseInt(height) * w / Integer.parseInt(width);
			layoutParams.height = h;
		}
		holder.image.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImageWithDefaults(context, pic + "!appsharelist", holder.image);

		holder.orderIcon.setVisibility(View.VISIBLE);
		holder.orderNum.setVisibility(View.GONE);
		holder.orderIcon.setVisibility(View.GONE);
		holder.orderNum.setVisibility(View.GONE);
		holder.description.setText(entity.getMakeup_title());

		// add_time holds epoch seconds as a string; multiplying by 1000 gives the milliseconds
		// Date expects, which are then shown as month-day in the device's default time zone.
		long dataStr = Long.parseLong((entity.getAdd_time())) * 1000;
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
		String date = sf.format(new Date(dataStr));

		holder.contentName.setText(date);
		holder.supportNum.setVisibility(View.GONE);

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MakeupDetailActivity.class);
				// position is the value captured at bind time. The list is cast to Serializable,
				// so the caller's List implementation must be serializable or the cast throws
				// ClassCastException.
				intent.putExtra("select_position", position);
				intent.putExtra("makeup_list", (Serializable) makeups);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return makeups.size();
	}

	static class DailyMakeupViewHolder extends RecyclerView.ViewHolder {
		public SelectableRoundedImageView image;
		public ImageView orderIcon;
		public TextView orderNum;
		public EmojiconTextView description;
		public TextView contentName;
		public TextView supportNum;

		public DailyMakeupViewHolder(View itemView) {
			super(itemView);
			image = (SelectableRoundedImageView) itemView.findViewById(R.id.water_item);
			orderIcon = (ImageView) itemView.findViewById(R.id.image_order);
			orderNum = (TextView) itemView.findViewById(R.id.order_num);
			description = (EmojiconTextView) itemView.findViewById(R.id.content_description);
			contentName = (TextView) itemView.findViewById(R.id.content_name);
			supportNum = (TextView) itemView.findViewById(R.id.support_num);
		}
	}
}
