/*
 * Maps one row of the M1ChannelAreaInfo table through ORMLite: an area name in two forms plus a
 * ChannelNative value, under a database-assigned id. It is also Serializable, so an instance can
 * be written whole by Java serialization.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.M1ChannelAreaInfoDao;

import java.io.Serializable;

@DatabaseTable(daoClass = M1ChannelAreaInfoDao.class, tableName = "M1ChannelAreaInfo")
public class M1ChannelAreaInfo implements Serializable {

	private static final long serialVersionUID = -3414669448668365170L;
	/**
	 * The database fills this on create, and the class has no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * Columns take the field names, so the capitalised names here are the column names; renaming a
	 * field moves its data to a new column.
	 */
	@DatabaseField
	private String ChannelAreas;// 地区
	@DatabaseField
	private String ChannelEnAreas;// 英文地区
	@DatabaseField
	private String ChannelNative;

	public String getChannelAreas() {
		return ChannelAreas;
	}

	public void setChannelAreas(String channelAreas) {
		ChannelAreas = channelAreas;
	}

	public String getChannelEnAreas() {
		return ChannelEnAreas;
	}

	public void setChannelEnAreas(String channelEnAreas) {
		ChannelEnAreas = channelEnAreas;
	}

	public String getChannelNative() {
		return ChannelNative;
	}

	public void setChannelNative(String channelNative) {
		ChannelNative = channelNative;
	}

}
