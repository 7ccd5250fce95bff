/*
 * Shows a skin assessment report fetched from the server. onCreate binds the views and queues one
 * GET request. The success callback parses the body, and showReport either shows a promotion panel
 * (is_generated "0") or fills in the full report ("1"). For a full report, updateMoistureBars then
 * sizes the moisture bars from percentage strings. A failed request shows the blank view, whose
 * retry listener queues the same request again. The to-task button passes the "newnumber" extra
 * received at launch on to TaskActivity and closes this screen.
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.json.RecordParser;
import com.android.pba.entity.SkinAnalyzeReportEntity;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * 肤质测评结果
 */
public class SkinAnalyzeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Shared queue from RequestManager; every fetch, including each retry, is added to it.
	 */
	private RequestQueue requestQueue;
	
	private TextView userNameView;
	private TextView userAgeView;
	private TextView userSexView;
	private TextView moistureDryView;
	private TextView moistureNormalView;
	private TextView moistureGoodView;
	private TextView analyzeTimeView;
	private TextView scoreView;
	private TextView moistureNumberView;
	private TextView moistureContentView;
	private TextView analyze2ContentView;
	private TextView analyze3ContentView;
	private TextView noContentView;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private Button reportSettingsButton;
	/**
	 * Received in the launch extras and passed on unchanged when TaskActivity is opened.
	 */
	private String newNumber;
	private ScrollView dataScrollView;
	private LinearLayout noDataLayout;
	private Button toTaskButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_analyze);
		requestQueue = RequestManager.getQueue();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setActionText("请点此刷新");
		// Both the button and the action text retry; the listener is a field initializer, so it is
		// already assigned when onCreate runs.
		blankView.setOnBtnClickListener(retryClickListener);
		blankView.setOnActionClickListener(retryClickListener);
		
		// Views are bound before the request is queued, so the response callbacks find every view
		// field assigned.
		bindViews();
		fetchReport();
	}

	private void bindViews() {
		userNameView = (TextView) findViewById(R.id.analyze_user_name);
		userAgeView = (TextView) findViewById(R.id.analyze_user_age);
		userSexView = (TextView) findViewById(R.id.analyze_user_sex);
		analyzeTimeView = (TextView) findViewById(R.id.analyze_time);
		scoreView = (TextView) findViewById(R.id.analyze_score);
		moistureNumberView = (TextView) findViewById(R.id.miisture_number);
		moistureContentView = (TextView) findViewById(R.id.mois_content);
		analyze2ContentView = (TextView) findViewById(R.id.skin_analyze2_content);
		analyze3ContentView = (TextView) findViewById(R.id.skin_analyze3_content);
		reportSettingsButton = (Button) findViewById(R.id.report_settings);
		moistureDryView = (TextView) findViewById(R.id.mois_dry);
		moistureNormalView = (TextView) findViewById(R.id.mois_nomal);
		moistureGoodView = (TextView) findViewById(R.id.mois_good);
		dataScrollView = (ScrollView) findViewById(R.id.skin_analyze_dataview);
		noDataLayout = (LinearLayout) findViewById(R.id.skin_analyze_no_data);

		noContentView = (TextView) findViewById(R.id.skin_analyze_no_content);
		
		toTaskButton = (Button) findViewById(R.id.skin_analyze_totask);
		toTaskButton.setOnClickListener(this);
		// The launching intent must carry extras; without them getExtras() returns null and this
		// call throws a NullPointerException.
		newNumber = getIntent().getExtras().getString("newnumber");
	}
	
	public void refreshViewAfterLogin() {
		
	}

	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			fetchReport();
		}
	};
	
	private void fetchReport() {
		StringRequest getReportRequest = new StringRequest(Request.Method.GET, "http://service.example/api/skin/skinreport/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("tester", "skin analyze data = " + response);
						// Both overlays are hidden on every successful response, even an empty
						// one; a body that is empty, "[]" or "null" then leaves the report views
						// as they were.
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(response) && !response.equals("[]")
								&& !response.equals("null")) {
							SkinAnalyzeReportEntity entity = null;
							// The parsed entity may be null, and showReport ignores a null entity.
							entity = RecordParser.parseSkinAnalyzeReport(response);
							showReport(entity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
						ToastUtils.showShortToast(error.getErrMsg());
					}
				});
		requestQueue.add(getReportRequest);
	}
	
	private void showReport(SkinAnalyzeReportEntity entity) {
		if (entity != null) {
			// Only "0" and "1" are handled; any other value leaves both panels as they are.
			if (entity.getIs_generated().equals("0")) {
				dataScrollView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				noContentView.setText(entity.getReport_promotion());
			} else if (entity.getIs_generated().equals("1")){
				dataScrollView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				blankView.setVisibility(View.GONE);
				
				userNameView.setText(entity.getMember_nickname());
				userAgeView.setText(entity.getAge());
				String sex = null;
				// Codes other than "1" and "2" leave sex null, so the sex view is set blank.
				if (entity.getSex().equals("1")) {
					sex = "男";
				} else if (entity.getSex().equals("2")) {
					sex = "女";
				}
				userSexView.setText(sex);
				analyzeTimeView.setText("分析时间周期:" + entity.getPeriod());
				scoreView.setText(entity.getComposite_score());
				// The estimate is optional; when it is absent, the percent label keeps its text,
				// and updateMoistureBars returns early, so the bars keep their sizes too.
				if (entity.getSkin_estimate() != null) {
					moistureNumberView.setText(entity.getSkin_estimate().getPercent());
				}
				moistureContentView.setText(entity.getSkin_comment());
				Log.i("tester", "content = " + entity.getSkin_analyse());
				// Only the text between the first and second full-width colon is shown: "A：B" and
				// "A：B：C" both show "B", and text with no such colon leaves the view unchanged.
				String[] skinAnalyze2s = entity.getSkin_analyse().split("：");
				if (skinAnalyze2s.length > 1) {
					analyze2ContentView.setText(skinAnalyze2s[1]);
				}
				String[] skinAnalyze3s = entity.getSkin_advice().split("：");
				if (skinAnalyze3s.length > 1) {
					analyze3ContentView.setText(skinAnalyze3s[1]);
				}
				
				 // Runs after the percent label gets its text, because it also moves that label
				 // along the track.
				 updateMoistureBars(entity);
			}
		}
	}
	
	/**
	 * Turns the overall percent into a left offset for the number label and splits the track into
	 * dry, normal and good segments. A "%" sign is stripped first; any other non-numeric text
	 * makes Double.valueOf throw NumberFormatException.
	 */
	private void updateMoistureBars(SkinAnalyzeReportEntity entity) {
		if (entity.getSkin_estimate() == null) {
			return;
		}
		String number  = entity.getSkin_estimate().getPercent();
		 double numberValue = Double.valueOf(number.replace("%", ""));
		// The (int) cast binds to numberValue alone, so the percent is truncated before scaling.
		// The track unit is (ScreenWidth − ScreenWidth/7)/100 in integer math: at 1080 px that is
		// (1080 − 154)/100 = 9, so "45.6%" gives 45 × 9 = 405 px of left margin.
		int distance = (int) numberValue * ((UIApplication.ScreenWidth - UIApplication.ScreenWidth/7)/100);
		setViewMargins(moistureNumberView, distance);
		String drySkin = entity.getSkin_estimate().getDry_percent();
		String nomalSkin = entity.getSkin_estimate().getNormal_percent();
		double drySkinValue = Double.valueOf(drySkin.replace("%", ""));
		double nomalSkinValue = Double.valueOf(nomalSkin.replace("%", ""));
		// Segments use the same per-percent unit as the offset, and each is truncated to a whole
		// percent first. With a 9 px unit, dry "30.5%" and normal "70%" give 30 × 9 = 270, (int)
		// 39.5 = 39 × 9 = 351 and 30 × 9 = 270 px. Normal_percent is thus the upper edge of the
		// normal range.
		int drySkinWidth = (UIApplication.ScreenWidth - UIApplication.ScreenWidth/7)/100 * (int) drySkinValue;
		int nomalSkinWidth = (int) (nomalSkinValue-drySkinValue) * ((UIApplication.ScreenWidth - UIApplication.ScreenWidth/7)/100);
		int greaterSkinWidth = (int) (100.0-nomalSkinValue) * ((UIApplication.ScreenWidth - UIApplication.ScreenWidth/7)/100);
		
		setViewWidth(moistureDryView, drySkinWidth);
		setViewWidth(moistureNormalView, nomalSkinWidth);
		setViewWidth(moistureGoodView, greaterSkinWidth);
	}
	
	/**
	 * Builds new params from the current ones. The left margin becomes the offset, the right
	 * margin becomes the old params width plus the offset, and the top margin becomes the old top
	 * plus 20 px, so each call adds another 20 px. The result is applied as RelativeLayout params.
	 */
	private void setViewMargins(View view, int leftMargin) {
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		marginParams.setMargins(leftMargin, marginParams.topMargin + 20, marginParams.width + leftMargin, marginParams.bottomMargin);
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Edits the view's current params in place; calling setLayoutParams again makes the view lay
	 * out at the new width.
	 */
	private void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Opens the task screen with the same "newnumber" value and finishes this activity, so
		// Back from the task screen does not return here.
		case R.id.skin_analyze_totask:
			intent = new Intent(SkinAnalyzeActivity.this, TaskActivity.class);
			intent.putExtra("newnumber", newNumber);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
