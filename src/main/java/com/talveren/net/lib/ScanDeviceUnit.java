package com.talveren.net.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.unit.DecryptUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * One-shot LAN scan: sends one {@code {"t":"scan"}} broadcast to UDP 7000 and, for about 1.2 s,
 * puts every reply that decrypts into a {@link ScanDevice} into
 * {@link GreenNetWorkUint#mLocalDeveList} (the same message, key and table as the continuous scan
 * of {@code ScanDeviceHelper}). The call blocks while it listens.
 * <p>
 * The broadcast address is read from the system property {@value #HOST_PROPERTY}, default
 * {@code 255.255.255.255}.
 */
public class ScanDeviceUnit {

	static final String HOST_PROPERTY = "talveren.scan.host";
	private static final String DEFAULT_HOST = "255.255.255.255";
	private static final int PORT = 7000;
	private static final String SCAN_CMD = "{\"t\":\"scan\"}";
	private static final String SCAN_KEY = "<LOCAL_DECRYPT_KEY>";
	/** How long replies are collected after the broadcast. */
	private static final long LISTEN_MS = 1200;

	private final Gson mGson = new Gson();

	/**
	 * Scans once; devices found are added to (or refreshed in) the local device list with their
	 * source address and the time they were seen. Errors end the scan quietly.
	 *
	 * @param context not needed by the scan itself (kept for the caller's signature)
	 */
	public void scanLoaclDevice(Context context) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			byte[] sendData = SCAN_CMD.getBytes(StandardCharsets.UTF_8);
			InetAddress host = InetAddress.getByName(System.getProperty(HOST_PROPERTY, DEFAULT_HOST));
			socket.send(new DatagramPacket(sendData, sendData.length, host, PORT));

			byte[] buff = new byte[1024];
			long end = System.currentTimeMillis() + LISTEN_MS;
			long left;
			while ((left = end - System.currentTimeMillis()) > 0) {
				DatagramPacket packet = new DatagramPacket(buff, buff.length);
				socket.setSoTimeout((int) left);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				ScanDevice device = parse(new String(packet.getData(), 0, packet.getLength(),
						StandardCharsets.UTF_8));
				if (device != null && device.getMac() != null) {
					device.setIp(packet.getAddress().getHostAddress());
					device.setPort(packet.getPort());
					device.setScanTime(System.currentTimeMillis());
					GreenNetWorkUint.mLocalDeveList.put(device.getMac(), device);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Reply envelope → decrypted device, or null when the datagram is not a scan reply. */
	private ScanDevice parse(String json) {
		try {
			PackInfoResult result = mGson.fromJson(json, PackInfoResult.class);
			if (result == null) {
				return null;
			}
			String deviceInfo = DecryptUnit.Decrypt(result.getPack(), SCAN_KEY);
			if (deviceInfo == null) {
				return null;
			}
			return mGson.fromJson(deviceInfo, ScanDevice.class);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
