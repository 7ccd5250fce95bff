/*
 * Holds one task as thirteen string fields, covering its id, name, type, prompt, bonus points,
 * description, related module, status, progress, time interval, icon link, log id and a
 * needed-conf flag. The accessors only store and return values, so numeric fields and flags stay
 * text and every unset field is null.
 */
package com.android.pba.entity;

public class SkinTaskEntity {

	private String task_id;
	private String task_name;

	private String task_type;
	private String prompt;
	/**
	 * bonus_points is a string, so adding it to a total needs parsing first: 10 and 5 give 15 only
	 * after both are parsed, while concatenating them gives 105.
	 */
	private String bonus_points;
	private String task_desc;
	private String related_module;
	/**
	 * status and is_needed_conf are compared as text; no set of allowed values is defined here.
	 */
	private String status;
	private String progress;
	private String time_interval;
	private String task_figure;// 任务图标链接
	private String task_log_id;
	private String is_needed_conf;
	

	public String getIs_needed_conf() {
		return is_needed_conf;
	}

	public void setIs_needed_conf(String is_needed_conf) {
		this.is_needed_conf = is_needed_conf;
	}

	public String getTask_log_id() {
		return task_log_id;
	}

	public void setTask_log_id(String task_log_id) {
		this.task_log_id = task_log_id;
	}

	public String getTask_figure() {
		return task_figure;
	}

	public void setTask_figure(String task_figure) {
		this.task_figure = task_figure;
	}

	public String getTime_interval() {
		return time_interval;
	}

	public void setTime_interval(String time_interval) {
		this.time_interval = time_interval;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getRelated_module() {
		return related_module;
	}

	public void setRelated_module(String related_module) {
		this.related_module = related_module;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getBonus_points() {
		return bonus_points;
	}

	public void setBonus_points(String bonus_points) {
		this.bonus_points = bonus_points;
	}

	public String getTask_desc() {
		return task_desc;
	}

	public void setTask_desc(String task_desc) {
		this.task_desc = task_desc;
	}

}
