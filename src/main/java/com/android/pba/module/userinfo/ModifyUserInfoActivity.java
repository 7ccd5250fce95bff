/*
 * Lets the user edit one text value, either a signature or a nickname, and returns it to the
 * caller as an activity result. initView reads the mode and the starting text from the launching
 * intent. It shows only that mode's input block and binds only that mode's views. setListener then
 * wires listeners for the same mode, so it must run after initView or it would hit unbound views.
 * Saving trims the text and returns it through the same intent under EDIT_CONTENT.
 */
package com.android.pba.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.module.base.PBABaseActivity;

public class ModifyUserInfoActivity extends PBABaseActivity{
    /**
     * Extra keys shared with the caller. EDIT_KEY carries the mode, one of the UserInfoActivity
     * constants. EDIT_CONTENT carries the text in both directions.
     */
    public final static String EDIT_KEY = "editMark";
    public final static String EDIT_CONTENT = "editContent";
    /**
     * Only the views for the current mode are bound; the other mode's fields stay null.
     */
    private EditText signatureEdit, nicknameEdit;
    private TextView signatureNum,sureBtn;
    private ImageView deleteBtn;
    /**
     * Mode read from EDIT_KEY. It equals UserInfoActivity.SIGNATURE for signature editing; any
     * other value means nickname editing.
     */
    private int editSignature = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        initView();
        setListener();
    }

    private void setListener(){
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused as the result, so its EDIT_KEY extra goes back
                // too. EDIT_CONTENT is overwritten with the edited, trimmed text.
                Intent intent = getIntent();
                if(editSignature == UserInfoActivity.SIGNATURE){
                    intent.putExtra(EDIT_CONTENT,signatureEdit.getText().toString().trim());
                }else{
                    intent.putExtra(EDIT_CONTENT,nicknameEdit.getText().toString().trim());
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Must test the same mode as initView, because only that mode's views are non-null here.
        if(editSignature == UserInfoActivity.SIGNATURE){
            signatureEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                    Logger.logDebug("beforeTextChanged",charSequence+"start"+start+"before"+i2+"count"+i1);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                    Logger.logDebug("onTextChanged",charSequence+"start"+start+"before"+i1+"count"+i2);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(editable.length()>0){
                        // Live counter against 30. Typing "hello" shows "5/30", and clearing the
                        // field shows "0/30".
                        signatureNum.setText(editable.length()+"/30");
                    }else{
                        signatureNum.setText("0/30");
                    }
                }
            });
        }else{
            nicknameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Keeps the clear button visible only while the nickname field has text.
                    if(editable.length()>0){
                        deleteBtn.setVisibility(View.VISIBLE);
                    }else{
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the field also fires afterTextChanged above, which hides the clear
                    // button.
                    nicknameEdit.setText("");
                }
            });
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing mode extra falls back to signature editing.
        editSignature = intent.getIntExtra(EDIT_KEY,UserInfoActivity.SIGNATURE);
        String content = intent.getStringExtra(EDIT_CONTENT);
        sureBtn = (TextView)findViewById(R.id.header_menu);
        sureBtn.setText("保存");
        if(editSignature == UserInfoActivity.SIGNATURE) {
            initToolbar("个性签名");
            findViewById(R.id.ll_edit_signature).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_edit_nickname).setVisibility(View.GONE);
            signatureEdit = (EditText)findViewById(R.id.edit_signature);
            signatureNum = (TextView)findViewById(R.id.tv_signature_num);
            // With no starting text, the field stays empty and the counter keeps the text set in
            // the layout.
            if(!TextUtils.isEmpty(content)){
                signatureEdit.setText(content);
                // Puts the cursor at the end, so typing appends to the existing text.
                signatureEdit.setSelection(content.length());
                signatureNum.setText(content.length()+"/30");
            }
        }else{
            initToolbar("修改昵称");
            findViewById(R.id.ll_edit_nickname).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_edit_signature).setVisibility(View.GONE);
            nicknameEdit = (EditText)findViewById(R.id.edit_nickname);
            deleteBtn = (ImageView)findViewById(R.id.iv_delete);
            if(!TextUtils.isEmpty(content)){
                nicknameEdit.setText(content);
                nicknameEdit.setSelection(content.length());
                deleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
