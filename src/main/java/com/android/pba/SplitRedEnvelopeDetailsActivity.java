/*
 * Shows one red envelope, identified by the id extra, and drives a share-then-open flow through a
 * single button. At start it fetches the envelope details and the share parameters in parallel.
 * The button's action depends on the detail status: "1" opens the share dialog once share data has
 * arrived, "2" sends the open request, and "3" (or a successful open) goes to RedActivity.
 * detailsEntity, shareEntity and envelopeOpened hold the state that the click handler reads.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.json.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.share.ShareCallback;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.SplitRedDetailsEntity;
import com.android.pba.entity.SplitShareEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.red.RedActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.ShareDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 拆红包详情界面
 */
public class SplitRedEnvelopeDetailsActivity extends BaseFragmentActivity_ {

    private LinearLayout loadingLayout;
    private BlankView blankView;
    private TextView contentText;
    private TextView title2Text;
    private TextView moneyText;
    private TextView content2Text;

    private Button sureButton;

    /**
     * Sent as the id parameter of the detail, share and open requests.
     */
    private String redId;
    /**
     * Null until the detail request returns a non-empty body; while it is null the button does
     * nothing.
     */
    private SplitRedDetailsEntity detailsEntity;
    /**
     * Set once the open request succeeds; it moves the button from opening to viewing.
     */
    private boolean envelopeOpened;
    public IWXAPI wxApi;
    /**
     * Null while the share request is pending; after a failure it is an entity with its error flag
     * set.
     */
    private SplitShareEntity shareEntity;
    private ShareDialog shareDialog;

    /**
     * Parallel to shareIcons: index 0 is a friend, index 1 the friends circle. setupShareDialog
     * needs at least as many names as icons.
     */
    private final List<String> shareNames = new ArrayList<String>();
    private final int[] shareIcons = {R.drawable.more_weixin,
            R.drawable.more_circlefriends};
    /**
     * Chosen share target, passed to the dialog's share handler on each item click.
     */
    private boolean shareToCircle;

