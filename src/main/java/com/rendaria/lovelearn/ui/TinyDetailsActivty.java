/*
 * Shows a single lesson as a video player with a two-tab pager for details and comments. onCreate
 * reads isTinyOrEx and gid from the intent and builds the pager. It then requests the lesson
 * detail for gid. The success callback stores mClassInfo and wraps it in the one MediaItem the
 * base player gets from getMediaItemList. It also saves a HistoryInfo row through LLDbManager,
 * calls iniDataView, and rebuilds the pages so the detail tab shows the loaded fields. The collect
 * and share buttons act on the inherited mMediaInfo, and onDestroy reports the viewing span with a
 * type derived from isTinyOrEx.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.geniusgithub.mediaplayer.video.BaseVideoListPlayerActivity;
import com.viewpagerindicator.TabPageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.bean.HistoryInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.db.LLDbManager;
import com.rendaria.lovelearn.ui.fragment.CommentListFragment;
import com.rendaria.lovelearn.ui.fragment.MediaDetailFrament;
import com.rendaria.lovelearn.widget.ToastViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

/**微课详情
 */
public class TinyDetailsActivty extends BaseVideoListPlayerActivity implements View.OnClickListener {
	private TabPageIndicator indicator;
	private ViewPager pager;
	private FragmentStatePagerAdapter adapter;
	/**
	 * Two tabs: getItem gives position 0 the detail page and every other position the comment
	 * page.
	 */
	private static final String[] CONTENT = new String[]{"详情", "评论"};
	private View ll_back, ll_collect, ll_share;
	private List<MediaItem> mMediaItemList = new ArrayList<MediaItem>();
	private ClassInfo mClassInfo;
	private String gid;
	/**
	 * Defaults to 0 when the extra is absent; it is used only in onDestroy.
	 */
	private int isTinyOrEx = 0;
	private Date startDate = new Date();
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_teacher_class_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTinyOrEx = getIntent().getIntExtra("isTinyOrEx",0);
		gid = getIntent().getStringExtra("gid");
		initView();
		AppContext.getInstance().getvideodetail(gid, new OperationResponseHandler(this,false) {
			@Override
			public void onSuccess(int statusCode, String result) throws Exception {
				// The whole response body maps to one ClassInfo.
				mClassInfo = JSON.parseObject(result, ClassInfo.class);
				MediaItem m = new MediaItem();
				String path = mClassInfo.url;
				m.resInfo.res = path;
				m.stringid = mClassInfo.gid;
				m.title = mClassInfo.mcheng;
				// The lesson's description is the share text.
				m.mediaContent = mClassInfo.jshao;
				m.isCollect = mClassInfo.sc;
				m.albumarturi = URLs.book_img_url+mClassInfo.tupian;
				// Each successful response adds one item, so the list normally holds a single
				// lesson.
				mMediaItemList.add(m);
				
				// Builds the history row from the same lesson fields, with lx fixed at 1. The row
				// is saved before iniDataView, so an exception from the save stops the view
				// refresh too.
				HistoryInfo h = new HistoryInfo();
				h.fwl = mClassInfo.fwl;
				h.jshao = mClassInfo.jshao;
				h.lx = 1;
				h.lygid = mClassInfo.gid;
				h.mcheng = mClassInfo.mcheng;
				h.tupian = mClassInfo.tupian;
				h.url = mClassInfo.url;
				
				///历史记录
				LLDbManager.getInstance().db.saveOrUpdate(h);
				
				iniDataView();
				viewPagerNotifyDataSetChanged();
			} 

			@Override
			public void onFailure(int statusCode, String errorMessage) {
			}
		});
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
				// mClassInfo is null on the first build, so the detail page starts empty; the
				// rebuild after loading replaces it with the loaded fields.
				if(mClassInfo!=null)
					f = MediaDetailFrament.newInstance(mClassInfo.mcheng, "", mClassInfo.xxmc, mClassInfo.lsmc, mClassInfo.jshao);
				else
					f = MediaDetailFrament.newInstance("", "", "", "", "");
			}else{
				// Uses gid from the intent, so the comment page does not wait for the detail
				// response.
				f = CommentListFragment.newInstance(gid);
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
		// Adding uses gid from the intent and cancelling uses the item's stringid. The selected
		// state changes only when a request succeeds.
		if(!view.isSelected()){
			AppContext.getInstance().addcollect("1", gid,"", new OperationResponseHandler(this,true) {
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
			AppContext.getInstance().cancelcollect(mMediaItem.stringid, new OperationResponseHandler(this,true) {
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
		// isTinyOrEx+1 is added as an int before joining the empty string, so the default 0 sends
		// "1" and 1 sends "2".
		AppContext.getInstance().AccRecAdd(isTinyOrEx+1+"", gid, startDate, new Date(), new OperationResponseHandler(this,true) {
		});
		super.onDestroy();
	}
}
