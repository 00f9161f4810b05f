package com.rendaria.lovelearn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rendaria.lovelearn.ui.dub.DubUtil;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {

	@Test
	public void subtitleTimeFormat() {
		assertEquals("01:02:03,45", DubUtil.getTimeStr(3723045));
	}
}
