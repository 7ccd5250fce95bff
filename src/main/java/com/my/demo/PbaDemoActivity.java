/*
 * Draws a sample week of weight on a line chart. onCreate first calls setupChart, which registers
 * a configurer that fills series1 with seven points and styles the renderer. It then calls
 * attachChart, which builds the GraphicalView from chartBuilder and puts it into the chart
 * container.
 */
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

public class PbaDemoActivity extends Activity {
	private ChartBuilder  chartBuilder=new ChartBuilder();
	protected ViewGroup chartContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_data);
		
		setupChart();
		attachChart();
	}
	
	public void setupChart(){
		chartBuilder.setConfigurer(new ChartBuilder.ChartConfigurer() {
			
			@Override
			public void configure(XYSeriesRenderer renderer1, XYSeries series1,
					XYSeriesRenderer renderer2, XYSeries series2, XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset) {
			
				//填充历史数据绘制分割线
				series1.clear();
				// Seven points at x 1 to 7, one for each weekday text label added at the end.
				double[] xData=new double[]{1,2,3,4,5,6,7};
				double[] yData=new double[]{10,8,10.1,8.9,11,10,10};
				int size=xData.length;
				for(int i=0;i<size;i++){
					series1.add(xData[i], yData[i]);
				}
				
				//当前体重标线
				renderer.setYAxisMax(14.73684210526316);
				renderer.setYAxisMin(7.6);
				renderer.setShowTarget(true);
				renderer.setContext(PbaDemoActivity.this);
				// The target line sits at y 9.1 with the text "43kg"; the value and the text are
				// set separately.
				renderer.setTargetValue(9.1f);
				renderer.setTargetLineAlpha(1.0f);
				renderer.setTargetTextSize(22);
				renderer.setTargetText("43kg");
				renderer.setShowMaxMin(true);
				
				
				renderer1.setColor(Color.WHITE);
				renderer1.setChartValuesTextSize(30.0f);
				renderer1.setChartValuesSpacing(20.0f);
				renderer1.setDisplayChartValuesDistance(10);
				renderer1.setLineWidth(4.0f);
				
				renderer.setYTitle("第一轴");
				renderer.setZoomButtonsVisible(false);
				renderer.setShowGridX(true);
				renderer.setChartTitle("斤");
				renderer.setAxisTitleTextSize(12.0f);
				// This empty title replaces the one set above, so the y axis shows no title.
				renderer.setYTitle("");
				renderer.setMargins(new int[] { 45, 60,50, 40 });
				
				// Zero numeric labels on both axes, so x shows only the text labels added below.
				renderer.setYLabels(0);
				renderer.setXLabels(0);
				
				renderer.setAxesColor(Color.WHITE);
				renderer.setApplyBackgroundColor(false);
				renderer.setMarginsColor(0x00FFFFFF);
				renderer.setBackgroundColor(Color.TRANSPARENT);
				// The grid is white with alpha 0x66, about 40% opaque.
				renderer.setGridColor(Color.parseColor("#66ffffff"));
				
				renderer.setAxesColor(Color.WHITE);
				renderer.setYLabelsColor(0, Color.WHITE);
				renderer.setXLabelsColor(Color.WHITE);
				renderer.setXLabels(0);
				// The x range 1 to 7 matches the first and last points exactly.
				renderer.setXAxisMin(1.0);
				renderer.setXAxisMax(7.0);
				renderer.setPointSize(10.0f);
				renderer.setShowLegend( false);
				renderer.setShowTickMarks(true);
				renderer.addXTextLabel(1.0, "一");
				renderer.addXTextLabel(2.0, "二");
				renderer.addXTextLabel(3.0, "三");
				renderer.addXTextLabel(4.0, "四");
				renderer.addXTextLabel(5.0, "五");
				renderer.addXTextLabel(6.0, "六");
				renderer.addXTextLabel(7.0, "日");
				
			}
		});
	}
	
	public void attachChart() {
		chartContainer = (ViewGroup) findViewById(R.id.chart);
		GraphicalView view = chartBuilder.build(this);
		// Old children are removed first, so a second call replaces the chart instead of adding
		// another.
		chartContainer.removeAllViews();
		chartContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
