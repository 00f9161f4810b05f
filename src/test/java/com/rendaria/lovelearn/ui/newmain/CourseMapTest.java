/*
 * Covers the course picker reached from MainActivity's course entry and the unit map it opens. The
 * picker stores gradeIndex and unitIndex in shared prefs and starts MapStudyActivity with the
 * unit's gid and bought state. Tests build maps from hand-made Intents, so any unit can be opened
 * with any bought state and price. The map places four parts, starts and stops BgMusicService,
 * caches its unit, opens each part's screen or the login screen, and reacts to a bus event. The
 * two seeded accounts see different unit states.
 */
package com.rendaria.lovelearn.ui.newmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.receiver.BgMusicService;
import com.rendaria.lovelearn.ui.SelectUnitActivity;
import com.rendaria.lovelearn.ui.dub.DubStartActivity;
import com.rendaria.lovelearn.ui.exam.ExamDetailActivity;
import com.rendaria.lovelearn.ui.home.HomeUnitLayout;
import com.rendaria.lovelearn.ui.knowpoint.KnowPointDetailActivity;
import com.rendaria.lovelearn.ui.login.LoginActivity;
import com.rendaria.lovelearn.ui.pay.PayWayActivity;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;
import com.rendaria.lovelearn.ui.word.WordStartActivity;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.BaseAppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The course picker (SelectUnitActivity) and the unit map (MapStudyActivity). */
public class CourseMapTest extends AppTestBase {

	/** The picker as the learn tab's course entry opens it. */
	private SelectUnitActivity picker() throws Exception {
		// settle lets the main screen's pending replies run before frame_kc is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.frame_kc).performClick();
		Intent i = nextStarted(main);
		assertEquals(SelectUnitActivity.class.getName(), i.getComponent().getClassName());
		SelectUnitActivity a = Robolectric.buildActivity(SelectUnitActivity.class, i).setup().get();
		settle();
		return a;
	}

