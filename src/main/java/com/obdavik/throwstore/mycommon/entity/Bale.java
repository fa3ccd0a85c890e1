/*
 * Holds the state of one bale as a mutable serializable record: its scan code and time, batch
 * number, sampling and sync flags, weighing status and moisture reading. Every field is read and
 * written through a plain getter and setter pair except moisture, whose getter normalises the
 * stored value before returning it, so callers never receive null from it.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

/*
 * 包
 * */
public class Bale implements Serializable {

	private String baleCode;// 条形码编码
	private String baleTime;// 扫描时间
	private String batchNo;// 批次编号
	private int selected;// 是否采样(1采样 0不采样)
	private int sentBarcode;// 包码是否已同步(条形码)
	/**
	 * A fresh instance holds 0, which none of the three listed states uses, so readers should
	 * expect 0 until a status is set.
	 */
	private int status;// 1:未计重,2:已计重,-1:未计重超时
	private String moisture;//水分
	private int moistureNo;
	private String moistureTime;// 水份测试时间
	private int place;//出包位置
	private String narrowBaleCode;
	private String resultId;
	private int sampling;// 采样记录是否更新
	private int toDelete;// 需要删除
	/**
	 * Kept apart from baleTime even though both record the scan time; neither setter updates the
	 * other field.
	 */
	private String updateTime;// 扫描时间，同baleTime

	public String getBaleCode() {
		return baleCode;
	}

	public String getBaleTime() {
		return baleTime;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public String getMoisture() {
		// Reading has a side effect: the field itself is replaced by its trimmed form, or by an
		// empty string when null, so the normalised value persists after the call; for example "
		// 12.5 " is stored back as "12.5".
		this.moisture=this.moisture!=null?this.moisture.trim():"";
		return this.moisture;
	}

	public int getMoistureNo() {
		return moistureNo;
	}

	public String getMoistureTime() {
		return moistureTime;
	}

	public String getNarrowBaleCode() {
		return narrowBaleCode;
	}

	public int getPlace() {
		return place;
	}

	public String getResultId() {
		return resultId;
	}

	public int getSampling() {
		return sampling;
	}

	public int getSelected() {
		return selected;
	}

	public int getSentBarcode() {
		return sentBarcode;
	}

	public int getStatus() {
		return status;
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

	public void setMoisture(String moisture) {
		// Stores the value as given, possibly null or padded with spaces; it is normalised only
		// when getMoisture next runs.
		this.moisture = moisture;
	}

	public void setMoistureNo(int moistureNo) {
		this.moistureNo = moistureNo;
	}

	public void setMoistureTime(String moistureTime) {
		this.moistureTime = moistureTime;
	}

	public void setNarrowBaleCode(String narrowBaleCode) {
		this.narrowBaleCode = narrowBaleCode;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public void setSampling(int sampling) {
		this.sampling = sampling;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setSentBarcode(int sentBarcode) {
		this.sentBarcode = sentBarcode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setToDelete(int toDelete) {
		this.toDelete = toDelete;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
