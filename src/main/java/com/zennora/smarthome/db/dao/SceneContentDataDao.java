/*
 * Manages SceneContentData rows, the entries of a scene linked by sceneId, and removes each
 * entry's commands through SceneContentCmdDataDao on the same connection source.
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
import com.zennora.smarthome.db.data.SceneContentData;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneContentDataDao extends BaseDaoImpl<SceneContentData, Long> {

	public SceneContentDataDao(DatabaseHelper databaseHelper)
			throws SQLException {
		super(databaseHelper.getConnectionSource(), SceneContentData.class);
	}

	public SceneContentDataDao(ConnectionSource connectionSource,
			Class<SceneContentData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Deletes children before parents. The content rows are read first to learn their ids, each
	 * id's commands are removed, and only then are the content rows for the scene deleted. Doing
	 * it the other way would leave no rows to read the ids from. All three steps share one
	 * transaction, so a failure leaves the scene's contents and commands as they were.
	 */
	public void deleteSceneContentBySceneId(final long sceneId)
			throws SQLException {

		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {

						SceneContentCmdDataDao cmdDataDao = new SceneContentCmdDataDao(
								connectionSource, SceneContentCmdData.class);
						List<SceneContentData> contentDataList = querySceneContentBySceneId(sceneId);
						for (SceneContentData sceneContentData : contentDataList) {
							cmdDataDao.deleteCmdContentByCmdId(sceneContentData
									.getId());
						}
						DeleteBuilder<SceneContentData, Long> deleteBuilder = deleteBuilder();
						Where<SceneContentData, Long> where = deleteBuilder
								.where();
						where.eq("sceneId", sceneId);
						delete(deleteBuilder.prepare());
						return null;
					}
				});
	}

	/**
	 * Returns the scene's entries ascending by order; deleteSceneContentBySceneId uses the result
	 * only for the ids.
	 */
	public List<SceneContentData> querySceneContentBySceneId(long sceneId)
			throws SQLException {
		QueryBuilder<SceneContentData, Long> queryBuilder = queryBuilder();
		Where<SceneContentData, Long> where = queryBuilder.where();
		where.eq("sceneId", sceneId);

		queryBuilder.orderBy("order", true);

		PreparedQuery<SceneContentData> query = queryBuilder.prepare();
		return query(query);
	}

}
