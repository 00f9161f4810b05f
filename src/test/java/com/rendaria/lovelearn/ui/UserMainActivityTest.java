/*
 * Builds the class page's view of one student. A dub record is written straight into the server
 * store, the second seeded account logs in, MainActivity loads the dub roles, MyClassActivity
 * lists the one student, and a click on that row opens UserMainActivity. Both tests start from
 * openStudent, which returns only when the comment list has one row, mAllList is set and the
 * footer shows two role chips.
 */
package com.rendaria.lovelearn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.ui.dub.RoleSelectPlayFooter;
import com.rendaria.lovelearn.ui.newmain.MainActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserMainActivityTest extends AppTestBase {

	/** The class page's row of the student opens the student's page. */
	private UserMainActivity openStudent() throws Exception {
		// The student dubbed Tom's two lines of unit 1's dialog (what DialogDubAdd stores).
		JSONObject dub = new JSONObject();
		// usergid links the dub to the student, unitgid and dlgid to unit 1's dialog, and drgid to
		// the role; srt times the two lines back to back, from 0 to 400 ms and from 400 to 900 ms.
		dub.put("gid", "dd-t1");
		dub.put("usergid", "10002");
		dub.put("unitgid", "u101");
		dub.put("dlgid", "d101");
		dub.put("drgid", "r1");
		dub.put("srt", "[{\"dlgid\":\"l1012\",\"start_time\":\"00:00:00,000\",\"end_time\":\"00:00:00,400\"},"
				+ "{\"dlgid\":\"l1014\",\"start_time\":\"00:00:00,400\",\"end_time\":\"00:00:00,900\"}]");
		dub.put("path", "u/t1.mp3");
		dub.put("addtime", "2016-09-03 10:00:00");
		// The record goes into the store before any screen loads, so the student's page gets it on
		// its first request.
		LoveLearnServer.store().list("dialogDubs").add(dub);
		login("13800000002");
		// The main screen loads the roles.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getDubRolesMap().size() > 0;
			}
		});
		MyClassActivity cls = Robolectric.buildActivity(MyClassActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyClassActivity.class)).setup().get();
		final ListView students = (ListView) cls.findViewById(R.id.base_list);
		// The class list has to show exactly one student before its first row is clicked.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return students.getAdapter().getCount() == 1;
			}
		});
		students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
		Intent i = nextStarted(cls);
		final UserMainActivity a = Robolectric.buildActivity(UserMainActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This waits for all three loads: the one comment, the dub's lines in mAllList,
				// and the two role chips in the footer's RecyclerView.
				return ((ListView) a.findViewById(R.id.list_data)).getAdapter().getCount() == 1 && a.mAllList != null
						&& ((RoleSelectPlayFooter) a.findViewById(R.id.ll_rec_dub_all)).rec_dub_all.getAdapter().getItemCount() == 2;
			}
		});
		return a;
	}

	@Test
	public void studentsUnitTakesAndTeacherCommentShow() throws Exception {
		UserMainActivity a = openStudent();
		assertEquals("Unit 1", ((TextView) a.findViewById(R.id.txt_unit)).getText().toString());
		ListView comments = (ListView) a.findViewById(R.id.list_data);
		View row = comments.getAdapter().getView(0, null, comments);
		// The teacher's voice comment plays.
		row.findViewById(R.id.frame_recard).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.pb_play).getVisibility());
		// Tom's chip filters the dialogue to his lines and plays them.
		RecyclerView roles = ((RoleSelectPlayFooter) a.findViewById(R.id.ll_rec_dub_all)).rec_dub_all;
		// Measuring and laying the RecyclerView out by hand at 480 x 200 creates its child views,
		// so getChildAt(1), the second chip, can be clicked.
		roles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		roles.layout(0, 0, 480, 200);
		roles.getChildAt(1).performClick();
		settle();
		// Both lines stay after filtering, because the dub's role r1 spoke both of them.
		assertEquals(2, a.mAllList.size());
		// The last of the lines is played too.
		DubLevelSrt last = a.getCurPlayDubItem(1);
		assertNotNull(last);
		assertEquals("r1", last.drgid);
	}

	@Test
	public void recordedReplyToACommentIsSent() throws Exception {
		UserMainActivity a = openStudent();
		ListView comments = (ListView) a.findViewById(R.id.list_data);
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.txt_replay).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.reply_foot).getVisibility());
		View rec = a.findViewById(R.id.btn_reply_record);
		// A down event and, 100 ms later by both the wall clock and the event time, an up event on
		// the record button make a short recording before submit.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(100);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
		a.findViewById(R.id.iv_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// find returns null until a speaks entry with that replygid has been stored.
				return LoveLearnServer.store().find("speaks", "replygid", "20001") != null;
			}
		});
		// A reply to the teacher who spoke.
		JSONObject reply = LoveLearnServer.store().find("speaks", "replygid", "20001");
		assertEquals("10002", reply.getString("studentgid"));
		assertEquals("u101", reply.getString("unitgid"));
	}
}
