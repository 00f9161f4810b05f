/*
 * Shows one dialog's dubbing screen. It first loads the role list for dialogId into the static
 * roleList, and only then builds three tabs whose fragments report play requests back through
 * OnEveryListener. Playback runs in two modes, chosen by which OnPlay is called: one member's
 * lines, or a whole level in sequence. The sorted line lists are cached in mSrtMap and fetched
 * with DubUserAllGet only when missing, then passed to the inherited player. The player pulls
 * items through getCurPlayDubItem, which highlights the playing line in the visible tab and stops
 * when the position passes the end of the list.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;

public class EveryDubActivity extends BaseEveryDubMediaActivity
		implements
			OnClickListener,
			OnEveryListener {
	/** 标签切换 */
	private TextView[] mTabs;
	/** 各标签对应的fragment */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/** 当前的Tab页索引 */
	private int mCurTabIndex = 0;
	private String articleName;
	private String dialogId;
	private String explain;
	private TextView tv_join_rule;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dub_level_list);
		findViewById(R.id.action_bar_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any of these extras may be null; they are passed unchanged to each fragment and to
		// UIHelper.showDubLearn.
		dialogId = getIntent().getStringExtra("dialogId");
		articleName = getIntent().getStringExtra("articleName");
		explain = getIntent().getStringExtra("explain");
		// The tabs are built only inside onSuccess, so a failed request leaves only the back
		// button wired.
		AppContext.getInstance().DRGet(dialogId, new OperationResponseHandler(this, false) {
			
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject jobj  = JSON.parseObject(result);
				roleList.clear();
				roleList.addAll(JSON.parseArray(jobj.getString("list"), Map.class));
				initView();
			}
			
			@Override
			public void onFailure(int code, String errorMessage) {
				
			}
		});
		
	}

	/**
	 * Static, so it is shared by every instance; each successful load clears it and refills it
	 * from the response's "list" array.
	 */
	public static ArrayList<Map> roleList = new ArrayList<Map>();

	protected void initView() {
		findViewById(R.id.iv_join).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showDubLearn(EveryDubActivity.this, true, 1, "", dialogId, articleName, explain);
			}
		});
		tv_join_rule = (TextView) findViewById(R.id.tv_join_rule);
		tv_join_rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_join_rule.getPaint().setAntiAlias(true);//抗锯齿  
		tv_join_rule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				JoinRuleFragment j = JoinRuleFragment.newInstance();
				j.show(getSupportFragmentManager(), "JoinRuleFragment");
			}
		});
		// The order of the list fixes the tab index: 0 and 2 are TeamLevelFragment in modes 0 and
		// 1, and 1 is TeamJoinFragment, matching the order of mTabs below.
		fragments.add(TeamLevelFragment.newInstance(0, dialogId, articleName, explain, this));
		fragments.add(TeamJoinFragment.newInstance(dialogId, articleName, explain, this));
		fragments.add(TeamLevelFragment.newInstance(1, dialogId, articleName, explain, this));
		reuseRestoredTabs(fragments);

		mTabs = new TextView[3];
		mTabs[0] = (TextView) findViewById(R.id.tab_popularity);
		mTabs[1] = (TextView) findViewById(R.id.tab_newboy);
		mTabs[2] = (TextView) findViewById(R.id.tab_mine);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}
		// On this first call mCurTabIndex is 0, so fragment 0 is hidden before it is added, and
		// then added and shown.
		setFragmentPage(mCurTabIndex);
	}

	/**
	 * 切换fragment
	 * @param ind 索引位置
	 */
	private void setFragmentPage(int ind) {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// 先隐藏当前显示的界面fragment
		trx.hide(fragments.get(mCurTabIndex));

		if (!fragments.get(ind).isAdded()) {
			// Added with the tag "tab" plus the index, for example "tab2", and only once; later
			// switches just hide and show.
			trx.add(R.id.main, fragments.get(ind), "tab" + ind);
		}
		// 再显示将要跳转的界面fragment
		trx.show(fragments.get(ind)).commit();

		// mCurTabIndex still holds the old tab here, because onClick updates it only after this
		// method returns.
		if (mCurTabIndex >= 0)
			mTabs[mCurTabIndex].setSelected(false);

		mTabs[ind].setSelected(true);
	}

	@Override
	public void onClick(View view) {
		// A view that matches no tab leaves index at 0; the check below skips a click on the tab
		// already shown.
		int index = 0; // 当前索引
		for (int i = 0; i < mTabs.length; i++) {
			if (view.getId() == mTabs[i].getId()) {
				index = i;
			}
		}

		if (index >= 0 && index <= mTabs.length - 1 && mCurTabIndex != index) {
			setFragmentPage(index);
			mCurTabIndex = index; // 设置当前的 tab index
		}
	}

	@Override
	public void OnPlay(View v, TeamDialog td) {
		onPlayCompletion();
		isAllplay = false;
		v_play = v;
		v_play.setVisibility(View.VISIBLE);
		tDialog = td;
		if (mSrtMap.get(td.levelId + td.drgid) != null && mSrtMap.get(td.levelId + td.drgid).size() > 0) {
			initPlayer(mSrtMap.get(td.levelId + td.drgid).get(0).path);
		}
		else {
			DubUserAllGet(td);
		}
	}

	@Override
	public void OnPlay(List<TeamDialog> mDubUserList) {
		onPlayCompletion();
		isAllplay = true;
		mAllList.clear();
		if (mDubUserList.size() > 0) {
			TeamDialog td = mDubUserList.get(0);
			if (mSrtMap.get(td.levelId) != null && mSrtMap.get(td.levelId).size() > 0) {
				mAllList.addAll(mSrtMap.get(td.levelId));
				mCurItemId = 0;
				initPlayer(mAllList.get(mCurItemId).path);
			}
			else {
				DubUserAllGet(td);
			}
		}
	}

	/**
	 * Holds keys of both kinds: levelId for a whole level and levelId+drgid for one member's
	 * lines.
	 */
	public Map<String, ArrayList<DubLevelSrt>> mSrtMap = new HashMap<String, ArrayList<DubLevelSrt>>();
	/** 全部播放时的队员列表 */
	ArrayList<DubLevelSrt> mAllList = new ArrayList<DubLevelSrt>();
	View v_play;
	TeamDialog tDialog;

	/**
	 * 获取当前播放对象
	 * @param position 播放位置
	 */
	@Override
	public DubLevelSrt getCurPlayDubItem(int position) {
		DubLevelSrt current = null;

		// A position at or past the end stops playback. Below the end, the modulo leaves it
		// unchanged: position 2 of 3 stays 2.
		if (position < mAllList.size()) {
			mCurItemId = position % mAllList.size();
			current = mAllList.get(mCurItemId);
			current.isSeleted = true;
			final DubLevelSrt playing = current;
			// The adapter refresh is posted to the UI thread, so it runs there whichever thread
			// calls this method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Fragment f = fragments.get(mCurTabIndex);
					if (f instanceof TeamLevelFragment) {
						((TeamLevelFragment) f).onRefreshAdapter(playing.drgid);
					} else if (f instanceof TeamJoinFragment) {
						((TeamJoinFragment) f).onRefreshAdapter(playing.drgid);
					}
				}
			});
		} else {
			// Refreshing with an empty drgid clears the highlight in the visible tab.
			pausePlayer();
			pausePlayerView();
			current = null;
		}

		return current;
	}

	/**
	 * 只是 停止播放 播放动画消失
	 */
	private void pausePlayerView() {
		Fragment f = fragments.get(mCurTabIndex);
		if (f instanceof TeamLevelFragment) { 
			((TeamLevelFragment) f).onRefreshAdapter("");
		} else if (f instanceof TeamJoinFragment) {
			((TeamJoinFragment) f).onRefreshAdapter("");
		}
	}

	/**
	 * Flattens each item's DubUserList into one list. Each entry copies gid and drgid from its
	 * parent and gets a full path made of duburl plus the parent's path. The list is then ordered
	 * by sort.
	 */
	private void DubUserAllGet(final TeamDialog td) {
		AppContext.getInstance().DubUserAllGet(td.levelId, new OperationResponseHandler(EveryDubActivity.this, true) {
			
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject ojson = JSON.parseObject(result);
				List<DubLevelSrt> list = new ArrayList<DubLevelSrt>();
				list.addAll(JSON.parseArray(ojson.getString("list"), DubLevelSrt.class));

				final ArrayList<DubLevelSrt> mSrtList = new ArrayList<DubLevelSrt>();
				for (DubLevelSrt item : list) {
					for (DubLevelSrt dubUser : item.DubUserList) {
						dubUser.gid = item.gid;
						dubUser.drgid = item.drgid;
						dubUser.path = AppContext.getInstance().getBaseURLs().duburl + item.path;
						mSrtList.add(dubUser);
					}
				}

				Collections.sort(mSrtList, new Comparator<DubLevelSrt>() {
					public int compare(DubLevelSrt arg0, DubLevelSrt arg1) {
						return arg0.sort.compareTo(arg1.sort);
					}
				});
				try {
					DubLevelSrt.parseSrt(mSrtList);
				} catch (Exception e1) {
					// On a parse error the lines are still cached and played, with only a toast as
					// warning.
					Toast.makeText(EveryDubActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT)
							.show();
				}

				// isAllplay is read when the response arrives, so the mode is whichever OnPlay
				// call ran last.
				if (!isAllplay) {
					ArrayList<DubLevelSrt> mList = new ArrayList<DubLevelSrt>();
					for (DubLevelSrt dubUser : mSrtList) {
						if (TextUtils.equals(dubUser.drgid, td.drgid)) {
							mList.add(dubUser);
						}
					}

					mSrtMap.put(td.levelId + td.drgid, mList);
					mCurItemId = 0;
					initPlayer(mList.get(0).path);
				} else {
					// Cached under levelId, so later whole-level plays of this level skip the
					// request.
					mSrtMap.put(td.levelId, mSrtList);
					mAllList.addAll(mSrtList);
					mCurItemId = 0;
					initPlayer(mAllList.get(mCurItemId).path);
				}
			}
			
			@Override
			public void onFailure(int code, String errorMessage) {
				// A failed request resets the play indicator as if playback had finished.
				onPlayCompletion();
			}
		});
	}

	/**
	 * Both fields stay null until the first single-member play, so this can run before any
	 * playback.
	 */
	public void onPlayCompletion() {
		if (v_play != null) {
			v_play.setVisibility(View.GONE);
		}
		if (tDialog != null) {
			tDialog.isPlay = false;
		}
	}
}
