/*
 * Builds outgoing UDP packets from hex strings, sends them over a shared DatagramSocket, and reads
 * replies back as hex strings. Each packet is a NetHead header followed by the order payload. The
 * socket-aware getSendData also puts the phone's IP and the socket's local port into the header.
 * checkSum turns the hex into bytes and writes a checksum into bytes 32 and 33. sendAccesser sends
 * one packet to every server in the list, and getResult then waits up to about five seconds for a
 * usable reply on the same socket.
 */
package com.zennora.smarthome.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.zennora.smarthome.db.data.ManageDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * UDP 收发工具
 * 
 */
public class UDPAccesser {

	/**
	 * Used only by ipString, to reach the Wi-Fi system service.
	 */
	private Context mContext;

	public UDPAccesser(Context context) {
		mContext = context;
	}

	/**
	 * Walks the network interfaces and returns the host address of the first non-loopback address
	 * it finds, of whatever address family. Returns null when there is none or when enumeration
	 * throws SocketException.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/** 获取Ip地址 */
	private String ipString() {
		WifiManager wifii = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifii.getDhcpInfo();
		String ipS = String.valueOf(Formatter.formatIpAddress(d.ipAddress));
		if (ipS.contains("0.0.0.0")) {
			ipS = getLocalIpAddress();
		}
		if (ipS == null) {
			return "";
		}
		// Each dotted segment is converted with Other.tenTo16 and the results are concatenated. If
		// a segment does not parse as a decimal int, the text built so far is returned.
		String[] ipSArray = ipS.split("[.]");
		String result = "";
		try {

			for (String ip : ipSArray) {
				result += Other.tenTo16(Integer.parseInt(ip));

			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	/**
	 * Only msg_type is set, so every other header field keeps its NetHead default. A null order is
	 * sent as an empty payload.
	 */
	public SocketSendData getSendData(String orderTpye, String order) {
		NetHead head = new NetHead();
		head.msg_type = orderTpye;
		if (order == null) {
			order = "";
		}
		String sendData = head.getNetHeadString() + order;
		SocketSendData sendSocketData = checkSum(sendData);
		return sendSocketData;
	}
	
	public SocketSendData getSendData(DatagramSocket socket,String orderTpye, String order) {
		NetHead head = new NetHead();
		String ip = ipString();
		// An empty result from ipString leaves localIp at its header default rather than
		// overwriting it.
		if (ip != null && ip.length() > 0) {
			head.localIp = ip;
		}
		head.localPort = Other.Hexbackrow(Other.tenTo16(socket
				.getLocalPort()));
		head.msg_type = orderTpye;
		if (order == null) {
			order = "";
		}
		String sendData = head.getNetHeadString() + order;
		SocketSendData sendSocketData = checkSum(sendData);
		return sendSocketData;
	}

	/**
	 * 发送获取设备状态指令
	 * 
	 * @param socket
	 *            要求全局共用同一个socket
	 * @param sendSocketData
	 */
	public void sendAccesser(DatagramSocket socket,
			SocketSendData sendSocketData, ManageDevice liftDevice,
			List<ServerInfo> serverList) {
		// send data to socket
		try {
			// The same bytes are sent to each server in order. If any address lookup or send
			// throws, the loop stops and later servers get nothing. An empty list sends nothing.
			if (!serverList.isEmpty()) {
				for (ServerInfo port : serverList) {
					InetAddress local = InetAddress
							.getByName(port.getServerIp());
					DatagramPacket sendSocket = new DatagramPacket(
							sendSocketData.getSendDta(),
							sendSocketData.getLength(), local,
							port.getServerPort());
					socket.send(sendSocket);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 接受设备数据
	 * 
	 * @return 收到的数据
	 */
	public String getResult(DatagramSocket socket, ManageDevice liftDevice,
			List<ServerInfo> serverList) {
		String re = null;
		try {

			// The one-second timeout makes each receive return at least once a second, so the
			// five-second deadline below gets checked.
			socket.setSoTimeout(1000);

			long nowTime = System.currentTimeMillis();

			int count = 0;
			while (true) {
				// count also rises on iterations where receive timed out, not only on real
				// replies.
				count++;
				if (System.currentTimeMillis() - nowTime > 5000) {
					break;
				}

				byte[] buff = new byte[1024];
				DatagramPacket receivePacket = new DatagramPacket(buff,
						buff.length);

				try {
					// Timeouts and other receive errors fall into the empty catch below, and the
					// loop simply tries again.
					socket.receive(receivePacket);
					byte[] receiverDate = receivePacket.getData();
					long receiverLength = receivePacket.getLength();
					re = parseData(receiverDate, receiverLength);
					// An empty reply, or one whose status is -3, is held back while waiting for a
					// better one. It is returned only once count equals the number of servers.
					if (Other.isNull(re)
							|| ParseDataUnit.getStatus(re) == -3) {
						if (count == serverList.size()) {
							return re;
						}
						continue;
					}
					return re;
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after the deadline. Returns the last parsed reply, which may be null, empty or a
		// -3 status.
		return re;
	}

	/**
	 * Only the first receiverLength bytes are converted, because getData returns the whole
	 * 1024-byte buffer.
	 */
	public String parseData(byte[] receiverDate, long receiverLength) {
		StringBuffer re = new StringBuffer("");
		for (int i = 0; i < receiverLength; i++) {
			re.append(Other.to16(receiverDate[i]));
		}
		return re.toString();
	}

	/**
	 * 解析字符串成二进制数组
	 * 
	 * @param cmd_content
	 *            待解析字符串
	 * @return 二进制的byte数组
	 */
	public byte[] parseStringToByte(String cmd_content) {
		int subPosition = 0;
		// Two hex characters make one byte and a trailing odd character is ignored. For example,
		// "0aFF" gives {10, -1}. Non-hex text throws NumberFormatException.
		int byteLenght = cmd_content.length() / 2;
		byte[] result = new byte[byteLenght];
		for (int i = 0; i < byteLenght; i++) {
			result[i] = (byte) Integer.parseInt(

			cmd_content.substring(subPosition, subPosition + 2),

			16);
			subPosition += 2;
		}
		return result;
	}

	public SocketSendData checkSum(String cfgData) {
		int b_leng = 0;
		int cfgData_x = 0;
		// b_leng is still 0 here, so the array holds exactly half the string length in bytes.
		int cfgData_t = cfgData.length() / 2 + b_leng;
		byte[] b = new byte[cfgData_t];
		char[] c = new char[cfgData_t];
		String s;

		for (int x = b_leng; x < cfgData_t; x++) {
			s = cfgData.substring(cfgData_x, cfgData_x + 2);
			b[x] = (byte) Integer.parseInt(s, 16);
			// parseInt yields 0 to 255, so c keeps the unsigned value of each byte for the sum.
			c[x] = (char) Integer.parseInt(s, 16);
			cfgData_x += 2;
			b_leng += 1;
		}
		// The sum starts at 0xBEAF and adds every byte, including whatever bytes 32 and 33 held
		// before they are overwritten. For example, bytes 01 02 give 0xBEB2, or "beb2". Because
		// the start value is at least 0xBEAF, the hex text is always at least four characters
		// long.
		int sub_basc = 0x0000BEAF;
		for (int m = 0; m < b_leng; m++) {
			sub_basc += c[m];
		}
		String checksum_1 = Integer.toHexString(sub_basc);
		String checksum_2 = Other.Hexbackrow(checksum_1);
		// 校验和写入包头的第 32、33 字节
		b[32] = (byte) Integer.parseInt(checksum_2.substring(0, 2), 16);
		// Needs at least 34 decoded bytes; a shorter packet throws ArrayIndexOutOfBoundsException.
		b[33] = (byte) Integer.parseInt(checksum_2.substring(2, 4), 16);

		SocketSendData data = new SocketSendData();
		data.setSendDta(b);
		data.setLength(b_leng);
		return data;

	}
}
