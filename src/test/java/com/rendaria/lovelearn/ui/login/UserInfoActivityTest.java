/*
 * Edits a logged-in user's profile through UserInfoActivity and the screens it opens. These are a
 * sex dialog, the SelectGradeFragment dialog, a camera picture, the province, city and district
 * chain, and a school list. Each child activity is built from the intent the previous one started,
 * so next must be called in the order the screens open. Saving must finish with RESULT_OK, write
 * every field to the server's user row and keep the returned school on the app user. A second save
 * must send the same address text.
 */
package com.rendaria.lovelearn.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.ProvinceActivity;
import com.rendaria.lovelearn.ui.ProvinceAreaActivity;
import com.rendaria.lovelearn.ui.ProvinceCityActivity;
import com.rendaria.lovelearn.ui.SchoolListActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Editing the profile: sex, grade, picture, city, school; save keeps the returned user. */
public class UserInfoActivityTest extends AppTestBase {

	/** Taps row position of the list with the given id, once the list holds that many rows. */
	private static void tapRow(Activity a, int id, final int position) throws Exception {
		// Rows load asynchronously, so the tap waits until the requested position exists.
		final ListView list = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > position;
			}
		});
		// The row view comes from the adapter so the click gets a real view, and the position is
		// also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * The started intent is checked against the expected class before it is built, so a wrong
	 * screen fails here and not at a later cast.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = nextStarted(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Returns a new UserInfoActivity, so the next save starts from what this one stored.
	 */
	private static UserInfoActivity saveAndReopen(final UserInfoActivity info) throws Exception {
		info.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		return Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
	}

	@Test
	public void profileEditsAreSavedAndTheAddressKeepsItsText() throws Exception {
		login("13800000001");
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();
		((EditText) info.findViewById(R.id.edit_nickname)).setText("小亮");
		((EditText) info.findViewById(R.id.edit_sign)).setText("hello");

		info.findViewById(R.id.tv_sex).performClick();
		// Item 1 of the sex dialog ends up stored as sex "2".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

		// Grade: SelectGradeFragment over GradeGet.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grade dialog lists AppContext.mGradeList, which fills in the background, so
				// it must hold all four grades before the dialog opens.
				return AppContext.mGradeList.size() == 4;
			}
		});
		info.findViewById(R.id.tv_grade).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment grades = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("SelectGradeFragment");
		ListView gradeList = (ListView) grades.getDialog().findViewById(R.id.grade_list);
		// Position 2 of the grade list ends up stored as grade "3". The click passes a null view.
		gradeList.performItemClick(null, 2, 2);

		// Picture: the camera's bitmap becomes the thumbnail.
		info.findViewById(R.id.ll_avator).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera answers with a bitmap in the "data" extra. After the save, the stored picture
		// path starts with files/user/u/.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

		// City: province, city, district over assets/china.json.
		info.findViewById(R.id.lin_city).performClick();
		ProvinceActivity province = next(info, ProvinceActivity.class);
		tapRow(province, R.id.base_list, 0);
		ProvinceCityActivity city = next(province, ProvinceCityActivity.class);
		tapRow(city, R.id.base_list, 0);
		ProvinceAreaActivity area = next(city, ProvinceAreaActivity.class);
		tapRow(area, R.id.base_list, 0);
		// Picking a district closes all three chooser screens.
		assertTrue(province.isFinishing() && city.isFinishing() && area.isFinishing());

		// School of that area.
		info.findViewById(R.id.lin_school).performClick();
		SchoolListActivity school = next(info, SchoolListActivity.class);
		// The school list is offered for the chosen area. Its first row ends up stored as
		// schoolgid s1101011.
		tapRow(school, R.id.base_list, 0);

		UserInfoActivity again = saveAndReopen(info);
		JSONObject u = LoveLearnServer.store().find("users", "gid", "10001");
		assertEquals("小亮", u.getString("nickname"));
		assertEquals("hello", u.getString("signature"));
		assertEquals("2", u.getString("sex"));
		assertEquals("3", u.getString("grade"));
		// The address joins province, city and district with two spaces. For example, the three
		// picked names become one string with two spaces between each pair.
		assertEquals("北京市  北京市  东城区", u.getString("address"));
		assertEquals("110101", u.getString("areacode"));
		assertEquals("s1101011", u.getString("schoolgid"));
		assertTrue(u.getString("picture").startsWith("files/user/u/"));
		// The school name comes from the user the save returned and is kept on the app user.
		assertEquals("阳光小学", AppContext.getInstance().getUser_2().school);

		// Saving again sends the same address, not a longer one.
		saveAndReopen(again);
		assertEquals("北京市  北京市  东城区", LoveLearnServer.store().find("users", "gid", "10001").getString("address"));
	}
}
