/*
 * Queries stored radio channel rows by area column, by type column or by free-text search, and
 * refreshes them in bulk with transactional clear and upsert methods.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.M1NetRadioInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class M1NetRadioInfoDao extends BaseDaoImpl<M1NetRadioInfo, Long> {

	public M1NetRadioInfoDao(DatabaseHelper db) throws SQLException {
		super(db.getConnectionSource(), M1NetRadioInfo.class);
	}

	public M1NetRadioInfoDao(ConnectionSource connectionSource, Class<M1NetRadioInfo> clazz) throws SQLException {
		super(connectionSource, clazz);
	}
	
	/**
	 * The argument is compared for exact equality with the ChannelEnAreas column.
	 */
	public List<M1NetRadioInfo> queryRadioByChannelName(String channelEnName) throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> queryBuilder = queryBuilder();
		Where<M1NetRadioInfo, Long> where = queryBuilder.where();
		where.eq("ChannelEnAreas", channelEnName);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * The argument is compared with the ChannelType column as a string.
	 */
	public List<M1NetRadioInfo> queryRadioByClassifyId(String classifyId) throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> queryBuilder = queryBuilder();
		Where<M1NetRadioInfo, Long> where = queryBuilder.where();
		where.eq("ChannelType", classifyId);
		return query(queryBuilder.prepare());
	}
	
	
	/**
	 * Substring search: a key like "jazz" becomes %jazz% and matches a row if ChannelName,
	 * ChannelAddress or ChannelEnName contains it. A % or _ inside the key acts as a wildcard, an
	 * empty key matches any row with one of those columns non-null, and a null key searches for
	 * the text "null".
	 */
	public List<M1NetRadioInfo> queryRadioLike(String searchKey) throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> queryBuilder = queryBuilder();
		Where<M1NetRadioInfo, Long> where = queryBuilder.where();
		where.like("ChannelName", "%"+searchKey+"%");
		where.or();
		where.like("ChannelAddress", "%"+searchKey+"%");
		where.or();
		where.like("ChannelEnName", "%"+searchKey+"%");
		return query(queryBuilder.prepare());
	}
	
	/**
	 * 清空表
	 * 
	 * @throws SQLException
	 */
	public void clearTable() throws SQLException {
		// Deletes all rows one at a time in a single transaction, rolled back as a whole on an
		// exception.
		TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				List<M1NetRadioInfo> netRadioInfoList= queryForAll();
				for (M1NetRadioInfo netRadioInfo : netRadioInfoList) {
					delete(netRadioInfo);
				}
				return null;
			}
		});
	}

	/**
	 * Upserts the list in one transaction.
	 */
	public void insertData(final List<M1NetRadioInfo> list) throws SQLException {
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
