/*
 * Shows a guide picture from a GuideAwardEntity with a close button. Tapping the picture dismisses
 * the dialog and then opens the entity's link through KeyboardUtil.openLink, passing its link,
 * type, name and refresh URL. It uses the same dialog_guide_award layout and flow as AwardDialog,
 * and its views, listeners and image are set up once in onCreate.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.entity.GuideAwardEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

public class PopupDialog extends Dialog {

    private ImageView pictureImageView;

    private ImageView closeImageView;

    private View mView;

    private GuideAwardEntity mEntity;

    /**
     * The Context used for inflating the layout, opening the link and loading the image.
     */
    private Context mContext;

    protected PopupDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mContext = context;
    }

    public PopupDialog(Context context, int theme) {
        super(context, theme);

        mContext = context;
    }

    /**
     * Only this constructor sets mEntity, which gives the image and the link; built without it,
     * the dialog shows no image and its picture opens nothing.
     */
    public PopupDialog(Context context, GuideAwardEntity entity) {
        super(context, R.style.dialog_all);

        mContext = context;

        mEntity = entity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the width and height attributes of the layout's root are not
        // applied.
        mView =
                LayoutInflater.from(mContext).inflate(R.layout.dialog_guide_award,
                        null);

        setContentView(mView);

        pictureImageView = (ImageView) findViewById(R.id.ImageView_award);

        this.setCancelable(true);

        // Touches outside the dialog and the back key dismiss it as well.
        this.setCanceledOnTouchOutside(true);

        closeImageView = (ImageView) findViewById(R.id.ImageView_close);

        // 关闭按钮的click事件
        closeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }

        });

        // 图片的click事件
        pictureImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissed before the link is opened, so the dialog closes even when no entity
                // was given.
                dismiss();

                if (mEntity != null) {
                    KeyboardUtil.openLink(mContext,
                            mEntity.getLink(),
                            Integer.valueOf(mEntity.getType()), mEntity.getName(), mEntity.getRefresh_url());
                }

            }

        });

        // 显示图片
        if (mEntity != null) {
            showImage(mEntity);
        }

    }

    /**
     * 显示图片
     */
    private void showImage(GuideAwardEntity entity) {

        // Uses ImageLoader.display here, while AwardDialog calls displayImage, and passes the icon
        // URL and the picture view.
        ImageLoader.getInstance().display(mContext,entity.getIcon(), pictureImageView);
    }

}
