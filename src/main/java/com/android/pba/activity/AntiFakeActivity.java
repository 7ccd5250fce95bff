/*
 * Looks up an anti-counterfeit label code: on a click, the entered text is checked locally by
 * length, then posted to the server. The outcome is shown as a toast, whether the request succeeds
 * or fails.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.StringCallback;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/** 防伪查询 */
public class AntiFakeActivity extends PBABaseActivity implements View.OnClickListener {

    private EditText mCodeEditText;
    /**
     * Holds the text last delivered to the StringCallback; the response listener shows it.
     */
    private String mErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antifake);
        init();
    }

    private void init() {
        // 初始化标题栏
        initToolbar("防伪查询");
        mCodeEditText = (EditText) findViewById(R.id.anifacke_et);
        findViewById(R.id.anifake_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only codes of 12 or 16 characters are sent. Example: 14 characters get a format toast
        // and no request.
        String str = mCodeEditText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            ToastUtils.showShortToast("请输入防伪编码");
        } else if (str.length() == 12 || str.length() == 16) {
            // A new dialog is created on each click and dismissed by whichever listener fires.
            final LoadDialog dialog = new LoadDialog(AntiFakeActivity.this, R.style.loading_dialog_themes);
            dialog.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("label_sn", str);
            VolleyManager.getInstance().postWithListener("https://app.shop.example/service/goods/antifake/", map, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if(!isFinishing()){
                        dialog.dismiss();
                        // Shows mErrorMsg, the string stored by the StringCallback below, rather
                        // than the raw response.
                        ToastUtils.showShortToast(mErrorMsg);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    if (!isFinishing()) {
                        dialog.dismiss();
                        String message = volleyError.getErrMsg();
                        // The toast shows the server error message as given.
                        ToastUtils.showShortToast(volleyError.getErrMsg());
                    }

                }
            }, "AntiFakeActivity_onClick", new StringCallback() {
                @Override
                public void onSuccess(String String) {
                    if(!isFinishing()){
                        // Stores the callback text only while the activity is still active.
                        mErrorMsg = String;
                    }
                }
            });
            // Registers the same tag that was passed with the request.
            addVolleyTag("AntiFakeActivity_onClick");
        } else {
            ToastUtils.showShortToast("请输入正确的防伪编码");
        }

    }
}
