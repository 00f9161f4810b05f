/*
 * Shows a teacher's class as a video player over a list of sections, with a three-tab pager for
 * details, sections and comments. onCreate reads gid, content and teaImg from the intent and
 * builds the pager. It then requests the section list for gid. The success callback fills
 * mClassList and the matching mMediaItemList that getMediaItemList hands to the base player, calls
 * iniDataView, and rebuilds every page. The collect and share buttons act on the inherited
 * mMediaInfo, and onDestroy reports the time span that began at startDate.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.geniusgithub.mediaplayer.video.BaseVideoListPlayerActivity;
import com.viewpagerindicator.TabPageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.fragment.CommentListFragment;
import com.rendaria.lovelearn.ui.fragment.MediaDetailFrament;
import com.rendaria.lovelearn.ui.fragment.TeacherSectionFrament;
import com.rendaria.lovelearn.widget.ToastViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.ResultList;

/**名师课堂详情
 */
public class TeacherClassDetailsActivty extends BaseVideoListPlayerActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private TabPageIndicator indicator;
	private ViewPager pager;
	private FragmentStatePagerAdapter adapter;
	/**
	 * Tab titles; getCount returns this length, so the pager has exactly three pages and getItem
	 * sends every position past 1 to the comment page.
	 */
	private static final String[] CONTENT = new String[]{"详情", "章节","评论"};
	private View ll_back, ll_collect, ll_share;
	/**
	 * Kept index-aligned with mClassList: the success callback builds entry i from section i, so a
	 * position means the same section in both lists.
	 */
	private List<MediaItem> mMediaItemList = new ArrayList<MediaItem>();
	private List<ClassInfo> mClassList = new ArrayList<ClassInfo>();
	private String gid,content,teaImg;
	/**
	 * Set when the activity object is created; onDestroy sends it with the current time as the
	 * viewing span.
	 */
	private Date startDate = new Date();
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_teacher_class_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gid = getIntent().getStringExtra("gid");
		content = getIntent().getStringExtra("content");
		teaImg = getIntent().getStringExtra("teaImg");
		initView();
		// initView must run first, because the success callback refreshes the indicator and
		// adapter it creates.
		AppContext.getInstance().getteachersplist(gid, new OperationResponseHandler(this,false) {
			@Override
			public void onSuccess(int statusCode, String result) throws Exception {
				ResultList<ClassInfo> list = new ResultList<ClassInfo>();
				// Only the "list" field of the response object is turned into ClassInfo entries.
				list.parse(JSON.parseObject(result).getString("list"),ClassInfo.class);
				mClassList.addAll(list.getList());
				// Each section becomes a MediaItem; content and the teacher image are shared by
				// every item, while url, gid, mcheng and sc come from the section.
				for (ClassInfo e : list.getList()) {
					MediaItem m = new MediaItem();
					String path = e.url;
					m.resInfo.res = path;
					m.stringid = e.gid;
					m.mediaContent = content;
					m.title = e.mcheng;
					m.isCollect = e.sc;
					// Plain string concatenation, so a missing teaImg extra appends the text
					// "null".
					m.albumarturi = URLs.book_tea_img_url + teaImg;
					mMediaItemList.add(m);
				}
				// Runs only after both lists are filled; onFailure does nothing, so on failure
				// both lists stay empty.
				iniDataView();
				// Rebuilds the pages so the section tab receives the filled mClassList.
				viewPagerNotifyDataSetChanged();
			} 

			@Override
			public void onFailure(int statusCode, String errorMessage) {
			}
		});
		// Sent right after the list request without waiting for it, and with no handler, so its
		// result is ignored.
		AppContext.getInstance().addcollectmsjt("2", gid, "", null);
	}

	private void initView() {
		adapter = new InfoPagerAdapter(getSupportFragmentManager());
		indicator = (TabPageIndicator) findViewById(R.id.base_indicator);
		pager = (ViewPager) findViewById(R.id.base_pager);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		ll_back = findViewById(R.id.ll_back);
		ll_collect = findViewById(R.id.ll_collect);
		ll_share = findViewById(R.id.ll_share);
		ll_back.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_collect:
			// mMediaInfo stays null until the base player has a current item, so taps before
			// loading do nothing.
			if(mMediaInfo != null)
				setVideoCollect(ll_collect, mMediaInfo);
			break;
		case R.id.ll_share:
			if(mMediaInfo != null)
				showShareDialog(mMediaInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * Because getItemPosition returns POSITION_NONE, this drops every existing page and calls
	 * getItem again for each.
	 */
	private void viewPagerNotifyDataSetChanged(){
		indicator.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
	
	class InfoPagerAdapter extends FragmentStatePagerAdapter {

		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if(position == 0){
				f = MediaDetailFrament.newInstance(content, "", "", "", "");
			}else if(position == 1){
				// Passes the live section list and this activity, which implements
				// OnItemClickListener.
				f = TeacherSectionFrament.newInstance(mClassList,TeacherClassDetailsActivty.this);
			}else{
				// Reads mMediaInfo at build time, so the comment page uses an empty id until a
				// rebuild happens after an item is current.
				f = CommentListFragment.newInstance(mMediaInfo != null?mMediaInfo.stringid:"");
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		// Recreate all pages whenever the data set changes
		@Override
		public int getItemPosition(Object object) {
			return FragmentStatePagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is used as an index into mMediaItemList.
		curPlayVideo(position);
	}

	@Override
	protected List<MediaItem> getMediaItemList() {
		return mMediaItemList;
	}

	
	@Override
	protected void showShareDialog(MediaItem m) {
		UIHelper.showShareSDKImgCallback(this,m.title, m.mediaContent,m.albumarturi, "http://download.example/xiazai.html?app=ing");
	}
	
	@Override
	protected void curMediaInfoView(View view,MediaItem mMediaItem) {
		if(mMediaItem != null){
			// Only the exact string "1" counts as collected; null or any other value shows as not
			// collected.
			boolean collected = TextUtils.equals("1",mMediaItem.isCollect);
			setPlayCollect(collected);
			ll_collect.setSelected(collected);
		}
	}
	
	
	@Override
	protected void setVideoCollect(View view,final MediaItem mMediaItem) {
		// The button's selected state picks add or cancel. It changes only in the success
		// callbacks, so a failed request leaves it unchanged.
		if(!view.isSelected()){
			AppContext.getInstance().addcollect("1", mMediaItem.stringid,"", new OperationResponseHandler(this,false) {
				@Override
				public void onSuccess(int statusCode, String result)throws Exception {
					setPlayCollect(true);
					ll_collect.setSelected(true);
					ToastViewUtil.showToastSuccess("添加收藏成功");
				} 

				@Override
				public void onFailure(int statusCode,String errorMessage) {
				}
			});
		}else{
			AppContext.getInstance().cancelcollect(mMediaItem.stringid, new OperationResponseHandler(this,false) {
				@Override
				public void onSuccess(int statusCode, String result)throws Exception {
					setPlayCollect(false);
					ll_collect.setSelected(false);
					ToastViewUtil.showToastSuccess("已取消收藏");
				} 
				
				@Override
				public void onFailure(int statusCode, String errorMessage) {
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Issued before super.onDestroy, with "3", gid and the span from startDate to now.
		AppContext.getInstance().AccRecAdd("3", gid, startDate, new Date(), new OperationResponseHandler(this,true) {
		});
		super.onDestroy();
	}
}
