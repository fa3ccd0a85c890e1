/*
 * Carries a barcode string together with a notification number that tells receivers what kind of
 * barcode event it is.
 */
package com.obdavik.throwstore.mycommon.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BarCodeEvent {
	private int notifyNo;
	private String barCode;

	public BarCodeEvent(int notifyNo,String barCode){
		super();
		this.notifyNo=notifyNo;
		this.barCode=barCode;
	}

	public static int NOTIFY_CODE_SCANED =1;//条形码扫描
}
