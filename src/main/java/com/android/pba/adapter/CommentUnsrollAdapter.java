/*
 * Shows each Comment as a single styled line. The line is built as an HTML string and parsed with
 * Html.fromHtml into an EmojiconTextView. The sender's nickname is coloured, and so is the
 * recipient's when present, followed by the comment content.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.entity.HonorBetaListEntity.Comment;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentUnsrollAdapter extends BaseAdapter {

	/**
	 * This empty list is replaced by the constructor's argument, so it is never used for display.
	 */
	private List<Comment> mList = new ArrayList<Comment>();
	private Context mContext;

	public CommentUnsrollAdapter(Context context, List<Comment> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new CommentViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_honor_beta_comment, null);
			viewholder.commentView = (EmojiconTextView) convertView.findViewById(R.id.txt_comment);
			viewholder.lineView = convertView.findViewById(R.id.view_line);
			convertView.setTag(viewholder);
		} else {
			viewholder = (CommentViewHolder) convertView.getTag();
		}

		Comment comment = mList.get(position);
		String sendNickName = comment.getSender_member_nickname();
		String receivedNickName = comment.getRecipient_member_nickname();
		String content = comment.getComment_content();
		String html = "";
		// With no recipient the line reads "sender: content". With a recipient it reads the
		// sender, the reply word, then "recipient: content".
		if(TextUtils.isEmpty(receivedNickName)){
			// htmlEncode makes markup characters in user text show literally: content a<b becomes
			// a&lt;b and displays as a<b. String.valueOf turns a null value into the text "null"
			// instead of throwing.
			html = "<font color='#ff82ab'>"+TextUtils.htmlEncode(String.valueOf(sendNickName))+": </font>"+TextUtils.htmlEncode(String.valueOf(content));
		}else{
			html = "<font color='#ff82ab'>"+TextUtils.htmlEncode(String.valueOf(sendNickName))+"</font>";
			// The recipient name skips String.valueOf because this branch runs only when it is
			// non-empty.
			html += "回复<font color='#ff82ab'>"+TextUtils.htmlEncode(receivedNickName)+": </font>"+TextUtils.htmlEncode(String.valueOf(content));
		}
		viewholder.commentView.setText(Html.fromHtml(html));
		return convertView;
	}

	class CommentViewHolder {
		EmojiconTextView commentView;
		View lineView;
	}
}
