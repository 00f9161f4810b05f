/*
 * Checks the older MainActivity. Its book grid shows first, tab clicks hide and show fragments
 * held in one manager, and the learn tab's HomeFragment fills units from the backend and stores
 * them under HomeUnitList in the app config. With the network off, a fresh screen's home tab
 * refills from that stored copy.
 */
package com.rendaria.lovelearn.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.ui.MainActivity;
import com.rendaria.lovelearn.ui.book.BookGridFragment;

import java.util.List;
import java.util.concurrent.Callable;

import net.ixvetor.app.BaseAppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OldMainHomeTest extends AppTestBase {

	/** The older main screen (started by the host): its tabs switch; the home tab fills from UnitGet("0") and caches it. */
	@Test
	public void tabsSwitchAndHomeTabFillsUnitsAndCachesThem() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 0 is the book grid; index 1 becomes the home tab once learn is first clicked.
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		assertTrue(tabs.get(0) instanceof BookGridFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_book).getVisibility());

		main.findViewById(R.id.tab_learn).performClick();
		settle();
		tabs = main.getSupportFragmentManager().getFragments();
		// Tabs are hidden, not removed, so the same fragment objects keep their indexes.
		assertTrue(tabs.get(0).isHidden());
		final HomeFragment home = (HomeFragment) tabs.get(1);
		assertFalse(home.isHidden());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.dataList.size() > 0;
			}
		});
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.list).getVisibility());
		assertTrue(home.dataList.get(0).picture.contains("/files/unit/"));
		// Knowledge-point parts take the unit's words, with their audio under the word url.
		HomePart words = null;
		// Keeps the last part of type 1; if there is none, words stays null and the next assert
		// throws.
		for (HomePart p : home.dataList.get(0).UnitXY) {
			if (p.type == 1) {
				words = p;
			}
		}
		assertTrue(words.list.size() > 0);
		assertTrue(words.list.get(0).en_audio.contains("files/word/"));
		// The cached JSON must contain the word part's gid, so the cache holds parts and not only
		// unit names.
		String cached = BaseAppConfig.getAppConfig(main).get("HomeUnitList");
		assertTrue(cached.contains(words.gid));

		main.findViewById(R.id.tab_mine).performClick();
		settle();
		assertTrue(home.isHidden());
		main.findViewById(R.id.tab_book).performClick();
		settle();
		assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());

		// Offline, a new home tab shows the cached units.
		offline();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		offline.findViewById(R.id.tab_learn).performClick();
		settle();
		// Its network check now fails, so this tab reads HomeUnitList; its size and first picture
		// must match the online list.
		HomeFragment home2 = (HomeFragment) offline.getSupportFragmentManager().getFragments().get(1);
		assertEquals(home.dataList.size(), home2.dataList.size());
		assertEquals(home.dataList.get(0).picture, home2.dataList.get(0).picture);
		assertEquals(View.VISIBLE, home2.getView().findViewById(R.id.list).getVisibility());
	}
}
