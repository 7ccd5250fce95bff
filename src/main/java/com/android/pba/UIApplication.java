/*
 * Process-wide application object. On creation it records the screen size, builds the shared image
 * display options and loader configuration, and sets up the request layer and JVM DNS caching
 * before running AppInitializer. Most state lives in public static fields, so activities read and
 * write the photo and goods maps directly. Each map is a synchronized LinkedHashMap, and its
 * getter copies the values into a new list in insertion order. getInstance, utils and the display
 * options stay null until onCreate has run.
 */
package com.android.pba;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.pba.d.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.IntegralNewbie;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.SkinDayTestLocalDataEntity;
import com.android.pba.entity.SkinMosConfig;
import com.android.pba.g.AppInitializer;
import com.android.pba.g.AppPaths;
import com.android.pba.g.AppUtils;
import com.android.pba.g.LogUtil;
import com.b.a.b.a.f;
import com.b.a.b.a.j;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UIApplication extends Application {

	private static final String TAG = UIApplication.class.getSimpleName();

	/**
	 * Assigned in onCreate; getInstance returns null until the framework has created the
	 * application.
	 */
	private static UIApplication instance;
	/**
	 * Taken from d_2.a() when the class loads; initImageLoader later hands its configuration to
	 * the same d_2.a() call.
	 */
	public static d_2 imageLoader = d_2.a();
	public static c_2 longDefaultDisplayOptions; // 长默认图片显示配置
	public static c_2 defaultDisplayOptions; // 默认图片显示配置
	public static c_2 cornerDisplayOptions;
	public static c_2 circleDisplayOptions; // 圆圈图片
	public static c_2 roundedDisplayOptions; // 圆角图片
	public static SkinDayTestLocalDataEntity skinDayTestData;
	public static SkinMosConfig skinMosConfig;
	/**
	 * The three screen fields are filled by initScreenMetrics during onCreate and read 0 before
	 * that.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenDensity = 0;
	/**
	 * onTerminate resets this to false; nothing in this class sets it to true.
	 */
	public static boolean dataReady = false;
	public static boolean debugMode = false;
	public static AppUtils utils = null;

	public static Photo previewPhoto;
	public static Photo currentPhoto;
	public static String currentPath;
	public static int memoryCacheSize = 0;
	public static int sortOrder = -1;

	public static List<IntegralNewbie> integralNewbieList = new ArrayList<IntegralNewbie>();

	public static String currentKey = null;
	/**
	 * Created in onCreate and set to null in onTerminate, so getAttributes returns null before
	 * creation and after termination.
	 */
	public Map<String, Object> attributes;
	private Runnable backgroundTask;

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public static boolean enabled = true;

	public static int counter = 0;

	/**
	 * synchronizedMap makes each single get, put or remove lock the map, and LinkedHashMap keeps
	 * keys in first-insertion order, which the getters below preserve.
	 */
	public static Map<String, Photo> photoMapS = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());
	public static Map<String, Photo> sharePhotos = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());
	public static Map<String, Photo> writePhotos = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());
	public static Map<String, Photo> draftPhotos = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());

	public static Map<String, GoodsList> selectedGoods = Collections
			.synchronizedMap(new LinkedHashMap<String, GoodsList>());
	public static Map<String, GoodsList> goodsCache = Collections
			.synchronizedMap(new LinkedHashMap<String, GoodsList>());
	public static int maxTabs = 4;

	/**
	 * Copies the values in key insertion order into a fresh list, so callers can change the result
	 * without touching photoMapS. An empty map gives an empty list. Example: keys a then b yield
	 * [photo(a), photo(b)].
	 */
	public static List<Photo> getPhotos() {
		Iterator<String> iterator = photoMapS.keySet().iterator();
		List<Photo> photos = new ArrayList<Photo>();
		while (iterator.hasNext()) {
			photos.add(photoMapS.get(iterator.next()));
		}

		return photos;
	}

	public static Map<String, Photo> photoMapG = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());

	public static Map<String, Photo> cityPhotos = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());// 同城照片
	public static Map<String, Photo> cityTopicPhotos = Collections
			.synchronizedMap(new LinkedHashMap<String, Photo>());// 城市话题照片
	public static List<ShareCategory> shareCategories = Collections
			.synchronizedList(new ArrayList<ShareCategory>());

	public static Photo cityPhotoA;
	public static Photo cityPhotoB;
	public static Photo cityPhotoC;

	/**
	 * Same copy as getPhotos over cityPhotos; UpLoadCityActivity reloads its grid from this
	 * snapshot.
	 */
	public static List<Photo> getCityPhotos() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : cityPhotos.keySet()) {
			photos.add(cityPhotos.get(key));
		}
		return photos;
	}

	/**
	 * Same copy over cityTopicPhotos, used by UpLoadCityTopicActivity when it is asked to preview.
	 */
	public static List<Photo> getCityTopicPhotos() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : cityTopicPhotos.keySet()) {
			photos.add(cityTopicPhotos.get(key));
		}
		return photos;
	}

	public static List<Photo> getPhotoMapGList() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : photoMapG.keySet()) {
			photos.add(photoMapG.get(key));
		}

		return photos;
	}

	public static List<Photo> getSharePhotos() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : sharePhotos.keySet()) {
			photos.add(sharePhotos.get(key));
		}

		return photos;
	}

	public static List<Photo> getWritePhotos() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : writePhotos.keySet()) {
			photos.add(writePhotos.get(key));
		}

		return photos;
	}

	public static List<Photo> getDraftPhotos() {
		List<Photo> photos = new ArrayList<Photo>();
		for (String key : draftPhotos.keySet()) {
			photos.add(draftPhotos.get(key));
		}

		return photos;
	}

	// 商品选择的数据
	public static List<GoodsList> getSelectedGoods() {
		// Snapshot of the picked goods; UpLoadSearchActivity reads selectedGoods.size() directly
		// for its button label instead.
		List<GoodsList> goodsLists = new ArrayList<GoodsList>();
		for (String key : selectedGoods.keySet()) {
			goodsLists.add(selectedGoods.get(key));
		}

		return goodsLists;
	}

	public static List<GoodsList> getGoodsCache() {
		List<GoodsList> goodsLists = new ArrayList<GoodsList>();
		for (String key : goodsCache.keySet()) {
			goodsLists.add(goodsCache.get(key));
		}

		return goodsLists;
	}

	/**
	 * Built without a capacity, so its bound is Integer.MAX_VALUE and put only blocks at that
	 * size.
	 */
	public static final BlockingQueue<String> pendingQueue = new LinkedBlockingQueue<String>();

	public static UIApplication getInstance() {
		return instance;
	}

	public UIApplication() {

	}

	public Runnable getBackgroundTask() {
		return backgroundTask;
	}

	public void setBackgroundTask(Runnable task) {
		this.backgroundTask = task;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.attributes = new HashMap<String, Object>();
		// instance is assigned before the helper initializers below run, so code they call can
		// already reach getInstance().
		instance = this;
		utils = AppUtils.getInstance(getApplicationContext());
		// AppPaths.init is skipped when needsInit reports false.
		if (AppPaths.needsInit()) {
			AppPaths.init();
		}

		initScreenMetrics();
		initImageLoader(getApplicationContext());
		RequestManager.init(getApplicationContext());

		// These are JVM-wide settings. A ttl of -1 keeps successful DNS lookups for the life of
		// the process, and a negative ttl of 0 stops failed lookups from being cached, so a retry
		// resolves the name again.
		Security.setProperty("networkaddress.cache.ttl", String.valueOf(-1));
		Security.setProperty("networkaddress.cache.negative.ttl",
				String.valueOf(0));

		AppInitializer.init();
	}

	/**
	 * 初始化图片加载器
	 */
	public void initImageLoader(Context context) {

		// Each builder chain ends in .a() to produce the c_2 stored in a static field. All five
		// use Bitmap.Config.RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		cornerDisplayOptions = new c_2.a_2()
				.a(R.color.corner)
				.a(f.IN_SAMPLE_INT)
				.a(true).b(true).b(R.color.corner)
				.c(R.color.corner).a(true).b(true)
				.a(Bitmap.Config.RGB_565).a();
		longDefaultDisplayOptions = new c_2.a_2()
				.a(R.drawable.long_default_bg).a(f.IN_SAMPLE_INT)
				.a(true).b(true)
				.b(R.drawable.long_default_bg)
				.c(R.drawable.long_default_bg)
				.a(Bitmap.Config.RGB_565).a();
		defaultDisplayOptions = new c_2.a_2()
				.a(R.drawable.default_define_bg)
				.a(f.IN_SAMPLE_INT)
				.b(R.drawable.default_define_bg)
				.c(R.drawable.default_define_bg).a(true).b(true)
				.a(Bitmap.Config.RGB_565).a();
		circleDisplayOptions = new c_2.a_2()
				.a(R.drawable.no_face_circle)
				.b(R.drawable.no_face_circle).c(R.drawable.no_face_circle)
				.a(true).b(true).c(true)
				.a(Bitmap.Config.RGB_565).a();
		// Same chain as cornerDisplayOptions, plus a com.b.a.b.c.b_2 built with 10.
		roundedDisplayOptions = new c_2.a_2()
				.a(R.color.corner)
				.a(f.IN_SAMPLE_INT)
				.a(true).b(true).b(R.color.corner)
				.c(R.color.corner).a(true).b(true)
				.a(Bitmap.Config.RGB_565)
				.a(new com.b.a.b.c.b_2(10)).a();
		// The config takes defaultDisplayOptions, so that set must be built before this line.
		// getMemoryCacheSize is called twice and logs each time. The .d argument is 268435456
		// bytes.
		e_2 config = new e_2.a_2(context)
				.a(3)
				.a(j.LIFO)
				.b(5)
				.a(new com.b.a.a.b.a.c_2(getMemoryCacheSize()))
				.c(getMemoryCacheSize())
				.d(256 * 1024 * 1024)
				.a(defaultDisplayOptions)
				.a(480, 800).a();

		d_2.a().a(config);
	}

	private int getMemoryCacheSize() {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		// maxMemory / 4 is long integer division; the result is widened to float for Math.round,
		// which returns an int. Example: a 256 MiB heap (268435456 bytes) gives 67108864.
		int memoryCacheSize = Math.round(maxMemory / 4);
		LogUtil.info(TAG, "---系统可用内存有 = " + memoryCacheSize);
		return memoryCacheSize;
	}

	private void initScreenMetrics() {
		// Height and width are in pixels for the orientation at start-up; densityDpi is the
		// dots-per-inch value, for example 480.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.densityDpi;
		LogUtil.debug("UIApplication", "====密度====" + dm.densityDpi);
		LogUtil.debug("UIApplication", "====高度====" + screenHeight);
		LogUtil.debug("UIApplication", "====宽度====" + screenWidth);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Only photoMapS, photoMapG and sharePhotos are cleared here; the city, write, draft and
		// goods maps keep their entries.
		utils = null;
		if (!photoMapS.isEmpty())
			photoMapS.clear();
		if (!photoMapG.isEmpty())
			photoMapG.clear();
		if (!sharePhotos.isEmpty())
			sharePhotos.clear();
		previewPhoto = null;
		currentPhoto = null;
		currentPath = null;
		if (attributes.containsKey("model"))
			attributes.remove("model");
		attributes.clear();
		// From here on getAttributes returns null.
		attributes = null;
		AppPaths.clearDir(AppPaths.getCacheDir());

		// Read together with the cleared maps, this leaves the static state as it was before any
		// data was loaded.
		dataReady = false;
		System.gc();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			// Only asks the runtime for a collection when the system reports low memory; no map or
			// cache is emptied here.
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
