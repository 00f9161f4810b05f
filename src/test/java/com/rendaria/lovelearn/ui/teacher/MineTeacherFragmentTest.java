/*
 * Checks that a teacher message opens its unit in homework. The homework screen is opened on unit
 * 2 first, then the my-teacher screen on top of it. Clicking the single message closes the
 * my-teacher screen and switches the homework screen beneath to unit 1, whose reply panel then
 * appears. The user here has a class teacher, so the change button stays hidden.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineTeaActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineTeacherFragmentTest extends AppTestBase {

	@Test
	public void teacherMessageOpensItsUnitInHomework() throws Exception {
		login("13800000002");
		// Homework of unit 2 is open beneath; the host then shows the my-teacher screen.
		final TeaTaskActivity task = Robolectric.buildActivity(TeaTaskActivity.class, TeaTaskActivityTest.task(0, "u102")).setup().get();
		settle();
		// Unit 2 has no reply, so the panel starts hidden, and the later check proves that the
		// click changed it.
		assertEquals(View.GONE, task.findViewById(R.id.lin_pinl).getVisibility());
		final MineTeaActivity mine = Robolectric.buildActivity(MineTeaActivity.class).setup().get();
		final ListView msgs = (ListView) mine.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The user has exactly one teacher message.
				return msgs.getCount() == 1;
			}
		});
		assertEquals("李老师", ((TextView) mine.findViewById(R.id.item_name)).getText().toString());
		// A class teacher cannot be changed.
		assertEquals(View.GONE, mine.findViewById(R.id.tv_update_tea).getVisibility());

		// Clicking the message row both finishes the my-teacher screen and changes the homework
		// screen's unit label to start with "Unit 1".
		msgs.getAdapter().getView(0, null, msgs).performClick();
		assertTrue(mine.isFinishing());
		assertTrue(((TextView) task.findViewById(R.id.btn_right2)).getText().toString().startsWith("Unit 1"));
		// Unit 1's dialog homework has the teacher's reply.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.findViewById(R.id.lin_pinl).getVisibility() == View.VISIBLE;
			}
		});
	}
}
