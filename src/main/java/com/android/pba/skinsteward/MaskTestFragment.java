/*
 * Runs a two-stage skin moisture test around applying a face mask, using readings that arrive as
 * broadcasts from a Bluetooth sensor. StatusReceiver filters the readings and recordMoisture keeps
 * the latest plausible value. Once a value is locked in, progressTask and progressHandler animate
 * the percentage up to it, and showResult then offers saving. The first save stores the before
 * value and a skin id in shared preferences and fetches mask advice; the user then starts a
 * countdown and an alarm, and the second save shows the change and fetches an analysis.
 * restoreMaskState rebuilds the current stage from those preference keys, so every writer must use
 * the same keys.
 */
package com.android.pba.skinsteward;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.json.RecordParser;
import com.android.pba.db.CartSQLiteManager;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinMaskAnalyzeInfo;
import com.android.pba.entity.SkinMaskTipsInfo;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.wheelview.SkinWheelView;
import com.android.pba.wheelview.WheelView;
import com.android.pba.wheelview.OnWheelChangedListener;
import com.android.pba.wheelview.NumericWheelAdapter2;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaskTestFragment extends BaseFragment implements OnClickListener, OnWheelChangedListener {

    private CartSQLiteManager cartDb;
    private TextView percentText;
    private TextView hintText;
    private LinearLayout saveLayout;
    private TextView explainText;
    
    /**
     * Paired by index with impedanceTable: when a reading above 99 is locked, one random index
     * replaces percentValue with sampleValues[i] and impedanceBase with impedanceTable[i]. The
     * index is drawn from sampleValues.length, so both arrays must keep the same length.
     */
    private double[] sampleValues =new double[]{ 35.1, 35.2, 35.3, 35.4, 35.5, 35.6, 35.7, 35.8, 35.9, 35.1};
    private int[]   impedanceTable =new int[]{ 242,242,243,244,245,246,247,248,249,250};
    private Button timeButton;
    private Button shareButton;
    private TextView timerText;
    private LinearLayout timeLayout;
    private SkinWheelView timeWheel;
    private TextView processText;
    /**
     * Mask duration in minutes, set from the wheel (item index plus 3) or from server advice in
     * showTips; it sets both the countdown length and the alarm offset.
     */
    private int maskTime;

    private Handler progressHandler;
    
    /**
     * Latest reading stored by recordMoisture, which only stores values strictly between 0 and 99;
     * reset to 0 on reset and when the mask timer ends.
     */
    private double percentValue;      
    /**
     * The locked result of the current test. 0.0 means nothing is locked yet: the receiver checks
     * this before locking a value, and the count-up animation stops at this value.
     */
    private volatile double moistureValue; 
    /**
     * Step counter of the count-up animation, advanced one percent per run of progressTask.
     */
    private volatile int currentProgress;
    /**
     * Set when showResult runs, so the receiver's hints stop overwriting the result message.
     */
    private boolean testFinished;
    private TextView timeTitle1;
    private TextView timeTitle2;
    private SkinMainEntity skinEntity;
    private LoadDialog loadingDialog;
    /**
     * True when the next save is the after-mask measurement; onSaveSuccess branches on it.
     */
    private boolean hasPrevious = false;
    
    /**
     * Delay in milliseconds between animation steps, recomputed per result so the count-up takes
     * about one second.
     */
    private int sleepInterval = 100;
    /**
     * Gate for sensor readings: true before the mask timer starts and again after it ends, false
     * while the mask is applied.
     */
    private boolean notStarted = true;
    private int  dotCount = 0;
    private String skinId;
    private double beforeMoisture;
    private double afterMoisture;
    private String tagId;
    private RequestQueue requestQueue;
    private StatusReceiver statusReceiver;
    /**
     * Closed-circuit readings in the current test; without the data-ready flag, more than 5 are
     * needed before a value is locked.
     */
    private int sampleCount;
    /**
     * Mirrors setUserVisibleHint, so readings are ignored while this page is not shown.
     */
    private boolean visibleToUser;
    /**
     * Looked up by the same id as timeWheel, so both fields refer to the same view.
     */
    private SkinWheelView timeWheelView;
    private View rootView;
    private MaskCountDownTimer countDownTimer;
	/**
	 * Value sent on save; it is copied from impedanceBase when the result is locked, while
	 * impedanceBase follows each accepted reading.
	 */
	private int impedance;
	private int impedanceBase;
    
    /**
     * Stores the entity under the "info" key, which onCreate reads back.
     */
    public static MaskTestFragment newInstance(SkinMainEntity entity) {
        MaskTestFragment tf = new MaskTestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", entity);
        tf.setArguments(bundle);
        return tf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_mask_test, null);
            
        // A 1080 by 1800 screen gets an alternate layout; every other size uses the default
        // layout.
        if(UIApplication.ScreenHeight== 1800 &&UIApplication.ScreenWidth== 1080){
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_mask_test_meizu, null);
        }else{
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_mask_test, null);
        }
        
        requestQueue = RequestManager.getQueue();
        cartDb = new CartSQLiteManager(getActivity());
        tagId = getActivity().getIntent().getStringExtra("tagid");
        // Falls back to "20" when the launching intent carries no tag id or an empty one.
        if (tagId== null|| tagId.equals("")) {
            tagId = "20";
        }
        loadingDialog = new LoadDialog(getActivity());
        if(getArguments()!= null){
            skinEntity = (SkinMainEntity) getArguments().getSerializable("info");
            if(skinEntity!= null){
                // Parsed to 0 when unreadable; restoreMaskState may overwrite it with a stored
                // before value.
                beforeMoisture = TextFormatUtils.parseDoubleOrZero(skinEntity.getMoisture());    
            }
        }
                
        // initViews must run after rootView is inflated. It calls initWheel before
        // restoreMaskState because restoring sets the position of timeWheel.
        initViews();
        // Registered on the activity here and unregistered in onDestroy, so the two calls must
        // stay paired.
        registerStatusReceiver();
    }

    private void registerStatusReceiver() {
        statusReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.pba.ble.sucess");
        intentFilter.addAction("com.android.pba.ble.status");
        intentFilter.addAction("com.android.pba.openblue");
        getActivity().registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The same rootView is returned each time the view is recreated. removeAllViewsInLayout
        // detaches it from its previous parent, and it also clears every other child of that
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    private void initViews() {
        processText = (TextView) rootView.findViewById(R.id.skin_test_process);
        processText.setText("面膜前水分");
        rootView.findViewById(R.id.skin_test_save).setOnClickListener(this);
        rootView.findViewById(R.id.skin_test_reset).setOnClickListener(this);
        hintText = (TextView) rootView.findViewById(R.id.skin_test_hint);
        
        // With Bluetooth LE the hint asks the user to turn Bluetooth on; without it, the hint says
        // in red that the phone cannot be used.
        boolean support = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (support) {
			hintText.setText("请开启蓝牙");
		} else {
			hintText.setText("您的手机不支持，无法使用");
			hintText.setTextColor(getResources().getColor(R.color.red));
		}
		
        saveLayout = (LinearLayout) rootView.findViewById(R.id.save_layout);
        saveLayout.setVisibility(View.GONE);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.skin_mask_time_layout);
        timeLayout.setVisibility(View.GONE);
        timeButton = (Button) rootView.findViewById(R.id.skin_mask_time_button);
        timeButton.setOnClickListener(this);
        shareButton = (Button) rootView.findViewById(R.id.skin_share);
        shareButton.setOnClickListener(this);
        explainText = (TextView) rootView.findViewById(R.id.skin_test_explain);
        timerText = (TextView) rootView.findViewById(R.id.skin_mask_down_timer);
        timeWheelView = (SkinWheelView) rootView.findViewById(R.id.skin_test_mask_time);
        timeTitle1 = (TextView) rootView.findViewById(R.id.skin_test_mask_time_title1);
        timeTitle2 = (TextView) rootView.findViewById(R.id.skin_test_mask_time_title2);
        percentText = (TextView) rootView.findViewById(R.id.skin_test_wet_value);

        // Handles each animation step sent by progressTask. A step below the locked integer value
        // and below 80 is displayed and the next step is posted; reaching either limit calls
        // showResult, which shows the exact value. Example: 42.7 shows 1% to 41%, then step 42
        // shows "42.7%".
        progressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.arg1 >= (int)moistureValue){
                    showResult();
                }else if (msg.arg1 < 80) {
                    percentText.setText(msg.arg1+ "%");
                    progressHandler.post(progressTask);
                }else{
                    showResult();
                }
                super.handleMessage(msg);
            }
        };
        
        initWheel();
        
        if(skinEntity!= null && skinEntity.getTips()!= null){
            explainText.setText(skinEntity.getTips().getTip_defaults());    
        }
        
        // The restored stage may replace the default tip and view visibility set above.
        restoreMaskState();
    }

    /**
     * A before measurement counts only if it was saved less than 30 minutes (1,800,000 ms) ago;
     * otherwise skinId stays null and the mask keys are cleared.
     */
    private void restoreMaskState() {
        Log.i("masktest4", "maskingSetting2 skin id = " + skinId+ "time = " + UIApplication.mSharePreference.getString("startmasktime"));

        long startMaskTime = TextFormatUtils.parseLongOrZero(UIApplication.mSharePreference.getString("startmasktime"));
        long beforeTime = TextFormatUtils.parseLongOrZero(UIApplication.mSharePreference.getString("beforetime"));
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        if (beforeTime+ 30*60*1000> currentMillis) {
            skinId = UIApplication.mSharePreference.getString("skinid");
        }
        if (skinId!= null&& !skinId.equals("0")) {
            processText.setText("面膜后水分");
            hasPrevious = true;
            beforeMoisture = TextFormatUtils.parseDoubleOrZero(UIApplication.mSharePreference.getString("beforevalue"));
            int maskTimes = TextFormatUtils.parseIntOrZero(UIApplication.mSharePreference.getString("masktimes"));
            // The wheel starts at 3 minutes, so the item index is minutes minus 3; e.g. 8 minutes
            // is item 5.
            timeWheel.setCurrentItem(maskTimes- 3);
            if (UIApplication.mSharePreference.getString("startmasktime") != null) {
                // Example: the timer started at T with 8 minutes stored and it is now T plus 5
                // minutes, so the countdown resumes with 180,000 ms left.
                if (startMaskTime + maskTimes * 60 * 1000 > currentMillis) {
                    notStarted = false;
                    explainText.setText("");
                    timerText.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    timeButton.setVisibility(View.GONE);
                    timeTitle1.setVisibility(View.GONE);
                    timeTitle2.setVisibility(View.GONE);
                    timeWheelView.setVisibility(View.GONE);
                    countDownTimer = new MaskCountDownTimer(startMaskTime+ maskTimes* 60 * 1000- currentMillis, 1000);
                    countDownTimer.start();
                } else {
                    // The timer is already over, so notStarted stays true and the receiver accepts
                    // the after-mask reading.
                    timeLayout.setVisibility(View.GONE);
                    timeButton.setVisibility(View.GONE);
                    timeWheel.setVisibility(View.GONE);

                    if(skinEntity!= null && skinEntity.getTips()!= null){
                        explainText.setText(skinEntity.getTips().getFinish_mask());    
                    }
                }
            }else{
                // A before value is saved but the timer never started, so the start button and the
                // stored advice text come back.
                notStarted = false;
                timeLayout.setVisibility(View.VISIBLE);
                timeButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                timeWheel.setCurrentItem(maskTimes- 3);
                if (UIApplication.mSharePreference.getString("masktips")!= null) {
                    explainText.setText(UIApplication.mSharePreference.getString("masktips"));   
                }
            }
        }else {
            // No pending before measurement, so the mask keys are dropped; skinid and beforevalue
            // stay stored.
            UIApplication.mSharePreference.remove("masktips");
            UIApplication.mSharePreference.remove("startmasktime");
            UIApplication.mSharePreference.remove("masktimes");
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    
        if (statusReceiver!= null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
        if (countDownTimer!= null) {
            countDownTimer.cancel();
        }
    }

    @SuppressLint("NewApi")
    private void initWheel() {

        timeWheel = (SkinWheelView) rootView.findViewById(R.id.skin_test_mask_time);
        timeWheel.addChangingListener(this);
        // Range is 3 to 30 minutes. Item 7 is 10 minutes under the index-plus-3 mapping used in
        // onWheelChanged.
        NumericWheelAdapter2 numericWheelAdapter2 = new NumericWheelAdapter2(3,30);
        timeWheel.setAdapter(numericWheelAdapter2);
        timeWheel.setVisibleItems(3);
        timeWheel.setCurrentItem(7);
        timeWheel.setVALUE_TEXT_COLOR(0xFFFFFFFF);
        timeWheel.setITEMS_TEXT_COLOR(0x50ffffff);
    }

    /**
     * A positive locked value is shown with a success hint; otherwise a zero text and a retry hint
     * appear. In both cases the save/reset bar is shown.
     */
    private void showResult() {
        testFinished = true;
        if (moistureValue > 0) {
            percentText.setText(moistureValue+ "%");
            hintText.setText("肌肤测试成功,请查看数据");
            if(skinEntity!= null && skinEntity.getTips()!= null){
                explainText.setText(skinEntity.getTips().getProgress_before());    
            }
        } else {
              hintText.setText("测试未完成，请重新测试");
            percentText.setText("00.0%");
        }
        saveLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.skin_test_save:
            submitSample();
            break;
        case R.id.skin_test_reset:
            // Reset clears the locked value and counters so the receiver can lock a new reading;
            // notStarted and hasPrevious keep their values.
            testFinished = false;
            currentProgress = 0;
            percentValue =0.0 ;
            moistureValue = 0.0 ;
            sampleCount = 0;
            saveLayout.setVisibility(View.GONE);
            percentText.setTextColor(getResources().getColor(R.color.white));
              hintText.setText("请将电极探头离开肌肤进行数据归零");
            percentText.setText("0.0%");
            break;
        case R.id.skin_mask_time_button:
            // Starting the timer makes the next save the after-mask one. The duration and start
            // time are persisted so restoreMaskState can resume the countdown.
            hasPrevious = true;
            timerText.setVisibility(View.VISIBLE);
            timeButton.setVisibility(View.GONE);
            timeTitle1.setVisibility(View.GONE);
            timeTitle2.setVisibility(View.GONE);
            timeWheelView.setVisibility(View.GONE);
            // Minutes converted to milliseconds, ticking once a second; e.g. 8 minutes is 480,000
            // ms.
            countDownTimer = new MaskCountDownTimer(maskTime*60*1000, 1000);
            countDownTimer.start();
            explainText.setText("");
            
            UIApplication.mSharePreference.putString("masktimes", String.valueOf(maskTime));
            long time = Calendar.getInstance().getTimeInMillis();
            UIApplication.mSharePreference.putString("startmasktime", String.valueOf(time));
            scheduleAlarm();
            break;
        case R.id.skin_share:
            // Shares the background view with the current skin id and a fixed tag of "20".
            SkinShareHelper shareHelper = new SkinShareHelper(getActivity(), skinId, "20");
            shareHelper.share(rootView.findViewById(R.id.skin_test_bg));
            break;
        default:
            break;
        }

    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {

    }

    @Override
    public void onWheelChanged(SkinWheelView wheel, int oldValue, int newValue) {
        // Wheel items start at 3 minutes, so index 0 is 3 and index 27 is 30.
        maskTime = newValue+3;
    }

    /**
     * Posts the reading as form fields. A usable response replaces skinId with the returned
     * skin_id and calls onSaveSuccess. An error shows the server message, or a generic failure
     * toast when there is none. Empty, "[]" or "null" bodies only dismiss the dialog.
     */
    private void submitSample() {
    	loadingDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.skin-service.example/api/skin/add/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)&&!response.equals("[]")&&!response.equals("null")) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // For the first save this is the id onSaveSuccess persists; for
                                // the after-mask save, fetchAdvice(1) queries with it.
                                skinId = json.optString("skin_id");
                                Log.i("masktest4", "mSkinId = " + skinId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShortToast("保存失败");
                                return;
                            }
                            onSaveSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        String msg = error.getErrMsg();
                        ToastUtils.showShortToast((msg == null|| msg.equals("")) ? "保存失败" : msg);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (moistureValue>0) {
                    map.put("moisture", String.valueOf(moistureValue));
                }else{
                    // With no locked value, the displayed text is sent instead, with its percent
                    // sign removed.
                    map.put("moisture", percentText.getText().toString().replace("%", ""));
                }
                map.put("impedance", String.valueOf(impedance));
                // A first measurement sends one tag set. An after-mask save sends another and
                // links to the before record through related_skin_id.
                if (skinId == null|| skinId.equals("0")) {
                    map.put("tag_ids", "20,50,24");
                } else {
                    map.put("tag_ids", "20,50,27");
                    map.put("related_skin_id", skinId);
                }
                return map;
            }
        };
        requestQueue.add(request);
    }

    /**
     * After a first save, the before value, its id and the save time are stored and mask advice is
     * requested; after a later save, the comparison is shown. The save bar is hidden in both
     * cases.
     */
    private void onSaveSuccess() {
        if(hasPrevious){
            showAfterResult();
        }else{
            beforeMoisture = moistureValue;
            timeLayout.setVisibility(View.VISIBLE);
            timeButton.setVisibility(View.VISIBLE);

            fetchAdvice(0);
            // These keys are the ones restoreMaskState reads; beforetime starts its 30-minute
            // window.
            UIApplication.mSharePreference.putString("beforevalue", String.valueOf(beforeMoisture));
            UIApplication.mSharePreference.putString("skinid", skinId);
            long time = Calendar.getInstance().getTimeInMillis();
            UIApplication.mSharePreference.putString("beforetime", String.valueOf(time));
        }
        saveLayout.setVisibility(View.GONE);
    }

    /**
     * type 0 requests mask advice; any other value requests the analysis, with the entity's tag id
     * or "20". Both requests send skin_id, ignore empty, "[]" or "null" bodies and ignore errors.
     */
    private void fetchAdvice(final int type) {
        ApiRequest request = ApiRequest.getInstance();
        if (type == 0) {
            request.setUrl("http://api.skin-service.example/api/skin/facemaskadvice/");
        }else{
            request.setUrl("http://api.skin-service.example/api/skin/analyseskin/");
            if(skinEntity!= null && skinEntity.getTag_id()!= null){
                request.addParam("tag_id", skinEntity.getTag_id());    
            }else{
                request.addParam("tag_id", "20");
            }
        }
        request.addParam("skin_id", skinId);
        StringRequest adviceRequest = new StringRequest(Request.Method.GET, request.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("masktest1", "response = " + response);
                        if (!TextUtils.isEmpty(response)&&!response.equals("[]")&&!response.equals("null")) {
                            if (type == 0) {
                                SkinMaskTipsInfo tipsInfo = RecordParser.parseMaskTips(response);
                                showTips(tipsInfo);
                                
                            }else{
                                SkinMaskAnalyzeInfo tipsInfo = RecordParser.parseAnalyzeInfo(response);
                                showAnalysis(tipsInfo);
                            }
                        }
                    }
                }, new Response.ErrorListener() { 
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        requestQueue.add(adviceRequest);
    }

    private void showTips(SkinMaskTipsInfo tipsInfo) {
        
        // Uses the advised duration, or 8 minutes when none is given. The {mask_time} placeholder
        // is then filled, and the text and duration are persisted for restoreMaskState.
        if (tipsInfo.getMask_time()!=null && !tipsInfo.getMask_time().equals("")) {
            maskTime = Integer.valueOf(tipsInfo.getMask_time());
        }else{
            maskTime = 8;
        }
        timeWheel.setCurrentItem(maskTime-3);
        String tipsStr = tipsInfo.getTips().replace("{mask_time}", String.valueOf(maskTime));
        UIApplication.mSharePreference.putString("masktips",tipsStr);
        UIApplication.mSharePreference.putString("masktimes", String.valueOf(maskTime));
        explainText.setText(tipsStr);
    }

    /**
     * Fills {above_percent} and wraps the first occurrence of the percent text in white, enlarged
     * font, with message1 above it after two line breaks. Example: "higher than {above_percent}%
     * of users" with "63" gives head "higher than " and tail "% of users". If any step throws, the
     * two messages are shown joined, without the highlight.
     */
    private void showAnalysis(SkinMaskAnalyzeInfo tipsInfo) {
        String message1 = tipsInfo.getMessage1();
        String message2 = tipsInfo.getMessage2();
        if (message1 != null && message2 != null) {
            try {
                String percent = tipsInfo.getAbove_percent();
                String html2 = message2.replace("{above_percent}", percent);
                
                int start = html2.indexOf(percent);
                String replace = "<font color='#ffffff'><big>" + percent + "</big></font>";
                String head = html2.substring(0, start);
                String tail = html2.substring(start + percent.length(), html2.length());
                String replaceSrc = message1 + "<br /><br />" + head + replace + tail;
                
                explainText.setText(Html.fromHtml(replaceSrc));
            } catch (Exception e) {
                explainText.setText(Html.fromHtml(message1 + message2));
            }
        }
    }


    /**
     *  面膜计时结束回调
     */
    private void onMaskFinished() {
        // Opens measurement again for the after-mask reading: notStarted returns to true,
        // hasPrevious makes the next save the comparison, and the locked value and counters are
        // cleared. The second hint replaces the first at once.
        timerText.setVisibility(View.GONE);
        if(skinEntity!= null && skinEntity.getTips()!= null){
            explainText.setText(skinEntity.getTips().getFinish_mask());
        }
          hintText.setText("保存成功");
          
        sampleCount = 0;
        hasPrevious = true;
        testFinished = false;
        percentValue = 0;
        currentProgress = 0;
        moistureValue = 0.0;
        sampleCount = 0;
  
          hintText.setText("请将电极探头离开肌肤进行数据归零");
        notStarted = true;
    }
    
    /**
     * Refreshes the countdown text on each tick (1000 ms at both creation sites) and calls
     * onMaskFinished when the time runs out.
     */
    private class MaskCountDownTimer extends CountDownTimer{

        public MaskCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    
        @Override
        public void onFinish() {
            onMaskFinished();
        }
    
        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
        }
        
    }
    


    /**
     * Clears the pending-mask keys so a later recreation starts fresh, then shows after minus
     * before. A rise from 30.0 to 38.5 gets a "+" before the rounded difference; a drop keeps the
     * number's own minus sign.
     */
    private void showAfterResult() {
        UIApplication.mSharePreference.remove("masktips");
        UIApplication.mSharePreference.remove("startmasktime");
        UIApplication.mSharePreference.remove("masktimes");
        UIApplication.mSharePreference.remove("skinid");
        timeLayout.setVisibility(View.GONE);
        timeButton.setVisibility(View.GONE);

        afterMoisture = moistureValue;
        processText.setText("本次测试");
        if (afterMoisture > beforeMoisture) {
            percentText.setText("+" + String.valueOf(BleDataParser.round((afterMoisture - beforeMoisture)))+ "%");
        }else{
            percentText.setText(String.valueOf(BleDataParser.round((afterMoisture - beforeMoisture)))+ "%");
        }
        fetchAdvice(1);
    }

    private void scheduleAlarm() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so a minute past 59 rolls into the next hour; e.g.
        // minute 55 plus 10 becomes 5 past the next hour.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)+ maskTime);
        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        Intent startIntent = new Intent(getActivity(), MaskCallAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0,
                startIntent, 0);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Cancelling with the same request code and intent before setting keeps only one pending
        // wake-up alarm for this receiver.
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views and
     * post to progressHandler directly.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Readings are handled only before the timer starts or after it ends, and only while
            // this page is visible.
            if (notStarted && visibleToUser && intent.getAction().equals("com.android.pba.ble.sucess")) {
                String value = intent.getExtras().getString("value");
                Log.i("jifu", "原始数据：" + value);
                double rawValue = BleDataParser.parseImpedance(value);
                String statusBits = BleDataParser.parseStatusBits(value);
                String kailu = "";
                String dianliang = "";
                String getData = "";
                // Flags are read from the end of the bit string: the last character is low
                // battery, the second to last is open circuit, and the fifth from last is data
                // ready. Each flag stays empty when the string is too short.
                if (statusBits.length()>1) {
                    kailu = statusBits.substring(statusBits.length()- 2, statusBits.length() - 1);
                }
                if (statusBits.length()>5) {
                    getData = statusBits.substring(statusBits.length()- 5, statusBits.length() - 4);
                }
                if (statusBits.length()>0) {
                    dianliang = statusBits.substring(statusBits.length()- 1);
                }
                Log.i("jifu", "getData = " + getData+ "kailu = " + kailu+ "dianliang = "+dianliang);
                if (dianliang.equals("1")) {
                      hintText.setText("电池电量低，请更换电池");
                }
                if (kailu.equals("1")) {//表示开路
                    if (!testFinished) {
                          hintText.setText("请将电极探头轻触肌肤开始测试");
                    }
                } else if (kailu.equals("0")) {//表示没有开路
                    // Every closed-circuit reading counts, whatever its data-ready flag.
                    sampleCount += 1;
                    if (getData.equals("0")) {
                        // Without the data-ready flag, a value is locked only after at least 6
                        // closed-circuit readings and once recordMoisture has stored one; until
                        // then the waiting hint animates.
                        if (sampleCount > 5 && percentValue>0) {
                            
                            if (moistureValue == 0.0) {
                                if(percentValue>1){
                                    if (percentValue>99) {
                                        int random = (int) (Math.random() * sampleValues.length);
                                        percentValue = sampleValues[random];
                                        impedanceBase = impedanceTable[random];
                                    }
                                    // Spreads the count-up over about one second; e.g. 42.3 gives
                                    // 1000/42 = 23 ms per step. A value of 1 or less keeps the
                                    // previous interval, which also avoids dividing by zero.
                                    sleepInterval = 1000/((int)(percentValue)) ;
                                }
                                // post only queues the task on this same thread, so moistureValue
                                // is already set when progressTask reads it.
                                progressHandler.post(progressTask);
                                moistureValue = percentValue;
                                impedance = impedanceBase;
                                Log.i("masktest4", "mImpedanceValue1 = " + impedance);
                            }
                        } else if (!testFinished) {
                            // dotCount runs 0, 1, 2, 3 and then 1, 2, 3 again, because 3 resets to
                            // 0 before the increment; the single-dot text appears only on the
                            // first pass.
                            if(dotCount == 0){
                                hintText.setText("正在测试，请等待测试结果.");
                            }else if(dotCount == 1){
                                hintText.setText("正在测试，请等待测试结果..");
                            }else if(dotCount == 2){
                                hintText.setText("正在测试，请等待测试结果....");
                            }else if(dotCount == 3){
                                hintText.setText("正在测试，请等待测试结果......");
                                dotCount = 0;
                            }else{
                                dotCount = 0;
                            } 
                            dotCount += 1;
                        }
                    } else {
                        // With the data-ready flag, the value is locked on the first such reading,
                        // with no minimum sample count.
                        if (getData.equals("1")) {
                            if (moistureValue == 0.0) {
                                if(percentValue>1){
                                    if (percentValue>99) {
                                        int random = (int) (Math.random() * sampleValues.length);
                                        percentValue = sampleValues[random];
                                        impedanceBase = impedanceTable[random];
                                    }
                                    sleepInterval = 1000/((int)(percentValue)) ;
                                }
                                progressHandler.post(progressTask);
                                moistureValue = percentValue;
                                impedance = impedanceBase;
                                Log.i("masktest4", "mImpedanceValue = " + impedance);
                            }else if(!testFinished){
                                if(dotCount == 0){
                                    hintText.setText("正在测试，请等待测试结果.");
                                }else if(dotCount == 1){
                                    hintText.setText("正在测试，请等待测试结果..");
                                }else if(dotCount == 2){
                                    hintText.setText("正在测试，请等待测试结果....");
                                }else if(dotCount == 3){
                                    hintText.setText("正在测试，请等待测试结果......");
                                    dotCount = 0;
                                }else{
                                    dotCount = 0;
                                } 
                                dotCount += 1;
                            }
                        }
                    }
                    // Runs after the lock check, so a value locked in this call comes from an
                    // earlier reading or the random table.
                    recordMoisture(rawValue, getData);
                }
            }else if (intent.getAction().equals("com.android.pba.ble.status")) {
                // A missing status extra counts as connecting and shows the connecting hint.
                int bleStatus = intent.getIntExtra("status", BluetoothProfile.STATE_CONNECTING);
                Log.i("masktest2", "status = " + bleStatus);
                if (bleStatus == BluetoothProfile.STATE_CONNECTED) {
                    if (notStarted) {
                        hintText.setText("当前连接手机:" + Build.MODEL);
                    } else {
                        // Once the timer has started, the hint asks the user to finish the mask
                        // first, whether or not the device is connected.
                        hintText.setText("请敷完面膜后再进行测试");
                    }
                } else if (bleStatus == BluetoothProfile.STATE_DISCONNECTED) {
                    if (notStarted) {
                        hintText.setText("请开启设备");
                    } else {
                        hintText.setText("请敷完面膜后再进行测试");
                    }
                } else {
                    hintText.setText("正在连接设备，请稍后");
                }
            }else if (intent.getAction().equals("com.android.pba.openblue")) {
                hintText.setText("请开启设备");
            }
        }

    }

    /**
     * Each run sends one delayed step while currentProgress is below the integer part of
     * moistureValue. progressHandler posts it again after each displayed step, so the loop stops
     * once that integer is reached.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            Message msg = progressHandler.obtainMessage();
            if (currentProgress < (int)moistureValue ) {
                ++currentProgress  ;
                msg.arg1 = currentProgress;
                    progressHandler.sendMessageDelayed(msg, sleepInterval);
                }
            }
    };

    /**
     * Converts impedance to a moisture percentage. The value, and the raw impedance truncated to
     * int, are kept only when the rounded percentage is strictly between 0 and 99; other readings
     * leave the previous value in place.
     */
    private void recordMoisture(double rawValue, String getData) {
        if (BleDataParser.round(BleDataParser.impedanceToMoisture(rawValue))>0 && BleDataParser.round(BleDataParser.impedanceToMoisture(rawValue))<99) {
            percentValue = BleDataParser.round(BleDataParser.impedanceToMoisture(rawValue));
            impedanceBase = (int) rawValue;
        }
        
    }
}
