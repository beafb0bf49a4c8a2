package com.zennora.smarthome.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingUnitTest {

	@Test
	public void chosenServerOutlivesARestart() {
		Context context = RuntimeEnvironment.getApplication();
		SettingUnit first = new SettingUnit(context);
		// Before any choice the default server's hosts and id are in force.
		assertEquals(first.getDefaultServer().getDisHost(), first.getServerHost());
		assertEquals(first.getDefaultServer().getId(), first.getCurrentServerID());

		first.saveCurrentServerID(3);
		first.setRestApiHost("na.api.host");
		first.setServerHost("na.dis.host");
		first.saveServerList("serialized list");

		SettingUnit afterRestart = new SettingUnit(context);
		assertEquals(3, afterRestart.getCurrentServerID());
		assertEquals("na.api.host", afterRestart.getRestApiHost());
		assertEquals("na.dis.host", afterRestart.getServerHost());
		assertEquals("serialized list", afterRestart.getServerList());
	}
}
