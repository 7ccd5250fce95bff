/*
 * Wraps one private preferences file named "_share" behind a shared instance whose static
 * preferences and editor are reloaded on each getInstance call. Every write commits synchronously.
 */
package com.android.pba.util;

import android.content.Context;
import android.content.SharedPreferences;

// 封装后的共享参数实用类
public class SharedPrefs {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	private static SharedPrefs INSTANCE = new SharedPrefs();
    
	/**
	 * Must run before any other method, since they all use the static fields it fills.
	 */
	public static SharedPrefs getInstance(Context context) {
		preferences = context.getSharedPreferences("_share", Context.MODE_PRIVATE);
		editor = preferences.edit();
		return  INSTANCE != null ? INSTANCE :new SharedPrefs();
		
	}

	/**
	 * 向sp文件中写入一个String型数据
	 * 
	 * @param key
	 *            需要存储的数据key 值
	 * @param value
	 *            需要存储的数据
	 */
	public void putString(String key, String value) {
		editor.putString(key, value);
		// commit writes to disk on the calling thread and blocks until it is done.
		editor.commit();
	}
	
	/**
	 * 向sp文件中写入Boolean型数据
	 * @param key 需要存储的数据key 值
	 */
	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 得到sp文件中的String型数据
	 * 
	 * @param key
	 *            存储String型数据的key 值
	 * @return 返回具体的数据 如果该数据不存在则返回null
	 */
	public String getString(String key) {
		if (preferences.contains(key)) {
			return preferences.getString(key, null);
		}
		return null;
	}
	
	public void clear(){
		editor.clear();
        editor.commit();
	}
	
	public void remove(String key){
		editor.remove(key).commit();
	}
}
