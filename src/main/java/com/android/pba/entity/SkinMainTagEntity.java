/*
 * Wraps a list of SkinMainEntity tags with a runningtask string; getTaglist returns the stored
 * list itself, which is null until setTaglist runs.
 */
package com.android.pba.entity;

import java.util.List;

public class SkinMainTagEntity {

	private List<SkinMainEntity> taglist;

	private String runningtask;

	public List<SkinMainEntity> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<SkinMainEntity> taglist) {
		this.taglist = taglist;
	}

	public String getRunningtask() {
		return runningtask;
	}

	public void setRunningtask(String runningtask) {
		this.runningtask = runningtask;
	}

}
