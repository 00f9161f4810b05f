/*
 * Drives the teacher tab of the main screen. openTab logs in, waits for the grade list, switches
 * to the tab, picks the first level and waits for unit rows. Its tests then read the fragment view
 * that openTab stores in tab. They cover the teacher name and the unit rows with a playable reply,
 * the share link's parameters, the waiting panel shown without a teacher or with the house
 * teacher, and joining a class by code.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.newmain.MainActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyTeacherFragmentTest extends AppTestBase {

	/** Opens the teacher tab of the main screen and picks the first level, as the user does. */
	private View tab;

	/**
	 * The grade list is loaded before the tab is clicked; the level and base views are clicked in
	 * that order before rows appear.
	 */
	private MainActivity openTab(String account) throws Exception {
		login(account);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getGradeHomeList().size() > 0;
			}
		});
		main.findViewById(R.id.tab_teacher).performClick();
		settle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only a MyTeacherFragment's view is kept; if none were shown, tab would stay null and
			// the next click would fail.
			if (f instanceof MyTeacherFragment) {
				tab = f.getView();
			}
		}
		tab.findViewById(R.id.tv_unit_level).performClick();
		tab.findViewById(R.id.tv_base).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) tab.findViewById(R.id.base_list)).getCount() > 0;
			}
		});
		return main;
	}

	@Test
	public void levelShowsTeacherAndUnitRowsAndRowOpensHomework() throws Exception {
		MainActivity main = openTab("13800000002");
		assertEquals("李老师", ((TextView) tab.findViewById(R.id.tv_tname)).getText().toString());
		ListView list = (ListView) tab.findViewById(R.id.base_list);
		// The level holds three unit rows, with Unit 1 first.
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Unit 1", ((TextView) row.findViewById(R.id.txt_untidata)).getText().toString());
		// The teacher's reply to the dialog homework of unit 1 is there to play and share.
		assertEquals(View.VISIBLE, row.findViewById(R.id.frame_recard).getVisibility());
		assertEquals("5.0", ((TextView) row.findViewById(R.id.txt_recordtime)).getText().toString());
		// Clicking the play frame shows the progress bar on the same row view.
		row.findViewById(R.id.frame_recard).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.pb_play).getVisibility());

		// txt_check starts the homework screen with unit u101, dialog d101 and index 0 as extras.
		row.findViewById(R.id.txt_check).performClick();
		Intent i = nextStarted(main);
		assertEquals(TeaTaskActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("u101", i.getStringExtra("UnitGID"));
		assertEquals("d101", i.getStringExtra("UnitDialogGID"));
		assertEquals(0, i.getIntExtra("Index", -1));
	}

	@Test
	public void shareLinkNamesTheRowsOwnUnit() throws Exception {
		// The unit picker was last left on unit 3.
		AppContext.saveStringToSharePrefs("unitIndex", 2);
		MainActivity main = openTab("13800000002");
		ListView list = (ListView) tab.findViewById(R.id.base_list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.txt_share).performClick();
		String url = (String) OnekeyShare.getLastShare().get("url");
		// The link carries the teacher, the row's unit, the user gid 10002 and type 0.
		assertTrue(url, url.contains("tgid=20001&unitid=u101&ugid=10002&type=0"));
	}

	@Test
	public void houseTeacherShowsTheWaitingPanel() throws Exception {
		// The online request (AddTeacherFragment) made the house teacher the user's teacher.
		LoveLearnServer.store().find("users", "gid", "10001").put("tgid", "20000");
		openTab("13800000001");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ing_teacher).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.lin_teacher).getVisibility());
	}

	@Test
	public void joinClassByCodeLinksItsTeacher() throws Exception {
		openTab("13800000001");
		// A user with no teacher also sees the waiting panel, which holds the join button.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ing_teacher).getVisibility());
		tab.findViewById(R.id.txt_add).performClick();
		final Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.edit_code)).setText("100001");
		// The code is sent and a second dialog with txt_ok appears, so the wait looks for that
		// view on the latest dialog.
		code.findViewById(R.id.txt_sure).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "李老师".equals(((TextView) tab.findViewById(R.id.tv_tname)).getText().toString());
			}
		});
		// Joining stores class 30001 on the local user and links the class's teacher, 20001, on
		// the server.
		assertEquals("30001", AppContext.getInstance().getUser_2().classID);
		assertEquals("20001", LoveLearnServer.store().find("users", "gid", "10001").getString("tgid"));
	}
}
