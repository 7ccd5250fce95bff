/*
 * Pairs a group's name and icon text with a list of nested Task items; readers call getTask and
 * read each Task's text fields through plain accessors. No field is defaulted, so getTask returns
 * null until setTask runs, and callers must guard against that before iterating.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A group of the task centre with its tasks.
 */
public class TaskExlistDataEntity {
	/**
	 * The list reference is stored and returned as given, so changes made through the returned
	 * list show up in this object.
	 */
	private List<Task> task;
	private String category_icon;
	private String name;

	public List<Task> getTask() {
		return task;
	}

	public void setTask(List<Task> task) {
		this.task = task;
	}

	public String getCategory_icon() {
		return category_icon;
	}

	public void setCategory_icon(String category_icon) {
		this.category_icon = category_icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Static, so a Task can be created and held without a group instance; all eight of its fields
	 * are text with no conversion.
	 */
	public static class Task {
		private String id;
		private String type;
		private String task_name;
		private String desc;
		private String award_content;
		private String data;
		private String now_data;
		private String task_status;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTask_name() {
			return task_name;
		}

		public void setTask_name(String task_name) {
			this.task_name = task_name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getAward_content() {
			return award_content;
		}

		public void setAward_content(String award_content) {
			this.award_content = award_content;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getNow_data() {
			return now_data;
		}

		public void setNow_data(String now_data) {
			this.now_data = now_data;
		}

		public String getTask_status() {
			return task_status;
		}

		public void setTask_status(String task_status) {
			this.task_status = task_status;
		}
	}
}
