/*
 * Shows a person's weight and body-fat history as a two-axis line chart, with a bottom bar of
 * averages and record count, for a week, month or season chosen by tab or by swipe. onCreate and
 * every date-bar change call getDataRecord, which fetches records over HTTP. dataLogic turns them
 * into BalanceDataPoint entries in mList, keyed by weekday, day of month or day of season.
 * drawChartList and configData then hand mList to the DoubleY chart, whose callback sets the axis
 * ranges and calls configRender. getDataTarget separately loads the target weight into target,
 * which configRender reads to draw a target line; the int tag 0, 1 or 2 means week, month or
 * season throughout.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back-label clicks and the gestures fed to it from onTouchEvent; only onFling
 * acts, while the other gesture callbacks log or do nothing and return false.
 */
public class BalanceHistoryActivity extends BaseFragmentActivity_ implements GestureDetector.OnGestureListener,
        View.OnClickListener {
    private final String TAG = "balance";
    private TextView weightTextView;
    private TextView fatTextView;
    private TextView dayTextView;

    /**
     * Id of the person whose records and target are requested; when the intent extra is missing or
     * empty, onCreate skips all view binding and requests, leaving the fields below null.
     */
    private String peopleId;
    private String addTime;


    /**
     * 数据显示
     */
    private DateBarView dateBarView;
    /**
     * 显示时间选择
     */
    private SwapTabBar swapTabBar;
    /**
     * Bound and hidden in initView; nothing else in this class shows it again.
     */
    private View layoutNone;

    /**
     * 图表数据点
     */
    private List<BalanceDataPoint> mList;

    /**
     * Chart builder shared by configData and drawChartList; each configData call gives it a new
     * data listener that reads mList when filling the series. mList is rebuilt by dataLogic, or
     * replaced with a one-point placeholder in drawChartList, before a chart is built.
     */
    private DoubleY doubleY = new DoubleY();
    /**
     * 目标
     */
    private float target = 0;
    /**
     * 布局
     */
    protected ViewGroup mlayout;

    /**
     * 手势操作
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_history_data);
        peopleId = getIntent().getStringExtra("peopleId");
        addTime = getIntent().getStringExtra("addTime");
        if (!TextUtils.isEmpty(peopleId)) {
            initTitle();
            initView();
            // The first request uses tag 0 (week) and the dateBar's current start and end times.
            // The record and target requests run independently, so the target may arrive after the
            // first chart is drawn.
            int[] timeParam = dateBarView.getStatrtEndTime();
            getDataRecord(peopleId, 0, String.valueOf(timeParam[0]), String.valueOf(timeParam[1]));
            getDataTarget();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.txt_title)).setText("数据记录");
        // The back label goes to onClick, which finishes the activity.
        findViewById(R.id.txt_back).setOnClickListener(this);
    }

    /**
     * 绑定组件
     */
    private void initView() {
        weightTextView = (TextView) findViewById(R.id.txt_weight);
        fatTextView = (TextView) findViewById(R.id.txt_fat);
        dayTextView = (TextView) findViewById(R.id.txt_day);
        dateBarView = (DateBarView) findViewById(R.id.dateBar);
        swapTabBar = (SwapTabBar) findViewById(R.id.swapTabBar);
        // Tab order week, month, season matches the tag values 0, 1, 2 used by getDataRecord,
        // dataLogic and configRender.
        swapTabBar.setTitleName(new String[]{"周", "月", "季"});
        mlayout = (ViewGroup) findViewById(R.id.chart);
        // The activity is both context and listener; touches reach the detector only through
        // onTouchEvent below.
        mGestureDetector = new GestureDetector(this, this);
        layoutNone = findViewById(R.id.layout_none);
        layoutNone.setVisibility(View.GONE);
        swapTabBar.setSwapTabListener(new SwapTabBar.OnTabClickListener() {

            @Override
            public void onSwapClick(View v, int index) {
                // Only the dateBar's display index changes here; no request is sent from this
                // callback, since getDataRecord is called only from onCreate and onDateBarChange.
                Logger.logInfo(TAG, "onSwapClick + " + index);
                // 设置对应的显示格式
                dateBarView.setIndex(index);

            }
        });
        dateBarView.setOnDateBarChangeListener(new DateBarView.OnDateBarChangeListener() {

            @Override
            public void onDateBarChange(int index, Calendar nowCalender, int startTime, int endTime) {
                Logger.logInfo(TAG, "startTime: " + startTime + "  endTime:" + endTime);
                // The dateBar's index becomes the tag, so the requested count, the point keys and
                // the x-axis layout all follow the selected period.
                getDataRecord(peopleId, index, String.valueOf(startTime), String.valueOf(endTime));
            }
        });
    }

    /**
     * 设置底部栏的数据
     *
     * @param weight
     * @param fat
     * @param sumNum
     */
    private void combineBottomBar(String weight, String fat, String sumNum) {
        // Weight and fat are shown as given. The day text is record count over days in the period,
        // e.g. 3 records in a week give "3/7", while the month and season totals come from
        // PbaDateUtil for the dateBar's current calendar. An index outside 0 to 2 leaves the day
        // text unchanged.
        weightTextView.setText(weight);
        fatTextView.setText(fat);
        switch (dateBarView.getIndex()) {
            case 0:
                dayTextView.setText(sumNum + "/" + "7");// 七天
                break;
            case 1:
                dayTextView.setText(sumNum + "/" + PbaDateUtil.getSumNumMonth(dateBarView.getmCalendar().getTime()));// 月
                break;
            case 2:
                dayTextView.setText(sumNum + "/" + PbaDateUtil.getSumNumSeason(dateBarView.getmCalendar().getTime()));// 季
                break;
        }

    }

    /**
     * 自定义配置 设定默认值
     *
     * @param tag
     * @param renderer
     */
    public void configRender(int tag, XYSeriesRenderer dataset1, XYSeries lineSeries1, XYSeriesRenderer dataset2, XYSeries lineSeries2, XYMultipleSeriesRenderer renderer,
                             XYMultipleSeriesDataset seriesRenderer) {
        // target is read only here, at render time; it stays 0 until getDataTarget's response sets
        // it, and any value below 5 hides the target line.
        Logger.logInfo("balance", "-------target------" + target);
        if (target >= 5) {
            renderer.setShowTarget(true);
            renderer.setTargetValue(target);
            renderer.setTargetLineAlpha(1.0F);
            //目标提示文字
            renderer.setTargetLineWidth(getResources().getDimension(R.dimen.achart_target_line_width));
            renderer.setTargetTextSize((int) getResources().getDimension(R.dimen.achart_target_txt_size));
            // Pattern "#" rounds to a whole number, so a target of 62.6 is labelled "63kg".
            DecimalFormat df = new DecimalFormat("#");
            String character = df.format(target);
            character += "kg";
            renderer.setTargetText(character);
        } else {
            renderer.setShowTarget(false);
        }
        // Each case sets the x range on both scale 0 and scale 1, so the weight and fat lines
        // share one day axis.
        switch (tag) {
            case 0:
                // Week x values are 1 to 7, Monday to Sunday as dataLogic computes them, each
                // labelled with its weekday character.
                renderer.setXAxisMin(1.0);
                renderer.setXAxisMin(1.0, 1);
                renderer.setXAxisMax(7.0);
                renderer.setXAxisMax(7.0, 1);
                renderer.setXRoundedLabels(true);
                renderer.addXTextLabel(1.0, "一");
                renderer.addXTextLabel(2.0, "二");
                renderer.addXTextLabel(3.0, "三");
                renderer.addXTextLabel(4.0, "四");
                renderer.addXTextLabel(5.0, "五");
                renderer.addXTextLabel(6.0, "六");
                renderer.addXTextLabel(7.0, "日");
                break;
            case 1:
                // The month axis spans 1 to 31 whatever the month's length; numbers appear at 1,
                // 5, 10 up to 30, and empty labels mark the ticks between.
                renderer.setXAxisMin(1.0);
                renderer.setXAxisMin(1.0, 1);
                renderer.setXAxisMax(31.0);
                renderer.setXAxisMax(31.0, 1);
                renderer.setXRoundedLabels(false);
                renderer.clearXTextLabels();
                renderer.addXTextLabel(1.0, "1");
                renderer.addXTextLabel(3.0, "");
                renderer.addXTextLabel(5.0, "5");
                renderer.addXTextLabel(7.5, "");
                renderer.addXTextLabel(10.0, "10");
                renderer.addXTextLabel(12.5, "");
                renderer.addXTextLabel(15.0, "15");
                renderer.addXTextLabel(17.5, "");
                renderer.addXTextLabel(20.0, "20");
                renderer.addXTextLabel(22.5, "");
                renderer.addXTextLabel(25.0, "25");
                renderer.addXTextLabel(27.5, "");
                renderer.addXTextLabel(30.0, "30");
                break;
            case 2:
                // Three months are laid out as 31-day blocks on 1 to 93, matching dataLogic's
                // day-of-season key. Each block is labelled only at its middle (16, 46, 76) with
                // the matching seasonList entry plus one, followed by 月; the other labels are
                // blank ticks.
                List<Integer> seasonList = PbaDateUtil.getElemSeason(dateBarView.getmCalendar().getTime());
                renderer.setXAxisMin(1.0);
                renderer.setXAxisMin(1.0, 1);
                renderer.setXAxisMax(3 * 31.0);
                renderer.setXAxisMax(3 * 31.0, 1);
                renderer.setXRoundedLabels(false);
                renderer.clearXTextLabels();
                renderer.addXTextLabel(1.0, "");
                renderer.addXTextLabel(8.5, "");
                renderer.addXTextLabel(16.0, "" + (seasonList.get(0) + 1) + "月");
                renderer.addXTextLabel(23.5, "");
                renderer.addXTextLabel(31.0, "");
                renderer.addXTextLabel(31.0, "");
                renderer.addXTextLabel(38.5, "");
                renderer.addXTextLabel(46.0, "" + (seasonList.get(1) + 1) + "月");
                renderer.addXTextLabel(53.5, "");
                renderer.addXTextLabel(61.0, "");
                renderer.addXTextLabel(61.0, "");
                renderer.addXTextLabel(68.5, "");
                renderer.addXTextLabel(76.0, "" + (seasonList.get(2) + 1) + "月");
                renderer.addXTextLabel(83.5, "");
                renderer.addXTextLabel(91.0, "");
                break;
            default:
                break;
        }
    }

    /**
     * 配置数据
     */
    public void configData(final int tag) {
        // The listener body runs when DoubleY calls onSetCoordinateData, so it reads whatever
        // mList holds at that moment; mList must be non-empty then, because getMaxMin reads
        // element 0.
        doubleY.setInitDataListener(new DoubleY.OnInitDataListener() {

            @Override
            public void onSetCoordinateData(XYSeriesRenderer dataset1, XYSeries lineSeries1, XYSeriesRenderer dataset2,
                                            XYSeries lineSeries2, XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset seriesRenderer) {
                // Clearing first drops points from any earlier fill of these series; each point is
                // (day, value), with weight in series 1 and fat in series 2.
                lineSeries1.clear();
                lineSeries2.clear();
                double[] soure = new double[mList.size()];// 存放数据的数组
                double[] soure2 = new double[mList.size()];// 存放数据的数组
                double[] sourex = new double[mList.size()];// 存放数据的数组
                for (int i = 0; i < mList.size(); i++) {
                    sourex[i] = mList.get(i).getDay();
                    soure[i] = mList.get(i).getWeight();
                    soure2[i] = mList.get(i).getFat();
                    lineSeries1.add(mList.get(i).getDay(), mList.get(i).getWeight());
                    lineSeries2.add(mList.get(i).getDay(), mList.get(i).getFat());
                }
                double[] minMax = getMaxMin(soure);
                // 设定大小值到坐标系主刻度
                double between = Math.abs(minMax[1] - minMax[0]);// 用于最大最小值之间的差值
                double max = minMax[1] + between * 0.1;
                double min = minMax[0] - Math.abs(minMax[1] - minMax[0]) - 2 * between * 0.1;
                // A non-positive minimum or maximum, as with drawChartList's -1 placeholder, is
                // treated as no data and collapses the weight axis to -1..-1.
                if (minMax[0] <= 0 || minMax[1] <= 0) {
                    // 无数据
                    renderer.setYAxisMin(-1.0);
                    renderer.setYAxisMax(-1.0);
                } else {
                    // Equal weights give zero spread, so the axis runs from 0 to value/0.75,
                    // placing the flat line at three quarters of the height: 60 gives 0..80.
                    if (minMax[0] == minMax[1]) {
                        Logger.logInfo("balance", "minMax[0] == minMax[1]" + minMax[0]);
                        renderer.setYAxisMin(0.0);
                        renderer.setYAxisMax(minMax[0] / 0.75);
                    } else {
                        renderer.setYAxisMin(min);
                        renderer.setYAxisMax(max);
                    }
                }
                double[] minMaxY2 = getMaxMin(soure2);
                // The fat scale is padded the other way, 1.2 of the spread above and 0.1 below,
                // keeping the fat line low: fats 20 and 25 give spread 5, max 25 + 5 + 1 = 31, min
                // 19.5.
                between = Math.abs(minMaxY2[1] - minMaxY2[0]);// 用于最大最小值之间的差值
                max = minMaxY2[1] + between + 2 * between * 0.1;
                min = minMaxY2[0] - between * 0.1;
                // Non-positive fat extremes collapse scale 1 to 0..0.
                if (minMaxY2[0] <= 0 || minMaxY2[1] <= 0) {
                    // 无数据
                    renderer.setYAxisMin(0.0, 1);
                    renderer.setYAxisMax(0.0, 1);
                } else {
                    // Equal fat values give 0 to value/0.25, putting the flat line at a quarter of
                    // the height: 20 gives 0..80.
                    if (minMaxY2[0] == minMaxY2[1]) {
                        Logger.logInfo("balance", "minMaxY2[0] == minMaxY2[1]" + minMaxY2[0]);
                        renderer.setYAxisMin(0.0, 1);
                        renderer.setYAxisMax(minMaxY2[0] / 0.25, 1);// 比例
                    } else {
                        renderer.setYAxisMin(min, 1);
                        renderer.setYAxisMax(max, 1);
                    }
                }

                // configRender runs after the y ranges are set, adding the target line and the x
                // labels for this tag.
                configRender(tag, dataset1, lineSeries1, dataset2, lineSeries2, renderer,
                        seriesRenderer);
            }
        });
        // getLineView remains only for a tag outside 0 to 2; week uses the point-line view, and
        // month and season use the max-min line view.
        org.achartengine.GraphicalView view = doubleY.getLineView(this);
        switch (tag) {
            case 0:
                view = doubleY.getPointLineView(this);
                break;
            case 1:
                view = doubleY.getMaxMinLineView(this);
                break;
            case 2:
                view = doubleY.getMaxMinLineView(this);
                break;
        }
        // Removing the old children first keeps exactly one chart in the container.
        mlayout.removeAllViews();
        mlayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * 获得最大最小值
     *
     * @param source
     * @return
     */
    public double[] getMaxMin(double[] source) {
        // A single pass seeded from element 0 returns {min, max}; an empty array would throw,
        // which drawChartList's placeholder prevents on the chart path.
        double max = source[0];
        double min = source[0];
        for (double elem : source) {
            if (elem < min)
                min = elem;
            if (elem > max)
                max = elem;
        }
        Logger.logInfo("balance", "min:  " + min + "  max:  dst" + max);
        return new double[]{min, max};
    }

    /**
     * 绘制图表
     *
     * @param mListt 数据源
     */
    public void drawChartList(int tag, List<BalanceDataPoint> mListt) {
        // A null or empty list is replaced by one placeholder point with day -10 and weight, fat
        // and bmr -1, which is also stored in mList so the chart listener always has a value. The
        // -1 values steer configData into its no-data axis ranges, and day -10 lies left of every
        // x-axis minimum of 1. A non-empty list is not stored; the caller in this class passes
        // mList itself.
        org.achartengine.GraphicalView view = null;
        final double[] minMaxY2;
        if (mListt == null || mListt.size() == 0) {
            mListt = new ArrayList<BalanceDataPoint>();
            this.mList = mListt;
            BalanceDataPoint initData = new BalanceDataPoint();
            initData.day = -10;
            initData.fat = -1;
            initData.bmr = -1;
            initData.weight = -1;
            mListt.add(initData);
        }
        double[] sourcex = new double[mListt.size()];// 存放数据的数组
        double[] soure = new double[mListt.size()];// 存放数据的数组
        for (int i = 0; i < mListt.size(); i++) {
            sourcex[i] = mListt.get(i).day;
            soure[i] = mListt.get(i).weight;
        }
        minMaxY2 = getMaxMin(soure);
        configData(tag);
        view = doubleY.getLineView(this);
        switch (tag) {
            case 0:
                view = doubleY.getPointLineView(this);
                break;
            case 1:
                view = doubleY.getMaxMinLineView(this);
                break;
            case 2:
                view = doubleY.getMaxMinLineView(this);
                break;
        }
        mlayout.removeAllViews();
        mlayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Only the title's back label is registered with this listener.
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
        }

    }

    /**
     * 获取人员数据信息 0周 1月 2季
     */
    private void getDataRecord(String peopleId, final int tag, String startTime, String endTime) {
        // The loading dialog stays up until the success or error callback dismisses it. Parameters
        // ask for page 1 with a count equal to the period's maximum number of points: 7 for a
        // week, 31 for a month, 93 for a season; any other tag adds no count.
        final LoadDialog loadingDialog = new LoadDialog(this, R.style.dialog_transparent);
        loadingDialog.show();

        RequestQueue queue = RequestManager.getQueue();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.scale.example:8002/api/record/list");
        apiRequest.addParam("people_id", peopleId);
        apiRequest.addParam("start_time", startTime);
        apiRequest.addParam("end_time", endTime);
        apiRequest.addParam("page", "1");
        switch (tag) {
            case 0:
                apiRequest.addParam("count", "7");
                break;
            case 1:
                apiRequest.addParam("count", "31");
                break;
            case 2:
                apiRequest.addParam("count", "93");

                break;
        }
        StringRequest request = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        loadingDialog.dismiss();

                        // An empty body resets the bar to zeros and draws the placeholder chart,
                        // using the tab bar's current index rather than this request's tag.
                        if (VolleyManager.getInstance().isEmptyResponse(arg0)) {
                            Logger.logInfo("balance", "data is empty");
                            combineBottomBar("0.0", "0.0", "0");
                            drawChartList(swapTabBar.getIndex(), null);
                        } else {
                            mlayout.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            // Gson parses the body as a JSON array of BalanceAnalyEntity;
                            // dataLogic then rebuilds mList from it before drawChartList reads it.
                            List<BalanceAnalyEntity> tmpList = gson.fromJson(arg0, new TypeToken<List<BalanceAnalyEntity>>() {
                            }.getType());
                            Logger.logInfo(TAG, "tmpList.size() = " + tmpList.size() + "  tmpList: " + tmpList.toString());
                            double[] result = dataLogic(tag, tmpList);
                            double weight = result[0];
                            double fat = result[1];
                            double sumNum = result[2];
                            drawChartList(tag, mList);
                            // Averages divide the sums by dataLogic's count and format with "#.0":
                            // a weight sum of 181.5 over 3 gives "60.5", and a value below 1 loses
                            // its leading zero, so 0.5 shows as ".5".
                            combineBottomBar(new DecimalFormat("#.0").format(weight / sumNum),
                                    new DecimalFormat("#.0").format(fat / sumNum), new DecimalFormat("#").format(sumNum));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On failure only the dialog is dismissed; the chart and the bottom bar keep their
                // previous content.
                Logger.logError("balance", "error get data");
                loadingDialog.dismiss();
            }
        });
        queue.add(request);
    }

    /**
     * 数据的处理
     *
     * @param tag
     * @param tmpList
     * @return
     */
    private double[] dataLogic(int tag, List<BalanceAnalyEntity> tmpList) {
        // Replaces mList with one point per record and returns {weight sum, fat sum, count}; the
        // count is the full response size, even though each period reads at most 7, 31 or 93
        // records. Each day_time is in seconds, parsed as an int and multiplied by 1000L in long
        // arithmetic so the milliseconds do not overflow int.
        mList = new ArrayList<BalanceDataPoint>();
        double weightSum = 0;
        double fatSum = 0;
        int num = tmpList.size();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.clear();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Logger.logDebug(TAG, "------tag-------" + tag);
        switch (tag) {
            case 0:
                for (int i = 0; (i < tmpList.size()) && (i < 7); i++) {
                    calendar.setTimeInMillis(Integer.valueOf(tmpList.get(i).getDay_time()) * 1000L);
                    // DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7
                    // gives Monday=1 through Sunday=7, matching configRender's week labels.
                    int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (week == 0) {
                        week = 7;
                    }
                    Logger.logInfo(TAG, "calendar: week " + week);
                    weightSum += Double.parseDouble(tmpList.get(i).getRecord_weight());
                    fatSum += Double.parseDouble(tmpList.get(i).getRecord_fat());

                    BalanceDataPoint mBalanceDataPoint = new BalanceDataPoint();
                    mBalanceDataPoint.day = week;
                    mBalanceDataPoint.weight = Double.parseDouble(tmpList.get(i).getRecord_weight());
                    mBalanceDataPoint.fat = Double.parseDouble(tmpList.get(i).getRecord_fat());
                    mBalanceDataPoint.bmr = Double.parseDouble(tmpList.get(i).getRecord_bmr());
                    mList.add(mBalanceDataPoint);
                }
                // Sorting uses BalanceDataPoint's natural order, so the line series receive points
                // in that order.
                Collections.sort(mList);
                break;
            case 1:
                for (int i = 0; (i < tmpList.size()) && (i < 31); i++) {
                    calendar.setTimeInMillis(Integer.valueOf(tmpList.get(i).getDay_time()) * 1000L);
                    // Day of month, 1 to 31, is the x value on the month axis.
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    Logger.logInfo(TAG, "calendar: day_of_moth " + dayOfMonth);
                    weightSum += Double.parseDouble(tmpList.get(i).getRecord_weight());
                    fatSum += Double.parseDouble(tmpList.get(i).getRecord_fat());
                    BalanceDataPoint mBalanceDataPoint = new BalanceDataPoint();
                    mBalanceDataPoint.day = dayOfMonth;
                    mBalanceDataPoint.weight = Double.parseDouble(tmpList.get(i).getRecord_weight());
                    mBalanceDataPoint.fat = Double.parseDouble(tmpList.get(i).getRecord_fat());
                    mBalanceDataPoint.bmr = Double.parseDouble(tmpList.get(i).getRecord_bmr());
                    mList.add(mBalanceDataPoint);
                }
                Collections.sort(mList);
                break;
            case 2:
                for (int i = 0; (i < tmpList.size()) && (i < 31 * 3); i++) {
                    calendar.setTimeInMillis(Integer.valueOf(tmpList.get(i).getDay_time()) * 1000L);
                    // PbaDateUtil supplies the day's position within its season, used as the x
                    // value on the 1 to 93 axis.
                    int dayOfSeason = PbaDateUtil.getCurrentNumDayOfSeason(calendar.getTime());
                    Logger.logInfo(TAG, "calendar: day_of_season " + dayOfSeason);
                    weightSum += Double.parseDouble(tmpList.get(i).getRecord_weight());
                    fatSum += Double.parseDouble(tmpList.get(i).getRecord_fat());
                    BalanceDataPoint mBalanceDataPoint = new BalanceDataPoint();
                    mBalanceDataPoint.day = dayOfSeason;
                    mBalanceDataPoint.weight = Double.parseDouble(tmpList.get(i).getRecord_weight());
                    mBalanceDataPoint.fat = Double.parseDouble(tmpList.get(i).getRecord_fat());
                    mBalanceDataPoint.bmr = Double.parseDouble(tmpList.get(i).getRecord_bmr());
                    mList.add(mBalanceDataPoint);
                }
                Collections.sort(mList);
                break;
        }
        return new double[]{weightSum, fatSum, num};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are detected from touches that reach the activity itself, and the default touch
        // handling still runs afterwards.
        this.mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        Logger.logInfo("balance", "-----------onDown-------------");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.logInfo("balance", "-----------手势滑动-------------");
        // A fling counts when the end point is more than 50 px from the start horizontally, with
        // any nonzero horizontal velocity. A left fling clicks the dateBar's next arrow and a
        // right fling its up arrow, moving to the next or previous period; any exception from the
        // click is swallowed, and false is returned either way.
        if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0) {
            // 向左
            Logger.logInfo("balance", "-----------向左-------------");
            try {
                dateBarView.getNextImageView().performClick();
            } catch (Exception e) {

            }
        } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0) {
            // 向右
            Logger.logInfo("balance", "-----------向右-------------");
            try {
                dateBarView.getUpImageView().performClick();
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        Logger.logInfo("balance", "-----------onLongPress-------------");
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * 获取目标
     */
    private void getDataTarget() {
        // Runs without a loading dialog; on success the parsed target_weight becomes target, while
        // an error, an empty body or malformed JSON leaves target unchanged.
        RequestQueue queue = RequestManager.getQueue();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.scale.example:8002/api/target/get/");
        apiRequest.addParam("people_id", peopleId);
        StringRequest request = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        // The target field holds a JSON string that is parsed a second time.
                        // target_weight is read with Float.parseFloat, which accepts whole and
                        // fractional number strings.
                        if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
                            try {
                                JSONObject jb = new JSONObject(arg0);
                                String target = jb.optString("target");

                                if (!TextUtils.isEmpty(target)) {
                                    JSONObject temp = new JSONObject(target);
                                    String weight = temp.optString("target_weight");
                                    if (!TextUtils.isEmpty(weight)) {
                                        BalanceHistoryActivity.this.target = Float.parseFloat(weight);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.logError("balance", "json null or error");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Logger.logError("balance", "获取目标失败： " + arg0.getErrMsg());
            }
        });
        queue.add(request);
    }
}
