/*
 * Holds the content of a split share card: the left-side picture, the right-side text, the link
 * opened after a successful share, and the title. The isError flag defaults to false and is
 * changed only through setError, so an entity built normally reads as not in error.
 */
package com.android.pba.entity;

public class SplitShareEntity {
	
    private String split_picture; //左侧图片
    private String split_desc;    //右侧分享文字
    private String split_url;     //分享成功后要进入的链接
    private String split_title;   //分享的抬头
    private boolean isError;

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getSplit_picture() {
		return split_picture;
	}
	public void setSplit_picture(String split_picture) {
		this.split_picture = split_picture;
	}
	public String getSplit_desc() {
		return split_desc;
	}
	public void setSplit_desc(String split_desc) {
		this.split_desc = split_desc;
	}
	public String getSplit_url() {
		return split_url;
	}
	public void setSplit_url(String split_url) {
		this.split_url = split_url;
	}
	public String getSplit_title() {
		return split_title;
	}
	public void setSplit_title(String split_title) {
		this.split_title = split_title;
	}
    
    
}
