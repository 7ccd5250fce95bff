/*
 * Shows message entries as comment rows. Each row gets the nickname, the add time formatted with a
 * fixed pattern and the comment text, and rows are reused through a holder on the row tag. The
 * holder also finds header, content-image and parent-reply views, but getView writes nothing into
 * them, so they keep what the layout sets. The list is kept by reference and read directly by
 * getCount and getView.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.CommonUtils;
import com.android.pba.entity.MineMsgEntity;

import java.util.List;

public class MineMsgAdapter extends BaseAdapter{
	private List<MineMsgEntity> entityList;
	private Activity context;
	 
	/**
	 * The Activity is only used to get a LayoutInflater for rows.
	 */
	public MineMsgAdapter(Activity context, List<MineMsgEntity> entityList) {
		super();
		this.context = context;
		this.entityList = entityList;
	}
	
	@Override
	public int getCount() {
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineMsgViewHolder holder;
		// The holder is built once per inflated row. Recycled rows get it back from the tag, which
		// saves ten findViewById lookups.
		if (convertView == null) {
			holder = new MineMsgViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment,null);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.comment_header_image);
			holder.detailIcon = (TextView) convertView.findViewById(R.id.comment_detail_icon);
			holder.content = (TextView) convertView.findViewById(R.id.comment_conent);
			holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.parentName = (TextView) convertView.findViewById(R.id.parent_Name);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.parent_reply_layout);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.comment_cotent_image);
			holder.parentImage = (ImageView) convertView.findViewById(R.id.parent_image);
			holder.parentContent = (TextView) convertView.findViewById(R.id.parent_comment_conent);
			convertView.setTag(holder);
		}else {
			holder = (MineMsgViewHolder) convertView.getTag();
		}
		MineMsgEntity entity = entityList.get(position);
		holder.userName.setText(entity.getMember_nickname());
		// The pattern "yyyy-MM-dd  HH:mm" puts two spaces between date and time.
		holder.time.setText(CommonUtils.formatTimestamp(entity.getAdd_time(), "yyyy-MM-dd  HH:mm"));
		holder.content.setText(entity.getComment_content());
		return convertView;
	}
	
	/**
	 * Declared static, so holders keep no reference to the adapter.
	 */
	private static final class MineMsgViewHolder{
		 public ImageView headerImage;
	     public ImageView contentImage;
	     public LinearLayout replyLayout;
	     //叠加的回复
	     public TextView parentName;
	     public TextView parentContent;
	     public ImageView parentImage;
	     
	     public TextView detailIcon;
	     public TextView content;
	     public TextView time;
	     public TextView userName;
	}

}
