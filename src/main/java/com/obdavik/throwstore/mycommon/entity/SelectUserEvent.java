/*
 * Event object carrying only a notification number, set at construction and replaceable through
 * its setter.
 */
package com.obdavik.throwstore.mycommon.entity;

/**
 * 选择用户通知类
 */
public class SelectUserEvent {

	private int notifyNo;
	//getter setter
	public SelectUserEvent(int notifyNo) {
		super();
		this.notifyNo = notifyNo;
	}

	public int getNotifyNo() {
		return notifyNo;
	}

	public void setNotifyNo(int notifyNo) {
		this.notifyNo = notifyNo;
	}
}
