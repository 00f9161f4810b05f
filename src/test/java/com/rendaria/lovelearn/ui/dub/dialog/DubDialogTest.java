/*
 * Robolectric tests of the dialog dubbing flow: DubStartActivity, then DubLearnActivity for
 * listening and recording, then DubUploadActivity, which stores the dialog dubs and opens the
 * teacher task. Private helpers build each screen from the intent the previous screen started
 * (start, learn, dubMode, upload). record, next and recordFrom drive the record button and the
 * card pager. Every test logs in with loginWithRoles before using the helpers, and a @Before gives
 * every media source a 10000 ms duration so that late segments can play.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.DubSeed;
import com.rendaria.lovelearn.ui.dub.DubStartActivity;
import com.rendaria.lovelearn.ui.dub.widget.RoleSelectPlayFooter;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Dubbing a dialog from the unit map's dialog part (d101 of unit u101: narration, Tom, Lily). */
public class DubDialogTest extends AppTestBase {

	/** The dialog audio lasts 10 s (its lines run 0-10 s); recordings play as long. */
	@Before
	public void longerMedia() {
		// Each data source gets a duration of 10000 ms and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
	}

	/** DubStartActivity started with the intent UIHelper.showDubStart builds for the map's part (its count from UnitNameGet). */
	private static DubStartActivity start() throws Exception {
		loadUnits();
		// finishNum is the first unit's dialog count from the loaded grade list. It is passed on
		// as the completion count that the start screen shows.
		String finishNum = AppContext.getGradeHomeList().get(0).Unit.get(0).getDialog().num;
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		// The arguments are the unit, the dialog, the unit name, the title, two content texts,
		// that count and 1. The start screen shows the second content text.
		UIHelper.showDubStart(map, "u101", "d101", "Unit 1", "Hello!", "听一听，学一学：Hello!", "学会用英语说：Hello!", finishNum, 1);
		return Robolectric.buildActivity(DubStartActivity.class, nextStarted(map)).setup().get();
	}

