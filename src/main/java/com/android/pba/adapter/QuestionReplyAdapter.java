/*
 * Shows the replies to one answer as single text lines made of the replier's nickname, "回复", the
 * target's nickname and the content, built as HTML font tags and parsed with Html.fromHtml.
 * QuestionListAdapter sets the parent row's position on each bind. Tapping a reply calls
 * HotQuestionActivity.sendComment with both the parent position and the reply index.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.QuestionList;
import com.android.pba.module.customer.HotQuestionActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionReplyAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionList> questions;
	private int parentPosition;
	public QuestionReplyAdapter(Context context, List<QuestionList> questions) {
		super();
		this.context = context;
		this.questions = questions;
		if(questions == null){
			this.questions = new ArrayList<>();
		}
	}

	/**
	 * Swaps the list reference without notifying, so callers must call notifyDataSetChanged
	 * afterwards, as QuestionListAdapter does; unlike the constructor, it does not replace null.
	 */
	public void notifyDataHaveChaned(List<QuestionList> questions) {
		this.questions = questions;
	}

	/**
	 * Defaults to 0 until set; reply taps report whatever value was set last.
	 */
	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		QuestionReplyViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_question_reply, null);
			holder = new QuestionReplyViewHolder();
			holder.content = (TextView)convertView.findViewById(R.id.reply_content);
			convertView.setTag(holder);
		}else{
			holder = (QuestionReplyViewHolder)convertView.getTag();
		}
		holder.content.setText(getData(questions.get(position)));
		// parentPosition is read from the field at click time rather than captured at bind time,
		// so it follows the latest setParentPosition call.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(context instanceof HotQuestionActivity){
					((HotQuestionActivity)context).sendComment(parentPosition, position, true);
				}
			}
		});
		return convertView;
	}

	static class QuestionReplyViewHolder{
		TextView content;
	}
	
	/**
	 * String.valueOf turns null fields into "null", and htmlEncode escapes each value so user text
	 * shows literally instead of being read as markup; the four segments alternate pink and grey
	 * with no separators between them.
	 */
	private Spanned getData(QuestionList question) {
		StringBuilder builder = new StringBuilder();
		builder.append("<font color='#ff82ab'>").append(TextUtils.htmlEncode(String.valueOf(question.getUser_nickname()))).append("</font>");
		builder.append("<font color='#535353'>").append("回复").append("</font>");
		builder.append("<font color='#ff82ab'>").append(TextUtils.htmlEncode(String.valueOf(question.getReply_to_user_nickname()))).append("</font>");
		builder.append("<font color='#535353'>").append(TextUtils.htmlEncode(String.valueOf(question.getAnswer_content()))).append("</font>");
		return Html.fromHtml(builder.toString());
	}
}
