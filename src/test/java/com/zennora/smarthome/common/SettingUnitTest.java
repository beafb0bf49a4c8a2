/*
 * Checks that a server picked through GreeApplaction.changeServer is stored, so a SettingUnit
 * built afterwards reads the same id, REST API host and dis host.
 */
package com.zennora.smarthome.common;

import static org.junit.Assert.assertEquals;

import com.talveren.net.lib.data.ServerBean;
import com.zennora.smarthome.GreeApplaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingUnitTest {

	@Test
	public void chosenServerOutlivesARestart() {
		GreeApplaction app = (GreeApplaction) RuntimeEnvironment.getApplication();
		ServerBean chosen = null;
		// Takes the first default server whose id differs from the current default, so the change
		// can be seen.
		for (ServerBean bean : GreeApplaction.mSettingUnit.getDefaultServers(app)) {
			if (bean.getId() != GreeApplaction.mSettingUnit.getDefaultServer().getId()) {
				chosen = bean;
				break;
			}
		}
		// The settings screen's choice of another server.
		app.changeServer(chosen);

		// A new SettingUnit on the same application stands for the restart.
		SettingUnit afterRestart = new SettingUnit(app);
		assertEquals(chosen.getId(), afterRestart.getCurrentServerID());
		assertEquals(chosen.getApiHost(), afterRestart.getRestApiHost());
		assertEquals(chosen.getDisHost(), afterRestart.getServerHost());
	}
}
