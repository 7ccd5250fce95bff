/*
 * Builds and fills chat rows for template messages whose payload is JSON with a "text" string
 * shown in a TextView. createView inflates the row once, caches its child views in a holder stored
 * as the view's tag, and attaches the avatar and send-state listeners. bindView reads that holder
 * back, so any view passed to it must come from createView. Binding finds the message at the given
 * position in the shared messages list, parses its payload, and passes the JSON "from" name to the
 * inherited bindSenderInfo and showTimeAndLine.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AppEnv;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextTemplateViewManager extends BaseTemplateViewManager {

    /**
     * Attached to the content views on every bind, with the row position as their tag, so the
     * listener can work out which message was long-pressed.
     */
    private OnLongClickListener longClickListener;
    private OnClickListener headClickListener;
    private OnClickListener sendStateClickListener;

    public TextTemplateViewManager(Context context, List<YWMessage> messages, OnLongClickListener longClickListener,
                                   OnClickListener headClickListener, OnClickListener sendStateClickListener) {
        super(context, messages);
        this.longClickListener = longClickListener;
        this.headClickListener = headClickListener;
        this.sendStateClickListener = sendStateClickListener;
    }

    @Override
    public View createView() {

        TextTemplateViewHolder holder = new TextTemplateViewHolder();
        View view = View.inflate(context, AppEnv.getResourceId("layout", "aliwx_template_text_item"), null);
        holder.contentLayout = view.findViewById(AppEnv.getResourceId("id", "content_layout"));
        holder.contentText = (TextView) view.findViewById(AppEnv.getResourceId("id", "content"));
        
        holder.showTime = (TextView) view.findViewById(AppEnv.getResourceId("id", "show_time"));
        holder.line = (ImageView) view.findViewById(AppEnv.getResourceId("id", "line"));
        
        holder.leftHead = (WXNetworkImageView) view.findViewById(AppEnv.getResourceId("id", "left_head"));
        holder.rightHead = (WXNetworkImageView) view.findViewById(AppEnv.getResourceId("id", "right_head"));
        holder.sendState = view.findViewById(AppEnv.getResourceId("id", "send_state"));
        holder.sendStateProgress = view.findViewById(AppEnv.getResourceId("id", "send_state_progress"));
        holder.leftFrom = (TextView) view.findViewById(AppEnv.getResourceId("id", "left_from"));
        holder.leftName = (TextView) view.findViewById(AppEnv.getResourceId("id", "left_name"));
        holder.rightFrom = (TextView) view.findViewById(AppEnv.getResourceId("id", "right_from"));

        // With a null listener nothing is wired, and the avatars and send-state view stay
        // unclickable.
        if (headClickListener != null) {
            holder.leftHead.setOnClickListener(headClickListener);
            holder.rightHead.setOnClickListener(headClickListener);
        }
        if (sendStateClickListener != null) {
            holder.sendState.setOnClickListener(sendStateClickListener);
        }

        // bindView casts this tag back to the holder, so it must stay the only plain tag on the
        // row view.
        view.setTag(holder);
        return view;
    }

    /**
     * Always returns true, even when the position is out of range or the message is not a
     * TemplateMessage; in those cases only the time and divider are hidden.
     */
    public boolean bindView(View view, int position, int showFlag, AvatarLoader avatarLoader) {
        TextTemplateViewHolder holder = (TextTemplateViewHolder) view.getTag();
        // The time and divider are hidden first so a recycled row never keeps the previous
        // message's; showTimeAndLine may show them again.
        holder.showTime.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        if (messages != null && position < messages.size() && holder != null) {
            YWMessage msg = messages.get(position);
            if (msg != null && msg instanceof TemplateMessage) {
                holder.contentText.setOnLongClickListener(longClickListener);
                // The position is rewritten on each bind because row views are reused for
                // different messages.
                holder.contentText.setTag(position);
                holder.contentLayout.setOnLongClickListener(longClickListener);
                holder.contentLayout.setTag(position);
                TemplateMessage tmpMsg = (TemplateMessage) msg;
                String conId = WXAPI.getInstance().getLoginUserId();
                String fromId = applyTextContent(String.valueOf(tmpMsg.getTmp()), holder, tmpMsg.getTmpid());
                // Without an avatar loader only the content is bound; the sender details, time and
                // divider are left untouched.
                if (avatarLoader != null) {
                    bindSenderInfo(avatarLoader, holder, (TemplateMessage) msg, conId, fromId);
                    showTimeAndLine(position, holder.showTime, holder.line);
                }
            }

        }
        return true;
    }

    /**
     * Only template id 20003 is handled; for any other id nothing is set and null is returned.
     * Example: {"text":"hi","from":"bob"} shows "hi" and returns "bob", while {"from":""} returns
     * null and leaves the text view as it was.
     */
    private String applyTextContent(String content, TextTemplateViewHolder holder, int tmp) {
        String showName = null;
        if (tmp == 20003 && content != null) {
            try {
                JSONObject json = new JSONObject(content);
                if (json != null) {
                    if (json.has("text")) {
                        String text = json.getString("text");
                        holder.contentText.setText(text);
                        holder.contentText.setVisibility(View.VISIBLE);
                    }
                    if (json.has("from")) {
                        String from = json.getString("from");
                        if (!TextUtils.isEmpty(from)) {
                            showName = from;
                        }
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON the error is logged and null is returned, so no sender name
                // reaches bindSenderInfo.
                LogUtil.error("TextHtmlViewManager", e.getMessage(), e);
            }
        }
        return showName;
    }


    /**
     * Adds the message text view to the shared base holder fields.
     */
    static class TextTemplateViewHolder extends BaseTemplateViewHolder {
        TextView contentText;
    }


}
