/*
 * Lets the user choose a target weight on a cyclic wheel of 10 to 99 and submit it for the person
 * whose peopleId came in the launching intent. A wheel position maps to a weight by adding
 * startNum, the same offset used when a preset target from the intent positions the wheel. After
 * each scroll ends, targetTips compares the chosen value with the intent's current weight and
 * shows a tip. On next the value is posted, and a non-empty response returns it to the caller as
 * the "target" extra with RESULT_TARGET_COMPLETED.
 */
package com.jalsaria.ble.balance;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置目标体重
 */
public class BalanceTargetActivity extends BaseFragmentActivity_ implements View.OnClickListener{

	private WheelVerticalView numView;

	/**
	 * Value of the wheel's first item; item index plus startNum gives the weight, so index 35 is
	 * 45. It must match the adapter's minimum of 10.
	 */
	private static final int startNum = 10;

	private TextView infoTextView;

	/**
	 * Current weight from the intent, read only when peopleId is present; it stays 0 otherwise,
	 * which targetTips treats as no weight.
	 */
	private float weight ;

	private int target;

	private String peopleId = null;

	/**
	 * False only when the intent's sex extra is "1"; a missing or other value counts as women.
	 */
	private boolean isWomen = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_target);

		initTitle();

		numView = (WheelVerticalView) findViewById(R.id.balance_num_wheelView);
		NumericWheelAdapter test = new NumericWheelAdapter(this, 10, 99, "%02d");
		test.setItemResource(R.layout.adapter_text);
		test.setItemTextResource(R.id.textView1);
		test.setTextTypeface(Typeface.DEFAULT);
		numView.setViewAdapter(test);
		numView.setCyclic(true);
		numView.setCurrentItem(35);

		infoTextView = (TextView) findViewById(R.id.txt_info);

		peopleId = getIntent().getStringExtra("peopleId");
		// A positive target replaces the default index 35; for example, target 60 selects index
		// 50.
		target = getIntent().getIntExtra("target",0);
		if(target>0){
			numView.setCurrentItem(target - 10);
		}
		// Without a peopleId only a toast is shown. The next button gets no listener and no scroll
		// listener is added, so back is the only action.
		if(TextUtils.isEmpty(peopleId)){
			ToastUtils.showShortToast("用户为空");
		}else{
			weight = getIntent().getFloatExtra("weight",0f);

			View txt_next = findViewById(R.id.txt_next);
			txt_next.setOnClickListener(this);

			listenTarget();

			setShowTitle();

		}


    }

	private void setShowTitle() {
		String sex = getIntent().getStringExtra("sex");
		if("1".equals(sex)){
			isWomen = false;
		}else{
			isWomen = true;
		}
		if(isWomen){
			TextView title = (TextView) findViewById(R.id.txt_target_title);
			title.setText("设置你的目标体重，奔跑吧姐妹");
		}else{
			TextView title = (TextView) findViewById(R.id.txt_target_title);
			title.setText("设置你的目标体重，奔跑吧兄弟");
		}
	}

	private void listenTarget(){
		numView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				Logger.logDebug("dev","-----------滚动开始----------");
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				Logger.logDebug("dev","-----------滚动完成----------");
				// The tip is refreshed in onScrollingFinished from the wheel's current item. An empty result leaves
				// the previous text in place.
				String target = targetTips(weight,numView.getCurrentItem() + startNum);
				if(!TextUtils.isEmpty(target)){
					infoTextView.setText(target);
				}
			}
		});
	}

	private void initTitle(){
		TextView titleTextView = (TextView) findViewById(R.id.txt_title);
		titleTextView.setText("设定目标");

		View backTextView = findViewById(R.id.txt_back);
		backTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txt_back:
				finish();
				break;
			case R.id.txt_next:
				getDataTarget(numView.getCurrentItem() + startNum);
				Logger.logDebug("dev", "-------------------------------");
				break;
		}
	}



	//设置目标数值
	private void getDataTarget(final int targetWeight ){
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		StringRequest requset = new StringRequest(Request.Method.POST ,"http://api.example:8002/api/target/add/",new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				dialog.dismiss();
				// Only a response that VolleyManager does not treat as empty closes the screen;
				// otherwise just the dialog is dismissed.
				if(!VolleyManager.getInstance().isEmptyResponse(s)){
					ToastUtils.showShortToast("提交成功");
					Intent intent = new Intent();
					intent.putExtra("target",targetWeight);
					setResult(BalanceMeasureActivity.RESULT_TARGET_COMPLETED,intent);
					finish();
				}
			}
		} ,new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialog.dismiss();
				// Failures are only logged: the dialog closes and the user stays on the screen
				// with no toast.
				Logger.logError("BaseFragmentActivity_", "获取目标失败： "+volleyError.getErrMsg());
			}
		} ){
			 @Override
				 protected Map<String, String> getParams() throws AuthFailureError {
				 Map<String,String> map = new HashMap<String, String>();
				 map.put("people_id", peopleId);
				 map.put("target_weight", String.valueOf(targetWeight));
				 // is_share is always sent as "0".
				 map.put("is_share","0");
			  return map;
			 }
		};

		RequestManager.getQueue().add(requset);
	}

	private String targetTips(float weight , int target){
		// Weight minus target, truncated toward zero by the int cast. Weight 60.5 with target 55
		// gives 5, which lands in the diff < 12 band; weight 60.5 with target 64 gives -3 from
		// -3.5, which lands in the diff > -5 band.
		int diff = (int) (weight - target);
		String info = "";
		// A weight at or below 0.1 is treated as having no weight, so the neutral tip is returned
		// regardless of target.
		if(weight <= 0.1){
			info = "维持现有的体型也不错,加油哦";
		}else if(diff < 0){//数值增大了
			if(diff > -1){
				info = "维持现有的体型也不错,加油哦";
			}else if(diff > -5){
				info = "目标虽小，却不易达成，干巴爹";
			}else if(diff > -12){
				info = "这个目标可不容易达到，给自己定的时间不要太短哦！";
			}else{
				info = "你确定？一口吃不了胖子，要注意科学健身哦";
			}
		}else{//数值减小了
			// A diff of 0 covers any gap under one unit and gets the neutral tip. Gaps of 1–4 and
			// 5–11 get increasingly cautious tips, and 12 or more gets the strongest.
			if(diff < 1){
				info = "维持现有的体型也不错,加油哦";
			}else if(diff < 5){
				info = "目标虽小，却不易达成，干巴爹";
			}else if(diff < 12){
				info = "这个目标可不容易达到，给自己定的时间不要太短哦！";
			}else{
				info = "你确定？一口吃不了胖子，要注意科学减肥哦";
			}
		}

		return info;
	}

}
