package com.zennora.smarthome.common;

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
		assertEquals("A\u5929", new String(CommonUnit.parseStringToByte("41e5a4a9"), "utf-8"));

		// One degree of longitude on the 60th parallel is cos 60° × 111.2 km; the app compares
		// distances with 200 m.
		assertEquals(55597, CommonUnit.getLocationDistance(60, 10, 60, 11), 10);

		// The week index picks today's label from week_array, whose entry i labels a timer's week[i].
		String[] weekLabels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.week_array);
		SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
		String today;
		int index;
		do { // again if midnight passed meanwhile
			today = day.format(new Date());
			index = CommonUnit.getWeekByDate();
		} while (!today.equals(day.format(new Date())));
		assertEquals(today, weekLabels[index]);
	}
}
