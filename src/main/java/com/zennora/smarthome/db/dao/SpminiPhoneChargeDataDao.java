/*
 * Looks up SpminiPhoneChargeData rows either by MAC or by the isSetEleProtect flag.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.SpminiPhoneChargeData;

import java.sql.SQLException;
import java.util.List;

public class SpminiPhoneChargeDataDao extends
		BaseDaoImpl<SpminiPhoneChargeData, String> {

	public SpminiPhoneChargeDataDao(DatabaseHelper databaseHelper)
			throws SQLException {
		super(databaseHelper.getConnectionSource(), SpminiPhoneChargeData.class);
	}

	public SpminiPhoneChargeDataDao(ConnectionSource connectionSource,
			Class<SpminiPhoneChargeData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Filters on the mac column and returns the first match, or null when there is none, so
	 * callers must check for null; if several rows share a MAC, the rest are ignored.
	 */
	public SpminiPhoneChargeData querySpminiPhoneChargeByMac(String mac)
			throws SQLException {

		QueryBuilder<SpminiPhoneChargeData, String> queryBuilder = queryBuilder();
		queryBuilder.where().eq("mac", mac);
		List<SpminiPhoneChargeData> query = query(queryBuilder.prepare());
		return !query.isEmpty() ? query.get(0) : null;
	}
	
	/**
	 * The filter is the isSetEleProtect column compared with the given boolean, whatever the
	 * method name says; all matching rows are returned.
	 */
	public List<SpminiPhoneChargeData> querySpminiPhoneChargeByIsSetPhoneCharge(boolean isSetEleProtect)
			throws SQLException {
		
		QueryBuilder<SpminiPhoneChargeData, String> queryBuilder = queryBuilder();
		Where<SpminiPhoneChargeData, String> where = queryBuilder.where();
		where.eq("isSetEleProtect", isSetEleProtect);
		
		return query(queryBuilder.prepare());
	}
}
