/*
 * Holds one task as a serializable record: identifiers, depot details, status and reject flags,
 * batch counts, progress, creation, start and end times, and the batches it contains. The three
 * times are stored as long values and exposed twice: raw through getCtime, getStart and
 * getThe_end, and as formatted strings through getCreateTime, getStartTime and getEndTime. The
 * batch list is created empty with the object and replaced as a whole by setBatchs.
 */
package com.obdavik.throwstore.mycommon.entity;

import util.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 任务
 * */
public class Task implements Serializable {
    /*
    * 1：已提交
    * 2：拒绝
    * 3：进行中
    * 4：完成
    *  5：暂存
    *
    * */

	private  int actionState;//任务状态
	private int batchSum;// 批次总数
	/**
	 * Starts as an empty ArrayList, so getBatchs on a new task is never null unless setBatchs has
	 * stored null.
	 */
	private List<Batch> batchs = new ArrayList<>();
	private long ctime;// 任务创建时间
	private String depotName;// 储备库名称
	private String depot_number;
	private String file_path;
	private int incompleteBatchNum;
	/**
	 * Set to 0 explicitly, the int default anyway, so a new task starts with this flag cleared.
	 */
	private int isreject = 0;//是否拒绝任务(1拒绝 0未拒绝)
	private int localScanedBatchNum;
	private int notFoundBatchNum;
	private int progress;// 批次包扫描进度
	private long start;// 任务开始时间
	private String taskId;// 任务唯一标识
	private String taskNo;// 任务编号
	/**
	 * Nothing in this class ties taskStatus to actionState, although the comment block above lists
	 * the same five states for actionState; each must be set on its own.
	 */
	private int taskStatus;// 任务状态(1:已提交;2:拒绝;3:进行中;4:完成;5:暂存)
	private long the_end;// 任务结束时间
	private int threshold;// 包水份差值
	private int type;// 任务类型(1正常,2应急)
	private String userId;// 创建任务人员id

	/**
	 * A plain boolean, false by default; this class only stores it and exposes it through
	 * isPauseSync.
	 */
	private boolean pauseSync = false;

	public int getActionState() {
		return actionState;
	}

	public int getBatchSum() {
		return batchSum;
	}

	public List<Batch> getBatchs() {
		return batchs;
	}

	public String getCreateTime() {
		// A zero or negative ctime counts as unset and gives an empty string; only a positive
		// value is passed to DateFormatter.format. getEndTime and getStartTime follow the same rule.
		if (this.ctime > 0)
			return DateFormatter.format(this.ctime);
		return "";
	}

	public long getCtime() {
		return ctime;
	}

	public String getDepotName() {
		return depotName;
	}

	public String getDepot_number() {
		return depot_number;
	}

	public String getEndTime() {
		if (this.the_end > 0)
			return DateFormatter.format(this.the_end);
		return "";
	}

	public String getFile_path() {
		return file_path;
	}

	public int getIncompleteBatchNum() {
		return incompleteBatchNum;
	}

	public int getIsreject() {
		return isreject;
	}

	public int getLocalScanedBatchNum() {
		return localScanedBatchNum;
	}

	public int getNotFoundBatchNum() {
		return notFoundBatchNum;
	}

	public int getProgress() {
		return progress;
	}

	public long getStart() {
		return start;
	}

	public String getStartTime() {
		if (this.start > 0)
			return DateFormatter.format(this.start);
		return "";
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public long getThe_end() {
		return the_end;
	}

	public int getThreshold() {
		return threshold;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isPauseSync() {
		return pauseSync;
	}

	public void setActionState(int actionState) {
		this.actionState = actionState;
	}

	public void setBatchSum(int batchSum) {
		this.batchSum = batchSum;
	}

	public void setBatchs(List<Batch> batchs) {
		// Stores the caller's list by reference, replacing the initial empty list.
		this.batchs = batchs;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setDepotName(String depotName) {
		this.depotName = depotName;
	}

	public void setDepot_number(String depot_number) {
		this.depot_number = depot_number;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setIncompleteBatchNum(int incompleteBatchNum) {
		this.incompleteBatchNum = incompleteBatchNum;
	}

	public void setIsreject(int isreject) {
		this.isreject = isreject;
	}

	public void setLocalScanedBatchNum(int localScanedBatchNum) {
		this.localScanedBatchNum = localScanedBatchNum;
	}

	public void setNotFoundBatchNum(int notFoundBatchNum) {
		this.notFoundBatchNum = notFoundBatchNum;
	}

	public void setPauseSync(boolean pauseSync) {
		this.pauseSync = pauseSync;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public void setThe_end(long the_end) {
		this.the_end = the_end;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
