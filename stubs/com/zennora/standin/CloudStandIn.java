/*
 * Stand-in for the app's cloud service (accounts, verification codes, tokens, feedback, device
 * online state and push registration; server list, app update check, firmware version), which
 * cannot be had here. Plain Java on 127.0.0.1 only, everything in memory. Start it with main() or,
 * in tests, with start()/stop().
 */
package com.zennora.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN, not the real service: a plain sign-in service on 127.0.0.1 that answers the app's cloud
 * calls the way the app reads them, with everything held in memory (lost when it stops).
 * <p>
 * Paths: /App/Time; /App/UserLogin, UserInfo, ModUser, ModUserPsw, SendSms, SendVerifyEmail,
 * SmsVerify, EmailVerify, EmailAccountVerify, RegUserByEmail, RegUser, ResetPsw, Feedback, CancelAccount,
 * QueryOnline, QueryPushDevice, RegisterPush (POST, JSON); /wifiModule/Lastversion/&lt;code&gt;
 * (firmware's last version, e.g. 1.3, and the address of its file, &lt;code&gt;_V1.3.0.bin, which the
 * app hands to the device; the device stand-in reads the version after the "V" and fetches nothing,
 * so the file is not served);
 * /WiFiSmart/CheckAppUpdate/ (an update, version {@value #APP_VERSION}, one newer than the app's,
 * or the one {@link #setAppVersion(int)} gave, whose APK is /apk/update.apk); /api/GetServer_v1 (server list pointing
 * at this stand-in for the API and at 127.0.0.1 for dispatch). /App/QueryOnline: no device keeps
 * a connection to this stand-in, so none is online at it.
 * <p>
 * Replies carry r: 200 ok, 400 a field missing, 402 token unknown or expired, 403 check value
 * (datVc) or time wrong, 405 unknown user or wrong password, 406 user name, e-mail or phone
 * already taken, 407 verification code wrong or not verified.
 * <p>
 * Checks: datVc = MD5(KEY + "_" + fields joined by "_"), KEY being any of the names in
 * {@link #KEYS} (the app names its secret differently at different places; here they are one);
 * a field the request leaves out counts as the text "null". Passwords are stored as the app sends
 * them at sign-up (MD5(MD5(pw) + pw)); a login or account deletion sends MD5(that + t), t being a
 * server time of at most 10 minutes ago. Codes "sent" by SMS or e-mail are printed and readable
 * with {@link #lastCode(String)}.
 * <p>
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.zennora.standin.CloudStandIn -Dexec.args=8010
 * (or java -cp target/classes:&lt;fastjson jar&gt; com.zennora.standin.CloudStandIn [port]; the port
 * also from -Dstandin.cloud.port; default 8010; 0 = any free port). In a test: {@link #start(int)}
 * and {@link #stop()}.
 */
public class CloudStandIn {

	static final String[] KEYS = {"LOGIN_KEY_PLACEHOLDER", "API_SIGN_KEY_PLACEHOLDER", "YOUR_APP_KEY",
			"API_SECRET_PLACEHOLDER", "YOUR_CANCEL_ACCOUNT_KEY", "APP_SECRET_PLACEHOLDER", "YOUR_APP_SECRET",
			"YOUR_TEL_KEY"};

	/** e-mail id the app's register screen sends without a code step */
	static final long NO_CODE_EMAIL_ID = 99999;
	static final int ALIVE_DAYS = 30;
	static final long TIME_WINDOW_MS = 10 * 60 * 1000L;
	/** The newest build this stand-in publishes: one after the app's own version code, 55. */
	static final int APP_VERSION = 56;
	static final String FIRMWARE_VERSION = "1.3";

	private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<String, String>();

	private static class Account {
		long uid;
		String uname;
		String email;
		String tel;
		String psw;
		String nickName;
		String qqOpenId;
	}

	private static class Session {
		long uid;
		long expires;
	}

	private static class Code {
		String to;
		String code;
		boolean verified;
	}

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Map<Long, Account> mAccounts = new HashMap<Long, Account>();
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	private final Map<Long, Code> mCodes = new HashMap<Long, Code>();
	private final Map<String, List<String>> mPushMacs = new HashMap<String, List<String>>();
	private final Random mRandom = new Random();
	private long mNextUid = 1000;
	private long mNextCodeId = 100000;
	private volatile int mAppVersion = APP_VERSION;

	private CloudStandIn(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "cloud-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
	}

	public static CloudStandIn start(int port) throws IOException {
		CloudStandIn standIn = new CloudStandIn(port);
		standIn.mServer.start();
		System.out.println("[cloud] stand-in on " + standIn.getBaseUrl());
		return standIn;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The last code "sent" to this phone number or e-mail address, or null. */
	public static String lastCode(String to) {
		return LAST_CODES.get(to);
	}

	/** Every token given so far expires now (calls with them answer 402). */
	public synchronized void expireTokens() {
		for (Session session : mSessions.values()) {
			session.expires = 0;
		}
	}

	/** The version the app-update check offers from now on. */
	public void setAppVersion(int version) {
		mAppVersion = version;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.cloud.port", 8010);
		start(port);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = readBody(exchange.getRequestBody());
			if (path.equals("/api/GetServer_v1")) {
				reply(exchange, 200, "application/json", serverList().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/WiFiSmart/CheckAppUpdate")) {
				replyJson(exchange, appUpdate());
			} else if (path.equals("/apk/update.apk")) {
				reply(exchange, 200, "application/vnd.android.package-archive", apk());
			} else if (path.startsWith("/wifiModule/Lastversion/")) {
				replyJson(exchange, firmwareVersion(path.substring("/wifiModule/Lastversion/".length())));
			} else if (path.equals("/App/Time")) {
				replyJson(exchange, result(200).fluentPut("time", format(System.currentTimeMillis())));
			} else if (path.startsWith("/App/")) {
				JSONObject request;
				try {
					request = JSON.parseObject(body);
				} catch (RuntimeException e) {
					request = null;
				}
				JSONObject answer = request == null ? result(400) : app(path.substring("/App/".length()), request);
				if (answer == null) {
					reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					replyJson(exchange, answer);
				}
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject app(String name, JSONObject q) {
		switch (name) {
		case "UserLogin":
			return userLogin(q);
		case "UserInfo":
			return userInfo(q);
		case "ModUser":
			return modUser(q);
		case "ModUserPsw":
			return modUserPsw(q);
		case "SendSms":
			return sendCode(q, "tel", "smsId", "SMS");
		case "SendVerifyEmail":
			return sendCode(q, "email", "emailId", "e-mail");
		case "SmsVerify":
			return verifyCode(q, "smsId", "smsVc");
		case "EmailVerify":
			return verifyCode(q, "emailId", "emailVc");
		case "EmailAccountVerify":
			return emailAccountVerify(q);
		case "RegUserByEmail":
			return register(q, "emailId", "email");
		case "RegUser":
			return register(q, "smsId", "tel");
		case "Feedback":
			return feedback(q);
		case "CancelAccount":
			return cancelAccount(q);
		case "ResetPsw":
			return resetPsw(q);
		case "QueryOnline":
			return queryOnline(q);
		case "QueryPushDevice":
			return queryPushDevice(q);
		case "RegisterPush":
			return registerPush(q);
		default:
			return null;
		}
	}

	// ---- account calls ----

	private JSONObject userLogin(JSONObject q) {
		if (!signed(q, "user", "psw", "t") || !fresh(q.getString("t"))) {
			return result(403);
		}
		Account account = find(q.getString("user"));
		if (account == null || !md5(account.psw + q.getString("t")).equals(q.getString("psw"))) {
			return result(405);
		}
		return login(account);
	}

	private JSONObject userInfo(JSONObject q) {
		if (!signed(q, "token", "uid")) {
			return result(403);
		}
		Account account = session(q);
		if (account == null) {
			return result(402);
		}
		return result(200).fluentPut("uid", account.uid).fluentPut("uname", account.uname)
				.fluentPut("tel", account.tel).fluentPut("email", account.email)
				.fluentPut("qqOpenId", account.qqOpenId).fluentPut("nickName", account.nickName);
	}

	private JSONObject modUser(JSONObject q) {
		if (!signed(q, "token", "uid", "tel", "email", "qqOpenId")) {
			return result(403);
		}
		Account account = session(q);
		if (account == null) {
			return result(402);
		}
		if (q.containsKey("nickName")) {
			account.nickName = q.getString("nickName");
		}
		if (q.containsKey("qqOpenId")) {
			account.qqOpenId = q.getString("qqOpenId");
		}
		if (q.getString("tel") != null) {
			account.tel = q.getString("tel");
		}
		if (q.getString("email") != null) {
			account.email = q.getString("email");
		}
		return result(200);
	}

	private JSONObject modUserPsw(JSONObject q) {
		if (!signed(q, "token", "uid", "psw", "newPsw")) {
			return result(403);
		}
		Account account = session(q);
		if (account == null) {
			return result(402);
		}
		if (!account.psw.equals(q.getString("psw")) || empty(q.getString("newPsw"))) {
			return result(405);
		}
		account.psw = q.getString("newPsw");
		return result(200);
	}

	private JSONObject register(JSONObject q, String idKey, String toKey) {
		if (!signed(q, idKey, "uname", toKey, "psw")) {
			return result(403);
		}
		String to = q.getString(toKey);
		String uname = q.getString("uname");
		if (empty(to) || empty(uname) || empty(q.getString("psw"))) {
			return result(400);
		}
		long id = q.getLongValue(idKey);
		Code code = mCodes.get(id);
		boolean noCodeStep = toKey.equals("email") && id == NO_CODE_EMAIL_ID;
		if (!noCodeStep && (code == null || !code.verified || !code.to.equals(to))) {
			return result(407);
		}
		if (find(uname) != null || find(to) != null) {
			return result(406);
		}
		mCodes.remove(id);
		Account account = new Account();
		account.uid = ++mNextUid;
		account.uname = uname;
		account.psw = q.getString("psw");
		if (toKey.equals("email")) {
			account.email = to;
		} else {
			account.tel = to;
		}
		mAccounts.put(account.uid, account);
		System.out.println("[cloud] registered " + uname + " (uid " + account.uid + ")");
		return login(account);
	}

	private JSONObject sendCode(JSONObject q, String toKey, String idKey, String medium) {
		if (!signed(q, toKey)) {
			return result(403);
		}
		String to = q.getString(toKey);
		if (empty(to)) {
			return result(400);
		}
		Code code = new Code();
		code.to = to;
		code.code = String.format("%06d", mRandom.nextInt(1000000));
		long id = ++mNextCodeId;
		mCodes.put(id, code);
		LAST_CODES.put(to, code.code);
		System.out.println("[cloud] " + medium + " code for " + to + ": " + code.code);
		return result(200).fluentPut(idKey, id);
	}

	private JSONObject verifyCode(JSONObject q, String idKey, String codeKey) {
		Code code = mCodes.get(q.getLongValue(idKey));
		if (code == null || !code.code.equals(q.getString(codeKey))) {
			return result(407);
		}
		code.verified = true;
		return result(200);
	}

	private JSONObject emailAccountVerify(JSONObject q) {
		Account account = session(q);
		if (account == null) {
			return result(402);
		}
		String email = q.getString("email");
		Code code = mCodes.get(q.getLongValue("emailId"));
		if (code == null || !code.code.equals(q.getString("emailVc")) || !code.to.equals(email)) {
			return result(407);
		}
		Account other = find(email);
		if (other != null && other != account) {
			return result(406);
		}
		mCodes.remove(q.getLongValue("emailId"));
		account.email = email;
		return result(200);
	}

	private JSONObject resetPsw(JSONObject q) {
		if (!signed(q, "user", "verifyId", "newPsw")) {
			return result(403);
		}
		Code code = mCodes.get(q.getLongValue("verifyId"));
		Account account = find(q.getString("user"));
		if (code == null || !code.verified || !code.to.equals(q.getString("user"))) {
			return result(407);
		}
		if (account == null || empty(q.getString("newPsw"))) {
			return result(405);
		}
		mCodes.remove(q.getLongValue("verifyId"));
		account.psw = q.getString("newPsw");
		return result(200);
	}

	private JSONObject feedback(JSONObject q) {
		if (!signed(q, "token", "uid", "email", "tel")) {
			return result(403);
		}
		Account account = session(q);
		if (account == null) {
			return result(402);
		}
		System.out.println("[cloud] feedback from " + account.uname + ": " + q.getString("note"));
		return result(200);
	}

	private JSONObject cancelAccount(JSONObject q) {
		if (!signed(q, "user", "psw", "t") || !fresh(q.getString("t"))) {
			return result(403);
		}
		Account account = find(q.getString("user"));
		if (account == null || !md5(account.psw + q.getString("t")).equals(q.getString("psw"))) {
			return result(405);
		}
		mAccounts.remove(account.uid);
		for (Iterator<Session> it = mSessions.values().iterator(); it.hasNext();) {
			if (it.next().uid == account.uid) {
				it.remove();
			}
		}
		System.out.println("[cloud] deleted " + account.uname + ", reason: " + q.getString("reason"));
		return result(200).fluentPut("suc", 200);
	}

	/** No device connects to this stand-in, so none of the macs asked about is online. */
	private JSONObject queryOnline(JSONObject q) {
		if (session(q) == null) {
			return result(402);
		}
		return result(200).fluentPut("online", new JSONArray());
	}

	// ---- push registration (reply key "code") ----

	private JSONObject queryPushDevice(JSONObject q) {
		String token = q.getString("token");
		if (empty(token)) {
			return new JSONObject().fluentPut("code", 400);
		}
		List<String> macs = mPushMacs.get(token);
		return new JSONObject().fluentPut("code", 200).fluentPut("mac", macs == null ? new ArrayList<String>() : macs);
	}

	private JSONObject registerPush(JSONObject q) {
		String token = q.getString("token");
		if (empty(token)) {
			return new JSONObject().fluentPut("code", 400);
		}
		JSONArray macs = q.getJSONArray("macs");
		mPushMacs.put(token, macs == null ? new ArrayList<String>() : macs.toJavaList(String.class));
		return new JSONObject().fluentPut("code", 200);
	}

	// ---- fixed documents ----

	private String serverList() {
		JSONArray list = new JSONArray();
		list.add(server(1, "hk", "Hong Kong"));
		list.add(server(3, "na", "North America"));
		return list.toJSONString();
	}

	private JSONObject server(int id, String name, String region) {
		return new JSONObject(true).fluentPut("id", id).fluentPut("name", name).fluentPut("region", region)
				.fluentPut("apiHost", "127.0.0.1:" + getPort()).fluentPut("disHost", "127.0.0.1");
	}

	private JSONObject appUpdate() {
		return new JSONObject(true).fluentPut("version", mAppVersion).fluentPut("url", getBaseUrl() + "/apk/update.apk")
				.fluentPut("updates", "\u6d4b\u8bd5\u66f4\u65b0").fluentPut("enUpdates", "Test update");
	}

	/** A small APK-shaped file (a zip with a manifest entry), the same bytes at every request. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
		// a fixed time: the entry's time would otherwise be the request's
		manifest.setTime(0);
		zip.putNextEntry(manifest);
		zip.write("stand-in update".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private JSONObject firmwareVersion(String code) {
		if (empty(code)) {
			return result(400).fluentPut("msg", "no firmware code");
		}
		return result(200).fluentPut("ver", FIRMWARE_VERSION)
				.fluentPut("url", getBaseUrl() + "/firmware/" + code + "_V" + FIRMWARE_VERSION + ".0.bin");
	}

	// ---- helpers ----

	private JSONObject login(Account account) {
		Session session = new Session();
		session.uid = account.uid;
		session.expires = System.currentTimeMillis() + ALIVE_DAYS * 24L * 60 * 60 * 1000;
		String token = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(token, session);
		return result(200).fluentPut("uid", account.uid).fluentPut("uname", account.uname)
				.fluentPut("token", token).fluentPut("alive", ALIVE_DAYS);
	}

	/** The account of the request's token and uid, or null when the token is unknown or expired. */
	private Account session(JSONObject q) {
		Session session = mSessions.get(q.getString("token"));
		if (session == null || session.expires < System.currentTimeMillis()
				|| session.uid != q.getLongValue("uid")) {
			return null;
		}
		return mAccounts.get(session.uid);
	}

	/** The account whose user name, e-mail or phone number is this, or null. */
	private Account find(String user) {
		if (empty(user)) {
			return null;
		}
		for (Account account : mAccounts.values()) {
			if (user.equals(account.uname) || user.equals(account.email) || user.equals(account.tel)) {
				return account;
			}
		}
		return null;
	}

	/** Whether datVc is MD5(KEY_field1_field2...) for one of the keys. */
	private static boolean signed(JSONObject q, String... fields) {
		StringBuilder text = new StringBuilder();
		for (String field : fields) {
			text.append('_').append(String.valueOf(q.get(field)));
		}
		String datVc = q.getString("datVc");
		for (String key : KEYS) {
			if (md5(key + text).equals(datVc)) {
				return true;
			}
		}
		return false;
	}

	private static boolean fresh(String time) {
		try {
			return Math.abs(System.currentTimeMillis() - timeFormat().parse(time).getTime()) <= TIME_WINDOW_MS;
		} catch (ParseException | RuntimeException e) {
			return false;
		}
	}

	private static String format(long millis) {
		return timeFormat().format(new Date(millis));
	}

	private static SimpleDateFormat timeFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static JSONObject result(int r) {
		return new JSONObject(true).fluentPut("r", r);
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app computes it. */
	static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void replyJson(HttpExchange exchange, JSONObject answer) throws IOException {
		reply(exchange, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=UTF-8" : ""));
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
