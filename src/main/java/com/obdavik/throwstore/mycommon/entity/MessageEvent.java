/*
 * Event object that bundles a notification number, a text message and the batch it concerns;
 * receivers compare the number against the static NOTIFY_ values.
 */
package com.obdavik.throwstore.mycommon.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MessageEvent {
	private int notifyNo;
	private String message;
	private Batch batch;

	public MessageEvent(int notifyNo, String message, Batch batch) {
		super();
		this.notifyNo = notifyNo;
		this.message = message;
		this.batch = batch;
	}

	public static int NOTIFY_BATCH_WEIGHTED=2;//批次包重量已改变
	public static int NOTIFY_BATCH_INPUT_WEIGHT=1;
	public static int NOTIFY_BATCH_SCANED=3;//扫描批次
	/**
	 * Differs from BarCodeEvent.NOTIFY_CODE_SCANED, which is 1, so each event type must be
	 * compared against its own constant.
	 */
	public static int NOTIFY_CODE_SCANED=4;//条形码扫描
}
