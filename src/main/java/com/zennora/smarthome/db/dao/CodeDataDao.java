/*
 * Stores code rows belonging to buttons through the buttonId column; ButtonDataDao calls
 * deleteCodeByButtonId when it removes a button.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.CodeData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CodeDataDao extends BaseDaoImpl<CodeData, Long> {

	public CodeDataDao(DatabaseHelper db) throws SQLException {
		super(db.getConnectionSource(), CodeData.class);
	}

	public CodeDataDao(ConnectionSource connectionSource, Class<CodeData> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	/**
	 * Deletes each code of the button by id, outside any transaction; a button with no codes is a
	 * no-op.
	 */
	public void deleteCodeByButtonId(long butId) throws SQLException {
		List<CodeData> all = new ArrayList<CodeData>();
		all.addAll(queryCodeByButtonId(butId));
		for (int i = 0; i < all.size(); i++) {
			deleteById(all.get(i).getId());
		}
	}

	/**
	 * Codes come back ascending by the order column, so callers receive a button's codes in stored
	 * sequence.
	 */
	public List<CodeData> queryCodeByButtonId(long butId) throws SQLException {
		QueryBuilder<CodeData, Long> queryBuilder = queryBuilder();
		Where<CodeData, Long> where = queryBuilder.where();
		where.eq("buttonId", butId);
		queryBuilder.orderBy("order", true);
		return query(queryBuilder.prepare());
	}

	/**
	 * Upserts the list inside one transaction; an exception rolls back all rows from this call.
	 */
	public void insertData(final List<CodeData> list) throws SQLException {
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				for (int i = 0; i < list.size(); i++) {
					createOrUpdate(list.get(i));
					
				}
				return null;
			}
		});
	}

}
