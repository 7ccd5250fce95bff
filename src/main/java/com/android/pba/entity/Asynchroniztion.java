/*
 * Carries a sync value, a hint message and a points value, and can travel between Android
 * components as a Parcelable. writeToParcel writes the three strings in a fixed order, and CREATOR
 * reads them back in that same order into a new instance.
 */
package com.android.pba.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Asynchroniztion  implements Parcelable{
	//同步
	private String sso;
	
	//提示信息
	private String tip;
	
	//积分
	private String point;
	

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getSso() {
		return sso;
	}

	public void setSso(String sso) {
		this.sso = sso;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
	

	@Override
	public String toString() {
		return "Asynchroniztion [sso=" + sso + ", tip=" + tip + ", point="
				+ point + "]";
	}

	
	@Override
	public int describeContents() {
		
		// Zero tells Android the parcel holds no file descriptors.
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		  // Write order sso, tip, point must match the read order in createFromParcel; changing
		  // one side alone would swap values between fields.
		  dest.writeString(sso);
		  dest.writeString(tip);
		  dest.writeString(point);
		
	}

	public static final Parcelable.Creator<Asynchroniztion> CREATOR = new Parcelable.Creator<Asynchroniztion>() {
		
	      public Asynchroniztion createFromParcel(Parcel in) {
	    	  // Builds through the empty constructor and setters, reading each string in the order
	    	  // it was written.
	    	  Asynchroniztion data = new Asynchroniztion();
	    	    data.setSso(in.readString());
	    	    data.setTip(in.readString());
	    	    data.setPoint(in.readString());
	            return data;
	      }
	      // Gives Android an array of the requested size with every slot null.
	      public Asynchroniztion[] newArray(int size) {
	          return new Asynchroniztion[size];
	      }
	 };

}
