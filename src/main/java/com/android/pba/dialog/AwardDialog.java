/*
 * Shows a reward picture from a GuideAwardEntity with a close button. Tapping the picture
 * dismisses the dialog and then opens the entity's link through AppUtils.startLinkActivity,
 * passing its link, type, name and refresh URL. The views and listeners are built in onCreate, and
 * the image is requested there only when an entity was given.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.android.pba.util.AppUtils;
import com.android.pba.entity.GuideAwardEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

public class AwardDialog extends Dialog {

    private ImageView pictureImageView;

    private ImageView closeImageView;

    private View mView;

    private GuideAwardEntity mEntity;

    /**
     * Kept so that inflating the layout, opening the link and loading the image all use the
     * Context passed in.
     */
    private Context mContext;

    /**
     * Only this constructor sets mEntity, which gives the image and the click target; built
     * without it, the dialog shows no image and its picture opens nothing.
     */
    public AwardDialog(Context context, GuideAwardEntity entity) {
        super(context, R.style.dialog_all);

        mContext = context;

        mEntity = entity;

    }

    protected AwardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mContext = context;
    }

    public AwardDialog(Context context, int defStyle) {
        super(context, defStyle);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the layout_width and layout_height of the layout's root are
        // not applied.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_guide_award, null);

        setContentView(mView);

        pictureImageView = (ImageView) findViewById(R.id.ImageView_award);

        // The back key and touches outside the dialog close it too, besides the close image.
        this.setCancelable(true);

        this.setCanceledOnTouchOutside(true);

        closeImageView = (ImageView) findViewById(R.id.ImageView_close);

        // click事件
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissed before the link opens, so the dialog is gone whatever the link does.
                dismiss();

                if (mEntity != null) {
                    AppUtils.startLinkActivity(mContext, mEntity.getLink(),
                            Integer.valueOf(mEntity.getType()), mEntity.getName(),
                            mEntity.getRefresh_url());
                }

            }
        });

        if (mEntity != null) {
            showImage(mEntity);
        }

    }

    private void showImage(GuideAwardEntity entity) {

        // Hands the icon URL and the picture view to the shared ImageLoader.
        ImageLoader.getInstance().displayImage(mContext, entity.getIcon(), pictureImageView);

    }

}
