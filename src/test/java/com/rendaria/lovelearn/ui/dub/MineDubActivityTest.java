/*
 * Robolectric tests of the user's own dub screens: DubArticleActivity opened through UIHelper, and
 * MineDubActivity for a logged-in user whose teacher is 20001. open() seeds a dialog dub by user
 * 10002, logs in and loads the units before starting the screen, so each MineDubActivity test
 * begins with one stored dub of unit u101. Intents come from UIHelper called on a bare host
 * Activity, and the test then builds each target activity by hand.
 */
package com.rendaria.lovelearn.ui.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.dialog.DubArticleActivity;
import com.rendaria.lovelearn.ui.teacher.TeaDubArticleActivity;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MineDubActivityTest extends AppTestBase {

	@Test
	public void articleFromItsHelperListensToTheDialog() throws Exception {
		login("13800000001");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Passes dialog d101, its audio file name, the title and the unit name; the header later
		// shows the title.
		UIHelper.showDubArticle(host, "d101", "d101.mp3", "Hello!", "Unit 1");
		final DubArticleActivity a = Robolectric.buildActivity(DubArticleActivity.class, nextStarted(host)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ll_load is hidden once the lines have loaded; five rows are then listed.
				return a.findViewById(R.id.ll_load).getVisibility() == View.GONE;
			}
		});
		assertEquals("Hello!", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		assertEquals(5, ((ListView) a.findViewById(R.id.base_list)).getAdapter().getCount());
		final View play = a.findViewById(R.id.iv_play);
		play.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The play button turns selected once playback starts.
				return play.isSelected();
			}
		});
	}

	/** The second seeded user (teacher 20001) with a dub of unit u101, the roles and the grades loaded as the main screen does. */
	static MineDubActivity open() throws Exception {
		// The seeded dub belongs to user 10002, and the second login is the one expected to see
		// it.
		DubSeed.dialogDub("10002");
		login("13800000002");
		loadUnits();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showMineDubActivity(host, "");
		return Robolectric.buildActivity(MineDubActivity.class, nextStarted(host)).setup().get();
	}

	@Test
	public void myPracticePlaysMyTakesOpensARoleAndSendsItToTheTeacher() throws Exception {
		final MineDubActivity m = open();
		// btn_right2 shows the unit selector, preset to u101. Confirming loads that unit's five
		// dialog cards.
		m.findViewById(R.id.btn_right2).performClick();
		UnitSelectLayout units = (UnitSelectLayout) m.findViewById(R.id.rl_unit);
		assertEquals(View.VISIBLE, units.getVisibility());
		assertEquals("u101", units.mUnit.gid);
		units.tv_confirm.performClick();
		final RecyclerView cards = (RecyclerView) m.findViewById(R.id.dialog_cards);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getAdapter().getItemCount() == 5;
			}
		});
		// Tom's first line plays from my take, 0 s to 2 s of it.
		assertTrue(m.mSrtData.get(1).path.endsWith("files/dub/d101.mp3"));
		// mSrtData index 1 is Tom's first line, taken from the seeded take's d101.mp3. The cards
		// are laid out at 4800 by 800 so that card 1's holder exists.
		cards.measure(0, 0);
		cards.layout(0, 0, 4800, 800);
		cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.course_dialog_card_play_record).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.mMediaPlayer != null && m.mMediaPlayer.isPlaying();
			}
		});
		// The role popup: Lily has no take; her status opens the teacher-homework dubbing of her role.
		m.findViewById(R.id.tv_unit_name).performClick();
		// The role popup is the application's latest PopupWindow. It lists two roles, and Lily at
		// index 1 shows the not-recorded label.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView roles = (ListView) pop.getContentView().findViewById(R.id.listView);
		assertEquals(2, roles.getAdapter().getCount());
		View lily = roles.getAdapter().getView(1, null, roles);
		assertEquals("未录制", ((TextView) lily.findViewById(R.id.tv_updata)).getText().toString());
		lily.findViewById(R.id.tv_updata).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(m).peekNextStartedActivity() != null;
			}
		});
		Intent tea = nextStarted(m);
		assertEquals(TeaDubArticleActivity.class.getName(), tea.getComponent().getClassName());
		// The teacher dubbing receives role r2, which is Lily's.
		assertEquals("r2", tea.getStringExtra("roleDubId"));
		// Preview sends the unit's practice to the teacher.
		m.findViewById(R.id.btn_preview).performClick();
		// Preview stores one homework record, for teacher 20001 and unit u101.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LoveLearnServer.store().list("homework").size() == 1;
			}
		});
		JSONObject hw = LoveLearnServer.store().list("homework").getJSONObject(0);
		assertEquals("20001", hw.getString("tgid"));
		assertEquals("u101", hw.getString("unitgid"));
	}

	@Test
	public void onlyANewTeacherChangesTheUsersTeacher() throws Exception {
		open();
		// The refresh and upload events must leave the teacher unchanged; settle runs their
		// handlers before the check.
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshMineView));
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.UploadDubSuccess));
		settle();
		assertEquals("20001", AppContext.getInstance().getUser_2().tgid);
		// Only RefreshTea carrying a new teacher id, here 20002, changes the cached user's tgid.
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, "20002"));
		settle();
		assertEquals("20002", AppContext.getInstance().getUser_2().tgid);
	}
}
