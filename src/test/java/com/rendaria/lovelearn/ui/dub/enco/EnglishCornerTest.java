/*
 * Drives the English corner's dub screens against the backend replacement. A dialog row opens
 * EveryDubActivity, whose tab fragments list teams that can be liked, played and joined, and
 * MineECActivity shows the user's own ranking. Each test seeds teams through DubSeed, logs in,
 * then walks the screens by building each started Intent into the next activity, since Robolectric
 * only records a start and launches nothing. Backend replies arrive on worker threads, so every
 * check that depends on them goes through waitFor. Seeded team objects are read back to see what
 * the backend recorded.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.TeamLevel;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.DubSeed;
import com.rendaria.lovelearn.ui.dub.dialog.DubJoinActivity;
import com.rendaria.lovelearn.ui.dub.dialog.DubUploadActivity;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.concurrent.Callable;


import org.junit.Test;
import org.robolectric.Robolectric;

public class EnglishCornerTest extends AppTestBase {

	/**
	 * Needs the fragment's view to exist: before it does, getView() is null and this throws, so
	 * callers reach it only after shown returned the fragment.
	 */
	static ListView listOf(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.base_list);
	}

	/**
	 * Returns the index-th fragment of the given type, in the order getFragments() lists them,
	 * skipping null slots. Because && short-circuits, n++ counts only fragments that already match
	 * the type: with the popular and mine TeamLevelFragments, index 0 is popular and index 1 is
	 * mine.
	 */
	static Fragment shown(EveryDubActivity a, final Class<?> type, final int index) {
		int n = 0;
		// Returns null when the manager reports no list, so a waitFor caller simply polls again.
		if (a.getSupportFragmentManager().getFragments() == null) {
			return null;
		}
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f) && n++ == index) {
				return f;
			}
		}
		return null;
	}

	/** Opens the first dialog of the English corner, whose row reads finished ("N人完成"). */
	static EveryDubActivity openEveryDub(String finished) throws Exception {
		// The corner's list fills from the backend, so its adapter must have a row before row 0 is
		// read.
		final EnglishCornerActivity ec = Robolectric.buildActivity(EnglishCornerActivity.class).setup().get();
		final ListView list = (ListView) ec.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// The row is built straight from the adapter instead of read as a laid-out child, so no
		// measure or layout is needed here.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hello!", ((TextView) row.findViewById(R.id.tv_a_name)).getText().toString());
		assertEquals(finished, text(row, R.id.tv_f_count));
		// The started Intent must carry dialogId d101; it is then built into a new
		// EveryDubActivity.
		row.performClick();
		Intent i = nextStarted(ec);
		assertEquals("d101", i.getStringExtra("dialogId"));
		return Robolectric.buildActivity(EveryDubActivity.class, i).setup().get();
	}

	/**
	 * Waits until the adapter count minus footers equals rows; a list with one team row and one
	 * footer counts 2, which gives 1. It then measures and lays the list out, because a ListView
	 * that was never laid out has no children for getChildAt to return.
	 */
	static void waitRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
		// Exact specs fix the size at 480x1600 whatever the host window is, tall enough for the
		// few rows these tests expect.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
	}

	@Test
	public void cornerOpensTeamsLikesPlaysAndShowsRules() throws Exception {
		// The no-argument team is the one the popular list shows; its JSON is kept to watch the
		// like and view counts change.
		final JSONObject team = DubSeed.team();
		// An own dub is finished; the team above, with role r2 open, is not.
		DubSeed.team("tm2", "10002", "2", 0);
		login("13800000001");
		final EveryDubActivity a = openEveryDub("1人完成");
		// roleList is static on EveryDubActivity; both it (two roles) and the first
		// TeamLevelFragment must exist before the list is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EveryDubActivity.roleList.size() == 2 && shown(a, TeamLevelFragment.class, 0) != null;
			}
		});
		// Popular: the team with its dubbed role and the open one.
		ListView popular = listOf(shown(a, TeamLevelFragment.class, 0));
		waitRows(popular, 1);
		// With exactly one row laid out, child 0 is that team.
		View row = popular.getChildAt(0);
		RecyclerView members = (RecyclerView) row.findViewById(R.id.recyclerview);
		assertEquals(2, members.getAdapter().getItemCount());
		row.findViewById(R.id.tv_praise).performClick();
		// Liking is asynchronous: the wait is on the team's dz count, then settle lets the reply's
		// UI update reach the row before its text is checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return team.getIntValue("dz") == 1;
			}
		});
		settle();
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
		// Playing the whole team counts a view and plays the members' dub from the dub folder.
		row.findViewById(R.id.tv_play).performClick();
		// Waits for both the view count and two entries in mAllList before the first entry's path
		// is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return team.getIntValue("page_view") == 1 && a.mAllList.size() == 2;
			}
		});
		assertTrue(a.mAllList.get(0).path.endsWith("files/dub/d101.mp3"));
		// Teams with open roles.
		a.findViewById(R.id.tab_newboy).performClick();
		// The tab click commits a fragment change; settle runs it so TeamJoinFragment exists
		// before shown looks for it.
		settle();
		ListView open = listOf(shown(a, TeamJoinFragment.class, 0));
		waitRows(open, 1);
		// Mine: user 10001 is in no team.
		a.findViewById(R.id.tab_mine).performClick();
		settle();
		// The mine tab is the second TeamLevelFragment, hence index 1.
		ListView mine = listOf(shown(a, TeamLevelFragment.class, 1));
		waitRows(mine, 0);
		// The rules pager.
		a.findViewById(R.id.tv_join_rule).performClick();
		settle();
		// The rules fragment is found by its tag rather than by type; its pager holds two rule
		// pages.
		JoinRuleFragment rules = (JoinRuleFragment) a.getSupportFragmentManager().findFragmentByTag("JoinRuleFragment");
		assertNotNull(rules);
		assertEquals(2, ((ViewPager) rules.getView().findViewById(R.id.pager)).getAdapter().getCount());
	}

	/** Records every card of the join screen: press and release the record button on each card. */
	static void recordAll(DubJoinActivity j) throws Exception {
		// Each card is made current by scrolling to its position and settling before the record
		// button is touched.
		RecyclerViewPager cards = (RecyclerViewPager) j.findViewById(R.id.dialog_cards);
		View rec = j.findViewById(R.id.btn_voice_record);
		for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
			cards.scrollToPosition(i);
			settle();
			// A synthetic press at (1,1): ACTION_DOWN and ACTION_UP are sent 100 ms of real time
			// apart, as a held press would be.
			rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			Thread.sleep(100);
			rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			// settle lets the finished recording update the card and the tv_index count before the
			// next card.
			settle();
		}
	}

	@Test
	public void openSlotJoinsTheTeamAndTheTeamListsTheNewMember() throws Exception {
		final JSONObject team = DubSeed.team();
		// loginWithRoles also waits until role r2, the role joined here, is in the roles map.
		loginWithRoles("13800000001");
		// 0人完成: this test seeds no finished dub.
		final EveryDubActivity a = openEveryDub("0人完成");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(a, TeamLevelFragment.class, 0) != null;
			}
		});
		final ListView popular = listOf(shown(a, TeamLevelFragment.class, 0));
		waitRows(popular, 1);
		RecyclerView members = (RecyclerView) popular.getChildAt(0).findViewById(R.id.recyclerview);
		// Adapter position 1 is the open r2 slot; findViewHolderForAdapterPosition needs the
		// members list laid out, which the layout done in waitRows provides.
		members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_root).performClick();
		Intent i = nextStarted(a);
		assertEquals("r2", i.getStringExtra("roleDubId"));
		assertEquals("tm1", i.getStringExtra("userDubId"));
		final DubJoinActivity j = Robolectric.buildActivity(DubJoinActivity.class, i).setup().get();
		final TextView count = (TextView) j.findViewById(R.id.tv_index);
		// tv_index reads recorded/total: 0/2 means both lines loaded and none is recorded yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0/2".equals(count.getText().toString());
			}
		});
		assertFalse(j.findViewById(R.id.btn_preview).isSelected());
		recordAll(j);
		assertEquals("2/2", count.getText().toString());
		j.findViewById(R.id.btn_preview).performClick();
		Intent up = nextStarted(j);
		assertEquals(DubUploadActivity.class.getName(), up.getComponent().getClassName());
		DubUploadActivity u = Robolectric.buildActivity(DubUploadActivity.class, up).setup().get();
		final View upload = u.findViewById(R.id.btn_upload);
		// The click is held back until the upload button is no longer selected.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !upload.isSelected();
			}
		});
		upload.performClick();
		// members grows from 1 to 2 once the backend records the join; the new member at index 1
		// is user 10001 in role r2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return team.getJSONArray("members").size() == 2;
			}
		});
		JSONObject m = team.getJSONArray("members").getJSONObject(1);
		assertEquals("10001", m.getString("usergid"));
		assertEquals("r2", m.getString("drgid"));
		// The upload's success reloads the list: the slot now holds the new member.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The join screen must be finishing and the reloaded first team must list no open
				// slot in warnUser.
				return j.isFinishing() && ((TeamLevel) popular.getAdapter().getItem(0)).warnUser.isEmpty();
			}
		});
	}

	/** The user's own ranking of dialog d101, as the English corner opens it. */
	private static MineECActivity mineEC() throws Exception {
		login("13800000001");
		// A plain Activity is enough to host UIHelper.showMineEC; the Intent it starts is then
		// built into the ranking screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showMineEC(host, "d101", "Hello!", "听一听，学一学：Hello!");
		return Robolectric.buildActivity(MineECActivity.class, nextStarted(host)).setup().get();
	}

	@Test
	public void selfRankingLikesAndPlaysOwnDubLineByLine() throws Exception {
		// The last argument seeds the like count: other starts at 3 and reads 4 after one like,
		// ranking first, while own at 1 ranks second.
		final JSONObject other = DubSeed.team("tm2", "10002", "2", 3);
		final JSONObject own = DubSeed.team("tm3", "10001", "2", 1);
		MineECActivity m = mineEC();
		final ListView list = (ListView) m.findViewById(R.id.base_list);
		final TextView rank = (TextView) m.findViewById(R.id.tv_index);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rank and the own entry come from two replies.
				return "我在第2名".equals(rank.getText().toString())
						&& m.findViewById(R.id.tv_join).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("小明", ((TextView) m.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_join).getVisibility());
		// Liking the leader's dub reloads the ranking with the new count.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("小红", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		first.findViewById(R.id.tv_praise).performClick();
		// The row is rebuilt on each poll, because the like reloads the list and an older view
		// would keep the old count.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
				return "4".equals(((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
			}
		});
		// The backend's copy: 3 seeded plus one like.
		assertEquals(4, other.getIntValue("dz"));
		// The own entry opens the details, which count a play and play the lines in order.
		m.findViewById(R.id.tv_play).performClick();
		Intent i = nextStarted(m);
		assertEquals("tm3", i.getStringExtra("userDubId"));
		// The details screen must load the dub's two subtitle lines while the backend counts one
		// view; both are awaited together.
		final TeamLevelDetailsActivity d = Robolectric.buildActivity(TeamLevelDetailsActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.mSrtList.size() == 2 && own.getIntValue("page_view") == 1;
			}
		});
		assertEquals("Hello, Lily!", d.mSrtList.get(0).en_caption);
		// Playing selects the first line; its audio comes from the dub folder for d101.
		d.findViewById(R.id.iv_play).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.mSrtList.get(0).isSeleted;
			}
		});
		assertTrue(d.mSrtList.get(0).path.endsWith("files/dub/d101.mp3"));
	}

	/** Ranked eleventh, the user is on the second page, and the header counts from the first. */
	@Test
	public void selfRankOnALaterPageCountsFromTheTop() throws Exception {
		// Ten other teams with like counts 10 to 19 fill the first page, so tm3, seeded at 1,
		// ranks eleventh.
		for (int i = 0; i < 10; i++) {
			DubSeed.team("tx" + i, "10002", "2", 10 + i);
		}
		DubSeed.team("tm3", "10001", "2", 1);
		MineECActivity m = mineEC();
		final ListView list = (ListView) m.findViewById(R.id.base_list);
		final TextView rank = (TextView) m.findViewById(R.id.tv_index);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// First page: the headers, ten rows and one footer.
				return list.getAdapter().getCount() == list.getHeaderViewsCount() + 10 + 1;
			}
		});
		// The footer asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Second page adds one row, tm3; the header's rank counts from the top, 11, not
				// from its place on the page.
				return list.getAdapter().getCount() == list.getHeaderViewsCount() + 11 + 1;
			}
		});
		assertEquals("我在第11名", rank.getText().toString());
	}
}
