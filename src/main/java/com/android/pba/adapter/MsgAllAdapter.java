package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MineMsgExActivity;
import com.android.pba.activity.MsgAllActivity;
import com.android.pba.activity.MsgAtActivity;
import com.android.pba.activity.MsgSysActivity;
import com.android.pba.activity.PrivateSendActivity;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.MsgAllEntity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AppUtils;
import com.android.pba.util.TimeFormatUtil;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.third.widget.BadgeView;

import java.util.List;

/**
 * Combined message list. Rows whose entity carries a private letter (getPme non-null) show the
 * private layout, and all others show a category row chosen by getType(). Both layouts live in one
 * inflated view and are switched on each bind.
 */
public class MsgAllAdapter extends BaseAdapter {

    private List<MsgAllEntity> mList;
    private Context mContext;

    /**
     * The list is held by reference and must be non-null, because getCount reads its size.
     */
    public MsgAllAdapter(Context context, List<MsgAllEntity> pmeList) {
        mList = pmeList;
        mContext = context;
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

    class MsgAllViewHolder{
        ImageView headerIcon;
        ImageView tipIcon;
        TextView contentText;
        BadgeView tipBadge,unreadBadge;
        TextView privateName;
        TextView privateTime;
        ImageView privateImage;
        EmojiconTextView privateContent;
        RelativeLayout messageItem;
        LinearLayout privateLayout;
    }

    /**
     * Caches both halves of adapter_msg_all once per inflated view. Both badges start hidden, so a
     * fresh view shows no count until a bind sets one.
     */
    private void initView(View convertView, MsgAllViewHolder viewHolder){
        //私信
        viewHolder.privateImage = (ImageView) convertView.findViewById(R.id.private_image);
        viewHolder.privateName = (TextView) convertView.findViewById(R.id.private_name);
        viewHolder.privateTime = (TextView) convertView.findViewById(R.id.private_time);
        viewHolder.privateContent = (EmojiconTextView) convertView.findViewById(R.id.private_content);

        //系统消息
        viewHolder.headerIcon = (ImageView) convertView.findViewById(R.id.icon_header);
        viewHolder.tipIcon = (ImageView) convertView.findViewById(R.id.icon_tip);
        viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
        viewHolder.tipBadge = (BadgeView) convertView.findViewById(R.id.txt_tip);
        viewHolder.unreadBadge = (BadgeView) convertView.findViewById(R.id.msg_txt_tip);

        viewHolder.tipBadge.hide();
        viewHolder.unreadBadge.hide();

        viewHolder.messageItem = (RelativeLayout) convertView.findViewById(R.id.honor_list_item);
        viewHolder.privateLayout = (LinearLayout) convertView.findViewById(R.id.msg_layout);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        MsgAllViewHolder viewHolder = null;
        // Views are recycled, so everything below, click listeners included, is reassigned on
        // every bind, not only on inflate.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_msg_all,null);
            viewHolder = new MsgAllViewHolder();
            initView(convertView,viewHolder);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MsgAllViewHolder) convertView.getTag();
        }

        final MsgAllEntity msgAllEntity = mList.get(position);

