/*
 * A RecyclerView adapter for shares. Each row shows an avatar, a nickname, a title, a view count
 * and a comment count. Tapping a row opens ShareInfoActivity with that share's id and its top and
 * essence flags. The adapter reads the list passed in, which CircleFragment changes in place
 * before it notifies.
 */
package com.android.pba.module.circle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.Share;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * The caller's list, stored as given. getItemCount treats a null list as empty.
     */
    private List<Share> shares;

    public ShareAdapter(Context providerContext, List<Share> sources) {
        context = providerContext;
        shares = sources;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but does not attach, so the row gets the parent's layout params
        // and the RecyclerView attaches it itself.
        return new ShareViewHolder(
                LayoutInflater.from(context).inflate(R.layout.adapter_circle_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder viewHolder = (ShareViewHolder)holder;
        Share currentItem = shares.get(position);

        // 头像
        ImageLoader.getInstance().displayCircleImage(context, currentItem.getAvatar(), viewHolder.headerImage);

        viewHolder.nameView.setText(currentItem.getMember_nickname());
        viewHolder.titleView.setText(currentItem.getShare_title());
        viewHolder.scanCountView.setText(currentItem.getSee_count());
        viewHolder.commentCountView.setText(currentItem.getComment_count());

        // The last row hides its divider. For example, with 5 shares, position 4 hides it and
        // positions 0 to 3 show it. Both branches set it because holders are reused.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return shares != null ? shares.size() : 0;
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder{
        ImageView headerImage;
        TextView nameView;
        TextView titleView;
        TextView scanCountView;
        TextView commentCountView;
        View divider;

        public ShareViewHolder(View itemView) {
            super(itemView);
            headerImage = (ImageView)itemView.findViewById(R.id.circle_header);
            nameView = (TextView)itemView.findViewById(R.id.circle_user_name);
            titleView = (TextView)itemView.findViewById(R.id.circle_title);
            scanCountView = (TextView)itemView.findViewById(R.id.scan_tv);
            commentCountView = (TextView)itemView.findViewById(R.id.comment_tv);

            divider = itemView.findViewById(R.id.divider);

            // Set once per holder. The position is read when the row is clicked, not when it is
            // bound, so a reused holder opens the item it is showing now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 列表带有头部，位置减一
                    int position = getAdapterPosition()-1;

                    Intent intent;
                    intent = new Intent(context, ShareInfoActivity.class);
                    intent.putExtra("Boolean_From_PlateDetail", true);
                    // TextUtils.isEmpty also accepts null, so a null share id is sent as an empty
                    // string.
                    intent.putExtra("share_id", TextUtils.isEmpty(shares.get(position)
                            .getShare_id()) ? ""
                            : shares.get(position).getShare_id());
                    // Passes the share's top and essence flags as "is_top" and "is_cream".
                    intent.putExtra("is_top", shares.get(position)
                            .getIs_top());
                    intent.putExtra("is_cream", shares.get(position)
                            .getIs_essence());

                    context.startActivity(intent);
                }
            });
        }

    }
}
