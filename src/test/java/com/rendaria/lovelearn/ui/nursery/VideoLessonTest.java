/*
 * Covers the micro-lesson and lecture-teacher screens. These include collecting, sharing and
 * commenting, the local history table, and the visit record that the fake server's "accRecords"
 * table receives once a detail screen is torn down. Helpers poll fragments for a loaded list, poll
 * the server store for a record, and scan the history table. Each test logs in (or deliberately
 * does not) before building its first screen, because collects, comments and records are keyed to
 * the logged-in user's gid 10001. The isTinyOrEx extra decides the record kind: 0 gives type "1",
 * 1 gives type "2", and a lecture teacher gives "3".
 */
package com.rendaria.lovelearn.ui.nursery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.HistoryInfo;
import com.rendaria.lovelearn.db.LLDbManager;
import com.rendaria.lovelearn.ui.TeacherClassActivity;
import com.rendaria.lovelearn.ui.TeacherClassDetailsActivty;
import com.rendaria.lovelearn.ui.TinyDetailsActivty;
import com.rendaria.lovelearn.ui.fragment.CommentListFragment;
import com.rendaria.lovelearn.ui.fragment.TinyClassFragment;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoLessonTest extends AppTestBase {

	/** The ListView of the first shown fragment of this class that has at least rows rows. */
	private static ListView list(final FragmentActivity a, final Class<?> type, final int rows) throws Exception {
		// The one-element array lets the anonymous Callable hand its match back, because it can
		// only read final locals.
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : a.getSupportFragmentManager().getFragments()) {
					// Fragments whose view is not yet created are skipped; any fragment of the
					// given type may match, so Fragment.class accepts the first list-bearing
					// fragment.
					if (type.isInstance(f) && f.getView() != null) {
						found[0] = (ListView) f.getView().findViewById(R.id.base_list);
						// The adapter count must reach rows, so callers can wait for data rather
						// than for an empty list.
						if (found[0].getAdapter().getCount() >= rows) {
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static void waitForRecord(final String type, final String gid) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The record is written asynchronously, so this polls the store until a row with
				// both the type and the gid exists.
				return !LoveLearnServer.store().filter("accRecords", "type", type, "gid", gid).isEmpty();
			}
		});
	}

	/** Whether the local history table holds this item with this kind (lx). */
	private static boolean inHistory(String gid, int lx) {
		// The whole table is scanned; a row matches only when both gid and kind agree, so a lesson
		// saved with another kind does not count.
		for (HistoryInfo h : LLDbManager.getInstance().getHistoryInfoList()) {
			if (gid.equals(h.lygid) && h.lx == lx) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isTinyOrEx 0 opens a micro lesson and 1 an excellent lesson, and the value is carried into
	 * the visit record type.
	 */
	private static Intent tinyIntent(int isTinyOrEx, String gid) {
		// As UIHelper.showTinyDetailsActivty(Activity, isTinyOrEx, gid) builds it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TinyDetailsActivty.class);
		i.putExtra("gid", gid);
		i.putExtra("isTinyOrEx", isTinyOrEx);
		return i;
	}

	@Test
	public void lessonDetailsCollectShareHistoryAndVisitRecord() throws Exception {
		login("13800000001");
		// Login comes first so the collect rows below carry usergid 10001.
		ActivityController<TinyDetailsActivty> c = Robolectric.buildActivity(TinyDetailsActivty.class, tinyIntent(0, "w01")).setup();
		final TinyDetailsActivty a = c.get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView t = (TextView) a.findViewById(R.id.tv_title);
				return t != null && "微课1：问候".equals(t.getText().toString());
			}
		});
		// The history row of kind 1 is expected once the lesson's title has loaded, without any
		// click.
		assertTrue(inHistory("w01", 1));

		// The first click selects the button and creates a collect row of type "1"; the second
		// click deselects it and removes that row, so collect works as a toggle.
		a.findViewById(R.id.ll_collect).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.ll_collect).isSelected();
			}
		});
		JSONObject collect = LoveLearnServer.store().filter("collects", "usergid", "10001", "gid", "w01").get(0);
		assertEquals("1", collect.getString("type"));
		a.findViewById(R.id.ll_collect).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !a.findViewById(R.id.ll_collect).isSelected();
			}
		});
		assertTrue(LoveLearnServer.store().filter("collects", "usergid", "10001", "gid", "w01").isEmpty());

		// Sharing takes its title from the lesson name and its text from the lesson's description
		// line.
		a.findViewById(R.id.ll_share).performClick();
		assertEquals("微课1：问候", OnekeyShare.getLastShare().get("title"));
		assertEquals("微课第1讲", OnekeyShare.getLastShare().get("text"));

		// The visit record is expected only after pause, stop and destroy, so the lifecycle must
		// run to its end before waiting.
		c.pause().stop().destroy();
		waitForRecord("1", "w01");
	}

	@Test
	public void commentNeedsTextAndLoginThenShows() throws Exception {
		// No login here, so the first send with text must route to the login screen.
		TinyDetailsActivty a = Robolectric.buildActivity(TinyDetailsActivty.class, tinyIntent(0, "w01")).setup().get();
		// At least two rows are awaited so the comment input and send button exist inside the list
		// before they are looked up.
		ListView comments = list(a, CommentListFragment.class, 2);
		EditText input = (EditText) comments.findViewById(R.id.album_comment_content_et);
		View send = comments.findViewById(R.id.album_comment_send_btn);
		// An empty input is refused with a toast before any login check.
		send.performClick();
		assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
		// Logged out: the login screen opens and the text stays.
		input.setText("讲得清楚");
		send.performClick();
		assertEquals("com.rendaria.lovelearn.ui.login.LoginActivity", nextStarted(a).getComponent().getClassName());
		// The typed text survives the trip to the login screen, so the same send can be repeated
		// after login.
		assertEquals("讲得清楚", input.getText().toString());

		login("13800000001");
		send.performClick();
		final ListView l = comments;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The new comment is expected at adapter position 1, and it is the second stored
				// comment for w01, after the one already present.
				View row = l.getAdapter().getView(1, null, l);
				TextView t = (TextView) row.findViewById(R.id.item_content);
				return t != null && "讲得清楚".equals(t.getText().toString());
			}
		});
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
		assertEquals("10001", LoveLearnServer.store().filter("comments", "lygid", "w01").get(1).getString("usergid"));
	}

	@Test
	public void lectureTeacherOpensChaptersAndIsCollected() throws Exception {
		login("13800000001");
		TeacherClassActivity host = Robolectric.buildActivity(TeacherClassActivity.class).setup().get();
		// Fragment.class matches any fragment, so the first shown list with two rows is taken.
		ListView teachers = list(host, Fragment.class, 2);
		// Passing the header count clicks the first data row whatever headers the list has.
		clickRow(teachers, teachers.getHeaderViewsCount());
		Intent i = nextStarted(host);
		assertEquals(TeacherClassDetailsActivty.class.getName(), i.getComponent().getClassName());
		assertEquals("lt1", i.getStringExtra("gid"));
		// Opening a lecture teacher writes a history row of kind 2, already at the click and
		// before the details screen exists.
		assertTrue(inHistory("lt1", 2));

		ActivityController<TeacherClassDetailsActivty> c = Robolectric.buildActivity(TeacherClassDetailsActivty.class, i).setup();
		final TeacherClassDetailsActivty d = c.get();
		// The chapters page lists the teacher's three lessons; a chapter plays.
		((android.support.v4.view.ViewPager) d.findViewById(R.id.base_pager)).setCurrentItem(1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView l = (ListView) d.findViewById(R.id.base_list);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 3;
			}
		});
		// A collect row of type "2" is expected without any collect click.
		assertEquals("2", LoveLearnServer.store().filter("collects", "usergid", "10001", "gid", "lt1").get(0).getString("type"));
		c.pause().stop().destroy();
		// A lecture teacher's visit record has type "3".
		waitForRecord("3", "lt1");
	}

	@Test
	public void excellentLessonListKeepsItsKindIntoTheVisitRecord() throws Exception {
		login("13800000001");
		// TinyClassFragment has no screen of its own: a plain host shows it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, TinyClassFragment.newInstance(1, "1", "4", "1")).commit();
		ListView lessons = list(host, TinyClassFragment.class, 2);
		assertEquals("优课2：颜色", ((TextView) lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.item_name)).getText().toString());
		clickRow(lessons, lessons.getHeaderViewsCount());
		Intent i = nextStarted(host);
		// The excellent-lesson list opens details with isTinyOrEx 1.
		assertEquals(1, i.getIntExtra("isTinyOrEx", 0));
		ActivityController<TinyDetailsActivty> c = Robolectric.buildActivity(TinyDetailsActivty.class, i).setup();
		// settle() runs before teardown so the details screen has finished loading first.
		settle();
		c.pause().stop().destroy();
		waitForRecord("2", "y02");
		// Only a type "2" record may exist, so the kind from the list survived into the record.
		assertFalse(LoveLearnServer.store().filter("accRecords", "type", "1").size() > 0);
	}
}
