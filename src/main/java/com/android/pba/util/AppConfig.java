/*
 * Holds process-wide mutable settings as public static fields with no accessors, so any class can
 * read or overwrite them and every caller sees the same values;
 * TextFormatUtils.resetDefaultSettings restores the four flags and the reminder fields to the
 * values written here.
 */
package com.android.pba.util;

public class AppConfig {

	public static boolean isUpdateChecked = false;
	public static boolean isFirstRun = false;

	public static int retryCount = 2;

	public static boolean isPushEnabled= false;  

	public static boolean isLocationEnabled= false;  

	public static boolean isShareEnabled= false;

	public static boolean isVoiceEnabled= false; 

	 
	/**
	 * These reminder defaults and the ones below (7, 0, 23, 59 and 5*60 = 300) equal what
	 * resetDefaultSettings writes back.
	 */
	public static int reminderStartHour=7;
	
	public static int reminderStartMinute=0;
	
	public static int reminderEndHour=23;
	
	public static int reminderEndMinute=59;
	
	public static int reminderIntervalSeconds=5*60;
	
	public static int thumbnailSize = 200;

	public static int pageSize=30; 
	public static int requestTimeoutMs=5000;
	public static int connectTimeoutSeconds=300;

	public static int maxImageWidth = 200;
	
	public static long lastSyncTime = 0;

	/**
	 * Mode of the daily make-up list; 1 lets a long press delete an entry.
	 */
	public static int mode = 0;
	
	//-------视频相关---------- 
	public static String videoTagListUrl = "http://app.service.example/api/video/listtag/";
	
}
