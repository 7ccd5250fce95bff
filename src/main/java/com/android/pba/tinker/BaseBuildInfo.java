/*
 * Holds one static message string for the base package.
 */
package com.android.pba.tinker;

/**
 * 基础包信息
 */
public class BaseBuildInfo {
    public static String message =  "I won't change with tinker patch!" ;
}
