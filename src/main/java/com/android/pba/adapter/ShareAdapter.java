/*
 * Binds a list of ShareInfoEntity rows to a single row layout, adapter_share, which holds eight
 * sub-layouts. For each row, getView makes one of them visible according to which part of the
 * entity is non-null, testing the parts in a fixed order. Each branch fills its views from that
 * part and attaches handlers that open product, user, share or link screens, start a WeChat share,
 * or call into ShareInfoActivity and the registered delete listener. Rows with a sale entity start
 * up to three SnapCountDownTimer instances that are held in adapter fields, so the whole adapter
 * shares them rather than each row having its own. When one of these timers finishes, it moves the
 * adapter's mSnap to a new status and restyles the row's button.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.SavePictrueDialog;
import com.android.pba.entity.ExternalBlock;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.InternalBlock;
import com.android.pba.entity.Mine;
import com.android.pba.entity.RelationGood;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.ShareInfoEntity;
import com.android.pba.entity.ShareInfo_Pic;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ShareManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.PopupSuperuserManagerView;
import com.android.pba.view.ScrollTextView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 获取分享详情的adapter
 */
public class ShareAdapter extends BaseAdapter {
    
    /** 数据源 */
    private List<ShareInfoEntity> shares;
    
    /** context 上下文  */
    private final Context context;
    
    /** ShareManager 分享类 */
    private ShareManager shareManager;
    
    /**
     * Signed-in user, read once from the application's object map under the key "mine" and never
     * refreshed. It may be null, in which case comment rows compare nicknames against an empty
     * string and the admin check is skipped.
     */
    private Mine mMine;
    
    /** 抢购结束倒计时Timer */
    private SnapCountDownTimer endTimer;
    /** 抢购预约时长倒计时Timer */
    private SnapCountDownTimer readyTimer;
    /** 抢购时长倒计时Timer */
    private SnapCountDownTimer startTimer;
    
    /** IntegrationEntity 抢购实体 */
    private IntegrationEntity mSnap;
    
    /**
     * Current time in seconds, adjusted by AppConfig.lastSyncTime. It is recomputed on every bind
     * of a sale row before any countdown length is derived from it, so each bind overwrites the
     * value left by the previous one.
     */
    private long systemTime;
    /**
     * Callback through which a comment row's delete action reports the comment id and row
     * position. The adapter itself removes nothing from its list.
     */
    public interface CommentDeleteListener{

        void onDelete(String comment_id, int position);

    }

    /**
     * Holds at most one listener, because setCommentDelete only stores a listener while this field
     * is still null.
     */
    private CommentDeleteListener mCommentDelteInterface;

    /**
     * Only the first non-null listener passed in is kept, and later calls are ignored once one is
     * stored. Passing null while none is set leaves the field unset, so a later call can still
     * store a listener.
     */
    public void setCommentDelete(CommentDeleteListener listener){
        if(mCommentDelteInterface == null){
            this.mCommentDelteInterface = listener;
        }
    }


    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * up in getCount and getView. The caller still has to call notifyDataSetChanged for the list
     * view to redraw.
     */
    public ShareAdapter(List<ShareInfoEntity> shares,Context context){
        this.shares = shares;
        this.context = context;
        // The cast assumes the value stored under "mine" is a Mine or null; any other type throws
        // ClassCastException at construction.
        mMine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
    }
    
    /**
     * 更新adapter数据源
     * @param shares
     */
    public void updata(List<ShareInfoEntity> shares){
        // Only swaps the reference and does not notify the list view, so the caller must trigger
        // the refresh.
        this.shares = shares;
    }
    
    /**
     * 抢购
     * @param snap
     */
    public void setmSnap(IntegrationEntity snap){
        // If this is set before sale rows bind, it becomes the status source for every sale row.
        // Otherwise getView adopts the snap of the first sale row it binds.
        this.mSnap = snap;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows; a null list throws here.
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity held in the list itself, and an out-of-range position throws.
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay attached to an entity when the data
        // changes.
        return position;
    }

