/*
 * Builds a reward popup in the constructor: a scaled background image, a title and a reward line,
 * with both the close icon and the reward area dismissing the dialog. setRewardContent fills the
 * title and builds the reward line from a string resource prefix followed by the reward info,
 * coloring the info part pink, and onCreate stretches the window to the full screen.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.SpanUtil;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.ImageUtils;

/**
 * 任务奖励提示Dialog
 * 
 */
public class TaskRewardDialog extends AppCompatDialog {

    private ImageView mImageView;
    private TextView title;
    private TextView rewardContent;
    private View rewardLayout;

    public TaskRewardDialog(Context context) {
        this(context, R.style.dialog_reward);
    }

    public TaskRewardDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    protected TaskRewardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_center_reward, null);
        mImageView = (ImageView) rootView.findViewById(R.id.iv_bg);

        // If scaled decoding throws, the same drawable is handed to ImageLoader instead, with
        // transparent as its error image, so the background still gets a second attempt.
        try {
            mImageView.setImageBitmap(ImageUtils.decodeResourceScaled(context.getApplicationContext(), R.drawable.task_bg));
        } catch (Exception e) {
            ImageLoader.getInstance().displayResourceImageWithError(context.getApplicationContext(), R.drawable.task_bg, mImageView, R.color.transparent);
            e.printStackTrace();
        }

        title = (TextView) rootView.findViewById(R.id.tv_title);
        rewardContent = (TextView) rootView.findViewById(R.id.txt_task_info);
        rewardLayout = rootView.findViewById(R.id.rl_task_reward);


        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a repeated tap on an already dismissed dialog do
                // nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        setContentView(rootView);
    }

    public void setRewardContent(String task, String info) {
        title.setText(task);
        String defaultTip = getContext().getString(R.string.get_reward);
        String taskAllContent = String.format("%s%s", defaultTip, info);
        rewardContent.setText(taskAllContent);

        // The span runs from the prefix length to the end of the text, so only the info is
        // colored; for example a 4-character prefix with 2 characters of info gives a span from 4
        // to 6.
        SpannableStringBuilder text = SpanUtil.createColoredText(taskAllContent, getContext().getResources()
                .getColor(R.color.pba_pink), defaultTip.length(), taskAllContent.length());

        rewardContent.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, after the base setup, so the window spans the whole screen in both
        // directions when first shown.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
