package com.rendaria.lovelearn.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.ui.login.LoginActivity;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import uk.co.senab.photoview.PhotoView;

public class BookReadActivityTest extends BookTestBase {

	/** Downloads the book at position from the list and opens it as the list does, until its pages are shown. */
	private static ActivityController<BookReadActivity> read(BookListActivity list, int position, String gid, int pages)
			throws Exception {
		download(list, position, gid);
		ActivityController<BookReadActivity> c = Robolectric.buildActivity(BookReadActivity.class,
				openFromList(list, position)).setup();
		final ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewpager);
		final int count = pages;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter().getCount() == count;
			}
		});
		return c;
	}

	/** The page photo shown at the pager's current item, once its image has loaded. */
	private static PhotoView page(final BookReadActivity act) throws Exception {
		final PhotoView[] photo = new PhotoView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : act.getSupportFragmentManager().getFragments()) {
					BookReadActivity.BookPageFragment p = (BookReadActivity.BookPageFragment) f;
					if (p != null && p.getUserVisibleHint() && p.getView() != null
							&& p.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE) {
						photo[0] = (PhotoView) p.getView().findViewById(R.id.readBookPage);
					}
				}
				return photo[0] != null;
			}
		});
		return photo[0];
	}

	/** Taps the page at the image fraction (x, y), as PhotoView reports a tap, and lets the 300 ms highlight pass before the audio starts. */
	private static void tap(PhotoView photo, float x, float y) {
		photo.getOnPhotoTapListener().onPhotoTap(photo, x, y);
		// The highlight's animation (300 ms) ends too.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void downloadedBookOpensTapPlaysAudioPageKeptAndTimeSent() throws Exception {
		login("13800000001");
		BookListActivity list = openBookList();
		ActivityController<BookReadActivity> c = read(list, 0, "b1", 4);
		BookReadActivity act = c.get();
		BookInfo b1 = stored("b1");
		// Unzipped under hashed names, zip gone, page data (decrypted with the user's key) cached.
		assertTrue(b1.isFullUnZip);
		assertTrue(new File(b1.getBookUnZipPath() + "/audio/" + "audio/p1_en.mp3".hashCode()).exists());
		assertTrue(new File(b1.getBookJsonPath()).exists());

		// The text box of page 1, (20,20,140,60) on 320x240, plays its English audio.
		tap(page(act), 0.2f, 0.2f);
		assertTrue(act.player.isPlaying());
		assertEquals(DataSource.toDataSource(BookInfo.getBookSavePath() + "b1/audio/" + "audio/p1_en.mp3".hashCode()),
				shadowOf(act.player).getDataSource());

		act.findViewById(R.id.ll_next_page).performClick();
		settle();
		assertEquals("2/4", ((TextView) act.findViewById(R.id.cur_pagenum)).getText().toString());
		assertEquals(1, stored("b1").remPageNum);

		c.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoveLearnServer.store().list("accRecords").size() == 1;
			}
		});
		JSONObject rec = LoveLearnServer.store().list("accRecords").getJSONObject(0);
		assertEquals("4", rec.getString("type"));
		assertEquals("b1", rec.getString("gid"));
	}

	/** A book not bought (logged out: trial) stops at page 10, by paging or by a jump; "购买" goes back to the buy path. */
	@Test
	public void trialBookRefusesPage11AndBuyReturnsToLogin() throws Exception {
		ActivityController<BookListActivity> lc = Robolectric.buildActivity(BookListActivity.class).setup();
		BookListActivity list = openBookList(lc);
		BookReadActivity act = read(list, 1, "b2", 12).get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);
		pager.setCurrentItem(9);
		settle();

		act.OnClickReadPage(10);
		assertEquals(9, pager.getCurrentItem());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.dismiss();

		act.findViewById(R.id.ll_next_page).performClick();
		settle();
		assertEquals(9, pager.getCurrentItem());
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(9, stored("b2").remPageNum);

		d.findViewById(R.id.base_dialog_ok).performClick();
		assertTrue(act.isFinishing());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("b2", ((BookInfo) result.getSerializableExtra("BookInfo")).gid);
		lc.pause();
		shadowOf(list).receiveResult(new Intent(list, BookReadActivity.class), Activity.RESULT_OK, result);
		lc.resume();
		Intent login = nextStarted(list);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	/** Read-through of the last page ends there: the button goes off and taps read again. */
	@Test
	public void readThroughStopsAfterTheLastPage() throws Exception {
		login("13800000001");
		BookReadActivity act = read(openBookList(), 0, "b1", 4).get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);
		pager.setCurrentItem(3);
		settle();
		View through = act.findViewById(R.id.ll_read_through);
		through.performClick();
		assertTrue(through.isSelected());
		// The page's one audio (a second long here) ends.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(3, pager.getCurrentItem());
		assertFalse(through.isSelected());
	}

	/** A recreated screen (a turn, say) builds its pages again and keeps the page read. */
	@Test
	public void pagesComeBackWhenTheScreenIsRecreated() throws Exception {
		login("13800000001");
		ActivityController<BookReadActivity> c = read(openBookList(), 0, "b1", 4);
		c.get().findViewById(R.id.ll_next_page).performClick();
		settle();
		final BookReadActivity again = c.recreate().get();
		page(again);
		assertEquals("2/4", ((TextView) again.findViewById(R.id.cur_pagenum)).getText().toString());
	}

	/** A video box opens the book video, which plays and sends its time on leave. */
	@Test
	public void videoTapPlaysVideoAndSendsTime() throws Exception {
		login("13800000001");
		BookReadActivity act = read(openBookList(), 0, "b1", 4).get();
		act.findViewById(R.id.ll_next_page).performClick();
		settle();
		// Page 2's video box, (200,20,100,60).
		tap(page(act), 0.75f, 0.2f);
		Intent i = nextStarted(act);
		assertEquals(BookVideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<BookVideoPlayerActivity> v = Robolectric.buildActivity(BookVideoPlayerActivity.class, i).setup();
		ShadowVideoView video = shadowOf((VideoView) v.get().findViewById(R.id.mp_video_view));
		assertTrue(video.getVideoPath().endsWith("files/book/b1/video/v1.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		v.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoveLearnServer.store().list("accRecords").size() == 1;
			}
		});
		assertEquals("5", LoveLearnServer.store().list("accRecords").getJSONObject(0).getString("type"));
		assertNotNull(LoveLearnServer.store().list("accRecords").getJSONObject(0).getString("gid"));
	}
}
