/*
 * Renders a topic detail screen as one RecyclerView whose rows are TopicBean items, each carrying
 * a numeric type that picks both the inflated layout and the binding branch. getItemViewType
 * returns that type, onCreateViewHolder inflates the matching layout, the TopicViewHolder
 * constructor looks up only the views that layout contains, and onBindViewHolder fills them from
 * the bean. The same type numbers must therefore stay in step across all three switches. Comment
 * rows (types 6, 7 and 8) share bindCommentView and a click listener that hands the comment to an
 * optional OnCommentClickListener, while the nested horizontal lists for goods and users keep
 * their own adapters across rebinds.
 */
package com.android.pba.adapter;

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
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.TopicBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.ITagGroup;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    /**
     * Stored by reference without copying, so a caller that changes this list must notify the
     * adapter itself.
     */
    private List<TopicBean> topics;
    /**
     * Null until setOnCommentClickListener is called; comment taps are ignored while it is null.
     */
    private OnCommentClickListener listener;

    public TopicAdapter(List<TopicBean> topics) {
        this.topics = topics;
    }

    public void setOnCommentClickListener(OnCommentClickListener l) {
        this.listener = l;
    }

    /**
     * The row type comes straight from the bean, so one number drives both the layout choice in
     * onCreateViewHolder and the branch taken in onBindViewHolder.
     */
    @Override public int getItemViewType(int position) {
        return topics.get(position).getType();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopicViewHolder holder = null;
        // Each type maps to exactly one layout, and the type is passed on to the holder so it
        // looks up only the views that layout has.
        switch (viewType) {
            case 1:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_header, parent, false), viewType);
                break;
            case 2:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vedio_title, parent, false), viewType);
                break;
            case 3:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topic_image, parent, false), viewType);
                break;
            case 4:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_future_gl_layout, parent, false), viewType);
                break;
            case 5:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vedio_user_like, parent, false), viewType);
                break;
            case 6:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_text, parent, false), viewType);
                break;
            case 7:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_text_image, parent, false), viewType);
                break;
            case 8:
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_text_reply, parent, false), viewType);
                break;
           case 9:
                // The holder constructor binds no views for this type and onBindViewHolder falls
                // to its default branch, so the inflated layout is shown as it is.
                holder = new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_empty, parent, false), viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final TopicViewHolder holder, int position) {
        TopicBean bean = topics.get(position);
        switch (getItemViewType(position)) {
            case 1:
                holder.titleText.setText(bean.getTitle());
                holder.joinCountText.setText(bean.getCommentCount()+"人参与");
                holder.contentText.setText(bean.getContentNum());
                holder.tagGroup.setTags(bean.getTags());
                // The nickname is followed by fixed text drawn in grey #969696 through
                // Html.fromHtml markup.
                holder.nameText.setText(Html.fromHtml(bean.getMemberInfo().getNickname()+"<font color='#969696'> 发起的话题<font/>"));
                ImageLoader.getInstance().displayImage(holder.coverImage.getContext(),bean.getImageBean().getUrl(),holder.coverImage);
                ImageLoader.getInstance().displayImage(holder.avatar.getContext(), bean.getMemberInfo().getAvatar(), holder.avatar);
                break;
            case 2:
                // A grey count follows the title only when it is non-empty and not "0". For the
                // one fixed title checked below, the count is wrapped in parentheses, so "12"
                // shows as "(12)"; for other titles it shows bare as "12".
                if (!TextUtils.isEmpty(bean.getCommentCount()) && !bean.getCommentCount().equals("0")) {
                    String commentCount = bean.getCommentCount();
                    if ("提及产品".equals(bean.getTitle())) {
                        commentCount = "(" + bean.getCommentCount() + ")";
                    }
                    holder.titleText.setText(Html.fromHtml(bean.getTitle() + "<font color='#969696'>  " + commentCount + "<font/>"));
                } else {
                    holder.titleText.setText(bean.getTitle());
                }
                // GONE rather than INVISIBLE, so a hidden divider takes no space. Both branches
                // set visibility because the holder may be recycled from a row that showed the
                // line.
                if (bean.isShowLine()) {
                    holder.lineView.setVisibility(View.VISIBLE);
                } else  {
                    holder.lineView.setVisibility(View.GONE);
                }
                break;
            case 3:
                // The image size arrives as strings; a non-numeric value makes parseInt throw
                // NumberFormatException out of the bind.
                int width = Integer.parseInt(bean.getImageBean().getWidth());
                int height = Integer.parseInt(bean.getImageBean().getHeight());
                ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
                // The image spans the screen width minus 20 dp, and its height keeps the source
                // aspect ratio. For an 800x600 image on a 1080-pixel screen at 3x density, the
                // width is 1080 - 60 = 1020 and the height is 1020*600/800 = 765. Multiplying
                // before dividing keeps integer precision, and a zero width leaves the layout
                // height unchanged.
                lp.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(holder.coverImage.getContext(), 20.0F);
                if (width != 0) {
                    lp.height = (lp.width*height)/width;
                }
                holder.coverImage.setLayoutParams(lp);
                ImageLoader.getInstance().displayImage(holder.coverImage.getContext(),bean.getImageBean().getUrl(),holder.coverImage);
                break;
            case 4:
                // A recycled holder already carries a HomeGoodsAdapter, so only its data is
                // swapped. A new adapter is created just on the first bind rather than on every
                // bind.
                RecyclerView.Adapter adapter = holder.goodsList.getAdapter();
                if (adapter != null) {
                    ((HomeGoodsAdapter)adapter).setGoods(bean.getGoodses());
                } else {
                    HomeGoodsAdapter goodsAdapter = new HomeGoodsAdapter(bean.getGoodses());
                    holder.goodsList.setAdapter(goodsAdapter);
                }
                break;
            case 5:
                // Uses the same reuse pattern as the goods list, with a VedioLikeUserAdapter
                // holding the bean's users.
                RecyclerView.Adapter userAdapter = holder.usersList.getAdapter();
                if (userAdapter == null) {
                    VedioLikeUserAdapter adapter2 = new VedioLikeUserAdapter(bean.getUsers());
                    holder.usersList.setAdapter(adapter2);
                } else {
                    ((VedioLikeUserAdapter)userAdapter).setUsers(bean.getUsers());
                }
                break;
            case 6:
                bindCommentView(bean.getComment(), holder);
                break;
            case 7:
                // Reuses the comment binding, then sizes the picture from the first entry of
                // getComment_pics. The width is the screen minus 85 dp, so on a 1080-pixel screen
                // at 3x density it is 1080 - 255 = 825. A 400x300 picture then gets a height of
                // 825*300/400 = 618 after integer division.
                bindCommentView(bean.getComment(), holder);
                // each picture entry holds url, width and height
                List<String> image = bean.getComment().getComment_pics().get(0);
                int w = Integer.parseInt(image.get(1));
                int h = Integer.parseInt(image.get(2));
                ViewGroup.LayoutParams lp2 = holder.coverImage.getLayoutParams();
                lp2.width = UIApplication.ScreenWidth - ViewUtil.dpToPx(holder.coverImage.getContext(), 85.0F);
                if (w != 0) {
                    lp2.height = (lp2.width * h)/w;
                }
                holder.coverImage.setLayoutParams(lp2);
                ImageLoader.getInstance().displayImage(holder.coverImage.getContext(),image.get(0),holder.coverImage);
                break;
            case 8:
                bindCommentView(bean.getComment(), holder);
                // size the reply block to the quoted text once it is laid out
                holder.replyView.post(new Runnable() {
                    @Override public void run() {
                        ViewGroup.LayoutParams lp = holder.replyView.getLayoutParams();
                        lp.height = holder.replyContentText.getHeight();
                        holder.replyView.setLayoutParams(lp);
                    }
                });
                ParentComment entity = bean.getComment().getParent_comment();
                // The parent comment's nickname and its grey content are combined as HTML; this
                // row type requires getParent_comment to be non-null.
                holder.replyContentText.setText(Html.fromHtml(entity.getMember_nickname()+":  <font color='#969696'>"+entity.getComment_content()+"<font/>"));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the three comment row types, it fills the avatar, nickname, floor number with a
     * fixed suffix, content and a relative-day string from the add time. The holder must have been
     * built for type 6, 7 or 8, because other types leave these views null.
     */
    private void bindCommentView(ShareComment comment, TopicViewHolder holder) {
        ImageLoader.getInstance().displayImage(holder.avatar.getContext(), comment.getMember_figure(), holder.avatar);
        holder.nameText.setText(comment.getMember_nickname());
        holder.joinCountText.setText(comment.getComment_level()+"楼");
        holder.contentText.setText(comment.getComment_content());
        holder.timeText.setText(TimeFormatUtil.formatRelativeDay(comment.getAdd_time()));
    }

    /**
     * Holds view references for every row type, but only the fields for the constructor's viewType
     * are set and the rest stay null. As an inner class, its click listener can reach the
     * adapter's topics and listener.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView joinCountText;
        private TextView contentText;
        private ITagGroup tagGroup;
        private ImageView avatar;
        private TextView nameText;
        private RecyclerView goodsList;
        private TextView timeText;
        private TextView replyContentText;
        private View replyView;
        private RecyclerView usersList;
        private View lineView;

        // ids in order: cover image, avatar, count, title, content, name; 0 skips the view
        private void bindViews(int... ids) {
            // Expects at least six ids, and fewer would throw ArrayIndexOutOfBoundsException.
            // Views are looked up once here, so binding never repeats findViewById.
            if (ids[0] != 0) {
                coverImage = (ImageView)itemView.findViewById(ids[0]);
            }
            if (ids[1] != 0) {
                avatar = (ImageView)itemView.findViewById(ids[1]);
            }
            if (ids[2] != 0) {
                joinCountText = (TextView)itemView.findViewById(ids[2]);
            }
            if (ids[3] != 0) {
                titleText = (TextView)itemView.findViewById(ids[3]);
            }
            if (ids[4] != 0) {
                contentText = (TextView)itemView.findViewById(ids[4]);
            }
            if (ids[5] != 0) {
                nameText = (TextView)itemView.findViewById(ids[5]);
            }
        }

        public TopicViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 1:
                    // The header layout uses all six shared views plus the tag group.
                    bindViews(R.id.id_img_topic, R.id.id_head_image, R.id.id_tag, R.id.id_title, R.id.id_content,R.id.id_title_header_name);
                    tagGroup = (ITagGroup)view.findViewById(R.id.id_tag_group);
                    break;
                case 2:
                    bindViews(0, 0, 0, R.id.tv_vedio_title, 0, 0);
                    lineView = view.findViewById(R.id.id_line);
                    break;
                case 3:
                    bindViews(R.id.id_image,0,0,0,0,0);
                    break;
                case 4:
                    // Types 4 and 5 both use id_recycle but keep it in separate fields, so
                    // onBindViewHolder can tell the goods list from the users list. Each list gets
                    // its horizontal layout manager once, here.
                    goodsList = (RecyclerView)view.findViewById(R.id.id_recycle);
                    goodsList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    break;
                case 5:
                    usersList = (RecyclerView)view.findViewById(R.id.id_recycle);
                    usersList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    break;
                case 6:
                    bindViews(0, R.id.id_head_image, R.id.id_level, 0, R.id.id_emojicon_content, R.id.id_user_name);
                    timeText = (TextView) view.findViewById(R.id.id_time);
                    // Only comment rows get a click listener. It is attached at creation rather
                    // than at bind, so one listener serves the holder through every recycle.
                    view.setOnClickListener(createClickListener());
                    break;
                case 7:
                    bindViews(R.id.id_content_image, R.id.id_head_image, R.id.id_level, 0, R.id.id_emojicon_content, R.id.id_user_name);
                    timeText = (TextView) view.findViewById(R.id.id_time);
                    view.setOnClickListener(createClickListener());
                    break;
                case 8:
                    bindViews(0, R.id.id_head_image, R.id.id_level, 0, R.id.id_emojicon_content, R.id.id_user_name);
                    timeText = (TextView) view.findViewById(R.id.id_time);
                    replyView = view.findViewById(R.id.id_reply);
                    replyContentText = (TextView) view.findViewById(R.id.id_emojicon_reply_content);
                    view.setOnClickListener(createClickListener());
                    break;
                default:
                    break;
            }
        }

        private View.OnClickListener createClickListener() {
            return new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The row is resolved at click time, so the position stays correct after
                    // inserts or removals shift the item. NO_POSITION is returned while the item
                    // is being removed or before layout catches up with a data change, and it
                    // makes the click a no-op.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TopicBean bean = topics.get(pos);
                    // Only comment types reach the listener, which receives the position and that
                    // row's ShareComment.
                    switch(bean.getType()) {
                        case 6:
                        case 7:
                        case 8:
                            if (listener != null) {
                                listener.onCommentClick(pos, bean.getComment());
                            }
                            break;
                        default:break;
                    }
                }
            };
        }
    }

    @Override
    public int getItemCount() {
        // Counts every bean, including header, title and empty-comment rows.
        return topics.size();
    }

    /**
     * Implemented by the hosting screen to react to a tap on a comment row.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int position, ShareComment comment);
    }
}
