/*
 * Reads and writes remote-button rows keyed by the subRmId column, and deletes buttons together
 * with their dependent data. Each deleted button also has its CodeData rows removed through a
 * CodeDataDao sharing this DAO's connection source, and its icon file removed under
 * Settings.IR_DATA_PATH/<mac>/. Lookups filter by subRmId and optionally by the index column,
 * returning lists, or the first match or null for single-button lookups. Bulk writes go through
 * insertData in one transaction.
 */
package com.zennora.smarthome.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.ButtonData;
import com.zennora.smarthome.db.data.CodeData;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ButtonDataDao extends BaseDaoImpl<ButtonData, Long> {

	public ButtonDataDao(DatabaseHelper db) throws SQLException {
		super(db.getConnectionSource(), ButtonData.class);
	}

	public ButtonDataDao(ConnectionSource connectionSource, Class<ButtonData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Copies the matching buttons first, then for each one deletes the row, its codes and its
	 * icon; these steps are not wrapped in a transaction, so an exception partway leaves earlier
	 * buttons already deleted. Example: mac "AA" with icon "p.png" deletes IR_DATA_PATH/AA/p.png.
	 */
	public void deleteButtonBysubId(final String mac, long subId) throws SQLException {
		List<ButtonData> all = new ArrayList<ButtonData>();
		all.addAll(queryButtonBySubId(subId));
		CodeDataDao codeDataDao = new CodeDataDao(connectionSource, CodeData.class);
		for (int i = 0; i < all.size(); i++) {
			deleteById(all.get(i).getId());
			codeDataDao.deleteCodeByButtonId(all.get(i).getId());
			if (!TextUtils.isEmpty(all.get(i).getIcon())) {
				FileUtils.deleteFile(new File(Settings.IR_DATA_PATH + File.separator + mac + File.separator + all.get(i).getIcon()));
			}
		}
	}

	/**
	 * Same cleanup for a single button; macStr selects the icon folder, and a null or empty icon
	 * skips file deletion.
	 */
	public void deleteButtonById(final String macStr, ButtonData data) throws SQLException {
		deleteById(data.getId());
		CodeDataDao codeDataDao = new CodeDataDao(connectionSource, CodeData.class);
		codeDataDao.deleteCodeByButtonId(data.getId());
		if (!TextUtils.isEmpty(data.getIcon())) {
			FileUtils.deleteFile(new File(Settings.IR_DATA_PATH + File.separator + macStr + File.separator + data.getIcon()));
		}
	}

	public List<ButtonData> queryButtonBySubId(long subId) throws SQLException {
		QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
		Where<ButtonData, Long> where = queryBuilder.where();
		where.eq("subRmId", subId);

		return query(queryBuilder.prepare());
	}
	
		/**
		 * Buttons of one sub device, sorted ascending by the order column.
		 */
		public List<ButtonData> queryCoustomButtonBySubId(long subId) throws SQLException {
			QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
			Where<ButtonData, Long> where = queryBuilder.where();
			where.eq("subRmId", subId);
			queryBuilder.orderBy("order", true);
			return query(queryBuilder.prepare());
		}
		
		/**
		 * Returns the first button with this subRmId and index, or null when none; with
		 * duplicates, the row returned is whichever the database yields first.
		 */
		public ButtonData checkButtonExist(long subId, int index) throws SQLException {
			QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
			Where<ButtonData, Long> where = queryBuilder.where();
			where.eq("subRmId", subId);
			where.and();
			where.eq("index", index);
			List<ButtonData> result = query(queryBuilder.prepare());
			if(result!=null && !result.isEmpty()){
				return result.get(0);
			}
			return null;
		}
		
		/**
		 * Long-index overload of the single lookup, giving the same first-or-null result as
		 * checkButtonExist.
		 */
		public ButtonData queryButtonBySubId(long subId, long index) throws SQLException {
			QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
			Where<ButtonData, Long> where = queryBuilder.where();
			where.eq("subRmId", subId);
			where.and();
			where.eq("index", index);
			List<ButtonData> all = new ArrayList<ButtonData>();
			all.addAll(query(queryBuilder.prepare()));
			return all.isEmpty()?null:all.get(0);
		}

	/**
	 * Strict greater-than on index: with index 10, rows 11 and up are returned but 10 is not; no
	 * ordering is applied.
	 */
	public List<ButtonData> queryTvCustomButton(long subId, int index) throws SQLException {
		QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
		Where<ButtonData, Long> where = queryBuilder.where();
		where.eq("subRmId", subId);
		where.and();
		where.gt("index", index);
		return query(queryBuilder.prepare());
	}

	
	public List<ButtonData> queryCoustomButtonBySubIdOrderByIndex(long subId) throws SQLException {
		QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
		Where<ButtonData, Long> where = queryBuilder.where();
		where.eq("subRmId", subId);
		queryBuilder.orderBy("index", true);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Unlike queryTvCustomButton this uses greater-or-equal, so index 10 itself is included;
	 * results are unordered.
	 */
	public List<ButtonData> queryButtonByAcCustom(long subId, int index) throws SQLException {
		QueryBuilder<ButtonData, Long> queryBuilder = queryBuilder();
		Where<ButtonData, Long> where = queryBuilder.where();
		where.eq("subRmId", subId);
		where.and();
		where.ge("index", index);
		return query(queryBuilder.prepare());
	}

	/**
	 * createOrUpdate inserts rows whose id is new and updates existing ones; the whole list runs
	 * in one transaction, so an exception rolls back every row of the call.
	 */
	public void insertData(final List<ButtonData> list) throws SQLException {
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
