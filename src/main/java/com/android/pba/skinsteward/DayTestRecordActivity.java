/*
 * Shows one day of skin-test records as a chart, with date wheels, an area grid and a button that
 * loads the picked day. On create, the current time becomes selectedTime and the records for it
 * are loaded. After that, the wheels only store their positions through onWheelChanged. The sure
 * button turns those positions into a checked date and reloads. Each Volley response is parsed and
 * passed to showRecords, which builds the arrays for buildChart; buildChart then uses
 * buildDataset, buildRenderer and setChartSettings and puts the result in place of the previous
 * chart.
 */
package com.android.pba.skinsteward;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.adapter.MaskAreaAdapter;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinMaskRecordInfo;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.wheelview.SkinWheelView;
import com.android.pba.wheelview.WheelView;
import com.android.pba.wheelview.OnWheelChangedListener;
import com.android.pba.wheelview.NumericWheelAdapter2;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 测肤记录页面
 * 
 */
public class DayTestRecordActivity extends BaseFragmentActivity implements
		OnWheelChangedListener {
	// 网络请求队列
	private RequestQueue requestQueue;
	/**
	 * Epoch time in seconds, sent as add_time; initDatePickers sets it to now, so the first load
	 * asks for today.
	 */
	private long selectedTime = 0;

	/**
	 * Wheel positions, not calendar values: the year is the offset from 2010, and the month and
	 * day are their value minus one. Only onWheelChanged changes them, and all start at 0.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int selectedDay = 0;
	private LinearLayout noDayPage;

	// 日期选择滚轮
	private RelativeLayout timeSelectLayout;
	private LinearLayout loadingLayout;
	// 折线图
	private LinearLayout dayRecordLine;
	// 测试部位网格
	private UnScrollGridView maskAreaGrid;
	// 折线图标题
	private TextView lineTitle;
	/**
	 * Count of records last shown; showRecords sets it before buildChart because setChartSettings
	 * reads it for the pan limits.
	 */
	private int recordCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daytest_record);
		// The queue must exist before initViews runs, because initViews ends by calling
		// loadRecords.
		requestQueue = RequestManager.getQueue();
		initViews();
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		noDayPage = (LinearLayout) findViewById(R.id.noday_page);
		Button testButton = (Button) findViewById(R.id.skin_to_test);
		testButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			} 
		});

		timeSelectLayout = (RelativeLayout) findViewById(R.id.time_select_layout);

		// 记录行
		dayRecordLine = (LinearLayout) findViewById(R.id.day_record_line);
		// 测试部位
		maskAreaGrid = (UnScrollGridView) findViewById(R.id.skin_test_mask_area_grid);
		lineTitle = (TextView) findViewById(R.id.line_title);
		initDatePickers();
		initMaskAreaGrid();
		// 确定按钮
		TextView sureTextView = (TextView) findViewById(R.id.record_sure);
		sureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: wheel positions 5, 1 and 29 give the year 2015, month 2 and day 30.
				int currentYear = 2010 + selectedYear;
				int currenentMonth = (selectedMonth + 1);
				int currentday = (selectedDay + 1);

				Calendar cal = Calendar.getInstance();
				// Setting day 1 first lets getActualMaximum report the month's length; February
				// 2015 gives 28, so day 30 shows the toast and no request is sent.
				cal.set(currentYear, currenentMonth - 1, 1);
				if (currentday > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					ToastUtils.showShortToast("该月没有这一天");
					return;
				}
				// 用选择的年月日设置此 Calendar 的时间
				cal.set(currentYear, currenentMonth - 1, currentday);
				// Calendar keeps the current time of day, so this is the chosen date at the moment
				// of pressing, in seconds.
				selectedTime = cal.getTimeInMillis() / 1000;
				Log.i("devlog1", "time = " + selectedTime);
				loadRecords();
			}
		});

		// This first load uses the time that initDatePickers stored.
		loadRecords();
	}

	/*
	 * 加载日数据
	 */
	private void loadRecords() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://service.example/api/skin/dailylist/");
		Log.i("devlog1", "selectTime = " + selectedTime);
		apiRequest.addParam("add_time", selectedTime + "");

		// In Volley's Request.Method, 0 is GET, so the parameters travel in the URL built above.
		StringRequest request = new StringRequest(0,
				apiRequest.buildUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						List<SkinMaskRecordInfo> skinList = new ArrayList<SkinMaskRecordInfo>();
						Log.i("devlog1", "response2 = " + response);
						// An empty body, "[]" and "null" all count as no records; the empty list
						// still goes to showRecords, so the previous day's chart is replaced by an
						// empty one.
						if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
							noDayPage.setVisibility(View.GONE);
							skinList.clear();
							skinList = RecordParser.parseRecords(response);
							showRecords(skinList);
						} else {
							loadingLayout.setVisibility(View.GONE);
							noDayPage.setVisibility(View.VISIBLE);
							showRecords(skinList);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the empty page and the loading view are hidden and the chart
						// already shown stays as it was.
						noDayPage.setVisibility(View.GONE);
						if (error != null) {
							Log.i("devlog1", "VolleyError = " + error.getErrMsg());
						} else {
							Log.i("devlog1", "VolleyError =aaaaaaa ");
						}
						loadingLayout.setVisibility(View.GONE);

						ToastUtils.showShortToast(error.getErrMsg());
					}
				});
		requestQueue.add(request);
	}

	/*
	 * 显示所有测肤记录
	 */
	private void showRecords(List<SkinMaskRecordInfo> skinList) {
		// Example: three records give x values 1, 2 and 3, which match the text labels that
		// setChartSettings places at i + 1.
		recordCount=skinList.size();
		double moistureArray[] = new double[skinList.size()]; 
		double recordavgarray[] = new double[skinList.size()]; 
		String stringarray1[] = new String[skinList.size()];
	    for (int i = 0; i < skinList.size(); i++) {
			// Each moisture string becomes the point's y value, read through parseDoubleOrZero.
			moistureArray[i] =  TextFormatUtils.parseDoubleOrZero(skinList.get(i).getMoisture());
			stringarray1[i]=TimeFormatUtil.formatDate(skinList.get(i).getAdd_time());
			recordavgarray[i]=i+1; 
		} 
		LinearLayout providerLayout = (LinearLayout) findViewById(R.id.day_record_line);
		// Clearing first makes each load replace the chart instead of stacking a new one below it.
		providerLayout.removeAllViews();
		providerLayout.addView(
				buildChart(moistureArray,stringarray1,recordavgarray),
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
	} 
/**
 * 初始化测试部位列表
 */
	private void initMaskAreaGrid() {
		
		List<String> strList = new ArrayList<String>();
		strList.add("手部");
		strList.add("额头");
		strList.add("脸颊");
		strList.add("鼻部");
		strList.add("颈部");
		UnScrollGridView gridView = (UnScrollGridView) findViewById(R.id.skin_test_mask_area_grid);
		// Five columns put the five area names on one row.
		gridView.setNumColumns(5);
		MaskAreaAdapter adapter = new MaskAreaAdapter(this, strList);
		gridView.setAdapter(adapter);
	}

	@SuppressLint("NewApi")
	private void initDatePickers() {
		Calendar cal = Calendar.getInstance();
		selectedTime = cal.getTimeInMillis() / 1000;

		int currentYear = cal.get(Calendar.YEAR);
		int currenentMonth = (cal.get(Calendar.MONTH) + 1);
		int currentday = cal.get(Calendar.DAY_OF_MONTH);

		SkinWheelView yearWheel = (SkinWheelView) this.findViewById(R.id.day_test_select_year);
		yearWheel.addChangingListener(this);
		// The year wheel runs from 2010 to 2030, so its position is the year minus 2010 (2024
		// gives 14); the sure button adds 2010 back.
		NumericWheelAdapter2 yearAdapter = new NumericWheelAdapter2(2010, 2030);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setVisibleItems(0);
		yearWheel.setCurrentItem(currentYear - 2010);
		yearWheel.setLabel("年");

		SkinWheelView monthWheel = (SkinWheelView) this.findViewById(R.id.day_test_select_month);
		monthWheel.addChangingListener(this);
		NumericWheelAdapter2 monthAdapter = new NumericWheelAdapter2(1, 12);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setVisibleItems(1);
		// The month and day wheels start at 1, so each position is the value minus one.
		monthWheel.setCurrentItem(currenentMonth - 1);
		monthWheel.setLabel("月");

		SkinWheelView dayWheel = (SkinWheelView) this.findViewById(R.id.day_test_select_day);
		dayWheel.addChangingListener(this);
		NumericWheelAdapter2 dayAdapter = new NumericWheelAdapter2(1, 31);
		dayWheel.setAdapter(dayAdapter);
		dayWheel.setVisibleItems(1);
		dayWheel.setCurrentItem(currentday - 1);
		dayWheel.setLabel("日");
	} 

/*
 * 生成chart
 */
	private View buildChart(double[] valueArray,String[] stringarray,double[] recordavgarray) {
		// One title means buildDataset makes exactly one series from the single x and y arrays.
		String[] titles = new String[] {""};
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		x.clear();
		values.clear();
		x.add(recordavgarray);
		values.add(valueArray);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);

		// Only CIRCLE is used, because buildRenderer loops once per color and there is one color.
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				 PointStyle.DIAMOND };
		int[] colors = new int[] { Color.WHITE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);
		// The initial view is fixed at x 0 to 10 and y 0 to 80; points past x = 10 or above 80
		// fall outside it, and only X zoom is enabled.
		setChartSettings(renderer, "", 0d, 10d, 0, 80, Color.WHITE, Color.WHITE,
				stringarray);
		return ChartFactory.getScatterChartView(this, dataset, renderer);
	}

	/**
	 * Pairs xValues.get(i) with yValues.get(i) for each title; every y array must be at least as
	 * long as its x array.
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Builds one series renderer per color and reads styles at the same index, so styles needs at
	 * least as many entries as colors.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setChartValuesSpacing(5f);
			r.setFillPoints(true);
			r.setDisplayChartValues(true);
			r.setLineWidth(5f);
			r.setChartValuesTextSize(getResources().getDimension(
					R.dimen.skin_record_textsize)); 
			// This later call sets the spacing that takes effect, replacing the 5f set above.
			r.setChartValuesSpacing(20f); 
			r.setDisplayChartValuesDistance(10); 
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor, String[] stringarray) {
		for (int i = 0; i < stringarray.length; i++) {
			// The date text for record i goes at x = i + 1, the same x value showRecords gave that
			// record.
			renderer.addXTextLabel(i + 1, stringarray[i]);
		}
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax); 
		renderer.setShowCustomTextGrid(true);
		renderer.setXLabelsPadding(10f); 
		renderer.setLabelsColor(getResources().getColor(R.color.whrit)); 
		renderer.setAxesColor(getResources().getColor(R.color.whrit)); 
		renderer.setXLabelsColor(getResources().getColor(R.color.whrit));
		renderer.setYLabelsColor(0, getResources().getColor(R.color.whrit));
		renderer.setYLabels(8); 
		renderer.setPanLimits(new double[] { 0, recordCount+2, 0, 0 });
		// Zero numeric X labels leaves only the date text labels on the axis.
		renderer.setXLabels(0); 

		// These override the resource colors set above with the passed colors, which are white in
		// buildChart.
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor); 
		renderer.setXLabelsAlign(Paint.Align.LEFT); 
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(false, false); 
		renderer.setZoomEnabled(true, false);
		// 完全透明的白色
		renderer.setMarginsColor(0x00FFFFFF); 
		renderer.setBackgroundColor(0x00FFFFFF);
		renderer.setMargins(new int[] { 15, 50, 0, 0 }); 
		renderer.setLabelsTextSize(25f); 
		renderer.setChartTitleTextSize(getResources().getDimension(
				R.dimen.skin_record_textsize)); 
		renderer.setPointSize(8f);

	}

	public void refreshViewAfterLogin() {
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
	}

	@Override
	public void onWheelChanged(SkinWheelView wheel, int oldValue,
			int newValue) {
		// Stores the new position for the wheel that moved and ignores other ids; nothing reloads
		// until the sure button is pressed.
		switch (wheel.getId()) {

		case R.id.day_test_select_year:
			this.selectedYear = newValue;
			break;
		case R.id.day_test_select_month:
			this.selectedMonth = newValue;
			break;
		case R.id.day_test_select_day:
			this.selectedDay = newValue;
			break;

		}
	}
}
