package com.zennora.smarthome.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.QueryDeviceStateResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Plain JVM test (no Robolectric): GreeAcFieldInfo uses no Android class. */
public class GreeAcFieldInfoTest {

	@Test
	public void statusReplySetsPowerModeAndTemperature() {
		QueryDeviceStateResult<?> result = JSON.parseObject(
				"{\"r\":200,\"cols\":[\"Pow\",\"Mod\",\"SetTem\"],\"dat\":[1,4,26]}",
				QueryDeviceStateResult.class);

		GreeDomesticDoAcInfo info = GreeAcFieldInfo.parseDataToAcInfo(result.getCols(),
				result.getDat(), null);

		assertNotNull(info);
		assertEquals(1, info.getPower());
		assertEquals(4, info.getMode());
		assertEquals(26, info.getTem());
	}

	@Test
	public void unknownColumnsAreIgnoredTextIsReadAndTheGivenObjectIsUpdated() {
		GreeDomesticDoAcInfo into = new GreeDomesticDoAcInfo();
		into.setWind(3);
		// As in the home screen poll: text columns (host, deviceName) and a column without a
		// property come along with the numbers; a number may come as text.
		List<String> cols = Arrays.asList("Pow", "Foo", "host", "SetTem", "deviceName");
		List<?> dat = Arrays.asList(0, 7, "dis.example", "24", "Living room");

		GreeDomesticDoAcInfo info = GreeAcFieldInfo.parseDataToAcInfo(cols, dat, into);

		assertSame(into, info);
		assertEquals(0, info.getPower());
		assertEquals(24, info.getTem());
		assertEquals(3, info.getWind());
	}
}
