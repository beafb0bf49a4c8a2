package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.ButtonDataDao;

import java.io.Serializable;

/**
 * One button of an IR remote. subRmId is the id of the SubIRTableData row the button belongs to.
 */
@DatabaseTable(daoClass = ButtonDataDao.class, tableName = "buttonTable")
public class ButtonData implements Serializable {

	private static final long serialVersionUID = -1587462690158773027L;

	/**
	 * The database assigns id when a row is created.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long subRmId;
	/**
	 * Position of the button on its remote. The DAO looks buttons up by it and sorts by it.
	 */
	@DatabaseField
	private int index;
	@DatabaseField
	private int order;
	/**
	 * File name of the button icon under Settings.IR_DATA_PATH/<mac>. May be empty.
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
