/*
 * Shows the confirmation screen after an after-sale application is submitted: it binds five text
 * views, sends one GET request whose JSON reply is parsed with Gson into those views, and keeps
 * the "id" extra from the launching intent. The confirm button passes that id on to the after-sale
 * record screen, then closes this one.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.ApplySucessEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * 提交申请成功界面
 */
public class ApplySaleSucessActivity extends PBABaseActivity {
    private TextView addressTv;
    private TextView postTv;
    private TextView shouTv;
    private TextView phoneTv;
    private TextView insTv;

    /**
     * Read from the "id" intent extra and null when that extra is absent, in which case the
     * confirm button only closes the screen.
     */
    private String feedback_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applysale_sucess);
        initView();
        doGetData();

        feedback_id = getIntent().getStringExtra("id");
    }

    private void initView(){
        initToolbar("提交成功");
        addressTv = (TextView)findViewById(R.id.sucess_address);
        postTv = (TextView)findViewById(R.id.sucess_post_content);
        shouTv = (TextView)findViewById(R.id.sucess_shou_content);
        phoneTv = (TextView)findViewById(R.id.sucess_phone_content);
        insTv = (TextView)findViewById(R.id.sucess_ins);

        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an id, the record screen receives it under the key "feedback_id"; finish()
                // runs in both cases, so confirming always closes this screen.
                if(feedback_id!=null){
                    Intent it = new Intent(ApplySaleSucessActivity.this,AfterSaleOrderRecordActivity.class);
                    it.putExtra("feedback_id",feedback_id);
                    startActivity(it);
                }
                finish();
            }
        });
    }

    private void doGetData(){
        VolleyManager.getInstance().getWithParams("https://app.store.example/api/payfeedback/success/",null,new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops the reply if the activity is closing or the reply is empty, so a finishing
                // screen's views are not touched and Gson never parses an empty body.
                if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(response)) {
                    return;
                }
                ApplySucessEntity applySucess = new Gson().fromJson(response,ApplySucessEntity.class);
                getSucess(applySucess);

            }
        },new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showShortToast(error.getErrMsg());
            }
        },"ApplySaleSucessActivity_doGetData");

        // Registers with the base activity the same tag string given to the request above.
        addVolleyTag("ApplySaleSucessActivity_doGetData");
    }

    private void getSucess(ApplySucessEntity applySucessEntity){
        // A null entity leaves every view showing its layout text.
        if(applySucessEntity!=null){
            addressTv.setText(applySucessEntity.getAddress());
            postTv.setText(applySucessEntity.getPost_code());
            shouTv.setText(applySucessEntity.getConsignee());
            phoneTv.setText(applySucessEntity.getPhone());
            insTv.setText(applySucessEntity.getNotice());
        }

    }

}
