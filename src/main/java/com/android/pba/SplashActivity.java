/*
 * Runs the launch screen: it shows a cached image, its caption and a date, then after a delay
 * opens either the guide pages or MainActivity. onCreate resets the guide flag when the installed
 * version code is newer than the stored one, requests guideConfig asynchronously, draws the splash
 * from stored values and schedules timerTask. When the cached data is missing or expired,
 * fetchSplashData asks the server again, parseSplashData stores the reply, and run() downloads the
 * image on a background thread, so a new picture appears only on a later launch. The skipped and
 * timerFinished flags make a late guideConfig reply be ignored once navigation has begun.
 */
package com.android.pba;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.c.JsonParser;
import com.android.pba.d.ApiRequest;
import com.android.pba.g.AppPaths;
import com.android.pba.g.LogUtil;
import com.android.pba.g.TouristLoginUtil;
import com.android.pba.image.ImageRecycler;
import com.android.pba.image.ImageOptions;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseFragmentActivity_ implements Runnable {

	public static final String TAG = SplashActivity.class.getSimpleName();

	private ImageView splashImage;
	
	private Timer timer;
	private TextView contentText;
	private TextView dayText;
	private TextView monthText;
	
	private ImageOptions imageOptions;
	
	private String endTime;
	
	private boolean skipped;
	/**
	 * Set from the server's config_content. A value of 1 sends a user whose guide flag is unset or
	 * "0" to the guide pages, and any other value, including the default 0 when no reply has
	 * arrived, leads to main.
	 */
	private int guideConfig;
	
	private String imageUrl;
	
	/**
	 * Written on the Timer thread when timerTask fires, and read by the request callbacks to drop
	 * replies that come too late.
	 */
	private boolean timerFinished;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		imageOptions = new ImageOptions();
		try {
			checkVersion();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		requestGuideConfig();
		setupSplashView();
		scheduleNavigation();
	}

	private void setupSplashView() {
		splashImage = (ImageView)findViewById(R.id.splash_image);
		contentText = (TextView) findViewById(R.id.text);
		dayText = (TextView)findViewById(R.id.day);
		monthText = (TextView)findViewById(R.id.month);
		try {
			String timeOutStr = UIApplication.utils.getValue("pic_time");
			String localUrl = UIApplication.utils.getValue("pic_url");
			// With no expiry or no downloaded file, fresh data is requested and today's date is
			// shown, and showSplashImage leaves the image alone because pic_url is empty.
			if (TextUtils.isEmpty(timeOutStr) || TextUtils.isEmpty(localUrl)) {
				fetchSplashData("http://app.sample-shop.example/api/startframe/today");
				showSplashImage(System.currentTimeMillis() / 1000);
			} else {
				// pic_time holds seconds since the epoch. A value that does not parse as a long
				// falls into the catch below, leaving the date unset.
				long timeNum = Long.parseLong(timeOutStr);
				long currentTime = System.currentTimeMillis() / 1000;
				
				LogUtil.log(TAG, "---- 过期时间  " + timeNum);
				LogUtil.log(TAG, "---- 当前时间  " + currentTime);
				
				if (currentTime > timeNum) {// 当前时间超过过期时间，数据过时，  重新请求开屏页面
					fetchSplashData("http://app.sample-shop.example/api/startframe/today");
				} 
				// While the data is still valid the date shown is the expiry, not today: with
				// pic_time 1000, at second 900 the date of second 1000 is shown, while at 1100 the
				// current time is used.
				if(currentTime <= timeNum){
					currentTime = timeNum;
				}
				showSplashImage(currentTime);
			}
		} catch (Exception e) {
			LogUtil.log(TAG, "---防止接口问题在第一个界面就崩溃了---");
		}
		// The skip control reuses onBackPressed, so tapping it cancels the timer and goes straight
		// to main.
		findViewById(R.id.splash_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * When the installed versionCode is higher than the stored "version" (0 if none), the new code
	 * is stored and the guide flag is reset to "0", so the guide can show again after an upgrade.
	 */
	private void checkVersion() throws NameNotFoundException {
		String versionStr = UIApplication.utils.getValue("version");
		if (TextUtils.isEmpty(versionStr)) {
			versionStr = "0";
		}
		PackageManager pm = getPackageManager();
		if(null != pm){
			PackageInfo pi = pm.getPackageInfo(getPackageName(),0);
			if(null != pi){
				int versionCode = pi.versionCode;
				if(versionCode > Integer.parseInt(versionStr)){
					UIApplication.utils.saveValue("version",String.valueOf(versionCode));
					UIApplication.utils.saveValue("guide_sharepreference", "0");
				}
			}
		}
	}

	/**
	 * The image and caption change only when all four stored values are present, but the date is
	 * always filled in.
	 */
	private void showSplashImage(long effectTime) {
		String contentStr = UIApplication.utils.getValue("pic_content");
		String localUrl = UIApplication.utils.getValue("pic_url");
		String width = UIApplication.utils.getValue("pic_width");
		String height = UIApplication.utils.getValue("pic_height");
		LogUtil.log(TAG, "----image  Url  == " + localUrl);
		if (TextUtils.isEmpty(contentStr) || TextUtils.isEmpty(localUrl)
				|| TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
		} else {
			contentText.setText(contentStr);
			
			UIApplication.imageLoader.displayImage("file://" + localUrl, splashImage, UIApplication.cornerDisplayOptions, imageOptions);
		}
		showDate(effectTime);
	}

	/**
	 * effectTime is in seconds and is multiplied by 1000 for Date. The month number is turned into
	 * a three-letter name, giving text like "Mar." followed by the year.
	 */
	private void showDate(long effectTime) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		dayText.setText(dayFormat.format(new Date(effectTime * 1000L)));

		SimpleDateFormat monthFormat = new SimpleDateFormat("MM",Locale.US);
		String monthStr = monthFormat.format(new Date(effectTime * 1000L));
		monthStr = convertMonth(monthStr);
		
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		String yearStr = yearFormat.format(new Date(effectTime * 1000L));
		
		monthText.setText(monthStr + "." + yearStr);
		
		
	}

	/**
	 * Maps "01" to "12" through parseInt, so "03" gives "Mar". A number outside 1 to 12 keeps the
	 * initial "Jan".
	 */
	private String convertMonth(String month) {
		String monthStr = "Jan";
		switch (Integer.parseInt(month)) {
		case 1:
			monthStr = "Jan";
			break;
		case 2:
			monthStr = "Feb";
			break;
		case 3:
			monthStr = "Mar";
			break;
		case 4:
			monthStr = "Apr";
			break;
		case 5:
			monthStr = "May";
			break;
		case 6:
			monthStr = "Jun";
			break;
		case 7:
			monthStr = "Jul";
			break;
		case 8:
			monthStr = "Aug";
			break;
		case 9:
			monthStr = "Sep";
			break;
		case 10:
			monthStr = "Oct";
			break;
		case 11:
			monthStr = "Nov";
			break;
		case 12:
			monthStr = "Dec";
			break;
		}
		return monthStr;
	}

	private void fetchSplashData(String url) {
		StringRequest request = new StringRequest(url,new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Failure replies and failed requests leave the stored splash data unchanged, so
				// the old values are used again next launch.
				if(!ApiRequest.isFailure(result)){
					try {
						parseSplashData(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		addRequest("SplashActivity_doGetImageDara", request);
	}

	/**
	 * Caption and expiry are saved before pics is checked. A reply without usable pics still
	 * updates pic_content and pic_time while pic_url keeps pointing at the earlier file.
	 */
	private void parseSplashData(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		endTime = jsonObj.optString("end_time");
		UIApplication.utils.saveValue("pic_content",jsonObj.optString("content"));
		UIApplication.utils.saveValue("pic_time",endTime);
		
		String jsonPic = jsonObj.optString("pics");
		if(TextUtils.isEmpty(jsonPic))
			return ;
		
		List<List<String>> pics = JsonParser.parsePics(jsonPic);
		if (pics == null || pics.isEmpty() || pics.get(0) == null || pics.get(0).isEmpty())
			return;
		
		// Each inner list of pics is read by position: index 0 is the image address, 2 the width
		// and 3 the height. Only the first picture is used.
		UIApplication.utils.saveValue("pic_width", pics.get(0).get(2));
		UIApplication.utils.saveValue("pic_height", pics.get(0).get(3));
		imageUrl = pics.get(0).get(0);
		// The download needs endTime as well as an address, because endTime names the cached file.
		if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(endTime)) {
			if(AppPaths.isStorageAvailable()){
				new Thread(this).start();
			}
		}
	}

	/**
	 * Runs on the thread started by parseSplashData and reads the imageUrl and endTime fields that
	 * method set.
	 */
	@Override
	public void run() {
		BufferedInputStream bis = null;
		OutputStream opt = null;
		BufferedOutputStream bos = null;
		HttpURLConnection conn = null;
		try {
			final URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			File dir = new File(AppPaths.cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file is named after the expiry, so endTime "1000" gives cacheDir + "1000.png".
			String localUrl = AppPaths.cacheDir + endTime + ".png";
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			// The target's canonical path must lie inside the canonical cache directory. A name
			// that resolves elsewhere ends the download before anything is written.
			if (!new File(localUrl).getCanonicalPath().startsWith(dirPath)) {
				return;
			}
			opt = new FileOutputStream(localUrl);
			bis = new BufferedInputStream(conn.getInputStream(), 1024 * 8);
			bos = new BufferedOutputStream(opt, 1024 * 8);
			int read = 0;
			while ((read = bis.read()) != -1) {
				bos.write(read);
			}
			// pic_url is updated only after the whole body has been copied, and any IOException
			// skips this line.
			UIApplication.utils.saveValue("pic_url",localUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// bos is closed first so its buffered bytes are flushed into opt before opt itself is
			// closed.
			try {
				if (bos != null)
					bos.close();
				if (opt != null)
					opt.close();
				if (bis != null)
					bis.close();
				if (conn != null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void scheduleNavigation(){
		String importParam = getIntent().getStringExtra(TouristLoginUtil.EXTRA_PARAM);
		// Without the extra the splash stays 5 seconds, and with it navigation starts after half a
		// second.
		if(TextUtils.isEmpty(importParam)){
			restartTimer();
			timer.schedule(timerTask, 5 * 1000L);
		}else{
			restartTimer();
			timer.schedule(timerTask, 500L);// 0.5秒后启动新的activity
		}
	}
	private void restartTimer(){
		cancelTimer();
		timer = new Timer();
	}
	private void cancelTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private void cancelTimerTask(){
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	private void cancelAll(){
		cancelTimer();
		cancelTimerTask();
	}
	/**
	 * Runs once on the Timer's background thread. The guide opens only when the guide flag is
	 * empty or "0" and guideConfig is 1; every other case goes to MainActivity, which marks the
	 * guide as seen.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			timerFinished = true;
			String value = UIApplication.utils.getValue("guide_sharepreference");
			if(TextUtils.isEmpty(value) || "0".equals(value) )
			{
				if(guideConfig == 1){
					Intent intent = new Intent(SplashActivity.this,SplashGuideActivity.class);
					startActivity(intent);
					finish();
				}else{
					goToMain();
				}
			}else{
				goToMain();
			}
		}
	};
	private void goToMain() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		// 进入主页后引导页不再显示
		UIApplication.utils.saveValue("guide_sharepreference", "1");
	}
	
	private void requestGuideConfig(){
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.sample-shop.example/api/config/read/");
		request.addParam("config_id", "600060");
		StringRequest stringRequest = new StringRequest(request.buildUrl(), new Listener<String>() {
				@Override
				public void onResponse(String result) {
					// The route has already been chosen once the user skipped or the timer fired,
					// so a later reply is dropped.
					if(skipped || timerFinished)
						return ;
					if(ApiRequest.isFailure(result)){
						return ;
					}
					try {
						JSONObject obj = new JSONObject(result);
						// getInt throws JSONException when config_content is missing or not a
						// number, which leaves guideConfig unchanged.
						int config_content = obj.getInt("config_content");
						guideConfig = config_content;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(skipped || timerFinished)
						return ;
				}
			});
		addRequest("SplashActivity_checkToGuide", stringRequest);
	}
	
	@Override
	public void onBackPressed() {
		// skipped is set before anything else so that a pending guideConfig reply no longer
		// applies.
		skipped = true;
		cancelAll();
		goToMain();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		skipped = true;
		// Recycles the images loaded through imageOptions and stops any pending navigation.
		new ImageRecycler(imageOptions).recycle();
		cancelAll();
		System.runFinalization();
		System.gc();
	}
}
