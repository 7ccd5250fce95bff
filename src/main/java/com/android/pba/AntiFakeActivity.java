/*
 * Looks up an anti-counterfeit code. onClick checks the typed code, then sends it as label_sn
 * while a loading dialog shows. On success it toasts the message stored by the a() callback, and
 * on failure it toasts the error's b() string.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * 防伪码查询
 */

public class AntiFakeActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * 防伪码
	 */
	private EditText codeInput;
	/**
	 * Filled by the callback registered through a() in onClick, and shown when the request
	 * succeeds.
	 */
	private String resultMessage; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_antifake);
		initViews();
	}

	private void initViews() {
		((TextView)findViewById(R.id.header_name)).setText("防伪查询");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		codeInput = (EditText) findViewById(R.id.anifacke_et);
		findViewById(R.id.anifake_start).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String code = codeInput.getText().toString();
		// Only lengths 12 or 16 are accepted; for example, a 14-character code gets the
		// "请输入正确的防伪编码" toast and sends no request.
		if (TextUtils.isEmpty(code))
		{
			ToastUtil.show("请输入防伪编码");
		}
		else if(code.length()!= 12 && code.length()!= 16)
		{
			ToastUtil.show("请输入正确的防伪编码");
		}
		else
		{	
			// A new dialog is created for each query and dismissed in either callback.
			final LoadingDialog loadingDialog = new LoadingDialog(this,R.style.loading_dialog_themes);
			loadingDialog.show();
			ApiRequest apiRequest = ApiRequest.newInstance();
			apiRequest.setUrl("https://api.store.example/service/goods/antifake/");
			apiRequest.addParam("label_sn", code);
			StringRequest request = new StringRequest(apiRequest.build(), new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					loadingDialog.dismiss();
					ToastUtil.show(resultMessage);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					loadingDialog.dismiss();
					error.b();
					ToastUtil.show(error.b());
				}
			});
	        request.a(new StringRequest.a_2() {
	            @Override
	            public void a(String msg) {
	                resultMessage = msg;
	            }
	        });
	        // Queued on the shared queue without a tag.
	        RequestManager.getInstance().add(request);
		}
	}
	@Override
	public void refreshViewAfterLogin() {
		
	}

}
