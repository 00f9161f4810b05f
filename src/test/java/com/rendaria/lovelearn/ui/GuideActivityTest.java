/*
 * Checks GuideActivity's two launch paths. On the first run, the four-page pager shows and the OK
 * button appears only on the last page; OK saves is_first_run and opens MainActivity. Once that
 * flag is saved, the pager is hidden and MainActivity starts after a delay.
 */
package com.rendaria.lovelearn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.newmain.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class GuideActivityTest extends AppTestBase {

	@Test
	public void firstLaunchShowsPagerAndOkOnLastPageOpensMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		View ok = guide.findViewById(R.id.pager_ok);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_pager).getVisibility());
		assertEquals(4, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		assertEquals(View.GONE, ok.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, ok.getVisibility());

		ok.performClick();
		// getStringFromSharePrefs is given a boolean default here, so the flag is read back as a
		// boolean.
		assertTrue(AppContext.getStringFromSharePrefs("is_first_run", false));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchHidesPagerAndOpensMainAfterTwoSeconds() {
		AppContext.saveStringToSharePrefs("is_first_run", true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(View.GONE, guide.findViewById(R.id.rl_pager).getVisibility());

		// The main looper's clock is moved in two steps: nothing has started at 1900 ms and
		// MainActivity has started by 2100 ms, which fixes the delay between the two.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(guide).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
