/*
 * Maps one task of a scene to a row of sceneContentTable: its id, owning sceneId, name, delay,
 * target mac, order and a sub-device table id. It also carries in-memory state that is not stored:
 * an execution status drawn from the EXECUT_ constants and a list of SceneContentCmdData commands.
 * Because neither is a column, an instance read from the database has execution at EXECUT_NONE and
 * cmdList null until they are set.
 */
package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.SceneContentDataDao;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(daoClass = SceneContentDataDao.class, tableName = "sceneContentTable")
public class SceneContentData implements Serializable {

	private static final long serialVersionUID = -771203624832327188L;

	/**
	 * The id is supplied by the caller (id = true), not generated, so it must be set and unique
	 * before the row is created.
	 */
	@DatabaseField(id = true)
	private long id; // uuid
	@DatabaseField
	private long sceneId; // 所属场景的uuid值
	/**
	 * Starts as an empty string, so a new row stores "" rather than null unless setName(null) is
	 * called.
	 */
	@DatabaseField
	private String name = "";// 具体任务名称
	/**
	 * ORMLite builds the object and then writes the stored value over this default, so 500 reaches
	 * the database only for tasks created without setDelay.
	 */
	@DatabaseField
	private int delay = 500;// 延时多少毫秒操作
	@DatabaseField
	private String mac; // 作用对象
	@DatabaseField
	private int order;// 指令执行的顺序
	
	/**
	 * Stored as text even though other ids in these tables are longs or mac strings.
	 */
	@DatabaseField
	private String subDeviceTableID;


	private int execution = EXECUT_NONE;// 执行状态
	/*
	 * 执行状态,正在执行，未执行，执行成功，执行失败
	 */
	public final static int EXECUT_ING = 1;
	/**
	 * Plain int codes; setExecution accepts any int, not only these four.
	 */
	public final static int EXECUT_NONE = 0;
	public final static int EXECUT_FIAL = 2;
	public final static int EXECUT_SUCCESS = 3;
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSceneId() {
		return sceneId;
	}

	public void setSceneId(long sceneId) {
		this.sceneId = sceneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSubDeviceTableID() {
		return subDeviceTableID;
	}

	public void setSubDeviceTableID(String subDeviceTableID) {
		this.subDeviceTableID = subDeviceTableID;
	}

	public int getExecution() {
		return execution;
	}

	public void setExecution(int execution) {
		this.execution = execution;
	}

	/**
	 * A static accessor that returns the constant serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	// 对应任务点的多条指令
	private ArrayList<SceneContentCmdData> cmdList; 


	public ArrayList<SceneContentCmdData> getCmdList() {
		return cmdList;
	}

	public void setCmdList(ArrayList<SceneContentCmdData> cmdList) {
		this.cmdList = cmdList;
	}

}
