/*
 * Fills message rows from notification entities: the body comes from the notification content for
 * action type "103" and from the target for "104", and the title comes from the entity's template
 * with its placeholders replaced. Tapping the avatar opens that member's home page, tapping the
 * row opens the shared post, and tapping reply passes the entity to the CommentListener given to
 * setCommentListener. showDialog stores the member name, share id and comment id in fields, then
 * opens a dialog whose two options both reach onClick. onClick reads those fields, so it relies on
 * showDialog having run for the right entity.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ReplyActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.MineMsgV2Entity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.Navigator;
import com.android.pba.view.CommentListener;

import java.util.List;

public class MsgAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity context;
    private List<MineMsgV2Entity> entityList;
    /**
     * Set by showDialog and read by onClick; the row click on layoutView also overwrites shareID.
     */
    private Dialog dialog;
    private String shareID;
    private String memberName;
    private String commentID;

    public MsgAdapter(Activity context, List<MineMsgV2Entity> entityList) {
        this.context = context;
        this.entityList = entityList;
    }

    /**
     * Must be set before any reply icon is tapped, since the reply click calls it without a null
     * check.
     */
    CommentListener mListener;
    @Override
    public int getCount() {
        // entityList must not be null; it is held by reference, so changes to it appear after
        // notifyDataSetChanged.
        return entityList.size();
    }

    public void setCommentListener(CommentListener listener){
        mListener = listener;
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MsgViewHolder holder;
        if (view == null) {
            holder = new MsgViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_msg,null);
            holder.avatarView = (ImageView) view.findViewById(R.id.msgAdapter_img_img);
            holder.nameView = (TextView) view.findViewById(R.id.msgAdapter_tv_name);
            holder.timeView = (TextView) view.findViewById(R.id.msgAdapter_tv_time);
            holder.contentView = (TextView) view.findViewById(R.id.msgAdapter_tv_content);
            holder.titleView = (TextView) view.findViewById(R.id.msgAdapter_tv_title);
            holder.layoutView = (LinearLayout) view.findViewById(R.id.msgAdapter_ll_layout);
            holder.replyView = (ImageView) view.findViewById(R.id.msgAdapter_reply);
            view.setTag(holder);
        } else {
            holder = (MsgViewHolder) view.getTag();
        }
        final MineMsgV2Entity entity = entityList.get(position);
        // Type "103" takes the comment text from notification_content and type "104" takes it from
        // target; an empty comment hides the content view.
        if (entity.getAction_type().equals("103")){
            if (TextUtils.isEmpty(entity.getNotification_content().getComment_content())){
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(entity.getNotification_content().getComment_content());
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }
        if (entity.getAction_type().equals("104")){
            if (TextUtils.isEmpty(entity.getTarget().getComment_content())){
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(entity.getTarget().getComment_content());
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }
        holder.nameView.setText(entity.getMember_nickname());
        holder.timeView.setText(CommonUtils.formatTimestamp(entity.getAdd_time(), "yyyy-MM-dd  HH:mm"));
        holder.titleView.setText(handlerString(entity));
        // An empty avatar URL clears the image, so a reused row does not keep the previous
        // member's avatar.
        if(!TextUtils.isEmpty(entity.getMember_figure())) {
            ImageLoader.getInstance().displayCircleImage(context, entity.getMember_figure(), holder.avatarView);
        } else {
            holder.avatarView.setImageDrawable(null);
        }
        // New listeners are set on every bind, so each captures the entity at the current position
        // rather than the one the reused view showed before.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2personal(entity.getMember_id());
            }
        });
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also stores the share id in the field that onClick reads.
                shareID = entity.getNotification_content().getShare_id();
                Intent shareIntent = new Intent(context, ShareInfoActivity.class);
                shareIntent.putExtra("share_id", shareID);
                context.startActivity(shareIntent);
            }
        });
        holder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCommentListener(entity);
            }
        });

        return view;
    }

    private String handlerString(MineMsgV2Entity entity){
        // The member name placeholder is removed (nameView shows the nickname), the share title is
        // wrapped in quotes, and the comment placeholder is filled only when comment text exists;
        // e.g. "{member_name}评论了{share_title}" with title "A" gives "评论了“ A”".
        String temString = entity.getNotification_content_template().replace("{member_name}", "");
        String tempString2 = temString.replace("{share_title}", "“ " +entity.getNotification_content().getShare_title() + "”");
        if (!TextUtils.isEmpty(entity.getNotification_content().getComment_content()))
            tempString2 = tempString2.replace("{comment_content}", entity.getNotification_content().getComment_content());
        return tempString2;
    }

    private void jump2personal(String memberID) {
        Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", memberID);
    }

    private void showDialog(MineMsgV2Entity entity) {
        // The comment id comes from notification_content for "103" and from target for "104"; for
        // any other type it keeps the value from an earlier call.
        memberName = entity.getMember_nickname();
        shareID = entity.getNotification_content().getShare_id();
        if (entity.getAction_type().equals("103")) {
            commentID = entity.getNotification_content().getComment_id();
        } else if (entity.getAction_type().equals("104")) {
            commentID = entity.getTarget().getComment_id();
        }
        dialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_msg, null);
        dialog.setContentView(view);
        // Both dialog options are routed to this adapter's onClick.
        dialog.getWindow().findViewById(R.id.msgDialog_tv_reply).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.msgDialog_tv_showDetail).setOnClickListener(this);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each option opens a screen with the values stored by showDialog and then dismisses the
        // dialog; reply passes the share id, comment id and name, while detail passes only the
        // share id.
        switch (v.getId()) {
            case R.id.msgDialog_tv_reply: {
                Intent replyIntent = new Intent(context, ReplyActivity.class);
                replyIntent.putExtra("shareID", shareID);
                replyIntent.putExtra("commentID", commentID);
                replyIntent.putExtra("name", memberName);
                context.startActivity(replyIntent);

                dialog.dismiss();
                break;
            }
            case R.id.msgDialog_tv_showDetail: {
                Intent detailIntent = new Intent(context, ShareInfoActivity.class);
                detailIntent.putExtra("share_id", shareID);
                context.startActivity(detailIntent);
                dialog.dismiss();
                break;
            }
        }
    }

    private static final class MsgViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView titleView;
        public LinearLayout layoutView;
        public ImageView replyView;
    }
}
