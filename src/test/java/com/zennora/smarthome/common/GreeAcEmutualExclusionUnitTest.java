/*
 * Checks GreeAcEmutualExclusionUnit's rules on a domestic AC state that has only its mode set.
 * Each check answers whether a setting may change in that mode, and when it refuses, it shows a
 * toast whose text is compared with the string resource. getCmdByLgc is tested for the command a
 * mode change sends, given as parallel opt and p lists. The tests treat the modes as the checks
 * do: 0 auto, 1 cool, 2 dry, 3 fan, 4 heat.
 */
package com.zennora.smarthome.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.R;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GreeAcEmutualExclusionUnitTest {

	/**
	 * Robolectric's application: the checks need it to show their toasts, and the test needs it to
	 * resolve the expected strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void checksFollowTheMode() {
		// Temperature: not in auto, nor while 8 degree heating or energy saving fixes it.
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(context, info(0)));
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(context, info(1)));
		GreeDomesticDoAcInfo eightHeat = info(4);
		eightHeat.setSetEightTempHeat(1);
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(context, eightHeat));
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticRVAcSetTem(context, info(0)));
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticRVAcSetTem(context, info(3)));

		// Sleep: refused in auto and fan mode with its message; switching it off always passes.
		assertFalse(GreeAcEmutualExclusionUnit.checkCJSetSleep(context, info(3)));
		assertToast(R.string.mode_auto_bleast_can_not_set_sleep);
		assertTrue(GreeAcEmutualExclusionUnit.checkRVSetSleep(context, info(4)));
		GreeDomesticDoAcInfo sleeping = info(0);
		sleeping.setSleep(1);
		assertTrue(GreeAcEmutualExclusionUnit.checkCJSetSleep(context, sleeping));

		// Wind: low only in dry mode, no turbo in auto or fan mode.
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticCJAcSetWind(context, info(2), 3));
		assertToast(R.string.mode_dry_can_not_set_wind);
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticCJAcSetWind(context, info(2), 1));
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetWind(context, info(3), 2, 1));
		assertToast(R.string.mode_auto_bleast_can_set_super);
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticAcSetWind(context, info(1), 6, 1));

		// 8 degree heating: heat mode of a unit that can heat; energy saving: cool mode.
		GreeDomesticDoAcInfo coolOnly = info(4);
		coolOnly.setHeatCoolType(1);
		// heatCoolType 1 makes the check refuse 8 degree heating even in heat mode; the plain
		// heat-mode state passes, and cool mode fails.
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetHEAT(context, coolOnly));
		assertToast(R.string.cool_machine_can_not_set_heat);
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticAcSetHEAT(context, info(4)));
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetHEAT(context, info(1)));
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticUZunAcSetSE(context, info(4)));
		assertToast(R.string.dry_heat_disable_energysaving);
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticUZunAcSetSE(context, info(1)));
		assertFalse(GreeAcEmutualExclusionUnit.checkDomesticAcSetDry(context, info(4)));
		assertTrue(GreeAcEmutualExclusionUnit.checkDomesticAcSetDry(context, info(2)));
	}

	@Test
	public void modeCommandSwitchesOffWhatTheNewModeForbids() {
		// Starts in cool mode with sleep on, energy saving on and wind 3, then changes to dry
		// mode.
		GreeDomesticDoAcInfo info = info(1);
		info.setSleep(1);
		info.setEnergySaving(1);
		info.setWind(3);

		DeviceControlParam<Integer> dry = GreeAcEmutualExclusionUnit.getCmdByLgc(info, GreeAcFieldInfo.Mod, 2);

		// Mod comes first with the new value. The next pairs switch off sleep (both fields) and
		// energy saving and lower the wind to 1, and Emod 0 ends the list, so opt[i] is always set
		// to p[i].
		assertEquals(Arrays.asList(GreeAcFieldInfo.Mod, GreeAcFieldInfo.SwhSlp, GreeAcFieldInfo.SlpMod,
				GreeAcFieldInfo.SvSt, GreeAcFieldInfo.WdSpd, GreeAcFieldInfo.Emod), dry.getOpt());
		assertEquals(Arrays.asList(2, 0, 0, 0, 1, 0), dry.getP());

		info.setSleep(0);
		info.setTurWind(1);
		// With sleep now off and turbo on, going to fan mode puts Tur 0 between Mod and Emod, and
		// adds no sleep or wind field.
		DeviceControlParam<Integer> fan = GreeAcEmutualExclusionUnit.getCmdByLgc(info, GreeAcFieldInfo.Mod, 3);

		assertEquals(Arrays.asList(GreeAcFieldInfo.Mod, GreeAcFieldInfo.Tur, GreeAcFieldInfo.Emod), fan.getOpt());
		assertEquals(Arrays.asList(3, 0, 0), fan.getP());
	}

	/**
	 * Every other field keeps the default of a new GreeDomesticDoAcInfo, so each case differs from
	 * the others only where the test sets it.
	 */
	private static GreeDomesticDoAcInfo info(int mode) {
		GreeDomesticDoAcInfo info = new GreeDomesticDoAcInfo();
		info.setMode(mode);
		return info;
	}

	private void assertToast(int resId) {
		// Reads only the newest toast, so this must follow the refused check directly; a check
		// that shows no toast would leave an earlier text in place.
		assertEquals(context.getString(resId), ShadowToast.getTextOfLatestToast());
	}
}
