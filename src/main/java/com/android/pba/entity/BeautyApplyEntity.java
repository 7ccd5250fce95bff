/*
 * Holds an overall result String and two lists of condition items; each item pairs a condition
 * name with an is_complete value. Both lists are null until set. BeaultyApplyItem is a non-static
 * inner class, so each item needs an enclosing BeautyApplyEntity instance.
 */
package com.android.pba.entity;

import java.util.List;

public class BeautyApplyEntity {
	
	private String result_all;
	
	private List<BeaultyApplyItem> result_one;
	
	private List<BeaultyApplyItem> result_two;

	public String getResult_all() {
		return result_all;
	}

	public void setResult_all(String result_all) {
		this.result_all = result_all;
	}

	public List<BeaultyApplyItem> getResult_one() {
		return result_one;
	}

	public void setResult_one(List<BeaultyApplyItem> result_one) {
		this.result_one = result_one;
	}

	public List<BeaultyApplyItem> getResult_two() {
		return result_two;
	}

	public void setResult_two(List<BeaultyApplyItem> result_two) {
		this.result_two = result_two;
	}

	public class BeaultyApplyItem {
		
		private String condition_name;
		
		/**
		 * Kept as a String, so any true or false reading of it happens outside this class.
		 */
		private String is_complete;

		public String getCondition_name() {
			return condition_name;
		}

		public void setCondition_name(String condition_name) {
			this.condition_name = condition_name;
		}

		public String getIs_complete() {
			return is_complete;
		}

		public void setIs_complete(String is_complete) {
			this.is_complete = is_complete;
		}

		
	}

}
