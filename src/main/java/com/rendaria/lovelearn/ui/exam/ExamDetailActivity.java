/*
 * Runs a unit test: it fetches the unit's questions by the unitGid intent extra, turns each into a
 * choice, matching or fill-in page, appends a result page, and shows them in a pager that cannot
 * be swiped. Pages move only through the OnKnowPointListener callbacks that the question fragments
 * call: OnResult stores correctness on the current question, OnNext advances one page, and
 * OnReAction resets the answers and returns to page one. The static mUnitExams list holds the
 * parsed questions, and onPageSelected keeps the seek bar, the "n/total" text and
 * currentPageNumber in step with the pager.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;
import com.rendaria.lovelearn.ui.word.BaseMediaActivity;
import com.rendaria.lovelearn.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

/**
 * 单元测试
 *
 */
@SuppressLint({"InflateParams" })
public class ExamDetailActivity extends BaseMediaActivity implements
		LoveLearnSyncImg, View.OnClickListener, ViewPager.OnPageChangeListener,OnKnowPointListener {
	private String unitGid;
	// Static, so it outlives this activity and is shared by every instance; onSuccess clears it
	// before refilling it.
	public static final ArrayList<UnitExam> mUnitExams = new ArrayList<UnitExam>();

	// One page per question of type 1 to 3, plus the trailing result page; the adapter reads this
	// list directly.
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private SeekBar playback_seeker;
	private TextView tv_progress;
	/** 当前知识点的页数 */
	private int currentPageNumber = 1;
	private HackyViewPager mViewPager;
	private CommFragmentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_detail);

		((TextView) findViewById(R.id.head_title)).setText("单元测试");
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView();
	}

	private void initView() {
		playback_seeker = (SeekBar) findViewById(R.id.playback_seeker);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		// 设置ViewPager不可左右滑动
		mViewPager.setScrollable(false);
		mAdapter = new CommFragmentAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		// The seek bar only displays progress; the user cannot drag it.
		playback_seeker.setEnabled(false);
		initData();
	}

	private void initData() {
		unitGid = getIntent().getStringExtra("unitGid");

		// Pages are built only when this request succeeds; until then the adapter has zero pages.
		AppContext.getInstance().QBGet(unitGid, new OperationResponseHandler(
				ExamDetailActivity.this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject j = JSON.parseObject(result);
				String qburl = j.getString("qburl");
				mUnitExams.clear();
				mUnitExams.addAll(JSON.parseArray(j.getString("QB"),
						UnitExam.class));

				// Picture and audio paths arrive relative; each non-empty one, on the question and
				// on every option, gets qburl prefixed, while an empty path stays empty.
				for (UnitExam e : mUnitExams) {
					if (!TextUtils.isEmpty(e.picture)) {
						e.picture = qburl + e.picture;
					}
					if (!TextUtils.isEmpty(e.audio)) {
						e.audio = qburl + e.audio;
					}
					for (UnitExam.ExamRsult Examesult : e.QBList) {
						if (!TextUtils.isEmpty(Examesult.picture)) {
							Examesult.picture = qburl + Examesult.picture;
						}
						if (!TextUtils.isEmpty(Examesult.audio)) {
							Examesult.audio = qburl + Examesult.audio;
						}
					}

					// A question whose type is not 1, 2 or 3 gets no page.
					switch (e.type) {
					// 单选 题目类型：1选择2连线3填空
					case 1:// 单选
						fragments
								.add(ExamChoiceFrament.newInstance(0, e, ExamDetailActivity.this));
						break;
					case 2:// 连线
						fragments.add(ExamLineFrament.newInstance(0, e, ExamDetailActivity.this));
						break;
					case 3:// 填空
						fragments
								.add(ExamFillFragment.newInstance(0, e, ExamDetailActivity.this));
						break;

					default:
						break;
					}
				}
				// The result page always comes last, so 4 questions give 5 entries.
				fragments.add(ExamResultFragment.newInstance(unitGid, ExamDetailActivity.this));

				// Max is the page count and progress starts at 1, so 5 pages show "1/5".
				playback_seeker.setMax(fragments.size());
				playback_seeker.setProgress(currentPageNumber);
				tv_progress.setText(String.format("%s/%s", currentPageNumber,
						fragments.size()));
				mAdapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	public void OnReAction() {
		// Fill pages rebuild their blank grid; an exception from any one fragment is ignored so
		// the others are still reset.
		for (Fragment f : fragments) {
			try {
				if (f instanceof ExamFillFragment) {
					ExamFillFragment ef = (ExamFillFragment) f;
					ef.initMtGridLayout();
				}
			} catch (Exception e) {
			}
		}
		// Clears every option's selection and every result so a retake starts unanswered.
		for (UnitExam e : mUnitExams) {
			e.isAnResult = false;
			for (UnitExam.ExamRsult r : e.QBList) {
				r.isSelect = false;
			}
		};
		// Because getItemPosition returns POSITION_NONE, every page is dropped and rebuilt here,
		// so each one shows the cleared data.
		mAdapter.notifyDataSetChanged();
		// Posted so the jump to the first page runs after the pager has handled the data change;
		// if the page changes, onPageSelected then sets currentPageNumber back to 1.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
			}
		});

	}

	/**
	 * 当该方法被回调时，position正在被显示
	 *
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 当页面被选中时，该方法被回调，参数position代表哪个页面被选中
	 *
	 */
	@Override
	public void onPageSelected(int index) {
		// The pager index is zero-based and the display one-based: index 2 shows page 3.
		playback_seeker.setProgress(index + 1);
		currentPageNumber = index + 1;
		tv_progress.setText(String.format("%s/%s", currentPageNumber,
				fragments.size()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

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

		/**
		 * POSITION_NONE makes every notifyDataSetChanged re-create all pages instead of keeping
		 * the existing ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void OnPlay(String Path) {
		startPlayer(Path);
	}

	@Override
	public void OnResult(boolean isTrue) {
		// Uses the page number minus one as the index into mUnitExams, so page 3 marks the third
		// parsed question.
		mUnitExams.get(currentPageNumber - 1).isAnResult = isTrue;
	}

	@Override
	public void OnNext() {
		// Stops at the last page, which is the result page; setCurrentItem then triggers
		// onPageSelected, which sets currentPageNumber to the same value again.
		if(currentPageNumber < fragments.size()){
			currentPageNumber ++;
			mViewPager.setCurrentItem(currentPageNumber - 1);
		}
	}


	@Override
	public void OnPlay(DubSrt e) {
		
	}
}
