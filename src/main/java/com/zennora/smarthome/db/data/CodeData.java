package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.CodeDataDao;

import java.io.Serializable;

/**
 * One code sent by an IR button. buttonId is the id of the ButtonData row; a button may send
 * several codes, in the order of the order column.
 */
@DatabaseTable(daoClass = CodeDataDao.class, tableName = "codeTable")
public class CodeData implements Serializable {

	private static final long serialVersionUID = 6029733184925046415L;

	/**
	 * The database assigns id when a row is created.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long buttonId;
	@DatabaseField
	private int order;

	public long getId() {
		return id;
	}

}
