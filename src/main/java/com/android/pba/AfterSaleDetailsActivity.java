/*
 * Shows one after-sale record whose id comes from the "details_id" intent extra. onCreate binds
 * the views, then sends a single GET request. The response is parsed into
 * AfterSaleRecordDetailsEntity, and showDetails highlights the current step, hides the shop and
 * reason rows for feedback type "90", and fills each label and value row as HTML. Tapping the
 * see-address text opens ApplySaleSucessActivity.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.AfterSaleRecordDetailsEntity;
import com.android.pba.util.DateUtil;
import com.android.pba.util.ToastUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

public class AfterSaleDetailsActivity extends BaseFragmentActivity_{
	
	private TextView titleText,status1Text,status2Text,status3Text,shopNameText;
	
	private TextView typeText,moneyText,reasonText,contentText,codeText,timeText,seeAddressText;
	
	private LinearLayout loadingLayout,shopLayout;
	
	private View whyDivider;
	
	 private RequestQueue requestQueue;
	 
	 private String detailsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersale_details);
		requestQueue = RequestManager.getRequestQueue();
		// Sent unchanged as the detail_id parameter; it is null when the extra is absent.
		detailsId=getIntent().getStringExtra("details_id");
		initViews();
		loadDetails();
	}
	
	private void initViews(){
		
		((TextView) findViewById(R.id.header_name)).setText("售后详情");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		titleText=(TextView) findViewById(R.id.details_title);
		status1Text=(TextView) findViewById(R.id.details_status1);
		status2Text=(TextView) findViewById(R.id.details_status2);
		status3Text=(TextView) findViewById(R.id.details_status3);
		shopNameText=(TextView) findViewById(R.id.details_shop_name);
		
		typeText=(TextView) findViewById(R.id.details_type);
		moneyText=(TextView) findViewById(R.id.details_money);
		reasonText=(TextView) findViewById(R.id.details_why);
		contentText=(TextView) findViewById(R.id.details_ins);
		codeText=(TextView) findViewById(R.id.details_code);
		timeText=(TextView) findViewById(R.id.details_time);
		shopLayout = (LinearLayout) findViewById(R.id.details_shop_layout);
		whyDivider = (View)findViewById(R.id.why_drivice1);
		seeAddressText=(TextView) findViewById(R.id.see_address);
		
		seeAddressText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(AfterSaleDetailsActivity.this,
						ApplySaleSucessActivity.class);
			    startActivity(i);
			}
		});
		
		
	}
	
	 /**
	  * Runs once from onCreate; there is no retry after a failure.
	  */
	 private void loadDetails() {
	        ApiRequest api = ApiRequest.getInstance();
	        api.setUrl("http://api.mall.example/api/payfeedback/goodsdetail/");
	        api.addParam("detail_id", detailsId);
	        StringRequest request = new StringRequest(Request.Method.GET, api.buildUrl(), new Response.Listener<String>() {

	            @Override
	            public void onResponse(String response) {
	                Log.i("test", "response = " + response);
	                // The loading layout is hidden on success and on failure, before the body is
	                // checked.
	                loadingLayout.setVisibility(View.GONE);
	                // For an empty body only a toast is shown, and every field keeps its layout
	                // default.
	                if (ApiRequest.isEmpty(response)) {
	                	ToastUtil.show("获取数据失败");
	                } else {
	                    Gson gson = new Gson();
	                    // Gson may return null for some bodies, which showDetails handles by doing
	                    // nothing.
	                    AfterSaleRecordDetailsEntity details = gson.fromJson(response,
	                            AfterSaleRecordDetailsEntity.class);
	                    showDetails(details);
	                }
	            }
	        }, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	loadingLayout.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(error.b())) {
						ToastUtil.show(error.b());
					} else {
						ToastUtil.show("获取数据失败");
					}
	            }
	        });
	        requestQueue.add(request);
	    }
	 
	 private void showDetails(AfterSaleRecordDetailsEntity details){
		if(details!=null){
			titleText.setText(details.getTop_desc());
			// Highlights at most one of the three step labels, for step "1", "2" or "3"; any other
			// value leaves all three unhighlighted. feedback_step must be non-null, since equals
			// is called on it.
			if(details.getFeedback_step().equals("1")){
				status1Text.setBackgroundResource(R.drawable.icon_safe_details_p);
				status1Text.setTextColor(0xff774c0b);
			}else if(details.getFeedback_step().equals("2")){
				status2Text.setBackgroundResource(R.drawable.icon_safe_details_p);
				status2Text.setTextColor(0xff774c0b);
			}else if(details.getFeedback_step().equals("3")){
				status3Text.setBackgroundResource(R.drawable.icon_safe_details_p);
				status3Text.setTextColor(0xff774c0b);
			}				
			
			Log.i("test", "id === "+details.getFeedback_type());
			// For type "90" the shop block, the reason row and its divider are hidden, although
			// the reason text is still set below.
			if(details.getFeedback_type().equals("90")){
				shopLayout.setVisibility(View.GONE);
				reasonText.setVisibility(View.GONE);
				whyDivider.setVisibility(View.GONE);
			}
			
			// Each row is a grey label span and a black value span; the value is concatenated as
			// is, so a null field is shown as the text "null".
			String type="<font color='#535353'>类型: </font><font color='#000000'>"+details.getFeedback_type_cn()+"</font>";
			typeText.setText(Html.fromHtml(type));
			
			String money="<font color='#535353'>金额: </font><font color='#000000'>"+details.getReturn_money()+"</font>";
			moneyText.setText(Html.fromHtml(money));
			
			String reason="<font color='#535353'>原因: </font><font color='#000000'>"+details.getFeedback_reason_cn()+"</font>";
			reasonText.setText(Html.fromHtml(reason));
			
			String content="<font color='#535353'>说明: </font><font color='#000000'>"+details.getContent()+"</font>";
			contentText.setText(Html.fromHtml(content));
			
			String code="<font color='#535353'>快递编号: </font><font color='#000000'>"+details.getExpress()+"</font>";
			codeText.setText(Html.fromHtml(code));
			
			// add_time is formatted by DateUtil with a date-and-time pattern before it is wrapped
			// in the value span.
			String time="<font color='#535353'>申请时间: </font><font color='#000000'>"+DateUtil.format(details.getAdd_time(),"yyyy-MM-dd HH:mm:ss")+"</font>";
			timeText.setText(Html.fromHtml(time));
			
			// With several goods the first name is shown with a "等" suffix, with exactly one its
			// name alone, and with none the text is left unchanged.
			if(details.getGoods().size()>1){
				shopNameText.setText(details.getGoods().get(0).getGoods_name()+"等");
			}else if(details.getGoods().size()==1){
				shopNameText.setText(details.getGoods().get(0).getGoods_name());
			}
		}
	 }
	 
	 

}
