/*
 * Groups the photos of one batch or task as parallel arrays of paths, bitmaps and flags, whose
 * length is fixed by setCount. Calling setCount allocates all three arrays fresh, so it must come
 * before any slot is filled, and calling it again discards everything stored.
 */
package com.obdavik.throwstore.mycommon.entity;

import android.graphics.Bitmap;

/*
 * 照片
 * */
public class PhotoInfo {
	private String batchNo;
	private int count;
	private Bitmap[] photoBitmaps;
	private int[] photoFlags;
	private String[] photoPaths;
	private String taskId;
	//getter setter

	public String getBatchNo() {
		return batchNo;
	}

	public int getCount() {
		return count;
	}

	public Bitmap[] getPhotoBitmaps() {
		return photoBitmaps;
	}

	public String[] getPhotoPaths() {
		return photoPaths;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setCount(int count) {
		this.count = count;
		// A negative count throws NegativeArraySizeException here, after count has already been
		// assigned.
		photoPaths = new String[count];
		photoBitmaps = new Bitmap[count];
		photoFlags = new int[count];
	}

	public void setPhotoBitmaps(Bitmap[] photoBitmaps) {
		this.photoBitmaps = photoBitmaps;
	}

	// 路径数组只由 setCount 创建，此处不做替换
	public void setPhotoPaths(String[] photoPaths) {
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
