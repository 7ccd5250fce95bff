/*
 * Serializable record for one picture: id, data string, bucket display name, orientation, height,
 * width, a match string and an isFirst flag. It can be built empty and filled by setters, or
 * filled at once by the eight-argument constructor. Every value except isFirst is a string, so
 * orientation and size need parsing by callers.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _id;
	private String _data;
	private String bucket_display_name;
    private String orientation;
    private String photoHeight;
    private String photoWidth;
    private String matchStr;
    /**
     * Defaults to false. The no-arg constructor leaves it false, and the full constructor
     * overwrites it.
     */
    private boolean isFirst =false;
    public Photo(){
    	
    }
    /**
     * Assigns its arguments in order to _id, _data, bucket_display_name, orientation, photoHeight,
     * photoWidth, matchStr and isFirst. Swapping two string arguments still compiles, so call
     * sites must keep this order.
     */
    public Photo(String _id,String _data,String bucket_display_name,String orientation,String photoHeight,String photoWidth,String matchStr,boolean isFirst){
    	this._id=_id;
    	this._data=_data;
    	this.bucket_display_name=bucket_display_name;
        this.orientation=orientation;
        this.photoHeight=photoHeight;
        this.photoWidth=photoWidth;
        this.matchStr=matchStr;
        this.isFirst=isFirst;
    }
   
    /**
     * Returns the height as stored text. Sizing math needs a parse that handles null or
     * non-numeric values.
     */
    public String getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(String photoHeight) {
        this.photoHeight = photoHeight;
    }

    public String getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(String photoWidth) {
        this.photoWidth = photoWidth;
    }
    
	public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getMatchStr() {
        return matchStr;
    }

    public void setMatchStr(String matchStr) {
        this.matchStr = matchStr;
    }
    
	public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }
    public String get_id() {
		return _id;
	}
	public void set_id(String id) {
		this._id = id;
	}
	public String get_data() {
		return _data;
	}
	public void set_data(String data) {
		this._data = data;
	}
	
	public String getBucket_display_name() {
		return bucket_display_name;
	}
	public void setBucket_display_name(String bucket_display_name) {
		this.bucket_display_name = bucket_display_name;
	}
	@Override
	public String toString() {
		// Leaves photoHeight and photoWidth out of the output.
		return "Photo [_id=" + _id + ", _data=" + _data + ", bucket_display_name=" + bucket_display_name
				+ ", orientation=" + orientation + ", matchStr=" + matchStr + ", isFirst=" + isFirst + "]";
	}
	
}
