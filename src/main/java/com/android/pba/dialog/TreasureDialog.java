/*
 * Shows a reward notice with a type-specific left image, an optional right image loaded from a
 * URL, a text line and one action button. setDrawableId sets both the type and the image. It,
 * setRightUrl and setTip must be called before the first show, because onCreate reads them once
 * through initView and setUp. The button opens ShopCartActivity, IntegralActivity_ or RedActivity
 * for types 1, 2 and 3, and in every case it dismisses the dialog.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;

/**
 * 获得奖励后的提示弹窗
 *
 */
public class TreasureDialog extends Dialog {

    /**
     * Set only through setDrawableId. It chooses the image, the button label and the click target.
     * Values other than 1 to 3 keep the layout's button text and make the button just dismiss.
     */
    private int type;

    private Button mButton;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView mTextView;
    private String tip;
    private int drawableId;
    private String rightUrl;
    /**
     * Kept so that setUp can pass the application context to the image loader.
     */
    private Context mContext;

    /**
     * Maps the type to a target activity, starts it if one matched, and then dismisses. For
     * example, type 2 opens IntegralActivity_ and closes the dialog.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (type) {
                case 1:
                    intent = new Intent(getContext(), ShopCartActivity.class);
                    break;
                case 2:
                    intent = new Intent(getContext(), IntegralActivity_.class);
                    break;
                case 3:
                    intent = new Intent(getContext(), RedActivity.class);
                    break;
                default:
                    break;
            }
            // The intent is null for unknown types, so nothing is started and the click only
            // closes the dialog.
            if (null != intent) {
                getContext().startActivity(intent);
            }
            dismiss();
        }
    };

    /**
     * Takes the reward type and derives the left drawable from it, e.g. 3 gives bg_make_pdou.
     * Unknown values keep the previous drawableId.
     */
    public void setDrawableId(int type) {
        this.type = type;
        switch (this.type) {
            case 1:
                drawableId = R.drawable.bg_make_s_expression;
                break;
            case 2:
                drawableId = R.drawable.bg_make_jifen;
                break;
            case 3:
                drawableId = R.drawable.bg_make_pdou;
                break;
            default:
                break;
        }
    }

    public void setRightUrl(String rightUrl) {
        this.rightUrl = rightUrl;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public TreasureDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public TreasureDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_treasure);
        setCancelable(true);
        // initView must run first, since setUp uses the views it finds.
        initView();
        setUp();
    }

    private void initView() {
        leftImageView = (ImageView) findViewById(R.id.make_left_iamge);
        rightImageView = (ImageView) findViewById(R.id.make_right_iamge);
        mTextView = (TextView) findViewById(R.id.make_content_text);
        mButton = (Button) findViewById(R.id.make_btn);
        switch (type) {
            case 1:
                mButton.setText("去购物车看看");
                break;
            case 2:
                mButton.setText("点此查看详情");
                break;
            case 3:
                mButton.setText("点此查看详情");
                break;
            default:
                break;
        }
    }

    private void setUp() {
        leftImageView.setImageResource(drawableId);
        // An empty or null URL hides the right image instead of loading it.
        if (TextUtils.isEmpty(rightUrl)) {
            rightImageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(
                    mContext.getApplicationContext(), rightUrl, rightImageView);
        }
        // A null tip leaves the text view empty.
        mTextView.setText(tip);
        if (listener != null) {
            mButton.setOnClickListener(listener);
        }
    }
}
