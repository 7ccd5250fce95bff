/*
 * Shows the signed-in user's past consultation questions as a paged list, ten per page, and opens
 * the answer thread of a tapped question. onCreate builds the views and then starts the first
 * load. Pull-to-refresh and load-more reuse doGetData with a type code, and the response handlers
 * branch on that code to update the shared info list, the page counter and the list's footer
 * state. When the first load fails, a blank view with a retry action replaces the list.
 */
package com.android.pba.module.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultationHistory extends BaseActivity implements View.OnClickListener,
    LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

  private LoadMoreListView listview;

  /**
   * Backing list shared with the adapter; it is only appended to or cleared, and the adapter is
   * notified afterwards.
   */
  private List<Question2Entiy> info;

  /**
   * One-based page sent with each request; onLoadMore advances it before the request and
   * getDataFailed steps it back, so a failed page is asked for again next time.
   */
  private int page = 1;

  private BeautyConsultationAdapter adapter;

  private static final String COUNT = "10";

  private LinearLayout mLoadLayout;

  private BlankView mBlankView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_consultation_history);
    info = new ArrayList<Question2Entiy>();
    initView();
    initData();

    initListeners();
  }

  private void initListeners() {
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(ConsultationHistory.this, HotQuestionActivity.class);
        // The position is reduced by one before indexing info, so the code counts on exactly one
        // row sitting above the first question. The question id is passed under the key
        // HotQuestionActivity reads in onCreate.
        intent.putExtra("intent_question_hot", info.get(position - 1).getQuestion_id());
        startActivity(intent);
      }
    });
  }

  private void initData() {
    mBlankView.setTipText("获取数据失败");
    mBlankView.setActionText("请点此刷新");
    // The button and the action text of the blank view both trigger the same retry, which shows
    // the loading layout again and repeats the first load.
    mBlankView.setOnBtnClickListener(listener);
    mBlankView.setOnActionClickListener(listener);
    mBlankView.setVisibility(View.GONE);
    doGetData(-1);
  }

  private View.OnClickListener listener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      doRefreshRequest();
    }
  };

  private void doRefreshRequest() {
    mLoadLayout.setVisibility(View.VISIBLE);
    mBlankView.setVisibility(View.GONE);
    doGetData(-1);
  }

  /**
   * type: -1 first load, 0 load more, 1 refresh
   */
  private void doGetData(final int type) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("count", COUNT);
    params.put("page", String.valueOf(page));
    VolleyManager.getInstance().post("http://api.service.example/api/qa/myquestionlist", params,
        new ResponseListener<String>() {
          @Override public void onResponse(String response) {
            // Callbacks can arrive after the activity has begun finishing; this check keeps them
            // from touching its views then.
            if (!isFinishing()) {
              mLoadLayout.setVisibility(View.GONE);
              listview.setVisibility(View.VISIBLE);
              if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                getDataSuccess(type, response);
              } else {
                getDataFailed(type,"数据为空");
              }
            }
          }
        }, new ErrorListener() {
          @Override public void onError(VolleyError error) {
            if (!isFinishing()) {
              mLoadLayout.setVisibility(View.GONE);
              String msg = TextUtils.isEmpty(error.getErrMsg()) ? "网络不给力" : error.getErrMsg();
              getDataFailed(type,msg);
              ToastUtils.showShortToast(msg);
            }
          }
        }, TAG);
  }

  protected void getDataFailed(int type, String msg) {
    switch (type) {
      case -1:
        mBlankView.setTipText(msg);
        mBlankView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        break;
      case 0:
        // Undoes the increment from onLoadMore: e.g. page 2 becomes 3, the request fails, and page
        // is back at 2.
        page--;
        listview.onLoadMoreComplete();
        break;
      case 1:
        listview.onRefreshComplete();
        break;
    }

  }

  protected void getDataSuccess(int type, String response) {
    List<Question2Entiy> listdata =
        new Gson().fromJson(response, QuestionListEntiy.class).getListdata();
    // A full page (ten, matching COUNT) means more may follow; a shorter or missing page turns off
    // load-more and drops the footer. E.g. 7 items means no further load-more requests.
    if (listdata != null && listdata.size() >= 10) {
      listview.setCanRefresh(true);
      listview.setCanLoadMore(true);
      listview.setAutoLoadMore(true);
    } else {
      listview.setCanLoadMore(false);
      listview.setAutoLoadMore(false);
      listview.removeFooterView();
    }
    if (listdata != null && !listdata.isEmpty()) {
      // Only a refresh replaces the list, and only when it got items; an empty refresh leaves the
      // old rows in place.
      if (type == 1) {
        info.clear();
      }
      info.addAll(listdata);
      adapter.notifyDataSetChanged();
    }
    switch (type) {
      case -1:
        mBlankView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        break;
      case 0:
        listview.onLoadMoreComplete();
        break;
      case 1:
        listview.onRefreshComplete();
        break;
    }
  }

  private void initView() {
    TextView headName = (TextView) findViewById(R.id.header_name);
    headName.setText("历史咨询");
    View sure = findViewById(R.id.sure_text);
    sure.setVisibility(View.GONE);
    listview = (LoadMoreListView) findViewById(R.id.beauty_listview);
    mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
    mBlankView = (BlankView) findViewById(R.id.blank_view);
    adapter = new BeautyConsultationAdapter(this, info);
    adapter.setHistory(true);
    listview.setAdapter(adapter);
    listview.setCanRefresh(true);
    listview.setAutoLoadMore(true);
    listview.setCanLoadMore(true);
    listview.setOnLoadListener(this);
    listview.setOnRefreshListener(this);
  }

  @Override public void onClick(View v) {
    v.getId();
  }

  @Override public void onLoadMore() {
    page++;
    doGetData(0);
  }

  @Override public void onRefresh() {
    page = 1;
    doGetData(1);
  }
}
