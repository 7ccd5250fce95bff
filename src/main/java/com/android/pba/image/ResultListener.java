/*
 * Receives the uploaded image list, or null when nothing was uploaded, with the task's EditText.
 */
package com.android.pba.image;

import android.widget.EditText;

import com.android.pba.entity.UpyunBean;

import java.util.List;

/**
 * 
 * 图片上传结果
 * 
 */
public interface ResultListener {

	public void reuslt(List<UpyunBean> list, EditText editText);
}
