/*
 * Shows and changes which sign-ins are linked to the current member: a phone number plus QQ,
 * WeChat and Weibo accounts. The list is kept empty, and the header view holds all status labels:
 * the phone label is read from the shared "mine" object, and the three platform labels come from a
 * single memberbind request made in getData. Tapping an unlinked platform runs a ShareSDK or
 * WeChat login whose result is posted to bindbymemberid. Tapping a linked one asks for
 * confirmation and then calls unbind. After either request succeeds the screen reloads through
 * handleRefreshNormal and posts a MineEvent on EventBus so other screens can update.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ThirdLoginListener;
import com.android.pba.share.ThirdPartyLogin;
import com.android.pba.share.WechatLogin;
import com.android.pba.share.WechatLoginListener;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.module.user.WechatCheckActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.DeviceHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdAccountStatusActivity extends StandLoadMoreListActivity implements
		View.OnClickListener {

	private View headerView;
	private Mine mineInfo;
	private TextView mPhoneStatus;
	/**
	 * Request code for the phone-binding screen, matched again in onActivityResult.
	 */
	private static final int BIND_PHONE = 0;
	private List<Map<String, String>> mList;
	private TextView qqTextView;
	private TextView weiboTextView;
	private TextView weixinTextView;
	private WechatLogin wechatLogic;
	private ThirdLoginEntity wechatLogin;
	public IWXAPI api;
	/**
	 * Created in addheader.
	 */
	LoadDialog loadDialog;
	/**
	 * Starts as an empty instance, so a tap that comes before the first status response reads
	 * empty getters and takes the bind path. Each successful status response replaces it.
	 */
	ThirdAccountStatusEntity entity = new ThirdAccountStatusEntity();

	@Override
	protected void addheader(LoadMoreListView vListview) {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.adapter_third_account, null);
		vListview.addHeaderView(headerView);
		mPhoneStatus = (TextView) headerView.findViewById(R.id.tv_phone_status);
		// 设置绑定手机状态
		mineInfo = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		// A missing "mine" object is treated the same as an empty mobile number: grey "not bound".
		if (mineInfo == null || TextUtils.isEmpty(mineInfo.getMobile())) {
			mPhoneStatus.setText("未绑定");
			mPhoneStatus.setTextColor(getResources().getColor(
					R.color.pba_light_gray));
		} else {
			mPhoneStatus.setText("已绑定");
			mPhoneStatus.setTextColor(getResources()
					.getColor(R.color.pba_pink));
		}

		qqTextView = (TextView) headerView.findViewById(R.id.txt_qq_status);
		weiboTextView = (TextView) headerView
				.findViewById(R.id.txt_weibo_status);
		weixinTextView = (TextView) headerView
				.findViewById(R.id.txt_weixin_status);

		// These listeners are looked up on the activity, not on headerView. The clicks arrive in
		// onClick, which branches on the view id.
		findViewById(R.id.ll_phone_layout).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_weixin).setOnClickListener(this);
		findViewById(R.id.layout_weibo).setOnClickListener(this);

		loadDialog = new LoadDialog(this);

		// 初始化分享sdk
		initShareSDK();

		// 微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The same app id string is passed to createWXAPI and to registerApp. onDestroy
		// unregisters it.
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		api.unregisterApp();
	}

	private void initShareSDK() {
		try {
			// Initialisation runs only in the main process, and any exception is only printed, so
			// a failed init does not stop the screen from opening.
			if (DeviceHelper.getInstance(this).isMainProcess(this, 0)) {
				ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isLoadMore() {
		// Everything the screen needs comes from one request, so paging is turned off.
		return false;
	}

	@Override
	protected List getList() {
		// Returns a new empty list that getAdapter then wraps. No code here ever adds rows, so
		// only the header is visible.
		mList = new ArrayList<Map<String, String>>();
		return mList;
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Binds the "info" key of each row map to textView1. The list is always empty, so this
		// mapping is never used for display.
		return new SimpleAdapter(this, mList,
				android.R.layout.simple_list_item_1,
				new String[] { "info" }, new int[] {
						R.id.textView1 });
	}

	@Override
	protected void getData(final int start, final LoadMoreController controller,
			int type, int page_size) {
		VolleyManager.getInstance().getSimple(
				"https://app.service.example/api/weixinopenid/memberbind/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// A reply that arrives after the activity starts finishing is dropped, so
						// its views are never touched.
						if (isFinishing())
							return;

						// An empty response means no platform is linked, so all three labels reset
						// to grey "not bound".
						if (VolleyManager.getInstance().isEmptyResponse(
								response)) {

							controller.updateList(null, start, page_size);
							weiboTextView.setText("未绑定");
							weiboTextView.setTextColor(getResources().getColor(
									R.color.pba_light_gray));
							weixinTextView.setText("未绑定");
							weixinTextView.setTextColor(getResources().getColor(
									R.color.pba_light_gray));
							qqTextView.setText("未绑定");
							qqTextView.setTextColor(getResources().getColor(
									R.color.pba_light_gray));

						} else {

							// Null is passed because the result is shown in the header labels, not
							// in list rows.
							controller.updateList(null, start, page_size);
							Gson gson = new Gson();
							new TypeToken<List<ThirdAccountStatusEntity>>() {
							}.getType();
							// The response is parsed as a single object, and each platform's field
							// is judged on its own. For example, a reply with only weixin set
							// shows WeChat as pink "bound" and QQ and Weibo as grey.
							entity = gson.fromJson(response,
									ThirdAccountStatusEntity.class);
							// A non-empty sina value marks Weibo as linked. The same value is
							// later sent as the unionid when unbinding.
							if (!TextUtils.isEmpty(entity.getSina())) {
								weiboTextView.setText("已绑定");
								weiboTextView.setTextColor(getResources().getColor(
										R.color.pba_pink));
							} else {
								weiboTextView.setText("未绑定");
								weiboTextView.setTextColor(getResources().getColor(
										R.color.pba_light_gray));
							}
							if (!TextUtils.isEmpty(entity.getWeixin())) {
								weixinTextView.setText("已绑定");
								weixinTextView.setTextColor(getResources().getColor(
										R.color.pba_pink));
							} else {
								weixinTextView.setText("未绑定");
								weixinTextView.setTextColor(getResources().getColor(
										R.color.pba_light_gray));
							}
							if (!TextUtils.isEmpty(entity.getQq())) {
								qqTextView.setText("已绑定");
								qqTextView.setTextColor(getResources().getColor(
										R.color.pba_pink));
							} else {
								qqTextView.setText("未绑定");
								qqTextView.setTextColor(getResources().getColor(
										R.color.pba_light_gray));
							}

						}

					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError volleyError) {
						if (isFinishing())
							return;

						// Failures go to the controller so the base list can show its error state
						// for this start offset.
						controller.onLoadVolleyError(start, volleyError);

					}

				}, "ThirdAccountStatusActivity_getData");
		// The tag is registered with the base activity so this request can be tracked with the
		// activity's other requests.
		addVolleyTag("ThirdAccountStatusActivity_getData");

	}

	@Override
	protected String setTitle() {
		return "账号绑定";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries no Intent is ignored, even when resultCode is RESULT_OK.
		if (data != null) {
			switch (requestCode) {
			case BIND_PHONE:
				if (resultCode == RESULT_OK) {
					setPhoneStatus();
				}
				break;
			}
		}
	}

	private void setPhoneStatus() {
		// Re-reads the shared "mine" object instead of the cached field, so onClick sees the new
		// mobile number afterwards. Nothing changes if the number is still empty.
		mineInfo = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if (mineInfo != null && !TextUtils.isEmpty(mineInfo.getMobile())) {
			mPhoneStatus.setText("已绑定");
			mPhoneStatus.setTextColor(getResources()
					.getColor(R.color.pba_pink));
			// Event type 1 marks a phone binding. The platform events below use 2 for WeChat, 3
			// for QQ and 4 for Weibo.
			ToastUtils.showShortToast("绑定手机成功!");
			// 通知其他界面更新手机绑定状态
			de.greenrobot.event.EventBus.getDefault().post(new MineEvent(1, null));
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		case R.id.ll_phone_layout: // 手机绑定
			// Uses the mineInfo cached by addheader or setPhoneStatus. The WechatCheckActivity
			// screen opens only when no mobile number is on record.
			if (mineInfo == null || TextUtils.isEmpty(mineInfo.getMobile())) {
				intent = new Intent(this, WechatCheckActivity.class);
				intent.putExtra("bind_phone", true);
				startActivityForResult(intent, BIND_PHONE);
			} else {
				ToastUtils.showShortToast("已经绑定手机了！");
			}
			break;

		case R.id.layout_qq: // qq绑定
			if (!TextUtils.isEmpty(entity.getQq())) {
				// 已经绑定
				Logger.logDebug("dev", "确定解除qq账号绑定吗？");
				showDialogUnbind("确定解除QQ账号绑定吗？", "qq", entity.getQq());
			} else {
				// Any locally stored QQ authorisation is removed first, so the login asks for an
				// account again instead of reusing the old one.
				if(ShareSDK.getPlatform(QQ.NAME).isValid()){
					ShareSDK.getPlatform(QQ.NAME).removeAccount();
				}
				ThirdPartyLogin tl = new ThirdPartyLogin(this);
				tl.login(ShareSDK.getPlatform(QQ.NAME));
				tl.setLoginListener(new ThirdLoginListener() {

					@Override
					public void onLogin(ThirdLoginEntity loginEntity) {
						// The login result is bound under event type 3, which means QQ.
						doDataBind(loginEntity, 3);
					}
				});
			}

			break;
		case R.id.layout_weixin: // weixin绑定
			if (!TextUtils.isEmpty(entity.getWeixin())) {
				// 已经绑定
				Logger.logDebug("dev", "确定解除账号绑定吗？");
				showDialogUnbind("确定解除微信账号绑定吗？", "weixin", entity.getWeixin());
			} else {
				if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
					ShareSDK.getPlatform(Wechat.NAME).removeAccount();
				}
				// wechatLogin is never assigned in this class, so this branch runs on every tap.
				if (wechatLogin == null) {
					wechatLogic = new WechatLogin(this, api);
					wechatLogic.setLoginListener(new WechatLoginListener() {

						@Override
						public void onLogin(ThirdLoginEntity loginEntity) {
							doDataBind(loginEntity, 2);
						}
					});
					wechatLogic.login();
					// If WechatLogin exposes a loading dialog, it is closed right after login() is
					// called.
					if (wechatLogic.getLoadDialog() != null) {
						wechatLogic.getLoadDialog().dismiss();
					}
				}
			}
			break;
		case R.id.layout_weibo: // weibo绑定
			if (!TextUtils.isEmpty(entity.getSina())) {
				// 已经绑定
				Logger.logDebug("dev", "确定解除账号绑定吗？");
				showDialogUnbind("确定解除微博账号绑定吗？", "sina", entity.getSina());
			} else {
				if(ShareSDK.getPlatform(SinaWeibo.NAME).isValid()){
					ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
				}
				ThirdPartyLogin tl = new ThirdPartyLogin(this);
				tl.login(ShareSDK.getPlatform(SinaWeibo.NAME));
				tl.setLoginListener(new ThirdLoginListener() {

					@Override
					public void onLogin(ThirdLoginEntity loginEntity) {
						doDataBind(loginEntity, 4);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	// 显示解绑对话框
	private void showDialogUnbind(String content, final String type,
			final String unionid) {
		// The dialog only sends the request when the user confirms. Dismissing it leaves both the
		// server and the local account unchanged.
		final TipDialog dialog = new TipDialog(ThirdAccountStatusActivity.this);
		dialog.setTip(content);
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 解除绑定
				dialog.dismiss();
				// The unbind request is sent first. The local SDK account is then removed at once,
				// without waiting to see if the server call succeeds.
				doDataUnbind(type, unionid);
				// 授权时清除cookie，并移除本地已授权的账号
				ShareSDK.removeCookieOnAuthorize(true);
				// type takes the same three strings that onClick passes: "qq", "sina" or "weixin".
				if (type.equals("qq")) {
					if (ShareSDK.getPlatform(QQ.NAME).isValid()) {
						ShareSDK.getPlatform(QQ.NAME).removeAccount();
					}
				} else if (type.equals("sina")) {
					if (ShareSDK.getPlatform(SinaWeibo.NAME).isValid()) {
						ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
					}
				} else if (type.equals("weixin")) {
					if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
						ShareSDK.getPlatform(Wechat.NAME).removeAccount();
					}

				}
			}
		});
		dialog.show();
	}

	// 解绑
	private void doDataUnbind(final String type, final String unionid) {
		// This local loading dialog is dismissed on both success and error, and is separate from
		// the activity-wide loadDialog field.
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("unionid", unionid);
		VolleyManager.getInstance().getWithParams("https://app.service.example/api/weixinopenid/unbind/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing())
							return;
						dialog.dismiss();
						ToastUtils.showShortToast("解绑完成");
						// 刷新列表
						handleRefreshNormal();
						// 通知其他界面更新绑定状态
						MineEvent event = new MineEvent();
						// Maps the type string back to the same event numbers that doDataBind
						// uses, so listeners can tell which platform was unlinked.
						if ("qq".equals(type)) {
							event.setEventType(3);
						} else if ("sina".equals(type)) {
							event.setEventType(4);
						} else if ("weixin".equals(type)) {
							event.setEventType(2);
						}
						// An empty response tells listeners that the platform no longer has a
						// unionid.
						event.setResponse("");
						de.greenrobot.event.EventBus.getDefault().post(event);

					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError volleyError) {
						if (isFinishing())
							return;
						ToastUtils.showShortToast(volleyError.getErrMsg());
						dialog.dismiss();
					}
				}, "ThirdAccountStatusActivity_doDataUnbind");
		addVolleyTag("ThirdAccountStatusActivity_doDataUnbind");
	}

	/**
	 * 绑定
	 * 
	 * @param loginEntity
	 * @param eventType
	 */
	private void doDataBind(final ThirdLoginEntity loginEntity,
			final int eventType) {
		// A null loginEntity still sends the request, but with no wxuserinfo parameter, and the
		// event then carries an empty unionid.
		Map<String, String> params = new HashMap<String, String>();
		if (loginEntity != null) {
			Gson gson = new Gson();
			// The whole login result is serialised with Gson and sent as one JSON string
			// parameter.
			String json = gson.toJson(loginEntity).toString();
			params.put("wxuserinfo", json);
		}
		VolleyManager.getInstance().post("https://app.service.example/api/weixinopenid/bindbymemberid/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						} else {
							ToastUtils.showShortToast("绑定成功");
							handleRefreshNormal();
							// The unionid from the login result goes into the MineEvent, so
							// listeners learn the new link without another request.
							String unionid = "";
							if (loginEntity != null) {
								unionid = loginEntity.getUnionid();
							}
							de.greenrobot.event.EventBus.getDefault().post(
									new MineEvent(eventType, unionid));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError volleyError) {
						if (isFinishing())
							return;
						// Uses the server's error message when one is present, and otherwise falls
						// back to a generic network-failure toast.
						String msg = "";
						if (volleyError != null
								&& !TextUtils.isEmpty(volleyError.getErrMsg())) {
							msg = volleyError.getErrMsg();
						} else {
							msg = "您的网络不给力";
						}
						ToastUtils.showShortToast(msg);
					}
				}, "ThirdAccountStatusActivity_doDataBind");
		addVolleyTag("ThirdAccountStatusActivity_doDataBind");

	}
}
