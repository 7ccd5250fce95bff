/*
 * Binds a list of private messages to chat-style rows, each row showing either a customer bubble
 * or a service bubble. getView recycles rows through DialogViewHolder, which initView fills once.
 * It then decides whether to show the time separator by comparing each message with the next one
 * in the list. Image messages are recognised by an "<img" prefix and go through
 * setContentImageView, which pulls out the src value and attaches an ActionClickListener for
 * preview; the error icon gets a listener of the other action type. The adapter keeps the caller's
 * list itself rather than a copy.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.PrivateSendActivity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 私信详情适配器
 */
public class PrivateDialogAdapter extends BaseAdapter {
    private static final String TAG = PrivateDialogAdapter.class.getSimpleName();
    private Context context;
    /**
     * Messages in display order; getView compares each entry with the one at the next index, so
     * the order decides where separators appear.
     */
    private List<PrivateMsgEntity> msgs;

    public PrivateDialogAdapter(Context context,List<PrivateMsgEntity> msgs){
        this.context = context;
        this.msgs = msgs;
    }
    @Override
    public int getCount() {
        return msgs.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the views of one row so a recycled row skips the findViewById lookups; it holds both
     * the customer half and the service half because each row shows one and hides the other.
     */
    class DialogViewHolder{
        ImageView pbaCircleImage;
        ImageView pbaContentImage;
        EmojiconTextView pbaContent;
        LinearLayout pbaLayout;

        ImageView customerCircleImage;
        ImageView customerContentImage;
        EmojiconTextView customerContent;
        RelativeLayout customerLayout;
        TextView centerTime;

        ImageButton msgErrorButton;

        ProgressBar imageUploadBar;//正在上传进度条
    }

    /**
     * Looks up every child of the inflated row once; it is called only when a new row is inflated,
     * before the holder is stored as the view's tag.
     */
    private void initView(DialogViewHolder viewHolder,View parentView){
        viewHolder.pbaCircleImage = (ImageView) parentView.findViewById(R.id.pba_circle_image);
        viewHolder.pbaContentImage = (ImageView) parentView.findViewById(R.id.pba_content_image);
        viewHolder.pbaContent = (EmojiconTextView) parentView.findViewById(R.id.pba_content);
        viewHolder.pbaLayout = (LinearLayout) parentView.findViewById(R.id.pba_layout);

        viewHolder.customerCircleImage = (ImageView) parentView.findViewById(R.id.customer_circle_image);
        viewHolder.customerContentImage = (ImageView) parentView.findViewById(R.id.customer_content_image);
        viewHolder.customerContent = (EmojiconTextView) parentView.findViewById(R.id.customer_content);
        viewHolder.customerLayout = (RelativeLayout) parentView.findViewById(R.id.customer_layout);
        viewHolder.centerTime = (TextView) parentView.findViewById(R.id.center_time);
        viewHolder.msgErrorButton = (ImageButton) parentView.findViewById(R.id.msg_error_btn);
        viewHolder.imageUploadBar = (ProgressBar) parentView.findViewById(R.id.image_upload_bar);

    }
    @Override
    public View getView(final int position, View parentView, ViewGroup parent) {
        DialogViewHolder viewHolder ;
        // A null convertView means a fresh row: inflate it, fill the holder, and tag the view so
        // later calls can take the holder back from the tag.
        if (parentView == null){
            viewHolder = new DialogViewHolder();
            parentView = LayoutInflater.from(context).inflate(R.layout.adapter_private_dialog,null);
            initView(viewHolder,parentView);
            parentView.setTag(viewHolder);
        } else {
            viewHolder = (DialogViewHolder) parentView.getTag();
        }
        final PrivateMsgEntity msg = msgs.get(position);
        //是否显示时间线条
        if (position == msgs.size()-1){//最后一条消息不显示时间
            viewHolder.centerTime.setVisibility(View.GONE);
        }else {
            // The separator in this row shows the following message's time, so it appears only
            // between two messages that are far enough apart.
            PrivateMsgEntity msgAfter = msgs.get(position+1);
            if (!TextUtils.isEmpty(msg.getSender_time()) && !TextUtils.isEmpty(msgAfter.getSender_time())) {
                // Both times are parsed as longs and compared by absolute difference, so either
                // ordering works; e.g. 1000 and 1130 give 130, which is at least 120, so
                // msgAfter's time is shown, while 1000 and 1060 give 60 and hide the separator.
                long delTime = Long.parseLong(msgAfter.getSender_time()) - Long.parseLong(msg.getSender_time());
                if (Math.abs(delTime) >= 120) {//判断间隔时长是否大于两分钟 如果大于则显示分割线
                    viewHolder.centerTime.setVisibility(View.VISIBLE);
                    viewHolder.centerTime.setText(TimeFormatUtil.formatDateTimeDash(msgAfter.getSender_time()));
                } else {
                    viewHolder.centerTime.setVisibility(View.GONE);//否则不显示
                }
            } else {
                // If either message has no sender time, no separator is drawn.
                viewHolder.centerTime.setVisibility(View.GONE);
            }
        }

        // Each branch sets visibility on both halves and on the content views, because a recycled
        // row may still carry the other side's state.
        if (msg.getIs_me() == 1){//是客户的消息
            viewHolder.customerLayout.setVisibility(View.VISIBLE);
            viewHolder.pbaLayout.setVisibility(View.GONE);
            //设置用户头像
            ImageLoader.getInstance().displayCircleImage(context,msg.getAvatar(),viewHolder.customerCircleImage);
            //消息内容
            String letter_content = msg.getLetter_content();
            // Any content starting with "<img" is treated as an image; letter_content must not be
            // null here because startsWith is called on it directly.
            if (letter_content.startsWith("<img")){//图片消息
                viewHolder.customerContentImage.setVisibility(View.VISIBLE);
                viewHolder.customerContent.setVisibility(View.GONE);
                setContentImageView(letter_content,viewHolder.customerContentImage);
            } else {//文字消息
                viewHolder.customerContentImage.setVisibility(View.GONE);
                viewHolder.customerContent.setVisibility(View.VISIBLE);
                viewHolder.customerContent.setText(letter_content);
            }
            // The error icon appears only on the customer's own messages flagged with is_error 1.
            // Its listener is replaced on each bind so it carries the current position.
            if(msg.getIs_error() == 1){
                viewHolder.msgErrorButton.setVisibility(View.VISIBLE);
                //错误的消息设置
                viewHolder.msgErrorButton.setOnClickListener(new ActionClickListener(0,position,null));
            }else{
                viewHolder.msgErrorButton.setVisibility(View.GONE);
            }
        } else { //是客服返回的消息
            viewHolder.customerLayout.setVisibility(View.GONE);
            viewHolder.pbaLayout.setVisibility(View.VISIBLE);
            //设置客服头像
            ImageLoader.getInstance().displayCircleImage(context,msg.getAvatar(),viewHolder.pbaCircleImage);
            //消息内容
            String letter_content = msg.getLetter_content();
            // In this branch the image view becomes visible only inside setContentImageView, once
            // a src value is found.
            if (letter_content.startsWith("<img")){//图片消息
                setContentImageView(letter_content,viewHolder.pbaContentImage);
                viewHolder.pbaContent.setVisibility(View.GONE);
            } else {
                viewHolder.pbaContentImage.setVisibility(View.GONE);
                viewHolder.pbaContent.setVisibility(View.VISIBLE);
                viewHolder.pbaContent.setText(msg.getLetter_content());
            }
            //点击进入用户主页
            viewHolder.pbaCircleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's msg and opens the user home page only when
                    // a member id is present, passing it as the "memberId" extra.
                    if(!TextUtils.isEmpty(msg.getMember_id())){
                        Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", msg.getMember_id());
                    }

                }
            });
        }

        return parentView;
    }

    //设置图片消息
    private void setContentImageView(String content, ImageView imageView){
        // Takes the text between the first src=" and the next double quote: for <img src="a.jpg">
        // the split yields a.jpg">, then a.jpg. Content without src=" leaves the image view
        // untouched.
        String MATCH_START = "src=\"";//图片链接的标志
        if(content.contains(MATCH_START)){
            String[] beforeData = content.split(MATCH_START);//src="
            String[] endData = beforeData[1].split("\"");//"
            String afterData = endData[0];//获到图片链接地址
            Logger.logError(TAG,"图片下载地址  = "+afterData);
            // Addresses beginning with file are loaded as they are; any other address has the
            // "!appsharelist" suffix appended before loading, while the preview listener receives
            // the bare address.
            ImageLoader.getInstance().displayImage(context,afterData.startsWith("file")?afterData:(afterData+"!appsharelist"),imageView);
            imageView.setOnClickListener(new ActionClickListener(1,0,afterData));
            imageView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Handles the two clickable actions of a row, chosen by actionType: 0 for the error icon,
     * which only hides the clicked view, and 1 for a content image, which asks the hosting screen
     * to preview imageUrl. Any other value does nothing.
     */
    class ActionClickListener implements View.OnClickListener{
        int actionType;
        int position;
        String imageUrl;
        /** actionType 0 错误消息的点击事件,1 点击图片 */
        public ActionClickListener(int actionType,int position,String imageUrl){
            this.actionType = actionType;
            this.position = position;
            this.imageUrl = imageUrl;
        }
        @Override
        public void onClick(View v) {
            switch (actionType){
                case 0: //消息出错的图标事件
                    if (context != null){
                        v.setVisibility(View.GONE);
                    }
                    break;
                case 1://点击图片
                    // An empty URL skips the preview; otherwise the context must be a
                    // PrivateSendActivity for the cast to succeed.
                    if(!TextUtils.isEmpty(imageUrl)){
                        ((PrivateSendActivity) context).showPreImageView(imageUrl);
                    }
                    break;
            }

        }
    }
}
