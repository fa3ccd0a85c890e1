/*
 * Describes one organisation with its code, name, depot code, an int type and the list of users
 * under it; it does not implement Serializable.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.util.List;

/*
 * 组织机构
 * */
public class Organization {
    private String orgCode;// 机构编码
	private String orgName;// 机构名称
	private String depotCode;//仓库code
	private int type;// 机构类型
	/**
	 * Null until set; the list is stored and returned by reference, without copying.
	 */
	private List<User> userList;
	//getter setter

	public String getDepotCode() {
		return depotCode;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getType() {
		return type;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setDepotCode(String depotCode) {
		this.depotCode = depotCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
}
