/*
 * Drives the picture-book detail screen under Robolectric. open builds the screen from an intent
 * carrying a book name and id, then hands it to waitForPages, whose condition is met once the
 * pager's adapter reports five pages. One test sets speed and brightness in the settings dialog,
 * advances the main looper's clock to check that auto-play moves the pager and the seek bar
 * together and halts on the last page, then checks the full-screen button. The other test
 * recreates the screen after that button and checks that the pages are built again.
 */
package com.rendaria.lovelearn.ui.nursery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.PictureBookDetailActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PictureBookViewerTest extends AppTestBase {

	/** The book pb1 as UIHelper.showPictureBookDetailActivity opens it, with its five pages shown. */
	private static ActivityController<PictureBookDetailActivity> open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBookDetailActivity.class);
		intent.putExtra("pname", "My Little Book");
		intent.putExtra("pgid", "pb1");
		// setup takes the activity through create, start and resume, so the pager exists by the
		// time waitForPages looks it up.
		ActivityController<PictureBookDetailActivity> c = Robolectric.buildActivity(PictureBookDetailActivity.class, intent).setup();
		waitForPages(c.get());
		return c;
	}

	private static void waitForPages(PictureBookDetailActivity a) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count is read afresh each time the condition is evaluated, so pages that
				// load after setup are still seen.
				return pager.getAdapter().getCount() == 5;
			}
		});
	}

	@Test
	public void pagesAutoPlayAtChosenSpeedWithBrightnessAndFullScreen() throws Exception {
		final PictureBookDetailActivity a = open().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The seek bar counts the pages from the first one on.
		SeekBar seeker = (SeekBar) a.findViewById(R.id.playback_seeker);
		// Max 5 with progress 1 means the bar counts from 1: page index 0 shows as 1, so index 1
		// will show as 2.
		assertEquals(5, seeker.getMax());
		assertEquals(1, seeker.getProgress());

		// Settings: 3 s per page; the brightness bar keeps at least 50.
		a.findViewById(R.id.lly_set).performClick();
		// Progress 20 is below the floor, so the brightness written to the system settings is 50,
		// not 20.
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.brightness_seekbar)).setProgress(20);
		assertEquals(50, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		d.findViewById(R.id.radio0).performClick();
		assertEquals("目前播放速率3秒", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		// Advancing the looper by exactly 3 seconds fires one page turn: the pager goes from 0 to
		// 1 and the bar from 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, seeker.getProgress());
		// Auto-play stops on the last page.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		// Thirty more seconds would allow ten more turns at 3 s each, yet the index stops at 4,
		// the last of five pages.
		assertEquals(4, pager.getCurrentItem());

		a.findViewById(R.id.lly_hs).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// FLAG_FULLSCREEN is one bit among the window flags, so it is tested with a mask rather
		// than equality.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void fullScreenTurnBuildsThePagesAgain() throws Exception {
		ActivityController<PictureBookDetailActivity> c = open();
		c.get().findViewById(R.id.lly_hs).performClick();
		// On a device the turn to landscape recreates the screen.
		PictureBookDetailActivity again = c.recreate().get();
		// recreate destroys the screen and builds a new instance, so that instance must be waited
		// on again before its seek bar is read.
		waitForPages(again);
		assertEquals(5, ((SeekBar) again.findViewById(R.id.playback_seeker)).getMax());
	}
}
