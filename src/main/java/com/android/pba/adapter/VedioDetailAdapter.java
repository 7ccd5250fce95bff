/*
 * Drives a video detail page as one RecyclerView built from a flat list of VedioDetailListBean,
 * where each bean's type number (0 to 8) selects both the layout inflated and the views the holder
 * looks up. onBindViewHolder fills those views from the same bean: comment rows go through
 * bindComment, and goods rows go through bindGoods. Clicks are wired inside the holder by
 * getClickListener, which reads the adapter position at click time. Depending on the row, a click
 * calls the optional OnVedioDetailActionListener, navigates to another screen, or toggles the
 * goods expansion flag and posts a VedioEvent on the default EventBus. The list is kept by
 * reference, so changes made to it elsewhere show up only after the adapter is notified.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.HomeGoodListBean;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.VedioDetailListBean;
import com.android.pba.entity.event.VedioEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.ITagGroup;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 视频详情界面，adapter 的数据结构为 VedioDetailListBean
 * 1. 标签，对应视图中区域 1
 * 2. 标题，对应视图中区域 2 中的标题
 * 3. 商品信息，对应视图中的商品区域
 * 4. 喜欢该视频的用户，对应视图中的用户区域
 * 5. 评论 需要先判断是否有回复内容，对应视图中的评论区域
 */
public class VedioDetailAdapter extends RecyclerView.Adapter<VedioDetailAdapter.VedioDetailViewHolder> {

    /**
     * Every lookup by position reads this list, so the order and types of its beans decide which
     * rows appear and in what order.
     */
    private List<VedioDetailListBean> items;
    /**
     * Stays null until setListener is called; the click code checks for null first, so cart and
     * comment clicks do nothing until a listener is set.
     */
    private OnVedioDetailActionListener listener;

    public VedioDetailAdapter(List<VedioDetailListBean> items) {
        this.items = items;
    }

    public void setListener(OnVedioDetailActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type is the view type, so the numbers 0 to 8 must agree across
        // onCreateViewHolder, the holder constructor, onBindViewHolder and the click switch.
        return items.get(position).getType();
    }

