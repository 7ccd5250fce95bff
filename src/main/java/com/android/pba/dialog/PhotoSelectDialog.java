/*
 * Shows a full-window sheet offering to pick a photo from the albums screen, take one with the
 * camera, or cancel. The caller's key and value are forwarded as an intent extra to whichever
 * activity is started. A choice extra goes with them, 1 for albums or 2 for camera. The theme
 * defaults to the context's bottomSheetDialogTheme and falls back to a light bottom sheet style.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.pba.R;
import com.android.pba.activity.CameraActivity;
import com.android.pba.activity.SdImageActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.FileUtil;
import com.android.pba.util.ToastUtils;

/**
 *选择照片对话框
 */

public class PhotoSelectDialog extends AppCompatDialog{

    /**
     * Theme 0 makes getThemeResId pick the bottom sheet theme. The content is built right after
     * the chained constructor requests the window feature.
     */
    public PhotoSelectDialog(Context context,String key,String value) {
        this(context, 0);
        initContentView(context,key,value);
    }

    public PhotoSelectDialog(Context context, int theme) {
        super(context,  getThemeResId(context, theme));
        // The no-title feature has to be requested before any content is set, which is why it
        // comes before initContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected PhotoSelectDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // With an empty key and value, the albums path adds no caller extra.
        initContentView(context,"","");
    }

    private void initContentView(final Context context,final String key,final String value) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_photo_select_layout,null);
        root.findViewById(R.id.tv_select_by_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a mounted SD card the albums screen is not opened; the user gets a toast
                // and the dialog closes.
                if (!FileUtil.isSdCardMounted()) {
                    ToastUtils.showShortToast("读取不到SD卡,请检查SD卡是否正常!");
                    PhotoSelectDialog.this.dismiss();
                } else {
                    Intent intent_l = new Intent(context,SdImageActivity.class);
                    if (!TextUtils.isEmpty(key)){
                        intent_l.putExtra(key,value);
                    }
                    intent_l.putExtra("choice", 1);
                    context.startActivity(intent_l);
                    if (isShowing())
                        dismiss();
                }
            }
        });

        root.findViewById(R.id.tv_select_by_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 30-photo limit applies only when key is fromUpload, and it counts the
                // entries in UIApplication.temp. At 30 or more entries the camera is not started.
                if ("fromUpload".equals(key) && UIApplication.temp.size() >= 30) {
                    ToastUtils.showShortToast("最多支持三十张图片");
                    dismiss();
                } else {
                    // 拍照
                    Intent intent = new Intent(context,CameraActivity.class);
                    intent.putExtra(key,value);
                    intent.putExtra("choice", 2);
                    context.startActivity(intent);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });

        root.findViewById(R.id.tv_select_by_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel rather than dismiss, so an OnCancelListener given to the protected
                // constructor is notified.
                if (isShowing())
                    cancel();
            }
        });

        root.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    cancel();
            }
        });

        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window to match its parent in both directions instead of wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static int getThemeResId(Context context, int themeId) {
        // A nonzero theme is returned unchanged. resolveAttribute with resolveRefs set to true
        // yields the id of the referenced style.
        if (themeId == 0) {
            // If the provided theme is 0, then retrieve the dialogTheme from our theme
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(
                    R.attr.bottomSheetDialogTheme, outValue, true)) {
                themeId = outValue.resourceId;
            } else {
                // bottomSheetDialogTheme is not provided; we default to our light theme
                themeId = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return themeId;
    }
}
