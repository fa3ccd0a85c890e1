/*
 * Holds enterprise details, namely an address, a name and three coded fields, alongside a message,
 * a status and a record count, each reached through a plain getter and setter pair.
 */
package com.obdavik.throwstore.mycommon.entity;

import java.io.Serializable;

/*
 * 企业信息
 * */
public class Enterprise implements Serializable {
	private String C_Address;
	private String C_Name;
	private String C_PlantNO;
	private String N_LabCode;
	/**
	 * Stored as an int flag; the class places no limit on its value.
	 */
	private int N_Valid;
	private String message;
	private int RecordCount;
	private int status;
	//getter setter

	public String getC_Address() {
		return C_Address;
	}

	public String getC_Name() {
		return C_Name;
	}

	public String getC_PlantNO() {
		return C_PlantNO;
	}

	public String getMessage() {
		return message;
	}

	public String getN_LabCode() {
		return N_LabCode;
	}

	public int getN_Valid() {
		return N_Valid;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public int getStatus() {
		return status;
	}

	public void setC_Address(String c_Address) {
		// The fields start with an uppercase letter while the setter parameters start lowercase,
		// so the names do not clash and no this qualifier is needed.
		C_Address = c_Address;
	}

	public void setC_Name(String c_Name) {
		C_Name = c_Name;
	}

	public void setC_PlantNO(String c_PlantNO) {
		C_PlantNO = c_PlantNO;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setN_LabCode(String n_LabCode) {
		N_LabCode = n_LabCode;
	}

	public void setN_Valid(int n_Valid) {
		N_Valid = n_Valid;
	}

	public void setRecordCount(int recordCount) {
		RecordCount = recordCount;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
