/*
 * Lets the user name a new alarm type, posts it to the server and returns it to the caller. A
 * click checks the name, shows the load dialog and posts clock_name. A non-empty reply has its
 * type id and default tip copied into an AlarmEntity, which goes back with result code 904. An
 * error only dismisses the dialog and shows a toast.
 */
package com.android.pba.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AlarmEntity;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNewActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;
	private Button mButton;
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_new);
		mLoadDialog = new LoadDialog(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("添加闹钟");
		mEditText = (EditText) findViewById(R.id.type_name);
		mButton = (Button) findViewById(R.id.alarm_sure);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		doAddNewType();
	}

	private void doAddNewType() {
		// An empty name stops here, before any dialog is shown or request is sent.
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			ToastUtils.showShortToast("请输入闹钟名");
			return;
		}
		mLoadDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clock_name", mEditText.getText().toString());
		VolleyManager.getInstance().post("http://api.example/api/clock/addclocktype/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// The reply can arrive after the activity has begun finishing; returning
						// early keeps it from touching the dialog or setting a result.
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							setResultSuccess(response);
						} else {
							ToastUtils.showShortToast("数据加载失败");
						}

					}

				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						// Falls back to a generic network message when the error carries no text.
						ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
								: error.getErrMsg());
					}
				}, TAG);
	}

	private void setResultSuccess(String response) {
		try {
			JSONObject object = new JSONObject(response);
			// optString yields an empty string instead of throwing when a key is missing, so only
			// an unparseable reply reaches the catch. That path leaves the activity open with no
			// result set.
			String clockId = object.optString("clock_type_id");
			String content = object.optString("custom_tip_content");
			AlarmEntity entity = new AlarmEntity();
			entity.setType(entity.getType());
			// The name is read from the field again when the reply arrives, not captured when the
			// request was sent.
			entity.setTypeName(mEditText.getText().toString());
			entity.setTypeImage(R.drawable.alarm_icon_clock);
			entity.setTypeDefaultTip(content);
			entity.setClock_type_id(clockId);
			Intent intent = new Intent();
			intent.putExtra("Intent_Type_Result_Data", entity);
			// The caller reads the new type through result code 904 and the
			// Intent_Type_Result_Data key.
			setResult(904, intent);
			AlarmNewActivity.this.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
