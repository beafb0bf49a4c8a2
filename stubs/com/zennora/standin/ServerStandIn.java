/*
 * Stand-in for the dispatch server (UDP 5000 of the app's dispatch host) and the relay server it
 * names, through which the app reaches devices that are not on its local network. Neither can be
 * had here. Plain Java, loopback only. Start it with main() or, in tests, with start()/stop().
 */
package com.zennora.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.net.lib.unit.DecryptUnit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatch: {@code {"uname": <user>}} on UDP {@value #DISPATCH_PORT} → {@code {"r":200,
 * "pack": <{"ip": relay host, "udpPort": relay port}> encrypted with "<DECRYPT_KEY>"}} as
 * GreenNetWorkUint decrypts it; a request without a user name gets {@code {"r":400}}.
 * <p>
 * Relay: a request envelope on the relay port goes unchanged to the device whose mac is its
 * {@code tcid} (the device's cid is its mac), and the device's reply goes back unchanged to the
 * sender. The relay finds the devices as the app does, with a scan to the device stand-in's scan
 * point ({@value DeviceStandIn#PORT}, replies under {@value DeviceStandIn#SCAN_KEY}), when it meets
 * a mac it does not know. No tcid: {@code {"r":400}}; unknown device: {@code {"r":404}}; no answer
 * within 3 s: {@code {"r":504}}.
 * <p>
 * Start: {@code java -cp <classes and dependencies> com.zennora.standin.ServerStandIn [host]
 * [relayPort] [deviceScanHost]} (defaults 127.0.0.1, 5001, 127.0.0.1).
 */
public class ServerStandIn {

	/** Dispatch port (fixed in GreenNetWorkUint). */
	public static final int DISPATCH_PORT = 5000;
	/** Key of the dispatch reply, spelled as GreenNetWorkUint spells it. */
	public static final String DISPATCH_KEY = "<DECRYPT_KEY>";
	private static final int DEVICE_TIMEOUT_MS = 3000;
	private static final int SCAN_LISTEN_MS = 500;

	private final String host;
	private final int relayPortWanted;
	private final String deviceScanHost;
	private final Map<String, InetAddress> deviceAddresses = new ConcurrentHashMap<String, InetAddress>();
	private final AtomicInteger relayedCount = new AtomicInteger();
	private DatagramSocket dispatchSocket;
	private DatagramSocket relaySocket;
	private ExecutorService executor;

	/**
	 * @param host address of both servers (the relay advertises it)
	 * @param relayPort relay port, 0 for any free one
	 * @param deviceScanHost scan point of the device stand-in
	 */
	public ServerStandIn(String host, int relayPort, String deviceScanHost) {
		this.host = host;
		this.relayPortWanted = relayPort;
		this.deviceScanHost = deviceScanHost;
	}

	public synchronized void start() throws IOException {
		InetAddress address = DeviceStandIn.loopback(host);
		DeviceStandIn.loopback(deviceScanHost);
		dispatchSocket = new DatagramSocket(new InetSocketAddress(address, DISPATCH_PORT));
		relaySocket = new DatagramSocket(new InetSocketAddress(address, relayPortWanted));
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "standin-relay");
			thread.setDaemon(true);
			return thread;
		});
		executor.execute(this::serveDispatch);
		executor.execute(this::serveRelay);
	}

	public synchronized void stop() {
		if (dispatchSocket != null) {
			dispatchSocket.close();
			relaySocket.close();
			executor.shutdownNow();
			dispatchSocket = null;
		}
	}

	/** The port the relay listens on. */
	public int getRelayPort() {
		return relaySocket.getLocalPort();
	}

	/** How many requests went through the relay to a device and back. */
	public int getRelayedCount() {
		return relayedCount.get();
	}

	private static void send(DatagramSocket socket, byte[] data, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// the peer is gone; nothing to answer
		}
	}

	private static void send(DatagramSocket socket, JSONObject reply, SocketAddress to) {
		send(socket, reply.toJSONString().getBytes(StandardCharsets.UTF_8), to);
	}

	private static JSONObject parse(DatagramPacket packet) {
		try {
			return JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void serveDispatch() {
		DatagramSocket socket = dispatchSocket;
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			JSONObject request = parse(packet);
			JSONObject reply = new JSONObject(true);
			String uname = request == null ? null : request.getString("uname");
			if (uname == null || uname.isEmpty()) {
				reply.put("r", 400);
			} else {
				JSONObject relay = new JSONObject(true);
				relay.put("ip", relaySocket.getLocalAddress().getHostAddress());
				relay.put("udpPort", relaySocket.getLocalPort());
				reply.put("r", 200);
				reply.put("pack", DecryptUnit.Encrypt(relay.toJSONString(), DISPATCH_KEY));
			}
			send(socket, reply, packet.getSocketAddress());
		}
	}

	private void serveRelay() {
		DatagramSocket socket = relaySocket;
		while (!socket.isClosed()) {
			byte[] buffer = new byte[4096];
			final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			executor.execute(() -> relay(packet));
		}
	}

	private void relay(DatagramPacket packet) {
		JSONObject envelope = parse(packet);
		String mac = envelope == null ? null : envelope.getString("tcid");
		JSONObject error = new JSONObject(true);
		if (mac == null || mac.isEmpty()) {
			error.put("r", 400);
			send(relaySocket, error, packet.getSocketAddress());
			return;
		}
		InetAddress device = deviceAddresses.get(mac);
		if (device == null) {
			discoverDevices();
			device = deviceAddresses.get(mac);
		}
		if (device == null) {
			error.put("r", 404);
			send(relaySocket, error, packet.getSocketAddress());
			return;
		}
		try (DatagramSocket forward = new DatagramSocket(new InetSocketAddress(relaySocket.getLocalAddress(), 0))) {
			forward.setSoTimeout(DEVICE_TIMEOUT_MS);
			send(forward, Arrays.copyOf(packet.getData(), packet.getLength()),
					new InetSocketAddress(device, DeviceStandIn.PORT));
			byte[] buffer = new byte[4096];
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
			forward.receive(reply);
			relayedCount.incrementAndGet();
			send(relaySocket, Arrays.copyOf(reply.getData(), reply.getLength()), packet.getSocketAddress());
		} catch (IOException e) {
			error.put("r", 504);
			send(relaySocket, error, packet.getSocketAddress());
		}
	}

	/** Scans the device stand-in and notes where each mac answers from. */
	private void discoverDevices() {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(relaySocket.getLocalAddress(), 0))) {
			byte[] scan = "{\"t\":\"scan\"}".getBytes(StandardCharsets.UTF_8);
			send(socket, scan, new InetSocketAddress(InetAddress.getByName(deviceScanHost), DeviceStandIn.PORT));
			long end = System.currentTimeMillis() + SCAN_LISTEN_MS;
			byte[] buffer = new byte[4096];
			long left;
			while ((left = end - System.currentTimeMillis()) > 0) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.setSoTimeout((int) left);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					return;
				}
				JSONObject reply = parse(packet);
				String info = reply == null ? null : DecryptUnit.Decrypt(reply.getString("pack"), DeviceStandIn.SCAN_KEY);
				if (info != null) {
					deviceAddresses.put(JSON.parseObject(info).getString("mac"), packet.getAddress());
				}
			}
		} catch (IOException | RuntimeException e) {
			// no device found this time
		}
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int relayPort = args.length > 1 ? Integer.parseInt(args[1]) : 5001;
		String deviceScanHost = args.length > 2 ? args[2] : "127.0.0.1";
		ServerStandIn standIn = new ServerStandIn(host, relayPort, deviceScanHost);
		standIn.start();
		System.out.println("dispatch " + host + ":" + DISPATCH_PORT + ", relay " + host + ":" + standIn.getRelayPort()
				+ ", devices found through " + deviceScanHost + ":" + DeviceStandIn.PORT);
		Thread.currentThread().join();
	}
}
