package com.my.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.chartdemo.demo.R;

/**
 * Demo screen that feeds fixed data into the chart builder's configurer callback, then puts the
 * built chart view into the layout's chart container.
 */
public class PbaDemoActivity extends Activity {
	private ChartBuilder  chartBuilder=new ChartBuilder();
	protected ViewGroup chartContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_data);
		
		// The configurer must be set before attachChart calls build, so setupChart has to run
		// first.
		setupChart();
		attachChart();
	}
	
	public void setupChart(){
		chartBuilder.setConfigurer(new ChartBuilder.ChartConfigurer() {
			
			@Override
			public void configure(XYSeriesRenderer renderer1, XYSeries series1,
					XYSeriesRenderer renderer2, XYSeries series2, XYMultipleSeriesRenderer dataSet, XYMultipleSeriesDataset dataRenderer) {
			
				//填充历史数据绘制分割线
				series1.clear();
				// xData and yData are paired by index and the loop length comes from xData, so
				// yData must be at least as long; seven points here.
				double[] xData=new double[]{1,2,3,4,5,6,7};
				double[] yData=new double[]{10,8,10.1,8.9,11,10,10};
				int size=xData.length;
				for(int i=0;i<size;i++){
					series1.add(xData[i], yData[i]);
				}
				
				//当前体重标线
				dataSet.setYAxisMax(14.73684210526316);
				dataSet.setYAxisMin(7.6);
				dataSet.setShowTarget(true);
				dataSet.setContext(PbaDemoActivity.this);
				dataSet.setTargetValue(9.1f);
				dataSet.setTargetLineAlpha(1.0f);
				dataSet.setTargetTextSize(22);
				dataSet.setTargetText("43kg");
				dataSet.setShowMaxMin(true);
				
				
				renderer1.setColor(Color.WHITE);
				renderer1.setChartValuesTextSize(30.0f);
				renderer1.setChartValuesSpacing(20.0f);
				renderer1.setDisplayChartValuesDistance(10);
				renderer1.setLineWidth(4.0f);
				
				dataSet.setYTitle("第一轴");
				dataSet.setZoomButtonsVisible(false);
				dataSet.setShowGridX(true);
				dataSet.setChartTitle("斤");
				dataSet.setAxisTitleTextSize(12.0f);
				dataSet.setYTitle("");
				dataSet.setMargins(new int[] { 45, 60,50, 40 });
				
				dataSet.setYLabels(0);
				dataSet.setXLabels(0);
				
				dataSet.setAxesColor(Color.WHITE);
				dataSet.setApplyBackgroundColor(false);
				dataSet.setMarginsColor(0x00FFFFFF);
				dataSet.setBackgroundColor(Color.TRANSPARENT);
				dataSet.setGridColor(Color.parseColor("#66ffffff"));
				
				dataSet.setAxesColor(Color.WHITE);
				dataSet.setYLabelsColor(0, Color.WHITE);
				dataSet.setXLabelsColor(Color.WHITE);
				dataSet.setXLabels(0);
				dataSet.setXAxisMin(1.0);
				dataSet.setXAxisMax(7.0);
				dataSet.setPointSize(10.0f);
				dataSet.setShowLegend( false);
				dataSet.setShowTickMarks(true);
				dataSet.addXTextLabel(1.0, "一");
				dataSet.addXTextLabel(2.0, "二");
				dataSet.addXTextLabel(3.0, "三");
				dataSet.addXTextLabel(4.0, "四");
				dataSet.addXTextLabel(5.0, "五");
				dataSet.addXTextLabel(6.0, "六");
				dataSet.addXTextLabel(7.0, "日");
				
			}
		});
	}
	
	public void attachChart() {
		chartContainer = (ViewGroup) findViewById(R.id.chart);
		GraphicalView view = chartBuilder.build(this);
		// Clearing first means a repeated attachChart replaces the chart instead of stacking a
		// second view.
		chartContainer.removeAllViews();
		chartContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
