/*
 * Drives the teacher-search screen in both of its modes and checks that the picked teacher ends up
 * on the user's row in the server store. Mode 0 (addTeaType 0) fills its list from the city of a
 * test location. Mode 1 goes through a separate search screen that looks teachers up by account.
 * Both paths end in pick, which taps the add icon of a matching row and then confirms the dialog.
 * After that the activity finishes, and the test reads the user's tgid back from the store.
 */
package com.rendaria.lovelearn.ui.teacher;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SearchTeacherActivityTest extends AppTestBase {

	@After
	public void noLocation() {
		// setTestLocation is a static setting, so clearing it after every test keeps a city set by
		// one test from leaking into the next.
		AMapLocationClient.setTestLocation(null);
	}

	/** Taps the add icon of the list's row of that teacher and confirms. */
	private static void pick(ListView list, String name) throws Exception {
		// Walks every adapter position, header and footer included. Rows without an item_name view
		// are passed over by the null check. There is no break, so every row whose name matches
		// gets its add icon tapped.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			TextView n = (TextView) row.findViewById(R.id.item_name);
			if (n != null && name.equals(n.getText().toString())) {
				row.findViewById(R.id.iv_add_tea).performClick();
			}
		}
		// The confirm dialog may appear only after the click's work has run, so this polls until
		// the latest dialog is showing and holds a confirm button, and only then taps it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tv_confirm) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void teacherOfTheUsersCityIsPicked() throws Exception {
		AMapLocation here = new AMapLocation("test");
		here.setCity("北京市");
		AMapLocationClient.setTestLocation(here);
		login("13800000001");
		// Mode 0 is the same-city listing; the located city from the test location also names the
		// city tab checked below.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchTeacherActivity.class).putExtra("addTeaType", 0);
		final SearchTeacherActivity a = Robolectric.buildActivity(SearchTeacherActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.base_list);
		// Header, the two teachers of Beijing and the list footer.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four adapter items: a header, two teachers and a footer, so the count reaches 4
				// only once the city's teachers have loaded.
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		assertEquals("同城[北京市]", ((TextView) a.findViewById(R.id.tab_city)).getText().toString());
		pick(list, "王老师");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// The store row of user gid 10001 must now carry the chosen teacher's gid, 20002, in tgid.
		assertEquals("20002", LoveLearnServer.store().find("users", "gid", "10001").getString("tgid"));
	}

	@Test
	public void teacherFoundByAccountIsMadeDefault() throws Exception {
		login("13800000002");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchTeacherActivity.class).putExtra("addTeaType", 1);
		// Mode 1 shows a search button that starts SearchTeacherDialogActivity. Robolectric does
		// not launch started activities itself, so the started intent is taken with nextStarted
		// and built into an activity by hand.
		SearchTeacherActivity list = Robolectric.buildActivity(SearchTeacherActivity.class, i).setup().get();
		list.findViewById(R.id.tv_search).performClick();
		Intent next = nextStarted(list);
		final SearchTeacherDialogActivity a = Robolectric.buildActivity(SearchTeacherDialogActivity.class, next).setup().get();
		EditText search = (EditText) a.findViewById(R.id.tv_search);
		search.setText("13900000002");
		// Setting the text alone runs no query; the IME search action on the field starts the
		// lookup by account number.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = (ListView) a.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The account number matches exactly one teacher, so the search is done when one
				// row is present.
				return found.getAdapter().getCount() == 1;
			}
		});
		pick(found, "王老师");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("20002", LoveLearnServer.store().find("users", "gid", "10002").getString("tgid"));
	}
}
