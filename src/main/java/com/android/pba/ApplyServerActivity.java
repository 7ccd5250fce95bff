/*
 * Drives an after-sale request form for one order. onCreate reads the order id, fetches the order
 * and the reason list over Volley, and taps on three option rows choose between return, exchange
 * and freight refund. Return and exchange open a goods-picking screen that writes into static
 * UIApplication state, and onResume reads that state back to set feedbackType, redraw the form
 * and, for returns, compute the amount. Submitting validates first, then either posts at once or
 * uploads the pending images, whose callback builds the image JSON and then posts. The activity
 * shares selectedGoods, refundType and the image maps with other screens, and onDestroy clears
 * them.
 */
package com.android.pba;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.PhotoGridAdapter3;
import com.android.pba.listener.CategorySelectListener;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderInfo;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.UpyunBean;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.AppPaths;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.CategoryPickerPopup;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
public class ApplyServerActivity extends BaseFragmentActivity_ implements
		View.OnClickListener, CategorySelectListener, UploadCallback {

	private LinearLayout loadingLayout, returnInfoLayout;
	private TextView returnGoodsTitle, exchangeGoodsTitle, returnExTitle,
			returnWhyTitle1, returnWhyTitle, returnInputMoneyTitle,
			returnInstuc, returnWhyXin, returnMoneyXin;
	private ImageView returnsGoodsArrow, exchangeGoodsArrow, returnExArrow;
	private RelativeLayout returnWhyLayout, uploadLayout;
	private EditText returnInputMoney, returnInstucMoney;
	private Button viewSelect;

	private ImageOptions imageUploader;
	private ImageUploadTask uploadTask;
	private UnScrollGridView gridViewIcon;

	private CategoryPickerPopup reasonPopup;
	private GuidePopup photoPicker;
	private PhotoGridAdapter3 photoAdapter;
	/**
	 * Reason options parsed from the reason-list response, each holding an id used as
	 * feedbackReason and a display name.
	 */
	private List<ShareCategory> shareCategories = new ArrayList<ShareCategory>();
	// 待上传的图片路径
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * Set in onResume from selectType and UIApplication.refundType, or set to "90" for freight. It
	 * stays null until one of those paths runs and is sent as feedback_type.
	 */
	private String feedbackType;// 反馈类型
	/**
	 * feedbackReason is the id of the chosen reason: null after return or exchange is picked, and
	 * an empty string for freight. feedbackPics is the array string built by buildPicsJson and
	 * stays null when nothing is uploaded.
	 */
	private String feedbackReason, feedbackPics;// 反馈原因和凭证图片地址
	/**
	 * 0 before any choice, 1 return, 2 exchange, 3 freight refund, as set in onClick;
	 * validateInput, onResume and the row handlers all branch on it.
	 */
	private int afterSaleType = 0;// 售后类型
	/**
	 * Mirrors afterSaleType in onClick and is passed as the "select" extra; onResume combines it
	 * with refundType.
	 */
	private int selectType = 0;// 跳转售后选择页面标记--退货、换货

	private RequestQueue mQueue;
	private LoadingDialog mLoadingDialog;
	/**
	 * orderId comes from the launching intent's order_id extra and goes with both the order lookup
	 * and the submission; orderSn is only taken from later intents.
	 */
	private String orderSn, orderId;
	/**
	 * Stays null until the order lookup succeeds; the goods-picking screens receive it as an extra
	 * either way.
	 */
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_server_new);

		// Shared selection state from an earlier visit is cleared and refundType reset to 0, so
		// onResume finds no goods and none of its four feedbackType branches match yet.
		mQueue = RequestManager.getRequestQueue();
		UIApplication.selectedGoods.clear();
		UIApplication.refundType = 0;
		orderId = getIntent().getStringExtra("order_id");
		Log.i("test", "order_id = " + orderId);

		// Views must exist before the two requests are queued, since their callbacks touch
		// loadingLayout and returnWhyTitle.
		initViews();
		loadOrderInfo();
		// Loads reasons silently (flag 0) so the picker is ready before the reason row is tapped.
		loadReasons(0);
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("售后申请");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mLoadingDialog = new LoadingDialog(ApplyServerActivity.this,
				R.style.loading_dialog_themes);

		// 选择售后状态
		returnGoodsTitle = (TextView) findViewById(R.id.return_goods_title);
		exchangeGoodsTitle = (TextView) findViewById(R.id.exchange_goods_title);
		returnExTitle = (TextView) findViewById(R.id.return_ex_title);
		returnsGoodsArrow = (ImageView) findViewById(R.id.returns_goods_arraw);
		exchangeGoodsArrow = (ImageView) findViewById(R.id.exchange_goods_arraw);
		returnExArrow = (ImageView) findViewById(R.id.return_ex_arraw);

		// 售后信息
		returnInfoLayout = (LinearLayout) findViewById(R.id.return_info_layout);
		returnWhyLayout = (RelativeLayout) findViewById(R.id.return_why_layout);
		uploadLayout = (RelativeLayout) findViewById(R.id.upload_);
		returnInputMoney = (EditText) findViewById(R.id.return_input_money);
		returnInstucMoney = (EditText) findViewById(R.id.return_instuc_money);
		gridViewIcon = (UnScrollGridView) findViewById(R.id.gridView_icon);
		viewSelect = (Button) findViewById(R.id.view_select);

		returnWhyTitle1 = (TextView) findViewById(R.id.return_why_title1);
		returnWhyTitle = (TextView) findViewById(R.id.return_why_title);
		returnInputMoneyTitle = (TextView) findViewById(R.id.return_input_money_title);
		returnInstuc = (TextView) findViewById(R.id.return_instuc);
		returnWhyXin = (TextView) findViewById(R.id.return_why_xin);
		returnMoneyXin = (TextView) findViewById(R.id.return_money_xin);

		returnGoodsTitle.setOnClickListener(this);
		exchangeGoodsTitle.setOnClickListener(this);
		returnExTitle.setOnClickListener(this);
		returnsGoodsArrow.setOnClickListener(this);
		exchangeGoodsArrow.setOnClickListener(this);
		returnExArrow.setOnClickListener(this);
		returnWhyLayout.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		viewSelect.setOnClickListener(this);

		initGridView();

		// 上传凭证弹框
		photoPicker = new GuidePopup(this, "fromApply", "yes",
				findViewById(R.id.main));

		// 进度对话框
		mLoadingDialog = new LoadingDialog(ApplyServerActivity.this, R.style.loading_dialog_themes);

		if (!TextUtils.isEmpty(orderSn)) {
			TextUtils.isEmpty(orderId);
		}

		imageUploader = new ImageOptions();
	}

	/**
	 * Binds the photos list to the grid; onNewIntent later refills that list and calls
	 * notifyDataSetChanged to redraw it.
	 */
	private void initGridView() {
		gridViewIcon = (UnScrollGridView) findViewById(R.id.gridView_icon);
		photoAdapter = new PhotoGridAdapter3(this, photos);
		gridViewIcon.setAdapter(photoAdapter);
		// A ColorDrawable of 0 is fully transparent, so tapped cells show no selection highlight.
		gridViewIcon.setSelector(new ColorDrawable(0));
		gridViewIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens the preview screen at the tapped index, passed as "choice".
				Intent intent = new Intent(ApplyServerActivity.this,
						PreViewActivity.class);
				intent.putExtra("fromApply", "yes");
				intent.putExtra("choice", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取对应订单信息
	 */
	private void loadOrderInfo() {
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.shop.example/api/order/content/");
		// order_id is whatever the launching intent carried.
		api.addParam("order_id", orderId);

		// Volley method 0 is GET.
		StringRequest request = new StringRequest(0, api.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("test", "response = " + response);
						// The loading layout is hidden on every outcome: success, failed body or
						// network error.
						loadingLayout.setVisibility(View.GONE);
						// On a failed body orderInfo stays null, so the amount calculation and the
						// freight prefill do nothing.
						if (ApiRequest.isFailed(response)) {
							ToastUtil.show("获取数据失败");
						} else {
							Gson gson = new Gson();
							// Gson maps the whole response body onto OrderInfo.
							orderInfo = gson.fromJson(response, OrderInfo.class);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(!TextUtils.isEmpty(error.b()) ? error
								.b() : "获取数据失败");
					}
				});

		mQueue.add(request);
	}

	/**
	 * 获取原因数据
	 * 
	 * @param flag
	 *            0表示静默加载，1表示加载完显示对话框
	 */
	private void loadReasons(final int flag) {
		// Each call that returns data replaces shareCategories and builds a new popup, so only the
		// latest picker is kept.
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.shop.example/api/payfeedback/reasonlist/");

		StringRequest request = new StringRequest(0, api.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A blank body, an empty array or the literal "null" counts as no data: no
						// popup is built, so the next tap on the reason row calls loadReasons(1)
						// again.
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")
								&& !response.equals("null")) {
							try {
								JSONArray array = new JSONArray(response);
								int size = array.length();

								shareCategories.clear();
								for (int i = 0; i < size; i++) {
									// In each element "value" becomes the id and "cn" the shown
									// name; optString yields an empty string for a missing key.
									JSONObject obj = array.getJSONObject(i);
									shareCategories.add(new ShareCategory(obj
											.optString("value"), obj
											.optString("cn")));
								}
							} catch (JSONException e1) {
								// On a parse error the entries read so far are kept, and the popup
								// below is still built from them.
								e1.printStackTrace();
							}

							// 原因选择弹框
							reasonPopup = new CategoryPickerPopup(
									ApplyServerActivity.this, shareCategories,
									returnWhyTitle,
									(UIApplication.screenWidth - 40) / 2 + 20);
							reasonPopup.setOnCategorySelectListener(ApplyServerActivity.this);
							// Only a tap-triggered load (flag 1) opens the picker at once.
							if (flag == 1)
								reasonPopup.show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(error.b());
					}
				});

		mQueue.add(request);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents delivered to this running activity carry camera or preview results and possibly
		// an order_sn.
		orderSn = intent.getStringExtra("order_sn");

		// 添加拍照内容
		String camerafrom = intent.getStringExtra("from");
		String preview = intent.getStringExtra("preview");
		// A preview result is handled like a camera result by forcing camerafrom, so the list is
		// rebuilt either way.
		if (!TextUtils.isEmpty(preview)) {
			photos.clear();

			camerafrom = "yes";
		}

		if (!TextUtils.isEmpty(camerafrom)) {
			photos.clear();

			// Images gathered in tempImageMap are merged into uploadImageMap, which the upload
			// task sends. The temp map is then emptied so they are not merged twice.
			if (!UIApplication.tempImageMap.isEmpty()) {
				UIApplication.uploadImageMap.putAll(UIApplication.tempImageMap);
				UIApplication.tempImageMap.clear();
			}
			// The list is rebuilt from UIApplication.getPhotos rather than appended to, so it
			// matches the shared store.
			photos.addAll(UIApplication.getPhotos());
			photoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 构造图片地址数组
	 */
	private void buildPicsJson(List<UpyunBean> coll) {
		// Produces an array of one-element arrays: URLs u1 and u2 give [["u1"],["u2"]], and an
		// empty list gives [].
		int size = coll.size();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < size; i++) {
			sb.append("[");
			sb.append("\"" + coll.get(i).getUrl() + "\"");
			sb.append("]");
			// A comma follows every entry but the last.
			if (i != size - 1)
				sb.append(",");
		}
		sb.append("]");
		feedbackPics = sb.toString();

		LogUtil.d("BaseFragmentActivity_", "Json: " + sb.toString());
	}

	/**
	 * 刷新UI 退货或换货选择货物
	 */
	private void showReturnGoodsUi() {
		// Marks the return option as chosen: its arrow shows and its title takes 0xFFFF498C while
		// the other two take 0xFF535353. Every reason and money view is made visible, including
		// those the freight layout hides.
		returnInfoLayout.setVisibility(View.VISIBLE);

		returnsGoodsArrow.setVisibility(View.VISIBLE);
		exchangeGoodsArrow.setVisibility(View.GONE);
		returnExArrow.setVisibility(View.GONE);
		returnGoodsTitle.setTextColor(0xFFFF498C);
		exchangeGoodsTitle.setTextColor(0xFF535353);
		returnExTitle.setTextColor(0xFF535353);

		returnWhyTitle1.setText("退款原因");
		returnWhyTitle.setText("请选择退款原因");
		returnInstuc.setText("退款说明");

		returnWhyTitle1.setVisibility(View.VISIBLE);
		returnWhyTitle.setVisibility(View.VISIBLE);
		returnInputMoneyTitle.setVisibility(View.VISIBLE);
		returnInputMoney.setVisibility(View.VISIBLE);
		returnInstuc.setVisibility(View.VISIBLE);
		returnWhyXin.setVisibility(View.VISIBLE);
		returnMoneyXin.setVisibility(View.VISIBLE);
		returnWhyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 退货或换货选择货物
	 */
	private void showExchangeUi() {
		// Same highlighting as the return layout, but the money title, input and its marker are
		// hidden for an exchange.
		returnInfoLayout.setVisibility(View.VISIBLE);

		returnsGoodsArrow.setVisibility(View.GONE);
		exchangeGoodsArrow.setVisibility(View.VISIBLE);
		returnExArrow.setVisibility(View.GONE);
		returnGoodsTitle.setTextColor(0xFF535353);
		exchangeGoodsTitle.setTextColor(0xFFFF498C);
		returnExTitle.setTextColor(0xFF535353);

		returnWhyTitle1.setText("换货原因");
		returnWhyTitle.setText("请选择换货原因");
		returnInstuc.setText("换货说明");

		returnWhyTitle1.setVisibility(View.VISIBLE);
		returnWhyTitle.setVisibility(View.VISIBLE);
		returnWhyLayout.setVisibility(View.VISIBLE);

		returnInputMoneyTitle.setVisibility(View.GONE);
		returnInputMoney.setVisibility(View.GONE);
		returnMoneyXin.setVisibility(View.GONE);
	}

	/**
	 * 退运费
	 */
	private void showReturnExpressUi() {
		// Hides the reason row and its marker and shows the money input, since validateInput does
		// not require a reason for type 3.
		returnInfoLayout.setVisibility(View.VISIBLE);

		returnsGoodsArrow.setVisibility(View.GONE);
		exchangeGoodsArrow.setVisibility(View.GONE);
		returnExArrow.setVisibility(View.VISIBLE);
		returnGoodsTitle.setTextColor(0xFF535353);
		exchangeGoodsTitle.setTextColor(0xFF535353);
		returnExTitle.setTextColor(0xFFFF498C);

		returnInstuc.setText("退运费说明");

		returnWhyTitle1.setVisibility(View.GONE);
		returnWhyTitle.setVisibility(View.GONE);
		returnWhyLayout.setVisibility(View.GONE);

		returnInputMoneyTitle.setVisibility(View.VISIBLE);
		returnInputMoney.setVisibility(View.VISIBLE);
		returnWhyXin.setVisibility(View.GONE);
		returnMoneyXin.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on return from the goods picker. Freight (3) and no choice (0) are skipped, so
		// their UI stays as onClick left it.
		if (afterSaleType == 1 || afterSaleType == 2) {
			// 根据选择确定反馈类型
			if (selectType == 1 && UIApplication.refundType == 1) {
				feedbackType = "50";
			} else if (selectType == 1 && UIApplication.refundType == 2) {
				feedbackType = "60";
			} else if (selectType == 2 && UIApplication.refundType == 1) {
				feedbackType = "70";
			} else if (selectType == 2 && UIApplication.refundType == 2) {
				feedbackType = "80";
			}

			// With goods picked, the matching layout is shown. With none, the form collapses and
			// all three options lose their highlight, while afterSaleType keeps its value.
			if (UIApplication.selectedGoods != null && UIApplication.selectedGoods.size() > 0) {
				// 刷新UI
				if (afterSaleType == 1) {
					showReturnGoodsUi();
					// 更新申请金额
					updateApplyMoney();
				} else if (afterSaleType == 2) {
					showExchangeUi();
				}
			} else {
				// 恢复到初始UI
				returnInfoLayout.setVisibility(View.GONE);

				returnsGoodsArrow.setVisibility(View.GONE);
				exchangeGoodsArrow.setVisibility(View.GONE);
				returnExArrow.setVisibility(View.GONE);
				returnGoodsTitle.setTextColor(0xFF535353);
				exchangeGoodsTitle.setTextColor(0xFF535353);
				returnExTitle.setTextColor(0xFF535353);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The static selection and image maps outlive the activity, so they are emptied here along
		// with the temp image directory, leaving the next instance a clean start.
		UIApplication.selectedGoods.clear();
		UIApplication.uploadImageMap.clear();
		UIApplication.tempImageMap.clear();
		AppPaths.deleteDir(AppPaths.getTempDir());

		if (photos.isEmpty()) {
			photos.clear();
			photos = null;
		}
		if (shareCategories.isEmpty()) {
			shareCategories.clear();
			shareCategories = null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_select:
			// With no photos the form posts directly; otherwise posting waits for the upload
			// task's onUploadComplete callback.
			if (photos.size() == 0) {
				if (validateInput()) {
					// The dialog stays up until submitFeedback's response or an upload failure
					// dismisses it.
					mLoadingDialog.show();
					submitFeedback();
				}
			} else {
				if (validateInput()) {
					mLoadingDialog.show();
					// 开始上传截图
					uploadTask = new ImageUploadTask();
					uploadTask.setUploadCallback(this);
					// The upload source is uploadImageMap, not the photos list; the list only
					// decides whether an upload happens.
					uploadTask.execute(UIApplication.uploadImageMap);
				}
			}
			break;
		case R.id.upload_:
			// The chosen after-sale type is kept, so validation and the goods UI still apply.
			photoPicker.show();
			break;
		case R.id.return_goods_title:
		case R.id.returns_goods_arraw:
			// 根据当前售后状态清空
			if (afterSaleType == 2) {
				UIApplication.selectedGoods.clear();
			}

			afterSaleType = 1;
			selectType = 1;// 选择退货
			Intent returnGoodsIntent = new Intent(ApplyServerActivity.this,
					AfterSaleSelectGoodsActivity.class);
			returnGoodsIntent.putExtra("select", selectType);
			// feedbackType here is the value from before this choice (null on first use); onResume
			// recomputes it after the picker returns.
			returnGoodsIntent.putExtra("typeid", feedbackType);
			returnGoodsIntent.putExtra("order_info", orderInfo);
			startActivity(returnGoodsIntent);

			// TYPE_NULL keeps the soft keyboard from editing the amount, which updateApplyMoney
			// fills.
			returnInputMoney.setInputType(InputType.TYPE_NULL);
			// Clearing the reason forces a new pick before validateInput passes.
			feedbackReason = null;
			break;
		case R.id.exchange_goods_title:
		case R.id.exchange_goods_arraw:
			if (afterSaleType == 1) {
				UIApplication.selectedGoods.clear();
			}
			afterSaleType = 2;
			selectType = 2;// 选择换货
			Intent exchangeGoodsIntent = new Intent(ApplyServerActivity.this,
					AfterSaleSelectGoodsActivity.class);
			exchangeGoodsIntent.putExtra("select", selectType);
			exchangeGoodsIntent.putExtra("typeid", feedbackType);
			exchangeGoodsIntent.putExtra("order_info", orderInfo);
			startActivity(exchangeGoodsIntent);

			feedbackReason = null;
			break;
		case R.id.return_ex_title:
		case R.id.return_ex_arraw:
			// Freight refund uses no goods, so any selection is dropped and the type is fixed at
			// "90".
			UIApplication.selectedGoods.clear();
			afterSaleType = 3;
			selectType = 3;// 退运费
			feedbackType = "90";
			showReturnExpressUi();
			// The freight is prefilled only once the order has loaded; the field is made editable
			// either way.
			if (orderInfo != null)
				returnInputMoney.setText(NumberUtils.formatMoney(orderInfo.getFreight()));
			returnInputMoney.setInputType(InputType.TYPE_CLASS_TEXT);

			// An empty reason is sent for freight, and validateInput does not check it for type 3.
			feedbackReason = "";
			break;
		case R.id.return_why_layout:
			// If the silent load built no popup, the tap loads again with flag 1 so the picker
			// opens when data arrives.
			if (reasonPopup == null) {
				loadReasons(1);
			} else {
				reasonPopup.show();
			}
			break;
		}
	}

	/** 输入验证 */
	private boolean validateInput() {
		// Each type checks its fields in order and toasts only the first missing one; the reason
		// is checked before the description in returnInstucMoney.
		boolean validate = false;

		if (afterSaleType == 1) {
			// 退货退款
			if (TextUtils.isEmpty(feedbackReason)) {
				ToastUtil.show("请选择退款原因");
			} else if (TextUtils.isEmpty(returnInstucMoney.getText().toString())) {
				ToastUtil.show("请输入退款说明");
			} else {
				validate = true;
			}
		} else if (afterSaleType == 2) {
			// 换货
			if (TextUtils.isEmpty(feedbackReason)) {
				ToastUtil.show("请选择换货原因");
			} else if (TextUtils.isEmpty(returnInstucMoney.getText().toString())) {
				ToastUtil.show("请输入换货说明");
			} else {
				validate = true;
			}
		} else if (afterSaleType == 3) {
			// 退运费
			if (TextUtils.isEmpty(returnInstucMoney.getText().toString())) {
				ToastUtil.show("请输入说明");
			} else {
				validate = true;
			}
		} else {
			// With no type chosen (0) the check passes.
			validate = true;
		}

		return validate;
	}

	/**
	 * 提交数据到服务器
	 */
	private void submitFeedback() {
		LogUtil.d("BaseFragmentActivity_", "开始上传到服务器");
		// Volley method 1 is POST.
		StringRequest request = new StringRequest(1,
				"http://app.shop.example/api/payfeedback/add/", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("test", "response = " + response);
						mLoadingDialog.dismiss();
						// On success the raw response body is passed on as "id" and this screen
						// closes; on a failed body the form stays open for another try.
						if (ApiRequest.isFailed(response)) {
							ToastUtil.show("提交失败");
							return;
						}
						ToastUtil.show("提交成功");

						Intent intent = new Intent(ApplyServerActivity.this,
								ApplySaleSucessActivity.class);
						intent.putExtra("id", response);
						startActivity(intent);

						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						ToastUtil.show(!TextUtils.isEmpty(error.b()) ? error
								.b() : "提交失败");
					}
				}) {
			@Override
			protected Map<String, String> a()
					throws AuthFailureError {
				// Filled from the fields as they are when this runs, so it picks up feedbackPics
				// from the upload callback and the current text of both inputs.
				Map<String, String> params = new HashMap<String, String>();
				params.put("order_id", orderId);
				Log.i("test", "feedback_type = " + feedbackType + "order id = "
						+ orderId + "feedback_reason = " + feedbackReason
						+ "feedback_pics" + feedbackPics + "apply_money = "
						+ returnInputMoney.getText().toString() + "content = "
						+ returnInstucMoney.getText().toString());
				params.put("feedback_type", feedbackType);
				params.put("feedback_reason", feedbackReason);
				// feedback_pics is left out when no upload happened.
				if (!TextUtils.isEmpty(feedbackPics)) {
					params.put("feedback_pics", feedbackPics);
				}
				// goods is left out when nothing is selected, as for freight refunds.
				if (buildGoodsJson() != null) {
					Log.i("test", "goods = " + buildGoodsJson());
					params.put("goods", buildGoodsJson());
				}
				// apply_money is sent for every type, including exchange, where the field is
				// hidden.
				params.put("apply_money",
						returnInputMoney.getText().toString());
				Log.i("test", returnInstucMoney.getText()
						.toString());
				params.put("content", returnInstucMoney.getText()
						.toString());
				return params;
			}
		};

		mQueue.add(request);
	}
	
	/** 构造商品ID数组 */
	private String buildGoodsJson() {
		// Each selected line becomes a two-string array of goods id and count: id g1 with 2 units
		// gives [["g1","2"]]. Null means no goods.
		List<GoodsList> list = UIApplication.getSelectedGoods();
		if (list == null || list.size() == 0)
			return null;
		
		int size = list.size();
		String str = "[";
		for (int i = 0; i < size; i++) {
			str += "[" + "\"" + list.get(i).getBn_goods_id() + "\",\""
					+ list.get(i).getGoods_num()
					+ "\"]";
			
			if (i != size - 1) str += ",";
		}
		str += "]";
		
		return str;
	}
	
	/**
	 * Splits the order's payment plus balance, less freight, across the picked goods by their
	 * price-weighted share, and writes the result to returnInputMoney.
	 */
	private void updateApplyMoney() {
		List<GoodsList> returnList = UIApplication.getSelectedGoods();
		// Nothing is computed until orderInfo has been loaded by loadOrderInfo.
		if (orderInfo == null)
			return;
		List<GoodsList> orderGoodsList = orderInfo.getGoods();
		double returnTotalMoney = 0;
		double orderTotalMoney = 0;
		
		double applyMoney = 0;
		double returnNum = 0;
		double orderNum = 0;
		// The unit totals on both sides feed the whole-order test below.
		for (int i = 0; i < returnList.size(); i++) {
			returnNum += NumberUtils.toDouble(returnList.get(i).getGoods_num());
		}
		for (int j = 0; j < orderGoodsList.size(); j++) {
			orderNum += NumberUtils.toDouble(orderGoodsList.get(j).getGoods_num());
		}
		
		// The && binds tighter than ||, so this reads (type is "50") or (every order line is
		// selected at its ordered count); either way the full payment plus balance is applied for,
		// freight included and with no rounding.
		if (feedbackType != null && feedbackType.equals("50")
				|| returnList.size() == orderGoodsList.size() && returnNum == orderNum) {
			// 整单退
			applyMoney = NumberUtils.toDouble(orderInfo.getPayment())
					+ NumberUtils.toDouble(orderInfo.getBalance());
		} else {
			// 根据选择的货物计算
			for (int i = 0; i < returnList.size(); i++) {
				// Sums goods_num times shop_price over the picked lines; the next loop does the
				// same over the whole order.
				returnTotalMoney += (NumberUtils.toDouble(returnList.get(i)
						.getGoods_num()) * NumberUtils.toDouble(returnList.get(i)
						.getShop_price()));
			}
			// 总的订单支持金额
			for (int j = 0; j < orderGoodsList.size(); j++) {
				orderTotalMoney += (NumberUtils.toDouble(orderGoodsList.get(j)
						.getGoods_num()) * NumberUtils.toDouble(orderGoodsList.get(j)
						.getShop_price()));
			}

			if (orderTotalMoney != 0) {
				applyMoney = returnTotalMoney
						/ orderTotalMoney
						* (NumberUtils.toDouble(orderInfo.getPayment())
								+ NumberUtils.toDouble(orderInfo.getBalance()) - NumberUtils.toDouble(orderInfo.getFreight()));

				// Only this proportional branch is rounded half up to two decimals.
				BigDecimal bigDecimal = new BigDecimal(applyMoney);
				applyMoney = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
			}

		}

		// String.valueOf drops trailing zeros, so 8.50 shows as 8.5.
		returnInputMoney.setText(String.valueOf(applyMoney));
	}

	@Override
	public void onUploadComplete(List<UpyunBean> list, EditText toView) {
		// A null or empty result counts as a failed upload: the dialog closes and nothing is
		// posted.
		if (list == null || list.size() == 0) {
			mLoadingDialog.dismiss();
			ToastUtil.show("上传图片凭证失败");

			return;
		}

		// 拼接图片地址串
		buildPicsJson(list);

		// 提交到服务器
		submitFeedback();
	}

	@Override
	public void onCategorySelected(ShareCategory category) {
		// The id goes into feedbackReason for submission, and the name replaces the prompt in
		// returnWhyTitle.
		feedbackReason = category.getCategory_id();
		returnWhyTitle.setText(category.getCategory_name());
	}
}
