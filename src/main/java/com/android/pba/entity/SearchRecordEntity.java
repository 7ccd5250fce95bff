/*
 * Holds one search record as two plain strings, a letter and a record name.
 */
package com.android.pba.entity;

/**
 * 搜索记录
 */
public class SearchRecordEntity {
	private String letter;
	private String recordName;
	public SearchRecordEntity() {}
	/**
	 * Sets both fields at once, while the no-argument constructor leaves them null for later
	 * setters.
	 */
	public SearchRecordEntity(String letter, String recordName) {
		super();
		this.letter = letter;
		this.recordName = recordName;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	@Override
	public String toString() {
		return "SearchRecordEntity{" +
				"letter='" + letter + '\'' +
				", recordName='" + recordName + '\'' +
				'}';
	}
}
