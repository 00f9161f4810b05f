/*
 * Shows the audio lessons of one preschool grade, chosen by the "gradeType" extra, in three icon
 * tabs, and plays them through the inherited player. refreshDataList loads the grade records,
 * keeps the one whose nianji equals gradeType in mNurseryInfo, and rebuilds the tabs so each
 * fragment receives it. A tapped item turns the list into mediaList, capped at FREEPRICE entries
 * unless payzt is 1, and plays it. Items past the cap open a purchase dialog instead.
 * curPlayMediaInfo mirrors the playing item in the bottom bar and in the visible tab, and
 * mediaList is what the details screen receives.
 */
package com.rendaria.lovelearn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabIconPageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AudioData;
import com.rendaria.lovelearn.bean.BaseDataList;
import com.rendaria.lovelearn.bean.NurseryInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.base.BaseMediaPlayerActivity;
import com.rendaria.lovelearn.ui.fragment.NuresListFragment;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.dialog.SimpleAlertDialog;

/**
 * 学前课文列表
 * 
 */
public class NurseryListActivity extends BaseMediaPlayerActivity implements
		View.OnClickListener, NuresListFragment.OnItemAudioListenner,
		ViewPager.OnPageChangeListener, LoveLearnSyncImg {

	/**
	 * Grade from the launching intent, 1 when the extra is absent; the title switch handles 1 to
	 * 3.
	 */
	private int gradeType;

	/* InfoPagerAdapter */
	private FragmentStatePagerAdapter adapter = null;
	private TabIconPageIndicator indicator;
	private ViewPager pager;
	private TextView head_title;

	private ImageView iv_curmiscicon;
	private TextView tv_curmiscname;

	private NurseryInfo mNurseryInfo;
	/**
	 * Count of items playable without purchase: positions 0 to 9 play when payzt is not 1.
	 */
	public static final int FREEPRICE = 10;

	/**
	 * Tab icons, one per page; the length sets the tab count and the index picks the icon.
	 */
	private static final Integer[] CONTENT = new Integer[] {
			R.drawable.nur_song_com, R.drawable.nur_rhyme_com,
			R.drawable.nur_story_com };

	/**
	 * Play queue handed to refreshPlay and to the details screen, rebuilt by initMediaList on each
	 * tap or double tap.
	 */
	private ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nursery_list);

		findViewById(R.id.action_bar_back).setOnClickListener(this);

		gradeType = getIntent().getIntExtra("gradeType", 1);

		initView();

		initMediaPlayerView();

	}

	private void initView() {

		head_title = (TextView) findViewById(R.id.head_title);

		// Any other gradeType leaves the title background unchanged.
		switch (gradeType) {
		case 1:
			head_title.setBackgroundResource(R.drawable.nur_small_title);
			break;
		case 2:
			head_title.setBackgroundResource(R.drawable.nur_centre_title);
			break;
		case 3:
			head_title.setBackgroundResource(R.drawable.nur_big_title);
			break;

		}

		adapter = new InfoPagerAdapter(getSupportFragmentManager());
		indicator = (TabIconPageIndicator) this
				.findViewById(R.id.base_indicator);
		pager = (ViewPager) this.findViewById(R.id.base_pager);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);

		iv_curmiscicon = (ImageView) findViewById(R.id.iv_curmiscicon);
		tv_curmiscname = (TextView) findViewById(R.id.tv_curmiscname);

		tv_curmiscname.setOnClickListener(this);
		iv_curmiscicon.setOnClickListener(this);

		// Data loads only after the pager and indicator exist, because the success callback
		// notifies both.
		refreshDataList();
	}

	public void refreshDataList() {

		AppContext.getInstance().getyey(new OperationResponseHandler(this, true) {

			@Override
			public void onSuccess(int code, String result) throws Exception {

				BaseDataList mData = JSON.parseObject(result,
						BaseDataList.class);

				ResultList<NurseryInfo> list = new ResultList<NurseryInfo>();
				list.parse(mData.list, NurseryInfo.class);

				for (NurseryInfo e : list.getList()) {

					// Each matching record replaces mNurseryInfo and refreshes the tabs; with no
					// match the previous value stays.
					if (e.nianji == gradeType) {
						mNurseryInfo = e;
						viewPagerNotifyDataSetChanged();
					}

				}

			}

			@Override
			public void onFailure(int code, String errorMessage) {

			}
		});
	}

	/**
	 * The indicator redraws its tabs, then the adapter drops and rebuilds every page because
	 * getItemPosition returns POSITION_NONE.
	 */
	private void viewPagerNotifyDataSetChanged() {
		indicator.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnCheckItem(int position, AudioData data,
			List<AudioData> mList) {
		// Paid sets play any position; otherwise only positions below FREEPRICE play, so position
		// 12 in an unpaid set shows the purchase dialog.
		if (mNurseryInfo.payzt == 1) {
			initMediaList(mList);
			refreshPlay(position, mediaList);
		} else {
			if (position < FREEPRICE) {
				initMediaList(mList);
				refreshPlay(position, mediaList);
			} else {
				showAlertDialog();
			}
		}
	}

	private void initMediaList(List<AudioData> mList) {
		mMusicControlCenter.stop();
		mediaList.clear();
		// With 25 items, size is min(10, 25) = 10 when unpaid and 25 when payzt is 1; a list of 4
		// gives 4 either way.
		int size = Math.min(FREEPRICE, mList.size());

		if (mNurseryInfo.payzt == 1)
			size = mList.size();

		for (int i = 0; i < size; i++) {
			AudioData item = mList.get(i);
			MediaItem mMediaInfo = new MediaItem();
			// Maps the lesson's id, audio URL, title and cover path onto the player item; the
			// cover path is later appended to URLs.book_img_url.
			mMediaInfo.stringid = item.gid;
			mMediaInfo.resInfo.res = item.url;
			mMediaInfo.title = item.mcheng;
			mMediaInfo.albumarturi = item.tupian;

			mediaList.add(mMediaInfo);
		}
	}

	@Override
	public void OnDoubleClick(List<AudioData> mList) {
		// Double tap rebuilds the queue from the tapped list, with the same cap, and opens the
		// details screen.
		initMediaList(mList);
		showNurseryDetailsActivity();
	}

	class InfoPagerAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Category code per tab: 0 gives "91", 1 gives "92", 2 gives "90"; any other position
			// keeps "91".
			String classType = "91";
			switch (position) {
			case 0:
				classType = "91";
				break;
			case 1:
				classType = "92";
				break;
			case 2:
				classType = "90";
				break;
			}

			// Each fragment gets mNurseryInfo as it is at creation, so newer data reaches it only
			// when the page is recreated.
			return NuresListFragment.newInstance(mNurseryInfo, classType,
					NurseryListActivity.this);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tabs show only icons, so every title is empty.
			return "";
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return CONTENT[index];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
			// how new grade data reaches the fragments.
			return POSITION_NONE;
		}
	}

	private void showAlertDialog() {

		// The message fills in the set name, original price and current price from mNurseryInfo;
		// back and outside touches cannot dismiss it.
		SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(this,
				new SimpleAlertDialog.onButtonClick() {

					@Override
					public void onPosBtnClick() {

					}

					@Override
					public void onNegBtnClick() {

					}
				}, String.format("您尚未购买这套音频(%s)，市场价%s元，现价%s元,是否购买？",
						mNurseryInfo.mcheng, mNurseryInfo.yuanjia,
						mNurseryInfo.jiage), "购买", "取消");
		exitAppDialog.setCancelable(false);
		exitAppDialog.setCanceledOnTouchOutside(false);
		exitAppDialog.show();
	}

	@Override
	public void curPlayMediaInfo(int position, MediaItem e) {

		if (e != null) {
			tv_curmiscname.setText(e.title);
			String url = new StringBuilder(URLs.book_img_url).append(
					e.albumarturi).toString();
			imageLoader.displayImage(url, iv_curmiscicon,
					itemNurCirAudioOptions);

			// instantiateItem returns the fragment already attached at the current page, so the
			// highlight lands in the visible list.
			NuresListFragment f = (NuresListFragment) adapter.instantiateItem(
					pager, pager.getCurrentItem());
			if (f != null) {
				f.refreshListView(position, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_curmiscname:
		case R.id.iv_curmiscicon:
			showNurseryDetailsActivity();
			break;
		}
	}

	private void showNurseryDetailsActivity() {

		// Playback is paused before the details screen opens if the pause button is showing.
		if (mUIManager.mBtnPause.isShown()) {
			mMusicControlCenter.pause();
		}

		// Nothing opens until a tap or double tap has filled mediaList.
		if (mediaList.size() > 0) {
			Intent intent = new Intent(this, NurseryDetailsActivity.class);
			intent.putExtra("MediaItemList", mediaList);
			// The details screen starts at the player's current index in the same queue.
			intent.putExtra("CurPlayIndex",
					mMusicControlCenter.getmCurPlayIndex());
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Switching tabs stops playback and clears the name, because the queue came from the
		// previous tab's list.
		mMusicControlCenter.stop();
		tv_curmiscname.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// Only the login and pay requests that return RESULT_OK reload the data.
			switch (requestCode) {
			case UIHelper.REQUEST_LOGIN:
			case UIHelper.REQUEST_MAINPAY:
				refreshDataList();
				break;
			}
		}
	}
}
