/*
 * Discovers devices on the local network over UDP. One thread broadcasts a fixed JSON scan request
 * every 4 seconds, while another reads replies on the same socket for a short window. Each reply's
 * pack field is decrypted and parsed into a ScanDevice. That device is stamped with the sender's
 * IP, port and scan time, then stored in GreenNetWorkUint.mLocalDeveList keyed by MAC.
 * scanLoaclDevice starts a round, and stopScanDevice closes the shared socket and interrupts both
 * threads.
 */
package com.talveren.net.lib.unit;

import com.google.gson.Gson;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * 寻找本地设备
 */
public class ScanDeviceHelper {
	/**
	 * Defaults to the limited broadcast address unless the talveren.scan.host system property
	 * names another host.
	 */
	private String host = System.getProperty("talveren.scan.host", "255.255.255.255");
	private int port = 7000;
	private static final String SCAN_CMD = "{\"t\":\"scan\"}";
	private Gson mGson;
	private Thread sendThread = null;
	private Thread receiveThread = null;
	private SendTask sdTask = null;
	private ReceiveTask rcTask = null;
	private DatagramSocket socket = null;

	public ScanDeviceHelper() {
		this.mGson = new Gson();
	}

	public void scanLoaclDevice() {
		try {
			// The socket is reused across scans and shared by both tasks, so replies come back to
			// the port the request went out from.
			if (socket == null) {
				socket = new DatagramSocket();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Only the previous sender is stopped here; an earlier ReceiveTask is left to end through
		// its own time limit.
		if (sdTask != null) {
			sdTask.isBreak = true;
		}
		if (sendThread != null) {
			sendThread.interrupt();
		}
		sdTask = new SendTask();
		rcTask = new ReceiveTask();
		sendThread = new Thread(sdTask);
		receiveThread = new Thread(rcTask);
		sendThread.start();
		receiveThread.start();
	}

	/**
	 * 是否在扫描
	 */
	public boolean isLive() {
		// Turns false as soon as the receiver ends, which happens after about 1.2 s or after 1 s
		// without a reply, even while the sender keeps broadcasting.
		if (receiveThread != null && receiveThread.isAlive() && sendThread != null
				&& sendThread.isAlive()) {
			return true;
		} else {
			return false;
		}
	}

	class SendTask implements Runnable {
		public boolean isBreak;

		@Override
		public void run() {
			try {
				InetAddress local = InetAddress.getByName(host);
				byte[] sendData = SCAN_CMD.getBytes();
				DatagramPacket sendSocket = new DatagramPacket(sendData, sendData.length, local,
						port);
				while (!isBreak) {
					socket.send(sendSocket);// 向广播地址发送信息
					Log.i("SCANDEVICE", "send");
					Thread.sleep(4000);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class ReceiveTask implements Runnable {
		public boolean isBreak;

		@Override
		public void run() {
			byte[] buff = new byte[1024];
			try {
				socket.setSoTimeout(1000);
				DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
				long star = System.currentTimeMillis();
				boolean sendJud = false;
				// The loop ends on isBreak or one pass after 1200 ms have elapsed. The pass that
				// first sees more than 1200 ms still performs its receive, and the loop exits
				// afterwards.
				while (!isBreak && !sendJud) {
					if (System.currentTimeMillis() - star > 1200l) {
						sendJud = true;
					}
					// Blocks for up to the 1 s timeout. A SocketTimeoutException, or a
					// SocketException when stopScanDevice closes the socket, ends the task through
					// the silent catch below.
					socket.receive(receivePacket);
					byte[] data = receivePacket.getData();
					if (data != null) {
						// getData returns the whole reused 1024-byte buffer, so only the received
						// length is copied before decoding.
						byte[] newData = new byte[receivePacket.getLength()];
						System.arraycopy(data, 0, newData, 0, newData.length);
						String json = new String(newData);
						PackInfoResult result = mGson.fromJson(json, PackInfoResult.class);
						if (result != null) {
							String deviceInfoString = DecryptUnit.Decrypt(
									result.getPack(),
									"<LOCAL_DECRYPT_KEY>");
							if (deviceInfoString != null) {
								ScanDevice device = mGson.fromJson(deviceInfoString,
										ScanDevice.class);
								if (device != null) {
									device.setIp(receivePacket.getAddress().toString()
											.replace("/", ""));
									device.setPort(receivePacket.getPort());
									// Entries are keyed by MAC, so a device that answers again
									// replaces its older entry with a fresh scan time.
									if (GreenNetWorkUint.mLocalDeveList
											.containsKey(device.getMac())) {
										GreenNetWorkUint.mLocalDeveList.remove(device.getMac());
									}
									device.setScanTime(System.currentTimeMillis());
									GreenNetWorkUint.mLocalDeveList.put(device.getMac(), device);
								}
							}
						}
					}
					Log.i("SCANDEVICE", "receive");
					Thread.sleep(300);
				}
			} catch (Exception e) {

			}
		}
	}

	public void stopScanDevice() {
		if (socket != null) {
			// Closing the socket first unblocks a pending receive; the interrupts then wake either
			// thread from its sleep.
			socket.close();
			socket = null;
		}
		if (sdTask != null) {
			sdTask.isBreak = true;
			sdTask = null;
		}
		if (rcTask != null) {
			rcTask.isBreak = true;
			rcTask = null;
		}
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
		if (receiveThread != null) {
			receiveThread.interrupt();
			receiveThread = null;
		}
	}
}
