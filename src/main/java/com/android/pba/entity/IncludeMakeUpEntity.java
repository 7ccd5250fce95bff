/*
 * Wraps a list of DailyMakeUpEntity items in a Serializable holder; the list is null until
 * setMakeUpList is called.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

public class IncludeMakeUpEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serializing a non-null list only succeeds if the list and each element are serializable.
	 */
	private List<DailyMakeUpEntity> makeUpList;

	public List<DailyMakeUpEntity> getMakeUpList() {
		return makeUpList;
	}

	public void setMakeUpList(List<DailyMakeUpEntity> makeUpList) {
		this.makeUpList = makeUpList;
	}

	@Override
	public String toString() {
		return "IncludeMakeUpEntity [makeUpList=" + makeUpList + "]";
	}

}
