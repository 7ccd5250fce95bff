package com.my.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import org.achartengine.b.g;
import org.achartengine.b.h;
import org.achartengine.b_2;
import org.achartengine.c.e;
import org.achartengine.c.f;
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
			public void configure(f renderer1, h series1,
					f renderer2, h series2, e dataSet, g dataRenderer) {
			
				//填充历史数据绘制分割线
				series1.c();
				// xData and yData are paired by index and the loop length comes from xData, so
				// yData must be at least as long; seven points here.
				double[] xData=new double[]{1,2,3,4,5,6,7};
				double[] yData=new double[]{10,8,10.1,8.9,11,10,10};
				int size=xData.length;
				for(int i=0;i<size;i++){
					series1.a(xData[i], yData[i]);
				}
				
				//当前体重标线
				dataSet.d(14.73684210526316);
				dataSet.c(7.6);
				dataSet.n(true);
				dataSet.a(PbaDemoActivity.this);
				dataSet.i(9.1f);
				dataSet.h(1.0f);
				dataSet.g(22);
				dataSet.b("43kg");
				dataSet.m(true);
				
				
				renderer1.a(Color.WHITE);
				renderer1.a(30.0f);
				renderer1.b(20.0f);
				renderer1.b(10);
				renderer1.c(4.0f);
				
				dataSet.e("第一轴");
				dataSet.c(false);
				dataSet.d(true);
				dataSet.a("斤");
				dataSet.a(12.0f);
				dataSet.e("");
				dataSet.a(new int[] { 45, 60,50, 40 });
				
				dataSet.w(0);
				dataSet.u(0);
				
				dataSet.c(Color.WHITE);
				dataSet.a(false);
				dataSet.x(0x00FFFFFF);
				dataSet.b(0);
				dataSet.y(Color.parseColor("#66ffffff"));
				
				dataSet.c(Color.WHITE);
				dataSet.a(0, Color.WHITE);
				dataSet.C(Color.WHITE);
				dataSet.u(0);
				dataSet.a(1.0);
				dataSet.b(7.0);
				dataSet.m(10.0f);
				dataSet.g( false);
				dataSet.f(true);
				dataSet.a(1.0, "一");
				dataSet.a(2.0, "二");
				dataSet.a(3.0, "三");
				dataSet.a(4.0, "四");
				dataSet.a(5.0, "五");
				dataSet.a(6.0, "六");
				dataSet.a(7.0, "日");
				
			}
		});
	}
	
	public void attachChart() {
		chartContainer = (ViewGroup) findViewById(R.id.chart);
		b_2 view = chartBuilder.build(this);
		// Clearing first means a repeated attachChart replaces the chart instead of stacking a
		// second view.
		chartContainer.removeAllViews();
		chartContainer.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
