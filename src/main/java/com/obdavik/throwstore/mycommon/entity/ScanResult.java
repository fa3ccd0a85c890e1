/*
 * Serializable result for one bale within a batch: its code, scan and update times, interface id,
 * deletion and extra-scan flags, moisture reading and position. As in Bale, the moisture getter
 * normalises the stored value, so reading it never yields null.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

/*
 * 批次包检测结果对象
 * */
public class ScanResult implements Serializable {
	private String baleCode;// 条形码编码
	private String baleTime;// 扫描时间
	private String batchNo;// 批次标识
	/**
	 * deleted and toDelete are independent ints; setting one does not change the other.
	 */
	private int deleted;// 包是否删除0：未删除 1：删除
	private String id;// 包接口id
	private int isExtra;// 是否是额外扫描的条形码
	private int isMoisture;// 是否已测水分
	private String moisture;// 水份
	private String moistureTime;// 水份测试时间
	private int place;// 位置
	// 本地
	private int toDelete;// 需要删除
	private String updateTime;// 扫描时间

	public String getBaleCode() {
		return baleCode;
	}

	public String getBaleTime() {
		return baleTime;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public int getDeleted() {
		return deleted;
	}

	public String getId() {
		return id;
	}

	public int getIsExtra() {
		return isExtra;
	}

	public int getIsMoisture() {
		return isMoisture;
	}

	public String getMoisture() {
		// Overwrites the field with its trimmed form, or with "" when null, before returning it;
		// for example "  9.8" is stored back as "9.8".
		this.moisture=this.moisture!=null?this.moisture.trim():"";
		return this.moisture;
	}

	public String getMoistureTime() {
		return moistureTime;
	}

	public int getPlace() {
		return place;
	}

	public int getToDelete() {
		return toDelete;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setBaleCode(String baleCode) {
		this.baleCode = baleCode;
	}

	public void setBaleTime(String baleTime) {
		this.baleTime = baleTime;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsExtra(int isExtra) {
		this.isExtra = isExtra;
	}

	public void setIsMoisture(int isMoisture) {
		this.isMoisture = isMoisture;
	}

	public void setMoisture(String moisture) {
		// Stored unchanged, including null or surrounding spaces, until getMoisture next runs.
		this.moisture = moisture;
	}

	public void setMoistureTime(String moistureTime) {
		this.moistureTime = moistureTime;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public void setToDelete(int toDelete) {
		this.toDelete = toDelete;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
