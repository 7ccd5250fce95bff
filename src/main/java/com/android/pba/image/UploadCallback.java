package com.android.pba.image;

import com.android.pba.entity.UpyunBean;

import java.util.List;

/**
 * 图片上传回调
 * 
 */
public interface UploadCallback {
	
	/**
	 * 图片上传结束回调
	 */
	void onUploadFinished(List<UpyunBean> result, String tag);
}
