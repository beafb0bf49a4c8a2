package com.talveren.net.lib.data;

import java.io.Serializable;

/**
 * One entry of the server list (read with Gson, so the field names are the JSON keys: {@code id},
 * {@code name}, {@code region}, {@code apiHost}, {@code disHost}). Serializable because the list is
 * cached as a serialized string.
 */
public class ServerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	/** Region shown to the user. */
	private String region;

	/** Host of the HTTP API. */
	private String apiHost;

	/** Host of the dispatch server (UDP 5000); also handed to devices when they are configured. */
	private String disHost;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getApiHost() {
		return apiHost;
	}

	public void setApiHost(String apiHost) {
		this.apiHost = apiHost;
	}

	public String getDisHost() {
		return disHost;
	}

	public void setDisHost(String disHost) {
		this.disHost = disHost;
	}
}
