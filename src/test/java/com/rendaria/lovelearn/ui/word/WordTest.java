/*
 * Covers the word screens against the in-process server store: the word list that greys locked
 * words, the three-page challenge (listen, record, spell), the two-page word exam and the my-words
 * list. Each screen is reached through UIHelper from a bare host activity and rebuilt from the
 * intent it started. page finds a page's view by the fragment class name WorkFragment plus an
 * index, and waitForPages waits until a given page has a view. openChallenge binds the handwriting
 * recogniser service before building the challenge, and write passes recognised text to the ink
 * view directly rather than drawing strokes.
 */
package com.rendaria.lovelearn.ui.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.phatware.android.recotest.InkView;
import com.phatware.android.recotest.RecognizerService;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.common.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class WordTest extends AppTestBase {

	/** The map's word part opens the word list as UIHelper builds it. */
	private WordStartActivity startList() throws Exception {
		// A plain Activity acts as the caller; only the intent UIHelper starts from it is used.
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showWordStart(map, "u101", "w101", 3);
		final WordStartActivity list = Robolectric.buildActivity(WordStartActivity.class, nextStarted(map)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The condition is met once the grid holds three word cells.
				return ((RecyclerView) list.findViewById(R.id.base_list)).getChildCount() == 3;
			}
		});
		return list;
	}

	/** The challenge of a word, opened from the word list's grid, with the recogniser bound. */
	private ActivityController<WordActivity> openChallenge(WordStartActivity list, int index) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This maps the recogniser's component to the binder of a service set up here, so the
		// challenge's bindService call gets a connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecognizerService.class),
				Robolectric.setupService(RecognizerService.class).onBind(null));
		RecyclerView grid = (RecyclerView) list.findViewById(R.id.base_list);
		// The click goes to the cell's image, which is the view that opens the challenge.
		grid.getChildAt(index).findViewById(R.id.item_img).performClick();
		ActivityController<WordActivity> c = Robolectric.buildActivity(WordActivity.class, nextStarted(list)).setup();
		// Waiting for page index 2, the last of three, means all three pages have views.
		waitForPages(c.get(), 2);
		return c;
	}

	/** The exam of word wd1012 as UIHelper.showWordExam opens it, until both its pages are shown. */
	private static ActivityController<WordExamActivity> openExam() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showWordExam(host, "u101", "wd1012");
		ActivityController<WordExamActivity> c = Robolectric.buildActivity(WordExamActivity.class, nextStarted(host)).setup();
		// Page index 1 is the exam's last page, so both pages are shown on return.
		waitForPages(c.get(), 1);
		return c;
	}

	private static View page(FragmentActivity word, int index) {
		// A null fragment list is treated as no page yet.
		if (word.getSupportFragmentManager().getFragments() == null) {
			return null;
		}
		for (Fragment f : word.getSupportFragmentManager().getFragments()) {
			// Fragments without a view are skipped, so only pages that have been built count, and
			// the match ties the test to classes named WorkFragment0, WorkFragment1 and so on.
			if (f != null && f.getView() != null && f.getClass().getSimpleName().equals("WorkFragment" + index)) {
				return f.getView();
			}
		}
		return null;
	}

	private static void waitForPages(final FragmentActivity word, final int last) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(word, last) != null;
			}
		});
	}

	private static int current(Activity word) {
		// The current item is the zero-based page index.
		return ((android.support.v4.view.ViewPager) word.findViewById(R.id.pager)).getCurrentItem();
	}

	/** Plays the word's parts and the word through once (four clips of one second). */
	private static void playOnce(View page0) {
		page0.findViewById(R.id.iv_play).performClick();
		// Six seconds of main-looper time cover the four one-second clips.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
	}

	private static void touch(View v, int action) {
		// Down and up share the same uptime at point (1, 1) with no meta state, so the hold is a
		// press and release with no time between them.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** Spelling page: opens the pad and writes text into it. */
	private static void write(View page2, String text) {
		page2.findViewById(R.id.iv_write).performClick();
		((InkView) page2.findViewById(R.id.ink_view)).setRecognizedText(text);
		// Idling the main looper lets the page act on the recognised text.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wordListGreysLockedWordsOpensChallengeAndUnlocksOnEvent() throws Exception {
		login("13800000001");
		WordStartActivity list = startList();
		RecyclerView grid = (RecyclerView) list.findViewById(R.id.base_list);
		View first = grid.getChildAt(0);
		assertEquals("hello", ((TextView) first.findViewById(R.id.item_en)).getText().toString());
		// A colour filter on the image marks a locked word, so even the first word starts locked.
		assertNotNull(((ImageView) first.findViewById(R.id.item_img)).getColorFilter());

		first.findViewById(R.id.item_img).performClick();
		Intent open = nextStarted(list);
		assertEquals(WordActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("u101", open.getStringExtra("unitgid"));
		assertEquals("wd1011", open.getStringExtra("wordGid"));

		// RefreshWordLock for wd1011 unlocks only that word: its filter goes, while the second
		// word keeps its own.
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshWordLock, "wd1011"));
		ShadowLooper.idleMainLooper();
		assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.item_img)).getColorFilter());
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.item_img)).getColorFilter());
	}

	@Test
	public void challengePlaysThreeTimesRecordsUploadsAndSpellsTheWord() throws Exception {
		login("13800000001");
		final WordActivity word = openChallenge(startList(), 0).get();
		View page0 = page(word, 0);
		for (int i = 0; i < 3; i++) {
			playOnce(page0);
		}
		page0.findViewById(R.id.iv_next).performClick();
		assertEquals(1, current(word));

		// Hold to record, release, then Next uploads the recording.
		View page1 = page(word, 1);
		// The record button acts on touch down and up, not on click, so raw events are dispatched.
		touch(page1.findViewById(R.id.iv_record), MotionEvent.ACTION_DOWN);
		touch(page1.findViewById(R.id.iv_record), MotionEvent.ACTION_UP);
		page1.findViewById(R.id.iv_next).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The move to page 2 is waited for; after it, exactly one recording row for wd1011
				// is on the server.
				return current(word) == 2;
			}
		});
		assertEquals(1, LoveLearnServer.store().filter("wordDubs", "wordgid", "wd1011").size());

		write(page(word, 2), "hello");
		// A correct spelling shows a dialog whose tv_right ends the challenge, which writes the
		// learned word and one learn record of type 2 for the unit.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return word.isFinishing();
			}
		});
		assertEquals(1, LoveLearnServer.store().filter("wordLearned", "wordgid", "wd1011").size());
		assertEquals(1, LoveLearnServer.store().filter("learnRecords", "unitgid", "u101", "type", "2").size());
	}

	@Test
	public void nextStaysShutBeforeThreePlaysAndWrongSpellingIsRefused() throws Exception {
		login("13800000001");
		WordActivity word = openChallenge(startList(), 1).get();
		View page0 = page(word, 0);
		playOnce(page0);
		playOnce(page0);
		page0.findViewById(R.id.iv_next).performClick();
		// After only two plays, Next leaves the pager on page 0.
		assertEquals(0, current(word));

		// The spelling page refuses a wrong word of the same length.
		View page2 = page(word, 2);
		// Page 2 is reached by its view although the pager has not moved, since waitForPages made
		// every page exist. Refusal shows the tip, marks the root selected, and no shown dialog
		// has the tv_right button.
		write(page2, "ho");
		assertEquals(View.VISIBLE, page2.findViewById(R.id.tv_tip).getVisibility());
		assertTrue(page2.findViewById(R.id.ll_root).isSelected());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull(d.findViewById(R.id.tv_right));
		}
	}

	@Test
	public void learnedWordMovesOnWithoutUploadingAnotherWordsRecording() throws Exception {
		login("13800000001");
		// The server knows the word as learned, and the shared file holds another word's recording.
		LoveLearnServer.store().list("wordLearned").add(JSON.parseObject(
				"{\"usergid\":\"" + AppContext.getInstance().getGid() + "\",\"wordgid\":\"wd1011\"}"));
		// The learned row carries the logged-in user's gid, and an empty record.mp3 is left in the
		// shared word folder before the challenge opens.
		new File(FileUtils.getAppPath() + "/word/").mkdirs();
		new FileOutputStream(FileUtils.getAppPath() + "/word/record.mp3").close();
		WordStartActivity list = startList();
		final WordActivity word = openChallenge(list, 0).get();
		page(word, 0).findViewById(R.id.iv_next).performClick();
		page(word, 1).findViewById(R.id.iv_next).performClick();
		// For a learned word, Next moves past pages 0 and 1 without plays or a new recording, and
		// the leftover file is not uploaded.
		settle();
		assertEquals(2, current(word));
		assertEquals(0, LoveLearnServer.store().list("wordDubs").size());
	}

	@Test
	public void wordExamGetsItsWordThenRecordsAndFinishes() throws Exception {
		login("13800000001");
		final WordExamActivity exam = openExam().get();
		View page0 = page(exam, 0);
		// 嗨 is the Chinese shown for wd1012; unlike the challenge, Next moves on after a single
		// play click without the clip running.
		assertEquals("嗨", ((TextView) page0.findViewById(R.id.tv_ch_word)).getText().toString());
		page0.findViewById(R.id.iv_play).performClick();
		page0.findViewById(R.id.iv_next).performClick();
		assertEquals(1, current(exam));

		View page1 = page(exam, 1);
		touch(page1.findViewById(R.id.iv_record), MotionEvent.ACTION_DOWN);
		touch(page1.findViewById(R.id.iv_record), MotionEvent.ACTION_UP);
		page1.findViewById(R.id.iv_next).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The exam has no spelling page, so its confirm dialog appears once the recording
				// has been uploaded.
				return ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null;
			}
		});
		assertEquals(1, LoveLearnServer.store().filter("wordDubs", "wordgid", "wd1012").size());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return exam.isFinishing();
			}
		});
		assertEquals(1, LoveLearnServer.store().filter("wordLearned", "wordgid", "wd1012").size());
	}

	@Test
	public void wordPagesComeBackWhenTheScreensAreRecreated() throws Exception {
		login("13800000001");
		WordActivity word = openChallenge(startList(), 0).recreate().get();
		waitForPages(word, 2);
		// The rebuilt challenge must load its pages again; 你好 on page 0 shows that the word's data
		// came back.
		assertEquals("你好", ((TextView) page(word, 0).findViewById(R.id.tv_ch_word)).getText().toString());

		WordExamActivity exam = openExam().recreate().get();
		waitForPages(exam, 1);
		assertEquals("嗨", ((TextView) page(exam, 0).findViewById(R.id.tv_ch_word)).getText().toString());
	}

	@Test
	public void myWordsListsTheUnitPlaysALearnedWordAndChangeOpensTheChallenge() throws Exception {
		login("13800000001");
		loadUnits();
		// A recording of "hello" is on the server: that word is learned.
		LoveLearnServer.store().list("wordDubs").add(JSON.parseObject("{\"gid\":\"wdx\",\"usergid\":\""
				+ AppContext.getInstance().getGid() + "\",\"unitgid\":\"u101\",\"wordgid\":\"wd1011\",\"path\":\"x.mp3\",\"addtime\":\"\"}"));
		// The dub row for wd1011 is what makes hello show 已学 (learned), while the next row shows
		// 未学 (not learned).
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showMineWord(host);
		final MineWordActivity mine = Robolectric.buildActivity(MineWordActivity.class, nextStarted(host)).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		View hello = list.getChildAt(0);
		assertEquals("已学", ((TextView) hello.findViewById(R.id.tv_state)).getText().toString());
		assertEquals("未学", ((TextView) list.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());
		hello.findViewById(R.id.ll_root).performClick();
		// Clicking a learned row starts playback, which makes its progress bar visible.
		assertEquals(View.VISIBLE, hello.findViewById(R.id.pb_play).getVisibility());

		// The swipe menu's "更改" of "hi" opens its challenge.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		// Each row is a group whose second child is the swipe menu, and the menu's first child is
		// the 更改 (change) action.
		assertEquals("更改", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		Intent open = nextStarted(mine);
		assertEquals(WordActivity.class.getName(), open.getComponent().getClassName());
		// Change opens the challenge for wd1012, the word in the second row.
		assertEquals("wd1012", open.getStringExtra("wordGid"));
	}
}