    private RequestQueue requestManager;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_details);
        requestManager = RequestManager.getRequestQueue();
        // getExtras() must not be null: the launching intent has to carry extras that include the
        // id.
        redId = getIntent().getExtras().getString("id");
        // initViews starts the detail request. The share dialog is built next, before
        // loadShareInfo, because the share response writes into shareDialog.
        initViews();
        initShareOptions();
        registerWx();
        progressDialog = new LoadingDialog(this);
        loadShareInfo();

    }

    private void registerWx() {
        wxApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void initShareOptions() {
        shareNames.add("微信好友");
        shareNames.add("朋友圈");
        setupShareDialog();
    }

    private void setupShareDialog() {
        List<MineListEntity> items = new ArrayList<MineListEntity>();
        MineListEntity item = null;
        items.clear();
        // One entry per icon, with ids "0" and "1" matching the positions handled in onItemClick.
        for (int i = 0, size = shareIcons.length; i < size; i++) {
            item = new MineListEntity();
            item.setId(String.valueOf(i));
            item.setName(shareNames.get(i));
            item.setUrl(shareIcons[i]);
            if (item != null) {
                items.add(item);
            }
        }
        shareDialog = new ShareDialog(this, items);
        shareDialog.setStyle(2);

        shareDialog.setOnShareItemListener(new ShareDialog.ShareItemListener() {

            @Override
            public void onItemClick(int position) {
                // Positions other than 0 and 1 keep the previous choice.
                switch (position) {
                    case 0:
                        shareToCircle = false;
                        break;
                    case 1:
                        shareToCircle = true;
                        break;
                }
                // With no handler, the choice is only kept in shareToCircle.
                ShareCallback shareCallback = shareDialog.getShareHandler();
                if (null != shareCallback) {
                    shareCallback.setShareToCircle(shareToCircle);
                }
            }
        });

    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setImageResource(R.drawable.nodata_search);
        blankView.showImage();
        blankView.setTipText("暂时没有相关数据");
        blankView.setOnActionClickListener(emptyClickListener);

        contentText = (TextView) findViewById(R.id.red_details_content);
        content2Text = (TextView) findViewById(R.id.red_details_content2);
        title2Text = (TextView) findViewById(R.id.red_details_title2);
        moneyText = (TextView) findViewById(R.id.red_details_money);

        // Started before the button listener is set; the button only acts after the response has
        // filled detailsEntity.
        loadDetails();

        sureButton = (Button) findViewById(R.id.red_details_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status "1" needs a share first, and the dialog opens only once share parameters
                // have arrived without error.
                if (detailsEntity != null
                        && detailsEntity.getStatus().equals("1")) {
                    // 需要分享

                    if (shareEntity == null) {
                        ToastUtil.show("正在获取微信分享参数,请稍后再试");
                    } else if (shareEntity.isError()) {
                        ToastUtil.show("获取微信分享参数失败,分享失败");
                    } else {
                        // The dialog is anchored to the view with id main.
                        shareDialog.showAt(findViewById(R.id.main));
                    }

                } else if (detailsEntity != null && !envelopeOpened
                        && detailsEntity.getStatus().equals("2")) {
                    // 已经分享,现在拆红包
                    openRedEnvelope();

                } else if (detailsEntity != null
                        && (envelopeOpened || detailsEntity.getStatus().equals("3"))) {
                    // 直接跳转到红包页面
                    Intent intent = new Intent(SplitRedEnvelopeDetailsActivity.this,
                            RedActivity.class);
                    // Reached for status "3", or for status "2" after a successful open. A first
                    // click on status "2" opens and sets envelopeOpened; the next click skips the
                    // second branch and lands here.
                    startActivity(intent);
                }

            }
        });
    }

    private void loadDetails() {

        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/split/detail/");
        apiRequest.addParam("id", redId);

        StringRequest stringRequest = new StringRequest(0,
                apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both views are hidden before the empty-body check, so an empty body
                        // leaves detailsEntity null and the page without content.
                        loadingLayout.setVisibility(View.GONE);
                        blankView.setVisibility(View.GONE);

                        Log.i("devlog4", "responseaa = " + response);

                        if (TextUtils.isEmpty(response) || response.equals("[]")
                                || response.equals("null")) {
                            return;
                        }

                        SplitRedDetailsEntity tempEntity = JsonParser
                                .parseSplitRedDetails(response);
                        // Stored before showDetails, so later clicks act on the same entity the
                        // labels show.
                        detailsEntity = tempEntity;
                        showDetails(tempEntity);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                ToastUtil.show(error.b());
            }
        });

        requestManager.add(stringRequest);
    }

    /**
     * 获取微信分享参数
     */
    private void loadShareInfo() {

        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/split/share/");
        apiRequest.addParam("id", redId);

        StringRequest stringRequest = new StringRequest(0,
                apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("devlog4", "responseaadddddd = " + response);

                        if (TextUtils.isEmpty(response) || response.equals("[]")
                                || response.equals("null")) {
                            return;
                        }

                        // Gson maps the body onto SplitShareEntity. The error flag is cleared
                        // explicitly so the button's check lets the dialog open.
                        shareEntity = new Gson().fromJson(response,
                                SplitShareEntity.class);
                        shareEntity.setError(false);
                        showShare(shareEntity);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps any existing entity and only sets its flag. An empty one is made when none
                // has arrived, so the button reports failure instead of "still loading".
                if (shareEntity == null) {
                    shareEntity = new SplitShareEntity();
                }
                shareEntity.setError(true);
                ToastUtil.show(error.b());
            }
        });

        requestManager.add(stringRequest);
    }

    /**
     * Passes picture, title, description and url to the dialog; shareDialog must already exist,
     * which the call order in onCreate ensures.
     */
    public void showShare(final SplitShareEntity data) {

        shareDialog.setShareContent(data.getSplit_picture(), data.getSplit_title(),
                data.getSplit_desc(), data.getSplit_url());
    }

    /**
     * Any status other than "1", "2" or "3" leaves the button with its layout text.
     */
    private void showDetails(SplitRedDetailsEntity details) {
        contentText.setText(details.getMsg());
        title2Text.setText(details.getTip());
        moneyText.setText(details.getFace_value());

        if (details.getStatus().equals("1")) {
            // 需要分享
            sureButton.setText("邀请好友拆红包");

        } else if (details.getStatus().equals("2")) {
            // 已经分享,现在拆红包
            sureButton.setText("打开红包");

        } else if (details.getStatus().equals("3")) {
            // 直接跳转到红包页面
            sureButton.setText("查看红包");
        }

    }

    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private void openRedEnvelope() {
        // Stays shown until either listener dismisses it.
        progressDialog.show();

        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/split/open/");
        apiRequest.addParam("id", redId);

        StringRequest stringRequest = new StringRequest(0,
                apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        Log.i("devlog4", "responseaadddddd = " + response);
                        // Any successful response counts as opened: the toast, label and flag are
                        // applied before the body is checked, and the body is never parsed.
                        ToastUtil.show("领取成功");
                        sureButton.setText("查看红包");
                        envelopeOpened = true;

                        if (TextUtils.isEmpty(response) || response.equals("[]")
                                || response.equals("null")) {
                            return;
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // envelopeOpened stays false, so the next click on status "2" sends the open
                // request again.
                progressDialog.dismiss();
                ToastUtil.show(error.b());
            }
        });

        requestManager.add(stringRequest);
    }
}
