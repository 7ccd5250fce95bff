/*
 * Lists SuperManThirdEntity members with a head image, a line prefixed with their Weibo nickname,
 * a line with their in-app nickname, and a follow toggle. Follow state lives only in the hosting
 * SuperManActivity's mFocusMaps, unlike SuperManAdapter, which also keeps a flag on the entity.
 * The button's state and listener are set only when the context is a SuperManActivity. A toggle
 * adds or removes the member id in both the activity's focus ids and its third-party focus ids.
 * Tapping the head image opens UserActivity for that member.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.SuperManActivity;
import com.android.pba.activity.UserActivity;
import com.android.pba.entity.SuperManThirdEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ImageView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperManThirdAdapter extends BaseAdapter {

    /**
     * getView casts this context to SuperManActivity when it is one, to read and change the
     * activity's follow maps.
     */
    private Context mContext;
    private List<SuperManThirdEntity> mList;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuperManThirdViewHolder holder;
        // Inflate and cache the child views only for a row that is not recycled.
        if (null == convertView) {
            holder = new SuperManThirdViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_member_third, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.member_head_image);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.sign = (TextView) convertView.findViewById(R.id.member_sign);
            holder.focus = (ImageButton) convertView.findViewById(R.id.member_focus);
            convertView.setTag(holder);
        } else {
            holder = (SuperManThirdViewHolder) convertView.getTag();
        }

        final SuperManThirdEntity entity = mList.get(position);
        // A plain image, not the circular one SuperManAdapter uses.
        ImageLoader.getInstance().displayImage(mContext, entity.getHeadimgurl(), holder.headImage);
        // The fixed label comes before the value; nickname "abc" is shown as "微博昵称: abc".
        holder.name.setText("微博昵称: " + entity.getNickname());
        holder.sign.setText("昵称: " + entity.getMember_nickname());

        // Outside a SuperManActivity, this method leaves the follow button's background and
        // listener as they were.
        if (mContext instanceof SuperManActivity) {
            final SuperManActivity activity = (SuperManActivity) mContext;

            // An empty map and a map without this id both lead to the unselected drawable.
            if (activity.mFocusMaps.isEmpty()) {
                holder.focus.setBackgroundResource(R.drawable.ensure_unselected_n);
            } else if (activity.mFocusMaps.containsKey(entity.getMember_id())) {
                holder.focus.setBackgroundResource(R.drawable.ensure_selected_p);
            } else {
                holder.focus.setBackgroundResource(R.drawable.ensure_unselected_n);
            }

            // Captured as a final local so the listener changes this row's button.
            final ImageButton button = holder.focus;
            holder.focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id not in the map is followed: selected drawable, added to both id sets.
                    // An id already in the map is unfollowed and removed from both sets. The
                    // isEmpty test gives the same result as containsKey alone.
                    if (activity.mFocusMaps.isEmpty() || !activity.mFocusMaps.containsKey(entity.getMember_id())) {
                        button.setBackgroundResource(R.drawable.ensure_selected_p);
                        activity.addFocusIds(entity.getMember_id());
                        activity.addThirdFocusIds(entity.getMember_id());
                    } else {
                        button.setBackgroundResource(R.drawable.ensure_unselected_n);
                        activity.removeFocusId(entity.getMember_id());
                        activity.removeThirdFocusId(entity.getMember_id());
                    }
                }
            });
        }


        // Set on every bind, so a recycled row opens the profile of the member it now shows.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserActivity.class);
                intent.putExtra("member", entity.getMember_id());
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }


    /**
     * The list is kept by reference and must be non-null before getCount is called.
     */
    public SuperManThirdAdapter(Context context, List<SuperManThirdEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    private static final class SuperManThirdViewHolder {
        public ImageView headImage;
        public TextView name;
        public TextView sign;
        public ImageButton focus;
    }

    /**
     * Sends follow_member_id in a POST and handles only failures, each shown as a short toast.
     */
    protected void postDataFocus(String focusedMemberId) {
        Map<String, String> params = new HashMap<>();
        params.put("follow_member_id", focusedMemberId);
        VolleyManager.getInstance().post("http://api.service.example/api/member/follow/", params, null, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // The server message is used when it is present; for null or "" a fixed failure
                // message is shown.
                if (TextUtils.isEmpty(error.getErrMsg())) {
                    ToastUtils.showShortToast("提交失败");
                } else {
                    ToastUtils.showShortToast(error.getErrMsg());
                }
            }
        }, null);
    }


}
