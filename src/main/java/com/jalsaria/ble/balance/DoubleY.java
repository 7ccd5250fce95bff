package com.jalsaria.ble.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.android.pba.R;
import com.android.pba.UIApplication;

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
	public XYSeries mCurrentSeries;
	public XYSeriesRenderer mCurrentRenderer = new XYSeriesRenderer();
	//X、Y轴样式、坐标系、点
	public XYSeriesRenderer xySeriesRenderer0 = new XYSeriesRenderer();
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
	
	protected final double barSpace = 0.6f;
	protected final double zoomY = 1.1;
	
	public DoubleY() {
		super();
		demoData();
		configXySeries();
		config();
		configRendererDefault();
		initCoordinate();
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
		return (int) UIApplication.getInstance().getResources().getDimension(id);
	}
	
	private void initBalanceLine(XYSeriesRenderer xySeriesRenderer0,
			XYSeries xySeries0, XYSeriesRenderer xySeriesRenderer1, XYSeries xySeries1, XYMultipleSeriesRenderer mRenderer, XYMultipleSeriesDataset mDataset) {
		
		xySeries0.c();
		double[] balanceXValues = new double[] { 1};
		double[] balanceYValues = new double[] { 10.5};
		for (int k = 0, len0 = balanceXValues.length; k < len0; k++) {
			xySeries0.a(balanceXValues[k], balanceYValues[k]);
		}
		xySeriesRenderer0.a(UIApplication.getInstance().getResources().getColor(R.color.balance_achart_yellow));
		xySeriesRenderer0.a(true);
		xySeriesRenderer0.b(10);
		xySeriesRenderer0.a((float)getpx(R.dimen.achart_txt));
		xySeriesRenderer0.b((float)getpx(R.dimen.achart_space));
		xySeriesRenderer0.c((float)getpx(R.dimen.achart_line_width));
		xySeriesRenderer0.a(PointStyle.CIRCLE);
		
		xySeriesRenderer1.a(Color.WHITE);
		xySeriesRenderer1.a(true);
		xySeriesRenderer1.b(10);
		xySeriesRenderer1.a((float)getpx(R.dimen.achart_txt));
		xySeriesRenderer1.b((float)getpx(R.dimen.achart_space));
		xySeriesRenderer1.c((float)getpx(R.dimen.achart_line_width));
		xySeriesRenderer1.a(PointStyle.CIRCLE);
		
		//设置共有属性
		mRenderer.m((float)getpx(R.dimen.achart_point));//顶点样式
		mRenderer.a((float)getpx(R.dimen.achart_txt));//坐标标题size
		
		int top = getpx(R.dimen.achart_margin_top);
		int left = getpx(R.dimen.achart_margin_left);
		int bottom = getpx(R.dimen.achart_margin_bottom);
		int right = getpx(R.dimen.achart_margin_right);
		mRenderer.a(new int[] { top, left, bottom, right });// 上左下右
		mRenderer.c(false);
		mRenderer.d(true);
		mRenderer.a("");
		mRenderer.e("");
		mRenderer.b("",1);//name
		mRenderer.w(0);
		mRenderer.w(0);
		mRenderer.u(0);
		mRenderer.c(Color.WHITE);
		mRenderer.a(false);
		mRenderer.x(0x00FFFFFF);
		
		mRenderer.b(-1);
		mRenderer.c(5.0);
		mRenderer.d(13.0);
		mRenderer.y(Color.parseColor(""));//beijing
		mRenderer.c(-1);
		mRenderer.a(0, -1);// 设置X轴标题左边的留白，
		mRenderer.C(-1);//坐标颜色
		mRenderer.u(0);
		
		mRenderer.a(1.0);
		mRenderer.b(7.0);
		mRenderer.g(false);
		
		mRenderer.f(true);//x轴刻度
		mRenderer.a(1.0, "");
		mRenderer.a(2.0, "");
		mRenderer.a(3.0, "");
		mRenderer.a(4.0, "");
		mRenderer.a(5.0, "");
		mRenderer.a(6.0, "");
		mRenderer.a(7.0, "");
	}

	/**
	 * 设置数据
	 */
	private void demoData() {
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
		mRenderer.j((float)getpx(R.dimen.achart_txt));//坐标数字
		mRenderer.a((float)getpx(R.dimen.achart_txt));//坐标标题
		mRenderer.b((float)getpx(R.dimen.achart_txt));//name
		mRenderer.c((float)getpx(R.dimen.achart_txt));//value
		mRenderer.f(0);
		mRenderer.x(0xFFF3F3F3);//图表背景
		mRenderer.a(true);//缩放
		mRenderer.b(0xFFF3F3F3);//图背景
		mRenderer.a(title);
		mRenderer.d(xTitle);
		mRenderer.l(angle);
		mRenderer.e(yTitle);
		mRenderer.a(xMin);
		mRenderer.b(xMax);
		mRenderer.c(yMin);
		mRenderer.d(yMax);
		mRenderer.c(axesColor);
		mRenderer.d(labelsColor);
		mRenderer.u(xLabelNums);
		mRenderer.w(yLabelNums);
		mRenderer.e(true);
		mRenderer.a(Paint.Align.CENTER);
		mRenderer.b(Paint.Align.RIGHT);
		mRenderer.b("", 0);
		mRenderer.b("", 1);
		mRenderer.j(false);
		mRenderer.b(false, false);
	}

	/**
	 * 坐标系初始化
	 */
	private void initCoordinate() {
		xySeriesRenderer0.a(Color.GREEN);
		mRenderer.a(0, xySeriesRenderer0);
		mDataset.a(xySeries0);

		xySeriesRenderer1.a(Color.RED);
		mRenderer.a(1, xySeriesRenderer1);
		mDataset.a(xySeries1);
	}

	/**
	 * 设置两个坐标系的数据
	 */
	public void configXySeries() {
		double[] xValues0 = xList.get(0);
		double[] yValues0 = yList.get(0);
		for (int k = 0, len0 = xValues0.length; k < len0; k++) {
			xySeries0.a(xValues0[k], yValues0[k]);
		}

		double[] xValues1 = xList.get(1);
		double[] yValues1 = yList.get(1);
		for (int k = 0, len1 = xValues1.length; k < len1; k++) {
			xySeries1.a(xValues1[k], yValues1[k]);
		}
	}

	/**
	 * 对坐标系进行配置
	 */
	public void config() {
		
		mRenderer.a(Paint.Align.RIGHT, 1);
		mRenderer.b(Paint.Align.LEFT, 1);
		
		mRenderer.c(0.0, 1);
		mRenderer.d(30.0, 1);
		
		mRenderer.a(5.0, 1);
		mRenderer.b(10.0, 1);
	}

	public Intent execute(Context context) {

		Intent intent = ChartFactory.c(context, mDataset, mRenderer,
				"Average temperature");
		return intent;

	}

	public View getBarView(Context context) {
		mRenderer.e(barSpace);
		
		View view = ChartFactory.a(context, mDataset,
				mRenderer, BarChart.Type.STACKED);

		return view;
	}
	
	public View getBarView(Context context,double barSpace) {
		mRenderer.e(barSpace);
		
		View view = ChartFactory.a(context, mDataset,
				mRenderer, BarChart.Type.STACKED);

		return view;
	}

	public View getBarView(Context context,double[] xValues, double[] yValues) {
		mRenderer.e(barSpace);
		
		mCurrentSeries.c();
		for (int k = 0, len0 = xValues.length; k < len0; k++) {
			mCurrentSeries.a(xValues[k], yValues[k]);
		}
		mRenderer.d(mCurrentSeries.i() * zoomY);
		Log.d("11","getBarView");
		View view = ChartFactory.a(context, mDataset,
				mRenderer, BarChart.Type.STACKED);
		return view;
	}

	public View getBarView(Context context,double[] xValues, double[] yValues,int k) {
		mRenderer.e(barSpace);
		mRenderer.l(true);
		mCurrentSeries.c();
		for (int i = 0, len0 = xValues.length; i < len0; i++) {
			mCurrentSeries.a(xValues[i], yValues[i]);
		}
		mRenderer.a(mCurrentSeries.f()-1);
		mRenderer.d(mCurrentSeries.i() * zoomY);
		Log.d("11","getBarView");
		View view = ChartFactory.a(context, mDataset,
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
		if (null != initDataListener) {
			initDataListener.onSetCoordinateData(xySeriesRenderer0, xySeries0,xySeriesRenderer1, xySeries1, mRenderer, mDataset);
		}
		GraphicalView lineView = ChartFactory.b(context,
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
			xySeriesRenderer0.a(PointStyle.CIRCLE);
			xySeriesRenderer1.a(PointStyle.CIRCLE);
		}
		GraphicalView lineView = ChartFactory.b(context,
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
			mRenderer.m(true);
			xySeriesRenderer0.a(PointStyle.POINT);
			xySeriesRenderer1.a(PointStyle.POINT);
		}
		GraphicalView lineView = ChartFactory.b(context,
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
		mDataset.b(mCurrentSeries);

		mCurrentSeries.c();
		for (int k = 0, len = xValues.length; k < len; k++) {
			mCurrentSeries.a(xValues[k], yValues[k]);
		}
		mDataset.a(0, mCurrentSeries);
		lineView = ChartFactory.a(context, mDataset, mRenderer);
		return lineView;
	}
	
	public GraphicalView getCloseLineView(Context context) {
		GraphicalView lineView = 
				ChartFactory.a(context, mDataset, mRenderer);
		return lineView;
	}
	
	/**
	 * 获取折线视图【需要手动调用】
	 * 
	 * @return
	 */
	public View getCloseLineView(Context context, double[] xValues, double[] yValues) {
		View lineView;
		mDataset.b(mCurrentSeries);

		mCurrentSeries.c();
		for (int k = 0, len = xValues.length; k < len; k++) {
			mCurrentSeries.a(xValues[k], yValues[k]);
		}
		mDataset.a(0, mCurrentSeries);
		lineView = ChartFactory.a(context, mDataset, mRenderer);
		return lineView;
	}

	public void setXYDatas(double[] xValues, double[] yValues) {

		xList.set(0, xValues);
		yList.set(0, yValues);
	}

	public View getTimeLineView(Context context,
			String name,	Date[] dates, double[] temperatures) {
		View lineView;

		XYMultipleSeriesDataset dataset = buildDateDataset(name,dates,temperatures);
		mRenderer.d(dataset.a(0).i() * zoomY);
		lineView = ChartFactory.a(context,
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
		for (int k = 0, len = dates.length; k < len; k++) {
			series.a(dates[k], values[k]);
		}
		dataset.a(series);
		return dataset;
	}

	private OnInitDataListener initDataListener;
	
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

	public interface OnConfigXYListener {

		public void onConfigCoordinate(XYSeriesRenderer xySeriesRenderer0,
				XYSeries xySeries0, XYSeriesRenderer xySeriesRenderer1, XYSeries xySeries1, 
				XYMultipleSeriesRenderer mRenderer, XYMultipleSeriesDataset mDataset);

	}
	
}
