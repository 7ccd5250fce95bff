/*
 * Holds one video record as plain strings, with a getter and setter for each field and Java
 * serialization support. Every field is kept as text, including counts, ids and times, and nothing
 * is parsed or validated here. Values arrive either through the 22-argument constructor or through
 * the no-argument constructor followed by setters. The only derived value is the see-count getter,
 * which appends a display label, while a second getter hands back the bare count.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class VideoEntity implements Serializable {
	/**
	 * Fixed serial version id: Java serialization checks it when reading an instance back, so
	 * keeping it at 1 lets data written before a compatible field change still deserialize, while
	 * a mismatch would throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All 22 fields are Strings and may be null; apart from the see-count label, no accessor
	 * converts or checks them.
	 */
	private String video_id;
	private String member_nickname;
    private String member_id;
    private String tag_id;
    private String video_title;
    private String video_shorttitle;
    private String video_content;
    private String video_pics;
    private String video_point;
    private String add_time;
    private String delete;
    private String delete_time;
    private String last_comment_time;
    private String see_count;
    private String comment_count;
    private String commend;
    private String video_order;
    private String is_hot;
    private String source_id;
    private String source_name;
    private String video_url;
    private String copyright;
    
    /**
     * Leaves every field null, so an instance can be created empty and filled through the setters.
     */
    public VideoEntity(){}
	/**
	 * Takes all 22 values positionally in field declaration order, which puts member_nickname
	 * before member_id and delete before delete_time; since every parameter is a String, swapping
	 * two arguments still compiles and stores values in the wrong fields.
	 */
	public VideoEntity(String video_id, String member_nickname,
			String member_id, String tag_id, String video_title,
			String video_shorttitle, String video_content, String video_pics,
			String video_point, String add_time, String delete,
			String delete_time, String last_comment_time, String see_count,
			String comment_count, String commend, String video_order,
			String is_hot, String source_id,String source_name, String video_url, String copyright) {
		super();
		this.video_id = video_id;
		this.member_nickname = member_nickname;
		this.member_id = member_id;
		this.tag_id = tag_id;
		this.video_title = video_title;
		this.video_shorttitle = video_shorttitle;
		this.video_content = video_content;
		this.video_pics = video_pics;
		this.video_point = video_point;
		this.add_time = add_time;
		this.delete = delete;
		this.delete_time = delete_time;
		this.last_comment_time = last_comment_time;
		this.see_count = see_count;
		this.comment_count = comment_count;
		this.commend = commend;
		this.video_order = video_order;
		this.is_hot = is_hot;
		this.source_id = source_id;
		this.source_name = source_name;
		this.video_url = video_url;
		this.copyright = copyright;
	}
	public String getVideo_id() {
		return video_id;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getVideo_title() {
		return video_title;
	}
	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}
	public String getVideo_shorttitle() {
		return video_shorttitle;
	}
	public void setVideo_shorttitle(String video_shorttitle) {
		this.video_shorttitle = video_shorttitle;
	}
	public String getVideo_content() {
		return video_content;
	}
	public void setVideo_content(String video_content) {
		this.video_content = video_content;
	}
	public String getVideo_pics() {
		return video_pics;
	}
	public void setVideo_pics(String video_pics) {
		this.video_pics = video_pics;
	}
	public String getVideo_point() {
		return video_point;
	}
	public void setVideo_point(String video_point) {
		this.video_point = video_point;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getDelete() {
		return delete;
	}
	public void setDelete(String delete) {
		this.delete = delete;
	}
	public String getDelete_time() {
		return delete_time;
	}
	public void setDelete_time(String delete_time) {
		this.delete_time = delete_time;
	}
	public String getLast_comment_time() {
		return last_comment_time;
	}
	public void setLast_comment_time(String last_comment_time) {
		this.last_comment_time = last_comment_time;
	}
	public String getSee_count() {
		// Appends the label 次播放 for display, so a see_count of "15" yields "15次播放"; a null count
		// yields "null次播放" because string concatenation renders null as the word null.
		return see_count+"次播放";
	}
	public String getSeeConutInt(){
		// Returns the stored see_count unchanged, without the label getSee_count adds, so callers
		// wanting the bare value, or null when unset, use this one.
		return see_count;
	}
	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getCommend() {
		return commend;
	}
	public void setCommend(String commend) {
		this.commend = commend;
	}
	public String getVideo_order() {
		return video_order;
	}
	public void setVideo_order(String video_order) {
		this.video_order = video_order;
	}
	public String getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}
	public String getSource_id() {
		return source_id;
	}
	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}
	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public String getSource_name() {
		return source_name;
	}
	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}
	@Override
	public String toString() {
		// Lists every field as name='value' pairs in a fixed order that differs slightly from
		// declaration order (member_id before member_nickname); null fields print as null.
		return "VideoEntity{" +
				"video_id='" + video_id + '\'' +
				", member_id='" + member_id + '\'' +
				", member_nickname='" + member_nickname + '\'' +
				", tag_id='" + tag_id + '\'' +
				", video_title='" + video_title + '\'' +
				", video_shorttitle='" + video_shorttitle + '\'' +
				", video_content='" + video_content + '\'' +
				", video_pics='" + video_pics + '\'' +
				", video_point='" + video_point + '\'' +
				", add_time='" + add_time + '\'' +
				", delete='" + delete + '\'' +
				", delete_time='" + delete_time + '\'' +
				", last_comment_time='" + last_comment_time + '\'' +
				", see_count='" + see_count + '\'' +
				", comment_count='" + comment_count + '\'' +
				", commend='" + commend + '\'' +
				", video_order='" + video_order + '\'' +
				", is_hot='" + is_hot + '\'' +
				", source_id='" + source_id + '\'' +
				", source_name='" + source_name + '\'' +
				", video_url='" + video_url + '\'' +
				", copyright='" + copyright + '\'' +
				'}';
	}
}
