package com.zennora.smarthome.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zennora.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUnitTest {

	@Test
	public void computations() throws Exception {
		// Timer names arrive as hex of their UTF-8 bytes.
		assertArrayEquals(new byte[] { 0x41, (byte) 0xe5, (byte) 0xa4, (byte) 0xa9 }, CommonUnit.parseStringToByte("41e5a4a9"));
		assertEquals("A\u5929", new String(CommonUnit.parseStringToByte("41E5A4A9"), "utf-8"));

		// One degree of latitude is about 111.2 km; the app compares distances with 200 m.
		assertEquals(111195, CommonUnit.getLocationDistance(30, 120, 31, 120), 10);
		// Along a parallel the distance shrinks with the cosine of the latitude.
		assertEquals(55597, CommonUnit.getLocationDistance(60, 10, 60, 11), 10);

		// The week index picks today's label from week_array, whose entry i labels a timer's week[i].
		String[] weekLabels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.week_array);
		assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date()), weekLabels[CommonUnit.getWeekByDate()]);
	}
}
