/*
 * Maps one sub device to a row of subDeviceTable through ORMLite, keyed by a caller-supplied
 * string id. It is linked to its gateway only by the stored gateway mac. Fields marked
 * @DatabaseField are persisted. The appliance info objects, lockInfo, queryErrCount and the
 * mainDevice reference live only in memory and are empty or default after a read.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.data.GreeEairInfo;
import com.zennora.smarthome.db.dao.SubDeviceDao;

import java.io.Serializable;

@DatabaseTable(daoClass = SubDeviceDao.class, tableName = "subDeviceTable")
public class SubDevice implements Serializable {

	private static final long serialVersionUID = -9044241063072373599L;

	/**
	 * Caller-supplied primary key, which must be set before create and unique across the table.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String mid;
	@DatabaseField
	private String model;

	@DatabaseField
	private String subMac;
	/**
	 * A plain string match against ManageDevice.mac, not an ORMLite foreign field, so reading a
	 * SubDevice does not fill mainDevice.
	 */
	@DatabaseField
	private String mac; // 网关mac

	@DatabaseField
	private String icon; // 图标

	@DatabaseField
	private String subDeviceName;
	/**
	 * An int column; any int is accepted.
	 */
	@DatabaseField
	private int subDeviceLock; // 辅助值，是否上锁

	/**
	 * These two are not columns and are null after a read until set.
	 */
	private GreeEairInfo greeEairInfo;
	private GreeDomesticDoAcInfo greeAcInfo;

	/**
	 * Persisted as a boolean column, false on a new object.
	 */
	@DatabaseField
	private boolean sync;// 是否已经下发

	/**
	 * 是否第一条锁定
	 */
	public boolean lockInfo;

	/**
	 * 连续查询设备失败的次数
	 */
	public int queryErrCount;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubMac() {
		return subMac;
	}

	public void setSubMac(String subMac) {
		this.subMac = subMac;
	}

	public String getSubDeviceName() {
		return subDeviceName;
	}

	public void setSubDeviceName(String subDeviceName) {
		this.subDeviceName = subDeviceName;
	}

	public int getSubDeviceLock() {
		return subDeviceLock;
	}

	public void setSubDeviceLock(int subDeviceLock) {
		this.subDeviceLock = subDeviceLock;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public GreeEairInfo getGreeEairInfo() {
		return greeEairInfo;
	}

	public void setGreeEairInfo(GreeEairInfo greeEairInfo) {
		this.greeEairInfo = greeEairInfo;
	}

	public GreeDomesticDoAcInfo getGreeAcInfo() {
		return greeAcInfo;
	}

	public void setGreeAcInfo(GreeDomesticDoAcInfo greeAcInfo) {
		this.greeAcInfo = greeAcInfo;
	}

	/**
	 * Not a column, so it is null after a read until set. Because ManageDevice is Serializable,
	 * serialising a SubDevice also writes the whole referenced main device.
	 */
	private ManageDevice mainDevice; 
	
	public ManageDevice getMainDevice() {
		return mainDevice;
	}

	public void setMainDevice(ManageDevice mainDevice) {
		this.mainDevice = mainDevice;
	}
	
}
