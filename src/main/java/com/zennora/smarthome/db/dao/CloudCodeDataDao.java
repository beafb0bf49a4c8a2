/*
 * Data access for cloud code rows, each tied to a sub IR device through the subIRId column, with
 * single-row lookup, delete by that id and a full-table clear.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.CloudCodeData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CloudCodeDataDao extends BaseDaoImpl<CloudCodeData, Long> {

	public CloudCodeDataDao(DatabaseHelper db) throws SQLException {
		super(db.getConnectionSource(), CloudCodeData.class);
	}

	public CloudCodeDataDao(ConnectionSource connectionSource, Class<CloudCodeData> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	/**
	 * Returns the first row for subIRId, or null if none exists.
	 */
	public CloudCodeData queryCloudCodeByTemId(long subIRId) throws SQLException {
		QueryBuilder<CloudCodeData, Long> builder = queryBuilder();
		Where<CloudCodeData, Long> where = builder.where();
		where.eq("subIRId", subIRId);
		List<CloudCodeData> tempData = new ArrayList<CloudCodeData>();
		tempData.addAll(query(builder.prepare()));
		return tempData.isEmpty() ? null : tempData.get(0);
	}
	
	/**
	 * Deletes in one statement and returns the number of rows removed, 0 when none matched.
	 */
	public int deleteCloudCodeBySubIrId(long subIRId) throws SQLException {
		DeleteBuilder<CloudCodeData, Long> deleteBuilder = deleteBuilder();
		Where<CloudCodeData, Long> where = deleteBuilder.where();
		where.eq("subIRId", subIRId);
		return delete(deleteBuilder.prepare());
	}

	
	/**
	 * 清空表
	 * 
	 * @throws SQLException
	 */
	public void clearTable() throws SQLException {
		// Loads every row and deletes them one by one inside a single transaction, so the table is
		// either fully cleared or, on an exception, left unchanged.
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<CloudCodeData> cloudDevices = queryForAll();
				for (CloudCodeData cloudDevice : cloudDevices) {
					delete(cloudDevice);
				}
				return null;
			}
		});
	}

}
