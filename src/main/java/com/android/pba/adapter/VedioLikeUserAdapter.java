/*
 * Shows the users who liked a video as a strip of square avatars sized so that eight fit across
 * the screen. Tapping an avatar opens that user's home page, except for an entry flagged isLast,
 * which shows a fixed share-button image and opens UserLikeActivity instead. VedioDetailAdapter
 * creates one of these per nested list and later swaps in new data through setUsers.
 */
package com.android.pba.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.module.vedio_topic.UserLikeActivity;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.ViewUtil;

import java.util.List;

public class VedioLikeUserAdapter extends RecyclerView.Adapter<VedioLikeUserAdapter.UserAvatarViewHolder> {

    private List<HomeVedioUserBean> users;

    public VedioLikeUserAdapter(List<HomeVedioUserBean> users) {
        this.users = users;
    }

    /**
     * Replaces the list reference and redraws every item.
     */
    public void setUsers(List<HomeVedioUserBean> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public UserAvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserAvatarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vedio_like_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(UserAvatarViewHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        // The cell is a quarter... no: the cell width is (screen width − 10dp) / 8 in integer
        // division, and the avatar is a square 10dp narrower. At a density where 10dp is 30px, a
        // 1080px screen gives cells of 131px and avatars of 101px.
        params.width = (UIApplication.ScreenWidth - ViewUtil.dpToPx(holder.container.getContext(), 10f)) / 8;
        holder.container.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = holder.avatar.getLayoutParams();
        layoutParams.width = params.width - ViewUtil.dpToPx(holder.avatar.getContext(), 10f);
        layoutParams.height = layoutParams.width;
        holder.avatar.setLayoutParams(layoutParams);
        // A last entry shows the share-button drawable instead of loading an avatar image.
        if (users.get(position).isLast()) {
            holder.avatar.setImageResource(R.drawable.btn_video_share);
        } else {
            Logger.logError("Tovanel","--- users.get(position).getAvatar() = "+users.get(position).getAvatar());
            ImageLoader.getInstance().displayImage(holder.avatar.getContext(), users.get(position).getAvatar(), holder.avatar);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the position captured at bind time, so it reads whichever
                // entry sits at that index in the list when the tap happens.
                if (users.get(position).isLast()) {
                    Intent intent = new Intent(view.getContext(), UserLikeActivity.class);
                    // The last entry passes its id as "like_id" and its nickname as "like_type" to
                    // UserLikeActivity.
                    intent.putExtra("like_id", users.get(position).getId());
                    intent.putExtra("like_type", users.get(position).getNickname());
                    view.getContext().startActivity(intent);
                } else {
                    Navigator.startActivityWithExtras(view.getContext(), UserHomePageActivity.class, "memberId", users.get(position).getId());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserAvatarViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView avatar;

        public UserAvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.id_image);
            container = itemView.findViewById(R.id.layout_id);
        }
    }
}
