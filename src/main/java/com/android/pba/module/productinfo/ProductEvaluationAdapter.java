/*
 * Renders product comments in a RecyclerView, one inflated row per comment, filling in nickname,
 * level badge, avatar, rating, relative time, text, a picture grid and a praise icon. Binding
 * reads the comment at the given position and fetches its picture URL list from the cache, or
 * builds and stores it on a miss. It hands that list to the picture layout, which calls back once
 * per image slot so the adapter can load the image and attach a click handler. Picture and praise
 * taps go to an optional CommentActionListener along with the row position captured at bind time.
 */
package com.android.pba.module.productinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.ProductEvaluationEntity;
import com.android.pba.view.FourImageLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ProductEvaluationAdapter extends RecyclerView.Adapter {
    private CommentActionListener commentActionListener;
    private Context context;
    private List<ProductEvaluationEntity.CommentEntity> comments;
    /**
     * Holds the picture URLs built for each comment, keyed by the comment itself, so a refresh that
     * puts another comment at a position builds that comment's own list. An entry goes with its
     * comment.
     */
    private Map<ProductEvaluationEntity.CommentEntity, List<String>> pictureCache = new WeakHashMap<>();
    /**
     * The list is kept by reference, not copied, so getItemCount reads its current size and
     * callers that change it must notify the adapter themselves.
     */
    public ProductEvaluationAdapter(Context context, List<ProductEvaluationEntity.CommentEntity> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // Every row uses the same layout; the view type is passed along but createCommentHolder
        // never reads it.
        return createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds CommentViewHolder instances.
        bindCommentHolder((CommentViewHolder) holder, position);
    }

    public CommentViewHolder createCommentHolder(ViewGroup parent, int position) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.item_product_evaluation_layout, parent, false);
        return new CommentViewHolder(layout);
    }

    public void bindCommentHolder(final CommentViewHolder holder, final int position) {
        final ProductEvaluationEntity.CommentEntity entity = comments.get(position);
        // A null entry is skipped entirely, so a recycled row keeps whatever it last showed.
        if (entity != null) {
            holder.nicknameView.setText(entity.getMember_nickname() == null ? "" : entity.getMember_nickname());
            LevelBadgeUtils.setLevelIconFromString(context, holder.nicknameView, entity.getMember_rank());
            ImageLoader.getInstance().displayCircleImage(context, entity.getMember_figure(),
                    holder.avatar);

            // The level goes in through setProgress, not setRating, so it is read in the bar's
            // progress units.
            holder.ratingBar.setProgress(entity.getComment_level());
            holder.timeView.setText(TimeFormatUtil.formatRelativeTime(entity
                    .getAdd_time()));
            // Empty or null content is replaced with a fixed placeholder text.
            holder.contentView.setText(TextUtils.isEmpty(entity.getComment_content())
                    ? "该用户很懒，什么都没说！" : entity.getComment_content());
            // On a cache miss the list takes the first URL of each inner list, so [[a, a2], [b]]
            // gives [a, b], and the list is stored so later binds of the same object skip the
            // loop.
            List<String> pictures = pictureCache.get(entity);
            if(pictures==null){
                pictures = new ArrayList<String>();
                for (List<String> pic : entity.getComment_pics()) {
                    pictures.add(pic.get(0));
                }
                pictureCache.put(entity, pictures);
            }
            holder.picturesLayout.setImagesData(pictures);
            // A final alias is needed because pictures is reassigned above, and the anonymous
            // listener can only capture a final or effectively final local.
            final List<String> picturesCopy = pictures;
            // A fresh listener replaces the one from this holder's previous bind, so its callbacks
            // always use this comment's list and this position.
            holder.picturesLayout.setImageDisplayListener(new FourImageLayout.ImageDisplayListener() {
                @Override
                public void onImageDisplay(ImageView imageView, final int imageIndex) {
                    // Slot indexes at or past the list size, and null views, are skipped, so a
                    // layout asking for more slots than there are pictures leaves the extra slots
                    // untouched.
                    if(imageIndex < picturesCopy.size() && imageView != null){
                        // The "!240.240" suffix is appended to every picture URL before loading.
                        ImageLoader.getInstance().displayImage(context, picturesCopy.get(imageIndex)+"!240.240", imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                if(commentActionListener != null){
                                    commentActionListener.onPictureClick(position, imageIndex);
                                }
                            }
                        });
                    }
                }
            });
            // Concatenating with "" passes a String; an int passed to setText would be treated as
            // a string resource id.
            holder.praiseCountView.setText(entity.getPraise_count()+"");
            // Only status 1 gets a click handler and the icon_prise_n image. Any other status
            // shows icon_prise_p and drops the handler a recycled row had.
            if(entity.getPraise_status() == 1){
                holder.praiseIcon.setImageResource(R.drawable.icon_prise_n);
                holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The status is read again when the tap happens, so a tap does nothing if
                        // the entity's status changed after binding.
                        if(entity.getPraise_status() == 1){
                            AnimationSet animationSet = AnimationUtils2.createScaleFadeSet();
                            holder.praiseIcon.startAnimation(animationSet);
                            // The scale-fade animation starts first, then the listener gets the
                            // bound position and the comment's id.
                            commentActionListener.onPraiseClick(position, entity.getGoods_comment_id());
                        }
                    }
                });
            }else{
                holder.praiseIcon.setImageResource(R.drawable.icon_prise_p);
                holder.praiseIcon.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does no view searches.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nicknameView, contentView;
        TextView timeView;
        RatingBar ratingBar;
        FourImageLayout picturesLayout;
        TextView praiseCountView;
        ImageView praiseIcon;
        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_user_img);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_consignee);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar_comment);
            timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
            picturesLayout = (FourImageLayout) itemView.findViewById(R.id.four_img_layout);
            praiseCountView = (TextView) itemView.findViewById(R.id.tv_prise_count);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_prise);
        }
    }
    /**
     * Both callbacks get the adapter position captured when the row was bound; pictureIndex
     * indexes the built URL list.
     */
    public interface CommentActionListener{
        void onPictureClick(int commentIndex, int pictureIndex);
        void onPraiseClick(int commentIndex, String commentId);
    }
    /**
     * It can be set after rows are bound, because picture clicks read the field only when they
     * fire.
     */
    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }
}
