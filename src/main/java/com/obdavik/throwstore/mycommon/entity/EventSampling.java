/*
 * Event object carrying a batch number and an int result flag for a sampling operation, set
 * through the constructor and changeable afterwards through the setters.
 */
package com.obdavik.throwstore.mycommon.entity;

/**
 * 采样事件通知类
 */

public class EventSampling {
	public EventSampling(int isSuccess, String batchNo) {
		super();
		this.isSuccess = isSuccess;
		this.batchNo = batchNo;
	}

	private String batchNo;
	private int isSuccess;
	//getter setter

	public String getBatchNo() {
		return batchNo;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
