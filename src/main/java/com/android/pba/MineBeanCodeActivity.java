/*
 * Shows the user's bean-code list and lets them redeem a code. onCreate binds views and installs
 * listeners, then sends two independent requests: one for the code list and one for a config text
 * that fills two tip views, one of which sits in the list footer. Tapping a row copies its code
 * into the input. Submitting asks for confirmation and sends the code; the response then either
 * opens the payment screen directly (type 1) or first fetches a presell item and passes it to that
 * screen (type 2). Both pull gestures reload the list and the config together.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.BeanCodeAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.BeanCode;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BackButton;
import com.android.pba.view.BlankView;
import com.android.pba.view.HoldScrollView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both refresh callbacks so the list's own refresh and the outer scroll view's
 * pull-from-start lead to the same pair of reload requests.
 */
public class MineBeanCodeActivity extends BaseFragmentActivity implements View.OnClickListener, LoadMoreListView.OnRefreshListener2,PullToRefreshBase.OnRefreshListener<HoldScrollView> {
    /**
     * Codes from the last list response. Each load replaces the whole list, onExchangeSuccess
     * removes a redeemed entry, and onDestroy clears it and sets it to null.
     */
    private List<BeanCode> beanCodes = new ArrayList<BeanCode>();
    private LoadMoreListView listView;
    private EditText beanCodeEditText;
    private Button submitButton;
    private BeanCodeAdapter adapter;
    /**
     * Index into beanCodes of the last tapped row, found by subtracting 2 from the list position.
     */
    private int selectedPosition;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private BlankView blankView;
    private RequestQueue requestQueue;
    private LoadingDialog loadingDialog;
    private BackButton backButton;
    private TextView headerNameView;
    private TextView useTipsView;
    private TextView sureTextView;
    private TextView tipsTextView;
    /**
     * Trimmed input text captured at submit time. It is later used to remove the redeemed entry
     * from beanCodes and is passed to the payment screen as bean_code_pma.
     */
    private String pmaCode;
    private View headerView,footerView;
    private PullToRefreshScrollView scrollView;
    /**
     * Read from the application attribute map under "mine" and may be null, in which case
     * onExchangeSuccess skips the cart count update.
     */
    private Mine mine;
    private static final String TAG = MineBeanCodeActivity.class.getSimpleName();

    /**
     * Set in onDestroy. Only the presell request callbacks check it; once it is set they do
     * nothing.
     */
    private boolean destroyed;

