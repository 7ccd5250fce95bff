/*
 * Serializable result holding a total count, an AuntAvgEntity of averages and a list of
 * AuntAvgListEntity records. total is set on its own and is not kept equal to the size of
 * recordlist.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuntRecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int total;
	private AuntAvgEntity avg;
	private List<AuntAvgListEntity> recordlist = new ArrayList<AuntAvgListEntity>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public AuntAvgEntity getAvg() {
		return avg;
	}

	public void setAvg(AuntAvgEntity avg) {
		this.avg = avg;
	}

	public List<AuntAvgListEntity> getRecordlist() {
		return recordlist;
	}

	public void setRecordlist(List<AuntAvgListEntity> recordlist) {
		this.recordlist = recordlist;
	}

}
