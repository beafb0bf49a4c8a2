/*
 * Keeps one row per device mac in spMiniPhoneChargeTable with the isSetEleProtect flag and the
 * eleProtectTime value. It is a plain ORMLite record with accessors and no logic.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.SpminiPhoneChargeDataDao;

import java.io.Serializable;

@DatabaseTable(daoClass = SpminiPhoneChargeDataDao.class, tableName = "spMiniPhoneChargeTable")
public class SpminiPhoneChargeData  implements Serializable{

	private static final long serialVersionUID = -4444667840336866720L;

	/**
	 * The mac is a caller-supplied primary key, so there is at most one row per mac.
	 */
	@DatabaseField(id = true)
	private  String mac;
	
	@DatabaseField
	private  boolean isSetEleProtect;
	
	/**
	 * An int defaulting to 0; no unit or range is checked here.
	 */
	@DatabaseField
	private  int eleProtectTime;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * The accessor pair isSetEleProtect/setSetEleProtect follows from the field name; ORMLite
	 * reads the field directly, so renaming these methods does not affect storage.
	 */
	public boolean isSetEleProtect() {
		return isSetEleProtect;
	}

	public void setSetEleProtect(boolean isSetEleProtect) {
		this.isSetEleProtect = isSetEleProtect;
	}

	public int getEleProtectTime() {
		return eleProtectTime;
	}

	public void setEleProtectTime(int eleProtectTime) {
		this.eleProtectTime = eleProtectTime;
	}
	
	

	
}
