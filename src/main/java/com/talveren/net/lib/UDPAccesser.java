/*
 * Sends a request object as fastjson text in one UDP datagram and waits for a single reply
 * datagram. The reply is decoded with Gson into the requested class or, when the class is null,
 * passed as hex text plus raw bytes to BinaryTransUnit.HexToPower. Subclasses reach it through
 * sendToBLServer (port 5000), sendToLocalDevice7000Prot (port 7000) or sendDataToDevice with an
 * explicit host and port.
 */
package com.talveren.net.lib;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talveren.net.lib.unit.BinaryTransUnit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

class UDPAccesser {

	/**
	 * Read from the system property talveren.bl.server, with a fixed default when the property is
	 * unset.
	 */
	private String BL_HOST_NAME = System.getProperty("talveren.bl.server", "192.168.1.205");
	private int mRepeatTimes = 1;
	private int mTimeOut = 4000;
	private boolean DEBUG = true;
	private Gson mGson = new Gson();
	
	/**
	 * 调用默认的UDP构造函数
	 */
	public UDPAccesser() {
	}
	
	protected <T> T sendToBLServer(Object param, Class<T> returnType) {
		return sendDataToDevice(BL_HOST_NAME, 5000, param, returnType);
	}
	
	protected <T> T sendToLocalDevice7000Prot(String localIp, Object param, Class<T> returnType) {
		return sendDataToDevice(localIp, 7000, param, returnType);
	}
	
	/**
	 * Sends the fastjson form of param on a new socket for each try and waits up to mTimeOut (4000
	 * ms) for a reply. With mRepeatTimes at 1 there is a single try. Returns null on timeout,
	 * SocketException or a reply that is not JSON.
	 */
	public <T> T sendDataToDevice(String host, int port, Object param,
			Class<T> returnType) {
		try {
			String paramString=JSON.toJSONString(param);
			if(DEBUG){
				Log.d("UDP sendData",	paramString+"");	
			}
			
			int times = 0;
			while (times < mRepeatTimes) {
				// Each try gets a new ephemeral-port socket, closed before the reply is decoded,
				// so replies to earlier tries cannot arrive on it.
				DatagramSocket uUDPSocket = new DatagramSocket();
				// Send errors are only printed, so a failed send shows up as a receive timeout and
				// a null result.
				sendAccesser(host, port, uUDPSocket, paramString.getBytes());
				DatagramPacket dp = getResult(uUDPSocket);
				uUDPSocket.close();
				if (dp != null) {
					// Copies only the received length. Replies longer than the 2048-byte buffer
					// arrive truncated.
					byte[] data = new byte[dp.getLength()];
					System.arraycopy(dp.getData(), 0, data, 0, dp.getLength());
					if (returnType != null) {
						// Decodes the bytes with the platform default charset.
						String json = new String(data);
						return mGson.fromJson(json, returnType);
					} else {
						// Unchecked cast: the caller's T must match what HexToPower returns.
						return (T) BinaryTransUnit.HexToPower(byteToHex(data), data);
					}
				}
				++times;
			}
			return null;
		} catch (SocketException | JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * UDP数据发送
	 *
	 * @param HostName 主机名（IP地址）
	 * @param sendData 发送的数据源
	 */
	private void sendAccesser(String HostName, int port, DatagramSocket uUDPSocket,
			byte[] sendData) {
		try {
			InetAddress serverAddr = InetAddress.getByName(HostName); // 获取服务器地址
			DatagramPacket sendSocket = new DatagramPacket(sendData,
					sendData.length, serverAddr, port);

			uUDPSocket.send(sendSocket);// 发送数据包
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取结果对象
	 *
	 * @param uUDPSocket
	 * @return
	 */
	private DatagramPacket getResult(DatagramSocket uUDPSocket) {
		byte[] buff = null;
		DatagramPacket dp = null;
		try {
			// When the wait times out, receive throws; that exception and any other are caught
			// below and turn into a null packet.
			uUDPSocket.setSoTimeout(mTimeOut);
			buff = new byte[2048];
			dp = new DatagramPacket(buff, buff.length);
			uUDPSocket.receive(dp);// 客户端接收从服务端发来的数据

		} catch (Exception e) {
			dp = null;
		}
		return dp;
	}

	/**
	 * 利用String转换(bin2hex)
	 *
	 * @param data
	 * @return
	 */
	private String byteToHex(byte[] data) {
		StringBuilder stringBuilder = new StringBuilder();
		// Returns null for a null or empty array rather than an empty string.
		if (data == null || data.length <= 0) {
			return null;
		}
		for (int i = 0; i < data.length; i++) {
			// Masks to 0–255, so byte -1 gives "ff"; byte 10 gives "a", which is padded to "0a".
			int v = data[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
