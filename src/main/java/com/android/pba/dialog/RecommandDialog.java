/*
 * Asks for a recommender name and passes it to an OnInputClickListener when the submit button is
 * pressed. An empty field shows a toast instead, and in neither case does the dialog dismiss
 * itself.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;

/**
 *  推荐人弹出框
 */

public class RecommandDialog extends Dialog {

    private Button mButton;
    private EditText mEditText;
    private OnInputClickListener listener;

    /**
     * A listener must be set for a non-empty name to reach anyone; with no listener the click does
     * nothing.
     */
    public void setClicstenerListener(OnInputClickListener listener) {
        this.listener = listener;
    }

    public RecommandDialog(Context context, int themeResId) {
        super(context, R.style.loading_dialog_themes);
    }

    public RecommandDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_input);
        mEditText = (EditText) findViewById(R.id.name_input_edit);
        mButton = (Button) findViewById(R.id.recommen_up_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; whitespace-only input is passed on as typed.
                if (TextUtils.isEmpty(mEditText.getText().toString())){
                    ToastUtils.showShortToast("请输入推荐人名称");
                }else {
                    if (listener!=null){
                        listener.inputClick(mEditText.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Receives the name as the EditText holds it.
     */
    public interface OnInputClickListener{
        void inputClick(String name);
    }

}
