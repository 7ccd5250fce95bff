/*
 * Shows a service menu whose entries open other screens, the feedback page, the phone dialer or a
 * copy dialog. On creation it starts a GET for a configuration tip and fills the tip views when a
 * response arrives. The confirm dialog is built once in onCreate, after initViews, and is shown
 * only when the weixin_layout entry is tapped. Confirming copies a fixed account name to the
 * clipboard.
 */
package com.android.pba;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.TipEntity;
import com.android.pba.util.CustomerServiceHelper;
import com.android.pba.util.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.volley_examples.toolbox.GsonRequest;

public class ServerCenterActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RequestQueue requestQueue;
	private TextView tipView;
	private TextView tipContentView;
	
	private ConfirmDialog copyDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		setContentView(R.layout.activity_server_center);
		initViews();
		// The dialog must exist before the weixin_layout entry can be tapped, because onClick
		// shows copyDialog directly.
		showCopyDialog();
	}
	private void initViews(){
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.header_name)).setText("服务中心");
		findViewById(R.id.server_record).setOnClickListener(this);
		findViewById(R.id.security_search).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.feed).setOnClickListener(this);
		findViewById(R.id.tel_layout).setOnClickListener(this);
		findViewById(R.id.weixin_layout).setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.tip);
		tipContentView = (TextView) findViewById(R.id.tip_content);
		
		loadTip();
	}
	
	private void showCopyDialog(){
		copyDialog = new ConfirmDialog(this);
		copyDialog.setTipText("复制微信号，在微信可直接粘贴。");
		copyDialog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyDialog.dismiss();
			}
		});
		copyDialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyWeixinNumber();
				copyDialog.dismiss();
				ToastUtil.show("复制成功");
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void copyWeixinNumber(){
		// Uses the older android.text ClipboardManager. setText replaces the clipboard contents
		// with the fixed account name.
		ClipboardManager clip = (ClipboardManager) getSystemService("clipboard");
		clip.setText("sample_service");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.server_record:
			startActivity(new Intent(this,AfterSaleRecordActivity.class));
			break;
		case R.id.security_search:
			startActivity(new Intent(this, AntiFakeActivity.class));
			break;
		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.feed:
			CustomerServiceHelper.openFeedback(this);
			break;
		case R.id.tel_layout:
			Uri uri = Uri.parse("tel:400-0000-000");
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			startActivity(new Intent(Intent.ACTION_DIAL,uri));
			break;
		case R.id.weixin_layout:
			copyDialog.show();
			break;
		default:
			break;
		}
	}
	@Override
	public void refreshViewAfterLogin() {
	}
	
	
	private void loadTip(){
		final String SERVER = "http://app.sample.example/api/config/read/";
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl(SERVER);
		request.addParam("config_id", String.valueOf("70001"));
		// Method code 0 is Volley's GET. The config_id parameter is added to the ApiRequest before
		// its URL is read for this request.
		GsonRequest<TipEntity> jsonObjRequest = new GsonRequest<TipEntity>(
				0, 
				request.getUrl(), 
				TipEntity.class, 
				new Response.Listener<TipEntity>() {
					@Override
					public void onResponse(TipEntity response) {
						// A null response or any error leaves the tip views as they were, and
						// errors are not reported to the user.
						if(response != null){
							tipView.setVisibility(View.VISIBLE);
							tipContentView.setVisibility(View.VISIBLE);
							tipContentView.setText(response.getConfig_content());
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(jsonObjRequest);
	}
}
