/*
 * Shows a list of users, each with a circular avatar, nickname, signature and a follow button
 * whose background reflects is_follow. Tapping a row starts UserHomePageActivity with the user's
 * id as the "memberId" extra. Tapping the follow button only reports the position to an optional
 * OnUserFocusListener, which is left to change any follow state. The constructor records the
 * signed-in member's id so that onBindViewHolder can hide the button on that member's own row.
 */
package com.android.pba.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Navigator;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    private List<HomeVedioUserBean> users;
    private String currentMemberId;
    /**
     * Null until setOnUserFocusListener is called; follow-button taps are ignored while it is
     * null.
     */
    private OnUserFocusListener listener;
    public UserAdapter(List<HomeVedioUserBean> users) {
        this.users = users;
        // Reads the signed-in member's Mine from "mine" in the application's object map when it is
        // there; a guest hides no row. The id is read once here, so a later sign-in change is not
        // picked up by this adapter.
        if (UIApplication.getInstance().getObjMap().containsKey("mine")) {
            currentMemberId = (((Mine)UIApplication.getInstance().getObjMap().get("mine"))).getMember_id();
        }
    }

    public void setOnUserFocusListener(OnUserFocusListener l) {
        this.listener = l;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_like, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        HomeVedioUserBean bean = users.get(position);
        ImageLoader.getInstance().displayCircleImage(holder.avatar.getContext(), bean.getAvatar(), holder.avatar);
        holder.nameText.setText(bean.getNickname());
        // An empty or null signature clears the text explicitly, so a recycled row does not keep
        // the previous user's signature.
        if (TextUtils.isEmpty(bean.getSignature())) {
            holder.signatureText.setText("");
        } else {
            holder.signatureText.setText(bean.getSignature());
        }
        // Only the value 1 shows the followed drawable; any other value shows the unfollowed one.
        if (bean.is_follow() == 1) {
            holder.focusButton.setBackgroundResource(R.drawable.city_single_focus);
        } else {
            holder.focusButton.setBackgroundResource(R.drawable.city_unfocus);
        }
        // no follow button on the signed-in member's own entry
        if (!TextUtils.isEmpty(currentMemberId) && currentMemberId.equals(bean.getId())) {
            holder.focusButton.setVisibility(View.GONE);
        } else {
            holder.focusButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView signatureText;
        private ImageButton focusButton;

        public UserViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_member_img);
            nameText = (TextView) view.findViewById(R.id.member_name);
            signatureText = (TextView) view.findViewById(R.id.member_sign);
            focusButton = (ImageButton) view.findViewById(R.id.member_focus);
            // The row and the button each get their own listener instance, and both branch on the
            // clicked view's id. Because the button handles its own click, tapping it does not
            // also open the user's page.
            view.setOnClickListener(createClickListener());
            focusButton.setOnClickListener(createClickListener());
        }

        private View.OnClickListener createClickListener() {
            return new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read at click time, so it matches the current list.
                    // NO_POSITION, returned while the row is being removed, drops the click.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (v.getId() == R.id.member_focus) {
                        if (listener != null) {
                            listener.onFocusClick(pos);
                        }
                    } else {
                        Navigator.startActivityWithExtras(v.getContext(),UserHomePageActivity.class,"memberId",users.get(pos).getId());
                    }
                }
            };
        }
    }

    public interface OnUserFocusListener {
        /**
         * Receives the adapter position of the row whose follow button was tapped.
         */
        void onFocusClick(int position);
    }

}
