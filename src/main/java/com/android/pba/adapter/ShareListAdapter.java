/*
 * Renders a list of Share items in a RecyclerView with per-type layouts. getItemViewType returns 2
 * for a non-null item and the base adapter's type otherwise. createShareViewHolder maps type 1 to
 * the topic layout, type 2 to the circle layout and anything else to an empty View.
 * ShareViewHolder looks up only the views for its type and attaches a click listener.
 * bindShareViewHolder fills those views from the item at the position. On click, the holder's
 * adapter position is shifted by one when hasHeader is set, then used to read the share and start
 * ShareInfoActivity.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.Share;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewUtil;

import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed in; getItemCount, getItemViewType, bind and every click listener index into
     * this same list.
     */
    private List<Share> shares;
    /**
     * Created on the first onCreateViewHolder from that parent's context and reused for all later
     * rows.
     */
    private LayoutInflater inflater;

    /**
     * Set through setHasHeader; only the click listener reads it, to turn an adapter position into
     * a list index.
     */
    private boolean hasHeader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShareViewHolder((ShareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    public ShareListAdapter(List<Share> shares) {
        this.shares = shares;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null item gives 2. A null one gives RecyclerView's default type 0, which falls to
        // the empty-View branch in create and to the no-op branch in bind.
        return shares.get(position) != null ? 2 : super.getItemViewType(position);// 两种类型的itemView
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            Context context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }

        ShareViewHolder holder = null;
        switch (viewType) {
            case 1:
                View topicView = inflater.inflate(R.layout.adapter_future_topic_new, parent, false);
                holder = new ShareViewHolder(topicView, viewType);
                break;
            case 2:
                View circleView = inflater.inflate(R.layout.adapter_circle_new, parent, false);
                holder = new ShareViewHolder(circleView, viewType);
                break;
            default:
                // A bare View with no children; the holder constructor finds nothing for this
                // type, so all of its view fields stay null.
                holder = new ShareViewHolder(new View(parent.getContext()), viewType);
                break;
        }
        return holder;
    }

    public void bindShareViewHolder(ShareViewHolder holder, int position) {
        Share share = shares.get(position);
        // The type is recomputed from the position, so it matches the layout only while the item
        // at this position keeps the type it had when the holder was created.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                ImageLoader.getInstance().displayImageSource(holder.getContext(), share.getShare_cover(), holder.topicImage);
                holder.titleText.setText(share.getShare_title());
                // With empty content, the description line repeats the title instead.
                if (TextUtils.isEmpty(share.getShare_content())) {
                    holder.descText.setText(share.getShare_title());
                } else {
                    holder.descText.setText(share.getShare_content());
                }
                holder.tagText.setBackgroundResource(R.drawable.shape_topic_pink_bg);
                holder.tagText.setText(share.getComment_count() + "人参与");
                // The cast requires the divider's parent to be a RelativeLayout; position 1 gets a
                // 10dp divider and every other position 1dp.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                if (position == 1) {
                    params.height = ViewUtil.dpToPx(holder.context, 10F);
                } else {
                    params.height = ViewUtil.dpToPx(holder.context, 1F);
                }
                holder.divider.setLayoutParams(params);

                holder.userName.setText(share.getMember_nickname());
                ImageLoader.getInstance().displayImage(holder.getContext(), share.getAvatar(), holder.avatar);
                holder.timeText.setText(TimeFormatUtil.formatRelativeTime(share.getAdd_time()));
                break;
            case 2:
                // Same element as share, read again from the list.
                Share share3 = shares.get(position);
                ImageLoader.getInstance().displayCircleImage(holder.getContext(), share3.getAvatar(), holder.circleHeader);
                holder.circleUserName.setText(share3.getMember_nickname());
                holder.circleTitle.setText(share3.getShare_title());
                holder.scanText.setText(share3.getSee_count());
                holder.commentText.setText(share3.getComment_count());

                // Only the last row hides its divider; the visible case is also set so a recycled
                // holder does not keep a hidden divider.
                if (position == getItemCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        /**
         * Taken from the item view at construction; used for image loading and for starting the
         * detail activity.
         */
        private Context context;
        private ImageView topicImage;
        private ImageView avatar;
        private TextView timeText;
        private TextView userName;
        private TextView titleText;
        private TextView descText;
        private TextView tagText;

        private ImageView circleHeader;
        private TextView circleUserName;
        private TextView circleTitle;
        private TextView scanText;
        private TextView commentText;

        private View divider;

        public Context getContext() {
            return context;
        }

        public ShareViewHolder(View view, int type) {
            super(view);
            context = view.getContext();
            // Only the ids for this type are looked up, so the other type's fields stay null and
            // bind must use the same type.
            switch (type) {
                case 1:
                    divider = view.findViewById(R.id.id_divider);
                    topicImage = (ImageView) view.findViewById(R.id.id_img_topic);
                    avatar = (ImageView) view.findViewById(R.id.id_head_image);
                    titleText = (TextView) view.findViewById(R.id.id_title);
                    descText = (TextView) view.findViewById(R.id.id_desc);
                    timeText = (TextView) view.findViewById(R.id.id_time);
                    userName = (TextView) view.findViewById(R.id.id_user_name);
                    tagText = (TextView) view.findViewById(R.id.id_tag);
                    view.setOnClickListener(createClickListener());

                    break;
                case 2:
                    divider = view.findViewById(R.id.divider);
                    circleHeader = (ImageView) view.findViewById(R.id.circle_header);
                    circleUserName = (TextView) view.findViewById(R.id.circle_user_name);
                    circleTitle = (TextView) view.findViewById(R.id.circle_title);
                    scanText = (TextView) view.findViewById(R.id.scan_tv);
                    commentText = (TextView) view.findViewById(R.id.comment_tv);
                    view.setOnClickListener(createClickListener());
                    break;
                default:
                    break;
            }
        }

        /**
         * Each holder builds its own listener; it finds the item at click time, not bind time, so
         * it follows items that have moved.
         */
        public View.OnClickListener createClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // a header view shifts the positions by one
                    if (hasHeader) {
                        // With a header, adapter position 3 maps to shares index 2; without one,
                        // the position is used as is.
                        position = position - 1;
                    }

                    Intent intent = new Intent(context, ShareInfoActivity.class);
                    intent.putExtra("Boolean_From_PlateDetail", true);
                    // A null or empty share id is sent as an empty string; the top and essence
                    // flags are passed as the share returns them.
                    intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
                    intent.putExtra("is_top", shares.get(position).getIs_top());
                    intent.putExtra("is_cream", shares.get(position).getIs_essence());
                    context.startActivity(intent);
                }
            };
        }
    }

}
