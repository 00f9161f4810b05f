/*
 * Checks the homework screen that the my-teacher tab opens, in both of its kinds. A words task
 * with a recorded word can be played and handed in. A dialog task with nothing recorded is
 * refused. The static task builder is shared with TeaDubArticleActivityTest. Both tests read the
 * outcome from the homework list in the server store.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TeaTaskActivityTest extends AppTestBase {

	/** The intent of the my-teacher tab's row buttons (dialog: Index 0, words: Index 1). */
	static Intent task(int index, String unitgid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TeaTaskActivity.class);
		i.putExtra("Index", index);
		i.putExtra("UnitGID", unitgid);
		i.putExtra("UnitName", "Unit " + unitgid.substring(3));
		if (index == 0) {
			i.putExtra("UnitDialogGID", "d" + unitgid.substring(1));
		}
		i.putExtra("IsLearned", false);
		i.putExtra("TeacherName", "李老师");
		i.putExtra("TeacherHead", "");
		return i;
	}

	@Test
	public void recordedWordIsPlayedAndHandedIn() throws Exception {
		login("13800000002");
		// The user has recorded the first word of unit 1 (what WordDubAdd stores).
		JSONObject rec = new JSONObject();
		rec.put("gid", "wd-t1");
		rec.put("usergid", "10002");
		rec.put("unitgid", "u101");
		rec.put("wordgid", "wd1011");
		rec.put("path", "u/t1.mp3");
		rec.put("addtime", "2016-09-03 10:00:00");
		// The row goes into the store before the screen is built, so the screen's first load
		// already sees the first word, wd1011, as recorded.
		LoveLearnServer.store().list("wordDubs").add(rec);

		final TeaTaskActivity a = Robolectric.buildActivity(TeaTaskActivity.class, task(1, "u101")).setup().get();
		// Index 1 opens the word task, whose title is the word book.
		assertEquals("我的单词本", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		final RecyclerView words = (RecyclerView) a.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Unit u101 holds three words, so a count of 3 means the word list has loaded.
				return words.getAdapter().getItemCount() == 3;
			}
		});
		// The list is measured and laid out by hand at 480 by up to 800 so that its first row
		// exists as a child view.
		words.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		words.layout(0, 0, 480, 800);
		View first = words.getChildAt(0);
		// 已学 (learned) follows from the recording added above.
		assertEquals("已学", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
		first.performClick();
		// Tapping a learned row shows its play controls.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_play).getVisibility());

		a.findViewById(R.id.tv_submit_task).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// Handing in adds one homework row for the unit, holding the user, the teacher gid 20001
		// and ctype "2". The teacher gid comes from the server's data, since the intent carries
		// only a teacher name.
		JSONObject hw = LoveLearnServer.store().find("homework", "unitgid", "u101");
		assertEquals("10002", hw.getString("usergid"));
		assertEquals("20001", hw.getString("tgid"));
		assertEquals("2", hw.getString("ctype"));
	}

	@Test
	public void dialogHomeworkWithoutRecordingIsNotSent() throws Exception {
		login("13800000002");
		TeaTaskActivity a = Robolectric.buildActivity(TeaTaskActivity.class, task(0, "u102")).setup().get();
		settle();
		a.findViewById(R.id.tv_submit_task).performClick();
		settle();
		// The refusal is a toast. Unit u102 has no recording, and the homework list stays empty.
		assertEquals("您还没有学习,请先学习作业再提交~", ShadowToast.getTextOfLatestToast());
		assertTrue(LoveLearnServer.store().list("homework").isEmpty());
	}
}