        // Exactly one layout is visible. The other is set GONE each time because a recycled view
        // may come from the other kind of row.
        if(msgAllEntity.getPme() != null){//私信
            viewHolder.messageItem.setVisibility(View.GONE);
            viewHolder.privateLayout.setVisibility(View.VISIBLE);

            final PrivateMsgEntity pme = msgAllEntity.getPme();
            setUiData(pme,viewHolder);
            // Opens the conversation with a ContactEntity built from the letter's member id,
            // nickname and figure, passed under "private_send_contact".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PrivateSendActivity.class);
                    ContactEntity contact = new ContactEntity();
                    contact.setMember_id(msgAllEntity.getPme().getMember_id());
                    contact.setMember_nickname(msgAllEntity.getPme().getMember_nickname());
                    contact.setMember_figure(msgAllEntity.getPme().getMember_figure());
                    intent.putExtra("private_send_contact", contact);
                    mContext.startActivity(intent);

                    // Marks only the entity as read. The badge on screen changes on the next bind
                    // of this row.
                    msgAllEntity.getPme().setUnread("0");
                }
            });

            // The context must be a MsgAllActivity, because the long press is forwarded to it with
            // the member id and row position.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((MsgAllActivity)mContext).onLongClick(msgAllEntity.getPme().getMember_id(),position);
                    return false;
                }
            });
        }else{//各种消息

            viewHolder.messageItem.setVisibility(View.VISIBLE);
            viewHolder.privateLayout.setVisibility(View.GONE);

            setTypeItem(msgAllEntity,viewHolder);

            // Captured so the click handler can switch this row from count badge to tip icon at
            // once, without waiting for a rebind.
            final BadgeView tip = viewHolder.tipBadge;
            final ImageView icon = viewHolder.tipIcon;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getType() must hold a decimal integer, or Integer.valueOf throws. Values
                    // outside 1–4 do nothing on click.
                    switch (Integer.valueOf(msgAllEntity.getType())){
                        case 1://@消息
                            Intent intent1 = new Intent(mContext, MsgAtActivity.class);
                            mContext.startActivity(intent1);
                            tip.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            break;
                        case 2://评论消息
                            Intent intent2 = new Intent(mContext,MineMsgExActivity.class);
                            mContext.startActivity(intent2);
                            tip.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            break;
                        case 3://系统消息
                            Intent intent3 = new Intent(mContext, MsgSysActivity.class);
                            mContext.startActivity(intent3);
                            tip.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            break;
                        case 4://客服中心
                            tip.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            com.taobao.openimui.CustomerServiceLauncher.getInstance().startDefaultChat(mContext);
                            break;
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 私信赋值
     */
    private void setUiData(PrivateMsgEntity pme,MsgAllViewHolder viewHolder) {
        // Content starting with "<img" is shown as the placeholder "[图片]" instead of the raw
        // markup. getLetter_content() must be non-null.
        viewHolder.privateContent.setText((pme.getLetter_content().startsWith("<img"))?"[图片]":pme.getLetter_content());
        viewHolder.privateName.setText(pme.getMember_nickname());
        viewHolder.privateTime.setText(TextUtils.isEmpty(pme.getLast_time()) ? "" : TimeFormatUtil.formatMonthDay(pme.getLast_time()));
        // The unread badge is hidden when the count is empty or "0". Its text is set either way.
        viewHolder.unreadBadge.setVisibility(TextUtils.isEmpty(pme.getUnread())
                || pme.getUnread().equals("0") ? View.GONE : View.VISIBLE);
        viewHolder.unreadBadge.setText(pme.getUnread());
        //头像
        ImageLoader.getInstance().displayCircleImage(mContext, pme.getMember_figure(), viewHolder.privateImage);
    }

    /**
     * 其他消息赋值
     */
    private void setTypeItem(MsgAllEntity msgAllEntity, MsgAllViewHolder viewHolder) {
        // Same type codes as the click handler: 1 @, 2 comment, 3 system, 4 service center. Other
        // values set no header background.
        switch (Integer.valueOf(msgAllEntity.getType())){
            case 1://@消息
                viewHolder.headerIcon.setBackgroundResource(R.drawable.icon_msg_at);
                break;
            case 2://评论消息
                viewHolder.headerIcon.setBackgroundResource(R.drawable.icon_msg_comment);
                break;
            case 3://系统消息
                viewHolder.headerIcon.setBackgroundResource(R.drawable.icon_msg_sys);
                break;
            case 4://客服中心
                viewHolder.headerIcon.setBackgroundResource(R.drawable.icon_msg_service);
                break;
            default:
                break;
        }
        viewHolder.contentText.setText(msgAllEntity.getName());
        // Tip icon and count badge alternate: the icon shows when no_read is empty or not above 0
        // and hides when the count is positive.
        String unReadTxt = msgAllEntity.getNo_read();
        setBadgeNum(viewHolder.tipBadge, unReadTxt);
        if(!TextUtils.isEmpty(unReadTxt)&&Integer.valueOf(unReadTxt)>0){
            viewHolder.tipIcon.setVisibility(View.GONE);
        }else{
            viewHolder.tipIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the count capped at "99+": "7" shows "7", "150" shows "99+", and "0" hides the view. A
     * null view, or a string AppUtils.isNumeric rejects, returns without changing anything.
     */
    public void setBadgeNum(TextView tipView, String num){
        if(tipView==null||!AppUtils.isNumeric(num)){
            return;
        }
        if("0".equals(num)){
            tipView.setVisibility(View.GONE);
        }else if(Integer.valueOf(num)>99){
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("99+");
        }else{
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(num+"");
        }
    }


}
