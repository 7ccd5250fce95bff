/*
 * Runs the after-sale request for one order, where the user picks return, exchange or freight
 * refund, and the request is posted to the server. For return and exchange it starts
 * AfterSaleSelectGoodsActivity, which reports back through the static UIApplication.mSelectGoods
 * and UIApplication.selectTag. onResume then reads those to pick type_id and lay out the form.
 * Reasons load from the server into a popup whose choice lands in reasonValue. Photos come in
 * through onNewIntent from the shared UIApplication photo maps. On submit, judeEmpty validates,
 * then either doApplyServer posts at once or PhotoUploadTask uploads the photos first and its
 * callback reuslt builds feedback_pics before posting.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.SmallImageAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderInfo;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.OnPupItemClickListener;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.PopupWindowView;
import com.android.pba.view.SharePopup2;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后申请
 */
public class ApplyServerActivity extends PBABaseActivity implements View.OnClickListener, ResultListener, OnPupItemClickListener {
    private TextView returnGoodsTv;
    private TextView exchangeGoodsTv;
    private ImageView returnGoodsArraw, exchangeGoodsArraw, returnExArraw;
    private TextView returnExTv;
    /**
     * Also set to 4 when the upload area is tapped, and onResume only rebuilds the form for 1 or
     * 2, so returning from the photo picker leaves the form as it was.
     */
    private int clickTag = 0;// 1为退货，2为换货 ，3为退运费状态
    /**
     * Keeps the chosen kind after clickTag has moved to 4. judeEmpty and the type_id mapping in
     * onResume both read this value, not clickTag.
     */
    private int uploadTag = 0;// 1为退货，2为换货 ，3为退运费状态,因为后退时，点击当前的颜色状态在不停地改变，该变量用于记录点击了那个
    private LinearLayout returnLayout;
    private RelativeLayout returnWhyLayout, uploadPicLayout;
    private TextView returnWhyTitle1, returnWhyTitle2;
    private TextView returnMoneyTitle1;
    private EditText returnInputEt;
    private SmallImageAdapter imageAdapter;
    private UnScrollGridView mGridView;
    private SharePopup2 mChoiceView;
    private Button sureBut;
    private LoadDialog mDialog;
    private TextView returnInstuc, returnWhyXin, returnMoneyXin;
    private EditText returnInstucInputEt;
    private String order_sn;
    private String feedback_pics;
    private String order_id;
    /**
     * In onResume, uploadTag 1 with selectTag 1 gives 50, 1 with 2 gives 60, 2 with 1 gives 70 and
     * 2 with 2 gives 80. Other combinations keep the previous value.
     */
    private String type_id;// 售后类型：50、60、70、80 由所选类型决定，退运费为90
    /**
     * Set to null on a return or exchange click, so judeEmpty demands a new reason. Set to an
     * empty string for freight, whose reason is never checked. Otherwise it holds the category id
     * of the picked popup item.
     */
    private String reasonValue;
    private PhotoUploadTask upyunTask;
    // 存放uri类
    private List<Photo> photos = new ArrayList<Photo>();
    /**
     * Stays null until doGetOrderInfo succeeds. It is passed to the goods picker, priced by
     * setShowMoney and used to prefill the freight amount.
     */
    private OrderInfo mOrderInfo;

    // 存放分类类型
    private PopupWindowView mPopupWindow;
    /**
     * Each successful reason fetch appends to this list rather than replacing it.
     */
    private List<ShareCategory> category = new ArrayList<ShareCategory>();

