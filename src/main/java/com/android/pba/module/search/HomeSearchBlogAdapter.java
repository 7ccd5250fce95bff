/*
 * Lists blog search results in a RecyclerView. Each row shows the author's avatar, the title
 * prefixed with its category and with the activity's current keyword highlighted, up to the images
 * FourImageLayout shows, the nickname and the comment count. Tapping a row opens ShareInfoActivity
 * with that share's details. Results come in through addShares, where status -1 replaces the list
 * and status 0 appends a page.
 */
package com.android.pba.module.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.SpanUtil;
import com.android.pba.entity.Share;
import com.android.pba.view.FourImageLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchBlogAdapter extends RecyclerView.Adapter {

    private List<Share> shares = new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always creates a BlogViewHolder.
        bindBlogItem((BlogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBlogViewHolder(parent, viewType);
    }

    public HomeSearchBlogAdapter(Context context) {
        this.context = context;
    }

    public BlogViewHolder createBlogViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_search_blog_layout, parent, false);
        return new BlogViewHolder(itemView);
    }

    public void bindBlogItem(final BlogViewHolder holder, int position) {
        final Share share = shares.get(position);
        if (share != null) {
            ImageLoader.getInstance().displayCircleImage(context, share.getAvatar() + "!appavatar",
                    holder.avatarView);
            // For example, category "Skin" and title "Toner" give "【Skin】Toner".
            String blogContent = "【" + share.getCategory_name() + "】" + share.getShare_title();
            holder.contentView.setText(blogContent);
            // The keyword stays empty when the adapter is hosted by any context other than
            // HomeSearchActivity.
            String keyWord = "";
            if (context instanceof HomeSearchActivity) {
                keyWord = ((HomeSearchActivity) context).getKeyWord();
            }
            SpannableStringBuilder builder = SpanUtil.highlightKeyword(blogContent, context
                    .getResources().getColor(R.color.pba_color_red), keyWord);
            holder.contentView.setText(builder);

            // Each entry in share_pics is a list of strings. Only the first string of each
            // non-empty entry is kept, so [[a,b],[],[c]] becomes [a,c].
            List<List<String>> image_urls = share.getShare_pics();
            final List<String> imageUrls = new ArrayList<String>();
            for (List<String> image_url : image_urls) {
                if (!image_url.isEmpty()) {
                    imageUrls.add(image_url.get(0));
                }
            }
            holder.imagesLayout.setImagesData(imageUrls);
            // Images load only when the layout asks for a slot. Slots at or past the URL count are
            // skipped, and the final list is captured for later calls.
            holder.imagesLayout.setImageDisplayListener(new FourImageLayout.ImageDisplayListener() {

                @Override
                public void onImageDisplay(ImageView imageView, int position) {
                    if (imageView != null && position < imageUrls.size()) {
                        ImageLoader.getInstance()
                                .displayImage(context, imageUrls.get(position) + "!appsharesmall", imageView);
                    }
                }
            });
            // A null nickname or a null comment count shows the "unknown" string instead.
            holder.nicknameView.setText(share.getMember_nickname() == null ? context.getString(R.string.unknown) : share.getMember_nickname());
            holder.commentCountView.setText(share.getComment_count() == null ? context.getString(R.string.unknown) : share.getComment_count());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShareInfoActivity.class);
                    // TextUtils.isEmpty covers both null and "", so the share_id extra is never
                    // null.
                    intent.putExtra("share_id", TextUtils.isEmpty(share.getShare_id()) ? "" : share.getShare_id());
                    intent.putExtra("is_praise", share.getIs_praise());
                    intent.putExtra("first_url", share.getShare_cover());
                    intent.putExtra("hot", share.getIs_hot());
                    intent.setAction("com.shareInfo_action");
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    /**
     * A null or empty list changes nothing, so earlier results stay on screen. Status -1 replaces
     * everything, 0 appends, and any other value is ignored. The parameter hides the field, hence
     * this.shares.
     */
    public void addShares(int status, List<Share> shares) {
        if (shares != null && !shares.isEmpty()) {
            if (status == -1) {
                this.shares.clear();
                this.shares.addAll(shares);
                notifyDataSetChanged();

            } else if (status == 0) {
                this.shares.addAll(shares);
                // The inserted range starts at the old size. For example, 10 existing rows plus 5
                // new ones gives a count of 15, a start of 10 and a count of 5.
                notifyItemRangeInserted(getItemCount() - shares.size(), shares.size());
            }
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    static class BlogViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView contentView;
        private final FourImageLayout imagesLayout;
        private final TextView nicknameView;
        private final TextView commentCountView;

        public BlogViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_img);
            contentView = (TextView) itemView.findViewById(R.id.tv_share_content);
            imagesLayout = (FourImageLayout) itemView.findViewById(R.id.four_img_layout);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_consignee);
            commentCountView = (TextView) itemView.findViewById(R.id.comment_nums);
        }
    }
}
