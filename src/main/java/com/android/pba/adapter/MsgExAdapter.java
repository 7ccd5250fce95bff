/*
 * Binds a list of message entities to rows of the adapter_msg_ex layout in one of two modes,
 * COMMENT or AT, fixed when the adapter is built. getView inflates a row, keeps its child views in
 * a holder and sets the mode's visibility once per inflated row. On every call it then fills in
 * the name, level badge, time, avatar, source, parent and target texts, and attaches click
 * handlers. These open the member's home page or the source item's detail screen, or pass the
 * row's entity to the registered reply listener. A separate dialog path stores a member name,
 * share id and comment id in fields during showDialog, and the dialog's buttons read them in
 * onClick.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DynamicInfoActivity;
import com.android.pba.activity.ReplyActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.MineMsgV2Entity;
import com.android.pba.entity.MineMsgV3Entity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class MsgExAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Kept as passed to the constructor, not copied; getCount and getItem read this same list on
     * every call.
     */
    private List<MineMsgV3Entity> entityList;
    /**
     * Holds the latest dialog created by showDialog so that onClick can dismiss it.
     */
    private Dialog dialog;
    private Activity context;

    /**
     * These three fields are written by showDialog and read by onClick, so they always reflect the
     * most recent dialog.
     */
    private String memberName;
    private String shareID;
    private String commentID;

    /**
     * Stored as the row's tag so a recycled row reuses these references instead of calling
     * findViewById again.
     */
    private static final class MsgExViewHolder {
        EmojiconTextView targetText;
        EmojiconTextView parentText;
        EmojiconTextView sourceText;
        public TextView nameText;
        public TextView timeText;
        public ImageView avatarImage;
        public View replyView;
        public View sourceView;
        public TextView tipText;
        public TextView atTimeText;
    }

    /**
     * Mode values that getView compares against mType; they decide which time view, tip and reply
     * controls a row shows.
     */
    public static int COMMENT = 0;//普通评论列表
    public static int AT = 1;//@列表
    private int mType = COMMENT;
    /**
     * Called from the reply view's click handler, so it must be set through setOnReplyListen
     * before a row's reply control is tapped.
     */
    private MsgExReplyListener mOnReplyListen;


    /**
     * The type should be COMMENT or AT; with any other value getView logs an error and returns
     * null for a newly inflated row.
     */
    public MsgExAdapter(Activity context, List<MineMsgV3Entity> st_entityList, int type) {
        this.context = context;
        this.entityList = st_entityList;
        mType = type;
    }

    public void setOnReplyListen(MsgExReplyListener listener) {
        mOnReplyListen = listener;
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
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgExViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MsgExViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_msg_ex, null);
            viewHolder.avatarImage = ((ImageView) convertView.findViewById(R.id.msgAdapter_img_img));
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.msgAdapter_tv_name));
            viewHolder.timeText = ((TextView) convertView.findViewById(R.id.msgAdapter_tv_time));
            viewHolder.tipText = (TextView) convertView.findViewById(R.id.txt_tip);
            viewHolder.atTimeText = (TextView) convertView.findViewById(R.id.txt_at_time);

            viewHolder.targetText = ((EmojiconTextView) convertView.findViewById(R.id.etxt_target));
            viewHolder.parentText = ((EmojiconTextView) convertView.findViewById(R.id.etxt_parent));
            viewHolder.sourceText = ((EmojiconTextView) convertView.findViewById(R.id.etxt_source));

            // This looks up the same etxt_source view as sourceText; this reference is used only
            // to attach the click handler.
            viewHolder.sourceView = convertView.findViewById(R.id.etxt_source);
            viewHolder.replyView = convertView.findViewById(R.id.msgAdapter_reply);

            // Visibility is set only at inflation, which works because mType never changes after
            // construction and recycled rows come from this adapter.
            if (mType == AT) {
                viewHolder.replyView.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout_comemnt).setBackgroundColor(context.getResources().getColor(R.color.pba_color_white));
                viewHolder.timeText.setVisibility(View.GONE);
            } else if (mType == COMMENT) {
                viewHolder.atTimeText.setVisibility(View.GONE);
                viewHolder.tipText.setVisibility(View.GONE);
            } else {
                Logger.logError("MsgExAdapter", "type is null");
                return null;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsgExViewHolder) convertView.getTag();
        }


        final MineMsgV3Entity entity = entityList.get(position);
        // The action type picks the tip text: "105" gives the share tip, "111" gives the makeup
        // tip, and any other value gives the dynamic tip. The text is set in both modes, but the
        // tip view is hidden in COMMENT mode.
        if (entity.getAction_type().equals("105")) {
            viewHolder.tipText.setText("发表了分享提醒我查看");
        } else if (entity.getAction_type().equals("111")){
            viewHolder.tipText.setText("发布了妆容提醒我查看");
        } else {
            viewHolder.tipText.setText("发表了动态提醒我查看");
        }

        String content = entity.getSource().getShare_title();
        String member = entity.getSource().getMember_nickname();
        // Cleared first because a recycled row still holds the previous item's text.
        viewHolder.sourceText.setText("");
        if (!TextUtils.isEmpty(content)) {
            viewHolder.sourceText.setVisibility(View.VISIBLE);
            if (mType == AT) {
                viewHolder.sourceText.setText(content);
            } else if (mType == COMMENT) {

                // In COMMENT mode the source author is put in front, so nickname "x" and title "y"
                // display as "x: y".
                viewHolder.sourceText.setText(member + ": " + content);
            }
        }

        viewHolder.parentText.setText("");
        // Declared outside the parent block so the target line below can reuse the same colored
        // name.
        String parentName = "";
        if (entity.getParent() != null) {
            String parentContent = entity.getParent().getComment_content();
            // The font tag makes Html.fromHtml render the parent's nickname in the pink #ff82ab.
            parentName = "<font color='#ff82ab'>" + entity.getParent().getMember_nickname() + "</font>";
            // Whether the parent line shows depends on the target's comment content, not on the
            // parent's.
            if (TextUtils.isEmpty(entity.getTarget().getComment_content())) {
                viewHolder.parentText.setVisibility(View.GONE);
            } else {
                viewHolder.parentText.setVisibility(View.VISIBLE);
                viewHolder.parentText.setText(Html.fromHtml(parentName + ": " + parentContent));
            }
        } else {
            viewHolder.parentText.setVisibility(View.GONE);
        }

        viewHolder.targetText.setText("");
        if (entity.getTarget() != null) {
            String targetContent = entity.getTarget().getComment_content();
            String targetName = entity.getTarget().getMember_nickname();

            if (!TextUtils.isEmpty(targetContent)) {
                viewHolder.targetText.setVisibility(View.VISIBLE);
                // When there is a parent, the target is shown as a reply. For parent nickname P
                // and content C, the HTML "回复<font…>P</font>: C" renders as the reply prefix, then
                // a pink P, then ": C".
                if (entity.getParent() != null) {
                    viewHolder.targetText.setText(Html.fromHtml("回复" + parentName + ": " + targetContent));
                } else {
                    viewHolder.targetText.setText(targetContent);
                }
            }
        } else {
            viewHolder.targetText.setVisibility(View.GONE);
        }

        // The level badge is applied in both branches, so a member with no nickname still shows
        // the badge next to empty text.
        String name = entity.getMember_nickname();
        if (!TextUtils.isEmpty(name)) {
            viewHolder.nameText.setText(name + " ");
            LevelBadgeUtils.setLevelIcon(context, viewHolder.nameText, entity.getMember_rank());
        } else {
            viewHolder.nameText.setText("");
            LevelBadgeUtils.setLevelIcon(context, viewHolder.nameText, entity.getMember_rank());
        }

        // AT rows show a relative day in atTimeText. COMMENT rows show a "yyyy-MM-dd  HH:mm"
        // timestamp plus "来自于" and the type name in timeText. An empty time leaves that view as it
        // was.
        String time = entity.getAdd_time();
        if (!TextUtils.isEmpty(time)) {
            if (mType == AT) {
                viewHolder.atTimeText.setText(TimeFormatUtil.formatRelativeDay(time));
            } else if (mType == COMMENT) {
                viewHolder.timeText.setText(CommonUtils.formatTimestamp(time, "yyyy-MM-dd  HH:mm") + "  "
                        + "来自于" + entity.getType_name());
            }
        }

        if (!TextUtils.isEmpty(entity.getMember_figure())) {
            ImageLoader.getInstance().displayCircleImage(context, entity.getMember_figure(), viewHolder.avatarImage);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous member's
            // avatar.
            viewHolder.avatarImage.setImageDrawable(null);
        }

        // Listeners are attached on every bind so each one captures the current row's final entity
        // and not a recycled one.
        viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2personal(entity.getMember_id());
            }
        });

        viewHolder.sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment type is parsed as an integer. 1 opens the share detail, 5 the
                // dynamic detail and 6 the makeup detail. Other numbers do nothing, and a
                // non-numeric value makes Integer.valueOf throw.
                String type = entity.getSource().getComment_type();
                if (!TextUtils.isEmpty(type)) {
                    switch (Integer.valueOf(type)) {
                        case 1:/*单品*/
                            String shareId = entity.getSource().getShare_id();
                            Intent intent = new Intent(context, ShareInfoActivity.class);
                            intent.putExtra("share_id", shareId);
                            context.startActivity(intent);
                            break;
                        case 5:/*动态发布流水*/
                            // The source's share id is also used as the dynamic id here and as the
                            // makeup id in case 6.
                            String dynamic_id = entity.getSource().getShare_id();
                            Intent intent_dynamic = new Intent(context, DynamicInfoActivity.class);
                            intent_dynamic.putExtra("dynamic_id", dynamic_id);
                            context.startActivity(intent_dynamic);
                            break;
                        case 6:/*妆容发布流水*/
                            String dressupId = entity.getSource().getShare_id();
                            Intent dressup_detail = new Intent(context,MakeupDetailActivity.class);
                            dressup_detail.putExtra("makeup_id", dressupId);
                            context.startActivity(dressup_detail);
                            break;
                    }
                }
            }
        });

        viewHolder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnReplyListen.onReplyClick(entity);
            }
        });

        return convertView;
    }

    /**
     * Fills a notification template. {member_name} is removed, {share_title} becomes the title
     * wrapped in quotes, and {comment_content} is replaced only when the content is non-empty. For
     * the template "{member_name}评论了{share_title}" with title T, the result is "评论了“ T”".
     */
    private String handlerString(MineMsgV2Entity entity) {
        String str = entity.getNotification_content_template();
        String replace = str.replace("{member_name}", "");

        replace = replace.replace("{share_title}", "“ " + entity.getNotification_content().getShare_title() + "”");
        if (!TextUtils.isEmpty(entity.getNotification_content().getComment_content())) {
            replace = replace.replace("{comment_content}", entity.getNotification_content().getComment_content());
        }

        return replace;
    }

    /**
     * Opens the member's home page, passing the id under the "memberId" extra.
     */
    private void jump2personal(String member_id) {
        Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", member_id);
    }

    /**
     * Action "103" takes the comment id from the notification content and "104" takes it from the
     * target. Any other action leaves commentID as the previous call set it.
     */
    private void showDialog(MineMsgV2Entity entity) {
        memberName = entity.getMember_nickname();
        shareID = entity.getNotification_content().getShare_id();

        if (entity.getAction_type().equals("103")) {
            commentID = entity.getNotification_content().getComment_id();
        } else if (entity.getAction_type().equals("104")) {
            commentID = entity.getTarget().getComment_id();
        }

        // A new dialog is built on every call, and the field is repointed to it.
        dialog = new Dialog(context, R.style.myDialog);
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_msg, null);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        View reply = window.findViewById(R.id.msgDialog_tv_reply);
        View showDetail = window.findViewById(R.id.msgDialog_tv_showDetail);
        reply.setOnClickListener(this);
        showDetail.setOnClickListener(this);

        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Serves both dialog buttons. Reply starts ReplyActivity with the stored share id, comment id
     * and name, and detail starts ShareInfoActivity with the share id. Both then dismiss the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.msgDialog_tv_reply:
                intent = new Intent(context, ReplyActivity.class);
                intent.putExtra("shareID", shareID);
                intent.putExtra("commentID", commentID);
                intent.putExtra("name", memberName);
                context.startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.msgDialog_tv_showDetail:
                intent = new Intent(context, ShareInfoActivity.class);
                intent.putExtra("share_id", shareID);
                context.startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Implemented by the hosting screen to handle a tap on a row's reply control; it receives that
     * row's entity.
     */
    public interface MsgExReplyListener {
        public void onReplyClick(MineMsgV3Entity entity);
    }

}