	@Test
	public void startShowsDialogAndRolesThenStartOpensLearning() throws Exception {
		// Another user has uploaded a dub of the dialog.
		DubSeed.dialogDub("10002");
		loginWithRoles("13800000001");
		final DubStartActivity s = start();
		assertEquals("Hello!", ((TextView) s.findViewById(R.id.tv_article_tit)).getText().toString());
		assertEquals("Unit 1", ((TextView) s.findViewById(R.id.tv_unit_name)).getText().toString());
		assertEquals("学会用英语说：Hello!", ((TextView) s.findViewById(R.id.tv_article_content)).getText().toString());
		// With one seeded dialog dub, by user 10002, the completion label shows a count of 1.
		assertEquals("共1人完成", ((TextView) s.findViewById(R.id.tv_level_play)).getText().toString());
		final RecyclerView strip = (RecyclerView) s.findViewById(R.id.rec_dub_all);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The role strip holds two items once it has loaded.
				return strip.getAdapter().getItemCount() == 2;
			}
		});
		s.findViewById(R.id.tv_start).performClick();
		Intent learn = nextStarted(s);
		assertEquals(DubLearnActivity.class.getName(), learn.getComponent().getClassName());
		assertEquals("d101", learn.getStringExtra("dialogId"));
		// Start passes the dialog id and dubType 0.
		assertEquals(0, learn.getIntExtra("dubType", -1));
	}

	/** DubLearnActivity as DubStartActivity's Start opens it, with its lines and audio loaded. */
	private static DubLearnActivity learn() throws Exception {
		DubStartActivity s = start();
		s.findViewById(R.id.tv_start).performClick();
		final DubLearnActivity l = Robolectric.buildActivity(DubLearnActivity.class, nextStarted(s)).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// ll_load disappears once the lines and the audio are ready.
				return l.findViewById(R.id.ll_load).getVisibility() == View.GONE;
			}
		});
		return l;
	}

	@Test
	public void listeningShowsLinesDownloadsAudioAndPlaysOneLine() throws Exception {
		loginWithRoles("13800000001");
		final DubLearnActivity l = learn();
		ListView list = (ListView) l.findViewById(R.id.base_list);
		// Five rows: narration at 0, which shows its aside block, then Tom at 1.
		assertEquals(5, list.getAdapter().getCount());
		View narration = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, narration.findViewById(R.id.ll_aside).getVisibility());
		assertEquals("汤姆和莉莉早上见面了。", ((TextView) narration.findViewById(R.id.tv_aside)).getText().toString());
		View tom = list.getAdapter().getView(1, null, list);
		assertEquals("Tom", ((TextView) tom.findViewById(R.id.item_name)).getText().toString());
		assertEquals("Hello, Lily!\n你好，莉莉！", ((TextView) tom.findViewById(R.id.srt_tv)).getText().toString());
		// mediaUrl is the path of the downloaded local audio file.
		assertTrue(l.mediaUrl.endsWith(".mp3") && new java.io.File(l.mediaUrl).exists());

		// Tap the third line: its segment (4 s to 6 s) plays and the line is marked.
		list.getAdapter().getView(2, null, list).performClick();
		// Position 2 is the line from 4 s to 6 s, and getItem uses the same position 2 for its
		// DubSrt.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l.isPlaying();
			}
		});
		assertTrue(l.findViewById(R.id.iv_play).isSelected());
		assertTrue(((DubSrt) list.getAdapter().getItem(2)).isPlay);
		int at = l.mMediaPlayer.getCurrentPosition();
		assertTrue(at >= 4000 && at < 6000);
		// Play: pauses, then plays on through all lines.
		l.findViewById(R.id.iv_play).performClick();
		// The first press pauses. The second press resumes and sets mPlayNext, so playback goes on
		// through the following lines.
		assertFalse(l.isPlaying() || l.findViewById(R.id.iv_play).isSelected());
		l.findViewById(R.id.iv_play).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l.isPlaying();
			}
		});
		assertTrue(l.mPlayNext && l.findViewById(R.id.iv_play).isSelected());
	}

	private static void touch(View v, int action, float x, float y) {
		// Builds the event with downTime 0 and the current uptime, then dispatches it straight to
		// the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Holds the record button over the current card, then lets go on it (or, slid away, off it). */
	private static void record(DubLearnActivity l, boolean slideAway) throws Exception {
		View b = l.findViewById(R.id.btn_voice_record);
		int[] at = new int[2];
		b.getLocationOnScreen(at);
		// Presses one pixel inside the button's top-left corner on screen, then waits 100 ms of
		// real time before moving or releasing.
		touch(b, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		Thread.sleep(100);
		if (slideAway) {
			// Sliding 500 px above the press and releasing there makes the test expect the take to
			// be dropped.
			touch(b, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] - 500);
		}
		touch(b, MotionEvent.ACTION_UP, at[0] + 1, slideAway ? at[1] - 500 : at[1] + 1);
		settle();
	}

	/** Next (the preview button while lines are open): the pager settles on the card it moves to. */
	private static void next(final DubLearnActivity l, final int card) throws Exception {
		l.findViewById(R.id.btn_preview).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// Each poll advances the looper by 100 ms so the pager's scroll runs. The wait
				// ends when the pager rests on the wanted card, is not animating and its scroll
				// state is idle.
				return l.mDialogCardsView.getCurrentPosition() == card && !l.mDialogCardsView.isAnimating()
						&& l.mDialogCardsView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
			}
		});
	}

	/** Records the cards from the given one (the current card) to the last, moving on with Next. */
	private static void recordFrom(DubLearnActivity l, int first) throws Exception {
		// The first card is already current, so Next is pressed only before each later card. For
		// example, starting from 1 with 4 cards: record 1, next to 2, record, next to 3, record.
		for (int i = first; i < l.listItems.size(); i++) {
			if (i > first) {
				next(l, i);
			}
			record(l, false);
		}
	}

	/** Dub mode of the learning screen, the coach marks closed at once. */
	private static DubLearnActivity dubMode() throws Exception {
		DubLearnActivity l = learn();
		l.findViewById(R.id.btn_dub).performClick();
		settle();
		GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		// The close button is the first view of the guide.
		((ViewGroup) guide.findViewById(R.id.pol_root)).getChildAt(0).performClick();
		settle();
		return l;
	}

	@Test
	public void dubbingRecordsEachCardAndPreviewOpensUpload() throws Exception {
		loginWithRoles("13800000001");
		final DubLearnActivity l = dubMode();
		// Closing the coach marks counts as seen, and the first card plays.
		assertFalse(AppContext.getStringFromSharePrefs("GuideDialogKey", true));
		// Closing the guide stores false under GuideDialogKey.
		assertTrue(l.isPlaying());
		assertEquals(View.VISIBLE, l.findViewById(R.id.ll_dub).getVisibility());
		// Four cards against the five listening rows. The counter shows recorded cards out of
		// those four.
		assertEquals(4, l.mDialogCardsView.getAdapter().getItemCount());
		assertEquals("0/4", text(l, R.id.tv_index));

		record(l, false);
		assertTrue(new File(l.listItems.get(0).getRecordFilePath()).exists());
		assertEquals("1/4", text(l, R.id.tv_index));
		// videoPath follows the latest take, card 0's file.
		assertEquals(l.listItems.get(0).getRecordFilePath(), l.videoPath);
		// Next, with a line still open: no preview, the first unrecorded card.
		next(l, 1);
		// While lines are still unrecorded, Next moves the pager and starts nothing, and the
		// button shows the next-line label.
		assertNull(shadowOf(l).getNextStartedActivity());
		assertEquals("下一句", text(l, R.id.btn_preview));
		// Slid away from the button: the take is dropped.
		record(l, true);
		// The slid-away take leaves no file for card 1 and the counter stays at 1/4. recordFrom
		// then records cards 1 to 3, reaching 4/4.
		assertFalse(new File(l.listItems.get(1).getRecordFilePath()).exists());
		assertEquals("1/4", text(l, R.id.tv_index));
		recordFrom(l, 1);
		assertEquals("4/4", text(l, R.id.tv_index));
		// With every card recorded the preview button is selected. Its click starts
		// DubUploadActivity with the four lines as mSysData.
		assertTrue(l.findViewById(R.id.btn_preview).isSelected());
		l.findViewById(R.id.btn_preview).performClick();
		Intent upload = nextStarted(l);
		assertEquals(DubUploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(4, ((List<?>) upload.getSerializableExtra("mSysData")).size());
	}

	/** Every card recorded, Preview: the upload screen as the learning screen opens it. */
	private static DubUploadActivity upload(DubLearnActivity l) throws Exception {
		recordFrom(l, 0);
		l.findViewById(R.id.btn_preview).performClick();
		return Robolectric.buildActivity(DubUploadActivity.class, nextStarted(l)).setup().get();
	}

	@Test
	public void uploadPreviewsTakesThenSubmitsEachRoleAndOpensHomework() throws Exception {
		loginWithRoles("13800000001");
		DubLearnActivity l = dubMode();
		final DubUploadActivity u = upload(l);
		// Before submitting, the button offers submission to the user's own spoken dubs.
		assertEquals("提交至我的口语", text(u, R.id.btn_upload));
		// A row plays its line's take.
		ListView list = (ListView) u.findViewById(R.id.base_list);
		// Row position 1 plays card 0's take, one position after the card's index.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(l.listItems.get(0).getRecordFilePath(), u.videoPath);

		// Submitting finishes the upload screen and stores two dialog dubs, one per role, with
		// Tom's first.
		u.findViewById(R.id.btn_upload).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return u.isFinishing();
			}
		});
		JSONArray dubs = LoveLearnServer.store().list("dialogDubs");
		assertEquals(2, dubs.size());
		JSONObject tom = dubs.getJSONObject(0);
		assertEquals("r1", tom.getString("drgid"));
		assertEquals("u101", tom.getString("unitgid"));
		List<DubSrt> times = JSON.parseArray(tom.getString("srt"), DubSrt.class);
		assertEquals("l1014", times.get(1).dlgid);
		// The second timed line starts where the first one ends, so the joined take's segments are
		// contiguous.
		assertEquals(times.get(0).end_time, times.get(1).start_time);
		// Lily's dub names Tom's, the first of the upload.
		assertEquals(tom.getString("gid"), dubs.getJSONObject(1).getString("userdubid"));
		// The learning screen finishes too, and TeaTaskActivity opens for dialog d101.
		assertTrue(l.isFinishing());
		Intent homework = nextStarted(u);
		assertEquals(TeaTaskActivity.class.getName(), homework.getComponent().getClassName());
		assertEquals("d101", homework.getStringExtra("UnitDialogGID"));
	}

	@Test
	public void coachMarksWalkFiveStepsThenPlayAndShowOnce() throws Exception {
		loginWithRoles("13800000001");
		DubLearnActivity l = learn();
		l.findViewById(R.id.btn_dub).performClick();
		settle();
		int steps = 0;
		Dialog step = ShadowDialog.getLatestDialog();
		// Each step is a dialog. Clicking its root closes it and shows the next, so the loop
		// counts steps until the latest dialog is no longer showing.
		while (step.isShowing()) {
			steps++;
			step.findViewById(R.id.pol_root).performClick();
			settle();
			step = ShadowDialog.getLatestDialog();
		}
		// Exactly five steps. The guide flag is then false and the first card plays.
		assertEquals(5, steps);
		assertFalse(AppContext.getStringFromSharePrefs("GuideDialogKey", true));
		assertTrue(l.isPlaying());
		// Seen once: dub mode again opens without them.
		l.findViewById(R.id.btn_dub).performClick();
		settle();
		// The latest dialog is still the closed last step, so not showing means no new guide was
		// opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void oneChosenRoleNeedsOnlyItsLinesAndUploadsAlone() throws Exception {
		loginWithRoles("13800000001");
		DubLearnActivity l = dubMode();
		RoleSelectPlayFooter strip = (RoleSelectPlayFooter) l.findViewById(R.id.ll_rec_dub_all);
		// Holder 1 of the role strip selects Tom alone, so only his two lines count: 0/2.
		strip.getViewHolder(1).ll_root.performClick();
		settle();
		assertEquals("0/2", text(l, R.id.tv_index));
		record(l, false);
		// Next skips Lily's card to Tom's other line.
		next(l, 2);
		record(l, false);
		assertEquals("2/2", text(l, R.id.tv_index));
		l.findViewById(R.id.btn_preview).performClick();
		final DubUploadActivity u = Robolectric.buildActivity(DubUploadActivity.class, nextStarted(l)).setup().get();
		// settle lets the upload screen load before submitting.
		settle();
		u.findViewById(R.id.btn_upload).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return u.isFinishing();
			}
		});
		JSONArray dubs = LoveLearnServer.store().list("dialogDubs");
		assertEquals(1, dubs.size());
		assertEquals("r1", dubs.getJSONObject(0).getString("drgid"));
		// Only one dub is stored, for r1, and it has two timed lines.
		assertEquals(2, JSON.parseArray(dubs.getJSONObject(0).getString("srt")).size());
	}

	@Test
	public void leavingUploadAsksAndItsSubmitFinishesADialogOfOneRole() throws Exception {
		// A dialog whose lines all belong to Tom.
		for (JSONObject line : LoveLearnServer.store().filter("dialogLines", "dlgid", "d101", "drgid", "r2")) {
			// Moves every r2 line of d101 to r1 in the store before login, which leaves a dialog
			// with one role.
			line.put("drgid", "r1");
		}
		loginWithRoles("13800000001");
		DubLearnActivity l = dubMode();
		final DubUploadActivity u = upload(l);
		// Back with unsaved takes asks before leaving, and the message text is checked. The
		// negative button still submits, which finishes both the upload and the learning screens.
		u.findViewById(R.id.action_bar_back).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您当前已录制的口语未保存，是否离开？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return u.isFinishing();
			}
		});
		// One role means one stored dub, and TeaTaskActivity opens just as after a normal submit.
		assertEquals(1, LoveLearnServer.store().list("dialogDubs").size());
		assertTrue(l.isFinishing());
		assertEquals(TeaTaskActivity.class.getName(), nextStarted(u).getComponent().getClassName());
	}
}
