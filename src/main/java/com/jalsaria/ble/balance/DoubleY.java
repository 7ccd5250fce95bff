/*
 * Holds one achartengine dataset and a two-scale renderer for two XY series, and builds line,
 * scatter, stacked-bar and time chart views, or an Intent, from them. The constructor's steps
 * depend on their order: demoData fills the axis fields and sample lists, configXySeries appends
 * the samples to both series, config sets up the second Y scale, configRendererDefault copies the
 * fields into the renderer, initCoordinate registers series and renderers, and initBalanceLine
 * overrides much of that styling and cuts series 0 to one point. All views share mRenderer, so
 * spacing or axis limits set by one call carry into later views. Optional listeners can fill or
 * restyle the chart objects before a line view is built.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DoubleY {

	//数据
	public XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	//图表样式
	public XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
	/**
	 * Refilled by the getBarView, getLineView and getCloseLineView overloads that take arrays;
	 * this class never assigns it, so a caller must set it before using them.
	 */
	public XYSeries mCurrentSeries;
	public XYSeriesRenderer mCurrentRenderer = new XYSeriesRenderer();
	//X、Y轴样式、坐标系、点
	public XYSeriesRenderer xySeriesRenderer0 = new XYSeriesRenderer();
	/**
	 * Scale 0 plots against the left Y axis; xySeries1 uses scale 1, the right-hand axis set up in
	 * config.
	 */
	public XYSeries xySeries0 = new XYSeries("",0);
	public XYSeriesRenderer xySeriesRenderer1 = new XYSeriesRenderer();
	public XYSeries xySeries1 = new XYSeries("",1);
	
	//图表名称
	protected String title = "";
	
	//X、Y轴名称
	public String xTitle;
	protected String yTitle;
	
	//X、Y轴取值范围
	protected double xMin;
	protected double xMax;
	protected double yMin;
	protected double yMax;
	//范围限制
	protected double[] panLimits = new double[4];
	protected double[] zoomLimits = new double[4];
	//外边距
	protected int[] margins = new int[4];
	//坐标轴颜色、坐标交点显示颜色
	protected int axesColor;
	protected int labelsColor;
	//注释线
	protected String lineTitle = "space";
	
	protected List<double[]> xList;
	protected List<double[]> yList;
	protected int xLabelNums = 10;
	protected int yLabelNums = 10;
	protected float angle = 0;
	public int lineColor ;
	
	/**
	 * Spacing applied by the getBarView overloads that take no spacing argument.
	 */
	protected final double barSpace = 0.6f;
	/**
	 * Headroom factor for the largest Y value, e.g. a maximum of 80 gives an axis top of 88.
	 */
	protected final double zoomY = 1.1;
	
	public DoubleY() {
		super();
		demoData();
		configXySeries();
		config();
		configRendererDefault();
		initCoordinate();
		// Runs last so its colours, ranges and label settings win; moved earlier, the green and
		// red series and the -1 to 15 axes from the earlier steps would show.
		initBalanceLine(xySeriesRenderer0, xySeries0, 
				xySeriesRenderer1, xySeries1, mRenderer, mDataset);
	}
	
	/**
	 * @Description:根据dimens值得到px值
	 * 
	 * @param id
	 * @return
	 */
	private int getpx(int id){
		// getDimension returns pixels for the current display as a float; the cast truncates, e.g.
		// 12.75 becomes 12.
		return (int) UIApplication.getInstance().getResources().getDimension(id);
	}
	
	private void initBalanceLine(XYSeriesRenderer xySeriesRenderer0,
			XYSeries xySeries0, XYSeriesRenderer xySeriesRenderer1, XYSeries xySeries1, XYMultipleSeriesRenderer mRenderer, XYMultipleSeriesDataset mDataset) {
		
		// Drops the ten sample points configXySeries added, leaving series 0 with the single point
		// (1, 10.5), while series 1 keeps its samples.
		xySeries0.clear();
		double[] balanceXValues = new double[] { 1};
		double[] balanceYValues = new double[] { 10.5};
		for (int k = 0, len0 = balanceXValues.length; k < len0; k++) {
			xySeries0.add(balanceXValues[k], balanceYValues[k]);
		}
		xySeriesRenderer0.setColor(UIApplication.getInstance().getResources().getColor(R.color.balance_achart_yellow));
		xySeriesRenderer0.setDisplayChartValues(true);
		xySeriesRenderer0.setDisplayChartValuesDistance(10);
		xySeriesRenderer0.setChartValuesTextSize((float)getpx(R.dimen.achart_txt));
		xySeriesRenderer0.setChartValuesSpacing((float)getpx(R.dimen.achart_space));
		xySeriesRenderer0.setLineWidth((float)getpx(R.dimen.achart_line_width));
		xySeriesRenderer0.setPointStyle(PointStyle.CIRCLE);
		
		xySeriesRenderer1.setColor(Color.WHITE);
		xySeriesRenderer1.setDisplayChartValues(true);
		xySeriesRenderer1.setDisplayChartValuesDistance(10);
		xySeriesRenderer1.setChartValuesTextSize((float)getpx(R.dimen.achart_txt));
		xySeriesRenderer1.setChartValuesSpacing((float)getpx(R.dimen.achart_space));
		xySeriesRenderer1.setLineWidth((float)getpx(R.dimen.achart_line_width));
		xySeriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		
		//设置共有属性
		mRenderer.setPointSize((float)getpx(R.dimen.achart_point));//顶点样式
		mRenderer.setAxisTitleTextSize((float)getpx(R.dimen.achart_txt));//坐标标题size
		
		int top = getpx(R.dimen.achart_margin_top);
		int left = getpx(R.dimen.achart_margin_left);
		int bottom = getpx(R.dimen.achart_margin_bottom);
		int right = getpx(R.dimen.achart_margin_right);
		mRenderer.setMargins(new int[] { top, left, bottom, right });// 上左下右
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setShowGridX(true);
		mRenderer.setChartTitle("");
		mRenderer.setYTitle("");
		mRenderer.setYTitle("",1);//name
		// Zero label counts turn off the automatic numeric labels, so the X axis shows only the
		// text labels added at 1 to 7.
		mRenderer.setYLabels(0);
		mRenderer.setYLabels(0);
		mRenderer.setXLabels(0);
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setApplyBackgroundColor(false);
		mRenderer.setMarginsColor(0x00FFFFFF);
		
		mRenderer.setBackgroundColor(Color.WHITE);
		// These override the scale-0 ranges from configRendererDefault; scale 1 keeps the 0 to 30
		// Y range and 5 to 10 X range from config.
		mRenderer.setYAxisMin(5.0);
		mRenderer.setYAxisMax(13.0);
		mRenderer.setGridColor(Color.parseColor(""));//beijing
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setYLabelsColor(0, Color.WHITE);// 设置X轴标题左边的留白，
		mRenderer.setXLabelsColor(Color.WHITE);//坐标颜色
		mRenderer.setXLabels(0);
		
		mRenderer.setXAxisMin(1.0);
		mRenderer.setXAxisMax(7.0);
		mRenderer.setShowLegend(false);
		
		mRenderer.setShowTickMarks(true);//x轴刻度
		// One text label per integer position from 1 to 7 supplies the X ticks, because automatic
		// X labels are off.
		mRenderer.addXTextLabel(1.0, "");
		mRenderer.addXTextLabel(2.0, "");
		mRenderer.addXTextLabel(3.0, "");
		mRenderer.addXTextLabel(4.0, "");
		mRenderer.addXTextLabel(5.0, "");
		mRenderer.addXTextLabel(6.0, "");
		mRenderer.addXTextLabel(7.0, "");
	}

	/**
	 * 设置数据
	 */
	private void demoData() {
		// These fields reach mRenderer only when configRendererDefault copies them, so that method
		// must run after this one.
		xMin = -1;
		xMax = 15;
		yMin = -1;
		yMax = 15;
		xLabelNums = 20;
		yLabelNums = 20;
		axesColor = Color.LTGRAY;
		labelsColor = Color.LTGRAY;
		lineTitle = "blank（/blank）";
		panLimits = new double[] {0, 20, 0, 20};
		zoomLimits = new double[] {0, 1, 0, 1};
		margins = new int[]{};
		
		xList = new ArrayList<>();
		yList = new ArrayList<>();
		// Each x array pairs with the y array at the same list index; entry 0 feeds xySeries0 and
		// entry 1 feeds xySeries1.
		xList.add(new double[]{1, 2, 3, 4,5,6,7,8,9, 10});
		yList.add(new double[] { 5, 5.1, 5.2, 6, 6.7, 6.8, 3, 8, 9, 2 });
		xList.add(new double[]{1, 2, 3, 4,5,6,7,8,9, 10});
		yList.add(new double[] {12,14, 15, 13, 17, 16,13,18,19,12});
	}
	
	/**
	 * @Description:配置曲线默认共有属性
	 * 
	 */
	private void configRendererDefault(){
		mRenderer.setLabelsTextSize((float)getpx(R.dimen.achart_txt));//坐标数字
		mRenderer.setAxisTitleTextSize((float)getpx(R.dimen.achart_txt));//坐标标题
		mRenderer.setChartTitleTextSize((float)getpx(R.dimen.achart_txt));//name
		mRenderer.setLegendTextSize((float)getpx(R.dimen.achart_txt));//value
		mRenderer.setLegendHeight(0);
		mRenderer.setMarginsColor(0xFFF3F3F3);//图表背景
		mRenderer.setApplyBackgroundColor(true);//缩放
		mRenderer.setBackgroundColor(0xFFF3F3F3);//图背景
		mRenderer.setChartTitle(title);
		mRenderer.setXTitle(xTitle);
		mRenderer.setXLabelsAngle(angle);
		mRenderer.setYTitle(yTitle);
		mRenderer.setXAxisMin(xMin);
		mRenderer.setXAxisMax(xMax);
		mRenderer.setYAxisMin(yMin);
		mRenderer.setYAxisMax(yMax);
		mRenderer.setAxesColor(axesColor);
		mRenderer.setLabelsColor(labelsColor);
		mRenderer.setXLabels(xLabelNums);
		mRenderer.setYLabels(yLabelNums);
		mRenderer.setShowGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYTitle("", 0);
		mRenderer.setYTitle("", 1);
		mRenderer.setClickEnabled(false);
		mRenderer.setPanEnabled(false, false);
	}

	/**
	 * 坐标系初始化
	 */
	private void initCoordinate() {
		xySeriesRenderer0.setColor(Color.GREEN);
		// The renderer index matches the dataset order, series 0 then series 1, so each series
		// gets its own renderer.
		mRenderer.addSeriesRenderer(0, xySeriesRenderer0);
		mDataset.addSeries(xySeries0);

		xySeriesRenderer1.setColor(Color.RED);
		mRenderer.addSeriesRenderer(1, xySeriesRenderer1);
		mDataset.addSeries(xySeries1);
	}

	/**
	 * 设置两个坐标系的数据
	 */
	public void configXySeries() {
		// Appends rather than replaces, so calling it again after setXYDatas adds the new points
		// to the old ones; each y array must be at least as long as its x array.
		double[] xValues0 = xList.get(0);
		double[] yValues0 = yList.get(0);
		for (int k = 0, len0 = xValues0.length; k < len0; k++) {
			xySeries0.add(xValues0[k], yValues0[k]);
		}

		double[] xValues1 = xList.get(1);
		double[] yValues1 = yList.get(1);
		for (int k = 0, len1 = xValues1.length; k < len1; k++) {
			xySeries1.add(xValues1[k], yValues1[k]);
		}
	}

	/**
	 * 对坐标系进行配置
	 */
	public void config() {
		
		// Scale 1 is the second Y axis, drawn on the right with its labels left-aligned beside it.
		mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		
		mRenderer.setYAxisMin(0.0, 1);
		mRenderer.setYAxisMax(30.0, 1);
		
		mRenderer.setXAxisMin(5.0, 1);
		mRenderer.setXAxisMax(10.0, 1);
	}

	public Intent execute(Context context) {

		// Intent for achartengine's own line chart activity, with the given window title; the
		// caller starts it.
		Intent intent = ChartFactory.getLineChartIntent(context, mDataset, mRenderer,
				"Average temperature");
		return intent;

	}

	public View getBarView(Context context) {
		// Stored on the shared renderer, so the spacing stays for later views built from it.
		mRenderer.setBarSpacing(barSpace);
		
		View view = ChartFactory.getBarChartView(context, mDataset,
				mRenderer, BarChart.Type.STACKED);

		return view;
	}
	
	public View getBarView(Context context,double barSpace) {
		mRenderer.setBarSpacing(barSpace);
		
		View view = ChartFactory.getBarChartView(context, mDataset,
				mRenderer, BarChart.Type.STACKED);

		return view;
	}

	public View getBarView(Context context,double[] xValues, double[] yValues) {
		mRenderer.setBarSpacing(barSpace);
		
		// Only refills mCurrentSeries, which is drawn only if it is already in mDataset; its
		// largest Y times zoomY becomes the scale-0 Y maximum.
		mCurrentSeries.clear();
		for (int k = 0, len0 = xValues.length; k < len0; k++) {
			mCurrentSeries.add(xValues[k], yValues[k]);
		}
		mRenderer.setYAxisMax(mCurrentSeries.getMaxY() * zoomY);
		Log.d("11","getBarView");
		View view = ChartFactory.getBarChartView(context, mDataset,
				mRenderer, BarChart.Type.STACKED);
		return view;
	}

	public View getBarView(Context context,double[] xValues, double[] yValues,int k) {
		mRenderer.setBarSpacing(barSpace);
		mRenderer.setDisplayValues(true);
		mCurrentSeries.clear();
		for (int i = 0, len0 = xValues.length; i < len0; i++) {
			mCurrentSeries.add(xValues[i], yValues[i]);
		}
		// Starting the axis one unit below the smallest X leaves a gap before the first bar, e.g.
		// a first X of 1 starts the axis at 0.
		mRenderer.setXAxisMin(mCurrentSeries.getMinX()-1);
		mRenderer.setYAxisMax(mCurrentSeries.getMaxY() * zoomY);
		Log.d("11","getBarView");
		View view = ChartFactory.getBarChartView(context, mDataset,
				mRenderer, BarChart.Type.STACKED);
		return view;
	}

	/**
	 * 获取折线数据1
	 * 
	 * @param context
	 * @return
	 */
	public GraphicalView getLineView(Context context) {
		// A listener may fill or restyle all six objects first; without one, the constructor's
		// data and styling are drawn as they are.
		if (null != initDataListener) {
			initDataListener.onSetCoordinateData(xySeriesRenderer0, xySeries0,xySeriesRenderer1, xySeries1, mRenderer, mDataset);
		}
		GraphicalView lineView = ChartFactory.getLineChartView(context,
				mDataset, mRenderer);
		return lineView;
	}
	
	/**
	 * 获取顶点折线视图
	 * 
	 * @param context
	 * @return
	 */
	public GraphicalView getPointLineView(Context context) {
		if (null != initDataListener) {
			initDataListener.onSetCoordinateData(xySeriesRenderer0, xySeries0,xySeriesRenderer1, xySeries1, mRenderer, mDataset);
			// Circle points are set only when a listener exists; otherwise the current point style
			// stays.
			xySeriesRenderer0.setPointStyle(PointStyle.CIRCLE);
			xySeriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		}
		GraphicalView lineView = ChartFactory.getLineChartView(context,
				mDataset, mRenderer);
		return lineView;
	}
	
	/**
	 * 获取顶点折线视图
	 * 
	 * @param context
	 * @return
	 */
	public GraphicalView getMaxMinLineView(Context context) {
		if (null != initDataListener) {
			initDataListener.onSetCoordinateData(xySeriesRenderer0, xySeries0,xySeriesRenderer1, xySeries1, mRenderer, mDataset);
			// As in getPointLineView, these settings apply only when a listener is set.
			mRenderer.setShowMaxMin(true);
			xySeriesRenderer0.setPointStyle(PointStyle.POINT);
			xySeriesRenderer1.setPointStyle(PointStyle.POINT);
		}
		GraphicalView lineView = ChartFactory.getLineChartView(context,
				mDataset, mRenderer);
		return lineView;
	}

	/**
	 * 获取折线视图【多条被包含数据需要手动调用】
	 * 
	 * @return
	 */
	public View getLineView(Context context, double[] xValues, double[] yValues) {
		View lineView;
		// Removing before re-adding stops repeated calls from listing the series twice, and
		// inserting at position 0 pairs it with the renderer at index 0; the result is a scatter
		// chart.
		mDataset.removeSeries(mCurrentSeries);

		mCurrentSeries.clear();
		for (int k = 0, len = xValues.length; k < len; k++) {
			mCurrentSeries.add(xValues[k], yValues[k]);
		}
		mDataset.addSeries(0, mCurrentSeries);
		lineView = ChartFactory.getScatterChartView(context, mDataset, mRenderer);
		return lineView;
	}
	
	public GraphicalView getCloseLineView(Context context) {
		GraphicalView lineView = 
				ChartFactory.getScatterChartView(context, mDataset, mRenderer);
		return lineView;
	}
	
	/**
	 * 获取折线视图【需要手动调用】
	 * 
	 * @return
	 */
	public View getCloseLineView(Context context, double[] xValues, double[] yValues) {
		View lineView;
		// Same steps as the array overload of getLineView: remove, refill, reinsert first, draw as
		// a scatter chart.
		mDataset.removeSeries(mCurrentSeries);

		mCurrentSeries.clear();
		for (int k = 0, len = xValues.length; k < len; k++) {
			mCurrentSeries.add(xValues[k], yValues[k]);
		}
		mDataset.addSeries(0, mCurrentSeries);
		lineView = ChartFactory.getScatterChartView(context, mDataset, mRenderer);
		return lineView;
	}

	public void setXYDatas(double[] xValues, double[] yValues) {

		// Replaces only the first data pair and leaves the series unchanged until configXySeries
		// runs.
		xList.set(0, xValues);
		yList.set(0, yValues);
	}

	public View getTimeLineView(Context context,
			String name,	Date[] dates, double[] temperatures) {
		View lineView;

		// A fresh one-series dataset, but the shared renderer, whose scale-0 Y maximum becomes
		// that series' maximum times zoomY.
		XYMultipleSeriesDataset dataset = buildDateDataset(name,dates,temperatures);
		mRenderer.setYAxisMax(dataset.getSeriesAt(0).getMaxY() * zoomY);
		lineView = ChartFactory.getTimeChartView(context,
				dataset, mRenderer, "");
		return lineView;
	}
	
	/**
	 * Builds an XY multiple dataset using the provided values.
	 * 
	 * @param title
	 *            the series title
	 * @param dates
	 *            the values for the X axis
	 * @param values
	 *            the values for the Y axis
	 * @return the XY multiple dataset
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String title, Date[] dates,
			double[] values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		TimeSeries series = new TimeSeries(title);
		// Dates and values pair by index, so values needs at least as many entries as dates.
		for (int k = 0, len = dates.length; k < len; k++) {
			series.add(dates[k], values[k]);
		}
		dataset.addSeries(series);
		return dataset;
	}

	private OnInitDataListener initDataListener;
	
	/**
	 * Called by the no-array line-view methods with both series, their renderers, the shared
	 * renderer and the dataset, so a caller can load real data.
	 */
	public interface OnInitDataListener {

		public void onSetCoordinateData(XYSeriesRenderer xySeriesRenderer0,
				XYSeries xySeries0, XYSeriesRenderer xySeriesRenderer1, XYSeries xySeries1, 
				XYMultipleSeriesRenderer mRenderer, XYMultipleSeriesDataset mDataset);

	}

	public OnInitDataListener getInitDataListener() {
		return initDataListener;
	}

	public void setInitDataListener(
			OnInitDataListener initDataListener) {
		this.initDataListener = initDataListener;
	}

	/**
	 * @return the mDataset
	 */
	public XYMultipleSeriesDataset getmDataset() {
		return mDataset;
	}

	/**
	 * @return the mRenderer
	 */
	public XYMultipleSeriesRenderer getmRenderer() {
		return mRenderer;
	}

	/**
	 * @return the xySeriesRenderer0
	 */
	public XYSeriesRenderer getXySeriesRenderer0() {
		return xySeriesRenderer0;
	}

	/**
	 * @return the xySeries0
	 */
	public XYSeries getXySeries0() {
		return xySeries0;
	}
	
	private OnConfigXYListener configXYListener;

	public OnConfigXYListener getConfigXYListener() {
		return configXYListener;
	}

	public void setConfigXYListener(OnConfigXYListener configXYListener) {
		this.configXYListener = configXYListener;
	}

	/**
	 * Takes the same six chart objects as OnInitDataListener.
	 */
	public interface OnConfigXYListener {

		public void onConfigCoordinate(XYSeriesRenderer xySeriesRenderer0,
				XYSeries xySeries0, XYSeriesRenderer xySeriesRenderer1, XYSeries xySeries1, 
				XYMultipleSeriesRenderer mRenderer, XYMultipleSeriesDataset mDataset);

	}
	
}
