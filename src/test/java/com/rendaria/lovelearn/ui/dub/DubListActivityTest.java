/*
 * Robolectric tests of the dub screens. They cover the unit list and its buying flow, a unit's
 * dialog screen with study playback, hot dubs and likes, and recording, joining and uploading a
 * role followed by the dub-level list. Helpers wait for the unit list's adapter and open the first
 * unit's DubUnitActivity from a child row. Tests seed teams through DubSeed before opening
 * screens, change balances with a test API, and check results both in the views and in the
 * LoveLearnServer store.
 */
package com.rendaria.lovelearn.ui.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

public class DubListActivityTest extends AppTestBase {

	/**
	 * Waits for the unit list's seven groups; callers then index groups 0 and 1.
	 */
	static ExpandableListAdapter unitList(DubListActivity d) throws Exception {
		final ExpandableListView list = (ExpandableListView) d.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 7;
			}
		});
		return list.getExpandableListAdapter();
	}

	static String payState(ExpandableListAdapter a, int group) {
		// Builds a fresh group view on each call rather than reading one already shown, so the
		// result follows the adapter's current data after a purchase.
		return ((TextView) a.getGroupView(group, false, null, null).findViewById(R.id.is_pay)).getText().toString();
	}

	/** The first unit's dialog opened from the unit list, with its lines and hot dubs loaded. */
	static DubUnitActivity openUnit() throws Exception {
		final DubListActivity d = Robolectric.buildActivity(DubListActivity.class).setup().get();
		// The click may start DubUnitActivity only after an asynchronous step, so the test polls
		// peekNextStartedActivity before taking the intent.
		unitList(d).getChildView(0, 0, false, null, null).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(d).peekNextStartedActivity() != null;
			}
		});
		Intent i = nextStarted(d);
		// The media URL must point at the dialog audio's local file.
		assertTrue(i.getStringExtra("mediaUrl").endsWith("files/dub/d101.mp3"));
		final DubUnitActivity u = Robolectric.buildActivity(DubUnitActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen is ready once the five dialog lines and one dub level per stored team
				// have loaded. Seeding a team before this call raises the expected count.
				return u.mSysData.size() == 5 && u.mDubLevels.size() == LoveLearnServer.store().list("teams").size();
			}
		});
		return u;
	}

	@Test
	public void buyingAUnitIsRefusedWithoutBeansAndDoneWithThem() throws Exception {
		login("13800000001");
		DubListActivity d = Robolectric.buildActivity(DubListActivity.class).setup().get();
		final ExpandableListAdapter units = unitList(d);
		// Group 0 is already bought and group 1 is not; group 1's price label shows 30 beans.
		assertEquals("已购买", payState(units, 0));
		assertEquals("未购买", payState(units, 1));
		assertEquals("30学习豆", ((TextView) units.getGroupView(1, false, null, null).findViewById(R.id.item_price)).getText().toString());
		units.getGroupView(1, false, null, null).findViewById(R.id.is_pay).performClick();
		// The buy asks for confirmation, and OK is pressed on the latest dialog. With no beans the
		// purchase fails, so after two settle rounds the group is still unbought and no purchase
		// is stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_ok).performClick();
		settle();
		settle();
		assertEquals("未购买", payState(units, 1));
		assertTrue(LoveLearnServer.store().list("purchases").isEmpty());

		// A balance equal to the price, 30, lets the second attempt succeed and leaves 0.
		testApi("TestSetRmb", "account", "13800000001", "rmb", "30");
		units.getGroupView(1, false, null, null).findViewById(R.id.is_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已购买".equals(payState(units, 1));
			}
		});
		JSONObject bought = LoveLearnServer.store().list("purchases").getJSONObject(0);
		// Group 1 is unit u102, so the single purchase record names it.
		assertEquals("u102", bought.getString("gid"));
		assertEquals("0", LoveLearnServer.store().find("users", "gid", "10001").getString("rmb"));
	}

	@Test
	public void dialogOpensStudyLoopAndHotDubsWithLikes() throws Exception {
		// Team tm1 is seeded before the unit loads, so one dub level and its avatar exist. The
		// returned object is the stored record itself, read later for its like count.
		final JSONObject team = DubSeed.team();
		// The dialog audio lasts 10 s here, so that its 4 s to 6 s segment can play.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 10000 ms duration with no preparation delay, which
				// is long enough for a segment that ends at 6000 ms.
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
		login("13800000001");
		final DubUnitActivity u = openUnit();
		// Study: a tapped line loops its segment (4 s to 6 s).
		ListView lines = (ListView) u.findViewById(R.id.base_list);
		// Position 2 is a Tom line. Position 3 is then tapped, and its segment runs from 4 s to 6
		// s.
		assertEquals("Tom", ((TextView) lines.getAdapter().getView(2, null, lines).findViewById(R.id.item_name)).getText().toString());
		lines.getAdapter().getView(3, null, lines).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return u.mMediaPlayer != null && u.mMediaPlayer.isPlaying();
			}
		});
		int at = u.mMediaPlayer.getCurrentPosition();
		assertTrue(at >= 4000 && at < 6000);
		// mSysData index 2 matches list position 3, as in the recording loop below, where index =
		// position - 1.
		assertTrue(u.mSysData.get(2).isPlay);
		// Hot dubs: the team's avatar loads its takes, which the hot switch then lists; a like counts.
		RecyclerView hot = (RecyclerView) u.findViewById(R.id.recyclerview);
		// The RecyclerView is measured and laid out by hand so its first view holder exists;
		// otherwise findViewHolderForAdapterPosition has nothing to return.
		hot.measure(0, 0);
		hot.layout(0, 0, 480, 200);
		View avatar = hot.findViewHolderForAdapterPosition(0).itemView;
		avatar.findViewById(R.id.item_icon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Clicking tm1's avatar loads that team's takes, and two are expected.
				return u.mHotData.size() == 2;
			}
		});
		u.findViewById(R.id.foot_sys_hot).performClick();
		// After the hot switch the list shows the hot takes instead of the lines, so its count
		// minus the headers is 2.
		assertEquals(2, lines.getAdapter().getCount() - lines.getHeaderViewsCount());
		assertEquals("小红", ((TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.item_name)).getText().toString());
		avatar.findViewById(R.id.praise_count).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The like is checked on the stored team object, whose dz starts at 0.
				return team.getIntValue("dz") == 1;
			}
		});
	}

	@Test
	public void recordedRoleIsJoinedUploadedAndListedAmongDubLevels() throws Exception {
		DubSeed.team();
		login("13800000001");
		final DubUnitActivity u = openUnit();
		final ListView lines = (ListView) u.findViewById(R.id.base_list);
		// tab_dialogue switches the list to recording. Positions 2 and 4 are Tom's two lines.
		u.findViewById(R.id.tab_dialogue).performClick();
		// Tom's two lines, each recorded for its own length (2 s) between the start and end sounds.
		for (int line : new int[] { 2, 4 }) {
			lines.getAdapter().getView(line, null, lines).findViewById(R.id.record_sound_btn).performClick();
			// Advances the main looper by 2100 ms, just past the 2 s a line records for, so the
			// recording stops and its file exists. The mSysData index is position - 1.
			ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
			assertTrue(new java.io.File(u.mSysData.get(line - 1).getRecordFilePath()).exists());
		}
		u.findViewById(R.id.foot_man_man).performClick();
		settle();
		// The save fragment is registered under the tag SelectGradeFragment. It lists one role,
		// the one just recorded.
		SelectDubUserSaveFragment save = (SelectDubUserSaveFragment) u.getSupportFragmentManager().findFragmentByTag("SelectGradeFragment");
		ListView roles = (ListView) save.getView().findViewById(R.id.pinned_listView);
		assertEquals(1, roles.getAdapter().getCount());
		// Compound joins the recordings. The success toast is awaited before the role row is
		// chosen and saved.
		roles.getAdapter().getView(0, null, roles).findViewById(R.id.tv_compound).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "合成成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		roles.getAdapter().getView(0, null, roles).performClick();
		save.getView().findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Saving uploads a new team, so the store grows from the seeded one to two. The
				// new team at index 1 belongs to user 10001 and has member role r1.
				return LoveLearnServer.store().list("teams").size() == 2;
			}
		});
		JSONObject mine = LoveLearnServer.store().list("teams").getJSONObject(1);
		assertEquals("10001", mine.getString("usergid"));
		assertEquals("r1", mine.getJSONArray("members").getJSONObject(0).getString("drgid"));
		// The dub-level list: everyone's dubs, then mine, whose takes play one after the other.
		u.findViewById(R.id.iv_more).performClick();
		// iv_more starts DubLevelListActivity. The all tab must list both teams, and the mine tab
		// only the user's own.
		final DubLevelListActivity l = Robolectric.buildActivity(DubLevelListActivity.class, nextStarted(u)).setup().get();
		waitRows(l, "DubLevelAll", 2);
		l.findViewById(R.id.tab_mine).performClick();
		View row = waitRows(l, "DubLevelMine", 1);
		row.findViewById(R.id.btn_allplay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// DubLevelListActivity's mMediaPlayer is read by reflection; pressing play-all
				// must start it.
				MediaPlayer p = ReflectionHelpers.getField(l, "mMediaPlayer");
				return p != null && p.isPlaying();
			}
		});
	}

	/** Waits until the tab's list shows the rows; answers the first. */
	static View waitRows(DubLevelListActivity l, String tab, final int rows) throws Exception {
		// settle first, so the tab's fragment exists before it is looked up by its tag.
		settle();
		final ListView list = (ListView) l.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footer views count as adapter items and are subtracted. For example, 3 items
				// with 1 footer meets rows = 2.
				return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
		return list.getAdapter().getView(0, null, list);
	}
}
