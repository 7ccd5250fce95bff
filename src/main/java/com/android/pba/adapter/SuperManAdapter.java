/*
 * Lists SuperManEntity members with a circular avatar, nickname, signature and a follow toggle
 * button; tapping the avatar opens UserActivity for that member. A member is shown as followed
 * when its own flag is set or, if the context is a SuperManActivity, when that activity's
 * mFocusMaps contains its member id. The toggle listener, set on both the button and the whole
 * row, reads that same combined state. It flips the entity flag and keeps the activity in step
 * through addFocusIds and removeFocusId. postDataFocus sends a follow request for one member id
 * and shows a toast on error.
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
import com.android.pba.entity.SuperManEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ImageView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperManAdapter extends BaseAdapter {

    /**
     * Several branches check whether this context is a SuperManActivity and, when it is, read or
     * change that activity's follow ids.
     */
    private Context mContext;
    private List<SuperManEntity> mList;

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
        SuperManViewHolder holder;
        // Inflate and cache the four child views only when no recycled row is given.
        if (null == convertView) {
            holder = new SuperManViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_member, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.member_head_image);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.sign = (TextView) convertView.findViewById(R.id.member_sign);
            holder.focus = (ImageButton) convertView.findViewById(R.id.member_focus);
            convertView.setTag(holder);
        } else {
            holder = (SuperManViewHolder) convertView.getTag();
        }

        final SuperManEntity entity = mList.get(position);
        ImageLoader.getInstance().displayCircleImage(mContext, entity.getAvatar(), holder.headImage);
        holder.name.setText(entity.getMember_nickname());
        holder.sign.setText(entity.getSignature());
        // Clear the listener left on a recycled button; the two calls below install fresh ones
        // bound to this row's entity.
        holder.focus.setOnClickListener(null);
        // Followed means the entity flag is true, or the id is in the activity's mFocusMaps. For
        // example, a false flag with the id present in the map still shows the selected drawable.
        if (entity.isFocuse()) {
            holder.focus.setBackgroundResource(R.drawable.ensure_selected_p);
        } else {
            if (mContext instanceof SuperManActivity) {
                if (((SuperManActivity) mContext).mFocusMaps.containsKey(entity.getMember_id())) {
                    holder.focus.setBackgroundResource(R.drawable.ensure_selected_p);
                } else {
                    holder.focus.setBackgroundResource(R.drawable.ensure_unselected_n);
                }
            } else {
                holder.focus.setBackgroundResource(R.drawable.ensure_unselected_n);
            }
        }
        // The button and the row get the same toggle, and both change this button's drawable, so
        // tapping anywhere on the row updates the button.
        setOnclickListener(holder.focus, holder.focus, entity);
        setOnclickListener(convertView, holder.focus, entity);

        // The avatar has its own click listener, so a tap on it opens the profile instead of
        // toggling follow.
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
     * The toggle decides from the same state the row shows. It flips the entity flag, swaps the button
     * background and mirrors the change into the hosting SuperManActivity, if any.
     */
    private void setOnclickListener(View convertView, final ImageButton button, final SuperManEntity entity) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same test as the display branch in getView, so a row shown as selected only
                // because of the activity map is unfollowed on its first tap.
                if (entity.isFocuse() || (mContext instanceof SuperManActivity
                        && ((SuperManActivity) mContext).mFocusMaps.containsKey(entity.getMember_id()))) {
                    // Clear the flag as well as the map entry; otherwise getView would still show
                    // the row as followed.
                    entity.setFocuse(false);
                    button.setBackgroundResource(R.drawable.ensure_unselected_n);
                    if (mContext instanceof SuperManActivity) {
                        ((SuperManActivity) mContext).removeFocusId(entity.getMember_id());
                    }
                } else {
                    // Setting the flag keeps the row selected after recycling even if the context
                    // is not a SuperManActivity.
                    entity.setFocuse(true);
                    button.setBackgroundResource(R.drawable.ensure_selected_p);
                    if (mContext instanceof SuperManActivity) {
                        ((SuperManActivity) mContext).addFocusIds(entity.getMember_id());
                    }
                }
            }
        });
    }

    /**
     * The list is kept by reference and must be non-null before getCount is called.
     */
    public SuperManAdapter(Context context, List<SuperManEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Static and final; the fields are filled once when the row is inflated.
     */
    private static final class SuperManViewHolder {
        public ImageView headImage;
        public TextView name;
        public TextView sign;
        public ImageButton focus;
    }

    /**
     * Posts one parameter, follow_member_id, through VolleyManager. Only the error path is handled
     * here.
     */
    protected void postDataFocus(String focusedMemberId) {
        Map<String, String> params = new HashMap<>();
        params.put("follow_member_id", focusedMemberId);
        VolleyManager.getInstance().post("http://api.service.example/api/member/follow/", params, null, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // TextUtils.isEmpty covers both null and "", so a fixed failure message is shown
                // when the server gives no text.
                if (TextUtils.isEmpty(error.getErrMsg())) {
                    ToastUtils.showShortToast("提交失败");
                } else {
                    ToastUtils.showShortToast(error.getErrMsg());
                }
            }
        }, null);
    }


}
