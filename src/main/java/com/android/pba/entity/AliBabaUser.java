/*
 * Holds the profile of one user account: numeric status, ids, password, display title and
 * description, group number, rating, link, advisor id, a beautician flag, nickname and an int
 * flag. It can be built empty and filled by setters, or filled in one call through the
 * thirteen-argument constructor. toString prints all thirteen fields.
 */
package com.android.pba.entity;

public class AliBabaUser {
	
	private int status;
	
	private String member_id;
	
	private String password;
	//昵称
	private String title;
	//描述
	private String desc;
	
	/**
	 * Group number as an int, so an unset value reads 0, not null.
	 */
	private int groupID;
	
	private String EKeFu;
	
	/**
	 * Rating held as a double; no range is enforced by the setter.
	 */
	private double star;
	
	private String url;
	
	private String advisor_id;
	
	private boolean isBeautician;
	
	private String nickname;
	
	/**
	 * Int flag defaulting to 0 when built with the empty constructor.
	 */
	private int openbeauty;

	/**
	 * Leaves every field at its Java default: 0 for ints, 0.0 for star, false for isBeautician and
	 * null for strings.
	 */
	public AliBabaUser(){
		
	}
	
	/**
	 * Arguments map one to one onto fields in declaration order, so swapping two string arguments
	 * such as title and desc compiles but stores wrong values.
	 */
	public AliBabaUser(int status, String member_id, String password,
			String title, String desc, int groupID, String eKeFu, double star,
			String url,String advisor_id,boolean isBeautician,String nickname,int openbeauty) {
		// Explicit call to Object's constructor; it does nothing extra.
		super();
		this.status = status;
		this.member_id = member_id;
		this.password = password;
		this.title = title;
		this.desc = desc;
		this.groupID = groupID;
		// No "this." is needed because the parameter eKeFu differs in case from the field EKeFu,
		// so the name resolves to the field.
		EKeFu = eKeFu;
		this.star = star;
		this.url = url;
		this.advisor_id = advisor_id;
		this.isBeautician = isBeautician;
		this.nickname = nickname;
		this.openbeauty = openbeauty;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Boolean getter follows the is-prefix form and the setter drops the prefix, giving
	 * isBeautician and setBeautician for the field isBeautician.
	 */
	public boolean isBeautician() {
		return isBeautician;
	}

	public void setBeautician(boolean isBeautician) {
		this.isBeautician = isBeautician;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getEKeFu() {
		return EKeFu;
	}

	/**
	 * Same case trick as the constructor: the parameter eKeFu is written into the field EKeFu.
	 */
	public void setEKeFu(String eKeFu) {
		EKeFu = eKeFu;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdvisor_id() {
		return advisor_id;
	}

	public void setAdvisor_id(String advisor_id) {
		this.advisor_id = advisor_id;
	}
	

	public int getOpenbeauty() {
		return openbeauty;
	}

	public void setOpenbeauty(int openbeauty) {
		this.openbeauty = openbeauty;
	}

	@Override
	public String toString() {
		return "AliBabaUser [status=" + status + ", member_id=" + member_id
				+ ", password=" + password + ", title=" + title + ", desc="
				+ desc + ", groupID=" + groupID + ", EKeFu=" + EKeFu
				+ ", star=" + star + ", url=" + url + ", advisor_id="
				+ advisor_id + ", isBeautician=" + isBeautician + ", nickname="
				+ nickname + ", openbeauty=" + openbeauty + "]";
	}
}
