/*
 * Runs Wi-Fi provisioning using three parallel paths and one main-thread Handler. setConfigData
 * must supply the SSID and password before addConfigListener, which starts a UDP listener on port
 * 8001, a sender thread and the LTLink library's own link. It also arms a two-minute timeout. The
 * sender encodes the SSID and key one byte per multicast packet into the destination address. The
 * listener waits for a JSON reply. The reply, a listener error or the timeout reaches mainHandler,
 * which reports once to the listener and then tears everything down through destroyLinkConfig.
 */
package com.zennora.smarthome.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.longthink.api.LTLink;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DomesticLinkConfig {

	/**
	 * Message code for the timeout, and also the error code passed to onError when it fires.
	 */
	public static final int CONFIG_DELAY = 0x124;
	/**
	 * Timeout in milliseconds, which is two minutes.
	 */
	public static final int CONFIG_OUT_TIME = 120000;
    public static final int SOCKET_ERROR = 0x121;
    public static final int RECEIVE_EMPTY = 0x122;
    public static final int RECEIVE_STATE = 0x123;
    
    public final int BROADCAST_PORT = 9957;
    public final String BROADCAST_ADDR = "239.0.0.254";
    public final int RECEIVE_PORT = 8001;
    private Thread broadcastThread = null;
    private Thread receiveThread = null;
    private DomesticLinkConfig.ConfigTask cfTask = null;
    private DomesticLinkConfig.ReceiveTask rcTask = null;
    /**
     * Copied into each new ConfigTask when startConfig runs. While it is false, the task loops and
     * sleeps without sending.
     */
    private boolean mStartSendKey = true;
    /**
     * Created on the ReceiveTask thread and closed from other threads. Closing it makes a blocked
     * receive throw and so ends that thread.
     */
    private DatagramSocket receiveSocket = null;
    private DomesticLinkConfig.LinkConfigListener listener;
    private String shortPwd;
    
    private String mWifiStr,mWifiPwd;
    
    
    public void startGuide(Context context) {
    	LTLink.getInstance().startGuidance(context);
    }
    
    public void setConfigData(final String wifistr , final String wifipaw,String shortPwd){
    	this.mWifiStr = wifistr ;
    	this.mWifiPwd = wifipaw ;
    	this.shortPwd = shortPwd ;
    }
	
    public void addConfigListener(Context context , LinkConfigListener listener){
    	// Returns without starting anything unless both SSID and password were set; shortPwd may
    	// still be null.
    	if (mWifiStr == null || mWifiPwd == null) {
			return ;
		}
    	this.listener = listener;
    	// 开启接收配网结果的线程
        startListener();
        // 开启传输ap的线程
        startConfig();
        LTLink.getInstance().startLink(null, shortPwd, null, context);
    }
    
    public void destroyLinkConfig(){
    	// Cancels the pending timeout so it cannot report after teardown.
    	mainHandler.removeMessages(CONFIG_DELAY);
    	if (listener != null) {
    		listener =  null;
    	}
        LTLink.getInstance().stopLink();
        if(cfTask != null) {
            cfTask.control = false;
        }
        if(broadcastThread != null) {
            broadcastThread.interrupt();
            broadcastThread = null;
        }
        if(rcTask != null) {
            rcTask.isBreak = true;
        }
        if(receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }
        if(receiveSocket != null) {
            // The receive thread then posts RECEIVE_STATE with the close error. By that point
            // listener is null, so handling it only repeats this teardown.
            receiveSocket.close();
            receiveSocket = null;
        }
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch(what) {
            case RECEIVE_STATE: {
            	int state = msg.arg1;
                String desc = (String)msg.obj;
                // Success requires r equal to 200 and t equal to "configok". Anything else,
                // including state 0 for local errors and "no data", is reported as SOCKET_ERROR
                // with the description.
                if(0 == state) {
                    if(listener != null) {
                    	listener.onError(SOCKET_ERROR, desc);
                    }
                } else if(200 == state && "configok".equals(desc)){
                	if(listener != null) {
                    	listener.onSuccess(200);
                    }
                } else {
                	if(listener != null) {
                    	listener.onError(SOCKET_ERROR, desc);
                    }
                }
            	// Every result ends the whole session, so each addConfigListener call reports at
            	// most once.
            	destroyLinkConfig();
            }
            	break;
            case CONFIG_DELAY: {
            	if(listener != null) {
                	listener.onError(CONFIG_DELAY, "out time");
                }
            	destroyLinkConfig();
            }
            	break;
            }
        }
    };

    
    /**
     * Takes effect only if called before addConfigListener, because startConfig copies the value.
     */
    public void setStartSendKey(boolean b) {
    	mStartSendKey = b;
    }
    
    private void startConfig() {
    	// Stops an earlier sender through its flag. Its thread reference is then replaced, so
    	// destroyLinkConfig cannot interrupt that thread.
    	if(cfTask != null) {
            cfTask.control = false;
    	}
        DatagramSocket sock = null;
        try {
            // If the socket cannot be created, sock is null and the task's loop exits at once.
            // Only the timeout then ends the session.
            sock = new DatagramSocket();
        } catch(SocketException e) {
            e.printStackTrace();
        }
        cfTask = new ConfigTask(sock);
        cfTask.setSSIDandKEY(mWifiStr, mWifiPwd);
        cfTask.setStartSendKey(mStartSendKey);

        mainHandler.sendEmptyMessageDelayed(CONFIG_DELAY, CONFIG_OUT_TIME);
        broadcastThread = new Thread(cfTask);
        broadcastThread.start();
    }

    public class ConfigTask implements Runnable {
        DatagramSocket broadcastSocket = null;
        boolean gStartSendKey = false;
        public boolean control = true;
        DatagramPacket dataPacket = null;
        /**
         * 120-byte payload: byte 3 holds 120, the SSID starts at offset 4 and the key at 36, and
         * all other bytes stay zero. A key over 84 bytes makes arraycopy throw.
         */
        byte[] data = new byte[120];
        String SSID = "";
        String KEY = "";
        
        public ConfigTask(DatagramSocket sock) {
            broadcastSocket = sock;
        }
        
        public void setStartSendKey(boolean bStartSendKey) {
        	gStartSendKey = bStartSendKey;
        }

        public void setSSIDandKEY(String s, String k) {
            SSID = s;
            KEY = k;
        }

        public void run() {
            
            try {
                dataPacket = new DatagramPacket(data, 120);
                dataPacket.setLength(120);
                dataPacket.setPort(BROADCAST_PORT);
                dataPacket.setAddress(InetAddress.getByName(BROADCAST_ADDR));
            } catch(Exception e) {
                e.printStackTrace();
            }
            // offset is incremented before use, so the indices run 1 to 119 and then 0 to 119,
            // repeating.
            int  offset = 0;
            while(!Thread.currentThread().isInterrupted() && null != broadcastSocket && control) {
                
                if (gStartSendKey) {
                    data[3] = 120;
                    byte[] ssidBytes = SSID.getBytes();
                    byte[] keyBytes = KEY.getBytes();
                    System.arraycopy(ssidBytes, 0, data, 4, ssidBytes.length); 
                    System.arraycopy(keyBytes, 0, data, 36, keyBytes.length); 
                    InetAddress broadcastAddr = null;
                    try {
                        broadcastAddr = InetAddress.getByName(BROADCAST_ADDR);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    // 把一个数据字节编码进组播地址的第 2、3 段
                    byte[] ip = broadcastAddr.getAddress();
                    if ( ++offset >= 120 ) {
                        offset = 0;
                    }
                    ip[1] = (byte)offset;
                    ip[2] = data[offset];
                    try {
                        // When the system property smarthome.link.host is set, it replaces the
                        // computed address for every packet.
                        broadcastAddr = InetAddress.getByName(System.getProperty("smarthome.link.host", InetAddress.getByAddress(ip).getHostAddress()));
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    dataPacket.setAddress(broadcastAddr);
                    try {
                        broadcastSocket.send(dataPacket);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                
                try {
                    // 20 ms per packet is about 50 packets a second, so one 120-byte cycle takes
                    // about 2.4 seconds.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt that lands during sleep clears the interrupted flag. The loop
                    // then stops only through control, which destroyLinkConfig sets first.
                    e.printStackTrace();
                }
            }
            if(null != broadcastSocket){
                broadcastSocket.close();
            }
        }
    }
    
    private void startListener() {
    	// Closing the old socket unblocks any earlier receive. isBreak then keeps that older task
    	// from looping again.
    	if(receiveSocket != null) {
    		receiveSocket.close();
    	}
    	if(rcTask != null) {
    		rcTask.isBreak = true;
    	}
        rcTask = new ReceiveTask();
        receiveThread = new Thread(rcTask);
        receiveThread.start();
    }
    
    public class ReceiveTask implements Runnable {
        boolean isBreak = false;
        public void run() {
            byte[] getBuf = new byte[1024];
            // One message is built per run, so each ReceiveTask reports exactly one result at
            // most.
            Message msg = Message.obtain();
            String desc = null;
            try {
            	receiveSocket = new DatagramSocket(RECEIVE_PORT);
                receiveSocket.setBroadcast(true);
            } catch (SocketException e1) {
                e1.printStackTrace();
                // desc overrides any later result, so a bind failure on port 8001 is reported as
                // state 0 with this error text.
                desc = e1.toString();
            }
            DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
            try {
                while(!Thread.currentThread().isInterrupted() && null != receiveSocket && !isBreak) {
                    receiveSocket.receive(getPacket);
                    // Zero-length datagrams are skipped after a 20 ms pause; the first non-empty
                    // one ends the loop.
                    if(0 == getPacket.getLength()) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
                desc = e.toString();
            }
            msg.what = RECEIVE_STATE;
            if(0 != getPacket.getLength()) {
            	JSONObject object;
				try {
					// The whole 1024-byte buffer is decoded, and trim drops the trailing zero
					// bytes, which are at or below U+0020.
					object = JSONObject.parseObject(new String(getPacket.getData(), "utf-8").trim());
					if(null == object) {
	                    // Returns without posting a message or closing the socket, so only the
	                    // timeout then ends the session.
	                    return;
	                }
					// A missing "r" makes unboxing throw NullPointerException, which the
					// RuntimeException catch turns into an error description.
					int state = object.getInteger("r");
					msg.arg1 = state;
					msg.obj = object.getString("t");
				} catch (UnsupportedEncodingException | RuntimeException e) {
					e.printStackTrace();
					desc = e.toString();
				}
            } else {
            	msg.arg1 = 0;
                msg.obj = "no data";
            }
            if(null != receiveSocket) {
            	receiveSocket.close();
            }
            // Any recorded error replaces the parsed result and is reported as state 0.
            if(null != desc) {
                msg.what = RECEIVE_STATE;
                msg.arg1 = 0;
                msg.obj = desc;
            }
            mainHandler.sendMessage(msg);
        }
    }
    
    /**
     * Callbacks run on mainHandler's thread. onSuccess receives 200; onError receives SOCKET_ERROR
     * or CONFIG_DELAY with a text.
     */
    public interface LinkConfigListener {
    	public void onSuccess(int code);
    	public void onError(int code,String msg);
    }
}
