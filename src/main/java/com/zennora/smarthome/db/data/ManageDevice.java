/*
 * Holds one main device both as a row in mainDeviceTable, keyed by its mac, and as an in-memory
 * object with live state. Fields marked @DatabaseField are columns that ORMLite writes and reads
 * back. The other fields (greeGatewayInfo, deviceState, temp, svr, greeAcInfo, greeEairInfo,
 * m1Info, switchState, lockInfo, queryErrCount) exist only in memory, so an instance read from the
 * database starts with them at their defaults. SubDevice instances point back to an instance of
 * this class through their mainDevice field.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.data.GreeEairInfo;
import com.zennora.smarthome.data.GreeGatewayDoAcInfo;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.net.data.M1Info;

import java.io.Serializable;

@DatabaseTable(daoClass = ManageDeviceDao.class, tableName = "mainDeviceTable")
public class ManageDevice implements Serializable {

	private static final long serialVersionUID = 7577009373733439188L;

	/**
	 * The mac is the primary key and is supplied by the caller, not generated, so it must be set
	 * before the row is created; a second row with the same mac breaks the key.
	 */
	@DatabaseField(id = true)
	// mac作为主键记录
	private String mac;

	/**
	 * Defaults to 0.0 when never set, so a stored 0 cannot be told apart from a position that was
	 * never filled in.
	 */
	@DatabaseField
	private double longitude;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private String gatewayApssid; // 终端ssid
	@DatabaseField
	private String gatewayAppsw; // 终端passwd
	/**
	 * A short, so only values from -32768 to 32767 fit.
	 */
	@DatabaseField
	private short deviceType; // 终端类型
	@DatabaseField
	private String deviceName; // 终端昵称
	@DatabaseField
	private String mid;
	@DatabaseField
	private String icon; // 图标
	@DatabaseField
	private String model;
	@DatabaseField
	private String catalog;
	@DatabaseField
	private int deviceLock; // 是否上锁
	@DatabaseField
	private int devicePassword; // 辅助值，密码
	@DatabaseField
	private int terminalId;
	@DatabaseField
	private String publicKey;
	/**
	 * Stored as its own column; nothing here recomputes it from SubDevice rows, so it changes only
	 * through setSubDeviceCount.
	 */
	@DatabaseField
	private int subDeviceCount; // 终端子设备数量
	@DatabaseField
	private String city;
	@DatabaseField
	private String cityID;
	@DatabaseField
	private int productType;
	@DatabaseField
	private String vendor;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String bc;
	@DatabaseField
	private String cid;
	@DatabaseField
	private String brand;
	/**
	 * This column is separate from vendor, and each has its own getter and setter.
	 */
	@DatabaseField
	private String vender;

	/**
	 * Not a column: after a read from the database this is null until the setter is called.
	 */
	private GreeGatewayDoAcInfo greeGatewayInfo; // 网关信息
	private int deviceState; // 终端状态
	private float temp;
	private String svr;

	/**
	 * These accessors sit above the declaration of greeAcInfo, which Java allows; the field is not
	 * persisted.
	 */
	public GreeDomesticDoAcInfo getGreeAcInfo() {
		return greeAcInfo;
	}

	public void setGreeAcInfo(GreeDomesticDoAcInfo greeAcInfo) {
		this.greeAcInfo = greeAcInfo;
	}

	private GreeDomesticDoAcInfo greeAcInfo;
	private GreeEairInfo greeEairInfo;
	private M1Info m1Info;
	private int switchState;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(int devicePassword) {
		this.devicePassword = devicePassword;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceLock() {
		return deviceLock;
	}

	public void setDeviceLock(int deviceLock) {
		this.deviceLock = deviceLock;
	}

	/**
	 * The accessor names differ from the field name greeGatewayInfo; that does not matter to
	 * ORMLite because the field is not a column.
	 */
	public GreeGatewayDoAcInfo getGreeGatewayDoAcInfo() {
		return greeGatewayInfo;
	}

	public void setGreeGatewayDoAcInfo(GreeGatewayDoAcInfo greeGatewayInfo) {
		this.greeGatewayInfo = greeGatewayInfo;
	}

	/**
	 * Persisted as a boolean column and false for a new object until set.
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

	public int getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(int deviceState) {
		this.deviceState = deviceState;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public int getSubDeviceCount() {
		return subDeviceCount;
	}

	public void setSubDeviceCount(int subDeviceCount) {
		this.subDeviceCount = subDeviceCount;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getBc() {
		return bc;
	}

	public void setBc(String bc) {
		this.bc = bc;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getGatewayApssid() {
		return gatewayApssid;
	}

	public void setGatewayApssid(String gatewayApssid) {
		this.gatewayApssid = gatewayApssid;
	}

	public String getGatewayAppsw() {
		return gatewayAppsw;
	}

	public void setGatewayAppsw(String gatewayAppsw) {
		this.gatewayAppsw = gatewayAppsw;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * An in-memory float only; it is not saved with the row.
	 */
	public float getTemp() {
		return temp;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public int getSwitchState() {
		return switchState;
	}

	public void setSwitchState(int switchState) {
		this.switchState = switchState;
	}

	public GreeEairInfo getGreeEairInfo() {
		return greeEairInfo;
	}

	public void setGreeEairInfo(GreeEairInfo greeEairInfo) {
		this.greeEairInfo = greeEairInfo;
	}

	public M1Info getM1Info() {
		return m1Info;
	}

	public void setM1Info(M1Info m1Info) {
		this.m1Info = m1Info;
	}

	public String getSvr() {
		return svr;
	}

	public void setSvr(String svr) {
		this.svr = svr;
	}

}
