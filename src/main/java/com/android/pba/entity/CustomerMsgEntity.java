/*
 * Carries one chat message's routing and payload as ten String fields, built either empty and
 * filled through setters or all at once through the ten-argument constructor. There is no
 * validation or derived state; each getter returns exactly what was last assigned.
 */
package com.android.pba.entity;

public class CustomerMsgEntity {
	/**
	 * 1.消息类型
	 */
	private String Mt;

	/***********************
	 * 2.消息来源的用户ID
	 */
	private String Fui;
	/**
	 * 3.消息来源的用户名称
	 */
	private String Fun;
	/**
	 * 4.消息来源的用户的usertype
	 */
	private String Fut;
	/**
	 * 5.消息去处的用户ID
	 */
	private String Tui;
	/**
	 * 6.消息去处的用户名称
	 */
	private String Tun;
	/**
	 * 7.消息去处的用户的usertype
	 */
	private String Tut;

	/**
	 * 8.返回消息的数据类型
	 */
	private String Crlt;
	/**
	 * 9.返回的具体的json字符串
	 */
	private String Content;
	/**
	 * 10.@提到的人
	 */
	private String At;

	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public CustomerMsgEntity() {
	}

	/**
	 * Arguments are assigned strictly by position, so swapping two of these same-typed Strings
	 * compiles but stores the values in the wrong fields.
	 */
	public CustomerMsgEntity(String messageType, String fromUserId,
			String fromUserName, String fromUserType, String toUserId,
			String toUserName, String toUserType, String conversationType,
			String content, String mentions) {
		Mt = messageType;
		Fui = fromUserId;
		Fun = fromUserName;
		Fut = fromUserType;
		Tui = toUserId;
		Tun = toUserName;
		Tut = toUserType;
		Crlt = conversationType;
		Content = content;
		At = mentions;
	}

	public String getMt() {
		return Mt;
	}

	public void setMt(String messageType) {
		Mt = messageType;
	}

	public String getFui() {
		return Fui;
	}

	public void setFui(String fromUserId) {
		Fui = fromUserId;
	}

	public String getFun() {
		return Fun;
	}

	public void setFun(String fromUserName) {
		Fun = fromUserName;
	}

	/**
	 * Kept as a String here, while CustomerEntity keeps its same-named value as an int, so copying
	 * between the two needs a conversion such as Integer.parseInt.
	 */
	public String getFut() {
		return Fut;
	}

	public void setFut(String fromUserType) {
		Fut = fromUserType;
	}

	public String getTui() {
		return Tui;
	}

	public void setTui(String toUserId) {
		Tui = toUserId;
	}

	public String getTun() {
		return Tun;
	}

	public void setTun(String toUserName) {
		Tun = toUserName;
	}

	public String getTut() {
		return Tut;
	}

	public void setTut(String toUserType) {
		Tut = toUserType;
	}

	public String getCrlt() {
		return Crlt;
	}

	public void setCrlt(String conversationType) {
		Crlt = conversationType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getAt() {
		return At;
	}

	public void setAt(String mentions) {
		At = mentions;
	}

}
