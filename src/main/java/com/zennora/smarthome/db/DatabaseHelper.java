/*
 * Creates and versions the app's SQLite database through ORMLite across thirteen entity tables. On
 * first creation onCreate clears the directory at Settings.BASE_PATH on a background thread and
 * creates every table. When the installed schema is older, onUpgrade drops all thirteen tables and
 * calls onCreate again, so an upgrade discards stored rows and also clears that directory.
 */
package com.zennora.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.data.ButtonData;
import com.zennora.smarthome.db.data.CloudCodeData;
import com.zennora.smarthome.db.data.CodeData;
import com.zennora.smarthome.db.data.M1ChannelAreaInfo;
import com.zennora.smarthome.db.data.M1NetRadioClassify;
import com.zennora.smarthome.db.data.M1NetRadioInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SceneData;
import com.zennora.smarthome.db.data.SpminiPhoneChargeData;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.db.data.SubIRTableData;

import java.io.File;
import java.sql.SQLException;

/**
 * 该类为SQLite搭建的API框架. </br> 实现主要方法时:onCreate()-->初次创建执行的方法,在此完成一些表的创建 , </br>
 * onUpgrade-->数据库版本升级执行的方法,在改变数据库的方法 </br>
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		// Database file name and schema version 4; raising the version makes SQLiteOpenHelper call
		// onUpgrade on existing installs, which here wipes all tables.
		super(context, "smarthome.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		try {
			// Files under the base path are removed whenever onCreate runs, including through
			// onUpgrade; the deletion runs on a new thread, so table creation proceeds without
			// waiting and the two may overlap.
			File tempFile = new File(Settings.BASE_PATH);

			if (tempFile.exists()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						FileUtils.deleteFile(tempFile);

					}
				}).start();
			}
			// createTableIfNotExists makes this list harmless to rerun on existing tables; a new
			// entity class needs adding here and to the drop list in onUpgrade for both paths to
			// cover it.
			TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
			TableUtils.createTableIfNotExists(connectionSource, ButtonData.class);
			TableUtils.createTableIfNotExists(connectionSource, CloudCodeData.class);
			TableUtils.createTableIfNotExists(connectionSource, CodeData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneContentCmdData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneContentData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneData.class);
			TableUtils.createTableIfNotExists(connectionSource, SubIRTableData.class);
			TableUtils.createTableIfNotExists(connectionSource, SubDevice.class);
			TableUtils.createTableIfNotExists(connectionSource, SpminiPhoneChargeData.class);
			TableUtils.createTableIfNotExists(connectionSource, M1NetRadioInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, M1NetRadioClassify.class);
			TableUtils.createTableIfNotExists(connectionSource, M1ChannelAreaInfo.class);
		} catch (SQLException e) {
			// A failure is only printed: tables after the failing one are not created and the
			// caller sees no exception.
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {

			// App多数升级做的时删除后重建,以后需要对数据库表单独进行删除或添加字段时需要增进修改
			TableUtils.dropTable(connectionSource, ManageDevice.class, true);
			TableUtils.dropTable(connectionSource, ButtonData.class, true);
			TableUtils.dropTable(connectionSource, CloudCodeData.class, true);
			TableUtils.dropTable(connectionSource, CodeData.class, true);
			TableUtils.dropTable(connectionSource, SceneContentCmdData.class, true);
			TableUtils.dropTable(connectionSource, SceneContentData.class, true);
			TableUtils.dropTable(connectionSource, SceneData.class, true);
			TableUtils.dropTable(connectionSource, SubIRTableData.class, true);
			TableUtils.dropTable(connectionSource, SubDevice.class, true);
			TableUtils.dropTable(connectionSource, SpminiPhoneChargeData.class, true);
			// M1 net radio
			TableUtils.dropTable(connectionSource, M1NetRadioInfo.class, true);
			TableUtils.dropTable(connectionSource, M1NetRadioClassify.class, true);
			TableUtils.dropTable(connectionSource, M1ChannelAreaInfo.class, true);
			onCreate(database, connectionSource);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
