/*
 * Reads SubIRTableData rows, the IR sub entries filed under a device MAC, and deletes one entry
 * along with its image files, button data and cloud code data. ManageDeviceDao.deleteDevice calls
 * queryRmSubDeviceByDeviceMac and then deleteRmSubDevice for each entry of an RM2 device.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.ButtonData;
import com.zennora.smarthome.db.data.CloudCodeData;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubIRTableData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SubIRTableDataDao extends BaseDaoImpl<SubIRTableData, Long> {

	public SubIRTableDataDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), SubIRTableData.class);
	}

	public SubIRTableDataDao(ConnectionSource connectionSource,
			Class<SubIRTableData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * All entries sorted ascending by id.
	 */
	public List<SubIRTableData> queryAllorderById() throws SQLException {
		QueryBuilder<SubIRTableData, Long> builder = queryBuilder();
		builder.orderBy("id", true);
		
		return query(builder.prepare());
	}
	
	
	/**
	 * Returns entries whose type is one of the nine listed codes, joined by OR; the order of the
	 * codes in the clause does not change the result.
	 */
	public List<SubIRTableData> queryShareTemp() throws SQLException {
		QueryBuilder<SubIRTableData, Long> builder = queryBuilder();
		Where<SubIRTableData, Long> where = builder.where();
		where.eq("type", 1);
		where.or();
		where.eq("type", 2);
		where.or();
		where.eq("type", 12);
		where.or();
		where.eq("type", 13);
		where.or();
		where.eq("type", 3);
		where.or();
		where.eq("type", 4);
		where.or();
		where.eq("type", 5);		
		where.or();
		where.eq("type", 6);	
		where.or();
		where.eq("type", 7);	
		return query(builder.prepare());
	}

	/**
	 * All entries whose mac equals the argument; empty when the device has none.
	 */
	public List<SubIRTableData> queryRmSubDeviceByDeviceMac(String mac) throws SQLException{
		
		QueryBuilder<SubIRTableData, Long> builder = queryBuilder();
		builder.where().eq("mac", mac);
		return query(builder.prepare());
	}
	
	/**
	 * One transaction covers the row delete and the ButtonDataDao and CloudCodeDataDao deletes, so
	 * a SQLException in any of them undoes the database part; the two files are not restored.
	 */
	public void deleteRmSubDevice(final ManageDevice manageDevice, final SubIRTableData subIRTableData) throws SQLException{

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						deleteById(subIRTableData.getId());
						// Two files are removed. One is an image named by the entry id: id 5 under
						// MAC m gives IR_DATA_PATH/m/5.png. The other is the icon file named by
						// getIcon() in the same folder.
						FileUtils.deleteFile(new File(Settings.IR_DATA_PATH
								+ File.separator + manageDevice.getMac()
								+ File.separator + subIRTableData.getId()
								+ ".png"));
						FileUtils.deleteFile(new File(Settings.IR_DATA_PATH
								+ File.separator + manageDevice.getMac()
								+ File.separator + subIRTableData.getIcon()));

						// delete buttons and binding data
						ButtonDataDao buttonDataDao = new ButtonDataDao(
								connectionSource, ButtonData.class);
						buttonDataDao.deleteButtonBysubId(
								manageDevice.getMac(), subIRTableData.getId());


						CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(connectionSource, CloudCodeData.class);
						cloudCodeDataDao.deleteCloudCodeBySubIrId(subIRTableData
								.getId());
						return null;
					}
				});
		
	}
	
}
