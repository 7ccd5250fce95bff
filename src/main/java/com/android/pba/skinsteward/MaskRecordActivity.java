/*
 * Fetches skin test records of the kind named by the "testname" intent extra ("mask", "mist" or
 * "care") and draws them as two stacked bar charts, one for moisture and one for oil. onCreate
 * reads the extra, initViews binds the views and picks the labels and colors, and loadRecords
 * sends a Volley GET request. The success callback stores the parsed list in records and hands it
 * to showRecords. showRecords derives a difference for each record and builds both charts. An
 * empty reply or a request error shows the no-data panel instead.
 */
package com.android.pba.skinsteward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinMaskRecordInfo;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.pba.util.ChartUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MaskRecordActivity extends Activity implements OnClickListener {

	/**
	 * Panel shown when the server returns no records or the request fails.
	 */
	private LinearLayout nodayLayout;
	private TextView showAllRecordText;
	/**
	 * Hint shown only once records are drawn.
	 */
	private LinearLayout hintLayout;
	private int barColor;
	private int labelColor;
	private int axisColor;
	private int gridColor;
	private int maskColor = 0xFF35BFFE;
	private int mistColor = 0xFFF775CB;
	private int careColor = 0xFF11CFE5;
	private String testName;

	private RequestQueue requestQueue;

	/**
	 * Set by the success callback before any chart is built, because styleChart reads its size.
	 */
	private List<SkinMaskRecordInfo> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask_record);
		requestQueue = RequestManager.getQueue();
		// Read before initViews and loadRecords, since both branch on it. A null value skips the
		// label setup and sends no request.
		testName = getIntent().getStringExtra("testname");
		initViews();
		loadRecords();

	}

	private void initViews() {
		nodayLayout = (LinearLayout) findViewById(R.id.noday_page);
		Button totest = (Button) findViewById(R.id.skin_to_test);
		totest.setOnClickListener(this);
		showAllRecordText = (TextView) findViewById(R.id.show_all_record);
		TextView headerTextView = (TextView) findViewById(R.id.header_name);
		TextView before = (TextView) findViewById(R.id.mask_before_title);
		TextView after = (TextView) findViewById(R.id.mask_after_title);

		showAllRecordText.setOnClickListener(this);
		hintLayout = (LinearLayout) findViewById(R.id.skin_mask_record_hint);
		LinearLayout recordLayout = (LinearLayout) findViewById(R.id.record_layout);
		View bfview = findViewById(R.id.before_view);
		View afview = findViewById(R.id.after_view);
		// Assigned here, before loadRecords runs, because both request callbacks hide it.
		loadLayout = findViewById(R.id.load_layout);
		if (testName != null) {
			if (testName.equals("mask")) {
				headerTextView.setText("");
				before.setText("");
				after.setText("面膜后增加水分");
				barColor = maskColor;
				labelColor = 0xFF53E4F9;
				axisColor = 0xFF1995EB;
				gridColor = 0xFF1995EB;
				bfview.setBackgroundResource(R.drawable.skin_mask_record_mist);
				afview.setBackgroundResource(R.drawable.skin_mask_record_mist_add);
			} else if (testName.equals("mist")) {
				headerTextView.setText("");
				before.setText("");
				after.setText("喷雾后增加水分");
				barColor = mistColor;
				labelColor = Color.WHITE;
				axisColor = Color.BLACK;
				gridColor = Color.WHITE;
				bfview.setBackgroundResource(R.drawable.skin_mask_record_mist);
				afview.setBackgroundResource(R.drawable.skin_mask_record_mist_add);
			} else if (testName.equals("care")) {
				headerTextView.setText("");
				before.setText("基础护肤前水分");
				after.setText("");
				barColor = careColor;
				labelColor = 0xFF53E4F9;
				axisColor = 0xFF1995EB;
				gridColor = 0xFF2DE7FC;
				bfview.setBackgroundResource(R.drawable.skin_mask_record_mist);
				afview.setBackgroundResource(R.drawable.skin_mask_record_mist_add);
			}
		}
	}

	/**
	 * Loading indicator that stays visible until one of the request callbacks hides it.
	 */
	private View loadLayout;

	private void loadRecords() {
		if (testName != null) {
			String url = null;

			if (testName.equals("mask")) {
				// 面膜记录
				url = "http://records.example/api/skin/facemasklist/";

			} else if (testName.equals("mist")) {
				// 喷雾记录
				url = "http://records.example/api/skin/spraylist/";

			} else if (testName.equals("care")) {
				url = "http://records.example/api/skin/cleansinglist/";
			}

			ApiRequest request = ApiRequest.getInstance();
			request.setUrl(url);
			request.addParam("page", "1");
			// Asks for page 1 with a count of 50, which is the only page this screen requests.
			request.addParam("count", 50 * 1 + "");
			StringRequest strReq = new StringRequest(Request.Method.GET, request.buildUrl(), new Listener<String>() {

				@Override
				public void onResponse(String result) {
					loadLayout.setVisibility(View.GONE);
					Log.i("", "response2 = " + result);
					// A blank body or the literal texts "[]" and "null" are all treated as having
					// no data.
					if (TextUtils.isEmpty(result) || result.equals("[]") || result.equals("null")) {
						nodayLayout.setVisibility(View.VISIBLE);
					} else {
						List<SkinMaskRecordInfo> maskrecords = RecordParser.parseRecords(result);
						// Stored before showRecords, because styleChart uses records.size() for
						// the pan limits and the bar spacing.
						records = maskrecords;
						showRecords(maskrecords);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the indicator is hidden, the no-data panel is shown and the error
					// text is toasted.
					loadLayout.setVisibility(View.GONE);
					nodayLayout.setVisibility(View.VISIBLE);
					ToastUtils.showShortToast(error.getErrMsg());
				}
			});
			requestQueue.add(strReq);
		}
	}

	/**
	 * 显示测试数据记录
	 * 
	 * @param records
	 */
	private void showRecords(List<SkinMaskRecordInfo> records) {
		if (records != null) {
			hintLayout.setVisibility(View.VISIBLE);
			// Parallel arrays, so index i in each one belongs to record i of the list.
			double moisture[] = new double[records.size()];
			double oil[] = new double[records.size()];
			double moiturelast[] = new double[records.size()];
			double addmoistures[] = new double[records.size()];
			double olast[] = new double[records.size()];
			double osubs[] = new double[records.size()];
			String dates[] = new String[records.size()];

			for (int i = 0; i < records.size(); i++) {
				moisture[i] = TextFormatUtils.parseDoubleOrZero(records.get(i).getMoisture());
				oil[i] = TextFormatUtils.parseDoubleOrZero(records.get(i).getOil());
				// Without a related record, the previous moisture and oil count as 0.
				if (records.get(i).getRelated_skin() == null || records.get(i).getRelated_skin().equals("")) {
					moiturelast[i] = 0;
					olast[i] = 0;
				} else {
					moiturelast[i] = TextFormatUtils.parseDoubleOrZero(records.get(i).getRelated_skin().getMoisture());
					olast[i] = TextFormatUtils.parseDoubleOrZero(records.get(i).getRelated_skin().getOil());
					Log.i("", moiturelast[i] + "" + olast[i]);
				}
				// Moisture gain is related minus current. For example, related 45 and current 30
				// pass 15 to convertValue.
				addmoistures[i] = BleDataParser.convertValue(moiturelast[i] - moisture[i]);
				// Oil runs the other way, current minus related. For example, oil 20 against
				// related 12 gives 8.
				osubs[i] = oil[i] - olast[i];

				dates[i] = TimeFormatUtil.formatDate(records.get(i).getAdd_time());
			}

			LinearLayout moistureLayout = (LinearLayout) findViewById(R.id.mask_moisture_record);
			moistureLayout.setVisibility(View.VISIBLE);
			// Each call appends a new chart view to the layout, so calling showRecords twice would
			// stack two charts.
			GraphicalView moisgraview = buildMoistureChart(moisture, moiturelast, addmoistures, dates);
			moistureLayout.addView(moisgraview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			LinearLayout poilLayout = (LinearLayout) findViewById(R.id.mask_oil_record);
			GraphicalView oilgraview = buildOilChart(oil, olast, osubs, dates);
			poilLayout.addView(oilgraview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private GraphicalView buildMoistureChart(double moisture[], double moistureLast[], double addMoisture[],
			String[] dates) {
		String[] titles1 = new String[] { "", "" };
		List<double[]> xValues = new ArrayList<double[]>();
		List<Double> yValues = new ArrayList<Double>();
		// Related moisture is the lower stacked series and current moisture sits on top of it.
		xValues.add(moistureLast);
		xValues.add(moisture);

		int[] colors = new int[] { 0x66FFFFFF, Color.WHITE };
		XYMultipleSeriesRenderer renderer = ChartUtil.buildRenderer(colors);
		// The moisture chart passes 8 where the oil chart passes 80. Both charts pass 0 and 80 for
		// the other pair of values.
		ChartUtil.configureRenderer(renderer, "", null, null, 0, 8, 0, 80, Color.GRAY, Color.LTGRAY);

		for (int i = 0; i < addMoisture.length; i++) {
			yValues.add(addMoisture[i]);
			// Date labels sit at x = 1 to n, so record i is drawn at i + 1.
			renderer.addXTextLabel(i + 1, dates[i]);
		}
		// The bar value labels are the per-record moisture gains, shown with a "+" prefix and one
		// decimal.
		renderer.setBarValues(yValues);
		renderer.setBarValuesPrefix("+");
		renderer.setBarValuesDecimals(1);

		renderer.setShowCustomTextGrid(true);

		styleChart(renderer);

		return ChartFactory.getBarChartView(this, ChartUtil.buildDataset(titles1, xValues), renderer, Type.STACKED);
	}

	/*
	 * 图形样式及颜色等的定义
	 */
	private void styleChart(XYMultipleSeriesRenderer renderer) {
		// Only the second, upper series displays values, so each stacked bar gets a single label.
		renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
		renderer.getSeriesRendererAt(1).setDisplayChartValues(true);

		renderer.setLabelsColor(getResources().getColor(R.color.whrit));
		renderer.setAxesColor(getResources().getColor(R.color.whrit));
		renderer.setXLabelsColor(getResources().getColor(R.color.whrit));

		renderer.setYLabelsColor(0, getResources().getColor(R.color.whrit));
		// Zero numeric x labels leaves only the date text labels added by the chart builders.
		renderer.setXLabels(0);
		renderer.setYLabels(8);

		renderer.setXLabelsAlign(Align.LEFT);
		renderer.setYLabelsAlign(Align.RIGHT);

		// Zoom is allowed on the x axis only.
		renderer.setZoomEnabled(true, false);

		// the x range leaves room for two extra slots beyond the records
		renderer.setPanLimits(new double[] { 0, records.size() + 2, 0, 0 });
		renderer.setXLabelsPadding(10);
		renderer.setMargins(new int[] { 15, 50, 0, 0 });

		renderer.setPanEnabled(false, false);

		renderer.setZoomRate(1.1f);
		renderer.setYLabelsPadding(25);
		// With a single record, the negative spacing is used instead of 0.5.
		if (records.size() > 1) {
			renderer.setBarSpacing(0.5d);
		} else {
			renderer.setBarSpacing(-0.75d);
		}

		renderer.setMarginsColor(0x00FFFFFF);
		renderer.setBackgroundColor(Color.WHITE);

		renderer.setChartTitleTextSize(getResources().getDimension(R.dimen.skin_record_textsize));
		renderer.setShowLegend(false);

		renderer.setBarValuesColor(Color.WHITE);

	}

	private GraphicalView buildOilChart(double oil[], double oilLast[], double oilsubs[], String[] dates) {
		String[] titles1 = new String[] { "", "" };
		List<double[]> xValues = new ArrayList<double[]>();
		List<Double> yValues = new ArrayList<Double>();
		// The series order is the reverse of the moisture chart: current oil is lower and related
		// oil sits on top.
		xValues.add(oil);
		xValues.add(oilLast);

		int[] colors = new int[] { 0x66FFFFFF, Color.WHITE };
		XYMultipleSeriesRenderer renderer = ChartUtil.buildRenderer(colors);
		ChartUtil.configureRenderer(renderer, "", null, null, 0, 80, 0, 80, Color.GRAY, Color.LTGRAY);

		for (int i = 0; i < oilsubs.length; i++) {
			yValues.add(oilsubs[i]);
			renderer.addXTextLabel(i + 1, dates[i]);

		}
		// The bar labels here are the oil differences, shown with two decimals and no prefix.
		renderer.setBarValues(yValues);

		renderer.setBarValuesDecimals(2);
		renderer.setBarValuesPrefix("");

		renderer.setShowCustomTextGrid(true);

		styleChart(renderer);
		return ChartFactory.getBarChartView(this, ChartUtil.buildDataset(titles1, xValues), renderer, Type.STACKED);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// Opens the full record list for the same test kind by passing the "testname" extra
		// through.
		case R.id.show_all_record:
			Intent intent = new Intent(this, MoreRecordActivity.class);
			intent.putExtra("testname", testName);
			startActivity(intent);
			break;
		// Closes this screen.
		case R.id.skin_to_test:
			finish();
			break;
		default:
			break;
		}
	}
}
