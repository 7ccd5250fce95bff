/*
 * Turns a text view into a back control whose click closes the hosting activity, first undoing
 * state that the activity left in UIApplication's static fields. Leaving the share screen drops
 * the pending comment photo. Leaving the apply screen empties both photo lists and deletes the
 * image directory. The profile screen is left only when the stored profile passes its checks. The
 * click handler casts the context to Activity, so the view must be inflated with an Activity
 * context.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MineInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.activity.ShareInfoActivity;

public class BackButton extends TextView {

    public BackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButton(context);
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context);
    }

    public BackButton(Context context) {
        super(context);
        initButton(context);
    }

    /**
     * Called from every constructor; the listener keeps the constructor's context to decide which
     * screen is being left.
     */
    private void initButton(final Context context) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For screens other than the three checked below, the click only finishes the
                // activity.
                if ((Activity) context instanceof ShareInfoActivity) {
                    if (UIApplication.mCommentPhoto != null) {
                        UIApplication.mCommentPhoto = null;
                    }
                } else if ((Activity) context instanceof ApplyServerActivity) {
                    //删除晒图
                    if (!UIApplication.mApplyPhotoes.isEmpty()) {
                        UIApplication.mApplyPhotoes.clear();
                    }
                    if (!UIApplication.mApplyPhotoes_.isEmpty()) {
                        UIApplication.mApplyPhotoes_.clear();
                    }
                    // Removes the files under FileUtil.imageDir as well as the in-memory lists, so
                    // photos picked on that screen do not outlive it.
                    FileUtil.deleteRecursively(FileUtil.imageDir);
                } else if (((Activity) context) instanceof MineInfoActivity) {
                    // The profile is read from the application's shared object map under the key
                    // "mine". With no entry the click only shows the incomplete-profile toast, and
                    // the activity stays open.
                    Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                    if (mine == null) {
                        ToastUtils.showShortToast("你还未完善资料");
                        return;
                    }
                    // Avatar, nickname, province and city must all be non-empty, and neither id
                    // may be "0". Only then does the user go on to MainActivity; this activity is
                    // finished, so back does not return to it.
                    if (!TextUtils.isEmpty(mine.getAvatar()) && !TextUtils.isEmpty(mine.getMember_nickname())
                            && !TextUtils.isEmpty(mine.getProvince_id()) && !TextUtils.isEmpty(mine.getCity_id())
                            && !mine.getProvince_id().equals("0") && !mine.getCity_id().equals("0")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        return;
                    }

                    // When that check fails, an empty field, an id of "0" or a true result from
                    // CommonUtils.isProfileComplete shows the toast and returns without finishing.
                    if (TextUtils.isEmpty(mine.getAvatar()) || TextUtils.isEmpty(mine.getMember_nickname())
                            || TextUtils.isEmpty(mine.getProvince_id()) || TextUtils.isEmpty(mine.getCity_id())
                            || mine.getProvince_id().equals("0") || mine.getCity_id().equals("0")
                            || CommonUtils.isProfileComplete(mine)) {
                        ToastUtils.showShortToast("你还未完善资料");
                        return;
                    }
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                ((Activity) context).finish();
            }
        });
    }
}
