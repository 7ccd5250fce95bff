package com.alibaba.mobileim.lib.model.database;

import android.content.ContentValues;

/**
 * 一个获取ContentValues的接口
 * 子类需要实现getContentValues方法
 *
 */
public interface ContentValuesProvider {

	/**
	 * 返回对应的ContentValues
	 */
	public ContentValues getContentValues();
}