    @Override
    public VedioDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VedioDetailViewHolder holder = null;
        // The holder receives the same viewType, so its constructor looks up only the views that
        // exist in the layout inflated here; type 8 inflates the empty-comment layout and binds
        // nothing.
        switch (viewType) {
            case 0:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_vedio_tags_layout, parent, false), viewType);
                break;
            case 1:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_vedio_title, parent, false), viewType);
                break;
            case 2:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_vedio_goods, parent, false), viewType);
                break;
            case 3:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_vedio_goods_more, parent, false), viewType);
                break;
            case 4:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_vedio_user_like, parent, false), viewType);
                break;
            case 5:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_comment_text, parent, false), viewType);
                break;
            case 6:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_comment_text_image, parent, false), viewType);
                break;
            case 7:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_comment_text_reply, parent, false), viewType);
                break;
            case 8:
                holder = new VedioDetailViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_comment_empty, parent, false), viewType);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final VedioDetailViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The type comes from the bean at this position, which is the same value RecyclerView used
        // to create this holder.
        int type = getItemViewType(position);
        VedioDetailListBean bean = items.get(position);
        switch (type) {
            case 1: // 标题
                // The count is shown only when it is non-empty and not "0". For example, name
                // "Tips" with num "12" shows "Tips" followed by a grey "12" after two spaces,
                // while num "0" shows just "Tips".
                if (TextUtils.isEmpty(bean.getNum()) || bean.getNum().equals("0")) {
                    holder.title.setText(bean.getName());
                } else {
                    String s = bean.getName() + "<font color='#969696'>  " + bean.getNum() + "<font/>";
                    holder.title.setText(Html.fromHtml(s));
                }
                break;
            case 0: // 标签
                // Type 0 also uses the title field, because its holder branch looks up
                // tv_vedio_title just as type 1 does.
                holder.title.setText(bean.getName());
                holder.tagGroup.setTags(bean.getTags());
                break;
            case 2: // 商品
                bindGoods(holder, position);
                break;
            case 3: // 更多商品
                // The arrow reflects the stored flag: up while the extra goods are shown, down
                // while they are collapsed; the click handler flips the flag and updates this same
                // text.
                if (bean.isHaveShowMoreGoods()) {
                    holder.arrowText.setText(holder.getContext().getResources().getString(R.string.iconfont_arrow_up));
                } else {
                    holder.arrowText.setText(holder.getContext().getResources().getString(R.string.iconfont_arrow_down));
                }
                break;
            case 4: // 喜欢该视频的用户
                // The nested adapter is reused: the first bind of a holder creates a
                // VedioLikeUserAdapter, and later binds of a recycled holder only swap its user
                // list.
                RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                if(adapter == null) {
                    VedioLikeUserAdapter vedioLikeUserAdapter = new VedioLikeUserAdapter(bean.getUsers());
                    holder.recyclerView.setAdapter(vedioLikeUserAdapter);
                }else {
                    VedioLikeUserAdapter vedioLikeUserAdapter = (VedioLikeUserAdapter) adapter;
                    vedioLikeUserAdapter.setUsers(bean.getUsers());
                }
                break;
            case 5: // 文字评论
                ShareComment comment = bean.getComment();
                bindComment(comment, holder);
                break;
            case 6: // 带图片的评论

                ShareComment imageComment = bean.getComment();
                bindComment(imageComment, holder);
                // Only the first picture entry is used; each entry is read as a list of url, width
                // and height, with the width and height parsed as integers.
                List<String> pics = imageComment.getComment_pics().get(0);
                // 重设内容图片的高度和宽度
                int originW = Integer.parseInt(pics.get(1));
                int originH = Integer.parseInt(pics.get(2));
                ViewGroup.LayoutParams params = holder.contentImage.getLayoutParams();
                // The image is sized to the screen width minus 85dp, and its height keeps the
                // original aspect ratio through integer math. For example, an 800x600 original
                // drawn 400px wide gets a height of 600*400/800 = 300.
                params.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(holder.context, 85f);
                params.height = originH * params.width / originW;
                holder.contentImage.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(holder.context, pics.get(0), holder.contentImage);
                break;
            case 7: // 带回复的评论
                ShareComment commentReply = bean.getComment();
                bindComment(commentReply, holder);
                // The reply container takes the height of the reply text, so the measurement is
                // posted to run after layout, when getHeight reflects the text set below rather
                // than whatever was measured before it.
                holder.replyLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = holder.replyLayout.getLayoutParams();
                        params.height = holder.replyContent.getHeight();
                        holder.replyLayout.setLayoutParams(params);
                    }
                });

                ParentComment parent_comment = commentReply.getParent_comment();
                // Builds the reply as the parent commenter's nickname, a colon and two spaces,
                // then the parent content in grey, and renders it through Html.fromHtml.
                String content = parent_comment.getMember_nickname() + ":  " + "<font color='#969696'>"
                        + parent_comment.getComment_content() + "<font/>";
                holder.replyContent.setText(Html.fromHtml(content));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by types 5, 6 and 7, whose holders all ran bindViews; the floor label is
     * comment_level followed by "楼", and the add time is formatted as a relative day.
     */
    private void bindComment(ShareComment comment, VedioDetailViewHolder holder) {
        ImageLoader.getInstance().displayImage(holder.context, comment.getMember_figure(), holder.avatar);
        holder.userName.setText(comment.getMember_nickname());
        holder.level.setText(comment.getComment_level() + "楼");
        holder.content.setText(comment.getComment_content());
        holder.time.setText(TimeFormatUtil.formatRelativeDay(comment.getAdd_time()));
    }

    /**
     * Reads the goods from the bean at this position; only the picture, name, short description
     * and shop price are filled from it.
     */
    private void bindGoods(VedioDetailViewHolder holder, int position) {
        HomeGoodListBean goods = items.get(position).getGoods();
        ImageLoader.getInstance().displayImage(holder.context, goods.getList_picture(), holder.goodsImage);
        holder.goodsName.setText(goods.getGoods_name());
        holder.goodsDesc.setText(goods.getSimple_desc());
        holder.goodsPrice.setText(goods.getShop_price());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder class serves every view type, and each field is assigned only in the constructor
     * branches that need it, so a field may be used only for the types whose branch sets it.
     */
    public class VedioDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView goodsImage;
        private ImageView cartIcon;
        private TextView arrivalTime;
        private TextView goodsName;
        private TextView goodsDesc;
        private TextView goodsPrice;
        private TextView promotionPrice;
        private TextView promotionOriginal;
        private TextView title;
        private ITagGroup tagGroup;
        //  底部显示更多商品区域的文字箭头
        private TextView arrowText;
        //     区域 4 显示用户喜欢这个视频的相关
        private RecyclerView recyclerView;
        ///// 下方评论的头像用户名等
        private ImageView avatar;
        private TextView userName;
        private TextView content;
        private TextView level;
        private TextView time;
        private ImageView contentImage; // 如果品论有图片的话
        private View replyLayout;   // 回复的相关内容根布局
        private TextView replyContent;  // 回复的内容
        private TextView hotLevel;  // 精彩楼
        /**
         * Taken from the item view; used to load resources, the icon font and images.
         */
        private Context context;

        public Context getContext() {
            return context;
        }

        public VedioDetailViewHolder(View view,int viewType) {
            super(view);
            this.context = view.getContext();
        switch (viewType) {
            case 1:
                title = (TextView) view.findViewById(R.id.tv_vedio_title);
                break;
            case 0:
                title = (TextView) view.findViewById(R.id.tv_vedio_title);
                tagGroup = (ITagGroup) view.findViewById(R.id.id_tag_group);
                break;
            case 2:
                goodsImage = (ImageView) view.findViewById(R.id.adapterShopv2_img_goodsPic);
                cartIcon = (ImageView) view.findViewById(R.id.adapterShopv2_img_cart);
                arrivalTime = (TextView) view.findViewById(R.id.txt_arrival_time);
                goodsName = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsName);
                goodsDesc = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
                goodsPrice = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsPrice);
                promotionPrice = (TextView) view.findViewById(R.id.promotion_price);
                promotionOriginal = (TextView) view.findViewById(R.id.promotion_original);
                // The whole row and the cart icon both get listeners; onClick tells the two apart
                // by the clicked view's id.
                view.setOnClickListener(getClickListener());
                cartIcon.setOnClickListener(getClickListener());
                break;
            case 3:
                title = (TextView) view.findViewById(R.id.id_goods_more);
                arrowText = (TextView) view.findViewById(R.id.text_arrow);
                // The arrow glyphs are strings in an icon font loaded from assets, so arrowText
                // needs this typeface for iconfont_arrow_up and iconfont_arrow_down to draw as
                // arrows.
                arrowText.setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
                view.setOnClickListener(getClickListener());
                break;
            case 4:
                recyclerView = (RecyclerView) view.findViewById(R.id.id_recycle);
                // Lays out the liking users in a single horizontal row.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                break;
            case 5:
                // bindViews must run before the avatar gets its listener, because it is what
                // assigns the avatar field.
                bindViews(view);
                view.setOnClickListener(getClickListener());
                avatar.setOnClickListener(getClickListener());
                break;
            case 6:
                bindViews(view);
                contentImage = (ImageView) view.findViewById(R.id.id_content_image);
                view.setOnClickListener(getClickListener());
                avatar.setOnClickListener(getClickListener());
                break;
            case 7:
                bindViews(view);
                replyLayout = view.findViewById(R.id.id_reply);
                replyContent = (TextView) view.findViewById(R.id.id_emojicon_reply_content);
                view.setOnClickListener(getClickListener());
                avatar.setOnClickListener(getClickListener());
                break;
            case 8:
                break;
            default:
                break;
        }
        }

        /**
         * Looks up the avatar, name, content, floor, time and hot-floor views that comment layouts
         * 5, 6 and 7 share.
         */
        private void bindViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.id_head_image);
            userName = (TextView) view.findViewById(R.id.id_user_name);
            content = (TextView) view.findViewById(R.id.id_emojicon_content);
            level = (TextView) view.findViewById(R.id.id_level);
            time = (TextView) view.findViewById(R.id.id_time);
            hotLevel = (TextView) view.findViewById(R.id.id_hot_level);
        }

        /**
         * Each call returns a new listener. The position is read when the click happens, so the
         * listener follows the row if items move, and it returns early when the holder currently
         * has no adapter position.
         */
        public View.OnClickListener getClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) {
                        return;
                    }
                    VedioDetailListBean bean = items.get(p);
                    // Branches on the bean's type at the clicked position, not on the type the
                    // holder was created with.
                    switch (bean.getType()) {
                        case 2:
                            //点击了加入到购物车按钮
                            if (view.getId() == R.id.adapterShopv2_img_cart) {
                                if (listener != null) {
                                    listener.onCartClick(p, bean.getGoods());
                                }
                            } else {
//                                点击了商品的其他区域进入商品界面
                                Navigator.startProductInfo(view.getContext(), bean.getGoods().getGoods_id(), bean.getGoods().getSimple_desc());
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                            // An avatar tap opens the commenter's home page with the member id
                            // under the key "memberId"; any other tap on the row goes to the
                            // listener as a comment click.
                            if (view.getId() == R.id.id_head_image) {
                                //点击了头像图标
                                Navigator.startActivityWithExtras(view.getContext(), UserHomePageActivity.class, "memberId", bean.getComment().getMember_id());
                            } else {
                                // 点击进入评论详情
                                if (listener != null) {
                                    listener.onCommentClick(p, items.get(p).getComment());
                                }

                            }
                            break;
                        case 3:
//                            展开和收缩商品
                            VedioEvent vedioEvent = new VedioEvent(p);
                            // 1 展开，2 收起
                            vedioEvent.type = bean.isHaveShowMoreGoods() ? 2 : 1;
                            bean.setHaveShowMoreGoods(!bean.isHaveShowMoreGoods());
                            if (bean.isHaveShowMoreGoods()) {
                                arrowText.setText(context.getResources().getString(R.string.iconfont_arrow_up));
                            } else {
                                arrowText.setText(context.getResources().getString(R.string.iconfont_arrow_down));
                            }
                            // Posted after the flag has changed, so a subscriber that reads the
                            // bean already sees its new state.
                            EventBus.getDefault().post(vedioEvent);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Both callbacks receive the adapter position of the clicked row along with the goods or
     * comment of that row.
     */
    public interface OnVedioDetailActionListener {
        void onCartClick(int item, HomeGoodListBean goodListBean);

        void onCommentClick(int item, ShareComment comment);
    }
}
