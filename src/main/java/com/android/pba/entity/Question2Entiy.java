/*
 * Holds one question as four strings, an int status and a list of tags; getters and setters pass
 * the references straight through.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A question of the beauty consultation list.
 */
public class Question2Entiy {
	private String question_id;
	private String question_content;
	private String last_answer_time;
	/**
	 * status_name and status are set independently, so nothing keeps the text in step with the
	 * number.
	 */
	private String status_name;
	private int status;
	/**
	 * getTags returns the stored list itself, so adding or removing tags through it changes this
	 * question; it is null until setTags is called.
	 */
	private List<QuestionHeadTag> tags;

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getLast_answer_time() {
		return last_answer_time;
	}

	public void setLast_answer_time(String last_answer_time) {
		this.last_answer_time = last_answer_time;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<QuestionHeadTag> getTags() {
		return tags;
	}

	public void setTags(List<QuestionHeadTag> tags) {
		this.tags = tags;
	}
}
