package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Net radio classification of the M1. The table is only created and dropped so far; no code
 * reads or writes rows, so it has just its key.
 */
@DatabaseTable(tableName = "M1NetRadioClassify")
public class M1NetRadioClassify implements Serializable {

	private static final long serialVersionUID = 8836214075526307812L;

	/**
	 * Only the database sets it.
	 */
	@DatabaseField(generatedId = true)
	private long id;

}
