/*
 * Satisfaction feedback dialog with a radio group, a comment box and a confirm button. Each view
 * event goes through a fixed inner listener that forwards to the matching callback field only when
 * that field is non-null, so callers may register or replace callbacks at any time after
 * construction. Typing also updates a counter showing how many of 100 characters remain.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ViewUtil;

public class KeFuSatisfactionDialog extends Dialog {

    private SureClickListener sureListener;
    private CheckedChangeListener changeListener;
    private TextChangeListener textChangeListener;

    /**
     * Uses the dialog_all style like the one-argument form; cancelable and cancelListener are not
     * read here.
     */
    public KeFuSatisfactionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.dialog_all);
        init(context);
    }

    public KeFuSatisfactionDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public KeFuSatisfactionDialog(Context context) {
        super(context, R.style.dialog_all);
        init(context);
    }

    private void init(Context context) {
        // Back press and outside touch do not close the dialog, so callers must dismiss it
        // themselves, for example from the confirm callback.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_shake_kefu_satisfaction, null);

        // Width is the screen width minus 40dp.
        setContentView(view, new ViewGroup.LayoutParams(UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 40),
                ViewGroup.LayoutParams.MATCH_PARENT));

        RadioGroup rgKefuSatisfaction = (RadioGroup) view.findViewById(R.id.rg_kefu);

        TextView tvRemainWord = (TextView) view.findViewById(R.id.tv_remain_word);
        EditText etKefu = (EditText) view.findViewById(R.id.et_kefu);

        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onSureClick(v);
                }
            }
        });
        rgKefuSatisfaction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (changeListener != null) {
                    changeListener.onCheckedChanged2(group, checkedId);
                }
            }
        });
        etKefu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is 100 minus the current length; for example, 30 characters show 70.
                // The text length itself is not limited here, so the number can go negative.
                tvRemainWord.setText("还可以输入" + (100 - s.length()) + "字");
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged2(s);
                }
            }
        });
    }

    public void setOnSureListener(SureClickListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Despite its name, this only registers the callback that receives the comment text after each
     * edit.
     */
    public void afterTextChanged(TextChangeListener textListener) {
        this.textChangeListener = textListener;
    }

    public interface SureClickListener {
        void onSureClick(View v);
    }

    public interface CheckedChangeListener {
        void onCheckedChanged2(RadioGroup group, int checkedId);
    }

    public interface TextChangeListener {
        void onTextChanged2(Editable s);
    }
}
