package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.module.customer.ConsultationHistory;
import com.android.pba.module.customer.HotQuestionActivity;
import com.android.pba.module.customer.QuestionAddActivity;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.third.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyConsultationActivity extends BaseActivity implements
        OnClickListener, LoadMoreListView.OnRefreshListener,
        LoadMoreListView.OnLoadListener {
    private static final String COUNT = "10"; // 每页条数
    private LoadMoreListView listview;
    private BeautyConsultationAdapter adapter;
    private List<Question2Entiy> info;
    private int page = 1;
    private LinearLayout mLoadLayout;
    private BlankView mBlankView;
    private BadgeView mBeautyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.android.pba.R.layout.activity_beauty_consultation);
        info = new ArrayList<Question2Entiy>();
        initView();
        initData();
        setViewListener();
    }

    /**
     * 设置点击监听
     */
    private void setViewListener() {
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(BeautyConsultationActivity.this,
                        HotQuestionActivity.class);
                intent.putExtra("intent_question_hot",
                        info.get(position - 1).getQuestion_id());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mBlankView.setTipText("获取数据失败");
        mBlankView.setActionText("请点此刷新");
        mBlankView.setOnBtnClickListener(listener);
        mBlankView.setOnActionClickListener(listener);
        mBlankView.setVisibility(View.GONE);
        doGetData(-1);
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doRefreshRequest();
        }
    };

    /**
     * 点击刷新数据
     */

    private void doRefreshRequest() {
        mLoadLayout.setVisibility(View.VISIBLE);
        mBlankView.setVisibility(View.GONE);
        doGetData(-1);
    }

    /**
     * 获取数据
     *
     * @param type -1 从第一条请求数据
     *             0 加载更多
     *             1 下拉刷新
     */
    @SuppressWarnings("unchecked")
    private void doGetData(final int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order", "hot");// 设置请求参数为最热
        params.put("page", page + "");// 设置请求参数第几页，默认为1
        params.put("count", COUNT);// 设置请求参数每页多少条数据
        VolleyManager.getInstance().post("http://api.beauty-app.example/api/qa/questionlist", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        mLoadLayout.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            getDataSuccess(type, response);
                        } else {
                            getDataFailed(type);
                        }

                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        mLoadLayout.setVisibility(View.GONE);
                        String errorText = "获取数据失败";
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            errorText = error.getErrMsg();
                        }
                        if (type == -1) {
                            listview.setVisibility(View.GONE);
                            mBlankView.setTipText(errorText);
                            mBlankView.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.showShortToast(errorText);
                    }

                }, TAG);
    }

    protected void getDataFailed(int type) {
        switch (type) {
            case 0:
                listview.onLoadMoreComplete();
                break;
            case 1:
                listview.onRefreshComplete();
                break;
            case -1:
                mBlankView.setTipText("获取数据为空");
                mBlankView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 成功获取数据
     *
     * @param type -1 首次加载，0 加载更多，1 下拉刷新
     */
    protected void getDataSuccess(int type, String strLuckDrawInfo) {
        List<Question2Entiy> datas = new Gson().fromJson(strLuckDrawInfo,
                QuestionListEntiy.class).getListdata();
        if (datas != null && datas.size() >= Integer.parseInt(COUNT)) {
            listview.setCanRefresh(true);
            listview.setCanLoadMore(true);
            listview.setAutoLoadMore(true);
        } else {
            listview.setCanLoadMore(false);
            listview.setAutoLoadMore(false);
            listview.removeFooterView();
        }
        if (datas != null && !datas.isEmpty()) {

            if (type == 1) {
                // 下拉刷新需要清除原有数据
                info.clear();
            }
            info.addAll(datas);
            adapter.notifyDataSetChanged();
        }

        switch (type) {
            case 0:
                listview.onLoadMoreComplete();
                break;
            case 1:
                listview.onRefreshComplete();
                break;
            case -1:
                mBlankView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化界面（findView、setOnClickListener等）
     */
    private void initView() {
        TextView tv = (TextView) findViewById(com.android.pba.R.id.header_name);
        tv.setText("问题咨询");
        View txt = findViewById(com.android.pba.R.id.sure_text);
        txt.setVisibility(View.GONE);
        listview = (LoadMoreListView) findViewById(com.android.pba.R.id.beauty_listview);
        mLoadLayout = (LinearLayout) findViewById(com.android.pba.R.id.loading_layout);
        mBlankView = (BlankView) findViewById(com.android.pba.R.id.blank_view);

        findViewById(com.android.pba.R.id.img_quesion_add).setOnClickListener(
                this);
        findViewById(com.android.pba.R.id.img_question_history)
                .setOnClickListener(this);

        mBeautyTip = (BadgeView) findViewById(R.id.tip_beauty_consultation);
        mBeautyTip.hide();

        adapter = new BeautyConsultationAdapter(this, info);
        listview.setAdapter(adapter);
        listview.setCanRefresh(true);
        listview.setAutoLoadMore(true);
        listview.setCanLoadMore(true);
        listview.setOnLoadListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.android.pba.R.id.img_quesion_add: // 我要提问
                startQuestionAddActivity();
                break;
            case com.android.pba.R.id.img_question_history: // 我的咨询
                startActivity(new Intent(this, ConsultationHistory.class));
                break;
            default:
                break;
        }
    }

    private void startQuestionAddActivity() {
        startActivity(new Intent(this, QuestionAddActivity.class));
    }

    @Override
    public void onLoadMore() {
        page = page + 1;
        doGetData(0);
    }

    @Override
    public void onRefresh() {
        page = 1;
        doGetData(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取消息提示
        getBeautyUnRead();

    }

    /**
     * 获取问题咨询未读信息
     */
    public void getBeautyUnRead() {
        VolleyManager.getInstance().getSimple("http://api.beauty-app.example/api/qa/myquestionstatus/status/2/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            mBeautyTip.hide();
                        } else {
                            if (response.equals("0")) {
                                mBeautyTip.hide();
                            } else {
                                mBeautyTip.setText(response);
                                mBeautyTip.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }, null, TAG);
    }

}
