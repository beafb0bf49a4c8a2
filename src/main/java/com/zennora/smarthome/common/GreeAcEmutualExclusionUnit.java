package com.zennora.smarthome.common;

import android.content.Context;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.R;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;

/**
 * Rules that keep an AC's settings from contradicting each other. Each check returns true when the
 * change may be sent; when it refuses, it shows why in a toast, where a message exists for that
 * case. Mode codes: 0 auto, 1 cool, 2 dry, 3 fan, 4 heat (5 energy saving on window units).
 * Switching a function off is never refused.
 */
public class GreeAcEmutualExclusionUnit {

	private static final int MODE_AUTO = 0;
	private static final int MODE_COOL = 1;
	private static final int MODE_DRY = 2;
	private static final int MODE_FAN = 3;
	private static final int MODE_HEAT = 4;

	/** HeatCoolType of a cooling-only unit. */
	private static final int COOL_ONLY = 1;

	/** Wind speed 1 is low, the only speed of dry mode; 6 is turbo. */
	private static final int WIND_LOW = 1;
	private static final int WIND_TURBO = 6;

	/**
	 * The set temperature cannot change in auto mode, with 8 °C heating on, or in energy saving
	 * (the screens show no number, "8" or "SE" there). No message exists for these cases, so the
	 * refusal is silent.
	 */
	public static boolean checkDomesticAcSetTem(Context context, GreeDomesticDoAcInfo info) {
		return info.getMode() != MODE_AUTO && info.getSetEightTempHeat() != 1 && info.getEnergySaving() != 1;
	}

	/**
	 * As checkDomesticAcSetTem, for the screen that shows "8" only when the unit can heat and "SE"
	 * only in cool mode.
	 */
	public static boolean checkDomesticUZunAcSetTem(Context context, GreeDomesticDoAcInfo info) {
		if (info.getMode() == MODE_AUTO) {
			return false;
		}
		if (info.getSetEightTempHeat() == 1 && info.getHeatCoolType() != COOL_ONLY) {
			return false;
		}
		return !(info.getEnergySaving() == 1 && info.getMode() == MODE_COOL);
	}

	/**
	 * The recreational-vehicle unit hides the temperature in auto mode only.
	 */
	public static boolean checkDomesticRVAcSetTem(Context context, GreeDomesticDoAcInfo info) {
		return info.getMode() != MODE_AUTO;
	}

	/**
	 * X-fan drying (Blo) runs after cooling or drying, so it can be switched on in cool and dry mode
	 * only. No message exists for this case.
	 */
	public static boolean checkDomesticAcSetDry(Context context, GreeDomesticDoAcInfo info) {
		if (info.getDry() == 1) {
			return true;
		}
		return info.getMode() == MODE_COOL || info.getMode() == MODE_DRY;
	}

	/**
	 * 8 °C heating needs a unit that can heat, in heat mode. There is a message for the
	 * cooling-only unit only.
	 */
	public static boolean checkDomesticAcSetHEAT(Context context, GreeDomesticDoAcInfo info) {
		if (info.getSetEightTempHeat() == 1) {
			return true;
		}
		if (info.getHeatCoolType() == COOL_ONLY) {
			CommonUnit.toastShow(context, R.string.cool_machine_can_not_set_heat);
			return false;
		}
		return info.getMode() == MODE_HEAT;
	}

	/**
	 * Energy saving (SaveGuid) works in cool mode only; a mode change away from cool switches it off.
	 */
	public static boolean checkDomesticUZunAcSetSE(Context context, GreeDomesticDoAcInfo info) {
		if (info.getSaveGuid() == 1) {
			return true;
		}
		if (info.getMode() != MODE_COOL) {
			CommonUnit.toastShow(context, R.string.dry_heat_disable_energysaving);
			return false;
		}
		return true;
	}

	/**
	 * Sleep cannot be switched on in auto or fan mode.
	 */
	public static boolean checkCJSetSleep(Context context, GreeDomesticDoAcInfo info) {
		return checkSleep(context, info);
	}

	public static boolean checkRVSetSleep(Context context, GreeDomesticDoAcInfo info) {
		return checkSleep(context, info);
	}

	/**
	 * Wind speed is fixed while energy saving or 8 °C heating is on, and is low in dry mode; turbo
	 * (tur 1 or speed 6) is not allowed in auto or fan mode. wind is the speed (1 = low) or the dial
	 * step, which is the same for low.
	 */
	public static boolean checkDomesticAcSetWind(Context context, GreeDomesticDoAcInfo info, int wind, int tur) {
		if (!checkWind(context, info, wind)) {
			return false;
		}
		if ((info.getMode() == MODE_AUTO || info.getMode() == MODE_FAN) && (tur == 1 || wind == WIND_TURBO)) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_can_set_super);
			return false;
		}
		return true;
	}

	/**
	 * The window unit has no turbo; wind is the dial step (1 = low).
	 */
	public static boolean checkDomesticCJAcSetWind(Context context, GreeDomesticDoAcInfo info, int wind) {
		return checkWind(context, info, wind);
	}

	/**
	 * Builds the command that sets opt (the mode field) to mode together with what the new mode
	 * forces off: sleep, energy saving in dry and heat mode, any speed but low in dry mode, turbo
	 * in fan mode, and Emod. The opt and p lists are filled in the same order.
	 */
	public static DeviceControlParam<Integer> getCmdByLgc(GreeDomesticDoAcInfo info, String opt, int mode) {
		DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
		param.getOpt().add(opt);
		param.getP().add(mode);
		if (info.getSleep() == 1) {
			param.getOpt().add(GreeAcFieldInfo.SwhSlp);
			param.getP().add(0);
			param.getOpt().add(GreeAcFieldInfo.SlpMod);
			param.getP().add(0);
		}
		if (info.getEnergySaving() == 1 && (mode == MODE_DRY || mode == MODE_HEAT)) {
			param.getOpt().add(GreeAcFieldInfo.SvSt);
			param.getP().add(0);
		}
		if (mode == MODE_DRY && info.getWind() != WIND_LOW) {
			param.getOpt().add(GreeAcFieldInfo.WdSpd);
			param.getP().add(WIND_LOW);
		}
		if (mode == MODE_FAN && info.getTurWind() == 1) {
			param.getOpt().add(GreeAcFieldInfo.Tur);
			param.getP().add(0);
		}
		param.getOpt().add(GreeAcFieldInfo.Emod);
		param.getP().add(0);
		return param;
	}

	private static boolean checkSleep(Context context, GreeDomesticDoAcInfo info) {
		if (info.getSleep() == 1) {
			return true;
		}
		if (info.getMode() == MODE_AUTO || info.getMode() == MODE_FAN) {
			CommonUnit.toastShow(context, R.string.mode_auto_bleast_can_not_set_sleep);
			return false;
		}
		return true;
	}

	private static boolean checkWind(Context context, GreeDomesticDoAcInfo info, int wind) {
		if (info.getEnergySaving() == 1) {
			CommonUnit.toastShow(context, R.string.energy_saving_can_not_set_wind);
			return false;
		}
		if (info.getSetEightTempHeat() == 1) {
			CommonUnit.toastShow(context, R.string.eight_temp_heat_can_not_set_wind);
			return false;
		}
		if (info.getMode() == MODE_DRY && wind != WIND_LOW) {
			CommonUnit.toastShow(context, R.string.mode_dry_can_not_set_wind);
			return false;
		}
		return true;
	}
}
