/*
 * Binds a list of Share entities to list rows, each showing a title, comment and praise counts, an
 * optional picture grid, and either the author's avatar and nickname or the share's add time,
 * depending on the tag given at construction. getView reuses inflated rows through a
 * ShareViewHolder kept in the row's tag. It also reuses each row's nested ShareImageAdapter,
 * swapping its data only when the share id differs. A row click or a touch release on the picture
 * grid opens ShareInfoActivity for that share, finishing the current screen first if it is already
 * a ShareInfoActivity. Tapping the avatar opens UserActivity for the share's member.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.TimeUtils;
import com.android.pba.entity.Share;
import com.android.pba.fragment.TypeFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.util.List;

public class ProductShareContentAdapter extends BaseAdapter {

    /**
     * Values for tag; getView checks only USER and SHARE, which hide the avatar and put the add
     * time where the nickname would be.
     */
    public static final int HOT = 0;
    public static final int NEW = 1;
    public static final int MINE = 2;
    public static final int USER = 3;
    public static final int MERCHISE = 4;
    public static final int SHARE = 5;
    private Context context;
    private List<Share> shares;
    private int tag;
    /**
     * When true, titles get the category name in 【】 brackets, as they also do whenever
     * TypeFragment.showCategory is set; it applies to rows bound after the change.
     */
    private boolean isShow;
    public void isShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * The list is stored by reference, so later changes to it appear after notifyDataSetChanged; a
     * null list makes getCount throw.
     */
    public ProductShareContentAdapter(Context context, List<Share> shares, int tag) {
        super();
        this.context = context;
        this.shares = shares;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // The position itself serves as the row id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ShareViewHolder viewHolder = null;
        // The holder is built only with a freshly inflated row, so setOptionType(3) runs once per
        // row view and recycled rows keep it.
        if (convertView == null) {
            viewHolder = new ShareViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_product_share_content, null);
            viewHolder.headerImage = (ImageView)convertView.findViewById(R.id.user_header);
            viewHolder.title=(TextView)convertView.findViewById(R.id.name);
            viewHolder.userName=(TextView)convertView.findViewById(R.id.user_name);
            viewHolder.commentCount=(TextView)convertView.findViewById(R.id.comment_nums);
            viewHolder.praiseCount=(TextView)convertView.findViewById(R.id.praise_nums);
            viewHolder.imageGrid=(GridView)convertView.findViewById(R.id.image_layout_);
            convertView.setTag(viewHolder);
            viewHolder.headerImage.setOptionType(3);
        } else {
            viewHolder = (ShareViewHolder)convertView.getTag();
        }
        
        Share entity = shares.get(position);

        // Example: category "Skin" and title "Tips" gives "【Skin】Tips"; otherwise only "Tips" is
        // shown.
        if(TypeFragment.showCategory||isShow){
            viewHolder.title.setText("【"+entity.getCategory_name()+"】"+entity.getShare_title());
        }else{
            viewHolder.title.setText(entity.getShare_title());
        }
        viewHolder.commentCount.setText(entity.getComment_count());
        viewHolder.praiseCount.setText(entity.getPraise_count());
        // The grid appears only for two or more pictures; null, empty or single-picture shares
        // hide it.
        if(entity.getShare_pics() == null || entity.getShare_pics().isEmpty() || entity.getShare_pics().size() <= 1 ) {
            viewHolder.imageGrid.setVisibility(View.GONE);
        } else {
            // Spacing is 7dp only on an exact 1080x1800 screen and 5dp on every other size.
            if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
                viewHolder.imageGrid.setHorizontalSpacing(DensityUtils.dipToPx(context, 7.0F));
            } else {
                viewHolder.imageGrid.setHorizontalSpacing(DensityUtils.dipToPx(context, 5.0F));
            }
            viewHolder.imageGrid.setVisibility(View.VISIBLE);
            // A recycled row keeps its grid adapter, and comparing the share id with the adapter's
            // tag skips reloading pictures when the same share is bound again.
            if (viewHolder.imageGrid.getAdapter() == null) {
                ShareImageAdapter adapter = new ShareImageAdapter(context, entity.getShare_pics(), entity);
                viewHolder.imageGrid.setAdapter(adapter);
            } else {
                ShareImageAdapter adapter = (ShareImageAdapter) viewHolder.imageGrid.getAdapter();
                if (!entity.getShare_id().equals(adapter.getTag())) {
                    adapter.updateData(entity.getShare_pics(), entity);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // A new listener is set on every bind; it reads shares.get(position) at click time, so it
        // uses whatever the list holds then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing an open ShareInfoActivity first makes the new detail screen replace it
                // rather than stack on top.
                if ((FragmentActivity) context instanceof ShareInfoActivity) {
                    ((FragmentActivity) context).finish();
                }
                Intent intent = new Intent(context, ShareInfoActivity.class);
                // A null or empty share id is sent as "".
                intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
                intent.putExtra("is_praise", shares.get(position).getIs_praise());
                intent.putExtra("first_url", shares.get(position).getShare_cover());
                intent.putExtra("hot", shares.get(position).getIs_hot());
                intent.setAction("com.shareInfo_action");
                context.startActivity(intent);
            }
        });

        // For USER and SHARE lists the name field shows the formatted add time, or "" when the
        // time is empty.
        if(tag == USER || tag == SHARE){
            viewHolder.headerImage.setVisibility(View.GONE);
            viewHolder.userName.setText(TextUtils.isEmpty(entity.getAdd_time()) ? "" : TimeUtils.formatDate(entity.getAdd_time()));
        }else {
            viewHolder.headerImage.setVisibility(View.VISIBLE);
            viewHolder.userName.setText(entity.getMember_nickname());

            if (!TextUtils.isEmpty(entity.getAvatar())){
            	// "!appavatar" is appended to the avatar URL before loading; an empty avatar shows
            	// the no_face_circle drawable instead.
            	ImageLoader.getInstance().displayAvatar(context, entity.getAvatar() + "!appavatar", viewHolder.headerImage);
            } else {
            	viewHolder.headerImage.setImageResource(R.drawable.no_face_circle);
            }
            
            viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Share share = shares.get(position);
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("member",share.getMember_id());
                    context.startActivity(intent);
                }
            });
            // The avatar's tag holds the row position as a string, overwritten on each bind.
            viewHolder.headerImage.setTag(position + "");
        }
        // Returning true consumes every touch on the grid, so the grid's own item clicks never
        // fire; only ACTION_UP opens the share detail, with the same extras as the row click.
        viewHolder.imageGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if ((FragmentActivity) context instanceof ShareInfoActivity) {
                            ((FragmentActivity) context).finish();
                        }
                        Intent intent = new Intent(context, ShareInfoActivity.class);
                        intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position).getShare_id()) ? "" : shares.get(position).getShare_id());
                        intent.putExtra("is_praise", shares.get(position).getIs_praise());
                        intent.putExtra("first_url", shares.get(position).getShare_cover());
                        intent.putExtra("hot", shares.get(position).getIs_hot());
                        intent.setAction("com.shareInfo_action");
                        context.startActivity(intent);
                        break;
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    class ShareViewHolder{
        ImageView headerImage;
        TextView title, userName, commentCount, praiseCount;
        GridView imageGrid;
    }
}
