/*
 * Shows one split red envelope, identified by the "id" intent extra, and drives a single action
 * button from the envelope's status. On creation it sends two independent requests. One fetches
 * the envelope details, which fill the text views and set splitInfo. The other fetches share
 * parameters, which are stored in wxEntity and pushed into the two-entry share dialog. On a tap,
 * status "1" opens the share dialog once share data is ready, "2" calls the open endpoint, and "3"
 * starts RedActivity; every network callback returns early if the activity is finishing.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.share.ShareManager;
import com.android.pba.share.WechatLogin;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.SplitRedDetailsEntity;
import com.android.pba.entity.SplitShareEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitRedEnvelopeDetailsActivity extends PBABaseActivity {
	private BlankView mBlankView;
	private LinearLayout mLoadLayout;
	private LoadDialog mLoadDialog;
	private TipDialog mTipDialog;
	private TextView context, context2, titleTv, moneyTv;
	private Button shareBut;
	private SplitRedDetailsEntity splitInfo;
	private final List<String> plats = new ArrayList<String>();
	/**
	 * Icons for the share dialog, indexed in step with plats; index 0 leads to isCircle false and
	 * index 1 to isCircle true in the dialog listener.
	 */
	private final int platformUrls[] = { R.drawable.more_weixin ,  R.drawable.more_circlefriends };
	private ShareDialog mPopupWindow;
	private boolean isCircle;
	private String id;
	private SplitShareEntity wxEntity;
	/**
	 * Set when the share request errors and cleared just before the button retries it; together
	 * with wxEntity it tells a request still in flight apart from one that failed.
	 */
	private boolean shareDataFailed;
	private WechatLogin wechatLogic;
	public IWXAPI api;

	private ThirdLoginEntity wechatLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_details);
		// Read before initView, because initView immediately sends the details request with this
		// id.
		id = getIntent().getExtras().getString("id");
		initView();
		// Must run before doGetShareData, since the share response calls getShareSucess on
		// mPopupWindow, which initShare creates.
		initShare();
		initWx();
		// Created after initView but only needed once a button tap reaches doOpenRed.
		mLoadDialog = new LoadDialog(this);
		doGetShareData();
	}

	
	/**
	 * @Description: 初始化微信
	 */
	private void initWx(){
		api=WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
    
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 从微信注销该app
        api.unregisterApp();
    }
    
    
	/**
	 * @Description: 初始化分享数据
	 */
	private void initShare() {
		plats.add("微信好友");
		plats.add("朋友圈");

		// plats must be filled first: initShowPlatm calls plats.get(i) for each icon index, so
		// fewer names than icons would throw.
		initShowPlatm();
	}
	
	/**
	 * @Description: 初始化平台
	 */
	private void initShowPlatm() {
		List<MineListEntity> platms = new ArrayList<MineListEntity>();
		platms.clear();
		for (int i = 0; i < platformUrls.length; i++) {
			MineListEntity platm = new MineListEntity();
			// Ids are the positions as strings, "0" and "1".
			platm.setId("" + i);

			platm.setName(plats.get(i));
			platm.setUrl(platformUrls[i]);
			if (platm != null) {
				platms.add(platm);
			}
		}
		mPopupWindow = new ShareDialog(this, platms);
		mPopupWindow.setColumnCount(2);
		mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

			@Override
			public void onShareTypeSelected(int position) {
				switch (position) {
				case 0:
					isCircle = false;
					break;
				case 1:
					isCircle = true;
					break;
				}
				// The dialog builds the helper from the picture, title, description and url set by
				// getShareSucess; a null helper means nothing is shared.
				ShareManager shareHelper = mPopupWindow.createShareHelper();
				if (shareHelper != null) {
					shareHelper.shareWechat(isCircle);
				}
			}
		});
	}

	private void initView() {
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.nodata_search);
		mBlankView.setActionGone();
		mBlankView.setTipText("暂时没有相关数据");
		mBlankView.setOnActionClickListener(listener);
		context = (TextView) findViewById(R.id.red_details_content);
		context2 = (TextView) findViewById(R.id.red_details_content2);
		titleTv = (TextView) findViewById(R.id.red_details_title2);
		moneyTv = (TextView) findViewById(R.id.red_details_money);
		// Sends the details request, so id must already be set when initView runs.
		doGetAdvertImage();
		shareBut = (Button) findViewById(R.id.red_details_sure);
		shareBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For status "1": wxEntity still null with no recorded failure means the share
				// request is pending; a null or flagged wxEntity after a failure shows an error;
				// otherwise the dialog is shown.
				if (splitInfo != null && splitInfo.getStatus().equals("1")) {
					if(wxEntity==null && !shareDataFailed){
						ToastUtils.showShortToast("正在获取微信分享参数,请稍后再试");
					}else if(wxEntity==null || wxEntity.isError()){
						ToastUtils.showShortToast("获取微信分享参数失败,分享失败");
						if (shareDataFailed) {
							shareDataFailed = false;
							doGetShareData();
						}
					}else{
						mPopupWindow.showDimmedPopup(findViewById(R.id.main));
					}
				} else if (splitInfo != null&& splitInfo.getStatus().equals("2")) {
					doOpenRed();
				}else if (splitInfo != null&& splitInfo.getStatus().equals("3")) {
					// Status "3" navigates away without another request.
					Intent intent=new Intent(SplitRedEnvelopeDetailsActivity.this, RedActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void doGetAdvertImage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		VolleyManager.getInstance().getWithParams(
				"http://app.example/api/split/detail/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (isFinishing()) {
							return;
						}
						// Any non-error response hides both the loading layout and the blank view;
						// an empty response leaves splitInfo null, so the button then does
						// nothing.
						mLoadLayout.setVisibility(View.GONE);
						mBlankView.setVisibility(View.GONE);
						if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
							SplitRedDetailsEntity info = JsonParser
									.parseSplitRedDetails(arg0);
							splitInfo = info;
							getDataSucess(info);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (isFinishing()) {
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						mBlankView.setVisibility(View.VISIBLE);
						ToastUtils.showShortToast(arg0.getErrMsg());
					}
				}, "SplitRedEnvelopeDetailsActivity_doGetAdvertImage");
		// Registers the same tag string that was passed with the request.
		addVolleyTag("SplitRedEnvelopeDetailsActivity_doGetAdvertImage");
	}
	
	
	private void doGetShareData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		VolleyManager.getInstance().getWithParams(
				"http://app.example/api/split/share/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (isFinishing()) {
							return;
						}
						if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
							Gson gson=new Gson();
							wxEntity=gson.fromJson(arg0, SplitShareEntity.class);
							// Clearing the flag lets a retry that succeeds after an earlier
							// failure make the button show the dialog.
							wxEntity.setError(false);
							getShareSucess(wxEntity);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (isFinishing()) {
							return;
						}
						// If no share response ever arrived, wxEntity is still null and the
						// failure is recorded only in shareDataFailed.
						if (wxEntity!=null) {
							wxEntity.setError(true);
						}
						shareDataFailed = true;
						ToastUtils.showShortToast(arg0.getErrMsg());
					}
				}, "SplitRedEnvelopeDetailsActivity_doGetShareData");
		addVolleyTag("SplitRedEnvelopeDetailsActivity_doGetShareData");
	}
    
	public void getShareSucess(SplitShareEntity info) {
		mPopupWindow.setShareData(info.getSplit_picture(), info.getSplit_title(), info.getSplit_desc(), info.getSplit_url());
	}
	
	

	/**
	 * 获取数据成功
	 * 
	 * @param info
	 */
	private void getDataSucess(SplitRedDetailsEntity info) {
		context.setText(info.getMsg());
		titleTv.setText(info.getTip());
		moneyTv.setText(info.getFace_value());
		// The three labels match the three branches of the button handler.
		if (info.getStatus().equals("1")) {
			shareBut.setText("邀请好友拆红包");
		} else if (info.getStatus().equals("2")) {
			shareBut.setText("打开红包");
		} else if (info.getStatus().equals("3")) {
			shareBut.setText("查看红包");
		}
	}
	
	/**
	 * Does nothing; the blank view's action is hidden by setActionGone in initView.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 打开红包
	 */
	private void doOpenRed() {
		mLoadDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		VolleyManager.getInstance().getWithParams(
				"http://app.example/api/split/open/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						ToastUtils.showShortToast("领取成功");
						// The response body is not read; the status is set to "3" locally, so the
						// next tap goes to RedActivity without reloading details.
						splitInfo.setStatus("3");
						shareBut.setText("查看红包");
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						ToastUtils.showShortToast(arg0.getErrMsg());
					}
				}, "SplitRedEnvelopeDetailsActivity_doOpenRed");
		addVolleyTag("SplitRedEnvelopeDetailsActivity_doOpenRed");
	}
}
