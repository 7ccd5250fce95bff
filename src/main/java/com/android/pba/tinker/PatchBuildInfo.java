/*
 * Static build fields: version name and code, a base message, the channel and a debug flag.
 */
package com.android.pba.tinker;

public class PatchBuildInfo {
	public static String version = "3.4";
	public static int versionCode = 296;

	public static String baseMessage= "I am the base apk";
	public static String channel= "all";
	public static boolean debuggable= false;
}
