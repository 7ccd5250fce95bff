/*
 * Lets a whole linear layout act as a back control, with the same click handling as BackButton.
 * The click finishes the hosting activity after clearing what UIApplication's static fields hold
 * for the screen being left. The share screen loses its comment photo, and the apply screen loses
 * its two photo lists and the image directory on disk. The profile screen is left only when the
 * stored profile is filled in. The context is cast to Activity, so it must be one.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MineInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.activity.ShareInfoActivity;

public class BackLinearLayout extends LinearLayout {


    public BackLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context);
    }

    public BackLinearLayout(Context context) {
        super(context);
        initButton(context);
    }

    /**
     * Both constructors install the listener here; the captured context decides which cleanup
     * runs.
     */
    private void initButton(final Context context) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static comment photo so the next visit to the share screen starts
                // without it.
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
                    // Deletes the image directory itself, not just the two lists, before the
                    // activity is finished below.
                    FileUtil.deleteRecursively(FileUtil.imageDir);
                } else if (((Activity) context) instanceof MineInfoActivity) {
                    // A missing "mine" entry shows the toast, and the user stays on the profile
                    // screen.
                    Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                    if (mine == null) {
                        ToastUtils.showShortToast("你还未完善资料");
                        return;
                    }
                    // A profile with avatar, nickname, province and city set, and no id equal to
                    // "0", opens MainActivity and finishes this screen. It then returns, so the
                    // shared finish() after the branches is not reached a second time.
                    if (!TextUtils.isEmpty(mine.getAvatar()) && !TextUtils.isEmpty(mine.getMember_nickname())
                            && !TextUtils.isEmpty(mine.getProvince_id()) && !TextUtils.isEmpty(mine.getCity_id())
                            && !mine.getProvince_id().equals("0") && !mine.getCity_id().equals("0")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        return;
                    }

                    // Otherwise any empty field, a "0" id or CommonUtils.isProfileComplete
                    // returning true keeps the screen open with the toast.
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
