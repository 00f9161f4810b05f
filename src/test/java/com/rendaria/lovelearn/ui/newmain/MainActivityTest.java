/*
 * Covers MainActivity's startup, tab switching, event handling, recreation and back key. Startup
 * always loads the dub roles, but loads the grade and unit list only when a user is logged in;
 * both end up in static AppContext state, which the tests poll. Each tab is a fragment that is
 * shown or hidden in the support FragmentManager, and shown() finds the visible one of a given
 * type. Events posted on the default EventBus make the activity reload the user and send the push
 * registration id.
 */
package com.rendaria.lovelearn.ui.newmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.receiver.BtnAudioService;
import com.rendaria.lovelearn.ui.fragment.MineFragment;
import com.rendaria.lovelearn.ui.login.LoginActivity;
import com.rendaria.lovelearn.ui.teacher.MyTeacherFragment;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.bean.LoginActionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	/**
	 * Returns the first fragment of the given type that is not hidden, or null when there is none;
	 * the fragment list can hold null entries, hence the null check.
	 */
	private static Fragment shown(MainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f) && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void withoutUserOpensLoginAndStillLoadsRolesAndAsksForUpdate() throws Exception {
		// Raising the server's versionCode makes the update check answer with an AlertDialog.
		LoveLearnServer.store().obj("app").put("versionCode", 99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no user, setup starts LoginActivity at once, yet the polled condition below shows
		// loading continues.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppContext.getDubRolesMap().isEmpty() && ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		// Without a user no grades are loaded, even after the roles have arrived.
		assertTrue(AppContext.getGradeHomeList().isEmpty());

		// The login screen logs in and returns to this same main screen, which then loads the units.
		login("13800000001");
		// Posting a successful LoginActionEvent is what makes this same activity load the units
		// after the login.
		EventBus.getDefault().post(new LoginActionEvent(true));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppContext.getGradeHomeList().isEmpty();
			}
		});
	}

	@Test
	public void loggedInLoadsUnitsAndTabsSwapWithButtonSound() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppContext.getGradeHomeList().isEmpty() && !AppContext.getDubRolesMap().isEmpty();
			}
		});
		assertNotNull(shown(main, MainIndexFragment.class));

		main.findViewById(R.id.tab_teacher).performClick();
		settle();
		assertNotNull(shown(main, MyTeacherFragment.class));
		assertTrue(main.findViewById(R.id.tab_teacher).isSelected());
		assertFalse(main.findViewById(R.id.tab_learn).isSelected());
		// A tab switch also starts BtnAudioService for the button sound.
		Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BtnAudioService.class.getName(), sound.getComponent().getClassName());

		main.findViewById(R.id.tab_mine).performClick();
		settle();
		assertNotNull(shown(main, MineFragment.class));
		// Switching tabs hides the previous page, so it is no longer found by shown().
		assertEquals(null, shown(main, MyTeacherFragment.class));
	}

	@Test
	public void eventsReloadUserAndSendPushId() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		final JSONObject stored = LoveLearnServer.store().find("users", "mobile", "13800000001");
		// The nickname is changed only on the server, so it can reach the app only through the
		// RefreshUser reload.
		stored.put("nickname", "新名字");
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshUser));
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.Jpush_RegistrationID));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// regid is written to the stored user when the Jpush_RegistrationID event makes
				// the app upload its push id.
				return "新名字".equals(AppContext.getInstance().getUser_2().nickname) && stored.getString("regid") != null
						&& stored.getString("regid").length() > 0;
			}
		});
		assertFalse(main.isFinishing());
	}

	@Test
	public void tabIsKeptAcrossRecreationAndBookResultDoesNotCrash() throws Exception {
		login("13800000001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.tab_mine).performClick();
		// recreate() goes through state saving, so the selected tab has to be restored from the
		// saved state.
		MainActivity main = controller.recreate().get();
		assertTrue(main.findViewById(R.id.tab_mine).isSelected());
		// The restored pages are reused, so only the mine page shows.
		int shownPages = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				shownPages++;
			}
		}
		assertEquals(1, shownPages);
		assertNotNull(shown(main, MineFragment.class));

		Intent result = new Intent().putExtra("BookInfo", new BookInfo());
		// An empty BookInfo goes through the book request's result path; the pause and resume then
		// run whatever that result leaves for those callbacks.
		main.onActivityResult(UIHelper.REQUEST_BOOKRRAD, Activity.RESULT_OK, result);
		controller.pause().resume();
		assertFalse(main.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back only arms the exit; the second back in a row finishes the activity.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
