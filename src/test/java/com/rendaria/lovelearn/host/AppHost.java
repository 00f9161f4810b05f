/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER in the app's own
 * package, starts it under Robolectric, and walks forward. It goes through the guide pager if one
 * is shown, then through up to eight activities started one after another, filling and submitting
 * the login form on any screen that has btn_login, and finally clicks the main screen's two tabs.
 * After each start or step, snap draws the decor view into a bitmap and writes a numbered PNG.
 * Native graphics mode is what makes that drawing produce real pixels.
 */
package com.rendaria.lovelearn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host run (README): launches the manifest's launcher against the backend
 * replacement, moves through the screens it opens and writes a PNG of each to target/screens/.
 * Not one of the tests: surefire runs it only when named with -Dtest=AppHost.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void run() throws Exception {
		screens.mkdirs();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The first match is used; with no launcher activity, found.get(0) throws.
		launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);

		Activity activity = start(launch);
		// The guide pager: go to its last page, where the OK button opens the main screen.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		if (pager != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			settle();
			snap(activity);
			activity.findViewById(R.id.pager_ok).performClick();
		}
		// Follow each screen that the last one opened; the login screen logs the seeded user in.
		for (int i = 0; i < 8; i++) {
			// The walk makes at most eight hops and stops at the first screen that started
			// nothing.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = start(next);
			// After the login click, settle lets the login reply arrive, so the screen it starts
			// is picked up on the next pass.
			if (activity.findViewById(R.id.btn_login) != null) {
				((EditText) activity.findViewById(R.id.edit_account)).setText("13800000001");
				((EditText) activity.findViewById(R.id.edit_passwd)).setText("123456");
				snap(activity);
				activity.findViewById(R.id.btn_login).performClick();
				settle();
			}
		}
		// The main screen's other tabs.
		for (int tab : new int[] { R.id.tab_teacher, R.id.tab_mine }) {
			if (activity.findViewById(tab) != null) {
				activity.findViewById(tab).performClick();
				settle();
				snap(activity);
			}
		}
	}

	private Activity start(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		snap(a);
		return a;
	}

	private void snap(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// Falls back to 480 x 800 when the decor view has not been laid out yet.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// Files are named from a running counter and the activity's class, e.g.
		// 03-LoginActivity.png, so they sort in the order the screens were visited.
		File f = new File(screens, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen: " + f);
	}
}
