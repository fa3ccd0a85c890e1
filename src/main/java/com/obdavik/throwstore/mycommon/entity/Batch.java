/*
 * Holds one batch as a serializable record with its counts, weights, moisture summary, identifying
 * codes and the list of per-bale scan results. All fields use plain getter and setter pairs except
 * updateUser, whose getter replaces a null or empty value with an empty string before returning
 * it. The bale result list is stored and returned by reference, so changes made through the list
 * returned by getBaleCheckInfs show up in the batch itself.
 */
package com.obdavik.throwstore.mycommon.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/*
 * 批次
 * */
public class Batch implements Serializable {
	private int action;
	/**
	 * Kept as a float while the other numeric summaries are ints, so a fractional average is not
	 * truncated.
	 */
	private float avgMoisture;
	/**
	 * Starts as null on a new instance; nothing in this class creates the list, so callers must
	 * set it before iterating.
	 */
	private List<ScanResult> baleCheckInfs;
	private int baleCount;
	private String batchNo;
	private int checkCount;
	private String depotCode;
	private String dn;
	private String imei;
	private int inputedWeiht;
	private int moistureCount;
	private int moisturedCount;
	private int offGradeWeight;
	private String orderDate;// 装包发起时间
	private String orgCode;//司磅员登录账号
	private String randomNums;
	private int sampling;
	private int scanedBales;
	private int scanedStatus;
	private int scanedValidBales;
	private int singleTareWeight;
	private int status;
	private int threshold;
	/**
	 * Set to 0 explicitly, the same as the int default, so a new batch starts with this flag
	 * cleared.
	 */
	private int toDelete = 0;// 需要删除
	private int totalTareWeight;
	private int totalWeight;
	private String updateTime;// 更新信息时间
	private String updateUser;



	public int getAction() {
		return action;
	}

	public float getAvgMoisture() {
		return avgMoisture;
	}

	/**
	 * Returns the stored list itself, or null if none was ever set.
	 */
	public List<ScanResult> getBaleCheckInfs() {
		return baleCheckInfs;
	}

	public int getBaleCount() {
		return baleCount;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public int getCheckCount() {
		return checkCount;
	}

	public String getDepotCode() {
		return depotCode;
	}

	public String getDn() {
		return dn;
	}

	public String getImei() {
		return imei;
	}

	public int getInputedWeiht() {
		return inputedWeiht;
	}

	public int getMoistureCount() {
		return moistureCount;
	}

	public int getMoisturedCount() {
		return moisturedCount;
	}

	public int getOffGradeWeight() {
		return offGradeWeight;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public String getRandomNums() {
		return randomNums;
	}

	public int getSampling() {
		return sampling;
	}

	public int getScanedBales() {
		return scanedBales;
	}

	public int getScanedStatus() {
		return scanedStatus;
	}

	public int getScanedValidBales() {
		return scanedValidBales;
	}

	public int getSingleTareWeight() {
		return singleTareWeight;
	}

	public int getStatus() {
		return status;
	}

	public int getThreshold() {
		return threshold;
	}

	public int getToDelete() {
		return toDelete;
	}

	public int getTotalTareWeight() {
		return totalTareWeight;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUpdateUser() {
		// TextUtils.isEmpty treats both null and "" as empty, so either becomes ""; a non-empty
		// value, even one made only of spaces, is returned unchanged. The field is overwritten as
		// a side effect, so the normalised value persists.
		this.updateUser=TextUtils.isEmpty(this.updateUser)?"":this.updateUser;
		return this.updateUser;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setAvgMoisture(float avgMoisture) {
		this.avgMoisture = avgMoisture;
	}

	public void setBaleCheckInfs(List<ScanResult> baleCheckInfs) {
		// Keeps the caller's list reference without copying it.
		this.baleCheckInfs = baleCheckInfs;
	}

	public void setBaleCount(int baleCount) {
		this.baleCount = baleCount;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}

	public void setDepotCode(String depotCode) {
		this.depotCode = depotCode;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setInputedWeiht(int inputedWeiht) {
		this.inputedWeiht = inputedWeiht;
	}

	public void setMoistureCount(int moistureCount) {
		this.moistureCount = moistureCount;
	}

	public void setMoisturedCount(int moisturedCount) {
		this.moisturedCount = moisturedCount;
	}

	public void setOffGradeWeight(int offGradeWeight) {
		this.offGradeWeight = offGradeWeight;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setRandomNums(String randomNums) {
		this.randomNums = randomNums;
	}

	public void setSampling(int sampling) {
		this.sampling = sampling;
	}

	public void setScanedBales(int scanedBales) {
		this.scanedBales = scanedBales;
	}

	public void setScanedStatus(int scanedStatus) {
		this.scanedStatus = scanedStatus;
	}

	public void setScanedValidBales(int scanedValidBales) {
		this.scanedValidBales = scanedValidBales;
	}

	public void setSingleTareWeight(int singleTareWeight) {
		this.singleTareWeight = singleTareWeight;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setToDelete(int toDelete) {
		this.toDelete = toDelete;
	}

	public void setTotalTareWeight(int totalTareWeight) {
		this.totalTareWeight = totalTareWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateUser(String updateUser) {
		// Stores null as given; it is turned into an empty string only on the next getUpdateUser
		// call.
		this.updateUser = updateUser;
	}
}
