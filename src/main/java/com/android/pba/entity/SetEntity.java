/*
 * Holds notification settings as Strings, each with a getter and setter: push reminder, receive
 * time, sound, reminder time, all-day receiving and vibration.
 */
package com.android.pba.entity;

public class SetEntity {
	
	/**
	 * Every option here is text rather than boolean, so callers compare string values and must
	 * allow for null before a setter runs.
	 */
	private String notification;//推送提醒信息
	/**
	 * Because the field is named getNotificationTime, its accessors are getGetNotificationTime and
	 * setGetNotificationTime; any code that looks them up by name must use those forms.
	 */
	private String getNotificationTime;//接收时间
	private String playSound;//播放声音
	private String remindTime;//提示时间
	private String notificatonAllDay;//全天接收
	private String vibrate;//震动
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	public String getGetNotificationTime() {
		return getNotificationTime;
	}
	public void setGetNotificationTime(String getNotificationTime) {
		this.getNotificationTime = getNotificationTime;
	}
	public String getPlaySound() {
		return playSound;
	}
	public void setPlaySound(String playSound) {
		this.playSound = playSound;
	}
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public String getNotificatonAllDay() {
		return notificatonAllDay;
	}
	public void setNotificatonAllDay(String notificatonAllDay) {
		this.notificatonAllDay = notificatonAllDay;
	}
	public String getVibrate() {
		return vibrate;
	}
	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}
	@Override
	public String toString() {
		return "SetEntity [notification=" + notification
				+ ", getNotificationTime=" + getNotificationTime
				+ ", playSound=" + playSound + ", remindTime=" + remindTime
				+ ", notificatonAllDay=" + notificatonAllDay + ", vibrate="
				+ vibrate + "]";
	}

}
