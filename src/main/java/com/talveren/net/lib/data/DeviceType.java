/*
 * Holds only compile-time constants: template indices, device type codes, a button visibility
 * pair, and Gree device codes paired with string MIDs. No code here reads them; callers compare a
 * device's numeric type or its MID string against these values.
 */
package com.talveren.net.lib.data;

public class DeviceType {

    /**
     * Template indices run without gaps from 0 up to TEMP_TC2_THREE at 16, so each value is
     * distinct and all of them fit a 17-entry array.
     */
    public static final int TEMP_AC = 0;
    public static final int TEMP_GESTURE = 1;
    public static final int TEMP_TC1 = 2;
    public static final int TEMP_TV = 3;
    public static final int TEMP_JBL = 4;
    public static final int TEMP_CST_AC = 5;
    public static final int TEMP_CST = 6;
    public static final int TEMP_CST2 = 7;
    public static final int TEMP_MI = 8;
    public static final int TEMP_ITV = 9;
    public static final int TEMP_DISH = 10;
    public static final int TEMP_RF = 11;
    public static final int TEMP_TC1_ONE = 12;
    public static final int TEMP_TC1_THREE = 13;
    public static final int TEMP_TC2_ONE = 14;
    public static final int TEMP_TC2_TWO = 15;
    public static final int TEMP_TC2_THREE = 16;

    /**
     * Set to -1, outside the 0 to 16 template range, so it cannot collide with any TEMP_ value.
     */
    public static final int SCENE_EDIT = -1;
    /**
     * Device type codes mix int and short declarations. The short ones widen to int when compared
     * with an int, so SP2 == someIntType works without a cast.
     */
    public static final int V1 = 0x2710;
    public static final int M1 = 0x271F;
    public static final short SP2 = 0x2711;
    public static final short SP_MINI = 0x2720;
    public static final short RM2 = 0x2712;
    public static final int S1 = 0x2722;
    public static final short A1 = 0x2714;
    public static final int RM_315 = 0x13b;
    public static final int RM_433 = 0x1b1;
    public static final int RM_IR = 0x26;
    public static final int HONYAR_SL_SCENE_A = 0x2724;
    public static final int HONYAR_SL_SCENE_B = 0x2725;
    /**
     * D480 holds the higher code of the pair, so the source order here does not follow numeric
     * order.
     */
    public static final int HONYAR_SL_MAIN_D480 = 0x2727;
    public static final int HONYAR_SL_MAIN_D800 = 0x2726;
    public static final int SP_MINI_V2 = 0x2728;

    public static final int CAMERA = 0x2721;

    /**
     * VISIBLE and INVISIBLE are 0 and 1 and live in their own nested class, so they are read as
     * RmButton.VISIBLE and kept apart from the device codes.
     */
    public static class RmButton {
        public static final int VISIBLE = 0;
        public static final int INVISIBLE = 1;
    }

    public static final int DOOYA_CURTAIN = 0x2d; //旧电机

    public static final int DOOYA_CURTAIN_V2 = 0x4E4D; //新电机

    public static final short GREE_CUSTOM_AC = 0x4E21; //格力空调（自定义码）

    /**
     * MIDs are kept as strings rather than numbers. GREE_XF_MID below holds letters, so MIDs must
     * be compared with equals and cannot be parsed as integers.
     */
    public static final String GREE_AC_MID = "60"; //默认的格力空调的Manifestid

    public static final short GREE_AC = 0x4E51; //格力空调

    public static final String GREE_DOMESTIC_AC_MID = "10001"; //内销空调MID

    public static final String GREE_UZUN_AC_MID = "10002";

    public static final String GREE_DOMESTIC_Aft_MID = "10003";

    public static final short GREE_EAIR = 0x4E22; //E-Air

    public static final short GREE_XF = 0x5BA0;//格力新风

	public static final String GREE_XF_MID = "5d6060";
    
	public static final short GREE_WINDOW = 0x4E53;//格力窗机

	public static final String GREE_WINDOW_MID = "12000";

	public static final String GREE_OTHER_WINDOW_MID = "12001";

	public static final short GREE_OTHER_WINDOW = 0x4E54;//非格力窗机

	public static final short GREE_HotWater = 0x07DF;//格力热水器

	public static final String GREE_HotWater_MID = "90";

	public static final short GREE_GATEWAY = 0x4e55; // 网关

	public static final String GREE_GATEWAY_MID = "80100";

	public static final short GREE_ROUTER = 0x4e57; // 路由器

	public static final String GREE_ROUTER_MID = "80000";
	
	/**
	 * Unlike the other Gree MIDs, GREE_AIR_MID has no matching short type code in this class.
	 */
	public static final String GREE_AIR_MID = "81";

	public static final short GREE_RV = 0x4e56;

	public static final String GREE_RV_MID = "15000";
}
