/*
 * Shows preset tips in a paged list with pull-to-refresh and automatic load-more, and posts the
 * chosen tip to the server. loadTips requests the current page of 10, onTipsLoaded merges the
 * result into tipList by mode, and onTipsFailed undoes the page step and stops the indicators. The
 * selection comes in through setSelectedTip; the confirm button then posts that tip's text and,
 * once the server returns a clock_tip_id, hands text and id to the host, which must be an
 * AlarmTipActivity.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AlarmTipEntity;
import com.android.pba.game.AlarmTipActivity;
import com.android.pba.game.AlarmTipAdapter;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTipListFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

    private View rootView;
    private Activity activity;
    private LoadMoreListView listView;
    private Button sureButton;
    private AlarmTipAdapter adapter;
    /**
     * 1-based page number. onLoadMore advances it before requesting (a failed load-more steps it
     * back), and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Shared with the adapter; every update changes this list in place and then notifies the
     * adapter.
     */
    private List<AlarmTipEntity> tipList = new ArrayList<AlarmTipEntity>();
    /**
     * Null until a tip is chosen; the confirm button does nothing while it is null.
     */
    private AlarmTipEntity selectedTip;
    private LoadDialog loadDialog;

    public void setSelectedTip(AlarmTipEntity selectedTip) {
        this.selectedTip = selectedTip;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_alarm_list_layout, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.tip_list);
        sureButton = (Button) rootView.findViewById(R.id.list_sure);
        sureButton.setOnClickListener(this);

        // Load-more starts enabled; onTipsLoaded turns it off once a page comes back short.
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        adapter = new AlarmTipAdapter(activity, tipList);
        adapter.setAlarmTipListFragment(AlarmTipListFragment.this);
        listView.setAdapter(adapter);
        // Mode -1 fills the list without completing any indicator, since no refresh or load-more
        // is running yet.
        loadTips(-1);
        loadDialog = new LoadDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the reused rootView from a previous container before returning it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    private void loadTips(final int mode){
        Map<String,String> params=new HashMap<String, String>();
        // page is read when the request is built, so onLoadMore and onRefresh change it before
        // calling here.
        params.put("page",String.valueOf(page));
        params.put("count","10");
        ApiClient.getInstance().getWithParams("http://app.example/api/clock/tiplist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A server error, like a failed request below, leaves the list unchanged, stops
                // the running indicator and steps a load-more's page back.
                if(ApiClient.getInstance().hasError(response)){
                    onTipsFailed(mode);
                    return;
                }
                AlarmTipListFragment.this.onTipsLoaded(mode,response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onTipsFailed(mode);
            }
        },TAG);
    }

    private void onTipsFailed(int mode){
        // Only load-more advanced page, so only it steps back: e.g. at page 2, load-more makes it
        // 3, the request fails and page returns to 2, so the next load-more asks for page 3 again.
        // Both indicators are completed since either may be running.
        if(mode == 0){
            page--;
        }
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    private void submitSelectedTip(){
        if(selectedTip == null){
            ToastUtil.show("请选择提示语");
            return;
        }
        loadDialog.show();
        Map<String,String> params=new HashMap<String,String>();
        params.put("tip_content",selectedTip.getTip_content());
        ApiClient.getInstance().post("http://app.example/api/clock/addtip/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                // A server error completes both list indicators and returns without a message.
                if(ApiClient.getInstance().hasError(response)){
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An absent or empty clock_tip_id leaves the screen open with no message after
                    // the dialog closes.
                    String clockTipId = jsonObject.optString("clock_tip_id");
                    if(!TextUtils.isEmpty(clockTipId)){
                        ((AlarmTipActivity)activity).setResult
                                (selectedTip.getTip_content(),clockTipId);
                        return;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded()){
                    return;
                }
                loadDialog.dismiss();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
                ToastUtil.show(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
            }
        }, TAG);
    }

    // mode: -1 first load, 0 load more, 1 refresh
    private void onTipsLoaded(int mode,String jsonStr){
        Type listType = new TypeToken<List<AlarmTipEntity>>(){}.getType();
        List<AlarmTipEntity> entities = new Gson().fromJson(jsonStr, listType);
        // A page shorter than 10 marks the end: load-more is switched off and its footer removed.
        // E.g. 23 tips load as 10, 10, 3, and the third page turns load-more off; with exactly 20
        // tips the second page keeps it on and the empty third page turns it off.
        if(entities.size()<10) {
            listView.setAutoLoadMore(false);
            listView.setCanLoadMore(false);
            listView.removeFooterView();
        } else {
            listView.setAutoLoadMore(true);
            listView.setCanLoadMore(true);
        }
        switch (mode) {
            // First load and refresh replace the contents while load-more appends; only the
            // indicator running for that mode is completed.
            case -1:
                tipList.clear();
                tipList.addAll(entities);
                break;
            case 0:
                tipList.addAll(entities);
                listView.onLoadMoreComplete();
                break;
            case 1:
                tipList.clear();
                tipList.addAll(entities);
                listView.onRefreshComplete();
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Without a selection the click does nothing.
        if(selectedTip != null){
            submitSelectedTip();
        }
    }

    @Override
    public void onLoadMore() {
        page+=1;
        loadTips(0);
    }

    @Override
    public void onRefresh() {
        page=1;
        loadTips(1);
    }
}
