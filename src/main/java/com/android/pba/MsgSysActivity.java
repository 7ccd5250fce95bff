/*
 * Lists system notices inside the list screen of StandLoadMoreListActivity. It supplies the title,
 * the data list, the adapter and getData, which fetches one page of notices with Volley and passes
 * the Gson-parsed MsgSysEntity list, or the error, to the LoadMoreCallback it is given. Tapping a
 * row routes by the notice's type string to a matching screen, and for types that need one it
 * passes the notice's redirect value as an extra. getList assigns the entities field that
 * getAdapter and onItemClick read, so the list has to be created before the adapter.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.pba.adapter.MsgSysAdapter;
import com.android.pba.aunt.AuntGiftActivity;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.entity.MsgSysEntity;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.game.CurMerchantActivity;
import com.android.pba.red.RedActivity;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MsgSysActivity extends StandLoadMoreListActivity implements AdapterView.OnItemClickListener{

	/**
	 * Assigned only in getList and null until then; the adapter and the click handler both use
	 * this same instance.
	 */
	List<MsgSysEntity> entities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackButton();
		getmListView().setOnItemClickListener(this);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the first page as an initial load (-1), using the base class's helper and page
		// size. This class stores no page counter; the page arrives as a parameter.
		getData(-1, getListViewUtil(), 1, getCount());
	}
	
	@Override
	protected boolean isLoadMore() {
		// Returning true turns on load-more paging for this list.
		return true;
	}
	
	@Override
	protected String setTitle() {
		return "系统消息";
	}
	@Override
	protected void getData(final int mode,final LoadMoreCallback loadHelper,int page,final int count) {
		ApiRequest apiRequest = ApiRequest.newInstance();
		apiRequest.setUrl("http://app.shop.example/api/notice/noticelist/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(count));
		StringRequest stringRequest = new StringRequest(
				apiRequest.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty response is shown as empty for this mode and is not parsed.
						if(ApiRequest.isEmptyResponse(response)){
							loadHelper.showEmpty(mode, "暂时无更多数据");
							return;
						}
						
						Gson gson = new Gson();
						Type gsonType = new TypeToken<List<MsgSysEntity>>(){}.getType();
						// The body is parsed as a JSON array of notices.
						List<MsgSysEntity> inCommingMessages = gson.fromJson(response, gsonType);

						loadHelper.appendData(inCommingMessages, mode, count);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d("BaseFragmentActivity_", "msg all list error:--");
						loadHelper.showError(mode, error);
					}
				}
				);
		RequestManager.getInstance().add(stringRequest);
	}
	@Override
	protected List getList() {
		// A new list is made on each call, and the field is reassigned to it, so getAdapter sees
		// whichever list getList returned last.
		entities = new ArrayList();
		return entities;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		// Reads the field set by getList; if getList has not run yet, the adapter receives null.
		return new MsgSysAdapter(this, entities);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is reduced by one before indexing, so list position 1 maps to
		// entities[0].
		MsgSysEntity entity=entities.get(position-1);
		String type=entity.getNotice_type();
		Intent intent = new Intent();
		// A null or empty type ends the tap here with no navigation.
		if(!TextUtils.isEmpty(type)){
			// Each branch compares exact type strings. Where a screen needs an id, the same
			// redirect value is passed under a key that depends on the branch (share_id, tryId,
			// order_no, feedback_id, cut_id, id, goods_id).
			if(type.equals("essenceshare_award")||type.equals("commendshare_award")||type.equals("topshare_award")||type.equals("moveshare_notice")){
				intent.setClass(this, ShareInfoActivity.class);
				intent.putExtra("share_id", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("try_pass_notice")||type.equals("try_fail_notice")){//试用获取消息
				intent.setClass(this, TryContentActivity.class);
				intent.putExtra("tryId", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("order_nocalculate_notice")){
				// Several branches open WXPayEntryActivity with no extras: this one,
				// wave_award_goods and aunt_award_goods.
				intent.setClass(this, WXPayEntryActivity.class);
				startActivity(intent);
			}else if(type.equals("order_nopay_notice")||type.equals("order_send_notice")){//订单消息
				intent.setClass(this, AccountInfoActivity.class);
				intent.putExtra("order_no", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("internaltest_reply")){//荣耀测试
				intent.setClass(this, HonorBetaActivity.class);
				intent.putExtra("type", "mine");
				startActivity(intent);
			}else if(type.equals("feedback_accept_notice")){//售后记录
				intent.setClass(this, AfterSaleLogActivity.class);
				intent.putExtra("feedback_id", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("memberupgrade_notice")){//用户升级
				intent.setClass(this, VipLevelActivity.class);
				startActivity(intent);
			}else if(type.equals("wave_award_wallet")){
				intent.setClass(this, RedActivity.class);
				startActivity(intent);
			}else if(type.equals("wave_award_integral")){
				intent.setClass(this, IntegralActivity.class);
				startActivity(intent);
			}else if(type.equals("wave_award_goods")){
				intent.setClass(this, WXPayEntryActivity.class);
				startActivity(intent);
			}else if(type.equals("bargain_remain_num")||type.equals("bargain_remain_time")){
				intent.setClass(this, CurMerchantActivity.class);
				intent.putExtra("cut_id", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("invite_friend_register")){//好友注册
				intent.setClass(this, RecommentMineActivity.class);
				startActivity(intent);
			}else if(type.equals("split_first_people")||type.equals("split_last_people")){//瓜分红包
				intent.setClass(this, SplitRedEnvelopeDetailsActivity.class);
				intent.putExtra("id", entity.getRedirect());
				startActivity(intent);
			}else if(type.equals("platinum_member_award")){
				intent.setClass(this, PlatinumActivity.class);
				startActivity(intent);
			}else if(type.equals("split_wallet")){//拆红包
				intent.setClass(this, SplitRedEnvelopeActivity.class);
				startActivity(intent);
			}else if(type.equals("invite_friend_wallet")){//邀请有奖
				intent.setClass(this, RecommentActivity.class);
				startActivity(intent);
			}else if(type.equals("wallet_weixin_receive5")||type.equals("wallet_weixin_receive")){//微信提现
				// Both withdrawal types open RedActivity with no extras, the same screen as
				// wave_award_wallet.
				intent.setClass(this, RedActivity.class);
				startActivity(intent);
			}else if(type.equals("makeup_noaward_notice")||type.equals("makeup_openchest_notice")){//补签
				intent.setClass(this, MakeUpActivity.class);
				startActivity(intent);
			}else if(type.equals("aunt_start")){
				intent.setClass(this, AuntGiftActivity.class);
				startActivity(intent);
			}else if(type.equals("aunt_award_goods")){
				intent.setClass(this, WXPayEntryActivity.class);
				startActivity(intent);
			}else if(type.equals("feekback_kefu_fillswap")||type.equals("feekback_kefu_fillrefund")||type.equals("feekback_kefu_accept")){//售后记录
				intent.setClass(this, AfterSaleOrderRecordActivity.class);
				intent.putExtra("feedback_id", entity.getRedirect());
				startActivity(intent);
			}else if(MsgSysAdapter.SCHOOL_NOTICE_TYPES.contains(type)){
				intent.setClass(this, SchoolCerterActivity.class);
				startActivity(intent);
			}else if(type.equals("goods_arrival_notice")){
				intent.setClass(this, ProductInfoActivity.class);
				intent.putExtra("goods_id", entity.getRedirect());
				startActivity(intent);
			}
		}
	}
	
	private void initBackButton() {
		View backBtn = findViewById(R.id.txt_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Sent before finishing so receivers of "com.jalsaria.refresh" can update. The back button also
		// goes through here.
		Intent intent = new Intent("com.jalsaria.refresh");
		sendBroadcast(intent);
		finish();
	}

}