    /**
     * Context used for inflating views and for adapters, dialogs and intents.
     */
    MineBeanCodeActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bean_code);
        // Must be assigned before bindViews, which inflates the header and footer with this
        // reference.
        activity = MineBeanCodeActivity.this;
        requestQueue = RequestManager.getRequestQueue();
        // bindViews runs first because setupListeners and the loaders use the fields it fills.
        bindViews();
        setupListeners();
        // setupListeners hides the loading layout, so it is shown again here. It stays visible
        // until the list response or error hides it; pull refreshes do not show it.
        loadingLayout.setVisibility(View.VISIBLE);
        mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
        // The two requests are independent, and their callbacks may arrive in either order.
        loadBeanCodes();
        loadConfig();
    }

    /**
     * Writes config_content into both tip views. A response flagged by ApiRequest.isError only
     * blanks the footer tip. On a network error the loading layout is hidden, and a non-empty
     * error.b() string goes into the footer tip. JSON failures are swallowed and leave both tips
     * unchanged.
     */
    private void loadConfig(){
        ApiRequest apiRequest = ApiRequest.getInstance();
        String PMA_CONFIG_URL = "http://app.example/api/config/read/config_id/100040/";
        apiRequest.setUrl(PMA_CONFIG_URL);
        StringRequest stringRequest = new StringRequest(0, apiRequest.getUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!ApiRequest.isError(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString gives "" when the key is absent, so both tips are then blanked
                        // rather than left unchanged.
                        String configContent = jsonObject.optString("config_content");
                        tipsTextView.setText(configContent);
                        useTipsView.setText(configContent);
                    } catch (Exception e) {
                    }
                }else{
                    tipsTextView.setText("");
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(error.b())) {
                    String msg = error.b();
                    tipsTextView.setText(msg);
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up layout views and inflates the list header and footer. tipsTextView lives in the
     * footer, so it is only on screen after loadBeanCodes attaches the footer.
     */
    private void bindViews() {
        headerNameView = (TextView) findViewById(R.id.header_name);
        sureTextView = (TextView) findViewById(R.id.sure_text);
        backButton = (BackButton) findViewById(R.id.back_btn);
        useTipsView = (TextView) this.findViewById(R.id.use_tips_);
        beanCodeEditText = (EditText) this.findViewById(R.id.bean_code_et);
        submitButton = (Button) this.findViewById(R.id.bean_code_btn);
        listView = (LoadMoreListView) this.findViewById(R.id.bean_code_list_view);
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) this.findViewById(R.id.no_bean_code);
        blankView = (BlankView) findViewById(R.id.blank_view);
        headerView = View.inflate(activity, R.layout.bean_code_header, null);
        footerView = View.inflate(activity, R.layout.bean_code_footer, null);
        tipsTextView = (TextView) footerView.findViewById(R.id.use_tips);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.integrationFragment_scroll_mainScroll);
        loadingDialog = new LoadingDialog(MineBeanCodeActivity.this);
    }

    /**
     * Sets the starting state: title text, hidden confirm text, the blank view reset with a
     * failure tip, and both the list and the loading layout hidden until data arrives.
     */
    private void setupListeners() {
        headerNameView.setText("我的豆码");
        sureTextView.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        blankView.reset();
        blankView.setTipText("获取数据失败");
        submitButton.setOnClickListener(this);
        submitButton.setText("提交");
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);
        // Tapping the input toggles the soft keyboard and moves focus to the field. Nothing
        // happens if the input method service is unavailable.
        beanCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
                if (localInputMethodManager != null) {
                    localInputMethodManager.toggleSoftInput(0, 1);
                    beanCodeEditText.requestFocus();
                }
            }
        });

        // Only a pull from the top triggers onRefresh(PullToRefreshBase), and the user can keep
        // scrolling while a refresh runs.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(this);
        scrollView.setScrollingWhileRefreshingEnabled(true);
    }

    /**
     * 获取我的豆码列表
     */
    private void loadBeanCodes(){
        // The response handler rebuilds the list from scratch. It expects the body to be a JSON
        // array of BeanCode objects.
        ApiRequest apiRequest = ApiRequest.getInstance();
        String PMA_LIST_URL = "http://app.example/api/pma/mypmainfo/";
        apiRequest.setUrl(PMA_LIST_URL);
        StringRequest stringRequest = new StringRequest(0, apiRequest.getUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                scrollView.k();
                // Ends the loading states on every response, including responses flagged as
                // errors.
                loadingLayout.setVisibility(View.GONE);
                listView.onLoadComplete();
                if(!ApiRequest.isError(response)){
                    // The header and footer are removed before being re-added, so repeated
                    // refreshes do not stack extra copies of them.
                    listView.removeHeaderView(headerView);
                    listView.removeFooterView(footerView);
                    blankView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    Type listType = new TypeToken<List<BeanCode>>(){}.getType();
                    // Gson returns null for an empty body, so beanCodes can become null here. The
                    // check below sends that case to the empty branch.
                    beanCodes = new Gson().fromJson(response,listType);
                    LogUtil.debug(TAG,"======= "+ beanCodes);
                    if(beanCodes !=null && !beanCodes.isEmpty()){
                        if(beanCodes.size()>=1){
                            // The header is added before setAdapter, which older ListView versions
                            // require.
                            listView.addHeaderView(headerView);
                            // A new adapter is built on every load and replaces the previous one.
                            adapter = new BeanCodeAdapter(activity,beanCodes);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions below 2 are ignored. For example, with 3 codes,
                                    // positions 2, 3 and 4 map to indices 0, 1 and 2, and position
                                    // 5 is rejected.
                                    if(position>1 && position<beanCodes.size()+2){
                                        selectedPosition = position -2;
                                        LogUtil.debug(TAG,"----position----"+selectedPosition);
                                        // Puts the tapped code into the input, so the next submit
                                        // redeems it.
                                        beanCodeEditText.setText(beanCodes.get(selectedPosition).getMa());
                                    }
                                }
                            });
                            listView.setSelection(0);
                            // The footer holds the config tip, so that tip only appears when at
                            // least one code is listed.
                            listView.addFooterView(footerView);
                        }
                    }else{
                        // For an empty or null list, the list stays visible with no-more-data set
                        // and the empty layout shown.
                        listView.removeHeaderView(headerView);
                        listView.setNoMoreData();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // A response flagged as an error shows the empty layout instead of the list.
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The refresh state always ends. The blank view with a message replaces the list
                // only when error.b() is non-empty; otherwise the screen keeps its previous state.
                loadingLayout.setVisibility(View.GONE);
                scrollView.k();
                if (!TextUtils.isEmpty(error.b())) {
                    String msg = error.b();
                    listView.setVisibility(View.GONE);
                    blankView.setTipText(msg);
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen. The submit button starts the confirmation flow.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bean_code_btn:
                confirmExchange();
                break;
            default:
                break;
        }
    }

    /**
     * Routes on the response's type field. Type 1 completes the exchange. Type 2 fetches presell
     * data using source_id and leaves the loading dialog up for that request. Any other value,
     * including the 0 that optInt returns for a missing key, and any parse failure dismiss the
     * dialog and show a failure toast.
     */
    private void handleExchangeResponse(String response){
        JSONObject data = null;
        try {
            data = new JSONObject(response);
            int type = data.optInt("type");
            String source_id = data.optString("source_id");
            if (type == 1) {
                onExchangeSuccess();
            } else if (type == 2) {
                loadPresellContent(source_id);
            } else {
                loadingDialog.dismiss();
                ToastUtil.showToast("获取数据失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            ToastUtil.showToast("获取数据失败");
        }
    }

    /**
     * Fills in the goods_info object taken from the presell entity and returns that same object.
     * Type is set to "5", quantity to "1" and is_point to "0"; both picture fields use
     * outside_view, and price and time come from the presell record. Returns null when the entity
     * or its goods_info is null.
     */
    private GoodsList buildPresellGoods(PreSellEntity good) {
        if (good != null) {
            GoodsList mGoodsList = good.getGoods_info();
            if (mGoodsList != null) {
                mGoodsList.setBn_goods_id(good.getBn_goods_id());
                mGoodsList.setType(String.valueOf(5));
                mGoodsList.setList_picture(mGoodsList.getOutside_view());
                mGoodsList.setAdvertising_photo(mGoodsList.getOutside_view());
                mGoodsList.setGoods_num(String.valueOf(1));
                mGoodsList.setShop_price(good.getPresell_price());
                mGoodsList.setTime(good.getDeliver_time());
                mGoodsList.setIs_point(String.valueOf(0));
                return mGoodsList;
            }
        }
        return null;
    }

    /**
     * Requests presell details for the given id. On success it opens the payment screen with the
     * built goods, freight, a bean-code purchase flag and pmaCode, then clears the input.
     */
    private void loadPresellContent(String source_id){
        ApiRequest apiRequest = ApiRequest.getInstance();
        String PERSELL_INFO_URL = "http://app.example/api/presell/content/";
        apiRequest.setUrl(PERSELL_INFO_URL);
        // source_id comes from the exchange response handled in handleExchangeResponse.
        apiRequest.addParam("presell_id", source_id);
        StringRequest stringRequest = new StringRequest(apiRequest.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks skip all work after onDestroy, including dismissing the dialog.
                if (!destroyed) {
                    loadingDialog.dismiss();
                    if (!ApiRequest.isError(response)){
                        PreSellEntity preSellEntity = new Gson().fromJson(response, PreSellEntity.class);
                        // The dialog is already dismissed at this point, so a null entity just
                        // ends the flow without any message.
                        if (preSellEntity == null) {
                            return;
                        }
                        LogUtil.info(TAG, "------ " + preSellEntity.toString());
                        Intent intent = new Intent(MineBeanCodeActivity.this, WXPayEntryActivity.class);
                        // The extra is null when buildPresellGoods finds no goods_info.
                        intent.putExtra("presell_good", buildPresellGoods(preSellEntity));
                        intent.putExtra("presell_freight", preSellEntity.getFreight()); // 运费
                        intent.putExtra("is_beancode_buy", true);
                        intent.putExtra("bean_code_pma", pmaCode);
                        startActivity(intent);
                        beanCodeEditText.setText("");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingDialog.dismiss();
                    String erroMsg;
                    // An empty error.b() string is replaced with a placeholder, so the log and the
                    // toast always get text.
                    if (TextUtils.isEmpty(error.b())) {
                        erroMsg = "---error is null---";
                    } else {
                        erroMsg = error.b();
                    }
                    LogUtil.error(TAG, erroMsg);
                    ToastUtil.showToast(erroMsg);
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 豆码购买成功后跳转支付页并更新列表
     */
    private void onExchangeSuccess() {
        // Dismisses the loading dialog and opens the payment screen with the weixinpay flag before
        // updating local state.
        loadingDialog.dismiss();
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra("weixinpay",true);
        startActivity(intent);
        if(beanCodes != null && !beanCodes.isEmpty()){
            // Removes only the first entry whose code equals pmaCode, and the break stops the loop
            // before removal shifts any indices.
            for (int i = 0; i < beanCodes.size(); i++) {
                if (pmaCode.equals(beanCodes.get(i).getMa())) {
                    beanCodes.remove(i);
                    break;
                }
            }
        }else{
            // The empty layout is shown only when the list was already empty or null before the
            // exchange; removing its last entry does not show it.
            emptyLayout.setVisibility(View.VISIBLE);
        }
        beanCodeEditText.setText("");
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        ToastUtil.showToast("恭喜您，豆码购买成功");
        // Counts one more item in the cart and copies that count as text onto mine. For example, a
        // count of 2 becomes 3 and mine receives "3".
        UIApplication.memoryCacheSize=UIApplication.memoryCacheSize+1;
        if(mine!=null){
            mine.setCart_goods_total_num(UIApplication.memoryCacheSize+"");
        }
    }

    /**
     * Written by the callback passed to stringRequest.a in confirmExchange.
     */
    String lastResponse = "";

    /**
     * 兑换豆码
     */
    private void confirmExchange(){
        // An empty input only shows a prompt toast. No dialog opens and no request is sent.
        pmaCode = beanCodeEditText.getText().toString().trim();
        if(TextUtils.isEmpty(pmaCode)){
            ToastUtil.showToast("请输入你要购买的豆码编号！");
        }else{
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("你确定使用此豆码吗?");
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Every path dismisses this dialog, the type-2 path through the presell
                    // callbacks unless the activity has been destroyed by then.
                    loadingDialog.show();
                    ApiRequest apiRequest = ApiRequest.getInstance();
                    String PMA_CONFIRM_URL = "http://app.example/api/pma/exchange/";
                    apiRequest.setUrl(PMA_CONFIRM_URL);
                    // The code is sent as p_ma. pmaCode keeps this value for onExchangeSuccess and
                    // the presell intent.
                    apiRequest.addParam("p_ma", pmaCode);
                    StringRequest stringRequest = new StringRequest(0, apiRequest.getUrl(),new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A flagged error response only closes the dialog, with no message
                            // shown.
                            if (!ApiRequest.isError(response)){
                                handleExchangeResponse(response);
                            }else{
                                loadingDialog.dismiss();
                            }
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                            // A non-empty error.b() string brings the list back and hides the
                            // blank view before the code below is checked.
                            if (!TextUtils.isEmpty(error.b())) {
                                listView.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.GONE);
                            }
                            // A non-empty error.a() string is parsed as an integer, and each
                            // listed code selects its own toast. Other codes show nothing. An
                            // empty value restores the list and shows the generic failure toast.
                            if (!TextUtils.isEmpty(error.a())){
                                switch (Integer.valueOf(error.a())){
                                    case 110010:
                                        ToastUtil.showToast("豆码格式错误");
                                        break;
                                    case 160001:
                                        ToastUtil.showToast("对不起，豆码不存在");
                                        break;
                                    case 160002:
                                        ToastUtil.showToast("豆码已使用过");
                                        break;
                                    case 160003:
                                        ToastUtil.showToast("豆码信息不存在，请联系管理员");
                                        break;
                                    case 160004:
                                        ToastUtil.showToast("豆码已过期");
                                        break;
                                    case 160005:
                                        ToastUtil.showToast("豆码购买失败");
                                        break;
                                    case 160009:
                                        ToastUtil.showToast("更新豆码使用者失败");
                                        break;
                                    case 160010:
                                        ToastUtil.showToast("更新豆码使用状态失败");
                                        break;
                                    default:
                                        break;
                                }
                            }else{
                                listView.setVisibility(View.VISIBLE);
                                blankView.setVisibility(View.GONE);
                                ToastUtil.showToast("获取数据失败");
                            }
                        }
                    });
                    // Registers a callback that stores its string argument in lastResponse.
                    stringRequest.a(new StringRequest.a_2() {
                        @Override
                        public void a(String response) {
                            lastResponse = response;
                        }
                    });
                    requestQueue.add(stringRequest);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void refreshViewAfterLogin() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from the current beanCodes whenever the screen comes back to the front.
        if(adapter!=null){
            // 刷新数据
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears and nulls the list, then sets destroyed so later presell callbacks do nothing.
        // System.gc only requests a collection.
        super.onDestroy();
        if(beanCodes!=null){
            beanCodes.clear();
            beanCodes = null;
        }
        destroyed = true;
        System.gc();
    }

    /**
     * The list's refresh reloads both the codes and the config text, without showing the loading
     * layout.
     */
    @Override
    public void onRefresh() {
        loadBeanCodes();
        loadConfig();
    }

    /**
     * The scroll view's pull-from-start does the same reload as the list's refresh.
     */
    @Override
    public void onRefresh(PullToRefreshBase<HoldScrollView> refreshView) {
        loadBeanCodes();
        loadConfig();
    }
}