    private LinearLayout mLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_server_new);
        // Clears the selection shared through UIApplication so picks left from an earlier screen
        // don't drive onResume, which reads selectTag and mSelectGoods.
        UIApplication.mSelectGoods.clear();
        UIApplication.selectTag = 0;
        order_id = getIntent().getStringExtra("order_id");
        Logger.logDebug("test", "order_id = " + order_id);
        initView();
        // Both requests run at once. Mode 0 only builds the reason popup so a later tap can show
        // it without waiting.
        doGetOrderInfo();
        doGetApplyWhy(0);
    }

    private void initView() {
        initToolbar("售后申请");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mDialog = new LoadDialog(ApplyServerActivity.this, R.style.loading_dialog_themes);
        returnGoodsTv = (TextView) findViewById(R.id.return_goods_title);
        exchangeGoodsTv = (TextView) findViewById(R.id.exchange_goods_title);
        returnExTv = (TextView) findViewById(R.id.return_ex_title);
        returnGoodsArraw = (ImageView) findViewById(R.id.returns_goods_arraw);
        exchangeGoodsArraw = (ImageView) findViewById(R.id.exchange_goods_arraw);
        returnExArraw = (ImageView) findViewById(R.id.return_ex_arraw);
        returnLayout = (LinearLayout) findViewById(R.id.return_info_layout);
        returnWhyLayout = (RelativeLayout) findViewById(R.id.return_why_layout);
        uploadPicLayout = (RelativeLayout) findViewById(R.id.upload_);

        returnInputEt = (EditText) findViewById(R.id.return_input_money);
        returnInstucInputEt = (EditText) findViewById(R.id.return_instuc_money);
        mGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);
        sureBut = (Button) findViewById(R.id.view_select);

        returnWhyTitle1 = (TextView) findViewById(R.id.return_why_title1);
        returnWhyTitle2 = (TextView) findViewById(R.id.return_why_title);
        returnMoneyTitle1 = (TextView) findViewById(R.id.return_input_money_title);
        returnInstuc = (TextView) findViewById(R.id.return_instuc);

        returnWhyXin = (TextView) findViewById(R.id.return_why_xin);
        returnMoneyXin = (TextView) findViewById(R.id.return_money_xin);

        returnGoodsTv.setOnClickListener(this);
        exchangeGoodsTv.setOnClickListener(this);
        returnExTv.setOnClickListener(this);
        returnGoodsArraw.setOnClickListener(this);
        exchangeGoodsArraw.setOnClickListener(this);
        returnExArraw.setOnClickListener(this);
        returnWhyLayout.setOnClickListener(this);
        uploadPicLayout.setOnClickListener(this);
        sureBut.setOnClickListener(this);
        initGridView();
        // Popup offered when the upload area is tapped; the "fromApply" flag matches the one sent
        // to PreViewActivity.
        mChoiceView = new SharePopup2(this, "fromApply", "yes", findViewById(R.id.main));
        mDialog = new LoadDialog(ApplyServerActivity.this, R.style.loading_dialog_themes);
    }

    /**
     * 加载图片
     */
    private void initGridView() {
        mGridView = (UnScrollGridView) findViewById(R.id.gridView_icon);
        imageAdapter = new SmallImageAdapter(this, photos);
        mGridView.setAdapter(imageAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the preview at the tapped thumbnail's index; the "fromApply" extra marks
                // the caller as this screen.
                Intent intent = new Intent(ApplyServerActivity.this, PreViewActivity.class);
                intent.putExtra("fromApply", "yes");
                intent.putExtra("choice", position);
                startActivity(intent);
            }
        });
    }

    private void doGetOrderInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns early when the activity is finishing, so the callback never touches
                // views of a closing screen.
                if (isFinishing())
                    return;

                Logger.logDebug("test", "response = " + response);
                // The loading layout is hidden on both success and error, so the screen never
                // stays stuck on it.
                mLoadLayout.setVisibility(View.GONE);
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("获取数据失败");
                    return;
                }
                // If parsing is never reached, mOrderInfo stays null.
                mOrderInfo = new Gson().fromJson(response, OrderInfo.class);

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing())
                    return;
                mLoadLayout.setVisibility(View.GONE);
                ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
            }
        }, "ApplyServerActivity_doGetOrderInfo");
        // Registers the same tag passed to the request with the base activity.
        addVolleyTag("ApplyServerActivity_doGetOrderInfo");
    }

    /**
     * With mode 1 the popup opens as soon as the list is built; the reason row uses this when it
     * is tapped before any list exists. With mode 0 the popup is only built.
     */
    private void doGetApplyWhy(final int mode) {
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/payfeedback/reasonlist/", null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty, "[]" or "null" body leaves mPopupWindow null, so the next tap on the
                // reason row fetches again.
                if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("null")) {
                    return;
                }
                if (isFinishing())
                    return;

                try {
                    // Each element's "value" becomes the category id and "cn" the shown name. A
                    // JSONException partway through keeps the items already added, and the popup
                    // is still built.
                    JSONArray mJSONArray = new JSONArray(response);
                    int mLength = mJSONArray.length();
                    for (int i = 0; i < mLength; i++) {
                        JSONObject mJsonObject = mJSONArray.getJSONObject(i);
                        category.add(new ShareCategory(mJsonObject.optString("value"), mJsonObject.optString("cn")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Width argument worked out from screen width, for example 1080 gives 20 + 1040 /
                // 2 = 540. The picked name is written into returnWhyTitle2.
                mPopupWindow = new PopupWindowView(ApplyServerActivity.this, category, returnWhyTitle2, 20 + (UIApplication.ScreenWidth - 40) / 2);
                mPopupWindow.setResultListener(ApplyServerActivity.this);
                if (mode == 1) {
                    mPopupWindow.show();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showShortToast("errorNo: " + error.getErrNo() + " errorMsg: " + error.getErrMsg());

            }
        }, "ApplyServerActivity_doGetApplyWhy");
        addVolleyTag("ApplyServerActivity_doGetApplyWhy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Photo picker and preview screens come back here.
        order_sn = intent.getStringExtra("order_sn");
        String from = intent.getStringExtra("from");
        String preview = intent.getStringExtra("preview");
        // A non-empty "preview" extra forces the same reload path as "from", so edits from the
        // preview screen show up too.
        if (!TextUtils.isEmpty(preview)) {
            photos.clear();
            from = "yes";
        }
        if (!TextUtils.isEmpty(from)) {
            photos.clear();
            // Photos staged in mApplyPhotoes_ are merged into mApplyPhotoes and the staging map is
            // emptied. The grid list is then rebuilt from UIApplication.getApply().
            if (!UIApplication.mApplyPhotoes_.isEmpty()) {
                UIApplication.mApplyPhotoes.putAll(UIApplication.mApplyPhotoes_);
                UIApplication.mApplyPhotoes_.clear();
            }
            photos.addAll(UIApplication.getApply());
            imageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 将图片的上传路径转成json格式
     *
     * @param result
     */
    private void path2Json(List<UpyunBean> result) {
        // Each URL sits in its own one-element array. For urls a and b the result is
        // [["a"],["b"]]. An empty list would give "[]", but reuslt never calls this with one.
        int length = result.size();
        StringBuilder ph_url = new StringBuilder();
        ph_url.append("[");
        for (int i = 0; i < length; i++) {
            ph_url.append("[");
            ph_url.append("\"" + result.get(i).getUrl() + "\"");
            ph_url.append("]");
            if (i != length - 1) {
                ph_url.append(",");
            }
        }
        ph_url.append("]");
        feedback_pics = ph_url.toString();
        Logger.logInfo(TAG, "Json: " + ph_url.toString());
    }

    /**
     * 点击退货后的状态
     */
    private void clickReturnGoods() {
        // Shows the reason, the amount and the required-field markers, which the freight layout
        // hides. Only the return button is highlighted.
        returnLayout.setVisibility(View.VISIBLE);
        returnGoodsArraw.setVisibility(View.VISIBLE);
        exchangeGoodsArraw.setVisibility(View.GONE);
        returnExArraw.setVisibility(View.GONE);
        returnGoodsTv.setTextColor(0xFFFF498C);
        exchangeGoodsTv.setTextColor(0xFF535353);
        returnExTv.setTextColor(0xFF535353);
        returnWhyTitle1.setText("退款原因");
        returnWhyTitle2.setText("请选择退款原因");
        returnInstuc.setText("退款说明");
        returnWhyTitle1.setVisibility(View.VISIBLE);
        returnWhyTitle2.setVisibility(View.VISIBLE);
        returnMoneyTitle1.setVisibility(View.VISIBLE);
        returnInputEt.setVisibility(View.VISIBLE);
        returnInstuc.setVisibility(View.VISIBLE);
        returnWhyXin.setVisibility(View.VISIBLE);
        returnMoneyXin.setVisibility(View.VISIBLE);
        returnWhyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 点击换货后的状态
     */
    private void clickExchangeGoods() {
        // The amount title, field and marker are hidden because an exchange carries no refund
        // money. The reason row stays visible.
        returnLayout.setVisibility(View.VISIBLE);
        returnGoodsArraw.setVisibility(View.GONE);
        exchangeGoodsArraw.setVisibility(View.VISIBLE);
        returnExArraw.setVisibility(View.GONE);
        returnGoodsTv.setTextColor(0xFF535353);
        exchangeGoodsTv.setTextColor(0xFFFF498C);
        returnExTv.setTextColor(0xFF535353);
        returnWhyTitle1.setText("换货原因");
        returnWhyTitle2.setText("请选择换货原因");
        returnInstuc.setText("换货说明");
        returnWhyTitle1.setVisibility(View.VISIBLE);
        returnWhyTitle2.setVisibility(View.VISIBLE);
        returnWhyLayout.setVisibility(View.VISIBLE);
        returnMoneyTitle1.setVisibility(View.GONE);
        returnInputEt.setVisibility(View.GONE);
        returnMoneyXin.setVisibility(View.GONE);
    }

    /**
     * 点击退运费后的状态
     */
    private void clickExGoods() {
        // The reason title, row and marker are hidden because a freight refund has no reason. The
        // amount field is shown.
        returnLayout.setVisibility(View.VISIBLE);
        returnGoodsArraw.setVisibility(View.GONE);
        exchangeGoodsArraw.setVisibility(View.GONE);
        returnExArraw.setVisibility(View.VISIBLE);
        returnGoodsTv.setTextColor(0xFF535353);
        exchangeGoodsTv.setTextColor(0xFF535353);
        returnExTv.setTextColor(0xFFFF498C);
        returnInstuc.setText("退运费说明");
        returnWhyTitle1.setVisibility(View.GONE);
        returnWhyTitle2.setVisibility(View.GONE);
        returnMoneyTitle1.setVisibility(View.VISIBLE);
        returnInputEt.setVisibility(View.VISIBLE);
        returnWhyXin.setVisibility(View.GONE);
        returnMoneyXin.setVisibility(View.VISIBLE);
        returnWhyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after a return or exchange click has sent the user to the goods picker.
        // clickTag 3 sets its layout directly and 4 leaves it as is.
        if (clickTag == 1 || clickTag == 2) {
            if (uploadTag == 1 && UIApplication.selectTag == 1) {
                type_id = "50";
            } else if (uploadTag == 1 && UIApplication.selectTag == 2) {
                type_id = "60";
            } else if (uploadTag == 2 && UIApplication.selectTag == 1) {
                type_id = "70";
            } else if (uploadTag == 2 && UIApplication.selectTag == 2) {
                type_id = "80";
            }
            // With at least one picked item the matching form is shown, and for a return the
            // refund amount is recomputed. With nothing picked every section is hidden and all
            // three buttons go back to the grey color.
            if (UIApplication.mSelectGoods != null && UIApplication.mSelectGoods.size() > 0) {
                if (clickTag == 1) {
                    clickReturnGoods();
                    setShowMoney();
                } else if (clickTag == 2) {
                    clickExchangeGoods();
                }
            } else {
                returnLayout.setVisibility(View.GONE);
                returnGoodsArraw.setVisibility(View.GONE);
                exchangeGoodsArraw.setVisibility(View.GONE);
                returnExArraw.setVisibility(View.GONE);
                returnGoodsTv.setTextColor(0xFF535353);
                exchangeGoodsTv.setTextColor(0xFF535353);
                returnExTv.setTextColor(0xFF535353);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics this screen shares through UIApplication so the next after-sale
        // screen starts empty.
        UIApplication.mSelectGoods.clear();
        if (!UIApplication.mApplyPhotoes.isEmpty()) {
            UIApplication.mApplyPhotoes.clear();
        }
        if (!UIApplication.mApplyPhotoes_.isEmpty()) {
            UIApplication.mApplyPhotoes_.clear();
        }
        // Deletes the temp directory and everything in it.
        FileUtil.deleteRecursively(FileUtil.getTempDir());
        if (photos.isEmpty()) {
            photos.clear();
            photos = null;
        }
        if (category.isEmpty()) {
            category.clear();
            category = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_goods_title: // 退货点击
            case R.id.returns_goods_arraw:
                // Picks made for an exchange are dropped when switching to return. Clicking return
                // again keeps the earlier picks.
                if (clickTag == 2) {
                    UIApplication.mSelectGoods.clear();
                }
                clickTag = 1;
                uploadTag = 1;
                Intent intent = new Intent(ApplyServerActivity.this, AfterSaleSelectGoodsActivity.class);
                // The picker gets the chosen kind, the current type_id and the order, which may
                // still be null if its request has not returned.
                intent.putExtra("select", uploadTag);
                intent.putExtra("typeid", type_id);
                intent.putExtra("order_info", mOrderInfo);
                startActivity(intent);
                // TYPE_NULL means no keyboard for the amount field, whose value setShowMoney fills
                // in.
                returnInputEt.setInputType(InputType.TYPE_NULL);
                reasonValue = null;
                break;
            case R.id.exchange_goods_title: // 换货点击
            case R.id.exchange_goods_arraw:
                // Picks made for a return are dropped when switching to exchange.
                if (clickTag == 1) {
                    UIApplication.mSelectGoods.clear();
                }
                clickTag = 2;
                uploadTag = 2;
                Intent mIntent = new Intent(ApplyServerActivity.this, AfterSaleSelectGoodsActivity.class);
                mIntent.putExtra("select", uploadTag);
                mIntent.putExtra("typeid", type_id);
                mIntent.putExtra("order_info", mOrderInfo);
                startActivity(mIntent);
                reasonValue = null;
                break;
            case R.id.return_ex_title: // 退运费点击
            case R.id.return_ex_arraw:
                // A freight refund uses no goods, so the selection is cleared and getGoodsString
                // will return null.
                UIApplication.mSelectGoods.clear();
                clickTag = 3;
                uploadTag = 3;
                type_id = "90";
                clickExGoods();
                if (mOrderInfo != null) {
                    // The freight is prefilled only once the order has loaded. Unlike a return,
                    // the field becomes editable text.
                    returnInputEt.setText(TextFormatUtils.formatPrice(mOrderInfo.getFreight()));
                }
                returnInputEt.setInputType(InputType.TYPE_CLASS_TEXT);
                reasonValue = "";
                break;
            case R.id.return_why_layout:
                // Lazy path: with no popup yet the list is fetched and shown when it arrives,
                // otherwise the built popup is shown.
                if (mPopupWindow == null) {
                    doGetApplyWhy(1);
                } else {
                    mPopupWindow.show();
                }
                break;
            case R.id.upload_:
                clickTag = 4;
                mChoiceView.show();
                break;
            case R.id.view_select:
                // With no photos the request posts right away and feedback_pics is not set. Either
                // way validation runs first and a failure only shows a toast.
                if (photos.size() == 0) {
                    boolean result = judeEmpty();
                    if (result) {
                        mDialog.show();
                        doApplyServer();
                    }
                    return;
                }
                boolean result = judeEmpty();
                if (result) {
                    mDialog.show();
                    // Uploads the contents of UIApplication.mApplyPhotoes, which onNewIntent keeps
                    // in step with photos. The outcome arrives in reuslt, which then posts the
                    // request.
                    upyunTask = new PhotoUploadTask();
                    upyunTask.setResultListener(this);
                    upyunTask.execute(UIApplication.mApplyPhotoes);
                }
                break;
        }
    }

    /**
     * Returns true when the fields required for the chosen kind are filled. For uploadTag 0, when
     * no kind was picked, no check runs and it returns true. The amount field is never checked
     * here.
     */
    private boolean judeEmpty() {
        if (uploadTag == 1) {
            if (TextUtils.isEmpty(reasonValue)) {
                ToastUtils.showShortToast("请选择退款原因");
                return false;
            }
            if (TextUtils.isEmpty(returnInstucInputEt.getText().toString())) {
                ToastUtils.showShortToast("请输入退款说明");
                return false;
            }
        } else if (uploadTag == 2) {
            if (TextUtils.isEmpty(reasonValue)) {
                ToastUtils.showShortToast("请选择换货原因");
                return false;
            }
            if (TextUtils.isEmpty(returnInstucInputEt.getText().toString())) {
                ToastUtils.showShortToast("请输入换货说明");
                return false;
            }
        } else if (uploadTag == 3) {
            if (TextUtils.isEmpty(returnInstucInputEt.getText().toString())) {
                ToastUtils.showShortToast("请输入说明");
                return false;
            }
        }
        return true;
    }

    private void doApplyServer() {
        // Called from the submit button or from reuslt after the photo upload. The loading dialog
        // is already showing in both cases.
        Logger.logDebug(TAG, "开始上传到服务器");
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        Logger.logDebug("test", "feedback_type = " + type_id + "order id = " + order_id + "feedback_reason = " + reasonValue
                + "feedback_pics" + feedback_pics + "apply_money = " + returnInputEt.getText().toString() + "content = " + returnInstucInputEt.getText().toString());

        params.put("feedback_type", type_id);
        params.put("feedback_reason", reasonValue);
        // Photo URLs are sent only when path2Json ran, that is after a successful upload.
        if (!TextUtils.isEmpty(feedback_pics)) {
            params.put("feedback_pics", feedback_pics);
        }
        // Goods are added only when some are picked, so freight requests carry no goods key.
        if (getGoodsString() != null) {
            Logger.logDebug("test", "goods = " + getGoodsString());

            params.put("goods", getGoodsString());
        }
        // Sends the amount field's text as shown, whether it was computed, prefilled or typed.
        params.put("apply_money", returnInputEt.getText().toString());
        Logger.logDebug("test", returnInstucInputEt.getText().toString());
        params.put("content", returnInstucInputEt.getText().toString());
        VolleyManager.getInstance().post("http://app.shop.example/api/payfeedback/add/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing())
                    return;
                mDialog.dismiss();
                // An empty body counts as failure. Otherwise the body is passed as "id" to the
                // success screen and this screen finishes.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("提交失败");
                    return;
                }
                ToastUtils.showShortToast("提交成功");
                Intent intent = new Intent(ApplyServerActivity.this, ApplySaleSucessActivity.class);
                intent.putExtra("id", response);
                startActivity(intent);
                finish();
                ZhugeAnalytics.trackEvent(R.string.zhuge_after_sale);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing())
                    return;
                mDialog.dismiss();
                ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "提交失败");
            }
        }, "ApplyServerActivity_doApplyServer");
        addVolleyTag("ApplyServerActivity_doApplyServer");
    }

    /**
     * Builds a JSON array of [goods id, count] string pairs from the picked goods. For id 12 with
     * count 2 and id 7 with count 1 the result is [["12","2"],["7","1"]]. Returns null when
     * nothing is picked.
     */
    private String getGoodsString() {
        List<GoodsList> goodsLists = UIApplication.getSelectGoods();
        if (goodsLists == null || goodsLists.size() == 0) {
            return null;
        }
        String goodsId = "[";
        for (int i = 0; i < goodsLists.size(); i++) {
            goodsId += "[\"" + goodsLists.get(i).getBn_goods_id() + "\",\"" + goodsLists.get(i).getGoods_num() + "\"]";
            if (i != goodsLists.size() - 1) {
                goodsId += ",";
            }
        }
        goodsId += "]";
        return goodsId;
    }

    /**
     * 设置显示的退款钱数
     */
    private void setShowMoney() {
        // Shows the refund for the picked goods. Type 50 always refunds payment plus balance;
        // other types check whether the whole order was picked.
        double result = 0;
        // 现确认选择选取的是否为全部商品
        List<GoodsList> goods = UIApplication.getSelectGoods();
        // mOrderInfo must already be loaded here; onResume calls this after a return pick.
        List<GoodsList> mGoods = mOrderInfo.getGoods();
        if (type_id != null && type_id.equals("50")) {
            result = TextFormatUtils.parseDoubleOrZero(mOrderInfo.getPayment()) + TextFormatUtils.parseDoubleOrZero(mOrderInfo.getBalance());
        } else {
            // The whole order is every line picked at its ordered count. Picking every line with a
            // smaller count is priced by goods value below.
            double selectNum = 0;
            double orderNum = 0;
            for (int i = 0; i < goods.size(); i++) {
                selectNum += TextFormatUtils.parseDoubleOrZero(goods.get(i).getGoods_num());
            }
            for (int i = 0; i < mGoods.size(); i++) {
                orderNum += TextFormatUtils.parseDoubleOrZero(mGoods.get(i).getGoods_num());
            }
            // Whole order means the same number of lines and the same total count. Example:
            // payment 90, balance 10, freight 10, line A priced 30 with count 2 and line B priced
            // 40 with count 1, so all goods total 100. Picking both lines at full count gives 100.
            if (goods.size() == mGoods.size() && selectNum == orderNum) {
                result = TextFormatUtils.parseDoubleOrZero(mOrderInfo.getPayment()) + TextFormatUtils.parseDoubleOrZero(mOrderInfo.getBalance());
            } else {
                // 选择的单品的总价
                double xuanZePeiSongFei = 0;
                // Value of the picked goods at shop price times picked count, 30 for line A at
                // count 1 in the example above.
                for (int i = 0; i < goods.size(); i++) {
                    double goodsNum = TextFormatUtils.parseDoubleOrZero(goods.get(i).getGoods_num());
                    xuanZePeiSongFei += goodsNum * TextFormatUtils.parseDoubleOrZero(goods.get(i).getShop_price());
                }
                // 订单所有商品价格
                double goodsAllPrice = 0;
                for (int i = 0; i < mGoods.size(); i++) {
                    double goodsNum = TextFormatUtils.parseDoubleOrZero(mGoods.get(i).getGoods_num());
                    goodsAllPrice += goodsNum * TextFormatUtils.parseDoubleOrZero(mGoods.get(i).getShop_price());
                }
                double chengJi = 0;
                double fuHeNum = 0;
                // A zero order value leaves the ratio and pool at 0, so the refund shows 0 instead
                // of dividing by zero.
                if (goodsAllPrice != 0) {
                    chengJi = xuanZePeiSongFei / goodsAllPrice;
                    fuHeNum = TextFormatUtils.parseDoubleOrZero(mOrderInfo.getPayment()) + TextFormatUtils.parseDoubleOrZero(mOrderInfo.getBalance()) - TextFormatUtils.parseDoubleOrZero(mOrderInfo.getFreight());
                }
                // The picked share of goods value times payment plus balance minus freight. In the
                // example, 30 / 100 * (90 + 10 - 10) = 27.
                result = chengJi * fuHeNum;
            }
        }
        // 表示保留2位小数 ，ROUND_HALF_UP
        result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The value is rounded half-up to two decimals first, so 26.666... becomes 26.67.
        // String.valueOf then prints a whole value such as 27 as "27.0".
        returnInputEt.setText(String.valueOf(result));
    }

    /**
     * Upload callback from PhotoUploadTask. The EditText argument is not used. A null or empty
     * result closes the dialog and stops without posting.
     */
    @Override
    public void reuslt(List<UpyunBean> result, EditText mInputTextET) {
        if (result == null || result.size() == 0) {
            mDialog.dismiss();
            ToastUtils.showShortToast("上传图片凭证失败");
            return;
        }
        // feedback_pics must be set before doApplyServer reads it.
        path2Json(result);
        doApplyServer();
    }

    @Override
    public void onPupItemClick(ShareCategory mShareCategory) {
        // Stores the picked reason's id, taken from the list's "value" field, for the request, and
        // shows its "cn" name in the reason row.
        reasonValue = mShareCategory.getCategory_id();
        returnWhyTitle2.setText(mShareCategory.getCategory_name());
    }
}
