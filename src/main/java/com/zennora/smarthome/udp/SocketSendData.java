package com.zennora.smarthome.udp;

/**
 * A packet ready to send: its bytes and how many of them to send.
 */
public class SocketSendData {

	private byte[] sendDta;
	private int length;

	public byte[] getSendDta() {
		return sendDta;
	}

	public void setSendDta(byte[] sendDta) {
		this.sendDta = sendDta;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
