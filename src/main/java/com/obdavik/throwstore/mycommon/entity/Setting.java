/*
 * Serializable holder for a single float moisture limit, with a fixed serialVersionUID so
 * serialized instances keep a stable version id.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

public class Setting implements Serializable {
	private static final long serialVersionUID = 6178357684514361245L;

	private float limitMoisture; // 包水分上限

	public Setting() {
	}

	//getter setter

	public float getLimitMoisture() {
		return limitMoisture;
	}

	public void setLimitMoisture(float limitMoisture) {
		this.limitMoisture = limitMoisture;
	}
}