	/** Unit row n of the first grade (row 0 of the list is the grade header). */
	private static View row(SelectUnitActivity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.base_list);
		// getChildAt counts laid-out children, so unit row n is child n+1 past the grade header;
		// only rows on screen can be reached this way.
		return list.getChildAt(n + 1);
	}

	/** The map of a unit, opened with the extras UIHelper.showMapStudy puts. */
	private static ActivityController<MapStudyActivity> map(String unitGid, boolean isBuy, String price) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MapStudyActivity.class);
		i.putExtra("isBuy", isBuy);
		i.putExtra("unitGid", unitGid);
		i.putExtra("articleId", "d101");
		i.putExtra("unitPrice", price);
		i.putExtra("unitName", "Unit 2");
		i.putExtra("articleName", "Hello!");
		i.putExtra("explain", "");
		i.putExtra("target", "");
		// The cast picks putExtra(String, String), so the extra is present but null.
		i.putExtra("finishNum", (String) null);
		return Robolectric.buildActivity(MapStudyActivity.class, i).setup();
	}

	@Test
	public void pickerKeepsOnlyOpenUnitsAsCurrentAndOpensTheMap() throws Exception {
		login("13800000001");
		SelectUnitActivity a = picker();
		// Unit 2 is neither bought nor free: its map opens with the buy bar, but it is not kept.
		row(a, 1).performClick();
		Intent map = nextStarted(a);
		assertEquals(MapStudyActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("u102", map.getStringExtra("unitGid"));
		assertFalse(map.getBooleanExtra("isBuy", true));
		// -1 is the default passed in, so the click on unit 2 never wrote unitIndex.
		assertEquals(-1, AppContext.getStringFromSharePrefs("unitIndex", -1));
		// Unit 1 is free: kept as the current unit.
		row(a, 0).performClick();
		map = nextStarted(a);
		assertEquals("u101", map.getStringExtra("unitGid"));
		assertTrue(map.getBooleanExtra("isBuy", false));
		// Grade 0, unit 0: the first unit of the first grade.
		assertEquals(0, AppContext.getStringFromSharePrefs("gradeIndex", -1));
		assertEquals(0, AppContext.getStringFromSharePrefs("unitIndex", -1));

		a.findViewById(R.id.action_bar_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void unitNotOpenAsksTheTeacher() throws Exception {
		// Account 13800000002 is user 10002, for whom unit 2 is not open, so its row shows the
		// ask-teacher button.
		login("13800000002");
		SelectUnitActivity a = picker();
		View ask = row(a, 1).findViewById(R.id.send_teacheropen);
		assertEquals(View.VISIBLE, ask.getVisibility());
		ask.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The backend records the request in unitApplies under this user and unit; settle
				// then lets the reply show its dialog.
				return !LoveLearnServer.store().filter("unitApplies", "usergid", "10002", "unitgid", "u102").isEmpty();
			}
		});
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mapPlacesPartsPlaysMusicAndOpensEachPartBehindLogin() throws Exception {
		login("13800000002");
		ActivityController<MapStudyActivity> ctl = map("u101", true, "0");
		final MapStudyActivity m = ctl.get();
		final HomeUnitLayout[] layout = new HomeUnitLayout[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The layout is looked up again on each poll, since it is read before and after
				// the map is built.
				layout[0] = (HomeUnitLayout) m.findViewById(R.id.item_layout);
				// The map picture loaded: the parts are placed on it.
				return layout[0] != null && layout[0].getChildCount() == 4
						&& m.findViewById(R.id.progressBar).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, m.findViewById(R.id.rl_isbuy).getVisibility());
		// Background music starts as BgMusicService, with the unit's music path in the MusicPath
		// extra.
		Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BgMusicService.class.getName(), music.getComponent().getClassName());
		assertTrue(music.getStringExtra("MusicPath").endsWith("files/unit/unit_bg.mp3"));
		// The unit's cache key is HomeUnitList followed by its gid.
		assertTrue(BaseAppConfig.getAppConfig(m).get("HomeUnitList" + "u101").contains("u101"));

		Set<String> opened = new HashSet<String>();
		// Each of the four parts is clicked and the started screen's class collected; all four
		// kinds must appear, in any order.
		for (int i = 0; i < 4; i++) {
			((ViewGroup) layout[0].getChildAt(i)).findViewById(R.id.iv_point).performClick();
			opened.add(nextStarted(m).getComponent().getClassName());
		}
		assertTrue(opened.contains(DubStartActivity.class.getName()));
		assertTrue(opened.contains(KnowPointDetailActivity.class.getName()));
		assertTrue(opened.contains(WordStartActivity.class.getName()));
		assertTrue(opened.contains(ExamDetailActivity.class.getName()));
		// Opening a part saves the Intent's unitName, Unit 2, as the last learned unit.
		assertEquals("Unit 2", AppContext.getStringFromSharePrefs("LAST_LEARN_UNIT", ""));
		// The user's picture moves to the part tapped last (by default it is on the second-to-last).
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Advancing the main looper 100 ms beforehand runs what the last tap scheduled; child 3,
		// tapped last, shows the picture and child 2 hides it.
		assertEquals(View.VISIBLE, layout[0].getChildAt(3).findViewById(R.id.fl_userimg).getVisibility());
		assertEquals(View.INVISIBLE, layout[0].getChildAt(2).findViewById(R.id.fl_userimg).getVisibility());

		// Pausing stops the music service; resuming keeps the screen active for the logout check.
		ctl.pause();
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(BgMusicService.class.getName(), stop.getComponent().getClassName());
		ctl.resume();

		// With an empty user, a part tap opens LoginActivity instead of the part's screen.
		AppContext.getInstance().setUser("");
		((ViewGroup) layout[0].getChildAt(0)).findViewById(R.id.iv_point).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
	}

	/** Offline, a map shows only what was cached for its own unit. */
	@Test
	public void offlineMapShowsTheCacheOfItsOwnUnitOnly() throws Exception {
		login("13800000002");
		final MapStudyActivity online = map("u101", true, "0").get();
		// Once the online map's list shows, its u101 cache exists before the network is cut.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return online.findViewById(R.id.base_list).getVisibility() == View.VISIBLE;
			}
		});
		offline();
		// u102 was never cached, so its list stays gone, while u101 shows from its own cache.
		assertEquals(View.GONE, map("u102", false, "30").get().findViewById(R.id.base_list).getVisibility());
		assertEquals(View.VISIBLE, map("u101", true, "0").get().findViewById(R.id.base_list).getVisibility());
	}

	@Test
	public void unitNotBoughtShowsBuyBarThatOpensPayWay() throws Exception {
		login("13800000002");
		// Not bought, price 30: the buy bar shows and its button passes the gid and price on to
		// PayWayActivity.
		MapStudyActivity m = map("u102", false, "30").get();
		settle();
		View bar = m.findViewById(R.id.rl_isbuy);
		assertEquals(View.VISIBLE, bar.getVisibility());
		m.findViewById(R.id.tv_start_study).performClick();
		Intent pay = nextStarted(m);
		assertEquals(PayWayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("u102", pay.getStringExtra("gid"));
		assertEquals("30", pay.getStringExtra("price"));

		// iv_word opens the teacher's task screen with the user's teacherhead.
		m.findViewById(R.id.iv_word).performClick();
		Intent task = nextStarted(m);
		assertEquals(TeaTaskActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(AppContext.getInstance().getUser_2().teacherhead, task.getStringExtra("TeacherHead"));

		// Once bought (PayWayActivity posts this), the bar goes.
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshHomeUnit));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void homeCardPickerDialogPicksUnitAndBackClosesOnlyTheDialog() throws Exception {
		login("13800000001");
		// The main screen loads the grades with their units.
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Nothing in the app creates this fragment: a plain host stands in.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeFragment home = new HomeFragment();
		// Committed and run at once so home.getView() exists before the click.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The picker comes up through the child fragment manager; its pending transactions run and
		// replies settle before the dialog is read.
		home.getView().findViewById(R.id.fl_unit).performClick();
		home.getChildFragmentManager().executePendingTransactions();
		settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.base_list);
		// Child 1 is the first unit past the grade header; picking it sets the card's label and
		// starts the map for u101.
		list.getChildAt(1).performClick();
		assertEquals("入门AB Unit 1 Hello!", ((TextView) home.getView().findViewById(R.id.tv_unit)).getText().toString());
		assertEquals("u101", nextStarted(host).getStringExtra("unitGid"));

		// Back inside the picker closes only the dialog; the host screen stays open.
		picker.findViewById(R.id.action_bar_back).performClick();
		settle();
		assertFalse(picker.isShowing());
		assertFalse(host.isFinishing());
	}
}
