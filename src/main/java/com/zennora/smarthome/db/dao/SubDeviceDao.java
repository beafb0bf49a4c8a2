/*
 * Reads and deletes SubDevice rows, looked up or sorted by their mac column. deleteDevice removes
 * a row by its id along with two files under DEVICE_ICON_PATH and one bitmap disk cache entry.
 * clearTable applies deleteDevice to every row inside one transaction.
 */
package com.zennora.smarthome.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.SubDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalBitmap;

public class SubDeviceDao extends BaseDaoImpl<SubDevice, String>{
	
	public SubDeviceDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), SubDevice.class);

	}
	
	public SubDeviceDao(ConnectionSource connectionSource,
			Class<SubDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Sorting by mac places sub devices that share a MAC next to each other.
	 */
	public List<SubDevice> queryAllSubDevice() throws SQLException {
		
		QueryBuilder<SubDevice, String> builder = queryBuilder();
		builder.orderBy("mac", true);
		return query(builder.prepare());
	}
	
	/**
	 * The row is deleted first, then the icon file and a file named by the MAC in the same icon
	 * directory. Only the disk cache entry for the icon path is cleared here. Database changes
	 * roll back on a SQLException; file deletions do not.
	 */
	public void deleteDevice(final Context context,
			final SubDevice manageDevice) throws SQLException {

		final FinalBitmap bitmapUtils = BitMapHelpUnit.getBitmapUtils(context);

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						deleteById(manageDevice.getId());
						String url = Settings.DEVICE_ICON_PATH + File.separator
								+ manageDevice.getIcon();
						File file = new File(url);

						FileUtils.deleteFile(file);
						FileUtils.deleteFile(new File(Settings.DEVICE_ICON_PATH
								+ File.separator + manageDevice.getMac()));
						bitmapUtils.clearCache(url);

						return null;
					}
				});
	}

	/**
	 * Every sub device whose mac equals the given value; empty when none match.
	 */
	public List<SubDevice> querySubDeviceByMainMac(String mac)
			throws SQLException {

		QueryBuilder<SubDevice, String> builder = queryBuilder();
		builder.where().eq("mac", mac);
		return query(builder.prepare());
	}

	/**
	 * Loads all rows and runs deleteDevice on each inside one transaction; with no rows it commits
	 * unchanged.
	 */
	public void clearTable(final Context context) throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						List<SubDevice> manageDeviceList = queryForAll();
						for (SubDevice manageDevice : manageDeviceList) {
							deleteDevice(context, manageDevice);
						}
						return null;
					}
				});
	}

}
