package com.talveren.net.lib.data;

import java.io.Serializable;

/**
 * A device found by the LAN scan: the decrypted scan reply (read with Gson, so the field names are
 * the JSON keys: {@code mac}, {@code mid}, {@code name}, {@code bc}, {@code brand},
 * {@code catalog}, {@code model}, {@code vender}, {@code subCnt}, {@code lock}), plus
 * {@code ip}, {@code port} and {@code scanTime}, which the scanner sets from the datagram after
 * parsing. Serializable because it is handed on through a Bundle.
 */
public class ScanDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mac;

	/** Model id, e.g. "10001"; decides the device type. */
	private String mid;

	private String name;

	private String bc;

	private String brand;

	private String catalog;

	private String model;

	/** Vendor (spelled as on the wire). */
	private String vender;

	/** Number of sub devices. */
	private int subCnt;

	/** 1 = locked. */
	private int lock;

	/** Source address of the scan reply (set locally). */
	private String ip;

	/** Source port of the scan reply (set locally). */
	private int port;

	/** When the reply was received, in ms since the epoch (set locally). */
	private long scanTime;

	public String getMac() {
		return mac;
	}

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBc() {
		return bc;
	}

	public String getBrand() {
		return brand;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getModel() {
		return model;
	}

	public String getVender() {
		return vender;
	}

	public int getSubCnt() {
		return subCnt;
	}

	public int getLock() {
		return lock;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public long getScanTime() {
		return scanTime;
	}

	public void setScanTime(long scanTime) {
		this.scanTime = scanTime;
	}
}
