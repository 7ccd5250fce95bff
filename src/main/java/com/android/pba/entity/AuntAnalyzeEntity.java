/*
 * Pairs one average entry with a list of individual records, both of type AuntAvgListEntity. The
 * list starts empty, but setRecordlist replaces the reference, so a null argument leaves it null.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class AuntAnalyzeEntity{

	private AuntAvgListEntity avg;
	private List<AuntAvgListEntity> recordlist = new ArrayList<AuntAvgListEntity>();
	
	public AuntAvgListEntity getAvg() {
		return avg;
	}
	
	public void setAvg(AuntAvgListEntity avg) {
		this.avg = avg;
	}
	
	public List<AuntAvgListEntity> getRecordlist() {
		return recordlist;
	}
	
	public void setRecordlist(List<AuntAvgListEntity> recordlist) {
		this.recordlist = recordlist;
	}

	
}
