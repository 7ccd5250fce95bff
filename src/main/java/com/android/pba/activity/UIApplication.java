/*
 * Application class, built on TinkerApplication, that keeps the app's shared state in static
 * fields. This state includes screen metrics, shared preferences and several synchronized,
 * insertion-ordered maps that carry selected photos and goods between screens. Each getter copies
 * a map's values into a new list. Setup in onCreate runs only in the main process, named
 * "com.android.pba". There it sets the version name, objMap, the singleton instance and the
 * preferences, reads the screen metrics, initializes IMManager and starts PBAIntentService.
 * onTerminate clears several buffers and deletes the temp directory.
 */
package com.android.pba.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.android.pba.util.AppUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.SharedPrefs;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.IntegralNewbie;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.SkinDayTestLocalDataEntity;
import com.google.gson.Gson;
import com.taobao.openimui.TaoBaoUserInfo;
import com.taobao.openimui.IMManager;
import com.tencent.tinker.loader.app.TinkerApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIApplication extends TinkerApplication {

	public static final String ACTION_GENERAL = "com.action.general";

	private static final String TAG = "display";
	
	/**
	 * Assigned only in the main process, so getInstance returns null in any other process.
	 */
	private static UIApplication instance;

	/**
	 * These three fields are filled by getScreen and stay 0 until then, and in non-main processes.
	 */
	public static int ScreenWidth = 0; // 手机屏幕的宽度
	public static int ScreenHeight = 0;// 手机屏幕的高度
	public static int densityDpi = 0; // 手机密度
	private String mCurrentProcessName;// 当前进程名称
	private String deviceId;
	public static SharedPrefs mSharePreference = null; // 保存到xml sharepreference
	public static int ORDER_POSITION = -1;
	public static List<IntegralNewbie> integralNewbieList = new ArrayList<IntegralNewbie>();
	private Gson gson; //json 转换
	private String mVersionName;
	public static boolean isFirstIntoAlarm = true;
	public static int selectTag = 0;
	public static int Car_Num = -1; // 购物车商品数，-1 表示尚未从 mine 取得
	public static boolean USER = false;
	public static SkinDayTestLocalDataEntity SkinDayTestData; // 肌肤日测本地数据
	/******** 图片相关 *************/
	/**晒单试用**/
	public static Photo mInfoPhoto;
	/**
	 * Each map wraps a LinkedHashMap in a synchronized view. Single calls are synchronized, and
	 * iteration follows insertion order, so the copied lists keep the order in which items were
	 * added.
	 */
	public static Map<String,Photo> mSelectedPhotoes = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());
	public static Map<String,Photo> temp = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());
	public static Map<String,Photo> mApplyPhotoes = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());
	public static Map<String,Photo> mApplyPhotoes_ = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());
	// 发布商品
	public static Map<String,GoodsList> mSelectGoods = Collections.synchronizedMap(new LinkedHashMap<String,GoodsList>());
	// 肌肤测评选择的商品
	public static Map<String,GoodsList> goodsCache = Collections.synchronizedMap(new LinkedHashMap<String,GoodsList>());
	// 同城会、城市话题照片
	public static Map<String,Photo> CityPhotoes = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());
	public static Map<String,Photo> CityTopicPhotoes = Collections.synchronizedMap(new LinkedHashMap<String,Photo>());

	/**评论试用**/
	public static Photo mCommentPhoto;
	public static String mSkinInputShopName;
	public static int generalNum = 4;
	public static Map<String, Photo> generalPhotoBuff = Collections.synchronizedMap(new LinkedHashMap<String, Photo>());

	/**
	 * 客户反馈
	 */
	public static Photo mCustomerPhoto;
	/**
	 * 日志上传
	 */
	public static Photo mLogPhoto;
	/**
	 * 完善个人资料
	 */
	public static Photo mMinePhoto;

	/**
	 * 对象缓存带遍历
	 **/
	public Map<String, Object> objMap;

	/**
	 * 阿里百川用户信息缓存
	 */
	public Map<String, TaoBaoUserInfo> mUserInfo;

	/**
	 * 客服聊天连接线程
	 */
	private Thread mThread;

	/**
	 * Holder for a thread set from outside; this class neither starts nor stops it.
	 */
	public Thread getmThread() {
		return mThread;
	}

	public void setmThread(Thread thread) {
		mThread = thread;
	}

	/**
	 * Null in non-main processes and after onTerminate.
	 */
	public Map<String, Object> getObjMap() {
		return objMap;
	}
	/**
	 * 托管于app的用户缓存对象，首次调用时创建
	 * 
	 * @return
	 */
	public Map<String, TaoBaoUserInfo> getTaoBaoUserMap() {
		// Created on the first call, so callers always get a map rather than null.
		if (mUserInfo == null) {
			mUserInfo = new HashMap<String, TaoBaoUserInfo>();
		}
		return mUserInfo;
	}

	/**
	 * 获取已选图片
	 *
	 * @return
	 */
	public static List<Photo> getSelecteds() {
		// Builds a new list by looking up each key in insertion order; changing the list does not
		// change the map.
		List<Photo> items = new ArrayList<Photo>();
		for(String str:mSelectedPhotoes.keySet()){
			items.add(mSelectedPhotoes.get(str));
		}
		return items;
	}

	/**
	 * 获取generalPhotoBuff中的图片
	 *
	 * @return
	 */
	public static List<Photo> getGeneral() {
		List<Photo> items = new ArrayList<Photo>();
		for(String str:generalPhotoBuff.keySet()){
			items.add(generalPhotoBuff.get(str));
		}
		return items;
	}
	/**
	 * 获取temp中的图片
	 *
	 * @return
	 */
	public static List<Photo> getTemp() {
		List<Photo> items = new ArrayList<Photo>();
		for(String str:temp.keySet()){
			items.add(temp.get(str));
		}
		return items;
	}

	/**
	 * 申请
	 * @return
     */
	public static List<Photo> getApply (){
		List<Photo> items = new ArrayList<Photo>();
		for(String str:mApplyPhotoes.keySet()){
			items.add(mApplyPhotoes.get(str));
		}
		return items;
	}
	public static List<Photo> getApply_ (){
		List<Photo> items = new ArrayList<Photo>();
		for(String str:mApplyPhotoes_.keySet()){
			items.add(mApplyPhotoes_.get(str));
		}
		return items;
	}

    /**
     * 获取已选商品
     * @return
     */
    public static List<GoodsList> getSelectGoods (){
        List<GoodsList> items = new ArrayList<GoodsList>();
        for(String str:mSelectGoods.keySet()){
            items.add(mSelectGoods.get(str));
        }
        return items;
    }

    public static List<GoodsList> getGoodsCache (){
        // Copies values() directly, in the same insertion order as the key-based getters.
        return new ArrayList<GoodsList>(goodsCache.values());
    }

    public static List<Photo> getCities (){
        return new ArrayList<Photo>(CityPhotoes.values());
    }

    public static List<Photo> getCityTopics (){
        return new ArrayList<Photo>(CityTopicPhotoes.values());
    }
	public static List<ShareCategory> shareCategorys = Collections.synchronizedList(new ArrayList<ShareCategory>());

	/**
	 * 返回版本号
	 *
	 * @return
	 */
	public String getVersionName() {
		return mVersionName;
	}
	/**
	 * 返回设备标识
	 *
	 * @return
	 */
	public String getDeviceId_2() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 使用gson解析json数据的时候使用
	 * 
	 * @return
	 */
	public Gson getGson() {
		// One Gson instance is created lazily and reused.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	/**
	 * Passes TinkerApplication the delegate class name and the loader class name.
	 */
	public UIApplication() {
		super(7,
				"com.android.pba.tinker.TinkerApplicationLike",
				"com.tencent.tinker.loader.TinkerLoader", false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
		Logger.logWarn(TAG, "==== UIAppliaction Start ====");

	}

	
		
	/**
	 * 基础配置
	 */
	private void initApplication() {

		long startTime = System.currentTimeMillis();
		// A null process name also fails the check below.
		mCurrentProcessName = getCurProcessName(this);

		// Only the main process runs setup. The version name drops the dots, so "2.3.1" becomes
		// "android231".
		if ("com.android.pba".equals(mCurrentProcessName)) {

			/****************保持获取最新的版本号******************************/
			mVersionName = "android" + AppUtils.getVersionName(this).replace(".", "");

			objMap = new HashMap<String, Object>();
			// Must be set before IMManager.init, which receives getInstance().
			instance = this;

			mSharePreference = SharedPrefs.getInstance(this); // 保持应用程序内数据的初始化

			getScreen(); // 获得屏幕的和屏幕密度

			/*************** 阿里百川初始化*************/
			IMManager.getInstance().init(getInstance());

			PBAIntentService.start(this);
			
			long endTime = System.currentTimeMillis();
			Logger.logVerbose(TAG, "=== Application === " + (endTime - startTime));

		}

	}

	/**
	 * SD卡可用时应用补丁
	 */
	private void initTinker() {
		// A patch is applied only when the SD card is mounted.
		if (FileUtil.isSdCardMounted()) {
			com.tencent.tinker.lib.tinker.TinkerInstaller.onReceiveUpgradePatch(this,FileUtil.getPatchZipPath());
		}
	}

	public static String getCurProcessName(Context context) {

		// Finds this process's name by matching its pid among the running app processes; returns
		// null if none matches.
		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Null until initApplication has run in the main process.
	 */
	public static UIApplication getInstance() {
		return instance;
	}

	/**
	 * 获取屏幕信息
	 */
	public void getScreen(){
		// Pixel size and density of the current display configuration.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;
		densityDpi = dm.densityDpi;
	}

	private void initStrictMode() {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		mSharePreference = null;
		if(!mSelectedPhotoes.isEmpty()){
			mSelectedPhotoes.clear();
		}
		if(!generalPhotoBuff.isEmpty()){
			generalPhotoBuff.clear();
		}
		if(!temp.isEmpty()){
			temp.clear();
		}
		mCommentPhoto = null;
		mInfoPhoto = null;
		mSkinInputShopName = null;

		// objMap is set only in the main process.
		if (objMap.containsKey("model")) {
			objMap.remove("model");
		}
		objMap.clear();
		objMap = null;

		// Deletes the app's temp directory and everything under it.
		FileUtil.deleteRecursively(FileUtil.getTempDir());
	}

	/**
	 * 手机剩余内存低
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		try {
			  // Only asks the runtime for a garbage collection; any exception is printed and
			  // ignored.
			  Runtime.getRuntime().gc();
			 } catch (Exception err) {
			  err.printStackTrace();
			 }
		
	}

}
