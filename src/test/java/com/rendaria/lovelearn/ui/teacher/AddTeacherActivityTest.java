/*
 * Tests choosing a teacher: replacing an existing teacher found by phone number, adding the house
 * teacher, and refusing an unknown number. Adding and replacing both go through a confirm dialog
 * that shows the teacher found. After confirming, the test waits for the screen to finish and then
 * checks the user's tgid on the server. For a replacement it also checks the teacher link row, and
 * that the my-teacher screen beneath shows the new name.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineTeaActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddTeacherActivityTest extends AppTestBase {

	private static void waitForText(final View root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up again on every poll, so a row re-bound after a reload is
				// still read.
				return text.equals(((TextView) root.findViewById(id)).getText().toString());
			}
		});
	}

	/** The confirm dialog (TeaDialogFragment) once it shows. */
	private static Dialog confirmDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The confirm dialog is told apart from any other dialog by its tv_confirm view
				// and by being shown.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tv_confirm) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void chosenTeacherIsChangedByPhoneNumber() throws Exception {
		// The user chose 王老师 earlier (not a class teacher, so the teacher may be changed).
		LoveLearnServer.store().find("users", "gid", "10001").put("tgid", "20002");
		login("13800000001");
		MineTeaActivity mine = Robolectric.buildActivity(MineTeaActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		waitForText(root, R.id.item_name, "王老师");
		// The change button is visible only because this teacher is not a class teacher; the
		// class-teacher case hides it.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_update_tea).getVisibility());
		mine.findViewById(R.id.tv_update_tea).performClick();
		Intent i = nextStarted(mine);
		assertEquals(AddTeacherActivity.class.getName(), i.getComponent().getClassName());

		final AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class, i).setup().get();
		((EditText) add.findViewById(R.id.et_phone_num)).setText("13900000001");
		add.findViewById(R.id.tv_add_tea).performClick();
		// A number that matches a teacher opens the confirm dialog with that teacher's name.
		Dialog d = confirmDialog();
		assertEquals("李老师", ((TextView) d.findViewById(R.id.item_name)).getText().toString());
		// "确认替换" labels a replacement, while the add case in the next test shows "确认添加".
		assertEquals("确认替换", ((TextView) d.findViewById(R.id.tv_confirm)).getText().toString());
		d.findViewById(R.id.tv_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Confirming updates both the user's tgid and the teacherLinks row to the new teacher.
		assertEquals("20001", LoveLearnServer.store().find("users", "gid", "10001").getString("tgid"));
		assertEquals("20001", LoveLearnServer.store().find("teacherLinks", "usergid", "10001").getString("tgid"));
		// The my-teacher screen shows the new teacher.
		waitForText(root, R.id.item_name, "李老师");
	}

	@Test
	public void houseTeacherIsAdded() throws Exception {
		login("13800000001");
		// Built without an intent, because the house-teacher button needs no extras.
		final AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class).setup().get();
		add.findViewById(R.id.tv_add_ingtea).performClick();
		Dialog d = confirmDialog();
		assertEquals("确认添加", ((TextView) d.findViewById(R.id.tv_confirm)).getText().toString());
		d.findViewById(R.id.tv_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The house teacher has gid 20000.
		assertEquals("20000", LoveLearnServer.store().find("users", "gid", "10001").getString("tgid"));
	}

	@Test
	public void unknownTeacherAccountIsRefused() throws Exception {
		login("13800000001");
		AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class).setup().get();
		((EditText) add.findViewById(R.id.et_phone_num)).setText("13900009999");
		add.findViewById(R.id.tv_add_tea).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An unknown number only raises a toast.
				return "没有找到该老师".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown or the latest one is not a confirm dialog; in both cases
		// no link row is written.
		assertTrue(d == null || d.findViewById(R.id.tv_confirm) == null);
		assertNull(LoveLearnServer.store().find("teacherLinks", "usergid", "10001"));
	}
}
