/*
 * Renders Question2Entiy questions with the content, the relative time of the last answer and two
 * tag labels. In history mode it also shows a new marker and a reply status. Tapping a row opens
 * HotQuestionActivity for that question. setHistory switches the mode; setTextData and
 * getCategoryBg choose each tag's text and background.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.module.customer.HotQuestionActivity;

import java.util.List;

public class BeautyConsultationAdapter extends BaseAdapter {

	private List<Question2Entiy> honorLists;
	private Context context;
	/**
	 * Defaults to false, so the status views stay hidden until setHistory(true) is called and the
	 * list redraws.
	 */
	private boolean isHistory;
	
	public BeautyConsultationAdapter(Context context, List<Question2Entiy> honorLists) {
		this.context = context;
		this.honorLists = honorLists;
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	@Override
	public int getCount() {
		return honorLists.size();
	}

	@Override
	public Question2Entiy getItem(int position) {
		return honorLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConsultationViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ConsultationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.beauty_list_item, null);
			
			holder.contentView = (TextView) convertView.findViewById(R.id.question_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.question_time);
			holder.newTipView = (ImageView) convertView.findViewById(R.id.tip_new);
			holder.replayStateView = (TextView) convertView.findViewById(R.id.replay_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ConsultationViewHolder) convertView.getTag();
		}
		
		Question2Entiy honorEntiy = getItem(position);
		holder.contentView.setText(honorEntiy.getQuestion_content());
		holder.timeView.setText(TimeFormatUtil.formatRelativeTime(honorEntiy.getLast_answer_time()));
		
		// Tag 1 fills nameView and tag 0 fills typeView. setTextData calls getTags().get(i) with
		// no size check, so each entry needs at least two tags.
		setTextData(holder.nameView, honorEntiy, 1);
		setTextData(holder.typeView, honorEntiy, 0);
		
		if (isHistory) {
			// The status checks below then decide the marker: it ends up visible only for status
			// 2.
			holder.newTipView.setVisibility(View.VISIBLE);
			holder.replayStateView.setVisibility(View.VISIBLE);
			if (honorEntiy.getStatus() == 2) {
				holder.newTipView.setVisibility(View.VISIBLE);
			} else {
				holder.newTipView.setVisibility(View.GONE);
			}
			
			// Status 2 uses black, status 1 uses pink and any other status uses gray. The text is
			// always getStatus_name.
			if (honorEntiy.getStatus() == 2) {
				holder.replayStateView.setTextColor(context.getResources().getColor(R.color.black));
				holder.replayStateView.setText(honorEntiy.getStatus_name());
			} else if (honorEntiy.getStatus() == 1) {
				holder.replayStateView.setTextColor(context.getResources().getColor(R.color.pba_color_pink));
				holder.replayStateView.setText(honorEntiy.getStatus_name());
			} else {
				holder.replayStateView.setTextColor(context.getResources().getColor(R.color.try_center_gray));
				holder.replayStateView.setText(honorEntiy.getStatus_name());
			}
		} else {
			// Hiding both views here also resets rows recycled from history mode.
			holder.newTipView.setVisibility(View.GONE);
			holder.replayStateView.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so a recycled view opens the question at its
		// current position. The id is read from honorLists when the click happens.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HotQuestionActivity.class);
				intent.putExtra("intent_question_hot", honorLists.get(position).getQuestion_id());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private void setTextData(TextView view, Question2Entiy entity, int i) {
		// Example: type "skin" and name N shows "#N" with a skin suffix on the fixed tag shape.
		// Any other type, including null, shows "#N" with a background chosen from the name.
		if ("skin".equals(entity.getTags().get(i).getType())) {
			view.setText("#" + entity.getTags().get(i).getName() + "肌肤");
			view.setBackgroundResource(R.drawable.circle_question_tag_shape);
		} else {
			view.setText("#" + entity.getTags().get(i).getName());
			view.setBackgroundResource(getCategoryBg(entity.getTags().get(i).getName()));
		}
	}
	
	private int getCategoryBg(String name) {
		// Names that match none of the four checks keep this green default, the same shape used
		// for the first name.
		int bgId = R.drawable.circle_question_tag_green_shape;
		if ("护肤问题".equals(name)) {
			bgId = R.drawable.circle_question_tag_green_shape;
		} else if("彩妆问题".equals(name)){
			bgId = R.drawable.circle_question_tag_hotpink_shape;
		} else if ("身体问题".equals(name)) {
			bgId = R.drawable.circle_question_tag_yellow_shape;
		} else if ("其他问题".equals(name)) {
			bgId = R.drawable.circle_question_tag_other_shape;
		}
		return bgId;
	}
	
	class ConsultationViewHolder{
		TextView contentView;
		TextView nameView;
		TextView typeView;
		TextView timeView;
		ImageView newTipView;
		TextView replayStateView;
	}
	
}
