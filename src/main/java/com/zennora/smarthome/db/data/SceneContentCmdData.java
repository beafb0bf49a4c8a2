/*
 * Maps one command of a scene task to a row of sceneContentCmdTable: the command string, the id of
 * the SceneContentData it belongs to, a delay and an order number. Several rows can share one
 * sceneContentId, and SceneContentData keeps such rows in memory through its cmdList.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.SceneContentCmdDataDao;

import java.io.Serializable;

@DatabaseTable(daoClass = SceneContentCmdDataDao.class, tableName = "sceneContentCmdTable")
public class SceneContentCmdData implements Serializable {
	private static final long serialVersionUID = 8222447807770588356L;
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String cmd;
	/**
	 * A plain long link to SceneContentData.id with no ORMLite foreign mapping, so ORMLite does
	 * not cascade deletes to these rows.
	 */
	@DatabaseField
	private long sceneContentId; // 具体任务对应的uuid值
	
	/**
	 * Defaults to 0, unlike SceneContentData, whose delay starts at 500.
	 */
	@DatabaseField
	private int delay;// 延时多少毫秒操作
	/**
	 * Nothing here keeps order values unique or sorted; any ordering comes from whoever reads the
	 * rows.
	 */
	@DatabaseField
	private int order;// 指令执行的顺序

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public long getSceneContentId() {
		return sceneContentId;
	}

	public void setSceneContentId(long sceneContentId) {
		this.sceneContentId = sceneContentId;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	


}
