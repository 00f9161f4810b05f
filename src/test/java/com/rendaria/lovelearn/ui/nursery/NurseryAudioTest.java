/*
 * Exercises the nursery screens: the school page with prices and directories, the audio list, the
 * full player with lyrics, and the lock on rows that have not been paid for. Pages are fragments
 * that carry a classType argument; pageList() finds the one wanted and waits until its list has
 * rows. nextPage() grows a list by tapping its footer. Rows from the eleventh on stay locked until
 * the test API records a purchase for the grade, after which a newly built list shows them open.
 */
package com.rendaria.lovelearn.ui.nursery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.music.lrc.LyricView;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.NurseryDetailsActivity;
import com.rendaria.lovelearn.ui.NurseryListActivity;
import com.rendaria.lovelearn.ui.NurserySchoolActivity;
import com.rendaria.lovelearn.ui.fragment.NuresListFragment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NurseryAudioTest extends AppTestBase {

	/** The list of the page of this class type (of grade 1) once it holds rows and, for the audio list, its NurseryInfo. */
	private static ListView pageList(final FragmentActivity a, final String classType) throws Exception {
		// A one-slot array carries the found list out of the anonymous Callable.
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : a.getSupportFragmentManager().getFragments()) {
					// Every fragment with a view in these activities is expected to carry
					// arguments; the audio-list fragment also has to carry its NurseryInfo before
					// it counts as ready.
					if (f != null && f.getView() != null && classType.equals(f.getArguments().getString("classType"))
							&& (!(f instanceof NuresListFragment) || f.getArguments().getSerializable("NurseryInfo") != null)) {
						found[0] = (ListView) f.getView().findViewById(R.id.base_list);
						// The count has to exceed one because the footer that nextPage() taps is
						// itself an adapter item.
						return found[0].getAdapter().getCount() > 1;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Taps the footer, which loads the next page, and waits for its rows. */
	private static void nextPage(final ListView list) throws Exception {
		// The count is captured before the tap so the wait can tell when the next page's rows
		// arrive.
		final int count = list.getAdapter().getCount();
		// The last adapter position is the footer; with a HeaderViewListAdapter, getView there
		// returns the footer view itself, so the click reaches its listener.
		list.getAdapter().getView(count - 1, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > count;
			}
		});
	}

	@Test
	public void schoolShowsPriceAndDirectoryAndOpensGradeList() throws Exception {
		final NurserySchoolActivity a = Robolectric.buildActivity(NurserySchoolActivity.class).setup().get();
		// The price pager shows the first grade's price once getyey answers.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View p = a.findViewById(R.id.tv_price);
				// The price view has to be both shown and holding the first grade's price, so the
				// wait ends only after the answer has been bound.
				return p != null && p.isShown() && "现价99.00元".equals(((TextView) p).getText().toString());
			}
		});
		// The small class's directory lists its first category (classtype 90).
		a.findViewById(R.id.iv_small_directory).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nd_directory).getVisibility());
		ListView dir = pageList(a, "90");
		assertEquals("1动画 1", text(dir.getAdapter().getView(0, null, dir), R.id.item_name));
		a.findViewById(R.id.btn_small_book).performClick();
		Intent i = nextStarted(a);
		assertEquals(NurseryListActivity.class.getName(), i.getComponent().getClassName());
		// The small class's book button opens the list for grade type 1.
		assertEquals(1, i.getIntExtra("gradeType", 0));
	}

	@Test
	public void directoryPagesComeBackWhenTheScreenIsRecreated() throws Exception {
		ActivityController<NurserySchoolActivity> c = Robolectric.buildActivity(NurserySchoolActivity.class).setup();
		c.get().findViewById(R.id.iv_small_directory).performClick();
		pageList(c.get(), "90");
		// After recreation the directory page is found again with the same first row, so the
		// restored page keeps its classType and reloads its list.
		ListView dir = pageList(c.recreate().get(), "90");
		assertEquals("1动画 1", text(dir.getAdapter().getView(0, null, dir), R.id.item_name));
	}

	@Test
	public void listPlaysRowAndOpensPlayerWithLyrics() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NurseryListActivity.class);
		intent.putExtra("gradeType", 1);
		final NurseryListActivity a = Robolectric.buildActivity(NurseryListActivity.class, intent).setup().get();
		ListView list = pageList(a, "91");
		// The first page holds ten rows once the footer is left out.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		clickRow(list, 1);
		assertEquals("ABC Song", text(a.getWindow().getDecorView(), R.id.tv_curmiscname));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pause button becomes visible once playback has actually started.
				return a.findViewById(R.id.player_btn_pause).getVisibility() == View.VISIBLE;
			}
		});
		// The now-playing name opens the full player with the free part of the list.
		a.findViewById(R.id.tv_curmiscname).performClick();
		Intent i = nextStarted(a);
		assertEquals(NurseryDetailsActivity.class.getName(), i.getComponent().getClassName());
		// All ten rows of the free part are handed over, and the index of the tapped row, 1, goes
		// with them.
		assertEquals(10, ((ArrayList<?>) i.getSerializableExtra("MediaItemList")).size());
		assertEquals(1, i.getIntExtra("CurPlayIndex", -1));

		// The lifecycle is driven step by step, rather than with setup(), so a pause can be placed
		// before the first resume.
		ActivityController<NurseryDetailsActivity> c = Robolectric.buildActivity(NurseryDetailsActivity.class, i)
				.create().start().postCreate(null);
		// Paused at once, so that the one-second track does not run on to the next while the lyrics load.
		c.get().pause();
		NurseryDetailsActivity d = c.resume().visible().get();
		assertEquals("ABC Song", text(d.getWindow().getDecorView(), R.id.head_title));
		// getqpypz's lines (at 0 s and 2 s) follow the title line.
		final LyricView lyrics = (LyricView) d.findViewById(R.id.mp_lyric);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The time is set again on every poll because the lyrics may load after the player
				// opens; 2500 ms falls after the 2 s line, which is index 2 once the title line at
				// index 0 and the 0 s line at index 1 come before it.
				lyrics.setCurrentTime(2500);
				return lyrics.getCurrentIndex() == 2;
			}
		});
	}

	@Test
	public void eleventhRowStaysLockedUntilPaid() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NurseryListActivity.class);
		intent.putExtra("gradeType", 1);
		NurseryListActivity a = Robolectric.buildActivity(NurseryListActivity.class, intent).setup().get();
		final ListView list = pageList(a, "91");
		// Row 10, the eleventh, is on the second page, so one more page is loaded first.
		nextPage(list);
		assertFalse(list.getAdapter().getView(10, null, list).findViewById(R.id.ll_root).isEnabled());
		clickRow(list, 10);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(text(d.getWindow().getDecorView(), R.id.base_dialog_content).startsWith("您尚未购买这套音频(小班)"));
		// The locked row starts no playback, so the now-playing name still reads as not playing.
		assertEquals("未在播放", text(a.getWindow().getDecorView(), R.id.tv_curmiscname));

		// The test's own purchase of grade 1 opens the row.
		testApi("TestAddPurchase", "kind", "nursery", "gid", "1");
		// A new list activity is built from the same intent, because the first one has already
		// bound the locked rows.
		NurseryListActivity b = Robolectric.buildActivity(NurseryListActivity.class, intent).setup().get();
		ListView paid = pageList(b, "91");
		nextPage(paid);
		assertTrue(paid.getAdapter().getView(10, null, paid).findViewById(R.id.ll_root).isEnabled());
		clickRow(paid, 10);
		assertEquals("The Wheels on the Bus", text(b.getWindow().getDecorView(), R.id.tv_curmiscname));
	}
}
