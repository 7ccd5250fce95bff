/*
 * Binds one RecyclerView row per ordered goods item: a product image, a star rating, a comment
 * box, up to four chosen photos and a choose button. Ratings and comment text are stored per
 * adapter position in two SparseArrays. Values entered in a row therefore survive when its view
 * holder is recycled and bound to another position, and callers read them back through getComments
 * and getRatings. Photos are read from the caller's photo map, keyed by position, and are only
 * redrawn when a row is bound again. Taps on the choose button or a photo go to the registered
 * OnItemClickListener with the row position and photo index.
 */
package com.android.pba.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OrderCommentAdapter extends RecyclerView.Adapter<OrderCommentAdapter.CommentViewHolder> {

    /**
     * Photos chosen for each row, keyed by adapter position; each map's iteration order decides
     * which photo lands in slots 1 to 4. The caller's instance is kept as passed, so the caller's
     * later changes show at the next bind.
     */
    private SparseArray<LinkedHashMap<String, Photo>> photoMap;
    private Context context;
    private List<GoodsList> goodsList;
    private OnItemClickListener itemClickListener;
    /**
     * Written on every text change of a row's EditText, so it always holds the full current text
     * for that position; a position never bound has no entry and get returns null.
     */
    private SparseArray<String> comments = new SparseArray<String>();// 存储所有的评论内容
    /**
     * Written by the rating listener, which also fires when binding calls setRating and the value
     * changes. A position with no entry was shown at the default of 5 stars.
     */
    private SparseArray<Float> ratings = new SparseArray<Float>();// 记录所有的评分

    public OrderCommentAdapter(Context context, List<GoodsList> goodsList,
                               SparseArray<LinkedHashMap<String, Photo>> photoMap) {
        this.context = context;
        this.goodsList = goodsList;
        this.photoMap = photoMap;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent,
                                                final int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_order_comment_layout, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        GoodsList orderGoodsList = goodsList.get(position);
        // A null element still produces a row, but its recycled holder keeps whatever image,
        // rating, text and photos it last showed.
        if (orderGoodsList != null) {
            ImageLoader.getInstance().displayImage(context,
                    orderGoodsList.getAdvertising_photo(), holder.goodsImage);
            // Removes the listener left by this holder's previous binding; the new one created
            // below captures the current position.
            holder.ratingBar.setOnRatingBarChangeListener(null);
            // 评分
            RatingBar.OnRatingBarChangeListener ratingListener = new
                    RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, final float rating,
                                                    boolean fromUser) {
                            // Zero stars is not kept: the bar is pushed back to 1 and 1.0 is
                            // stored. Dragging to zero therefore records 1.0, and the setRating
                            // call re-enters this listener, which stores 1.0 again.
                            ratings.put(position, rating);
                            if (rating == 0.0f) {
                                holder.ratingBar.setRating(1.0f);
                                ratings.put(position, 1.0f);
                            }
                        }
                    };
            holder.ratingBar.setOnRatingBarChangeListener(ratingListener);
            holder.ratingBar.setTag(ratingListener);
            // 显示上次评分
            Float rating = ratings.get(position);
            // The listener is already attached here, so restoring a saved value or setting the
            // default of 5 also writes it into ratings whenever it changes the bar.
            if (rating != null) {
                holder.ratingBar.setRating(rating);
            } else {
                // 设置默认星星数，5个
                holder.ratingBar.setRating(5f);
            }
            // The watcher from the last binding is kept in the EditText's tag so it can be
            // removed. Without this, a recycled box would keep writing into the old position's
            // entry as well as the new one.
            if (holder.commentInput.getTag() instanceof TextWatcher) {
                holder.commentInput
                        .removeTextChangedListener((TextWatcher) holder.commentInput
                                .getTag());
            }
            // 监听输入内容
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length against the 300 limit, for example 12 characters
                    // shows 12/300.
                    comments.put(position, s.toString());
                    holder.commentCountText.setText("剩余字数:" + s.length() + "/300");
                }
            };
            holder.commentInput.addTextChangedListener(watcher);
            holder.commentInput.setTag(watcher);
            // setText runs after the new watcher is added, so restoring text also rewrites this
            // position's entry and the counter. A row with no saved text gets an empty string,
            // which clears the recycled view's leftover text and stores an empty entry.
            String comment = comments.get(position);
            if (comment != null) {
                holder.commentInput.setText(comment);
            } else {
                holder.commentInput.setText("");
            }
            // 选择照片
            holder.chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onChooseClick(position);
                    }
                }
            });
            // Paths are gathered in map iteration order; for a LinkedHashMap that is insertion
            // order, so the first photo added fills slot 1 and reports index 0.
            List<String> urlList = new ArrayList<String>();
            LinkedHashMap<String, Photo> photos = photoMap.get(position);
            if (photos != null && !photos.isEmpty()) {
                for (Photo photo : photos.values()) {
                    urlList.add(photo.get_data());
                }
                // One to three photos show that many slots plus the choose button. At four the
                // button is hidden, so no further photo can be picked from this row.
                if (urlList.size() == 1) {
                    setPhotoVisibility(holder, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(0), holder.photoView1, 1.0f);
                    holder.photoView1.setOnClickListener(new PhotoClickListener(
                            position, 0));
                } else if (urlList.size() == 2) {
                    setPhotoVisibility(holder, View.VISIBLE, View.VISIBLE,
                            View.GONE, View.GONE, View.VISIBLE);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(0), holder.photoView1, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(1), holder.photoView2, 1.0f);
                    holder.photoView1.setOnClickListener(new PhotoClickListener(
                            position, 0));
                    holder.photoView2.setOnClickListener(new PhotoClickListener(
                            position, 1));
                } else if (urlList.size() == 3) {
                    setPhotoVisibility(holder, View.VISIBLE, View.VISIBLE,
                            View.VISIBLE, View.GONE, View.VISIBLE);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(0), holder.photoView1, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(1), holder.photoView2, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(2), holder.photoView3, 1.0f);
                    holder.photoView1.setOnClickListener(new PhotoClickListener(
                            position, 0));
                    holder.photoView2.setOnClickListener(new PhotoClickListener(
                            position, 1));
                    holder.photoView3.setOnClickListener(new PhotoClickListener(
                            position, 2));
                } else if (urlList.size() == 4) {
                    setPhotoVisibility(holder, View.VISIBLE, View.VISIBLE,
                            View.VISIBLE, View.VISIBLE, View.GONE);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(0), holder.photoView1, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(1), holder.photoView2, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(2), holder.photoView3, 1.0f);
                    ImageLoader.getInstance().displayRoundedFile(context,
                            urlList.get(3), holder.photoView4, 1.0f);
                    holder.photoView1.setOnClickListener(new PhotoClickListener(
                            position, 0));
                    holder.photoView2.setOnClickListener(new PhotoClickListener(
                            position, 1));
                    holder.photoView3.setOnClickListener(new PhotoClickListener(
                            position, 2));
                    holder.photoView4.setOnClickListener(new PhotoClickListener(
                            position, 3));
                }
            } else {
                // No photos: all four slots are hidden and only the choose button is shown.
                setPhotoVisibility(holder, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.VISIBLE);
            }

        }
    }

    /**
     * The first four arguments are photo slots 1 to 4 in order; the fifth is the choose button.
     */
    private void setPhotoVisibility(CommentViewHolder holder, int visibility1,
                                    int visibility2, int visibility3, int visibility4,
                                    int visibility5) {
        holder.photoView1.setVisibility(visibility1);
        holder.photoView2.setVisibility(visibility2);
        holder.photoView3.setVisibility(visibility3);
        holder.photoView4.setVisibility(visibility4);
        holder.chooseButton.setVisibility(visibility5);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * The click handlers read this field when clicked, not when bound, so it can be set after rows
     * are shown; while it is null, clicks do nothing.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsImage;// 图片
        EditText commentInput;// 输入框
        RatingBar ratingBar;// 评星
        TextView commentCountText;// 剩余字数
        ImageView chooseButton;// 选择照片
        ImageView photoView1;// 照片1
        ImageView photoView2;// 照片2
        ImageView photoView3;// 照片3
        ImageView photoView4;// 照片4

        public CommentViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar_comment);
            commentInput = (EditText) itemView.findViewById(R.id.et_content);
            commentCountText = (TextView) itemView
                    .findViewById(R.id.tv_comment_num);
            chooseButton = (ImageView) itemView.findViewById(R.id.iv_choose);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            photoView1 = (ImageView) itemView.findViewById(R.id.iv_1);
            photoView2 = (ImageView) itemView.findViewById(R.id.iv_2);
            photoView3 = (ImageView) itemView.findViewById(R.id.iv_3);
            photoView4 = (ImageView) itemView.findViewById(R.id.iv_4);
        }
    }

    /**
     * position is the adapter position; index is the zero-based photo slot, matching the order of
     * that row's photo map.
     */
    public interface OnItemClickListener {
        void onChooseClick(int position);

        void onPhotoClick(int position, int index);
    }

    /**
     * Holds the row and slot fixed at bind time; a fresh instance is set on each bind, so a
     * recycled photo view reports its new row.
     */
    public class PhotoClickListener implements View.OnClickListener {
        int position;
        int photoIndex;

        public PhotoClickListener(int position, int photoIndex) {
            this.position = position;
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onPhotoClick(position, photoIndex);
            }
        }

    }

    /**
     * Returns the live array rather than a copy, so later edits in the list appear through the
     * returned reference.
     */
    public SparseArray<String> getComments() {
        return comments;
    }

    public SparseArray<Float> getRatings() {
        return ratings;
    }
}
