/*
 * Reads and deletes ManageDevice rows through ORMLite's BaseDaoImpl, using a String key that
 * deleteDevice takes from the device MAC. Each query method builds a where clause of deviceType
 * equalities joined by OR and returns every matching row in no set order. deleteDevice works
 * inside one transaction: it removes the row, the device icon file and that icon's two bitmap
 * cache entries, and the IR data named by the MAC. For RM2 devices it also walks the
 * SubIRTableData rows with the same MAC. clearTable repeats deleteDevice for every row inside one
 * outer transaction.
 */
package com.zennora.smarthome.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubIRTableData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

	/**
	 * Uses the helper's connection source, so this DAO and the DAOs built below from
	 * connectionSource work on the same database.
	 */
	public ManageDeviceDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), ManageDevice.class);
	}

	public ManageDeviceDao(ConnectionSource connectionSource,
			Class<ManageDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Each where.or() joins the equality before it with the one after it, so the result holds rows
	 * whose deviceType is any of the eleven listed types; an empty list comes back when none
	 * match.
	 */
	public List<ManageDevice> querySceneDeviceList() throws SQLException {

		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();
		where.eq("deviceType", DeviceType.SP2);
		where.or();
		where.eq("deviceType", DeviceType.SP_MINI_V2);
		where.or();
		where.eq("deviceType", DeviceType.GREE_CUSTOM_AC);
		where.or();
		where.eq("deviceType", DeviceType.M1);
		where.or();
		where.eq("deviceType", DeviceType.GREE_EAIR);
		where.or();
		where.eq("deviceType", DeviceType.DOOYA_CURTAIN);
		where.or();
		where.eq("deviceType", DeviceType.DOOYA_CURTAIN_V2);
		where.or();
		where.eq("deviceType", DeviceType.HONYAR_SL_SCENE_A);
		where.or();
		where.eq("deviceType", DeviceType.HONYAR_SL_SCENE_B);
		where.or();
		where.eq("deviceType", DeviceType.HONYAR_SL_MAIN_D800);
		where.or();
		where.eq("deviceType", DeviceType.HONYAR_SL_MAIN_D480);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	/**
	 * Same single-column filter as the fixed lists, but with the caller's type code; a code no row
	 * has yields an empty list.
	 */
	public List<ManageDevice> queryDeviceListByType(int deviceType)
			throws SQLException {

		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();
		where.eq("deviceType", deviceType);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	public List<ManageDevice> queryDomesticDeviceList() throws SQLException {

		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();
		where.eq("deviceType", DeviceType.GREE_CUSTOM_AC);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	/**
	 * The chained eq(...).or().eq(...) form builds the same clause as the separate where.or()
	 * calls used in the other methods.
	 */
	public List<ManageDevice> queryGreeTimerDeviceList() throws SQLException {

		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();
		where.eq("deviceType", DeviceType.GREE_CUSTOM_AC).or()
				.eq("deviceType", DeviceType.GREE_EAIR);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	public List<ManageDevice> queryGreeIftttDeviceList() throws SQLException {

		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();

		where.eq("deviceType", DeviceType.GREE_GATEWAY);

		where.or();
		where.eq("deviceType", DeviceType.GREE_ROUTER);

		where.or();
		where.eq("deviceType", DeviceType.GREE_AC);

		where.or();
		where.eq("deviceType", DeviceType.GREE_EAIR);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	public List<ManageDevice> queryGreeDeviceList() throws SQLException {
		Log.d("_broadlink", "queryGreeDeviceList");
		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();
		where.eq("deviceType", DeviceType.GREE_CUSTOM_AC);

		where.or();
		where.eq("deviceType", DeviceType.GREE_AC);
		where.or();
		where.eq("deviceType", DeviceType.GREE_EAIR);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	public List<ManageDevice> queryGreeAcDeviceList() throws SQLException {
		QueryBuilder<ManageDevice, String> builder = queryBuilder();
		Where<ManageDevice, String> where = builder.where();

		where.eq("deviceType", DeviceType.GREE_CUSTOM_AC);
		where.or();
		where.eq("deviceType", DeviceType.GREE_AC);

		PreparedQuery<ManageDevice> query = builder.prepare();

		return query(query);
	}

	/**
	 * The bitmap loader is fetched before the transaction starts. Everything after that runs in
	 * one transaction, so a SQLException from the row or sub entry deletes rolls the database
	 * changes back, but files already removed are not restored.
	 */
	public void deleteDevice(final Context context,
			final ManageDevice manageDevice) throws SQLException {

		final FinalBitmap bitmapUtils = BitMapHelpUnit
				.getBitmapUtils(context);

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						// The MAC serves as the row id, matching the String key type of this DAO.
						deleteById(manageDevice.getMac());
						String url = Settings.DEVICE_ICON_PATH + File.separator
								+ manageDevice.getIcon();
						File file = new File(url);

						// The same icon path is then cleared from both the disk and memory caches
						// of the bitmap loader, so the loader is not left holding the deleted
						// image under that path.
						FileUtils.deleteFile(file);
						bitmapUtils.clearCache(url);
						bitmapUtils.clearMemoryCache(url);

						// IR data for the device sits under IR_DATA_PATH in an entry named by the
						// MAC; for a MAC value m the path is IR_DATA_PATH/m.
						FileUtils.deleteFile(new File(Settings.IR_DATA_PATH
								+ File.separator + manageDevice.getMac()));

						// Only RM2 devices get this step: their SubIRTableData rows are looked up
						// by the same MAC and removed one by one. Each nested deleteRmSubDevice
						// transaction runs while this one is still open.
						if (manageDevice.getDeviceType() == DeviceType.RM2) {
							SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(
									connectionSource, SubIRTableData.class);
							for (SubIRTableData subIRTableData : subIRTableDataDao
									.queryRmSubDeviceByDeviceMac(manageDevice
											.getMac())) {

								bitmapUtils
										.clearCache(Settings.IR_DATA_PATH
												+ File.separator
												+ manageDevice.getMac()
												+ File.separator
												+ subIRTableData.getIcon());

								subIRTableDataDao.deleteRmSubDevice(
										manageDevice, subIRTableData);
							}
						}

						return null;
					}
				});
	}

	/**
	 * Reads all rows first and then calls deleteDevice for each, so every device gets the full
	 * file and cache cleanup rather than a bare row delete; with no rows the transaction commits
	 * without changes.
	 */
	public void clearTable(final Context context) throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						List<ManageDevice> manageDeviceList = queryForAll();
						for (ManageDevice manageDevice : manageDeviceList) {
							deleteDevice(context, manageDevice);
						}
						return null;
					}
				});
	}
}