    /**
     * Binds one row. The list may pass in a recycled view that was last used for any other row
     * type, so every branch below resets the visibility of all eight sub-layouts.
     */
    @SuppressLint("NewApi") @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // View-holder pattern: the findViewById lookups run only when a fresh view is inflated.
        // The holder then travels on the view's tag, so recycled views can reuse it.
        if(convertView==null){
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_share, null);
            holder.shareContentLayout = (LinearLayout) convertView.findViewById(R.id.share_content_layout);
            holder.relationLayout = (LinearLayout) convertView.findViewById(R.id.relation_layout);
            holder.snapLayout = (LinearLayout) convertView.findViewById(R.id.snap_layout);
            holder.weixinLayout = (LinearLayout) convertView.findViewById(R.id.weixin_layout);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
            holder.specialLayout = (LinearLayout) convertView.findViewById(R.id.special_layout);
            holder.shareContentImage = (ImageView) convertView.findViewById(R.id.share_content_image);
            holder.shareContentText = (EmojiconEditText) convertView.findViewById(R.id.share_content_text);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            holder.nameText = (ScrollTextView) convertView.findViewById(R.id.name);
            holder.unitText = (TextView) convertView.findViewById(R.id.unit);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.countText = (TextView) convertView.findViewById(R.id.count);
            holder.submitButton = (Button) convertView.findViewById(R.id.integration_btn_submit);
            holder.timeText = (TextView) convertView.findViewById(R.id.merchant_tv_time);
            holder.merchantLayout = (FrameLayout) convertView.findViewById(R.id.merchant_ll_layout);
            holder.directWeixinLayout = (LinearLayout) convertView.findViewById(R.id.direct_weixin_layout);
            holder.commentNumText = (TextView) convertView.findViewById(R.id.comment_num);
            holder.userHeader=(ImageView)convertView.findViewById(R.id.user_header);
            holder.userNameAlt=(TextView)convertView.findViewById(R.id.user_name_);
            holder.userName=(TextView)convertView.findViewById(R.id.user_name);
            holder.commentNums=(TextView)convertView.findViewById(R.id.comment_nums);
            holder.praiseNums=(TextView)convertView.findViewById(R.id.praise_nums);
            holder.imageGrid = (GridView) convertView.findViewById(R.id.image_layout_);
            holder.headerTextLayout = (LinearLayout) convertView.findViewById(R.id.header_text_layout);
            //评论
            holder.commentHeaderImage = (ImageView) convertView.findViewById(R.id.comment_header_image);
            // Kept as a plain View because only a click listener is attached to it.
            holder.commentDetailIcon = convertView.findViewById(R.id.comment_detail_icon);
            holder.commentContent = (EmojiconTextView) convertView.findViewById(R.id.comment_conent);
            holder.commentUserName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.platinumImage = (ImageView) convertView.findViewById(R.id.bai_hunyuan);
            holder.adminImage = (ImageView) convertView.findViewById(R.id.guanli_image);
            holder.medalImage = (ImageView) convertView.findViewById(R.id.iv_medal);
            holder.beautyImage = (ImageView) convertView.findViewById(R.id.beauty_image);
            holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
            holder.parentName = (TextView) convertView.findViewById(R.id.parent_Name);
            holder.parentReplyLayout = (LinearLayout) convertView.findViewById(R.id.parent_reply_layout);
            holder.commentContentImage = (ImageView) convertView.findViewById(R.id.comment_cotent_image);
            holder.parentCommentContent = (TextView) convertView.findViewById(R.id.parent_comment_conent);
            holder.topImage = (ImageView) convertView.findViewById(R.id.top_image);
            holder.deleteText = (TextView) convertView.findViewById(R.id.txt_comment_delete);
            holder.manageView = convertView.findViewById(R.id.txt_comment_manage);
            holder.replyImage = (ImageView) convertView.findViewById(R.id.reply_imageView);
            holder.commentLevel = (TextView) convertView.findViewById(R.id.comment_level);

            //内部推荐位
            holder.internalBlockLayout= (LinearLayout) convertView.findViewById(R.id.ll_internal_block_share);
            holder.internalBlockIcon= (ImageView) convertView.findViewById(R.id.iv_internal_block_icon_share);
            holder.internalBlockTitle= (TextView) convertView.findViewById(R.id.tv_title_internal_block_share);
            holder.internalBlockContent= (TextView) convertView.findViewById(R.id.tv_content_internal_block_share);

            //广告条
            holder.externalBannerLayout=(LinearLayout)convertView.findViewById(R.id.ll_banner_external_share);
            holder.externalBannerImage=(ImageView)convertView.findViewById(R.id.iv_banner_external_share);



            // Stored on the view so a recycled convertView can skip every lookup above.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The if-chain below tests these parts in this order, so an entity with several parts set
        // shows only the first one it finds.
        final ShareInfoEntity entity = shares.get(position);
        ShareInfo_Pic sharePic = entity.getShareInfo_pic();
        final RelationGood relationGood = entity.getRelationGood();
        final IntegrationEntity snap = entity.getSnap();
        final ShareInfo info = entity.getInfo();
        final SpecialEntity special = entity.getSpecial();
        final ShareComment comment = entity.getComment();
        final Share share=entity.getShare();
        final InternalBlock internalBlock=entity.getInternalBlock();
        final ExternalBlock externalBlock=entity.getExternalBlock();

        // Cleared on every bind because a recycled view may still carry the management long-press
        // handler that a comment row set on it.
        convertView.setOnLongClickListener(null);
        convertView.setLongClickable(false);

