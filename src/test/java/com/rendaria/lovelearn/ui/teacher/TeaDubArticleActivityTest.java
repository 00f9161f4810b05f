/*
 * Follows a dialog-role homework from the task screen to the server. The task screen lists the
 * roles of a unit's dialog, and tapping a role opens the recording screen. There each of the
 * role's lines is recorded with a held touch, and the last Next becomes Upload. The test then
 * reads the dub row with its subtitle list from the store. Finally it polls the task screen, which
 * is still alive, until that role shows as recorded. The helpers send touches and lay the list out
 * by hand, because the test must do both itself.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A role of the dialog homework recorded line by line, joined and uploaded. */
public class TeaDubArticleActivityTest extends AppTestBase {

	/**
	 * Sends one event of the given action one pixel inside the view's on-screen top-left corner,
	 * so the point falls inside the view. The down time is passed as 0 and the event time as the
	 * current uptime.
	 */
	private static void touch(View v, int action) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 1, at[1] + 1, 0));
	}

	/** Holds the record button over the current card for a moment, then lets go on it. */
	private static void record(TeaDubArticleActivity a) throws Exception {
		View b = a.findViewById(R.id.btn_voice_record);
		touch(b, MotionEvent.ACTION_DOWN);
		// Keeps the button pressed for 100 ms of real time, so the up event carries a later uptime
		// than the down event.
		Thread.sleep(100);
		touch(b, MotionEvent.ACTION_UP);
		// Lets the work queued by the release run before the caller reads the counter.
		settle();
	}

	private static View row(RecyclerView list) {
		// Measures the list 480 wide and at most 800 tall, then lays it out in that box, so the
		// adapter binds rows and child 0 exists. Calling it again later re-lays the list with
		// whatever the adapter holds then.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0);
	}

	@Test
	public void roleLinesRecordedAreUploadedAndShownInTheDubTask() throws Exception {
		login("13800000002");
		// task(0, "u101") builds the dialog-homework intent, with UnitDialogGID "d" + "101" =
		// "d101", so the screen lists the roles of that dialog.
		final TeaTaskActivity task = Robolectric.buildActivity(TeaTaskActivity.class, TeaTaskActivityTest.task(0, "u101")).setup().get();
		final RecyclerView roles = (RecyclerView) task.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This unit's dialog has two roles, so a count of 2 means the role list has
				// loaded.
				return roles.getAdapter().getItemCount() == 2;
			}
		});
		final View tom = row(roles);
		// 未录制 (not recorded) is the state of a role with no dub yet.
		assertEquals("未录制", ((TextView) tom.findViewById(R.id.tv_state)).getText().toString());
		// Tapping Tom's row loads the roles (DialogRoleGet), then opens the recording screen.
		tom.findViewById(R.id.ll_root).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued, so nextStarted below can still
				// take it.
				return shadowOf(task).peekNextStartedActivity() != null;
			}
		});
		Intent i = nextStarted(task);
		assertEquals(TeaDubArticleActivity.class.getName(), i.getComponent().getClassName());
		final TeaDubArticleActivity a = Robolectric.buildActivity(TeaDubArticleActivity.class, i).setup().get();
		final TextView index = (TextView) a.findViewById(R.id.tv_index);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Frames run as time passes: the pager lays its cards out.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return "0/2".equals(index.getText().toString()) && a.mDialogCardsView.getCurrentPosition() == 0;
			}
		});
		// Tom's two lines are the cards; record the first, move on with Next, record the second.
		record(a);
		// The counter counts recorded lines out of the role's lines: after one recording it reads
		// 1/2.
		assertEquals("1/2", index.getText().toString());
		// While lines remain, btn_preview acts as Next and moves the pager on.
		a.findViewById(R.id.btn_preview).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// Waits until the pager sits on the second card and has stopped scrolling, so the
				// next recording belongs to the second line.
				return a.mDialogCardsView.getCurrentPosition() == 1 && a.mDialogCardsView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
			}
		});
		record(a);
		TextView upload = (TextView) a.findViewById(R.id.btn_preview);
		assertEquals("2/2", index.getText().toString());
		// After the last line the same button reads 上传 (upload), and tapping it sends the joined
		// recording.
		assertEquals("上传", upload.getText().toString());
		upload.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});

		// The server holds Tom's dub: the joined recording and the two lines back to back.
		JSONObject dub = LoveLearnServer.store().find("dialogDubs", "usergid", "10002");
		// The dub row names the unit, the dialog d101 and the role r1 that was recorded here.
		assertEquals("u101", dub.getString("unitgid"));
		assertEquals("d101", dub.getString("dlgid"));
		assertEquals("r1", dub.getString("drgid"));
		// srt is kept in the row as a JSON string, so it is parsed separately. Its entries are the
		// role's two lines in order, l1012 then l1014. Equal end and start times mean the second
		// clip begins where the first ends in the joined file.
		List<JSONObject> srt = JSON.parseArray(dub.getString("srt"), JSONObject.class);
		assertEquals("l1012", srt.get(0).getString("dlgid"));
		assertEquals("l1014", srt.get(1).getString("dlgid"));
		assertEquals(srt.get(0).getString("end_time"), srt.get(1).getString("start_time"));
		// The dub task reloads on RefreshTaskDub and shows Tom's role as recorded.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// row lays the list out again on every poll, so a rebound row appears. 已录制 means
				// recorded.
				return "已录制".equals(((TextView) row(roles).findViewById(R.id.tv_state)).getText().toString());
			}
		});
	}
}
