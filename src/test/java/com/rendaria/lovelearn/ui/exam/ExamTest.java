/*
 * Tests the unit test screen under Robolectric. start opens ExamDetailActivity the way UIHelper
 * does, and page pulls fragment views out of its pager. click, match and spell answer the choice,
 * matching and fill questions by finding TextViews by id and text. submitAndNext reads the verdict
 * from the result dialog and moves on, so pages must be answered in pager order. The last page
 * shows the right count, and finishing stores a learn record on the test server.
 */
package com.rendaria.lovelearn.ui.exam;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.patternview.PatternView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ExamTest extends AppTestBase {

	/** The map's test part opens the unit test as UIHelper builds it. */
	static ExamDetailActivity start(String unitGid) throws Exception {
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showExamDetail(map, unitGid, 4);
		final ExamDetailActivity exam = Robolectric.buildActivity(ExamDetailActivity.class, nextStarted(map)).setup().get();
		// Polls until the first question page has a view, because page returns null until the
		// pager has fragments.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(exam, 0) != null;
			}
		});
		return exam;
	}

	/** The view of the pager's page at index (the fragment shown there). */
	static View page(FragmentActivity a, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Returns null while the pager has no page at index or the manager has no fragments yet,
		// so callers can poll.
		if (pager.getAdapter().getCount() <= index || a.getSupportFragmentManager().getFragments() == null) {
			return null;
		}
		// instantiateItem returns or adds the fragment for that position, and finishUpdate commits
		// the pending transaction so getView is set.
		Object f = pager.getAdapter().instantiateItem(pager, index);
		pager.getAdapter().finishUpdate(pager);
		return ((Fragment) f).getView();
	}

	/**
	 * Depth-first search that collects, in layout order, every TextView carrying id; it returns
	 * out so calls can be chained.
	 */
	static List<TextView> texts(View root, int id, List<TextView> out) {
		if (root.getId() == id && root instanceof TextView) {
			out.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts(((ViewGroup) root).getChildAt(i), id, out);
			}
		}
		return out;
	}

	static void click(View root, int id, String text) {
		for (TextView t : texts(root, id, new ArrayList<TextView>())) {
			if (t.getText().toString().equals(text)) {
				((View) t.getParent()).performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Submits the page and answers the result dialog with "next"; returns its verdict. */
	static String submitAndNext(View page) {
		page.findViewById(R.id.tv_submit).performClick();
		// Idling the main looper lets the result dialog appear, so getLatestDialog returns it.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		String verdict = ((TextView) d.findViewById(R.id.tv_result)).getText().toString();
		d.findViewById(R.id.tv_next).performClick();
		ShadowLooper.idleMainLooper();
		return verdict;
	}

	/** Draws lines on the matching page: left word i to the right word pairs[i]. */
	static void match(View page, String[] left, String[] right) {
		List<TextView> l = texts(page.findViewById(R.id.ll_left), R.id.item_name, new ArrayList<TextView>());
		List<TextView> r = texts(page.findViewById(R.id.ll_right), R.id.item_name, new ArrayList<TextView>());
		ViewGroup holder = (ViewGroup) page.findViewById(R.id.pl_pattern);
		PatternView patt = (PatternView) holder.getChildAt(0);
		// A 400x600 layout makes rowH = 600 / number of left items; with 3 items that gives rows
		// 200 high, centred at y = 100, 300 and 500.
		patt.layout(0, 0, 400, 600);
		float rowH = 600f / l.size();
		for (int i = 0; i < left.length; i++) {
			float y1 = rowH * (index(l, left[i]) + 0.5f);
			float y2 = rowH * (index(r, right[i]) + 0.5f);
			// Each line is a press and a move on the left column (x 100), then a move to the
			// chosen right row (x 300) and a release.
			touch(patt, MotionEvent.ACTION_DOWN, 100, y1);
			touch(patt, MotionEvent.ACTION_MOVE, 100, y1);
			touch(patt, MotionEvent.ACTION_MOVE, 300, y2);
			touch(patt, MotionEvent.ACTION_UP, 300, y2);
		}
	}

	private static int index(List<TextView> views, String text) {
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).getText().toString().equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Taps the letter tiles of the fill page. */
	static void spell(View page, String letters) {
		// Measuring and laying out rv_fill at 1000x2000 makes the RecyclerView bind its tiles;
		// without this, texts finds no tiles.
		View tiles = page.findViewById(R.id.rv_fill);
		tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		tiles.layout(0, 0, 1000, 2000);
		for (int i = 0; i < letters.length(); i++) {
			// Each letter is one tile click, and click takes the first tile showing that letter
			// each time.
			click(page.findViewById(R.id.rv_fill), R.id.item_name, letters.substring(i, i + 1));
		}
	}

	/** Answers the unit's three questions, right or wrong. */
	private static void answerAll(ExamDetailActivity exam, boolean right) {
		View choice = page(exam, 0);
		// The wrong answers pick "hi", swap the first two matches, and spell "Hlleo", so all three
		// questions fail.
		click(choice, R.id.item_name, right ? "hello" : "hi");
		assertEquals(right ? "回答正确" : "回答错误", submitAndNext(choice));
		View line = page(exam, 1);
		match(line, new String[] { "hello", "hi", "goodbye" },
				right ? new String[] { "你好", "嗨", "再见" } : new String[] { "嗨", "你好", "再见" });
		assertEquals(right ? "回答正确" : "回答错误", submitAndNext(line));
		View fill = page(exam, 2);
		assertEquals("", ((TextView) fill.findViewById(R.id.tv_input)).getText().toString());
		spell(fill, right ? "Hello" : "Hlleo");
		assertEquals(right ? "回答正确" : "回答错误", submitAndNext(fill));
	}

	@Test
	public void unitTestGradesEachKindAndDoneSendsTheScore() throws Exception {
		login("13800000001");
		final ExamDetailActivity exam = start("u101");
		// "1/4" counts three questions plus the result page.
		assertEquals("1/4", ((TextView) exam.findViewById(R.id.tv_progress)).getText().toString());
		answerAll(exam, true);
		View result = page(exam, 3);
		assertEquals("3", ((TextView) result.findViewById(R.id.tv_rightnum)).getText().toString());
		result.findViewById(R.id.tv_finish).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return exam.isFinishing();
			}
		});
		// The server's learnRecords store must hold, for u101 and type "3", the right count "3"
		// sent on finish.
		assertEquals("3", LoveLearnServer.store().filter("learnRecords", "unitgid", "u101", "type", "3").get(0).getString("truenum"));
	}

	@Test
	public void wrongAnswersCountNothingAndRedoStartsFromNothing() throws Exception {
		login("13800000001");
		ExamDetailActivity exam = start("u101");
		answerAll(exam, true);
		// Redo returns the pager to page 0. The all-wrong run that follows must show 0, not the
		// earlier 3.
		page(exam, 3).findViewById(R.id.tv_re).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ViewPager) exam.findViewById(R.id.pager)).getCurrentItem());
		answerAll(exam, false);
		assertEquals("0", ((TextView) page(exam, 3).findViewById(R.id.tv_rightnum)).getText().toString());
	}

	@Test
	public void fillWithTwoBlanksAndALongAnswerIsGradedOnBothBlanks() throws Exception {
		login("13800000001");
		// Adds a single fill question whose sentence has two $-marked blanks. Spelling only "am"
		// fills one blank and is graded wrong; "amschoolteacher" fills both and is graded right.
		LoveLearnServer.store().list("questions").add(JSON.parseObject("{\"gid\":\"qx\",\"unitgid\":\"u109\",\"type\":3,"
				+ "\"title\":\"\",\"name\":\"\",\"audio\":\"\",\"picture\":\"\",\"QBList\":[{\"gid\":\"qxa\",\"type\":1,"
				+ "\"name\":\"I $am$ a $schoolteacher$.\",\"sort\":1,\"picture\":\"\",\"audio\":\"\"}]}"));
		ExamDetailActivity exam = start("u109");
		View fill = page(exam, 0);
		spell(fill, "am");
		fill.findViewById(R.id.tv_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("回答错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_result)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_look_result).performClick();

		exam = start("u109");
		fill = page(exam, 0);
		spell(fill, "amschoolteacher");
		assertEquals("回答正确", submitAndNext(fill));
		// With one question, the result page is at index 1.
		assertEquals("1", ((TextView) page(exam, 1).findViewById(R.id.tv_rightnum)).getText().toString());
	}
}
