package com.zennora.smarthome.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.smarthome.db.dao.SceneDataDao;

import java.io.Serializable;

@DatabaseTable(daoClass = SceneDataDao.class, tableName = "sceneTable")
public class SceneData implements Serializable {

	private static final long serialVersionUID = 3958120784511760342L;

	/**
	 * id is the primary key and is not generated. The app gives a new scene the last id + 1.
	 */
	@DatabaseField(id = true)
	private long id;
	/**
	 * Folder the scene belongs to. Nothing sets it yet, so it stays 0.
	 */
	@DatabaseField
	private long folderId;
	@DatabaseField
	private String name;
	/**
	 * File name of the scene icon under Settings.SCENE_ICON_PATH ("<id>.png").
	 */
	@DatabaseField
	private String icon;
	@DatabaseField
	private long order;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setOrder(long order) {
		this.order = order;
	}

}
