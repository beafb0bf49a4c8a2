/*
 * Deletes and reads SceneContentCmdData rows, which belong to a scene content entry through the
 * sceneContentId column. SceneContentDataDao calls deleteCmdContentByCmdId to remove a content
 * entry's commands before it removes the entry itself.
 */
package com.zennora.smarthome.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.SceneContentCmdData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneContentCmdDataDao extends
		BaseDaoImpl<SceneContentCmdData, Long> {

	public SceneContentCmdDataDao(DatabaseHelper databaseHelper)
			throws SQLException {
		super(databaseHelper.getConnectionSource(), SceneContentCmdData.class);
	}

	public SceneContentCmdDataDao(ConnectionSource connectionSource,
			Class<SceneContentCmdData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Issues one DELETE for every row whose sceneContentId equals the given id; an id with no
	 * commands deletes nothing.
	 */
	public void deleteCmdContentByCmdId(long contentId) throws SQLException {
		DeleteBuilder<SceneContentCmdData, Long> deleteBuilder = deleteBuilder();
		Where<SceneContentCmdData, Long> where = deleteBuilder.where();
		where.eq("sceneContentId", contentId);
		delete(deleteBuilder.prepare());
	}

	/**
	 * Returns the commands of one content entry sorted ascending by the order column, so callers
	 * get them in their stored sequence.
	 */
	public ArrayList<SceneContentCmdData> queryCmdContentByCmdId(long contentId)
			throws SQLException {
		QueryBuilder<SceneContentCmdData, Long> queryBuilder = queryBuilder();
		Where<SceneContentCmdData, Long> where = queryBuilder.where();
		where.eq("sceneContentId", contentId);

		queryBuilder.orderBy("order", true);

		PreparedQuery<SceneContentCmdData> query = queryBuilder.prepare();
		return (ArrayList<SceneContentCmdData>) query(query);
	}

	/**
	 * Deletes the rows one by one by id inside a single transaction, so a failing delete rolls
	 * back the ones before it; an empty table commits with nothing done.
	 */
	public void clearTable() throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						List<SceneContentCmdData> contentDataList = queryForAll();
						for (SceneContentCmdData sceneContentCmdData : contentDataList) {

							deleteById(sceneContentCmdData.getId());
						}
						return null;
					}
				});
	}
}
