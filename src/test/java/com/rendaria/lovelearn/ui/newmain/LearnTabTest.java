/*
 * Checks what MainActivity's learn tab shows for the logged-in user, and how its class entry
 * behaves, against the fixture data of LoveLearnServer. Tests seed shared preferences or change
 * the stored user before main() builds the activity, because the tab reads them during setup.
 * Joining a class goes through two dialogs, code entry then a teacher confirmation. The result is
 * checked both on AppContext's user and on the server's users record. A user who is already in a
 * class skips the dialogs and goes straight to MyClassActivity.
 */
package com.rendaria.lovelearn.ui.newmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineMessageActivity;
import com.rendaria.lovelearn.ui.MyClassActivity;
import com.rendaria.lovelearn.ui.login.UserInfoActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.bean.LLUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The learn tab of the main screen, joining a class and the class page. */
public class LearnTabTest extends AppTestBase {

	/** The main screen with its learn tab shown, as the launcher opens it for a logged-in user. */
	private MainActivity main() throws Exception {
		// The activity is settled before it is returned, so the tab's text fields are filled by
		// the time the tests read them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	@Test
	public void learnTabShowsUserGradeAndLastLearned() throws Exception {
		login("13800000001");
		// What the unit map stores when a part is tapped.
		AppContext.saveStringToSharePrefs("LAST_LEARN_UNIT", "Unit 1");
		// The type code 2 comes out on tv_lasttitle as the words label, as asserted below.
		AppContext.saveStringToSharePrefs("LAST_LEARN_TYPE", "2");
		AppContext.saveStringToSharePrefs("LAST_LEARN_TIME", "12-15 10:00");
		MainActivity main = main();
		assertEquals("小明", text(main, R.id.tv_nickname));
		// tv_class joins the grade text and the saved last unit with four spaces.
		assertEquals("入门AB(三年级四年级)    Unit 1", text(main, R.id.tv_class));
		assertEquals("上次学习到：单词", text(main, R.id.tv_lasttitle));
		assertEquals("结束时间： 12-15 10:00", text(main, R.id.tv_endtime));

		// The right-hand action bar button opens messages and the avatar opens the user's profile.
		main.findViewById(R.id.base_root_right).performClick();
		assertEquals(MineMessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.iv_avator).performClick();
		assertEquals(UserInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void learnTabShowsUserWithoutGrade() throws Exception {
		login("13800000001");
		LLUser user = AppContext.getInstance().getUser_2();
		user.grade = "";
		// The changed user is set back on AppContext before main() is built, so the tab reads the
		// empty grade.
		AppContext.getInstance().setUser(user);
		MainActivity main = main();
		// An empty grade shows the not-chosen label; the unit part after the four spaces is empty
		// here because this test saves no last unit.
		assertEquals("未选择    ", text(main, R.id.tv_class));
	}

	@Test
	public void joiningClassByCodeKeepsClassAndOpensClassPage() throws Exception {
		login("13800000001");
		final MainActivity main = main();
		// This user has no class yet, so the class entry opens the join dialog instead of the
		// class page.
		main.findViewById(R.id.lin_class).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.edit_code)).setText("100001");
		join.findViewById(R.id.txt_sure).performClick();
		// The code lookup is a server call; the teacher confirmation dialog is recognised by its
		// txt_ok button.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok) != null;
			}
		});
		Dialog teacher = ShadowDialog.getLatestDialog();
		assertEquals("李老师", text(teacher.getWindow().getDecorView(), R.id.txt_name));
		assertEquals("阳光小学", text(teacher.getWindow().getDecorView(), R.id.txt_schoolname));
		teacher.findViewById(R.id.txt_ok).performClick();
		// Confirming sends the join request; the class page is started only when that request
		// answers, hence the poll for a started activity.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		assertEquals(MyClassActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// The new class id is kept both on the in-memory user and in the server's record for user
		// 10001.
		assertEquals("30001", AppContext.getInstance().getUser_2().classID);
		JSONObject stored = LoveLearnServer.store().find("users", "gid", "10001");
		assertEquals("30001", stored.getString("classID"));
	}

	@Test
	public void wrongClassCodeIsRefused() throws Exception {
		login("13800000001");
		MainActivity main = main();
		main.findViewById(R.id.lin_class).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.edit_code)).setText("999999");
		join.findViewById(R.id.txt_sure).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("班级号不存在", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the code dialog, which has no txt_ok, so no teacher dialog
		// appeared.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		// The refused code leaves the user's class id empty.
		assertEquals("", AppContext.getInstance().getUser_2().classID);
	}

	@Test
	public void classMemberOpensClassPageWithTeacherAndStudents() throws Exception {
		login("13800000002");
		MainActivity main = main();
		main.findViewById(R.id.lin_class).performClick();
		// This user is already in a class, so the class entry starts MyClassActivity directly.
		Intent i = nextStarted(main);
		assertEquals(MyClassActivity.class.getName(), i.getComponent().getClassName());
		final MyClassActivity cls = Robolectric.buildActivity(MyClassActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list fills only when the class request answers; the header fields are read
				// after that.
				return ((ListView) cls.findViewById(R.id.base_list)).getAdapter().getCount() > 0;
			}
		});
		assertEquals("李老师", text(cls, R.id.tv_tname));
		assertEquals("100001", text(cls, R.id.txt_classno));
		// txt_pnum shows the number of students in the class, one in the fixture.
		assertEquals("1", text(cls, R.id.txt_pnum));
		assertTrue(text(cls, R.id.tv_school).startsWith("阳光小学"));
	}
}
