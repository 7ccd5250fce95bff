/*
 * Screen for filing an after-sales request for an order. The user picks an order (stored as the
 * choice view's text and tag), a request type from a fixed popup list, and a reason, and may
 * attach up to three photos. Photos come back through onNewIntent: draft photos in UIApplication
 * are merged into its writePhotos and copied into the photos list. Submitting validates the input,
 * then either posts at once or first runs an ImageUploadTask whose callback, onUploadFinished,
 * turns the returned URLs into picsJson before posting. On success the request-record screen opens
 * and this screen finishes.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.common.CategorySelectListener;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.AppPaths;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.CategoryPickerPopup;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyServerActivity_ extends BaseFragmentActivity implements
		View.OnClickListener, CategorySelectListener, UploadCallback {

	private static final String logTag = ApplyServerActivity.class
			.getSimpleName();

	private TextView choiceView;
	private TextView typeView;
	private EditText reasonInput;
	private LinearLayout uploadLayout;
	private Button submitButton;
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	/**
	 * Sent as order_id. Set from the launch intent or a new intent, and replaced in validateInput
	 * by the choice view's tag when that tag is set.
	 */
	private String orderId;
	private String orderSn;
	/**
	 * Category id of the chosen type. It stays null until onCategorySelected runs, and
	 * validateInput rejects the form while it is empty.
	 */
	private String feedbackType;
	/**
	 * JSON array of uploaded photo URLs built by buildPicsJson; when it is null or empty,
	 * feedback_pics is left out of the POST.
	 */
	private String picsJson;

	private List<ShareCategory> categories = new ArrayList<ShareCategory>();
	private CategoryPickerPopup typePicker;
	private GuidePopup photoPicker;
	private RequestQueue requestQueue;
	private ImageUploadTask uploadTask;
	private LoadingDialog loadingDialog;

	/**
	 * Thumbnails' source, refilled from UIApplication.getWritePhotos in onNewIntent. Its size
	 * decides the thumbnail layout and whether submitting uploads first.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private ImageOptions imageListener;
	ApplyServerActivity_ activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		setContentView(R.layout.activity_apply);
		activity = this;
		// Read before initViews, which pre-fills the order choice only when both extras are
		// present.
		orderId = getIntent().getStringExtra("order_id");
		orderSn = getIntent().getStringExtra("order_sn");
		initViews();
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.header_name);
		textView.setText("申请售后");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		choiceView = (TextView) findViewById(R.id.apply_choice);
		typeView = (TextView) findViewById(R.id.apply_type);
		reasonInput = (EditText) findViewById(R.id.apply_reason);
		uploadLayout = (LinearLayout) findViewById(R.id.upload_);
		submitButton = (Button) findViewById(R.id.view_select);
		firstImage = (ImageView) findViewById(R.id.apply_image0);
		secondImage = (ImageView) findViewById(R.id.apply_image1);
		thirdImage = (ImageView) findViewById(R.id.apply_image2);
		findViewById(R.id.layout_).setOnClickListener(this);
		choiceView.setOnClickListener(this);
		typeView.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
		thirdImage.setOnClickListener(this);
		findViewById(R.id.pre_layout).setOnClickListener(this);
		// Fixed type list: the first argument is the id stored in feedbackType, the second is the
		// label shown.
		categories.add(new ShareCategory("1", "退换货"));
		categories.add(new ShareCategory("2", "退款"));
		categories.add(new ShareCategory("3", "产品问题"));
		categories.add(new ShareCategory("4", "未收到货"));
		// Width given to the popup; for example, a screenWidth of 1080 gives (1080 - 40) / 2 + 20
		// = 540.
		typePicker = new CategoryPickerPopup(this, categories, typeView,
				(UIApplication.screenWidth - 40) / 2 + 20);
		typePicker.setOnCategorySelectListener(this);
		photoPicker = new GuidePopup(this, "fromApply", "yes", findViewById(R.id.main));
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		// The order sn is shown and the id kept in the view's tag, which validateInput later reads
		// back.
		if (!TextUtils.isEmpty(orderSn) && !TextUtils.isEmpty(orderId)) {
			choiceView.setText(orderSn);
			choiceView.setTag(orderId);
		}
		imageListener = new ImageOptions();
	}

	/**
	 * A new intent carries either an order choice or a photo update. Photo handling runs when a
	 * from extra is present, or when a preview extra forces it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		orderId = intent.getStringExtra("order_id");
		orderSn = intent.getStringExtra("order_sn");
		// Only order_sn is checked here, so the tag takes order_id as given, even when it is null.
		if (!TextUtils.isEmpty(orderSn)) {
			choiceView.setText(orderSn);
			choiceView.setTag(orderId);
		}
		String from = intent.getStringExtra("from");
		// A non-empty preview extra makes the photo block run even without a from extra.
		if(!TextUtils.isEmpty(intent.getStringExtra("preview"))){
			photos.clear();
			from = "yes";
		}
		if (!TextUtils.isEmpty(from)) {
			photos.clear();
			// Draft photos are moved into writePhotos and the draft map is emptied, so a later
			// intent starts with no drafts.
			if(!UIApplication.draftPhotos.isEmpty()){
				UIApplication.writePhotos.putAll(UIApplication.draftPhotos);
				UIApplication.draftPhotos.clear();
			}
			photos.addAll(UIApplication.getWritePhotos());
			switch (photos.size()) {
			case 0:
				firstImage.setImageResource(R.drawable.server_camera_icon);
				secondImage.setVisibility(View.GONE);
				thirdImage.setVisibility(View.GONE);
				break;

			case 1:
				secondImage.setVisibility(View.GONE);
				thirdImage.setVisibility(View.GONE);
				UIApplication.imageLoader.a(
						"file://" + photos.get(0).get_data(), firstImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				break;

			case 2:
				secondImage.setVisibility(View.VISIBLE);
				thirdImage.setVisibility(View.GONE);
				UIApplication.imageLoader.a(
						"file://" + photos.get(0).get_data(), firstImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				UIApplication.imageLoader.a(
						"file://" + photos.get(1).get_data(), secondImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				break;
			case 3:
				secondImage.setVisibility(View.VISIBLE);
				thirdImage.setVisibility(View.VISIBLE);
				UIApplication.imageLoader.a(
						"file://" + photos.get(0).get_data(), firstImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				UIApplication.imageLoader.a(
						"file://" + photos.get(1).get_data(), secondImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				UIApplication.imageLoader.a(
						"file://" + photos.get(2).get_data(), thirdImage,
						UIApplication.defaultDisplayOptions,
						imageListener);
				break;
			}
		}
	}

	/**
	 * Empties both shared photo maps in UIApplication and deletes the cache directory, so the next
	 * screen starts without this request's photos.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!UIApplication.writePhotos.isEmpty()) {
			UIApplication.writePhotos.clear();
		}
		if (!UIApplication.draftPhotos.isEmpty()) {
			UIApplication.draftPhotos.clear();
		}
		AppPaths.delete(AppPaths.getCacheDir());
		if (photos.isEmpty()) {
			photos.clear();
			photos = null;
		}
		if (categories.isEmpty()) {
			categories.clear();
			categories = null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_select:
			// With no photos the POST goes straight out. picsJson is reset first so URLs from an
			// earlier upload are not sent.
			if (photos.size() == 0) {
				if (validateInput()) {
					loadingDialog.show();
					picsJson = null;
					submitFeedback();
				}
			} else {
				if (validateInput()) {
					loadingDialog.show();
					// A new task is made for each submit. It uploads the shared writePhotos map
					// and reports through onUploadFinished, which then posts the form.
					uploadTask = new ImageUploadTask();
					uploadTask.setUploadCallback(this);
					uploadTask.execute(UIApplication.writePhotos);
				}
			}
			break;
		case R.id.apply_choice:
			startActivity(new Intent(this, AfterSaleActivity.class));
			break;
		case R.id.apply_type:
			typePicker.show();
			break;
		case R.id.upload_:
			photoPicker.show();
			break;
		case R.id.layout_:
			photoPicker.show();
			break;
		case R.id.pre_layout:
		case R.id.apply_image0:
		case R.id.apply_image1:
		case R.id.apply_image2:
			// Preview opens only when the second thumbnail is visible, which onNewIntent sets for
			// two or three photos.
			if (secondImage.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent(this, PreViewActivity.class);
				intent.putExtra("fromApply", "yes");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCategorySelected(ShareCategory category) {
		// A null category leaves the previous type and label unchanged.
		if (category != null) {
			typeView.setText(category.getCategory_name());
			feedbackType = category.getCategory_id();
		}
	}

	/**
	 * Builds a JSON array with one single-element array per URL, in list order. For URLs u1 and
	 * u2, picsJson becomes [["u1"],["u2"]]; an empty list gives [].
	 */
	private void buildPicsJson(List<UpyunBean> upyunList) {
		int size = upyunList.size();
		StringBuilder jsonBuilder = new StringBuilder();
		jsonBuilder.append("[");
		for (int i = 0; i < size; i++) {
			jsonBuilder.append("[");
			jsonBuilder.append("\"" + upyunList.get(i).getUrl() + "\"");
			jsonBuilder.append("]");
			if (i != size - 1)
				jsonBuilder.append(",");
		}
		jsonBuilder.append("]");
		picsJson = jsonBuilder.toString();
		LogUtil.debug(logTag, "Json: " + jsonBuilder.toString());
	}

	/**
	 * Takes the order id from the choice view's tag, then checks order, reason and type in that
	 * order. The first missing item gets a toast and the method returns false. For example, with
	 * an order chosen but an empty reason, it shows the reason prompt and never checks the type.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (choiceView.getTag() != null) {
			orderId = choiceView.getTag().toString();
			LogUtil.debug(logTag, orderId);
		}
		if (TextUtils.isEmpty(orderId))
			ToastUtil.show("请选择需要申请售后的订单");
		else if (TextUtils.isEmpty(reasonInput.getText().toString()))
			ToastUtil.show("请输入你的申请原因");
		else if (TextUtils.isEmpty(feedbackType))
			ToastUtil.show("请选择申请售后类型");
		else
			result = true;
		return result;
	}

	/**
	 * POSTs the form. On success it dismisses the loading dialog, opens the after-sales record
	 * screen and finishes this one. On failure it dismisses the dialog and shows error.b(), or a
	 * fixed failure message when that text is empty.
	 */
	private void submitFeedback() {
		LogUtil.debug(logTag, "开始上传到服务器");
		StringRequest request = new StringRequest(Method.POST,
				"http://app.shop.example/api/order/addpayfeedback/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						ToastUtil.show("提交成功");
						Intent intent = new Intent(ApplyServerActivity_.this,
								AfterSaleRecordActivity.class);
						startActivity(intent);
						ApplyServerActivity_.this.finish();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "提交失败" : error
								.b());
					}
				}) {
			// Volley calls this while building the body, so the fields are read at send time,
			// after onUploadFinished has set picsJson.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("order_id", orderId);
				params.put("feedback_type", feedbackType);
				params.put("feedback_reason", reasonInput.getText().toString());
				if (!TextUtils.isEmpty(picsJson))
					params.put("feedback_pics", picsJson);
				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * A null or empty URL list ends the submit with a failure toast. Otherwise picsJson must be
	 * built before submitFeedback so that getParams can read it.
	 */
	@Override
	public void onUploadFinished(List<UpyunBean> upyunList, EditText input) {
		if (upyunList == null || upyunList.size() == 0) {
			loadingDialog.dismiss();
			ToastUtil.show("上传图片凭证失败");
		} else {
			buildPicsJson(upyunList);
			submitFeedback();
		}
	}

	/**
	 * Nothing happens here when the base receiver reports a login or order-refresh action.
	 */
	@Override
	public void refreshViewAfterLogin() {

	}

}