        // Each branch makes its own layout VISIBLE and the other seven GONE. An entity with none
        // of the tested parts set leaves the recycled row's views as they were.
        if(sharePic != null){//判断此类型是否为分享参考图片或文字
            holder.shareContentLayout.setVisibility(View.VISIBLE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            
            if(TextUtils.isEmpty(sharePic.getInfo())){//分享文字描述为空
                holder.shareContentText.setVisibility(View.GONE);
            }else{
                holder.shareContentText.setVisibility(View.VISIBLE);
                holder.shareContentText.setText(TextUtils.isEmpty(sharePic.getInfo())?"":sharePic.getInfo());
            }

            // The image height follows the picture's aspect ratio at full screen width. For
            // example, a 1080-pixel screen and an 800 by 600 picture give 1080*600/800 = 810. Both
            // strings must parse as integers, and width must be nonzero, or parsing or the
            // division throws.
            if(!TextUtils.isEmpty(sharePic.getWidth()) && !TextUtils.isEmpty(sharePic.getHeight())){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.shareContentImage.getLayoutParams();
                int width = Integer.parseInt(sharePic.getWidth());
                int height = Integer.parseInt(sharePic.getHeight());
                lp.width = UIApplication.ScreenWidth;
                lp.height = UIApplication.ScreenWidth*height/width;

                holder.shareContentImage.setLayoutParams(lp);
            }
            if(!TextUtils.isEmpty(sharePic.getPic())){
                String picUrl;
                if(sharePic.getPic().startsWith("http://") || sharePic.getPic().startsWith("https://")){
                    picUrl = sharePic.getPic();
                }else{
                    picUrl = "file://"+sharePic.getPic();
                }
                ImageLoader.getInstance().displayImage(context, picUrl, holder.shareContentImage);

                if(picUrl.startsWith("http://")){
                    final String url = picUrl;
                    holder.shareContentImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new SavePictrueDialog(context,url).show();
                            // Returning false leaves the long press unconsumed, so it continues to
                            // other handlers.
                            return false;
                        }
                    });
                }else{
                    holder.shareContentImage.setOnLongClickListener(null);
                    holder.shareContentImage.setLongClickable(false);
                }

            }
        }else if(relationGood != null){//判断此类型为商品链接
            System.out.println("-----Relation不为空------");
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.VISIBLE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            // Empty fields are shown as blank text. The price gets a currency sign prefix and the
            // count gets a review suffix, although the count view is hidden just below.
            holder.nameText.setText(TextUtils.isEmpty(relationGood.getGoods_name())?"":relationGood.getGoods_name());
            holder.moneyText.setText(TextUtils.isEmpty(relationGood.getShop_price())?"":("￥"+relationGood.getShop_price()));
            holder.countText.setText(TextUtils.isEmpty(relationGood.getComment_count())?"":(relationGood.getComment_count()+"条点评"));
            holder.countText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(context, relationGood.getList_picture(), holder.goodsImage);
            // Tapping the goods layout opens the product detail screen, passing the goods id under
            // "goods_id".
            holder.relationLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(relationGood != null) {
                        Intent intent = new Intent(context, ProductInfoActivity.class);
                        intent.putExtra("goods_id", relationGood.getGoods_id());
                        context.startActivity(intent);
                    }
                }
            });
        }else if(snap != null){//判断此类型为抢  兑
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.VISIBLE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            // The time view is tagged with this row's position. Timers compare their own tag with
            // it, so once a recycled view is rebound to another position, an older timer stops
            // writing countdown text into it.
            holder.timeText.setTag(String.valueOf(position));
            // mSnap is adopted from a sale row only while it is unset. The switch below reads
            // mSnap's status, while the countdown targets come from this row's snap.
            if(mSnap == null){
                mSnap = snap;
            }
            // All three targets are in seconds, the same unit as systemTime; the timers multiply
            // the difference by 1000 to get milliseconds.
            final long start_time = snap.getStart_time();
            final long reserve_end_time = snap.getReserve_end_time();
            final long end_time = snap.getEnd_time();
            
            // Captured as finals so the click handler and the activity calls below can refer to
            // this row's button and container.
            final Button actionButton = holder.submitButton;
            final FrameLayout containerLayout = holder.merchantLayout;
            
            //计算服务器与手机的时间差
            if(AppConfig.lastSyncTime > 0){
                // Both branches add lastSyncTime to the current time in seconds, since subtracting
                // the absolute value of a non-positive offset is the same as adding it. Example:
                // now = 1,000,000 s and offset = -30 gives 999,970.
                systemTime = System.currentTimeMillis()/1000 + AppConfig.lastSyncTime;
            }else{
                systemTime = System.currentTimeMillis()/1000 - Math.abs(AppConfig.lastSyncTime);
            }
            // Each status sets the button label and background, then starts countdowns for the
            // boundaries that lie ahead. A timer starts only when its target minus systemTime is
            // zero or more, so past boundaries are skipped.
            switch(mSnap.getStatus()){
            case 10:
                holder.submitButton.setText("立即预约");
                holder.merchantLayout.setBackgroundResource(R.drawable.green_selector);
                //判断用户是否设置提醒
                if(mSnap.getStatus() == 10){
                    ((ShareInfoActivity)context).doIfRemind(mSnap,actionButton,containerLayout);
                }
                // Mode 0 counts down to start_time and is the only mode that writes the remaining
                // time on screen. Example: start_time 1000 and systemTime 940 give a 60,000 ms
                // timer. Any earlier start timer is cancelled first because this field holds only
                // one, whichever row started it.
                if(start_time - systemTime >= 0){
                    if(startTimer != null){
                        startTimer.cancel();
                    }
                    startTimer = new SnapCountDownTimer((start_time - systemTime)*1000, 1000);
                    startTimer.setMode(0);
                    startTimer.setActionButton(holder.submitButton);
                    startTimer.setTimeView(holder.timeText);
                    startTimer.setTag(String.valueOf(position));
                    startTimer.setSnap(snap);
                    startTimer.setContainer(holder.merchantLayout);
                    startTimer.start();
                }
                // Mode 1 counts down to reserve_end_time and, when it finishes, sets mSnap to
                // status 20.
                if(reserve_end_time - systemTime >= 0){
                    if(readyTimer != null){
                        readyTimer.cancel();
                    }
                    readyTimer = new SnapCountDownTimer((reserve_end_time - systemTime)*1000, 1000);
                    readyTimer.setMode(1);
                    readyTimer.setActionButton(holder.submitButton);
                    readyTimer.setTimeView(holder.timeText);
                    readyTimer.setTag(String.valueOf(position));
                    readyTimer.setSnap(snap);
                    readyTimer.setContainer(holder.merchantLayout);
                    readyTimer.start();
                }
                // Mode 2 counts down to end_time and, when it finishes, sets status 40 and the
                // sold-out background. All three timers run at once, so the nearest target
                // finishes first and each later one overwrites the label again.
                if(end_time - systemTime >= 0){
                    if(endTimer != null){
                        endTimer.cancel();
                    }
                    endTimer = new SnapCountDownTimer((end_time - systemTime)*1000, 1000);
                    endTimer.setMode(2);
                    endTimer.setActionButton(holder.submitButton);
                    endTimer.setTimeView(holder.timeText);
                    endTimer.setTag(String.valueOf(position));
                    endTimer.setSnap(snap);
                    endTimer.setContainer(holder.merchantLayout);
                    endTimer.start();
                }
                break;
            // Starts the same three countdowns as status 10, but without the reminder check.
            case 15:
                holder.submitButton.setText("已预约");
                holder.merchantLayout.setBackgroundResource(R.drawable.green_selector);
                if(start_time - systemTime >= 0){
                    if(startTimer != null){
                        startTimer.cancel();
                    }
                    startTimer = new SnapCountDownTimer((start_time - systemTime)*1000, 1000);
                    startTimer.setMode(0);
                    startTimer.setActionButton(holder.submitButton);
                    startTimer.setTimeView(holder.timeText);
                    startTimer.setTag(String.valueOf(position));
                    startTimer.setSnap(snap);
                    startTimer.setContainer(holder.merchantLayout);
                    startTimer.start();
                }
                if(reserve_end_time - systemTime >= 0){
                    if(readyTimer != null){
                        readyTimer.cancel();
                    }
                    readyTimer = new SnapCountDownTimer((reserve_end_time - systemTime)*1000, 1000);
                    readyTimer.setMode(1);
                    readyTimer.setActionButton(holder.submitButton);
                    readyTimer.setTimeView(holder.timeText);
                    readyTimer.setTag(String.valueOf(position));
                    readyTimer.setSnap(snap);
                    readyTimer.setContainer(holder.merchantLayout);
                    readyTimer.start();
                }
                if(end_time - systemTime >= 0){
                    if(endTimer != null){
                        endTimer.cancel();
                    }
                    endTimer = new SnapCountDownTimer((end_time - systemTime)*1000, 1000);
                    endTimer.setMode(2);
                    endTimer.setActionButton(holder.submitButton);
                    endTimer.setTimeView(holder.timeText);
                    endTimer.setTag(String.valueOf(position));
                    endTimer.setSnap(snap);
                    endTimer.setContainer(holder.merchantLayout);
                    endTimer.start();
                }
                break;
            // Only the start and end boundaries are timed here; no reserve countdown is started.
            case 20:
                holder.submitButton.setText("即将开始");
                holder.merchantLayout.setBackgroundResource(R.drawable.green_selector);
                if(start_time - systemTime >= 0){
                    if(startTimer != null){
                        startTimer.cancel();
                    }
                    startTimer = new SnapCountDownTimer((start_time - systemTime)*1000, 1000);
                    startTimer.setMode(0);
                    startTimer.setActionButton(holder.submitButton);
                    startTimer.setTimeView(holder.timeText);
                    startTimer.setTag(String.valueOf(position));
                    startTimer.setSnap(snap);
                    startTimer.setContainer(holder.merchantLayout);
                    startTimer.start();
                }
                if(end_time - systemTime >= 0){
                    if(endTimer != null){
                        endTimer.cancel();
                    }
                    endTimer = new SnapCountDownTimer((end_time - systemTime)*1000, 1000);
                    endTimer.setMode(2);
                    endTimer.setActionButton(holder.submitButton);
                    endTimer.setTimeView(holder.timeText);
                    endTimer.setTag(String.valueOf(position));
                    endTimer.setSnap(snap);
                    endTimer.setContainer(holder.merchantLayout);
                    endTimer.start();
                }
                break;
            case 30:// 可以抢购
                holder.submitButton.setText("立即抢购");
                holder.merchantLayout.setBackgroundResource(R.drawable.pink_bg_selector);
                //判断用户是否点击抢购
                if(mSnap.getStatus() == 30){
                    ((ShareInfoActivity)context).doIdSnap(mSnap,actionButton,containerLayout);
                }
                // Only the end boundary is timed; its finish moves the status to 40.
                if(end_time - systemTime >= 0){
                    if(endTimer != null){
                        endTimer.cancel();
                    }
                    endTimer = new SnapCountDownTimer((end_time - systemTime)*1000, 1000);
                    endTimer.setMode(2);
                    endTimer.setActionButton(holder.submitButton);
                    endTimer.setTimeView(holder.timeText);
                    endTimer.setTag(String.valueOf(position));
                    endTimer.setSnap(snap);
                    endTimer.setContainer(holder.merchantLayout);
                    endTimer.start();
                }
                break;
            case 35:// 已抢购
                holder.submitButton.setText("已抢购");
                holder.merchantLayout.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                if(end_time - systemTime >= 0){
                    if(endTimer != null){
                        endTimer.cancel();
                    }
                    endTimer = new SnapCountDownTimer((end_time - systemTime)*1000, 1000);
                    endTimer.setMode(2);
                    endTimer.setActionButton(holder.submitButton);
                    endTimer.setTimeView(holder.timeText);
                    endTimer.setTag(String.valueOf(position));
                    endTimer.setSnap(snap);
                    endTimer.setContainer(holder.merchantLayout);
                    endTimer.start();
                }
                break;
            // No timers are started, but timers already running from earlier binds keep going.
            case 40:// 全部兑换
                holder.submitButton.setText("全部售罄");
                holder.merchantLayout.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                break;
            default:
                break;
            }
            
            // Reads mSnap's status at click time, so a status changed by a finished timer is used
            // rather than the one seen at bind. This handler, like the reminder and snap calls
            // above, requires the context to be a ShareInfoActivity; any other context throws
            // ClassCastException.
            holder.merchantLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ShareInfoActivity)context).doClickByState(mSnap.getStatus(),mSnap,actionButton,containerLayout);
                }
            });
        }else if(info != null || special != null){
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            // The ShareManager is created on the first tap with that row's info and special, then
            // reused for every later tap, including taps from other rows.
            holder.weixinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareManager == null){
                        shareManager = new ShareManager(context,info,special);
                    }
                    shareManager.shareWechat(true);
                }
            });

            if(info != null){
                // An empty response shows a bare "0"; otherwise the count gets the comment suffix.
                // The else arm reads special, which is non-null there because the branch requires
                // info or special.
                holder.commentNumText.setText(VolleyManager.getInstance().isEmptyResponse(info.getComment_count())?"0":info.getComment_count()+"条评论");
            }else{
                holder.commentNumText.setText(VolleyManager.getInstance().isEmptyResponse(special.getComment_count())?"0":special.getComment_count()+"条评论");
            }

            
            
        }else if(comment!=null){
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            // The top and platinum flags must equal 1 and "1" exactly; any other value hides the
            // marker.
            if(comment.getIs_top() == 1){
                holder.topImage.setVisibility(View.VISIBLE);
            }else{
                holder.topImage.setVisibility(View.GONE);
            }

            if(comment.getComment_level() != null){
                holder.commentLevel.setText(comment.getComment_level()+"楼");
            }
            if(comment.getIs_platinum() != null && comment.getIs_platinum().equals("1")){
                holder.platinumImage.setVisibility(View.VISIBLE);
            }else{
                holder.platinumImage.setVisibility(View.GONE);
            }

            // Visibility of the beauty and admin badges is delegated to ViewUtil with the raw flag
            // values.
            ViewUtil.setVisibleFlag(holder.beautyImage, comment.getIs_beauty());

            ViewUtil.setVisibleFlag(holder.adminImage, comment.getIs_honour_admin());

            String medalStr = comment.getMember_medal();
            if(medalStr != null) {
                holder.medalImage.setVisibility(medalStr.equals("1") ? View.VISIBLE : View.GONE);
            }



            String voteStr = comment.getComment_content();
            holder.commentContent.setText(voteStr);
            // The time text is blank when add_time is empty; otherwise TimeFormatUtil formats it.
            holder.commentTime.setText(TextUtils.isEmpty(comment.getAdd_time())?"":
                TimeFormatUtil.formatDateTimeDash(comment.getAdd_time()));
            // A trailing space separates the nickname from the level icon that is then set on the
            // same view from member_rank.
            holder.commentUserName.setText(comment.getMember_nickname()+" ");
            LevelBadgeUtils.setLevelIconFromString(context,holder.commentUserName,comment.getMember_rank());
            // Only the first picture is shown. Element 0 of each picture entry is the URL, and
            // elements 1 and 2 are parsed as width and height. The height is (screen width minus
            // 20dp) * element 2 / element 1. Example: a 1080 px screen with 20dp as 60 px and a
            // 1000 by 500 picture give 1020*500/1000 = 510.
            if(comment.getComment_pics() != null && comment.getComment_pics().size() != 0){
                holder.commentContentImage.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.commentContentImage.getLayoutParams();

                int need = ViewUtil.dpToPx(context, 20.0F);
                lp.height = (UIApplication.ScreenWidth-need)*Integer.parseInt(comment.getComment_pics().get(0).get(2))/Integer.parseInt(comment.getComment_pics().get(0).get(1));
                System.out.println("===before==="+lp.height);
                holder.commentContentImage.setLayoutParams(lp);
                holder.commentContentImage.requestLayout();
                String pic = comment.getComment_pics().get(0).get(0);
                // An empty URL shows a gray placeholder instead of going through the image loader.
                if(!TextUtils.isEmpty(pic)){
                    ImageLoader.getInstance().displayImage(context, comment.getComment_pics().get(0).get(0), holder.commentContentImage);
                }else{
                    holder.commentContentImage.setImageResource(R.color.pba_color_bg_gray);

                }
            }else{
                holder.commentContentImage.setVisibility(View.GONE);
            }
            // The quoted parent comment shows its name and text. If it has pictures, its first
            // picture is scaled the same way, but with a 30dp margin instead of 20dp.
            if(comment.getParent_comment() == null){
                holder.parentReplyLayout.setVisibility(View.GONE);
            }else{
                holder.parentReplyLayout.setVisibility(View.VISIBLE);
                holder.parentName.setText(comment.getParent_comment().getMember_nickname());
                holder.parentCommentContent.setText(comment.getParent_comment().getComment_content());
                if(comment.getParent_comment().getComment_pics() != null && !comment.getParent_comment().getComment_pics().isEmpty()) {
                    holder.replyImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(context, comment.getParent_comment().getComment_pics().get(0).get(0), holder.replyImage);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.replyImage.getLayoutParams();
                    int need = ViewUtil.dpToPx(context, 30.0F);

                    layoutParams.height = (UIApplication.ScreenWidth - need)
                            * Integer.parseInt(comment.getParent_comment().getComment_pics().get(0).get(2))
                            / Integer.parseInt(comment.getParent_comment().getComment_pics().get(0).get(1));
                    holder.replyImage.setLayoutParams(layoutParams);
                } else {
                    holder.replyImage.setVisibility(View.GONE);
                }
            }

            // The avatar URL is requested with the fixed suffix "!appavatar", which is also used
            // for share avatars further down.
            ImageLoader.getInstance().displayCircleImage(context, (comment.getMember_figure() + "!" + "appavatar"), holder.commentHeaderImage);
            // Each comment row gets its own listener carrying the member id; it navigates only
            // when the adapter's context is a ShareInfoActivity.
            holder.commentHeaderImage.setOnClickListener(new MemberClickListener(comment.getMember_id()));

            // Makes this comment the reply target through makeReplay.
            holder.commentDetailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeReplay(comment);
                }
            });//回复



            // Ownership is decided by nickname equality with the signed-in user, or with an empty
            // string when there is none. The comment's nickname must be non-null, or equals
            // throws.
            final String member_nickname = comment.getMember_nickname();
            if(member_nickname.equals(mMine == null ? "" : mMine.getMember_nickname())){
                holder.deleteText.setVisibility(View.VISIBLE);
                // The delete callback receives the comment id and this row's position. For other
                // users' comments, INVISIBLE rather than GONE keeps the row layout unchanged.
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCommentDelteInterface != null)
                            mCommentDelteInterface.onDelete(comment.getComent_id(), position);//删除回调
                    }
                });
            }else{
                holder.deleteText.setVisibility(View.INVISIBLE);
            }

            // The long-press manager is enabled when AppConfig.retryCount is 1 or the
            // signed-in user is an honour admin. In both cases the manage hint is removed
            // entirely; otherwise it stays INVISIBLE so the row keeps its layout.
            if(AppConfig.retryCount == 1  || ( mMine!= null && mMine.getIs_honour_admin().equals("1") )){
                holder.manageView.setVisibility(View.GONE);
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // A new popup is built on every long press and given the comment and row
                        // position.
                        final PopupSuperuserManagerView manageView = new PopupSuperuserManagerView(context, comment, position);

                        // When access comes only from the admin flag and not from retryCount, part of
                        // the popup's options is hidden.
                        if(AppConfig.retryCount != 1 && mMine != null && mMine.getIs_honour_admin().equals("1")){
                            manageView.hideOptions();
                        }
                        manageView.show2(parent);

                        // Returning false leaves the long press unconsumed for other handlers.
                        return false;



                    }
                });
            }else{
                holder.manageView.setVisibility(View.INVISIBLE);
            }




        }else if(share !=null && shares != null&&!shares.isEmpty()){
            // This branch fills the special layout from a Share: the header flag, the bracketed
            // category plus title, counts, author, avatar and a picture grid.
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.VISIBLE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.GONE);
            // The header text shows only when is_praise equals 1.
            if(share.getIs_praise() == 1){
                holder.headerTextLayout.setVisibility(View.VISIBLE);
            }else{
                holder.headerTextLayout.setVisibility(View.GONE);
            }
            holder.userNameAlt.setText("【"+share.getCategory_name()+"】"+share.getShare_title());
            holder.commentNums.setText(share.getComment_count());
            holder.praiseNums.setText(share.getPraise_count());
            // The grid appears only when there are two or more pictures; a single picture hides
            // it.
            if(share.getShare_pics() != null && !share.getShare_pics().isEmpty()  && share.getShare_pics().size()>1){
                holder.imageGrid.setVisibility(View.VISIBLE);
                // A recycled grid keeps its ShareImageAdapter. It is refilled only when the
                // adapter's tag differs from this share's id, so rebinding the same share does not
                // reload its pictures.
                if(holder.imageGrid.getAdapter() == null){
                    ShareImageAdapter imageAdapter = new ShareImageAdapter(context, share.getShare_pics(),share);
                    holder.imageGrid.setAdapter(imageAdapter);
                }else{
                    ShareImageAdapter imageAdapter = (ShareImageAdapter) holder.imageGrid.getAdapter();
                    Object id2 = imageAdapter.getTag();
                    if(!share.getShare_id().equals(id2)){
                        imageAdapter.updateData(share.getShare_pics(), share);
                        imageAdapter.notifyDataSetChanged();
                    }

                }

            }else{
                holder.imageGrid.setVisibility(View.GONE);
            }
            // The author's nickname goes in userName, while userNameAlt above holds the title.
            holder.userName.setText(share.getMember_nickname());

            if(!TextUtils.isEmpty(share.getAvatar())){
                ImageLoader.getInstance().displayCircleImage(context, share.getAvatar()+"!"+"appavatar", holder.userHeader);
            }else{
                holder.userHeader.setImageResource(R.drawable.no_face_circle);
            }

            // Unlike the comment avatar, this opens the home page whatever type the context is.
            holder.userHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startActivityWithExtras(context, UserHomePageActivity.class,
                            "memberId", share.getMember_id(), "is_follow_call_back" , true);
                }
            });
            holder.specialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(share != null) {
                        Intent intent = new Intent(context, ShareInfoActivity.class);
                        intent.putExtra("share_id", TextUtils.isEmpty(share.getShare_id()) ? "" : share.getShare_id());
                        context.startActivity(intent);
                    }
                }
            });
            // Returning true consumes every touch, so the grid's own item clicks never fire. Any
            // ACTION_UP on it, including one that ends a scroll, opens the share detail.
            holder.imageGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Intent intent = new Intent(context, ShareInfoActivity.class);
                            intent.putExtra("share_id", TextUtils.isEmpty(share.getShare_id()) ? "" : share.getShare_id());
                            context.startActivity(intent);
                    }
                    return true;
                }
            });
        }else if(internalBlock!=null){
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.VISIBLE);
            holder.externalBannerLayout.setVisibility(View.GONE);

            // Title, description and icon come straight from the block, and a tap anywhere on its
            // layout opens its link.
            holder.internalBlockTitle.setText(internalBlock.getTitle());
            holder.internalBlockContent.setText(internalBlock.getDec());
            ImageLoader.getInstance().displayImage(context,internalBlock.getIcon(),holder.internalBlockIcon);
            holder.internalBlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type string is parsed with Integer.valueOf when tapped, so a non-numeric
                    // type throws NumberFormatException at that point.
                    AppUtils.startLinkActivity(context, internalBlock.getLink(), Integer.valueOf(internalBlock.getType()),
                            internalBlock.getTitle(),internalBlock.getLink());
                }
            });
        }else if(externalBlock!=null){
            holder.shareContentLayout.setVisibility(View.GONE);
            holder.relationLayout.setVisibility(View.GONE);
            holder.snapLayout.setVisibility(View.GONE);
            holder.weixinLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.specialLayout.setVisibility(View.GONE);
            holder.internalBlockLayout.setVisibility(View.GONE);
            holder.externalBannerLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(context,externalBlock.getIcon(),holder.externalBannerImage);
            // Only the banner image is clickable here, whereas the internal block makes its whole
            // layout clickable.
            holder.externalBannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startLinkActivity(context, externalBlock.getLink(), Integer.valueOf(externalBlock.getType()),
                            externalBlock.getTitle(),externalBlock.getLink());
                }
            });
        }

        // The view is returned whether or not any branch matched.
        return convertView;
    }

    /**
     * Hands the comment to ShareInfoActivity as the reply target. It does nothing unless the
     * comment id and nickname are non-empty and the context is that activity.
     */
    private void makeReplay(ShareComment comment) {
        if(!TextUtils.isEmpty(comment.getComent_id()) && !TextUtils.isEmpty(comment.getMember_nickname())
                && context instanceof ShareInfoActivity){
            ((ShareInfoActivity) context).setParent(comment.getComent_id(), comment.getMember_nickname(), comment);
        }
    }

    /**
     * An inner class so it can read the adapter's context; each instance carries one member id.
     */
    class MemberClickListener implements View.OnClickListener {

        private final String memberId;

        public MemberClickListener(String memberIdStr) {
            memberId = memberIdStr;
        }

        @Override
        public void onClick(View v) {
                // For any other context type, a tap does nothing.
                if (context instanceof ShareInfoActivity) {
                    Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", memberId, "is_follow_call_back" , true);
                }
        }
    }
    /**
     * Holds every view that is looked up once per inflated row. All branches share one holder, so
     * any field may still reflect whichever entity type last used the view.
     */
    private static class ViewHolder{
        LinearLayout shareContentLayout;//分享参考图文布局
        LinearLayout relationLayout;//商品链接布局
        LinearLayout weixinLayout;//微信分享布局

        LinearLayout commentLayout;
        LinearLayout specialLayout;
        LinearLayout snapLayout;//抢兑布局
        ImageView shareContentImage;//分享参考图
        ImageView replyImage;//被回复评论的图片
        EmojiconEditText shareContentText;//分享参考文字
        ImageView goodsImage;//商品图片
        ScrollTextView nameText;//商品名字
        TextView unitText;//商品单位
        TextView moneyText;//商品所需金额
        TextView countText;//商品评论数量
        Button submitButton;//提交
        TextView timeText;//倒计时文字
        FrameLayout merchantLayout;//点击按钮布局
        LinearLayout directWeixinLayout;//单独微信分享布局
        TextView commentNumText;//分享参考文字的评论数量

        //评论部分控件
        TextView commentNums;
        TextView praiseNums;
        GridView imageGrid;
        ImageView userHeader;
        TextView userNameAlt;
        TextView userName;
        LinearLayout headerTextLayout;

        ImageView commentHeaderImage;
        View commentDetailIcon;
        EmojiconTextView commentContent;
        TextView commentUserName;
        ImageView beautyImage;
        ImageView adminImage;
        ImageView platinumImage;
        ImageView medalImage;
        TextView commentTime;
        TextView parentName;
        LinearLayout parentReplyLayout;
        ImageView commentContentImage;
        TextView parentCommentContent;
        ImageView topImage;
        TextView deleteText;
        View manageView;
        TextView commentLevel;


        //内部推荐位控件
        LinearLayout internalBlockLayout;//内部推荐位布局
        ImageView internalBlockIcon;//内部推荐位Icon
        TextView internalBlockTitle;//内部推荐位标题
        TextView internalBlockContent;//内部推荐位内容

        //广告条控件
        LinearLayout externalBannerLayout;//广告条布局
        ImageView externalBannerImage;//广告条Icon
    }
    
    
    
    
    /***
     * 抢购倒计时
     */
    class SnapCountDownTimer extends CountDownTimer{
        /**
         * These fields are filled by setters after construction and must all be set before
         * start(), because onTick and onFinish dereference the time view, button and container.
         */
        private TextView timeView;
        /**
         * Row position as a string, compared with the time view's tag in onTick.
         */
        private String tag;
        private IntegrationEntity snap;
        /**
         * 0 counts down to the start time, 1 to the reserve end and 2 to the end time; any other
         * value makes both callbacks do nothing.
         */
        private int mode = 0;
        private Button actionButton;
        private FrameLayout container;
        /**
         * Both arguments are in milliseconds, and the adapter always passes a one-second interval.
         */
        public SnapCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        public void setContainer(FrameLayout container) {
            this.container = container;
        }

        public void setActionButton(Button actionButton) {
            this.actionButton = actionButton;
        }

        public void setSnap(IntegrationEntity snap){
            this.snap = snap;
        }
        
        public void setTag(String tag){
            this.tag = tag;
        }
        
        public void setTimeView(TextView timeView){
            this.timeView = timeView;
        }
        
        public void setMode(int mode){
            this.mode = mode;
        }

        /**
         * Splits the remaining whole seconds into hours, minutes and seconds, each padded to two
         * digits. Example: 3,725,400 ms gives 3725 s, which is 1 h, 125/60 = 2 min and 5 s, shown
         * as " 01:02:05". Hours above 99 keep their extra digits.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long timeLong =  millisUntilFinished/1000;
            String hour = timeLong/3600+"";
            String minute =  timeLong%3600/60+"";
            String second =  timeLong%60+"";
            if(hour.length() == 1){
                hour = "0"+hour;
            }
            if(minute.length() == 1){
                minute = "0"+minute;
            }
            if(second.length() == 1){
                second = "0"+second;
            }
            // Only a mode-0 timer writes text, and only while the view still carries this timer's
            // position tag. After the view is recycled to another position, this timer stops
            // writing to it.
            if(timeView.getTag() != null && timeView.getTag().toString().equals(tag) && mode == 0){
                timeView.setText(" "+hour+":"+minute+":"+second);
                timeView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Writes the new status to the adapter's mSnap, which the click handler reads later.
         * Unlike onTick, it updates the button and container without checking the tag.
         */
        @Override
        public void onFinish() {
            System.out.println("------------结束了即将开始倒计时-----------");
            // Start reached: status becomes 30, the sale background is set and the countdown text
            // is hidden.
            if(mode == 0){
                System.out.println("------------立即兑换-----------");
                actionButton.setText("立即抢购");
                mSnap.setStatus(30);
                timeView.setVisibility(View.GONE);
                container.setBackgroundResource(R.drawable.pink_bg_selector);
                cancel();
            }else if(mode == 1){
                System.out.println("------------即将开始-----------");
                actionButton.setText("即将开始");
                mSnap.setStatus(20);
                container.setBackgroundResource(R.drawable.green_selector);
                cancel();
            }else if(mode == 2){
                System.out.println("------------全部售罄-----------");
                actionButton.setText("全部售罄");
                mSnap.setStatus(40);
                container.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                cancel();
            }
        }
    }

}
