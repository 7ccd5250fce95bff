/*
 * Routes database reads and writes to one of two back ends. If WXProvider.isProviderEnabled() is
 * true, they go through the system ContentResolver; otherwise they use a single in-process
 * WXProvider that initProvider creates on first use. Queries run synchronously on the caller's
 * thread. Every write is posted as a Runnable to the shared worker Handler from ThreadUtil, so
 * callers get no result, and writes run later in the order they were posted. When IMChannel.DEBUG
 * is set, failures are rethrown as RuntimeException; otherwise they are only logged. For posted
 * writes, that rethrow happens on the worker thread.
 */
package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.channel.util.ThreadUtil;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;

import java.util.List;

/**
 * 数据库操作的工具类
 * 
 */
public class DataBaseUtils {

	/**
	 * Read on every failure, so a change to IMChannel.DEBUG at run time takes effect at the next
	 * error.
	 */
	private static boolean isDebugMode(){
		return IMChannel.DEBUG;
	} 

	/**
	 * Fallback provider, used only when the system provider is disabled. It is volatile so that
	 * the double-checked creation in initProvider gives every thread a fully initialized instance.
	 */
	private static volatile WXProvider provider;

	/**
	 * 获取异步线程handler
	 */
	private static Handler getWorkerHandler() {
		return ThreadUtil.getHandler();
	}

	/**
	 * 执行单条查询
	 * @param path	往哪个表中查询
	 */
	public static Cursor query2(final Context context, final Uri baseUri,
										 final String path, final String[] projection, final String selection,
										 final String[] selectionArgs, final String sortOrder) {
		// Returns null for a null context and, outside debug mode, for any exception, so callers
		// must check for null. A non-null cursor is the caller's to close.
		Cursor cursor = null;
		if(context == null){
			return null;
		}
		try {
			Uri uri = Uri.withAppendedPath(baseUri, path);
			if(WXProvider.isProviderEnabled()){
				cursor = context.getContentResolver().query(uri, projection, selection,
						selectionArgs, sortOrder);
			}
			else{
				// initProvider has to run before provider is read here, because the field stays
				// null until the first fallback call.
				initProvider();
				cursor = provider.query(uri, projection, selection,
						selectionArgs, sortOrder);
			}
		} catch (Exception e) {
			if(isDebugMode()){
				throw new RuntimeException(e);
			}
			LogUtil.logException("DataBaseUtils", e);
		}
		return cursor;
	}

	public static void replace(final Context context, final Uri baseUri,
										 final String path, final ContentValues values) {
		// The Runnable keeps references to context, baseUri, path and values, and the method
		// returns before the write happens.
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Adds the _sqlReplace flag to the caller's own ContentValues object, on the
					// worker thread. This flag is the only difference from insert2, and it stays
					// in the object afterwards.
					values.put("_sqlReplace", true);
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().insert(Uri.withAppendedPath(baseUri, path), values);
					}
					else{
						initProvider();
						provider.insert(Uri.withAppendedPath(baseUri, path), values);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}
	
	public static void replaceAll(final Context context, final Uri baseUri,
										 final String path, final ContentValues[] valuesArray) {
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Every element is flagged before the single bulkInsert call. A null array or
					// a null element throws here and ends up in the catch.
					for(ContentValues values : valuesArray){
						values.put("_sqlReplace", true);
					}
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(baseUri, path), valuesArray);
					}
					else{
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(baseUri, path), valuesArray);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}
	
	/**
	 * 异步写入数据
	 */
	public static void bulkInsert2(final Context context, final Uri baseUri,
										 final String path, final ContentValues[] valuesArray) {
		// Same as replaceAll but without the _sqlReplace flag; the array is sent as given.
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(baseUri, path), valuesArray);
					}
					else{
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(baseUri, path), valuesArray);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	/**
	 * 异步写入数据
	 */
	public static void insert2(final Context context, final Uri baseUri,
									 final String path, final ContentValues values) {
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().insert(Uri.withAppendedPath(baseUri, path), values);
					}
					else{
						initProvider();
						provider.insert(Uri.withAppendedPath(baseUri, path), values);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	/**
	 * 更新数据
	 */
	public static void update2(final Context context, final Uri baseUri, final String path,
			 final String where, final String[] selectionArgs,final ContentValues values) {
		// values, where and selectionArgs are read only when the Runnable runs, so changing them
		// after the call can change what is written.
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().update(Uri.withAppendedPath(baseUri, path), values, where, selectionArgs);
					}
					else{
						initProvider();
						provider.update(Uri.withAppendedPath(baseUri, path), values, where, selectionArgs);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	public static void insertEntity(final Context context, final Uri baseUri, final String path, final ContentValuesProvider entity){
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						// getContentValues is called when the Runnable runs on the worker thread.
						// It therefore captures the entity's state at that moment, not when
						// insertEntity was called.
						context.getContentResolver().insert(Uri.withAppendedPath(baseUri, path), entity.getContentValues());
					}
					else{
						initProvider();
						provider.insert(Uri.withAppendedPath(baseUri, path), entity.getContentValues());
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	public static void bulkInsertEntities(final Context context, final Uri baseUri, final String path, final List<ContentValuesProvider> entities){
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Converts the entities to ContentValues in list order on the worker thread.
					// An empty list gives a zero-length array, which is still passed to
					// bulkInsert.
					ContentValues[] contentValuesArray = new ContentValues[entities.size()];
					int count = entities.size();
					for(int i = 0; i < count; ++i){
						contentValuesArray[i] = entities.get(i).getContentValues();
					}
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(baseUri, path), contentValuesArray);
					}
					else{
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(baseUri, path), contentValuesArray);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	public static void updateEntity(final Context context, final Uri baseUri, final String path,
			 final String where, final String[] selectionArgs,final ContentValuesProvider entity) {
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().update(Uri.withAppendedPath(baseUri, path), entity.getContentValues(), where, selectionArgs);
					}
					else{
						initProvider();
						provider.update(Uri.withAppendedPath(baseUri, path), entity.getContentValues(), where, selectionArgs);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	public static void delete2(final Context context, final Uri baseUri, final String path, final String where, final String[] selectionArgs) {
		getWorkerHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.isProviderEnabled()){
						context.getContentResolver().delete(Uri.withAppendedPath(baseUri, path), where, selectionArgs);
					}
					else{
						initProvider();
						provider.delete(Uri.withAppendedPath(baseUri, path), where, selectionArgs);
					}
				} catch (Exception e) {
					if(isDebugMode()){
						throw new RuntimeException(e);
					}
					LogUtil.logException("DataBaseUtils", e);
				}
			}
		});
	}

	private static void initProvider(){
		// Does nothing while the system provider is enabled. Otherwise, double-checked locking
		// creates a single provider. init() finishes before the instance is assigned to the
		// volatile field, so a thread that sees the field non-null never sees an uninitialized
		// provider.
		if(!WXProvider.isProviderEnabled()){
			if(provider==null){
				synchronized (DataBaseUtils.class) {
					if(provider==null){
						WXProvider newProvider = new WXProvider();
						newProvider.init();
						provider = newProvider;
					}
				}
			}
		}
	}

	/**
	 * The class has only static helpers; the private constructor prevents instances.
	 */
	private DataBaseUtils(){

	};
}
