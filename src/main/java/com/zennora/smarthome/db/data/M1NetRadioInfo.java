/*
 * Maps one radio channel to a row of the M1NetRadioInfo table through ORMLite: an id, a heat
 * value, names in several forms, an address, area, type, availability and ChannelNative. The class
 * only holds these values with accessors and interprets none of them. It is Serializable, so a
 * whole instance can be written by Java serialization.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.M1NetRadioInfoDao;

import java.io.Serializable;

@DatabaseTable(daoClass = M1NetRadioInfoDao.class, tableName = "M1NetRadioInfo")
public class M1NetRadioInfo implements Serializable {

	private static final long serialVersionUID = -4008599014416250148L;
	/**
	 * This database-generated key is separate from ChannelID and has no accessor.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Not marked unique or indexed, so the table can hold several rows with the same ChannelID.
	 */
	@DatabaseField
	private long ChannelID;// 频道ID
	/**
	 * A long that defaults to 0 when it is never set.
	 */
	@DatabaseField
	private long ChannelHeat;// 频道热度
	@DatabaseField
	private String ChannelEnName;// 频道英文名称
	@DatabaseField
	private String ChannelAddress;// 频道地址
	@DatabaseField
	private String ChannelName;// 频道名称
	@DatabaseField
	private String ChannelEnAreas;// 频道地区英文
	/**
	 * These columns are plain text; the class does no parsing or checking, so, for example,
	 * ChannelAvailable is whatever string was set.
	 */
	@DatabaseField
	private String FMChannelName;
	@DatabaseField
	private String ChannelType;
	@DatabaseField
	private String ChannelAvailable;
	@DatabaseField
	private String ChannelNative;

	public long getChannelID() {
		return ChannelID;
	}

	public void setChannelID(long channelID) {
		ChannelID = channelID;
	}

	public long getChannelHeat() {
		return ChannelHeat;
	}

	public void setChannelHeat(long channelHeat) {
		ChannelHeat = channelHeat;
	}

	public String getChannelEnName() {
		return ChannelEnName;
	}

	public void setChannelEnName(String channelEnName) {
		ChannelEnName = channelEnName;
	}

	public String getChannelAddress() {
		return ChannelAddress;
	}

	public void setChannelAddress(String channelAddress) {
		ChannelAddress = channelAddress;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		ChannelName = channelName;
	}

	public String getChannelEnAreas() {
		return ChannelEnAreas;
	}

	public void setChannelEnAreas(String channelEnAreas) {
		ChannelEnAreas = channelEnAreas;
	}

	public String getFMChannelName() {
		return FMChannelName;
	}

	/**
	 * The parameter fMChannelName is stored into FMChannelName, which is also the column name.
	 */
	public void setFMChannelName(String fMChannelName) {
		FMChannelName = fMChannelName;
	}

	public String getChannelType() {
		return ChannelType;
	}

	public void setChannelType(String channelType) {
		ChannelType = channelType;
	}

	public String getChannelAvailable() {
		return ChannelAvailable;
	}

	public void setChannelAvailable(String channelAvailable) {
		ChannelAvailable = channelAvailable;
	}

	public String getChannelNative() {
		return ChannelNative;
	}

	public void setChannelNative(String channelNative) {
		ChannelNative = channelNative;
	}
	
	

}
