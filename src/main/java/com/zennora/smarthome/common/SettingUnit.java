package com.zennora.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talveren.net.lib.data.ServerBean;
import com.zennora.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * App settings kept in the "setting" SharedPreferences file: the chosen server (its id, API host
 * and dispatch host), the last server list fetched, and the vibrate and push switches.
 * Before any server is chosen, the hosts and the id are those of {@link #getDefaultServer()}.
 */
public class SettingUnit {

	private static final String SHARED_NAME = "setting";
	private static final String REST_API_HOST = "restApiHost";
	private static final String SERVER_HOST = "serverHost";
	private static final String CURRENT_SERVER_ID = "currentServerId";
	private static final String SERVER_LIST = "serverList";
	private static final String SERVER_TYPE = "serverType";
	private static final String VIBRATE = "vibrate";
	private static final String ACCEPT_PUSH_MESSAGE = "acceptPushMessage";

	/**
	 * The default server. Its hosts can be replaced with the system properties
	 * "smarthome.server.apiHost" and "smarthome.server.disHost" (e.g. 127.0.0.1 for a local run).
	 */
	private static final int DEFAULT_SERVER_ID = 1;
	private static final String DEFAULT_SERVER_NAME = "hk";

	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public SettingUnit(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The bare API host (no scheme) of the chosen server.
	 */
	public String getRestApiHost() {
		return mSharedPreferences.getString(REST_API_HOST, getDefaultServer().getApiHost());
	}

	public void setRestApiHost(String host) {
		mSharedPreferences.edit().putString(REST_API_HOST, host).commit();
	}

	/**
	 * The dispatch host of the chosen server. Device setup appends it to the Wi-Fi password and
	 * takes its first two characters (the region, e.g. "hk"), so it is never shorter than that.
	 */
	public String getServerHost() {
		return mSharedPreferences.getString(SERVER_HOST, getDefaultServer().getDisHost());
	}

	public void setServerHost(String host) {
		mSharedPreferences.edit().putString(SERVER_HOST, host).commit();
	}

	public int getCurrentServerID() {
		return mSharedPreferences.getInt(CURRENT_SERVER_ID, DEFAULT_SERVER_ID);
	}

	public void saveCurrentServerID(int id) {
		mSharedPreferences.edit().putInt(CURRENT_SERVER_ID, id).commit();
	}

	/**
	 * The serialized server list last fetched, or null when none was saved.
	 */
	public String getServerList() {
		return mSharedPreferences.getString(SERVER_LIST, null);
	}

	public void saveServerList(String serverList) {
		mSharedPreferences.edit().putString(SERVER_LIST, serverList).commit();
	}

	/**
	 * Nothing writes the server type, so this is always 0.
	 */
	public int getServerType() {
		return mSharedPreferences.getInt(SERVER_TYPE, 0);
	}

	public boolean isVibrate() {
		return mSharedPreferences.getBoolean(VIBRATE, true);
	}

	public void putVibrate(boolean vibrate) {
		mSharedPreferences.edit().putBoolean(VIBRATE, vibrate).commit();
	}

	public boolean isAcceptPusgMessage() {
		return mSharedPreferences.getBoolean(ACCEPT_PUSH_MESSAGE, true);
	}

	public void putAcceptPusgMessage(boolean accept) {
		mSharedPreferences.edit().putBoolean(ACCEPT_PUSH_MESSAGE, accept).commit();
	}

	/**
	 * The server used until a server list arrives (Hong Kong region).
	 */
	public ServerBean getDefaultServer() {
		return createServer(mContext, DEFAULT_SERVER_ID, DEFAULT_SERVER_NAME, R.string.uzun_server_hk,
				System.getProperty("smarthome.server.apiHost", "hk.api.server.example"),
				System.getProperty("smarthome.server.disHost", "hk.dis.server.example"));
	}

	/**
	 * The list used when no server list could be fetched or restored: the default server first,
	 * then one server per other region.
	 */
	public List<ServerBean> getDefaultServers(Context context) {
		List<ServerBean> list = new ArrayList<ServerBean>();
		list.add(getDefaultServer());
		list.add(createServer(context, 2, "eu", R.string.server_europe, "eu.api.server.example", "eu.dis.server.example"));
		list.add(createServer(context, 3, "na", R.string.uzun_server_us, "na.api.server.example", "na.dis.server.example"));
		list.add(createServer(context, 4, "sa", R.string.sa_server, "sa.api.server.example", "sa.dis.server.example"));
		list.add(createServer(context, 5, "in", R.string.uzun_server_india, "in.api.server.example", "in.dis.server.example"));
		return list;
	}

	private static ServerBean createServer(Context context, int id, String name, int regionRes,
			String apiHost, String disHost) {
		ServerBean bean = new ServerBean();
		bean.setId(id);
		bean.setName(name);
		bean.setRegion(context.getString(regionRes));
		bean.setApiHost(apiHost);
		bean.setDisHost(disHost);
		return bean;
	}
}
