/*
 * Serializable record pairing a storage depot's code and name with an org id that stays 0 until
 * set.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

public class Depot implements Serializable {
	/**
	 * Initialised to 0 explicitly, matching the int default.
	 */
	private int orgId=0;
	private String enterpriseCode;// 储备库编码
	private String enterpriseName;// 储备库名称
	//getter setter


	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
}
