/*
 * Reads SceneData rows and deletes a scene together with its icon file, the icon's cache entries,
 * its content entries and their commands. deleteSceneBySceneId hands the content cleanup to
 * SceneContentDataDao, and clearTable runs it for every scene inside one transaction.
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
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SceneData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneDataDao extends BaseDaoImpl<SceneData, Long> {

	public SceneDataDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), SceneData.class);
	}

	public SceneDataDao(ConnectionSource connectionSource,
			Class<SceneData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * All scenes sorted ascending by id, with no filter applied.
	 */
	public List<SceneData> querySceneOrderById() throws SQLException {
		QueryBuilder<SceneData, Long> queryBuilder = queryBuilder();
		queryBuilder.orderBy("id", true);

		PreparedQuery<SceneData> query = queryBuilder.prepare();
		return query(query);
	}

	/**
	 * Scenes whose folderId equals the argument, in no set order.
	 */
	public List<SceneData> querySceneByFolderId(long folderId)
			throws SQLException {
		QueryBuilder<SceneData, Long> builder = queryBuilder();
		Where<SceneData, Long> where = builder.where();
		where.eq("folderId", folderId);
		PreparedQuery<SceneData> query = builder.prepare();
		return query(query);
	}

	/**
	 * Steps run in a fixed order. The icon file is removed, then its path is cleared from the disk
	 * and memory caches, then the scene row is deleted by id. Last, the contents and commands are
	 * deleted in SceneContentDataDao's own transaction. This method opens no transaction itself,
	 * so outside clearTable a failure in the content step leaves the scene row already gone.
	 */
	public void deleteSceneBySceneId(Context context, SceneData sceneData)
			throws SQLException {
		Log.e("sceneData_ID", "" + sceneData.getId());
		FileUtils.deleteFile(new File(Settings.SCENE_ICON_PATH + File.separator
				+ sceneData.getIcon()));

		BitMapHelpUnit
				.getBitmapUtils(context)
				.clearCache(
						Settings.SCENE_ICON_PATH + File.separator
								+ sceneData.getIcon());
		BitMapHelpUnit
				.getBitmapUtils(context)
				.clearMemoryCache(
						Settings.SCENE_ICON_PATH + File.separator
								+ sceneData.getIcon());
		deleteById(sceneData.getId());
		SceneContentDataDao dataDao = new SceneContentDataDao(connectionSource,
				SceneContentData.class);
		dataDao.deleteSceneContentBySceneId(sceneData.getId());
	}

	public void clearTable(final Context context) throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						// Runs the full per-scene cleanup for each loaded row; with no scenes
						// nothing changes.
						List<SceneData> sceneList = queryForAll();
						for (SceneData sceneData : sceneList) {
							deleteSceneBySceneId(context, sceneData);
						}
						return null;
					}
				});
	}
}
