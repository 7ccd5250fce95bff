/*
 * Group item for the task expandable list: a title and the list of fitness tasks shown as that
 * group's children.
 */
package com.jalsaria.ble.balance;

import java.util.List;

public class BalanceTaskExlistDataEntity {

	private String                     title_name;
	/**
	 * May be null. getChildrenCount in the expandable adapter then reports zero children, so the
	 * group shows with no rows.
	 */
	private List<BalanceTaskFitnessEntity> Task;

	public String getTitle_name() {
		return title_name;
	}

	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}

	public List<BalanceTaskFitnessEntity> getTask() {
		return Task;
	}

	public void setTask(List<BalanceTaskFitnessEntity> task) {
		Task = task;
	}

	@Override
	public String toString() {
		return "BalanceTaskExlistDataEntity [title_name=" + title_name + ", Task=" + Task + "]";
	}

}
