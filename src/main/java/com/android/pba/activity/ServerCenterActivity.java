/*
 * Builds the service-center screen: onCreate inflates the layout, wires six clickable rows to
 * onClick, requests a tip text from the server, and prepares a copy-to-clipboard dialog. The tip
 * label and content only become visible once doGetTip's response arrives and setContent fills
 * them. onClick routes each row to another activity, the chat launcher, the phone dialer, or the
 * dialog that initDialog built earlier.
 */
package com.android.pba.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.ChoiceDialog;
import com.android.pba.entity.TipEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;
import com.taobao.openimui.CustomerServiceLauncher;

import java.util.HashMap;
import java.util.Map;

/***
 * 服务中心
 * 
 */
public class ServerCenterActivity extends PBABaseActivity implements
		View.OnClickListener {

	private TextView mTipTextView;

	private TextView mTipContentTextView;

	/**
	 * Created once in initDialog and only shown by onClick, so initDialog has to run in onCreate
	 * before the weixin row can be tapped.
	 */
	private ChoiceDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_center);
		init();
		initDialog();
	}

	private void init() {
		initToolbar("服务中心");

		findViewById(R.id.server_record).setOnClickListener(this);
		findViewById(R.id.security_search).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.feed).setOnClickListener(this);
		findViewById(R.id.tel_layout).setOnClickListener(this);
		findViewById(R.id.weixin_layout).setOnClickListener(this);

		mTipTextView = (TextView)findViewById(R.id.tip);
		mTipContentTextView = (TextView)findViewById(R.id.tip_content);

		doGetTip();
	}

	private void initDialog(){
		mDialog = new ChoiceDialog(this);
		mDialog.setTip("复制微信号，在微信可直接粘贴。");
		mDialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clipboard is written before the dialog closes, and the toast confirms the
				// copy afterwards.
				clipTextView();
				mDialog.dismiss();
				ToastUtils.showShortToast("复制成功");
			}
		});
	}

	private void clipTextView(){
		// This is the older android.text ClipboardManager. The copied value is a constant and does
		// not depend on anything shown on screen.
		ClipboardManager cmb = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText("shop_service");
	}

	/**
	 * 显示提示内容
	 */
	private void setContent(TipEntity bean) {

		// The label and the content are revealed together only here, so a failed or empty response
		// leaves both as the layout defines them.
		mTipTextView.setVisibility(View.VISIBLE);
		mTipContentTextView.setVisibility(View.VISIBLE);
		mTipContentTextView.setText(bean.getConfig_content());
	}

	/**
	 * 获取提示内容
	 */
	private void doGetTip() {

		Map<String, String> params = new HashMap<String, String>();

		params.put("config_id", "70001");
		// Requests config item 70001. The error listener is null, so network failures are dropped
		// silently. The tag string passed here is also registered with the base activity on the
		// next line.
		VolleyManager.getInstance().getWithParams("http://api.shop.example/api/config/read/",
				params, new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// The response can arrive after the user has left the screen. Returning
						// here avoids touching the views of a finishing activity.
						if (isFinishing()) {
							return;
						}
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {

							return;
						}
						Gson gson = new Gson();
						// The whole response body is mapped onto TipEntity, and only its
						// config_content reaches the screen.
						TipEntity bean = gson.fromJson(response,
								TipEntity.class);

						setContent(bean);
					}
				}, null, "ServerCenterActivity_doGetTip");
		addVolleyTag("ServerCenterActivity_doGetTip");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 服务记录
		case R.id.server_record:
			Intent intent = new Intent(this, AfterSaleRecordActivity.class);
			startActivity(intent);
			break;
		// 真假查询
		case R.id.security_search:
			Intent intent2 = new Intent(this, AntiFakeActivity.class);
			startActivity(intent2);
			break;
		// 帮助中心
		case R.id.help:
			Intent intent3 = new Intent(this, HelpActivity.class);
			startActivity(intent3);
			break;
		// 反馈
		case R.id.feed:
			CustomerServiceLauncher.getInstance().startDefaultChat(this);
			break;
		case R.id.tel_layout:
			// ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
			Intent intent_Phone = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + "400-000-0000"));
			PackageManager packageManager = getPackageManager();
			// resolveActivity returns null when no installed app handles the dial intent, so the
			// tap then does nothing instead of throwing. The try/catch still guards the
			// startActivity call.
			if (packageManager.resolveActivity(intent_Phone,
					PackageManager.MATCH_DEFAULT_ONLY) != null) {
				try {
					startActivity(intent_Phone);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.weixin_layout:
			mDialog.show();
			break;
		}
	}

}
