/*
 * Shows one member welfare. On creation it reads the welfare id from the launching intent and
 * fetches the welfare's details over Volley. It fills a list header with the title, eligibility,
 * counts, date range and rules, while the list below shows the goods' picture descriptions. The
 * status in the response picks the action button's label, background and click behavior. When
 * collecting is allowed, a click posts a collect request. On success the button is locked, a
 * broadcast is sent and, depending on the welfare type, another screen opens. The details, the
 * picture list and the adapter are shared fields that the load callback fills.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.parser.JsonParser;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.WelfareDetailsInfo;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.red.RedActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.PictureAdapter;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MembersWelfareDetailsActivity extends BaseFragmentActivity_ {

    private TextView shopName;
    private TextView applyTime;
    private RequestQueue requestQueue;
    private TextView receiveName;
    private TextView applyNum;
    private TextView receiveAddr;
    private TextView ruleContent;
    private TextView actionButton;
    private View applyStatusLayout;
    private LoadMoreListView listView;
    private ImageView shopImage;
    /**
     * Id read from the "welfare_id" intent extra; it is sent as a query parameter when loading and
     * appended to the path when collecting.
     */
    private String welfareId;
    private LoadingDialog progressDialog;
    /**
     * Last loaded details; collect success reads its type to choose where to go, and it stays null
     * until a load succeeds.
     */
    private WelfareDetailsInfo details;
    /**
     * Backing list handed to the adapter once; it is refilled in place so the adapter keeps
     * reading the same list object.
     */
    private List<String> pictureDescs;
    private PictureAdapter adapter;
    private View loadingLayout;
    private BlankView blankView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views by id.
        setContentView(R.layout.activity_welfare_details);
        requestQueue = RequestManager.getRequestQueue();
        welfareId = getIntent().getStringExtra("welfare_id");
        initViews();
        // Started last because its callbacks touch views that initViews assigns.
        loadWelfareDetails(-1);
    }

    private void initViews() {
        progressDialog = new LoadingDialog(this);
        actionButton = (TextView) findViewById(R.id.view_select);
        applyStatusLayout = findViewById(R.id.apply_status_layout);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        loadingLayout = findViewById(R.id.loading_layout);
        blankView = (BlankView) findViewById(R.id.blank_view);

        pictureDescs = new ArrayList<String>();
        // Inflated without a parent so it can be added as a list header; its text views are looked
        // up before it is attached.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_welfares_details, null);
        initHeaderViews(headerView);
        listView.addHeaderView(headerView);
        adapter = new PictureAdapter(this, pictureDescs);
        listView.setAdapter(adapter);
        setHeaderTitle("会员福利");
    }

    private void setHeaderTitle(String title) {
        TextView headTitle = (TextView) findViewById(R.id.header_name);
        headTitle.setText(title);
    }

    private void initHeaderViews(View view) {

        shopImage = (ImageView) view.findViewById(R.id.image_shop);
        shopName = (TextView) view.findViewById(R.id.txt_shop_name);
        applyTime = (TextView) view.findViewById(R.id.txt_apply_time);
        receiveName = (TextView) view.findViewById(R.id.txt_receive_name);
        applyNum = (TextView) view.findViewById(R.id.txt_apply_num);
        receiveAddr = (TextView) view.findViewById(R.id.txt_receive_addr);
        ruleContent = (TextView) view.findViewById(R.id.txt_rule_content);

        DensityUtil.adjustImageView(shopImage);
    }

    /**
     * 加载会员福利详情
     */
    private void loadWelfareDetails(int state) {

        // Builds the request URL with welfare_id as a parameter; the StringRequest gets only a
        // URL, so Volley sends it as a GET.
        ApiRequest apiRequest = ApiRequest.create();
        apiRequest.setUrl("http://api.sample.example/api/welfare/content/");
        apiRequest.addParam("welfare_id", welfareId);

        StringRequest request = new StringRequest(apiRequest.getRequestUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Both callbacks hide the loading layout; an empty body or a network error
                        // shows the blank view instead of details.
                        loadingLayout.setVisibility(View.GONE);
                        Log.i("test", "-----------" + response);
                        if (ApiRequest.isEmptyResponse(response)) {
                            blankView.setVisibility(View.VISIBLE);
                        } else {
                            blankView.setVisibility(View.GONE);
                            WelfareDetailsInfo info = JsonParser.parseWelfareDetails(response);
                            showDetails(info);
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
            }

        });
        // The callbacks run later on the main thread, after this method has returned.
        requestQueue.add(request);
    }

    /**
     * 设置详情
     */
    private void showDetails(WelfareDetailsInfo info) {

        // Kept so collectWelfare can read the type when the user clicks.
        details = info;
        UIApplication.imageLoader.loadImage(info.getPicture(), shopImage,
                UIApplication.longDefaultDisplayOptions,
                new ImageOptions(1, null));

        shopName.setText("福利:  " + info.getTitle());
        receiveName.setText("领取资格:  " + info.getGroup_cn());
        applyNum.setText("数量:  " + info.getTotal_num());
        receiveAddr.setText("已领取:  " + info.getCollect_num());

        // Start and end are epoch seconds, each formatted as a day date and joined with a dash.
        String period = formatTimestamp(info.getStart_time(), "yyyy.MM.dd")
                + "-" + formatTimestamp(info.getEnd_time(), "yyyy.MM.dd");
        applyTime.setText(period);

        ruleContent.setText(info.getDesc());

        updateButtonState(info);

        // The list is replaced in place only when goods and their picture descriptions are
        // present; otherwise the previous entries stay.
        if (pictureDescs != null && info.getGoods() != null &&
                info.getGoods().getPicture_desc() != null) {
            pictureDescs.clear();
            pictureDescs.addAll(info.getGoods().getPicture_desc());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 更新按钮状态
     */
    private void updateButtonState(WelfareDetailsInfo info) {
        // Statuses 1 and 2 attach click listeners, and 3 to 5 only change text and background. Any
        // other value leaves the button's text and background unchanged but still makes the status
        // layout visible.
        int status = Integer.valueOf(info.getStatus());
        applyStatusLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case 1: // 等待开始
                actionButton.setText("即将开始");
                actionButton.setBackgroundResource(R.drawable.green_selector);
                actionButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                ToastUtil.show("还没到领取时间哦 稍后再来~");
                            }
                        });
                break;
            case 2: // 开始
                actionButton.setText("点击领取");
                actionButton.setBackgroundResource(R.drawable.pink_bg_selector);
                actionButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {// 申请会员福利
                                collectWelfare(welfareId);
                            }
                        });
                break;
            case 3: // 结束
                actionButton.setText("已结束");
                actionButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                break;
            case 4: // 完成
                actionButton.setText("领取完了");
                actionButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                break;
            case 5: // 已申请
                actionButton.setText("已领取");
                actionButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                break;
        }
    }

    /**
     * 领取会员福利
     */
    private void collectWelfare(String welfare_id) {
        // The dialog stays up until one of the two callbacks dismisses it.
        progressDialog.show();

        String savePercentageApi = "http://api.sample.example/api/welfare/collect/welfare_id/" + welfare_id;

        // Method 1 is Volley's POST; the welfare id travels in the path rather than in a body.
        StringRequest strRequest = new StringRequest(1,
                savePercentageApi,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.i("test", "response = " + response);
                        // Matches the status 5 look and turns off clicks, so this screen cannot
                        // post the collect request again.
                        actionButton.setText("已领取");
                        actionButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                        actionButton.setClickable(false);
                        progressDialog.dismiss();

                        // Broadcast with no extras; receivers registered for this action learn
                        // that a welfare was collected.
                        Intent intent = new Intent();
                        intent.setAction("com.jalsaria.welfare.apply.sucess");
                        sendBroadcast(intent);


                        // Type "1" opens IntegralActivity_, "2" opens RedActivity and "3" opens
                        // WXPayEntryActivity, each with a matching toast. Any other type, or
                        // details still null, shows no toast and opens nothing.
                        if (details != null) {
                            if (details.getType().equals("1")) {
                                Intent intent2 = new Intent(MembersWelfareDetailsActivity.this, IntegralActivity_.class);
                                startActivity(intent2);
                                ToastUtil.show("已成功领取 快去积分日志查收哦~");
                            } else if (details.getType().equals("3")) {
                                ToastUtil.show("已成功领取 快去购物车查看哦~");
                                Intent intent2 = new Intent(MembersWelfareDetailsActivity.this, WXPayEntryActivity.class);
                                startActivity(intent2);
                            } else if (details.getType().equals("2")) {
                                ToastUtil.show("已成功领取 快去我的钱包查收哦~");
                                Intent intent2 = new Intent(MembersWelfareDetailsActivity.this, RedActivity.class);
                                startActivity(intent2);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Shows the error's own message when it has one, otherwise a generic failure text.
                progressDialog.dismiss();
                ToastUtil.show(
                        !TextUtils.isEmpty(error.b()) ? error.b()
                                : "领取失败");
            }
        }) {
        };

        requestQueue.add(strRequest);
    }

    /**
     * Converts epoch seconds to milliseconds and formats them in the default time zone and locale.
     * For example, "1500000000" becomes 1500000000000 ms before formatting. A null or non-numeric
     * timestamp makes parseLong throw.
     */
    public String formatTimestamp(String timestamp, String pattern) {
        Long times = Long.parseLong(timestamp) * 1000;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String time = format.format(new Date(times));
        return time;
    }
}
