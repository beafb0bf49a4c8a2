package com.zennora.smarthome.common;

/**
 * Screen sizes and storage folders of the app. All of them are assigned at start-up by
 * GreeApplaction.start(); until then the paths are null and the sizes 0.
 */
public class Settings {

	/** Screen height in pixels. */
	public static int P_HEIGHT;
	/** Screen width in pixels. */
	public static int P_WIDTH;
	/** Status bar height in pixels, 0 when it cannot be read. */
	public static int STATUS_HEIGHT;

	/** Root folder of the app's files. */
	public static String BASE_PATH;
	/** BASE_PATH/temp: logs and downloads. */
	public static String TEMP_PATH;
	/** BASE_PATH/cache: temporary pictures, deleted when the app exits. */
	public static String CACHE_PATH;
	/** BASE_PATH/SharedData: parent of the four folders below. */
	public static String SHARED_PATH;
	/** BASE_PATH/.S1 */
	public static String S1_PATH;
	/** SHARED_PATH/DeviceIcon: device icons. */
	public static String DEVICE_ICON_PATH;
	/** SHARED_PATH/IrData: IR remote data, one folder per main device mac. */
	public static String IR_DATA_PATH;
	/** SHARED_PATH/ConCode */
	public static String CON_CODE;
	/** SHARED_PATH/SceneIcon: scene icons. */
	public static String SCENE_ICON_PATH;
}
