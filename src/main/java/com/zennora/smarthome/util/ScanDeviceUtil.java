/*
 * Finds one device on the local network by sending a JSON scan request over UDP to port 7000 and
 * reading the replies. The no-argument scan opens a socket, hands it to the overload and closes it
 * afterwards. The overload sends the request, then reads packets until one carries a pack that
 * decrypts and parses into a ScanDevice. That device is stamped with the sender's address, port
 * and receipt time. Gson is created on first use and reused on later calls.
 */
package com.zennora.smarthome.util;

import android.util.Log;

import com.google.gson.Gson;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.unit.DecryptUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ScanDeviceUtil {

   /**
    * The target defaults to the limited broadcast address unless the system property names another
    * host.
    */
   private String host = System.getProperty("talveren.scan.host", "255.255.255.255");
   private int port = 7000;
   private Gson mGson;

   private static final String SCAN_CMD = "{\"t\":\"scan\"}";
   private static final String tag ="scan";

 	/**
 	 * 全局UDP广播扫描设备
 	 */
	public synchronized ScanDevice scanLoaclDevice() {

		ScanDevice result = null;

		try {
			DatagramSocket uDKSocket = new DatagramSocket();

			if (LOG) {
				Log.i(tag, SCAN_CMD);
			}
			// 获取扫描结果
			result = scanLoaclDevice(uDKSocket, SCAN_CMD.getBytes());
			uDKSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

   private boolean LOG = true;
   public ScanDevice scanLoaclDevice(DatagramSocket socket,byte [] sendData) {
		try {
			boolean sendJud=false;
		    byte[] buff = new byte[1024];
		    
			InetAddress local = InetAddress.getByName(host);

			DatagramPacket sendSocket = new DatagramPacket(
					sendData, sendData.length, local, port);
			socket.send(sendSocket);

			// Each receive blocks for at most 1000 ms, and a timeout throws, which the catch below
			// turns into a null result.
			socket.setSoTimeout(1000);
			DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
			long star = System.currentTimeMillis();
			while (!sendJud) {
				// Once 1200 ms have passed, the flag ends the loop, but one more receive still
				// runs first.
				if (((System.currentTimeMillis() - star) > 1200)) {
				    sendJud=true;
				}
				socket.receive(receivePacket);
				byte[] data = receivePacket.getData();
			   if (data != null) {
				// getData returns the whole 1024-byte buffer, so only the received length is
				// copied, which keeps stale bytes out of the JSON.
				byte[] newData = new byte[receivePacket.getLength()];
				System.arraycopy(data, 0, newData, 0, newData.length);
				String json = new String(newData);
				if (LOG) {
					Log.i(tag, json+"");
				}

				initGson();

				PackInfoResult mPackInfoResult = mGson.fromJson(json, PackInfoResult.class);

				if (mPackInfoResult != null) {

					String deviceInfo;

					deviceInfo = DecryptUnit.Decrypt(mPackInfoResult.getPack(), "PLACEHOLDER_DECRYPT_KEY");

					if (deviceInfo != null) {

						if (LOG) {
							Log.i("device info", deviceInfo+"");
						}

						ScanDevice bean = mGson.fromJson(deviceInfo, ScanDevice.class);

						if (bean != null) {
							// InetAddress.toString puts a slash before the literal address, and
							// replace strips it to leave a plain IP string.
							bean.setIp(receivePacket.getAddress().toString().replace("/", ""));
							bean.setPort(receivePacket.getPort());
							bean.setScanTime(System.currentTimeMillis());
						}
						
						// The first reply whose pack decrypts to non-null ends the scan, even if
						// it parses to null, while replies that fail earlier are skipped.
						return bean;
					}
				}

			   }
			}
		} catch (Exception e) {
		} 
		return null;
	}




   private void initGson() {
		if (mGson == null) {
			mGson = new Gson();
		}
	}
}
