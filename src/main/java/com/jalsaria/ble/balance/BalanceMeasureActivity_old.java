/*
 * Runs one measurement session with a Bluetooth LE body-composition scale. It starts
 * BalanceBluetoothService, then receives its broadcasts in BleStatusReceiver: raw frames go to
 * parseByte and status codes go to bleStatus. parseByte checks the frame header, reads the flag
 * byte, weight and resistance. On a stable frame it calls parseValue, fillValues and
 * postDataMesureAnalsy. isCanRecord allows one computation per stable reading. isAbleRecord, set
 * when the analysis request succeeds, gates the save button that calls postDataMesureRecord.
 * onCreate must bind the views and read the person entity before the service starts, because later
 * steps write to stateTextView and read peopleEntity.
 */
package com.jalsaria.ble.balance;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.UIApplication;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.TipDialog2;
import com.android.pba.entity.Mine;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.skinsteward.ble.BalanceBluetoothService;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class BalanceMeasureActivity_old extends BaseFragmentActivity_  implements View.OnClickListener{
    private String TAG = "Rowan";

    private TextView stateTextView;
    private TextView weightTextView;
    private TextView fatTextView;
    private TextView metabolismTextView;
    private TextView waterTextView;
    private TextView muscleTextView;
    private TextView bmiTextView;
    private TextView boneTextView;
    private TextView bodyAgeTextView;
    private TextView analysisTextView;

    /**
     * Allows the next stable frame to compute results. It is cleared after one computation and set
     * again only when a frame arrives with flag bits 4 and 5 both clear, so each stable reading
     * yields one result.
     */
    private boolean isCanRecord = true;
    private Intent bleServiceIntent;
    private MachineClient machineClient;
    /**
     * Last connection status from the service broadcast; -1 until the first status arrives. It is
     * passed to every handleSwap call.
     */
    private volatile int bleStatus = -1;
    public static final int COUNT_EMPTY_MAX = 25;
    /**
     * Flag byte of the latest frame as an unsigned value 0..255. It starts at 16 (bit 4 set), and
     * the "again" button passes it to handleSwap.
     */
    private volatile int BYTE5 = 16;
    private BleStatusReceiver bleReceiver = null;
    public View measureCompletedView;
    /**
     * Prefix put before state text by showStateText; once a low-battery frame sets it, it stays
     * for later state texts.
     */
    private String headerString = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alternate layout is used only for an exact 1080x1800 screen; every other size gets
        // the default layout.
        if(UIApplication.screenHeight == 1800 && UIApplication.screenWidth == 1080){
            setContentView(R.layout.activity_balance_measure_mz);
        }else{
            setContentView(R.layout.activity_balance_measure);
        }

        // Callers must pass a BalancePeopleListEntity under "entity"; any other Serializable makes
        // the cast throw. Its id, sex, height, birthday and type are read later.
        Serializable object = getIntent().getSerializableExtra("entity");
        peopleEntity = (BalancePeopleListEntity) object;
        // init() binds stateTextView before startBleService writes to it, so this order must stay.
        initTitle();
        init();
        tipDialog = new TipDialog2(this);

        bleServiceIntent = new Intent(this, BalanceBluetoothService.class);
        // Starts the empty-frame count of the new session at zero.
        countEmptyNum = 0;
        startBleService();
        initTimer();
    }

    private BalanceMeasureEntity measure;
    /**
     * Read once when the activity is built; its member id joined with the person's id forms the
     * preference key for the last saved weight.
     */
    private Mine mine = ((Mine) UIApplication.getInstance().getAttributes().get("mine"));

    /**
     * Counts frames whose flag bits 4 and 5 are both clear. It is reset by any frame with either
     * bit set and by each service start.
     */
    public volatile int countEmptyNum = 0;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private volatile int timerCount = 0;

    /**
     * Builds a fresh Timer and a task that raises timerCount on each run and posts the count to
     * timerHandler from the 28th run on. mTimer is cancelled in onDestroy.
     */
    private void initTimer() {
        mTimer = new Timer();
        timerCount = 0;
        mTimerTask = new TimerTask(){
            @Override
            public void run() {
                Log.d(TAG, "timer + ----" +timerCount);
                timerCount++;
                // Counts 28 and 29 are posted but timerHandler ignores them; from 30 on, the
                // handler resets the count to 0.
                if(timerCount >= 28){
                    timerHandler.sendEmptyMessage(timerCount);
                }
            }
        };
    }
    private float lastWeight = 0.0F;
    private boolean isAbleRecord = false;

    /**
     * Runs on the main looper, so the reset of timerCount happens there while the task may keep
     * counting on the timer thread; msg.what is the count at the moment the message was sent.
     */
    private Handler timerHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what >= 30){
                LogUtil.log(TAG,"关闭蓝牙服务－－－－－－－");
                timerCount = 0;
            }
        };
    };


    /**
     * Reports the adapter state to updateBarHandler: arg1 0 when Bluetooth is on, 1 when it is
     * off. Without LE support or without an adapter no message is sent, which ends the polling.
     */
    Runnable updateThread = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter != null) {
                    Message msg = updateBarHandler.obtainMessage();
                    if (mBluetoothAdapter.isEnabled()) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = 1;
                    }
                    updateBarHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * With arg1 1 it re-posts updateThread with no delay, so the main thread keeps polling until
     * Bluetooth is on. With arg1 0 it waits 500 ms and then starts the service once.
     */
    Handler updateBarHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forceStartBle();
                    }
                }, 500);
            } else if (msg.arg1 == 1) {
                updateBarHandler.post(updateThread);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Resets both counters so the new session's timeout and empty-frame counts start from zero.
     * Calling startService again sends another start to the same service.
     */
    public void forceStartBle() {
        timerCount = 0;
        countEmptyNum = 0;
        startService(bleServiceIntent);
    }

    /**
     * Same as forceStartBle, but only the counters reset at once; the service start is deferred by
     * 3000 ms.
     */
    public void reStart(){
        timerCount = 0;
        countEmptyNum = 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(bleServiceIntent);
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in init, so the null check only guards against init not having
        // run.
        if(bleReceiver != null){
            unregisterReceiver(bleReceiver);
        }
        stopService(bleServiceIntent);
        gattForceClose();
        mTimer.cancel();
    }

    @SuppressLint("NewApi")
    public void gattForceClose() {
    }
    @SuppressLint("NewApi")
    public void gattClose() {
    }



    /**
     * The preference key is the member id followed directly by the people id, with no separator;
     * for example "12" and "3" give the key "123". It returns 0.0 when nothing was saved.
     */
    public float getLastWeight(){
        lastWeight =  PreferenceManager.getDefaultSharedPreferences(this)
                .getFloat(mine.getMember_id()+peopleEntity.getPeople_id(),0.0F);
        return lastWeight;
    }
    /**
     * commit() writes synchronously on the calling thread, so the stored weight is in place before
     * the method returns.
     */
    public void setLastWeight(float lastWeight) {
        this.lastWeight = lastWeight;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putFloat(mine.getMember_id()+peopleEntity.getPeople_id(),lastWeight);
        edit.commit();
    }

    /**
     * Only called after startBleService has confirmed LE support, where a BluetoothManager is
     * expected.
     */
    @SuppressLint("NewApi")
    private boolean isBleOpen(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Has three outcomes: no LE support shows a red error; Bluetooth off shows a prompt and starts
     * polling; Bluetooth on starts the service at once.
     */
    private void startBleService() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!isBleOpen()) {
                stateTextView.setText("请开启蓝牙");
                // Runs on the main thread directly; each check it sends to updateBarHandler either
                // starts the service or schedules the next check.
                updateThread.run();
            } else {
                forceStartBle();
            }
        }else{
            stateTextView.setText("您的手机不支持，无法使用");
            stateTextView.setTextColor(getResources().getColor(R.color.red));
        }

    }

    private void initTitle() {
        ((TextView) findViewById(R.id.txt_title)).setText("每日测试");
        findViewById(R.id.txt_back).setOnClickListener(this);
        TextView txt_tip = (TextView) findViewById(R.id.txt_tip);
        txt_tip.setVisibility(View.VISIBLE);
        txt_tip.setText("");
        // setCompoundDrawables draws using the drawable's bounds, so without setBounds the icon
        // would have zero size.
        Drawable drawable=getResources().getDrawable(R.drawable.f_btn_richang_wenda);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_tip.setCompoundDrawables(null,null,drawable,null);
        txt_tip.setOnClickListener(this);
    }

    private void init() {
        stateTextView = (TextView) findViewById(R.id.txt_state);
        weightTextView = (TextView) findViewById(R.id.txt_weight);
        fatTextView = (TextView) findViewById(R.id.txt_fat);
        metabolismTextView = (TextView) findViewById(R.id.txt_metabolism);
        waterTextView = (TextView) findViewById(R.id.txt_water);
        muscleTextView = (TextView) findViewById(R.id.txt_muscle);
        bmiTextView = (TextView) findViewById(R.id.txt_bmi);
        boneTextView = (TextView) findViewById(R.id.txt_bone);
        bodyAgeTextView = (TextView) findViewById(R.id.txt_age);
        analysisTextView = (TextView) findViewById(R.id.txt_analysis);

        measureCompletedView = findViewById(R.id.layout_mesure_completed);

        findViewById(R.id.txt_save).setOnClickListener(this);
        findViewById(R.id.txt_again).setOnClickListener(this);

        // Listens for frame and status broadcasts from the service; onDestroy unregisters it.
        bleReceiver = new BleStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.pba.ble.sucess");
        intentFilter.addAction("com.android.pba.ble.status");
        registerReceiver(bleReceiver, intentFilter);
    }

    /**
     * "again" clears the display and sends handleSwap with the last flag byte and true. "save"
     * posts the current measurement only when the analysis succeeded and nothing has been saved
     * since; otherwise it shows a tip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_tip:
                startActivity(new Intent(this, BalanceParamsTipsActivity.class));
                break;
            case R.id.txt_again:
                machineClient.handleSwap(BYTE5,true,false,bleStatus);
                fillValues(null);
                break;
            case R.id.txt_save:
                if(isAbleRecord){
                    if(measure != null){
                        postDataMesureRecord(peopleEntity.getPeople_id(), measure);
                        // The weight is stored locally before the server answers, so it becomes
                        // the comparison base for the next measurement even if the upload fails.
                        setLastWeight(Float.valueOf(measure.getWeight()));

                        // Cleared right after posting so the same measurement cannot be sent
                        // twice; only a new successful analysis sets it again.
                        isAbleRecord = false;
                    }
                }else{
                    tipDialogShow("正确测量得到数据，与分析报告后才能提交保存数据\n" +
                            "已经保存过的数据不能再保存");
                }
                break;
            default:
                break;
        }
    }

    private class BleStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.pba.ble.sucess")) {
                byte[] bytes = intent.getByteArrayExtra("bytes");
                // Index 5 holds the flag byte, so frames of 5 bytes or fewer are dropped before it
                // is read.
                if (bytes == null || bytes.length <= 5) {
                    LogUtil.log(TAG, "lenght <= 5");
                    return;
                }
                byte byte5 = bytes[5];
                // Masking with 0xFF turns the signed byte into 0..255; for example a raw byte of
                // -80 becomes 176 (0xB0).
                BYTE5 = byte5&0xFF;

                // 0x30 tests bits 4 and 5. With flag 0x31, 0x31 & 0x30 = 0x30, which is not zero,
                // so the counters reset instead of counting an empty frame.
                if((BYTE5 & 0x30) == 0){
                    countEmptyNum++;
                }else{
                    timerCount = 0;
                    countEmptyNum = 0;
                }

                // Unlike the "again" button, this passes the raw signed byte, not the masked
                // BYTE5.
                machineClient.handleSwap(byte5,false,false,bleStatus);
                parseByte(bytes);
            } else if (intent.getAction().equals("com.android.pba.ble.status")) {
                // status: 2 connected, 0 disconnected, 3 disconnecting
                int intExtra = intent.getIntExtra("status", 1);
                // When the extra is missing the default is 1, which matches none of the branches
                // below; only bleStatus and handleSwap are updated.
                bleStatus = intExtra;
                LogUtil.log("rowan", "--------------连接状态: 2连接   0 断开   " + bleStatus);
                machineClient.handleSwap(-1,false,false,bleStatus);
                if(intExtra == 2){
                    timerCount = 0;
                }else if (intExtra == 0) {
                    LogUtil.log(TAG, "STATE_DISCONNECTING  -- ed");
                    ToastUtil.show("断开－－－－－");
                    timerCount = 0;
                    gattForceClose();
                }else if (intExtra == 3) {
                    LogUtil.log(TAG, "STATE_DISCONNECTING  -- ing");
                }
            }
        }

    }

    /**
     * Only frames of at least 10 bytes that start with 5a 5a 5a 01 are decoded; anything else is
     * ignored.
     */
    private void parseByte(byte[] bytes){
        if(bytes.length < 10){
            LogUtil.log(TAG, "lenght < 10");
        }else if(bytes[0] == 0x5a &&
                bytes[1] == 0x5a &&
                bytes[2] == 0x5a &&
                bytes[3] == 0x1){

            int bit0 = 1;
            int bit1 = 2;
            int bit2 = 4;
            int bit4 = 0x10;
            int bit5 = 0x20;

            // status flags of the scale
            byte byte5 = bytes[5];

            // Bit 0 marks a low battery: the state prefix changes and a tip is shown. Unlike bits
            // 1 and 2, it does not block saving.
            if( (byte5 & bit0) == 0x01){
                LogUtil.log(TAG, "Byte2 bit0 － battery low");
                headerString = "电量低： ";
                tipDialogShow("\u4eb2\u7231\u7684\uff0c\u68c0\u6d4b\u5230\u7535\u6c60\u7535\u538b\u4f4e\uff0c\u6709\u7a7a\u7684\u65f6\u5019\u8981\u6362\u7535\u6c60\u5676\uff01");
            }
            // tipDialogShow does nothing while a tip is already showing, so when several flags are
            // set only the first message appears, in the order battery, bit 2, bit 1.
            if( (byte5 & bit2) == bit2){
                LogUtil.log(TAG, "Byte2 bit2 －weight overflow");
                isAbleRecord = false;
                tipDialogShow("亲爱的，我无法承受超过150kg的爱。💔");
            }
            if( (byte5 & bit1) == bit1){
                isAbleRecord = false;
                tipDialogShow("亲爱的，你不是光脚呢，脱光光再上来哦。😘");
            }

            // bytes 6-7: weight in 0.1 kg
            int byte6 = 0;
            int byte7 = 0;
            // Weight is a big-endian 16-bit value in tenths of a kilogram; for example bytes 0x02,
            // 0x9E give 670, which is 67.0 kg.
            byte6 = bytes[6] & 0XFF & 0XFF;
            byte7 = bytes[7] & 0XFF;
            int i2 = ((byte6 << 8) & 0X0000FF00);
            int i3 = ((i2 | byte7) & 0XFFFF);
            double weight = i3 * 1.0f / 10;
            // Locale.US forces a dot as the decimal mark so that Double.valueOf can parse the text
            // below.
            String weightFormat = String.format(Locale.US, "%03.1f", weight);

            // bytes 8-9: resistance
            int resistance1 = 0;
            int resistance2 = 0;
            // Resistance is also big-endian 16 bits; for example bytes 0x01, 0xF4 give 500.
            resistance1 = bytes[8] & 0XFF;
            resistance2 = bytes[9] & 0XFF;
            int i4 = ((resistance1 << 8) & 0X0000FF00);
            int i5 = ((i4 | resistance2) & 0XFFFF);
            LogUtil.log(TAG, "resistance=  " + String.format("%#4x", i5)+"  dec: "+ i5);

            // A frame with neither bit 4 nor bit 5 set re-arms the computation for the next stable
            // reading.
            if( (byte5 & (bit4 | bit5)) == 0){
                isCanRecord = true;
            }

            // A frame is treated as a final reading only when bits 4 and 5 are both set. A weight
            // over 150 kg is dropped without clearing isCanRecord.
            if( (byte5 & bit5) == bit5 && (byte5 & bit4) == bit4){
                if(Double.valueOf(weightFormat) > 150){
                    Log.e(TAG, "单次  体重过大值过滤："+weightFormat);
                }else if (isCanRecord){
                    // Sex and height are stored as strings; text that is not numeric makes
                    // parseInt throw.
                    int sex = Integer.parseInt(peopleEntity.getPeople_sex());
                    int height = Integer.parseInt(peopleEntity.getPeople_height());
                    String birthday = peopleEntity.getPeople_birthday();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // This starting value never reaches parseValue: a successful parse overwrites
                    // it, and a failed parse returns first.
                    int age = 1970;
                    try {
                        Date date = simpleDateFormat.parse(birthday);
                        Calendar calendar = new GregorianCalendar();
                        calendar.clear();
                        calendar.setTime(date);
                        // Age counts calendar years only; someone born late in one year and
                        // measured early 30 years later gets 30, even before their birthday.
                        age = Calendar.getInstance().get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
                        LogUtil.log("rowan", "---------"+age);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A bad birthday ends parsing with isCanRecord still true, so the next
                        // stable frame tries again.
                        return;
                    }

                    measure = parseValue(sex,height,weight,age,i5*1.0);
                    fillValues(measure);
                    postDataMesureAnalsy(peopleEntity.getPeople_id(), measure);
                    // Blocks further computations until a frame with bits 4 and 5 clear arrives.
                    isCanRecord = false;
                    lastWeight = getLastWeight();
                    // A stored weight below 10 (including the 0.0 default when none was saved)
                    // skips the comparison. Otherwise a change of more than 2 kg, for example 65.0
                    // to 67.5, shows a warning tip.
                    if(lastWeight<10){
                        ;
                    }else if(Math.abs(weight-lastWeight) > 2 ){
                        tipDialogShow("\u4eb2\u7231\u7684\uff0c\u4e0e\u4e0a\u6b21\u6d4b\u91cf\u504f\u5dee\u8f83\u5927\uff0c\u771f\u7684\u662f\u672c\u4eba\u5417\uff1f\u522b\u628a\u522b\u4eba\u7684\u6570\u636e\u4fdd\u5b58\u5230\u81ea\u5df1\u8eab\u4e0a\u54af");
                    }

                }
            }
        }
    }

    /**
     * Height is in centimetres and resistance in the scale's raw units. Example: sex 1, 170 cm, 65
     * kg, age 30, resistance 500 gives BMI 22.49, water 57.93, fat 20.64, BMR 1484 and body age
     * 32.
     */
    private BalanceMeasureEntity parseValue(int sex, double height, double weight, int age, double resistance){
        double  bmi;
        double  TBW;
        double  Fatrate;
        double  BMR;

        int partA = 0;

        double bodyAge = 18.0;
        // Centimetres are turned into metres: 65 / (1.7 * 1.7) = 22.49.
        bmi = weight / (height / 100 * 1.0 * (height / 100) * 1.0);
        // The sex factor 1.32 - 0.32 * sex is 1.0 for sex 1 and 0.68 for sex 2. In the example,
        // 33.55 * 28900 / 32500 = 29.83, plus 29.6, minus 1.5, gives 57.93.
        TBW = 33.55 * height * height / (weight * resistance * (1.32 - 0.32 * sex)) + 29.6 - 0.05 * age;
        if(TBW > 69.5){
            TBW = 69.5;
        }
        // Fat is taken from water over 0.73: 100 - 57.93 / 0.73 = 20.64. The 69.5 cap on water
        // keeps fat at or above about 4.8.
        Fatrate = 100 - TBW / 0.73;
        // 21.6 is applied to lean mass: 65 * (1 - 0.2064) = 51.58, so BMR = 370 + 1114 = 1484.
        BMR = 370 + 21.6 * weight * (1 - Fatrate/100);




        double bmiCut = 0;
        // Under 18 the body age equals the real age, with no fat or BMI adjustment.
        if(age <18){
            bodyAge = age;
        }else if(age >= 18){
            // Any sex value other than 1 or 2 leaves partA at 0, so the whole fat percentage is
            // added at half weight.
            if(sex == 1){
                if(age <= 39 ){
                    partA = 16;
                }else if(age <= 59){
                    partA = 17;
                }else{
                    partA = 19;
                }
            }else if (sex == 2){
                if(age <= 39 ){
                    partA = 27;
                }else if(age <= 59){
                    partA = 28;
                }else{
                    partA = 29;
                }
            }
            // In the example, 30 + (20.64 - 16) / 2 = 32.32.
            bodyAge = age + (Fatrate - partA)/2.0 ;
            // BMI outside 18.5..24.9 adds to the body age
            if(bmi > 24.9){
                bmiCut = 24.9;
            }else if(bmi < 18.5){
                bmiCut = 18.5;
            }else{
                bmiCut = bmi;
            }
            bodyAge = bodyAge + Math.abs(bmiCut-bmi) / 2 ;
        }

        BalanceMeasureEntity measure = new BalanceMeasureEntity();
        // DecimalFormat rounds half-even; "#.0" keeps one decimal and writes values under 1
        // without a leading zero, such as ".5".
        measure.setAge(new DecimalFormat("#").format(bodyAge));
        measure.setBmi(new DecimalFormat("#.0").format(bmi));
        measure.setBmr(new DecimalFormat("#").format(BMR));
        // Bone is (105 - fat) * 0.049 and muscle is 96.6 - fat; with fat 20.64 these are "4.1" and
        // "76.0".
        measure.setBone(new DecimalFormat("#.0").format((105.0 - Fatrate) * 0.049));
        measure.setFat(new DecimalFormat("#.0").format(Fatrate));
        measure.setMuscle(new DecimalFormat("#.0").format(96.6-Fatrate));
        measure.setWater(new DecimalFormat("#.0").format(TBW));
        measure.setWeight(new DecimalFormat("#.0").format(weight));
        LogUtil.log("rowan", measure.getString());

        return measure;
    }

    /**
     * A null entity resets every field to placeholders and clears the analysis text. A non-null
     * entity leaves the analysis text for the server response to fill.
     */
    private void fillValues(BalanceMeasureEntity measureEntity) {
        if (measureEntity == null) {
            weightTextView.setText("00.0");
            metabolismTextView.setText("00");
            fatTextView.setText("00");
            waterTextView.setText("--");
            muscleTextView.setText("--");
            bmiTextView.setText("--");
            boneTextView.setText("--");
            bodyAgeTextView.setText("--");
            analysisTextView.setText("");

        } else {
            weightTextView.setText(measureEntity.getWeight());
            metabolismTextView.setText(measureEntity.getBmr());
            fatTextView.setText(measureEntity.getFat());
            waterTextView.setText(measureEntity.getWater() + "%");
            muscleTextView.setText(measureEntity.getMuscle() + "%");
            bmiTextView.setText(measureEntity.getBmi());
            boneTextView.setText(measureEntity.getBone() + "%");
            bodyAgeTextView.setText(measureEntity.getAge());
        }
    }



    /**
     * Sends the nine computed values as a POST form; the overridden a() builds the field map. On
     * success the response body becomes the analysis text and saving is allowed. On error a toast
     * shows arg0.b() if it is not empty, or a fixed failure text.
     */
    private void postDataMesureAnalsy(final String id, final BalanceMeasureEntity measure){
        StringRequest stringRequest = new StringRequest(1, // POST
                "https://scale-api.example:8002/api/record/analyse",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        analysisTextView.setText(arg0);
                        isAbleRecord = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                String msg = (TextUtils.isEmpty(arg0.b()) ? "获取分析报告失败" : arg0.b());
                ToastUtil.show(msg);
            }
        }) {
            // request body parameters
            @Override
            protected Map<String, String> a() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("people_id", id);
                map.put("record_weight", measure.getWeight());
                map.put("record_bmi", measure.getBmi());
                map.put("record_bmr", measure.getBmr());
                map.put("record_water", measure.getWater());
                map.put("record_fat", measure.getFat());
                map.put("record_age", measure.getAge());
                map.put("record_muscle", measure.getMuscle());
                map.put("record_bone", measure.getBone());
                return map;
            }
        };
        RequestManager.getRequestQueue().add(stringRequest);
    }
    /**
     * Posts the same nine fields to the record endpoint while a loading dialog shows; both
     * outcomes dismiss it.
     */
    private void postDataMesureRecord(final String id, final BalanceMeasureEntity measure ){
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        StringRequest stringRequest = new StringRequest(1, // POST
                "https://scale-api.example:8002/api/record/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                dialog.dismiss();
                ToastUtil.show("提交成功");
                // Only people of type "1" are sent on to BalanceMoodIssueActivity after a
                // successful save.
                if(peopleEntity.getPeople_type().equals("1")) {
                    Intent intent = new Intent(BalanceMeasureActivity_old.this, BalanceMoodIssueActivity.class);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dialog.dismiss();
                String msg = (TextUtils.isEmpty(arg0.b()) ? "提交失败" : arg0.b());
                ToastUtil.show(msg);
            }
        }) {
            // request body parameters
            @Override
            protected Map<String, String> a() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("people_id", id);
                map.put("record_weight", measure.getWeight());
                map.put("record_bmi", measure.getBmi());
                map.put("record_bmr", measure.getBmr());
                map.put("record_water", measure.getWater());
                map.put("record_fat", measure.getFat());
                map.put("record_age", measure.getAge());
                map.put("record_muscle", measure.getMuscle());
                map.put("record_bone", measure.getBone());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private BalancePeopleListEntity peopleEntity;
    private TipDialog2 tipDialog ;
    /**
     * Shows a one-button tip by hiding the cancel button and divider. A call made while the dialog
     * is already open is dropped, and its message is lost.
     */
    private void tipDialogShow(String msg) {
        if (!tipDialog.isShowing()) {
            tipDialog.getCancelView().setVisibility(View.GONE);
            tipDialog.getDividerView().setVisibility(View.GONE);
            tipDialog.getMessageView().setText(msg);
            tipDialog.getConfirmView().setBackgroundResource(
                    R.drawable.round_white_selector);
            tipDialog.getConfirmView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
            tipDialog.show();
        }
    }
    /**
     * Two-button variant: both buttons only dismiss. It does not hide the cancel button, so it
     * shows whatever visibility the last call left.
     */
    private void tipIsMeDialogShow(String msg) {
        if (!tipDialog.isShowing()) {
            tipDialog.getMessageView().setText(msg);

            tipDialog.getConfirmView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
            tipDialog.getCancelView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
            tipDialog.show();


        }
    }

    /**
     * Writes the text only when isRecord is true; a false value leaves the state line unchanged.
     */
    public void showStateText(String content,boolean isRecord){
        if(isRecord){
            stateTextView.setText(headerString+content);
        }
    }
    /**
     * Always writes, with the current prefix, which may be the low-battery label.
     */
    public void showStateText(String content){
        stateTextView.setText(headerString+content);
    }
}
