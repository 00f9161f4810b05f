/*
 * Opens a knowledge-point detail from a plain host activity and waits for its pager to hold four
 * pages. It then steps through them: it plays a dialogue line, picks one option and moves to the
 * last page. On the in-process server it expects an openParts row for sort 3 and exactly one type
 * 2 learn record for the unit, with truenum 1. The result page must show the same right-answer
 * count.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KnowPointTest extends AppTestBase {

	@Test
	public void knowledgePointPlaysALineSendsTheScoreOnceAndOpensTheNextPart() throws Exception {
		login("13800000001");
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		// UIHelper starts the detail screen with an intent. nextStarted picks that intent up, and
		// the detail activity is built from it, so the extras reach it unchanged.
		UIHelper.showKnowPointDetail(map, "u101", "k101", 2, AppContext.getInstance().getBaseURLs().duburl + "d101.mp3");
		final KnowPointDetailActivity kp = Robolectric.buildActivity(KnowPointDetailActivity.class, nextStarted(map)).setup().get();
		final ViewPager pager = (ViewPager) kp.findViewById(R.id.pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 4;
			}
		});
		assertTrue(((TextView) kp.findViewById(R.id.tv_introduce)).getText().toString().startsWith("1,打招呼"));
		kp.findViewById(R.id.tv_start).performClick();
		settle();

		// A dialogue line plays its segment of the downloaded dialogue.
		ListView lines = (ListView) page(pager, 0).findViewById(R.id.base_list);
		// The child index skips the header rows, so the click lands on the first real dialogue
		// line.
		lines.getChildAt(lines.getHeaderViewsCount()).performClick();
		settle();
		assertTrue(kp.isPlaySysSrt);
		assertTrue(kp.mMediaPlayer.isPlaying());

		// Two taps on next move from page 0 to page 2. The page check runs before settle, so the
		// page change must be immediate.
		kp.findViewById(R.id.tv_next).performClick();
		kp.findViewById(R.id.tv_next).performClick();
		assertEquals(2, pager.getCurrentItem());
		settle();
		ListView options = (ListView) page(pager, 2).findViewById(R.id.base_list);
		// The options list is measured and laid out by hand at 1000 by 2000 pixels, because a
		// ListView that was never laid out has no child views to click.
		options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		options.layout(0, 0, 1000, 2000);
		options.getChildAt(0).performClick();
		kp.findViewById(R.id.tv_next).performClick();
		assertEquals(3, pager.getCurrentItem());
		// The open-part row is written after a server round trip, so the test waits for it before
		// counting learn records.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !LoveLearnServer.store().filter("openParts", "unitgid", "u101", "sort", "3").isEmpty();
			}
		});
		settle();
		// After settle has let pending work run, a count of exactly one shows that the score is
		// sent only once.
		assertEquals(1, LoveLearnServer.store().filter("learnRecords", "unitgid", "u101", "type", "2").size());
		assertEquals("1", LoveLearnServer.store().filter("learnRecords", "unitgid", "u101", "type", "2").get(0).getString("truenum"));
		assertEquals("1", ((TextView) page(pager, 3).findViewById(R.id.tv_rightnum)).getText().toString());
	}

	/**
	 * instantiateItem returns the page's fragment and creates it if needed. finishUpdate then
	 * commits the adapter's pending transaction, so the fragment has a view to search.
	 */
	private static View page(ViewPager pager, int index) {
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
		pager.getAdapter().finishUpdate(pager);
		return f.getView();
	}
}
