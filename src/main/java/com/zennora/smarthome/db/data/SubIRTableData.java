package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.SubIRTableDataDao;

import java.io.Serializable;

/**
 * An IR remote learned by a main device. Its buttons are ButtonData rows and its cloud codes
 * CloudCodeData rows, both keyed by this row's id.
 */
@DatabaseTable(daoClass = SubIRTableDataDao.class, tableName = "subIRTable")
public class SubIRTableData implements Serializable {

	private static final long serialVersionUID = -2804710960617249391L;

	/**
	 * The database assigns id when a row is created. The remote's picture is stored as
	 * Settings.IR_DATA_PATH/<main mac>/<id>.png.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	/**
	 * mac of the main device that owns the remote. It matches ManageDevice.mac.
	 */
	@DatabaseField
	private String mac;
	/**
	 * Remote type. queryShareTemp returns the types 1 to 7, 12 and 13.
	 */
	@DatabaseField
	private int type;
	/**
	 * File name of the remote icon under Settings.IR_DATA_PATH/<main mac>.
	 */
	@DatabaseField
	private String icon;

	public long getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

}
