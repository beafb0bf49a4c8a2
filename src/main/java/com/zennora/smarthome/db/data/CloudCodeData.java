/*
 * Maps one row of cloudCodeTable through ORMLite: a set of settings (status, mode, tem, windIrect,
 * windSpeed, windSweeper) tied by subIRId to a row of the main infrared code table, plus a code
 * table name. The class has only fields and accessors, and the DAO class named in the annotation
 * does the reads and writes.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.CloudCodeDataDao;

/**
 * 红外码,subIRId代表的是红外码主表的id键值
 */
@DatabaseTable(daoClass = CloudCodeDataDao.class, tableName = "cloudCodeTable")
public class CloudCodeData {
	/**
	 * The database assigns this value when the row is created through the DAO, so a new object
	 * keeps 0 here until then.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Held as a plain long rather than an ORMLite foreign field, so nothing here checks that the
	 * referenced main-table row exists.
	 */
	@DatabaseField
	private long subIRId; // 红外码主表id
	@DatabaseField
	private int status; // 开关状态
	@DatabaseField
	private int mode; // 模式
	@DatabaseField
	private int tem; // 温度
	/**
	 * Column names follow the field names, so the column is named windIrect; renaming a field
	 * changes the column the DAO reads and writes.
	 */
	@DatabaseField
	private int windIrect; // 风向
	@DatabaseField
	private int windSpeed; // 风速

	@DatabaseField
	private int windSweeper; // 扫风
	
	@DatabaseField
	private String codeName; // 码表名称
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSubIRId() {
		return subIRId;
	}

	public void setSubIRId(long subIRId) {
		this.subIRId = subIRId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public int getWindIrect() {
		return windIrect;
	}

	public void setWindIrect(int windIrect) {
		this.windIrect = windIrect;
	}

	public int getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public int getWindSweeper() {
		return windSweeper;
	}

	public void setWindSweeper(int windSweeper) {
		this.windSweeper = windSweeper;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

}
