/*
 * Stand-in for the appliances on the phone's Wi-Fi network (air conditioners of every family the
 * app tells apart, an air purifier, a water heater and a gateway with sub devices), which cannot be
 * had here. Plain Java, loopback only. Start it with main() or, in tests, with start()/stop().
 */
package com.zennora.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talveren.net.lib.unit.DecryptUnit;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Several appliances in one program. Each device has its own loopback address (127.0.0.2,
 * 127.0.0.3, ... by default) and listens on UDP {@value #PORT}; the scan point (127.0.0.1:7000 by
 * default, where the app's scan "broadcast" goes with {@code talveren.scan.host=127.0.0.1}) answers
 * each scan from every device's own socket, so the app records each device's own address.
 * <p>
 * What a device answers, computed from its state and the request:
 * <ul>
 * <li>{@code {"t":"scan"}} (scan point or own address): {@code {"pack": <scan info>}} encrypted
 * with {@value #SCAN_KEY} (continuous scan), then once more with {@value #ONBOARD_SCAN_KEY} (the
 * onboarding scan of util/ScanDeviceUtil spells its key so). Only devices on the network answer;
 * the order changes from scan to scan (see answerScan).</li>
 * <li>Envelope with i != 0, pack under {@value #FIXED_KEY}: the bind {@code {"t":"bind","mac":..}}
 * → {@code {"r":200,"t":"bindok","mac","key","cid"}}, same key, i = 1.</li>
 * <li>Envelope with i = 0, pack under the device key (reply: i = 0, r = 200, same key): status
 * query {@code {"mac","cols"}} → {@code {"r":200,"mac","cols","dat"}} (unknown columns give 0);
 * control {@code {"opt","p","sub"}} sets the values → {@code {"r":200,"opt","p"}}; timers
 * {@code {"count","index"}} → {@code {"r":200,"total","list"}}, {@code {"id","hr",...}} adds or
 * replaces → {@code {"r":200,"id"}}, {@code {"id"}} deletes → r 200 or 404; firmware
 * {@code {"url"}} → {@code {"r":200}} and deviceVersion changes 3 s later; sub-device listing
 * {@code {"t":"subList","mac","index"}} → {@code {"r":200,"t":"subList","total","index",
 * "list":[{"mac","mid","model","name","lock"}]}} ({@value #SUB_PAGE} a page). {@code mac} or
 * {@code sub} names the device itself or one of its sub devices (else r 404). A pack that does not
 * decrypt gives {@code {"i":..,"r":400}}.</li>
 * <li>Linkage rules {@code {"t":"ifttt"}} (same envelope) → {@code {"r":200,"t":"ifttt","list":[..]}}:
 * every rule the device holds (the gateway holds two, see addRule), none on the others.</li>
 * <li>AP-mode Wi-Fi config {@code {"t":"wlan","ssid","psw","host"}} at the scan point (the app's
 * 192.168.1.1 with {@code smarthome.ap.host=127.0.0.1}): the first device not on a network yet
 * takes it ({@code {"r":200}} in clear, r 400 without ssid) and from then on answers scans. Its AP
 * SSID is the last 8 characters of its mac. It keeps the Wi-Fi it was given (columns ssid, psw).</li>
 * <li>Multicast link config on UDP {@value #LINK_PORT} of the scan host (the app's 239.x.y.254 with
 * {@code smarthome.link.host=127.0.0.1}): SSID from byte 4, password + "+" + dispatch host from
 * byte 36 of the 120-byte datagram; the first device not on a network takes it and
 * {@code {"r":200,"t":"configok"}} goes to the sender's port {@value #LINK_REPLY_PORT}.</li>
 * <li>{@link Device#setOnNetwork}: a device taken off the network answers nothing, as one switched
 * off or reset to AP mode, until it is put back or a Wi-Fi config reaches it.</li>
 * </ul>
 * Start: {@code java -cp <classes and dependencies> com.zennora.standin.DeviceStandIn [scanHost]
 * [firstDeviceHost]} (defaults 127.0.0.1 and 127.0.0.2); it prints every device.
 */
public class DeviceStandIn {

	/** UDP port of every device and of the scan point (fixed in the app). */
	public static final int PORT = 7000;
	/** Port of the multicast link config (util/DomesticLinkConfig BROADCAST_PORT). */
	public static final int LINK_PORT = 9957;
	/** Port on the phone that takes the link-config result (DomesticLinkConfig RECEIVE_PORT). */
	public static final int LINK_REPLY_PORT = 8001;
	/** Scan reply key of the continuous scan (unit/ScanDeviceHelper, ScanDeviceUnit). */
	public static final String SCAN_KEY = "<LOCAL_DECRYPT_KEY>";
	/** Scan reply key of the onboarding scan (util/ScanDeviceUtil). */
	public static final String ONBOARD_SCAN_KEY = "PLACEHOLDER_DECRYPT_KEY";
	/** Fixed key of packs with i != 0. */
	public static final String FIXED_KEY = "a3K8Bx%2r8Y7#xDh";
	/** Sub devices per page of the listing. */
	public static final int SUB_PAGE = 8;
	/** Time until a firmware update shows in deviceVersion. */
	public static final long FIRMWARE_DELAY_MS = 3000;

	private static final String[] AC_COLS = { "Pow", "Mod", "TemUn", "SetTem", "TemRec", "WdSpd",
			"Air", "Blo", "Health", "SwhSlp", "SlpMod", "SvSt", "Lig", "Led", "StHt", "Quiet", "Tur",
			"HeatCoolType", "SwingLfRig", "SwUpDn", "SwhSw", "Add0_5", "Dfltr", "Emod", "GetEr",
			"MasSub", "MasIDUMod", "HeatSvStTemMax", "HumiSvStTemMin", "CoolSvStTemMin" };
	private static final String[] UZUN_COLS = { "NoiseSet", "CoolNoise", "HeatNoise", "Purify",
			"Wet", "SaveGuid", "FbidBloPer", "ACStupPos", "RoomLen", "RoomWid", "RoomHigh" };
	private static final String[] AFT_COLS = { "UDFanPort", "PM2P5", "TemSen", "PM", "DnPUDSwing",
			"DnPLLRSwing", "DnPRLRSwing" };
	private static final String[] AIR_COLS = { "mode", "wspd", "light", "fltrst", "wipm25",
			"wopm25", "estate" };
	private static final String[] WATER_COLS = { "Pow", "Wmod", "WsetTmp", "WsenTmpH", "WsenTmpM",
			"WsenTmpL", "WatTmp", "WstpH", "WstpSv", "WschOn", "WschOnMin", "WschOff", "WschOffMin",
			"Wtmr1", "WsenNub", "Werr" };
	private static final Map<String, Object> START_VALUES = new LinkedHashMap<String, Object>();
	static {
		Object[] values = { "Mod", 1, "SetTem", 26, "Lig", 1, "TemSen", 67, "PM2P5", 3, "light", 1,
				"wipm25", 35, "wopm25", 60, "WsetTmp", 50, "WsenTmpH", 48, "WsenTmpM", 45,
				"WsenTmpL", 40, "WatTmp", 45, "WsenNub", 3, "RoomLen", 5, "RoomWid", 4, "RoomHigh", 3 };
		for (int i = 0; i < values.length; i += 2) {
			START_VALUES.put((String) values[i], values[i + 1]);
		}
	}
	private static final Pattern VERSION = Pattern.compile("[Vv](\\d+(?:\\.\\d+)+)");

	/** One appliance (or a sub device of one). */
	public static class Device {
		private final String mac;
		private final String mid;
		private final String catalog;
		private final String key;
		private final Map<String, Object> state = new LinkedHashMap<String, Object>();
		private final List<Device> subs = new ArrayList<Device>();
		private final TreeMap<Integer, JSONObject> timers = new TreeMap<Integer, JSONObject>();
		private final List<JSONObject> rules = new ArrayList<JSONObject>();
		private volatile boolean onNetwork;
		private InetAddress address;
		private DatagramSocket socket;

		Device(String mac, String mid, String catalog, String key) {
			this.mac = mac;
			this.mid = mid;
			this.catalog = catalog;
			this.key = key;
		}

		public String getMac() {
			return mac;
		}

		public String getMid() {
			return mid;
		}

		/** The key the bind hands out. */
		public String getKey() {
			return key;
		}

		/** Own address; null for a sub device. */
		public InetAddress getAddress() {
			return address;
		}

		/** SSID of the device's own access point in AP mode. */
		public String getApSsid() {
			return mac.substring(mac.length() - 8);
		}

		public boolean isOnNetwork() {
			return onNetwork;
		}

		/** Off the network the device answers nothing (switched off, or reset to AP mode). */
		public void setOnNetwork(boolean onNetwork) {
			this.onNetwork = onNetwork;
		}

		/** Current value of a column. */
		public synchronized Object get(String col) {
			return state.get(col);
		}

		public List<Device> getSubs() {
			return subs;
		}

		/** The timers the device holds, by id. */
		public synchronized List<JSONObject> getTimers() {
			return new ArrayList<JSONObject>(timers.values());
		}
	}

	private final String scanHost;
	private final byte[] nextAddress;
	private final SecureRandom random = new SecureRandom();
	private final List<Device> devices = new CopyOnWriteArrayList<Device>();
	private final List<DatagramSocket> sockets = new CopyOnWriteArrayList<DatagramSocket>();
	private ScheduledExecutorService scheduler;
	private DatagramSocket scanSocket;
	private int nextMac = 0x1a0001;
	private int scanCount;

	/**
	 * @param scanHost address of the scan point and the link-config listener
	 * @param firstDeviceHost address of the first device; the next ones count up from it
	 */
	public DeviceStandIn(String scanHost, String firstDeviceHost) throws IOException {
		this.scanHost = loopback(scanHost).getHostAddress();
		this.nextAddress = loopback(firstDeviceHost).getAddress();
	}

	/** The address of host, which must be in 127.0.0.0/8: no stand-in listens anywhere else. */
	static InetAddress loopback(String host) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		if (!(address instanceof java.net.Inet4Address) || !address.isLoopbackAddress()) {
			throw new IllegalArgumentException(host + " is not in 127.0.0.0/8");
		}
		return address;
	}

	/**
	 * Adds a device on the network. The family follows the mid as the app reads it: "81" air
	 * purifier, "90..." water heater, "80100" gateway, "80000" router, anything else an air
	 * conditioner ("10002" and "10003" with their extra columns).
	 */
	public Device addDevice(String mid, String name) throws IOException {
		Device device = newDevice(mid, name);
		device.onNetwork = true;
		device.address = InetAddress.getByAddress(nextAddress.clone());
		nextAddress[3]++;
		devices.add(device);
		return device;
	}

	/** Adds a device in AP mode: it answers no scan until a Wi-Fi config reaches it. */
	public Device addUnconfiguredDevice(String mid, String name) throws IOException {
		Device device = addDevice(mid, name);
		device.onNetwork = false;
		return device;
	}

	/** Adds a sub device (an air conditioner unless mid says otherwise) to a main device. */
	public Device addSubDevice(Device main, String mid, String name) {
		Device sub = newDevice(mid, name);
		synchronized (main) {
			main.subs.add(sub);
		}
		return sub;
	}

	public List<Device> getDevices() {
		return devices;
	}

	private Device newDevice(String mid, String name) {
		String catalog;
		List<String> cols = new ArrayList<String>();
		if ("81".equals(mid)) {
			catalog = "air";
			cols.addAll(Arrays.asList(AIR_COLS));
		} else if (mid.startsWith("90")) {
			catalog = "water";
			cols.addAll(Arrays.asList(WATER_COLS));
		} else if ("80100".equals(mid) || "80000".equals(mid)) {
			catalog = "gateway";
			cols.add("gatewayApssid");
			cols.add("gatewayAppsw");
		} else {
			catalog = "ac";
			cols.addAll(Arrays.asList(AC_COLS));
			if ("10002".equals(mid)) {
				cols.addAll(Arrays.asList(UZUN_COLS));
				for (int i = 1; i <= 9; i++) {
					cols.add("EnvArea" + i + "St");
				}
				for (int i = 1; i <= 8; i++) {
					cols.add("DIYGra1Tm" + i + "TemL");
					cols.add("DIYGra1Tm" + i + "TemH");
				}
			} else if ("10003".equals(mid)) {
				cols.addAll(Arrays.asList(AFT_COLS));
			}
		}
		String mac = String.format("f4911e%06x", nextMac++);
		Device device = new Device(mac, mid, catalog, randomKey());
		for (String col : cols) {
			Object value = START_VALUES.get(col);
			device.state.put(col, value == null ? 0 : value);
		}
		if ("gateway".equals(catalog)) {
			device.state.put("gatewayApssid", "gw-" + mac.substring(6));
			device.state.put("gatewayAppsw", "12345678");
		}
		device.state.put("deviceLock", 0);
		device.state.put("deviceName", name);
		device.state.put("deviceVersion", "FW" + mid + "+V1.0.3");
		device.state.put("host", "127.0.0.1");
		return device;
	}

	private String randomKey() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(chars.charAt(random.nextInt(chars.length())));
		}
		return key.toString();
	}

	/** Opens the sockets and starts answering. */
	public synchronized void start() throws IOException {
		scheduler = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-timer"));
		for (final Device device : devices) {
			device.socket = open(device.address, PORT);
			startThread("standin-" + device.mac, () -> serve(device));
		}
		scanSocket = open(InetAddress.getByName(scanHost), PORT);
		startThread("standin-scan", this::serveScanPoint);
		final DatagramSocket linkSocket = open(InetAddress.getByName(scanHost), LINK_PORT);
		startThread("standin-link", () -> serveLink(linkSocket));
	}

	/** Closes every socket; the threads end with them. */
	public synchronized void stop() {
		for (DatagramSocket socket : sockets) {
			socket.close();
		}
		sockets.clear();
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	private DatagramSocket open(InetAddress address, int port) throws IOException {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, port));
		sockets.add(socket);
		return socket;
	}

	private static Thread daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}

	private void startThread(String name, Runnable runnable) {
		daemon(runnable, name).start();
	}

	private static String receive(DatagramSocket socket, DatagramPacket packet) throws IOException {
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	private static void send(DatagramSocket socket, String text, SocketAddress to) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			// the peer is gone; nothing to answer
		}
	}

	private static JSONObject object(Object... keysAndValues) {
		JSONObject object = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	// ---------------------------------------------------------------- scan point, AP mode, link

	private void serveScanPoint() {
		byte[] buffer = new byte[4096];
		while (!scanSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			JSONObject request;
			try {
				request = JSON.parseObject(receive(scanSocket, packet));
			} catch (IOException e) {
				return;
			} catch (RuntimeException e) {
				continue;
			}
			if (request == null) {
				continue;
			}
			if ("scan".equals(request.getString("t"))) {
				answerScan(new ArrayList<Device>(devices), packet.getSocketAddress());
			} else if ("wlan".equals(request.getString("t"))) {
				Device device = firstOffNetwork();
				if (device == null) {
					continue;
				}
				String ssid = request.getString("ssid");
				if (ssid == null || ssid.isEmpty()) {
					send(scanSocket, object("r", 400).toJSONString(), packet.getSocketAddress());
					continue;
				}
				configure(device, ssid, request.getString("psw"), request.getString("host"));
				send(scanSocket, object("r", 200).toJSONString(), packet.getSocketAddress());
			}
		}
	}

	/**
	 * Every device on the network answers from its own socket, under both scan keys. The app's
	 * continuous scan reads about five replies per scan (it waits 300 ms after each and listens
	 * for about 1.2 s), so the two halves of the device list take turns at the head of the first
	 * round; the onboarding scan takes the first reply of the second round, so its head moves on
	 * by one device on every scan.
	 */
	private void answerScan(List<Device> candidates, SocketAddress to) {
		int count;
		synchronized (this) {
			count = scanCount++;
		}
		int size = candidates.size();
		answerScan(candidates, count % 2 * ((size + 1) / 2), SCAN_KEY, to);
		answerScan(candidates, count % size, ONBOARD_SCAN_KEY, to);
	}

	private void answerScan(List<Device> candidates, int start, String key, SocketAddress to) {
		for (int i = 0; i < candidates.size(); i++) {
			Device device = candidates.get((start + i) % candidates.size());
			if (device.onNetwork) {
				send(device.socket, object("pack", DecryptUnit.Encrypt(scanInfo(device), key)).toJSONString(), to);
			}
		}
	}

	private String scanInfo(Device device) {
		synchronized (device) {
			return object("mac", device.mac, "mid", device.mid, "name", device.state.get("deviceName"),
					"bc", "standin", "brand", "zennora", "catalog", device.catalog, "model",
					device.catalog + "-" + device.mid, "vender", "1", "subCnt", device.subs.size(),
					"lock", device.state.get("deviceLock")).toJSONString();
		}
	}

	private Device firstOffNetwork() {
		for (Device device : devices) {
			if (!device.onNetwork) {
				return device;
			}
		}
		return null;
	}

	/** The device joins the network it was given (loopback here) and keeps it and the dispatch host. */
	private void configure(Device device, String ssid, String password, String host) {
		synchronized (device) {
			device.state.put("ssid", ssid);
			device.state.put("psw", password);
			if (host != null && !host.isEmpty()) {
				device.state.put("host", host);
			}
		}
		device.onNetwork = true;
	}

	private void serveLink(DatagramSocket linkSocket) {
		byte[] buffer = new byte[4096];
		while (!linkSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				linkSocket.receive(packet);
			} catch (IOException e) {
				return;
			}
			byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
			if (data.length < 37 || data[3] != 120) {
				continue;
			}
			String ssid = cString(data, 4, 32);
			String password = cString(data, 36, data.length - 36);
			Device device = firstOffNetwork();
			if (ssid.isEmpty() || device == null) {
				continue;
			}
			// The app sends the Wi-Fi password + "+" + its dispatch host.
			int plus = password.lastIndexOf('+');
			configure(device, ssid, plus < 0 ? password : password.substring(0, plus),
					plus < 0 ? null : password.substring(plus + 1));
			send(linkSocket, object("r", 200, "t", "configok").toJSONString(),
					new InetSocketAddress(packet.getAddress(), LINK_REPLY_PORT));
		}
	}

	private static String cString(byte[] data, int offset, int max) {
		int end = offset;
		while (end < offset + max && end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- device requests

	private void serve(Device device) {
		byte[] buffer = new byte[4096];
		while (!device.socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			JSONObject request;
			try {
				String text = receive(device.socket, packet);
				if (!device.onNetwork) {
					continue;
				}
				request = JSON.parseObject(text);
			} catch (IOException e) {
				return;
			} catch (RuntimeException e) {
				send(device.socket, object("r", 400).toJSONString(), packet.getSocketAddress());
				continue;
			}
			if (request == null) {
				continue;
			}
			if ("scan".equals(request.getString("t"))) {
				answerScan(Arrays.asList(device), packet.getSocketAddress());
				continue;
			}
			JSONObject reply;
			try {
				reply = answer(device, request);
			} catch (RuntimeException e) {
				reply = object("r", 500);
			}
			send(device.socket, reply.toJSONString(), packet.getSocketAddress());
		}
	}

	/** Reply envelope to a request envelope. */
	JSONObject answer(Device device, JSONObject envelope) {
		int i = envelope.getIntValue("i");
		String key = i == 0 ? device.key : FIXED_KEY;
		String plain = DecryptUnit.Decrypt(envelope.getString("pack"), key);
		JSONObject request;
		try {
			request = plain == null ? null : JSON.parseObject(plain);
		} catch (RuntimeException e) {
			request = null;
		}
		if (request == null) {
			return object("i", i == 0 ? 0 : 1, "r", 400);
		}
		JSONObject reply = i == 0 ? handle(device, request) : bind(device, request);
		return object("i", i == 0 ? 0 : 1, "r", 200, "pack", DecryptUnit.Encrypt(reply.toJSONString(), key));
	}

	private JSONObject bind(Device device, JSONObject request) {
		if (!"bind".equals(request.getString("t"))) {
			return object("r", 400);
		}
		String mac = request.getString("mac");
		if (mac != null && !mac.equals(device.mac)) {
			return object("r", 404, "t", "bindok");
		}
		return object("r", 200, "t", "bindok", "mac", device.mac, "key", device.key, "cid", device.mac);
	}

	private JSONObject handle(Device device, JSONObject request) {
		if ("ifttt".equals(request.getString("t"))) {
			return rules(device);
		}
		if ("subList".equals(request.getString("t"))) {
			return subList(device, request);
		} else if (request.containsKey("cols")) {
			return status(device, request);
		} else if (request.containsKey("opt")) {
			return control(device, request);
		} else if (request.containsKey("url")) {
			return firmware(device, request.getString("url"));
		} else if (request.containsKey("count")) {
			return queryTimers(device, request.getIntValue("index"), request.getIntValue("count"));
		} else if (request.containsKey("hr")) {
			return setTimer(device, request);
		} else if (request.containsKey("id")) {
			return deleteTimer(device, request.getIntValue("id"));
		}
		return object("r", 400);
	}

	/** The device itself (mac null or its own) or one of its sub devices. */
	private static Device target(Device device, String mac) {
		if (mac == null || mac.equals(device.mac)) {
			return device;
		}
		synchronized (device) {
			for (Device sub : device.subs) {
				if (sub.mac.equals(mac)) {
					return sub;
				}
			}
		}
		return null;
	}

	private JSONObject status(Device device, JSONObject request) {
		Device target = target(device, request.getString("mac"));
		JSONArray cols = request.getJSONArray("cols");
		if (target == null || cols == null) {
			return object("r", 404);
		}
		JSONArray dat = new JSONArray();
		synchronized (target) {
			for (int i = 0; i < cols.size(); i++) {
				Object value = target.state.get(cols.getString(i));
				dat.add(value == null ? 0 : value);
			}
		}
		return object("r", 200, "mac", target.mac, "cols", cols, "dat", dat);
	}

	private JSONObject control(Device device, JSONObject request) {
		Device target = target(device, request.getString("sub"));
		JSONArray opt = request.getJSONArray("opt");
		JSONArray p = request.getJSONArray("p");
		if (target == null || opt == null || p == null) {
			return object("r", 404);
		}
		JSONArray values = new JSONArray();
		synchronized (target) {
			for (int i = 0; i < opt.size() && i < p.size(); i++) {
				target.state.put(opt.getString(i), p.get(i));
			}
			for (int i = 0; i < opt.size(); i++) {
				values.add(target.state.get(opt.getString(i)));
			}
		}
		return object("r", 200, "opt", opt, "p", values);
	}

	private JSONObject firmware(final Device device, String url) {
		final String version;
		synchronized (device) {
			String current = String.valueOf(device.state.get("deviceVersion"));
			String code = current.indexOf('+') < 0 ? current : current.substring(0, current.indexOf('+'));
			Matcher matcher = VERSION.matcher(url == null ? "" : url);
			String found = null;
			while (matcher.find()) {
				found = matcher.group(1);
			}
			if (found == null) {
				// no version in the address: the next patch level of the current one
				String number = current.substring(current.indexOf('V') + 1);
				int dot = number.lastIndexOf('.');
				found = number.substring(0, dot + 1) + (Integer.parseInt(number.substring(dot + 1)) + 1);
			}
			version = code + "+V" + found;
		}
		scheduler.schedule(() -> {
			synchronized (device) {
				device.state.put("deviceVersion", version);
			}
		}, FIRMWARE_DELAY_MS, TimeUnit.MILLISECONDS);
		return object("r", 200);
	}

	private JSONObject queryTimers(Device device, int index, int count) {
		JSONArray list = new JSONArray();
		synchronized (device) {
			List<JSONObject> all = new ArrayList<JSONObject>(device.timers.values());
			for (int i = Math.max(index, 0); i < all.size() && list.size() < count; i++) {
				list.add(all.get(i));
			}
			return object("r", 200, "total", all.size(), "list", list);
		}
	}

	private JSONObject setTimer(Device device, JSONObject request) {
		synchronized (device) {
			int id = request.getIntValue("id");
			if (!device.timers.containsKey(id)) {
				id = device.timers.isEmpty() ? 1 : device.timers.lastKey() + 1;
			}
			JSONObject timer = object("id", id, "hr", request.getIntValue("hr"), "min",
					request.getIntValue("min"), "sec", request.getIntValue("sec"), "enable",
					request.getIntValue("enable"), "week", request.get("week"), "name",
					request.getString("name"), "cmd", request.get("cmd"), "tz", request.getIntValue("tz"));
			device.timers.put(id, timer);
			return object("r", 200, "id", id);
		}
	}

	private JSONObject deleteTimer(Device device, int id) {
		synchronized (device) {
			return object("r", device.timers.remove(id) != null ? 200 : 404);
		}
	}

	private JSONObject subList(Device device, JSONObject request) {
		if (target(device, request.getString("mac")) != device) {
			return object("r", 404, "t", "subList");
		}
		int index = Math.max(request.getIntValue("index"), 0);
		JSONArray list = new JSONArray();
		int total;
		synchronized (device) {
			total = device.subs.size();
			for (int i = index; i < total && list.size() < SUB_PAGE; i++) {
				Device sub = device.subs.get(i);
				synchronized (sub) {
					list.add(object("mac", sub.mac, "mid", sub.mid, "model", sub.catalog + "-" + sub.mid,
							"name", sub.state.get("deviceName"), "lock", sub.state.get("deviceLock")));
				}
			}
		}
		return object("r", 200, "t", "subList", "total", total, "index", index, "list", list);
	}

	// ---------------------------------------------------------------- linkage rules

	/**
	 * Gives holder a rule made the way the app reads one (util/IftttTool): devtype 1, the name as
	 * hex text of its UTF-8 bytes, tMac the target's mac and cmd the Base64 of a request envelope
	 * whose pack, under the target's key, switches the target (Pow = pow).
	 */
	private static void addRule(Device holder, String name, Device target, int pow) {
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		String pack = DecryptUnit.Encrypt(object("opt", Arrays.asList("Pow"), "p", Arrays.asList(pow)).toJSONString(),
				target.key);
		String cmd = Base64.getEncoder().encodeToString(
				object("i", 0, "tcid", target.mac, "pack", pack).toJSONString().getBytes(StandardCharsets.UTF_8));
		synchronized (holder) {
			holder.rules.add(object("name", hex.toString(), "devtype", 1, "tMac", target.mac, "cmd", cmd));
		}
	}

	private JSONObject rules(Device device) {
		synchronized (device) {
			return object("r", 200, "t", "ifttt", "list", new JSONArray(new ArrayList<Object>(device.rules)));
		}
	}

	// ---------------------------------------------------------------- main

	/** Every family once, a gateway with three sub devices and one device waiting in AP mode. */
	public static DeviceStandIn withEveryFamily(String scanHost, String firstDeviceHost) throws IOException {
		DeviceStandIn standIn = new DeviceStandIn(scanHost, firstDeviceHost);
		Device livingRoom = standIn.addDevice("10001", "Living room AC");
		standIn.addDevice("10002", "Bedroom AC");
		standIn.addDevice("10003", "Study AC");
		standIn.addDevice("12000", "Window AC");
		standIn.addDevice("15000", "Camper AC").state.put("SwingLfRig", 2); // left/right swing fixed
		standIn.addDevice("81", "Air purifier");
		Device waterHeater = standIn.addDevice("90", "Water heater");
		Device gateway = standIn.addDevice("80100", "Gateway");
		standIn.addSubDevice(gateway, "10001", "Hall AC");
		standIn.addSubDevice(gateway, "60", "Kitchen AC");
		standIn.addSubDevice(gateway, "81", "Hall purifier");
		standIn.addUnconfiguredDevice("10001", "New AC");
		addRule(gateway, "Morning", livingRoom, 1);
		addRule(gateway, "Away", waterHeater, 0);
		return standIn;
	}

	public static void main(String[] args) throws Exception {
		String scanHost = args.length > 0 ? args[0] : "127.0.0.1";
		String firstDeviceHost = args.length > 1 ? args[1] : "127.0.0.2";
		DeviceStandIn standIn = withEveryFamily(scanHost, firstDeviceHost);
		standIn.start();
		System.out.println("scan point " + scanHost + ":" + PORT + ", link config " + scanHost + ":" + LINK_PORT);
		for (Device device : standIn.getDevices()) {
			System.out.println(device.getAddress().getHostAddress() + ":" + PORT + " mac " + device.getMac()
					+ " mid " + device.getMid() + " key " + device.getKey()
					+ (device.isOnNetwork() ? "" : " (AP mode, SSID " + device.getApSsid() + ")"));
			for (Device sub : device.getSubs()) {
				System.out.println("    sub mac " + sub.getMac() + " mid " + sub.getMid());
			}
		}
		Thread.currentThread().join();
	}
}
