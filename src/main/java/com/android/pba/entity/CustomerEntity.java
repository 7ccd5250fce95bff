/*
 * Carries one customer-service chat message: who sent it, who receives it, its content and type,
 * an error state, an image upload state and an extension object. It is Serializable, so a whole
 * instance can be passed or stored through Java serialization, which also walks into the extend
 * object. Every field is set and read on its own through plain accessors, and no method checks or
 * derives anything.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class CustomerEntity implements Serializable {

	/**
	 * Fixed at 1L, so serialized data stays loadable only while this number is unchanged; changing
	 * it makes older serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/****************************************************************
	 * 1.客服:当前对话的id
	 */
	private String dialog_id;

	/**
	 * 2.客服:消息的来源user_id
	 */
	private String Fui;
	/**
	 * 3.客服:消息的来源user_type
	 */
	private int Fut;
	/**
	 * 4.客服:用户的昵称(消息来源的名字)
	 */
	private String Fun;
	/**
	 * 5.客服:用户头像url(来源头像)
	 */
	private String sender_avatar;
	/**
	 * 6.客服: 消息源的接受方
	 */
	private String Tui;
	/**
	 * 7.客服:用户的昵称(消息去处的名字)
	 */
	private String Tun;
	/**
	 * 8.客服:用户的类型
	 */
	private String Tut;
	/**
	 * 9.客服:接收方头像url(去处头像)
	 */
	private String recipient_avatar;
	/*
	 * 10.客服:发出的消息内容
	 */
	private String Content;
	/**
	 * 11.客服:消息转发类型
	 */
	private String Crlt;
	/**
	 * 12.客服: @提到的人
	 */
	private String At;
	/**
	 * 13.客服: 状态判断
	 */
	private int error;
	/**
	 * 14.客服:扩展字段
	 */
	private CustomerExtend extend;
	// 图片上传状态
	private int imageUpload;

	/**
	 * Serializing this entity with a non-null extend only succeeds if that CustomerExtend object
	 * is itself serializable; a null extend is simply written as null.
	 */
	public CustomerExtend getExtend() {
		return extend;
	}

	public void setExtend(CustomerExtend extend) {
		this.extend = extend;
	}

	/**
	 * Reads 0 until set, since int fields default to 0; no code here gives other values a meaning.
	 */
	public int getImageUpload() {
		return imageUpload;
	}

	public void setImageUpload(int imageUpload) {
		this.imageUpload = imageUpload;
	}

	public String getCrlt() {
		return Crlt;
	}

	public void setCrlt(String conversationType) {
		Crlt = conversationType;
	}

	public String getDialog_id() {
		return dialog_id;
	}

	public void setDialog_id(String dialog_id) {
		this.dialog_id = dialog_id;
	}
	public String getFui() {
		return Fui;
	}

	public void setFui(String fromUserId) {
		Fui = fromUserId;
	}

	/**
	 * Unlike getTut, which returns a String, this value is an int and reads 0 when never set.
	 */
	public int getFut() {
		return Fut;
	}

	public void setFut(int fromUserType) {
		Fut = fromUserType;
	}

	public String getFun() {
		return Fun;
	}

	public void setFun(String fromUserName) {
		Fun = fromUserName;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public void setSender_avatar(String sender_avatar) {
		this.sender_avatar = sender_avatar;
	}
	public String getTui() {
		return Tui;
	}

	public void setTui(String toUserId) {
		Tui = toUserId;
	}

	public String getTut() {
		return Tut;
	}

	public void setTut(String toUserType) {
		Tut = toUserType;
	}

	public String getTun() {
		return Tun;
	}

	public void setTun(String toUserName) {
		Tun = toUserName;
	}

	public String getRecipient_avatar() {
		return recipient_avatar;
	}

	public void setRecipient_avatar(String recipient_avatar) {
		this.recipient_avatar = recipient_avatar;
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

	/**
	 * Also an int, so an instance never given an error value reads as 0.
	 */
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
