/*
 * Serializes up to size UpyunBean items into a JSON array of four-element arrays [url, "", width,
 * height], logging it before returning it.
 */
package com.android.pba.util;

import com.android.pba.entity.UpyunBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UpyunJsonBuilder {
	public static String buildImageJson(List<UpyunBean> items,int size)
			throws UnsupportedEncodingException { 
		
		int rsize =0;
		if(items.size() <size){
			rsize = items.size();
		}else{
			rsize = size;
		}
		UpyunBean ub = null;
		// The count is min(items.size(), size); zero gives null, while a negative size skips the
		// loop and gives "[]".
		if(rsize ==0){
			return null;
		}
		//[['url','description','image_width','image_height']]
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < rsize; i++) {
			ub = items.get(i);
			builder.append("[");
			builder.append("\"" +ub.getUrl()+"\",");
			builder.append("\"" +""+"\",");//传空串
			// Width and height must be integer strings or NumberFormatException is thrown; two
			// items give [["a","",640,480],["b","",10,10]].
			builder.append(Integer.parseInt(ub.getImage_width()) +",");
			builder.append(Integer.parseInt(ub.getImage_height()));
			builder.append("]");
			if(rsize>1&&i!= rsize-1){
				builder.append(",");
			}
			
		}
		builder.append("]");
		Logger.logInfo("Yun2Jsons", "上传图片"+builder.toString());
		return builder.toString();

	}


}
