/*
 * Pairs a heading letter with a search record name, built either empty or from both values at
 * once.
 */
package com.android.pba.entity;

public class GoodsSearchRecordEntity {

	// 标题Letter
	private String letter;
	// 内容Name
	private String recordName;

	public GoodsSearchRecordEntity() {
		super();
	}

	public GoodsSearchRecordEntity(String letter, String recordName) {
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
		// Values are wrapped in single quotes, so an unset field shows as 'null'.
		return "GoodsSearchRecordEntity{" + "letter='" + letter + '\''
				+ ", recordName='" + recordName + '\'' + '}';
	}
}
