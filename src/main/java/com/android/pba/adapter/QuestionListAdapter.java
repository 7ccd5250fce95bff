/*
 * Lists QuestionList answers, each with avatar, nickname, relative time, content, a marker shown
 * when the root answer id is "1", and a nested non-scrolling list of replies. Each row reuses its
 * nested QuestionReplyAdapter, handing it the new reply list and the row position so that reply
 * taps can report both indices. Taps on the content or nickname call
 * HotQuestionActivity.sendComment with the row position; in any other context they do nothing.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.QuestionList;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.customer.HotQuestionActivity;
import com.android.pba.view.ImageView;
import com.android.pba.view.UnScrollListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionList> questions;
	public QuestionListAdapter(Context context, List<QuestionList> questions) {
		super();
		this.context = context;
		this.questions = questions;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(questions == null){
			this.questions = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Every position gives a null item and an id of 0, so callers must read answers from their
		// own list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		QuestionViewHolder holder;
		if(convertView == null){
			holder = new QuestionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_question_list,null);
			holder.headerImage = (ImageView)convertView.findViewById(R.id.question_header_image);
			holder.userName = (TextView)convertView.findViewById(R.id.question_user_name);
			holder.beautyText = (TextView)convertView.findViewById(R.id.beauty_text);
			holder.time = (TextView)convertView.findViewById(R.id.question_header_time);
			holder.content = (TextView)convertView.findViewById(R.id.question_content_text);
			holder.replyList = (UnScrollListView)convertView.findViewById(R.id.reply_listview);
			// Applied once per inflated row, since recycled rows keep the setting.
			holder.headerImage.setOptionType(3);
			convertView.setTag(holder);
		}else{
			holder = (QuestionViewHolder)convertView.getTag();
		}
		QuestionList question = questions.get(position);
		ImageLoader.getInstance().displayCircleImage(context, question.getUser_avatar(), holder.headerImage);
		holder.userName.setText(question.getUser_nickname());
		holder.time.setText(TimeFormatUtil.formatRelativeTime(question.getAdd_time()));
		holder.content.setText(question.getAnswer_content());
		// Only the exact string "1" shows the marker; null or any other value hides it.
		holder.beautyText.setVisibility("1".equals(question.getRoot_answer_id())?View.VISIBLE:View.GONE);
		if(question.getReply_list() == null || question.getReply_list().isEmpty()){
			holder.replyList.setVisibility(View.GONE);
		}else{
			holder.replyList.setVisibility(View.VISIBLE);
			// A recycled row's reply list keeps its adapter, so the new replies are swapped into
			// it in place instead of creating a new adapter on each bind.
			QuestionReplyAdapter replyAdapter = (QuestionReplyAdapter)holder.replyList.getAdapter();
			if(replyAdapter == null){
				replyAdapter = new QuestionReplyAdapter(context, question.getReply_list());
				holder.replyList.setAdapter(replyAdapter);
			}else{
				replyAdapter.notifyDataHaveChaned(question.getReply_list());
				replyAdapter.notifyDataSetChanged();
			}
			// Refreshed on every bind, because a recycled reply adapter would otherwise report the
			// row it showed before.
			replyAdapter.setParentPosition(position);
		}
		holder.content.setOnClickListener(getOnClickListener(position));
		holder.userName.setOnClickListener(getOnClickListener(position));
		return convertView;
	}

	/**
	 * Passes -1 in the reply slot, where QuestionReplyAdapter passes a reply index of 0 or more,
	 * so the activity can tell a tap on the answer from a tap on a reply.
	 */
	private View.OnClickListener getOnClickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(context instanceof HotQuestionActivity){
					((HotQuestionActivity)context).sendComment(position, -1, true);
				}
			}
		};
	}


	static class QuestionViewHolder{
		ImageView headerImage;
		TextView userName,beautyText,time,content;
		UnScrollListView replyList;
	}
}
