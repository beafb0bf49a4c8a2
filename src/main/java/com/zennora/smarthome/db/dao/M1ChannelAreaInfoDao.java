/*
 * Stores channel area rows, looked up by exact match on the ChannelNative column, and supports
 * bulk refresh through clearTable and insertData, each running in its own transaction.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.M1ChannelAreaInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class M1ChannelAreaInfoDao extends BaseDaoImpl<M1ChannelAreaInfo, Long> {

	public M1ChannelAreaInfoDao(DatabaseHelper db) throws SQLException {
		super(db.getConnectionSource(), M1ChannelAreaInfo.class);
	}

	public M1ChannelAreaInfoDao(ConnectionSource connectionSource, Class<M1ChannelAreaInfo> clazz) throws SQLException {
		super(connectionSource, clazz);
	}

	/**
	 * Exact equality on ChannelNative; a value with no rows yields an empty list.
	 */
	public List<M1ChannelAreaInfo> queryAreaList(String channelNative) throws SQLException {
		QueryBuilder<M1ChannelAreaInfo, Long> queryBuilder = queryBuilder();
		Where<M1ChannelAreaInfo, Long> where = queryBuilder.where();
		where.eq("ChannelNative", channelNative);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * 清空表
	 * 
	 * @throws SQLException
	 */
	public void clearTable() throws SQLException {
		// All-or-nothing: every row is deleted individually, and an exception during deletion
		// rolls back all the deletes.
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<M1ChannelAreaInfo> areaInfoList= queryForAll();
				for (M1ChannelAreaInfo areaInfo : areaInfoList) {
					delete(areaInfo);
				}
				return null;
			}
		});
	}

	/**
	 * Upserts each item; calling clearTable then insertData uses two transactions, so a failure in
	 * the second leaves the table empty.
	 */
	public void insertData(final List<M1ChannelAreaInfo> list) throws SQLException {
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
