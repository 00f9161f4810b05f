/*
 * Runs a knowledge point lesson as a fixed sequence of pages in a pager that can't be swiped and
 * moves only through the previous and next buttons. initView reads the intent, fetches the points
 * for knowGid and loads the first one through knowData. knowData rebuilds the pages as an intro
 * dialog page, a case page, one exam page per question and a result page. Questions sit in the
 * static mUnitExams, so answers recorded through OnResult can be counted by the result page.
 * currentPageNumber, which is 1-based, drives the buttons, the seek bar and the progress text, and
 * onPageSelected keeps it in step with the pager.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.KnowPoint;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.bean.UnitKnowPoint;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl;
import com.rendaria.lovelearn.ui.exam.ExamChoiceFrament;
import com.rendaria.lovelearn.ui.exam.ExamFillFragment;
import com.rendaria.lovelearn.ui.exam.ExamLineFrament;
import com.rendaria.lovelearn.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

@SuppressLint("InflateParams")
public class KnowPointDetailActivity extends BaseMediaActivity implements
		LoveLearnSyncImg, View.OnClickListener, ViewPager.OnPageChangeListener,
		OnKnowPointListener {

	/**
	 * ll_start is the intro panel shown first; ll_content holds the pager and stays hidden until
	 * tv_start is tapped.
	 */
	private View ll_content, ll_start;

	private TextView tv_introduce;

	private SeekBar playback_seeker;
	private TextView tv_progress, tv_pre, tv_next;

	/**
	 * Public and static so KnowResultFragment can count answers from it; knowData clears and
	 * refills it for each loaded point, and OnResult writes each answer's outcome into it.
	 */
	public static final ArrayList<UnitExam> mUnitExams = new ArrayList<UnitExam>();

	private HackyViewPager mViewPager;
	private CommFragmentAdapter mAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<KnowPoint> mData = new ArrayList<KnowPoint>();
	/**
	 * 1-based page number; the button handlers move the pager to currentPageNumber - 1.
	 */
	private int currentPageNumber = 1;
	private int curIndex = 0;// 知识点指针

	private TextView head_title;
	private View base_action_bar_root;

	private String unitGid, knowGid;// 单元id
	private int sort;
	private String dgMpUrl;// 原声对话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kp_detail);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("知识点介绍");
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		findViewById(R.id.view_line).setVisibility(View.GONE);

		initView();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Restyles the buttons for the new page and syncs the counter. Page 0 marks previous as
	 * selected, the last page relabels both buttons for restart and continue, and exam pages from
	 * index 2 on relabel next. Example with 5 pages: selecting index 2 relabels next, sets seek
	 * progress 3 and text 3/5; index 4 gives the restart and continue labels.
	 */
	@Override
	public void onPageSelected(int index) {
		// Both buttons are reset first so a label or selected state set for the last page doesn't
		// stay after moving back.
		tv_pre.setSelected(false);
		tv_next.setSelected(false);
		tv_pre.setText("上一页");
		tv_next.setText("下一页");
		if (index == 0) {
			tv_pre.setSelected(true);
			tv_next.setSelected(false);
		} else if (index + 1 == fragments.size()) {
			tv_pre.setSelected(false);
			tv_next.setSelected(false);
			tv_pre.setText("重新学习");
			tv_next.setText("继续学习");
		} else {
			if (index + 1 < fragments.size() && index >= 2) {
				tv_next.setText("确定");
			}
		}

		playback_seeker.setProgress(index + 1);
		currentPageNumber = index + 1;
		tv_progress.setText(String.format("%s/%s", currentPageNumber,
				fragments.size()));
	}

	private void initView() {
		unitGid = getIntent().getStringExtra("unitGid");
		knowGid = getIntent().getStringExtra("knowGid");
		// sort defaults to 11 when absent; KnowResultFragment turns values above 10 into 1 before
		// reporting.
		sort = getIntent().getIntExtra("sort", 11);
		dgMpUrl = getIntent().getStringExtra("dgMpUrl");

		base_action_bar_root = findViewById(R.id.base_action_bar_root);
		// Transparent action bar on the intro panel; tapping tv_start swaps in a solid colour.
		base_action_bar_root.setBackgroundColor(Color
				.parseColor("#00000000"));
		ll_start = findViewById(R.id.ll_start);
		ll_content = findViewById(R.id.ll_content);
		ll_content.setVisibility(View.GONE);

		tv_introduce = (TextView) findViewById(R.id.tv_introduce);

		playback_seeker = (SeekBar) findViewById(R.id.playback_seeker);
		tv_progress = (TextView) findViewById(R.id.tv_progress);

		tv_pre = (TextView) findViewById(R.id.tv_pre);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_pre.setSelected(true);
		tv_next.setSelected(false);

		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		// With swiping off, pages change only through the buttons, so tv_next can run the exam
		// page's submit check before leaving it.
		mViewPager.setScrollable(false);
		mAdapter = new CommFragmentAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);

		// The seek bar only shows progress and can't be dragged.
		playback_seeker.setEnabled(false);

		tv_pre.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		findViewById(R.id.tv_start).setOnClickListener(this);

		// Fetches the points belonging to knowGid; only the first is turned into pages, while
		// every name is listed in the intro text as "1,name", one per line.
		AppContext.getInstance().UZSDGet(knowGid,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int resultCode, String response)
							throws Exception {
						mData.clear();
						List<KnowPoint> userList = JSON.parseArray(response,
								KnowPoint.class);
						mData.addAll(userList);
						// An empty list loads no pages, so the pager stays empty.
						if (mData.size() > 0) {
							curIndex = 0;
							knowData(mData.get(curIndex).gid);
						}
						SpannableStringBuilder builder = new SpannableStringBuilder(
								"");
						KnowPoint p;
						for (int i = 0; i < mData.size(); i++) {
							p = mData.get(i);
							builder.append(
									new StringBuilder().append(i + 1)
											.append(",").append(p.name)
											.toString()).append("\n");
						}
						tv_introduce.setText(builder);
					}
				});

		// The dialog audio is downloaded once; on completion dgMpUrl becomes the local path, so
		// OnPlay(DubSrt) plays the remote URL until then and the local file afterwards.
		if (!TextUtils.isEmpty(dgMpUrl)) {
			new DownloadCtrl(this, new DownloadCtrl.OnDownloadFinishListener() {

				@Override
				public void audioDownloadProgress(long percent) {

				}

				@Override
				public void allDownloadComplete(String path) {
					dgMpUrl = path;
				}
			}).downloadAudioFile(dgMpUrl);
		}
	}

	/**
	 * Loads one point's detail and rebuilds every page from it. Questions of type 1, 2 or 3 each
	 * get an exam page; other types get none. Relative picture and audio paths of questions and
	 * their options are prefixed with qburl. Example: three questions of types 1, 3 and 2 give 6
	 * pages, so the seek bar max becomes 6.
	 */
	private void knowData(String knowGid) {
		AppContext.getInstance().ZSDGet(knowGid,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int resultCode, String response)
							throws Exception {
						UnitKnowPoint root;
						root = JSON.parseObject(response, UnitKnowPoint.class);
						mUnitExams.clear();
						mUnitExams.addAll(root.QB);

						// Each dialog line gets its speaker from the role map by drgid before the
						// start page is built, so its rows can show avatars.
						for (DubSrt e : root.DialogList) {
							DubUser user = AppContext.getDubRolesMap().get(
									e.drgid);
							e.mDubUser = user;
						}

						DubSrt.parseSrt(root.DialogList);

						fragments.clear();
						fragments.add(KnowStartFragment.newInstance(root,
								KnowPointDetailActivity.this));
						fragments.add(KnowCaseFrament.newInstance(root));
						for (UnitExam e : mUnitExams) {
							if (!TextUtils.isEmpty(e.picture))
								e.picture = new StringBuilder().append(
										root.qburl).append(e.picture)
										.toString();
							if (!TextUtils.isEmpty(e.audio))
								e.audio = new StringBuilder().append(root.qburl)
										.append(e.audio).toString();

							for (UnitExam.ExamRsult er : e.QBList) {
								if (!TextUtils.isEmpty(er.picture))
									er.picture = new StringBuilder().append(
											root.qburl).append(er.picture)
											.toString();
								if (!TextUtils.isEmpty(er.audio))
									er.audio = new StringBuilder().append(
											root.qburl).append(er.audio)
											.toString();
							}

							switch (e.type) {
							case 1:
								fragments.add(ExamChoiceFrament.newInstance(1,
										e, KnowPointDetailActivity.this));
								break;
							case 2:
								fragments.add(ExamLineFrament.newInstance(1, e,
										KnowPointDetailActivity.this));
								break;
							case 3:
								fragments.add(ExamFillFragment.newInstance(1, e,
										KnowPointDetailActivity.this));
								break;
							}
						}
						fragments.add(KnowResultFragment.newInstance(unitGid,
								knowGid, sort));
						// Because getItemPosition returns POSITION_NONE, this drops every old page
						// and builds the pager from the new list.
						mAdapter.notifyDataSetChanged();

						playback_seeker.setMax(fragments.size());
						playback_seeker.setProgress(currentPageNumber);
						tv_progress.setText(String.format("%s/%s",
								currentPageNumber, fragments.size()));
					}
				});
	}

	@Override
	public void OnReAction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		// Leaves the intro panel for the lesson pages and gives the action bar its solid colour.
		case R.id.tv_start:
			base_action_bar_root.setBackgroundColor(Color
					.parseColor("#ff8dc32f"));
			head_title.setText("知识点学习");
			ll_start.setVisibility(View.GONE);
			ll_content.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_pre:
			// On the result page, tv_pre restarts. It clears all option selections and results,
			// rebuilds the pages and jumps to page 0. The jump is posted so it runs after the
			// rebuild; onPageSelected then resets currentPageNumber.
			if (mViewPager.getCurrentItem() == fragments.size() - 1) {
				for (UnitExam e : mUnitExams) {
					e.isAnResult = false;
					for (UnitExam.ExamRsult r : e.QBList)
						r.isSelect = false;
				}
				mAdapter.notifyDataSetChanged();
				mViewPager.post(new Runnable() {
					public void run() {
						mViewPager.setCurrentItem(0);
					}
				});
				return;
			}
			// Going back stops at page 1.
			if (currentPageNumber > 1) {
				currentPageNumber--;
				mViewPager.setCurrentItem(currentPageNumber - 1);
			}
			break;
		// On the last page next closes the screen; elsewhere it advances only if the current exam
		// page accepts its submit, and never past the last page.
		case R.id.tv_next:
			if (mViewPager.getCurrentItem() == fragments.size() - 1) {
				finish();
			} else {
				if (showDialogResult() && currentPageNumber < fragments.size()) {
					currentPageNumber++;
					mViewPager.setCurrentItem(currentPageNumber - 1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same advance rule as the next button, callable outside the click handler.
	 */
	public void submitone() {
		if (mViewPager.getCurrentItem() == fragments.size() - 1) {
			finish();
		} else {
			if (showDialogResult() && currentPageNumber < fragments.size()) {
				currentPageNumber++;
				mViewPager.setCurrentItem(currentPageNumber - 1);
			}
		}
	}

	/**
	 * instantiateItem hands back the pager's existing fragment for the current position, so submit
	 * runs on the page being shown; pages that aren't exam pages always allow moving on.
	 */
	private boolean showDialogResult() {
		Fragment f = (Fragment) mAdapter.instantiateItem(mViewPager,
				mViewPager.getCurrentItem());
		if (f instanceof ExamChoiceFrament)
			return ((ExamChoiceFrament) f).submit();
		else if (f instanceof ExamLineFrament)
			return ((ExamLineFrament) f).submit();
		else if (f instanceof ExamFillFragment)
			return ((ExamFillFragment) f).submit();
		return true;
	}

	/**
	 * Serves pages straight from fragments; POSITION_NONE makes each notifyDataSetChanged recreate
	 * all pages, which both the reload in knowData and the restart in onClick rely on.
	 */
	class CommFragmentAdapter extends FragmentStatePagerAdapter {

		public CommFragmentAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Plays a given URL as plain audio, clearing isPlaySysSrt first.
	 */
	@Override
	public void OnPlay(String url) {
		isPlaySysSrt = false;
		startPlayer(url);
	}

	/**
	 * Pages 1 and 2 are the intro and case pages, so page N holds question N-3. Example: an answer
	 * on page 4 goes to mUnitExams index 1.
	 */
	@Override
	public void OnResult(boolean isTrue) {
		mUnitExams.get(currentPageNumber - 3).isAnResult = isTrue;
	}

	@Override
	public void OnNext() {

	}

	/**
	 * Plays the dialog audio for one line: sets isPlaySysSrt and stores the line in mSrt before
	 * calling startPlayer.
	 */
	@Override
	public void OnPlay(DubSrt e) {
		isPlaySysSrt = true;
		mSrt = e;
		startPlayer(dgMpUrl);
	}

}
