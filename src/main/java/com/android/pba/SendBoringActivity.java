/*
 * Lets the user attach up to three text labels to a picture and publish both. Suggested labels are
 * fetched once on creation into boringLabels and shown in a grid. Tapping a suggestion, or typing
 * a label and pressing the write button, adds its text to selectedLabels; a list shows these, and
 * tapping one removes it. Both adapters read and change these two shared lists, so every change is
 * followed by notifyDataSetChanged on the adapters involved. Confirming runs a two-step publish:
 * PhotoUploadTask uploads the photo, then the image JSON and the comma-joined labels are posted, a
 * broadcast goes out and the screen closes.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BroingLablesEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendBoringActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ListView labelListView;
	private GridView labelGrid;
	private BoringLabelAdapter boringLabelAdapter;
	private SelectedLabelAdapter selectedLabelAdapter;
	/**
	 * Suggested labels from the server. Each entity's isSelect flag records whether it was picked
	 * from the grid, and it drives the grid item's background.
	 */
	private List<BroingLablesEntity> boringLabels;
	/**
	 * Label texts chosen for publishing, kept in the order they were added. The click handlers
	 * keep this list at no more than three entries and free of duplicates.
	 */
	private List<String> selectedLabels;
	private InputMethodManager inputMethodManager;
	/** 发布图片的地址 */
	private String imagePath;
	/** 加载时弹出框 */
	private LoadDialog loadingDialog;
	private EditText labelInput;
	private Button writeButton;
	/** 请求队列 */
	private RequestQueue requestQueue;
	/** 上传图片工具 */
	private PhotoUploadTask imageUploader;
	/** 上传成功获取的图片地址 */
	private String uploadedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendboing);
		requestQueue = RequestManager.getQueue();
		boringLabels = new ArrayList<BroingLablesEntity>();
		selectedLabels = new ArrayList<String>();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		requestLabels();
	}

	private void initViews() {
		TextView sureText = (TextView) findViewById(R.id.sure_text);
		sureText.setTextColor(0xFFFF82AB);
		sureText.setOnClickListener(this);
		((TextView) findViewById(R.id.header_name)).setText("添加标签");

		ImageView imageView = (ImageView) findViewById(R.id.send_image);
		loadingDialog = new LoadDialog(SendBoringActivity.this);
		String picUrl = getIntent().getStringExtra("picurl");
		imagePath = "file://" + picUrl;
		if (picUrl != null) {
			ImageLoader.getInstance().displayImage(SendBoringActivity.this, imagePath, imageView);
		}
		labelGrid = (GridView) findViewById(R.id.label_list);
		// Each adapter holds the same list instance as its field, so filling or changing
		// boringLabels or selectedLabels only needs a notifyDataSetChanged call.
		boringLabelAdapter = new BoringLabelAdapter(boringLabels);
		labelGrid.setAdapter(boringLabelAdapter);
		labelListView = (ListView) findViewById(R.id.lables_listview);
		selectedLabelAdapter = new SelectedLabelAdapter(selectedLabels);
		labelListView.setAdapter(selectedLabelAdapter);
		labelInput = (EditText) findViewById(R.id.write_lable);
		writeButton = (Button) findViewById(R.id.write_but);
		writeButton.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on any touch-down that reaches the activity, which means one
		// that no child view consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/** 获取标签*/
	private void requestLabels() {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.sample.example/api/lookpic/label/");
		// Method 0 is Volley's GET, sent to the URL built by buildUrl from the address set above.
		StringRequest stringRequest = new StringRequest(0,
				request.buildUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("trace4", "response = " + response);
						// Responses that VolleyManager judges empty are skipped, and the grid
						// stays as it is. Otherwise Gson parses a JSON array into entities, which
						// are appended to the list rather than replacing it.
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							Type type = new TypeToken<List<BroingLablesEntity>>() {}.getType();
							Gson gson = new Gson();
							boringLabels.addAll((List<BroingLablesEntity>) gson.fromJson(response,type));
							boringLabelAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							error.getErrMsg();
						}
					}
				});
		requestQueue.add(stringRequest);
	}

	/** 上传图片到又拍云，获取地址 */
	private void uploadImage() {
		// The dialog stays up across both network steps. It is dismissed either on a failure
		// branch in this listener or in one of uploadToServer's callbacks.
		loadingDialog.show();
		imageUploader = new PhotoUploadTask();
		imageUploader.setResultListener(new ResultListener() {
			@Override
			public void reuslt(List<UpyunBean> mapList, EditText editText) {
				if (mapList == null || mapList.isEmpty()) {
					ToastUtils.showShortToast("提交失败");
					loadingDialog.dismiss();
					return;
				}
				// Only the first bean's URL decides whether the upload succeeded, but the JSON
				// built below covers the whole list.
				UpyunBean bean = mapList.get(0);
				String imageUrl = bean.getUrl();
				Logger.logDebug(TAG, imageUrl);
				if (TextUtils.isEmpty(imageUrl)) {
					ToastUtils.showShortToast("提交失败");
					loadingDialog.dismiss();
				} else {
					Logger.logDebug(TAG, "post image sucess");
					try {
						uploadedUrl = UpyunJsonBuilder.buildImageJson(mapList,
								UIApplication.generalNum);
						Logger.logDebug("upload", uploadedUrl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// An encoding error is only printed, so this emptiness check is what stops the
					// flow before posting.
					if (TextUtils.isEmpty(uploadedUrl)) {
						ToastUtils.showToast(SendBoringActivity.this, "提交失败");
						loadingDialog.dismiss();
					} else {
						uploadToServer(uploadedUrl);
					}
				}

			}
		});
		// A raw map keyed by the photo's get_data() value, with the photo object as the value.
		// When UIApplication.mCommentPhoto is null, the task is started with an empty map.
		Map params = new HashMap();
		if (UIApplication.mCommentPhoto != null) {
			params.put(UIApplication.mCommentPhoto.get_data(),
					UIApplication.mCommentPhoto);
		}
		imageUploader.execute(new Map[]{params});
	}

	/** 上传发布图片和标签 */
	private void uploadToServer(final String path) {
		Logger.logDebug(TAG, "开始上传到服务器");
		// Method 1 is POST. look_pic and label_content travel in the form body that getParams
		// builds.
		StringRequest request = new StringRequest(1,
				"http://app.sample.example/api/lookpic/add/", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						Log.i("trace2", "response =" + response);
						ToastUtils.showShortToast("发布成功，快分享给好友吧！");
						Intent intent = new Intent();
						// Any receiver registered for this action is told that publishing
						// succeeded, and then the activity closes.
						intent.setAction("com.android.pba.sendboring.sucess");
						sendBroadcast(intent);
						SendBoringActivity.this.finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error
								.getErrMsg() : "提交失败");
						loadingDialog.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				Log.i("trace4","path = " + path);
				params.put("look_pic", path);
				params.put("label_content", joinLabels());
				return params;
			}
		};
		RequestManager.getQueue().add(request);
	}
	/**将选择的标签拼起来发送*/
	private String joinLabels(){
		// Starts as null and stays null for an empty list; onClick only publishes once at least
		// one label is chosen. For example, [cat, cute] yields "cat,cute".
		String labels = null;
		for(int i=0 ; i<selectedLabels.size() ;i++){
			if(i==0){
				labels = selectedLabels.get(i);
			}else{
				labels  = labels + "," + selectedLabels.get(i);
			}
		}
		Log.i("trace4", "labels = " + labels);
		return labels;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_text:
			// Publishing requires at least one selected label.
			if(selectedLabels.size() == 0){
				ToastUtils.showShortToast("至少添加1个标签");
			}else{
				uploadImage();
			}
			break;
		case R.id.write_but:
			// The checks run in order: three labels already chosen, input longer than 8
			// characters, duplicate text, and finally empty input. An empty input passes the first
			// three checks and is caught last. A typed label is added without changing any grid
			// entity's isSelect flag.
			if(selectedLabels.size() == 3){
				ToastUtils.showShortToast("最多3个标签");
			}else if(labelInput.getText().toString().length()>8){
				ToastUtils.showShortToast("标签最多只能8个字符");
			}else if(selectedLabels.contains(labelInput.getText().toString())){
				ToastUtils.showShortToast("标签已存在");
			}else{
				if (labelInput.getText() != null
						&& !labelInput.getText().toString().equals("")) {
					selectedLabels.add(labelInput.getText().toString());
					selectedLabelAdapter.notifyDataSetChanged();
					labelInput.setText("");
				}else{
					ToastUtils.showShortToast("请输入标签内容");
				}
			}
			break;
		}

	}

	public void refreshViewAfterLogin() {

	}

	/**
	 * Grid adapter over boringLabels. Its click listener writes to selectedLabels and refreshes
	 * both adapters.
	 */
	private class BoringLabelAdapter extends BaseAdapter {

		private List<BroingLablesEntity> labels;

		public BoringLabelAdapter(List<BroingLablesEntity> labels) {
			super();
			this.labels = labels;
		}

		@Override
		public int getCount() {

			return labels.size();
		}

		@Override
		public Object getItem(int position) {

			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A local holder class that keeps the row's two child views in the row's tag, so
			// recycled rows skip findViewById.
			class BoringLabelHolder {
				LinearLayout labelContainer;
				TextView labelText;
			}
			BoringLabelHolder boringLabelHolder = null;
			if (convertView == null) {
				boringLabelHolder = new BoringLabelHolder();
				convertView = LayoutInflater.from(SendBoringActivity.this)
						.inflate(R.layout.adapter_broing_label_list, null);
				boringLabelHolder.labelContainer = (LinearLayout) convertView.findViewById(R.id.broing_label_view);
				boringLabelHolder.labelText = (TextView) convertView.findViewById(R.id.label_item);
				convertView.setTag(boringLabelHolder);
			} else {
				boringLabelHolder = (BoringLabelHolder) convertView.getTag();
			}
			boringLabelHolder.labelText.setText(labels.get(position).getLabel_content());
			// Recycled rows can arrive with either background, so one of the two drawables must be
			// set every time, based on isSelect.
			if(labels.get(position).isSelect()){
				boringLabelHolder.labelContainer.setBackgroundResource(R.drawable.broing_corner_corner);
			}else{
				boringLabelHolder.labelContainer.setBackgroundResource(R.drawable.broing_write_corner);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on an entry that is already selected are ignored; it can only be
					// deselected through the selected-label list. If a typed label has the same
					// text, the contains check blocks selecting this entry.
					if(!labels.get(position).isSelect()){
						if(selectedLabels.size() == 3){
							ToastUtils.showShortToast("最多3个标签");
						}else if(selectedLabels.contains(labels.get(position).getLabel_content())){
							ToastUtils.showShortToast("标签已存在");
						}else{
							selectedLabels.add(labels.get(position).getLabel_content());
							labels.get(position).setSelect(true);
							selectedLabelAdapter.notifyDataSetChanged();
							boringLabelAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * List adapter over selectedLabels. Tapping a row removes that label and clears the matching
	 * grid entry.
	 */
	private class SelectedLabelAdapter extends BaseAdapter {

		private List<String> labels;

		public SelectedLabelAdapter(List<String> labels) {
			super();
			this.labels = labels;
		}

		@Override
		public int getCount() {

			return labels.size();
		}

		@Override
		public Object getItem(int position) {

			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			class SelectedLabelHolder {
				TextView labelText;
			}
			SelectedLabelHolder selectedLabelHolder = null;
			if (convertView == null) {
				selectedLabelHolder = new SelectedLabelHolder();
				convertView = LayoutInflater.from(SendBoringActivity.this)
						.inflate(R.layout.broing_labels_listitem_2, null);
				selectedLabelHolder.labelText = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(selectedLabelHolder);
			} else {
				selectedLabelHolder = (SelectedLabelHolder) convertView.getTag();
			}
			selectedLabelHolder.labelText.setText(labels.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears isSelect on the first suggested entity whose text matches, so that
					// grid entry can be picked again. A typed label with no match simply finishes
					// the loop without changes.
					for (int i = 0; i < boringLabels.size(); i++) {
						if (labels.get(position).equals(
								boringLabels.get(i).getLabel_content())) {
							boringLabels.get(i).setSelect(false);
							break;
						}
					}
					boringLabelAdapter.notifyDataSetChanged();
					// Removal happens only after the loop, because the loop still reads this
					// position for its equals check. The later entries then shift down one place
					// and the list is redrawn.
					labels.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
