/*
 * Lets a teacher record their own voice for each subtitle line of a dialog and upload the combined
 * dub. onCreate reads the intent extras and builds the horizontal card pager. initData then loads
 * the dialog's lines from the server, sorts them, links each to a role and narrows them through
 * mFilter into mFilterList, which backs the adapter and every position-based lookup. Holding the
 * record button captures audio for the shown card through the shared AudioStreamManager. Once
 * every card has a recording file, the preview button becomes upload, and audioMixCtrl mixes the
 * recordings, posts them with a timeline and closes the screen.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.AudioMixCtrl;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl;
import com.rendaria.lovelearn.ui.dub.DubUtil;
import com.rendaria.lovelearn.ui.dub.dialog.AudioPlayButton;
import com.rendaria.lovelearn.ui.dub.dialog.AudioStreamManager;
import com.rendaria.lovelearn.ui.dub.dialog.BaseMediaPlayActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.widget.LoadingDialog;

/**
 * 老师任务配音 列表
 *
 */
@SuppressLint("InflateParams")
public class TeaDubArticleActivity extends BaseMediaPlayActivity implements View.OnClickListener, AudioStreamManager.OnRecordTickListener,LoveLearnSyncImg{
	/**
	 * The pager's current position is the index into mFilterList that recording, playback and the
	 * record panel all use.
	 */
	protected RecyclerViewPager mDialogCardsView;
	private ImageButton mBtnVoiceRecord;
	private TextView btn_preview;
	private TextView tv_index;
	private View ll_voice_record;
	private DialogCardsAdapter mDialogCardsAdapter;//循环播放Adapter
	protected ArrayList<DubSrt> mSysData = new ArrayList<DubSrt>();//系统字幕

	private String dialogId;//对话ID
	private String roleDubId;//角色配音Id
	private int card_padding;//间距
	protected AudioStreamManager mAudioStreamManager;
	private int card_width;
	private String articleName;//课文名称
	private ArrayList<DubUser> mDubUserList = new ArrayList<DubUser>();//角色列表
	public static final String NO_BODY = "旁白";
	public static final String ALL_BODY = "全部";
	/**
	 * The narration and "all" ids are the decimal text of each label's hashCode, so they compare
	 * directly with drgid strings.
	 */
	public static final String NO_BODY_ID = NO_BODY.hashCode()+"";
	public static final String ALL_BODY_ID = ALL_BODY.hashCode()+"";
	
	/**
	 * Only lines that came with a role id are kept here; mFilter narrows this list, and onDestroy
	 * deletes the recordings of every line in it.
	 */
	protected ArrayList<DubSrt> listItems = new ArrayList<DubSrt>();//过滤后的配音列表
	/**
	 * The adapter, the finished counter, recording and mixing all read this list.
	 */
	private ArrayList<DubSrt> mFilterList = new ArrayList<DubSrt>();//角色过滤后的配音列表
	/**
	 * showVoiceRecord hides the record panel on cards of other roles whenever this differs from
	 * ALL_BODY_ID.
	 */
	private String CUR_BODY_ID = ALL_BODY_ID;//当前选中的body
	private String unitGid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_tea_dub_article);
		unitGid=getIntent().getStringExtra("unitGid");
		dialogId = getIntent().getStringExtra("dialogId");
		roleDubId = getIntent().getStringExtra("roleDubId");
		articleName = getIntent().getStringExtra("articleName");
		card_padding = AppContext.getImagesPixels(R.dimen.ll_dub_card_padding);
		// A card spans the screen minus padding on both sides; with a 1080 px screen and 40 px
		// padding, cards are 1000 px wide.
		card_width = AppContext.getInstance().getScreenWidth()-card_padding*2;
		// initView must run first because the server callback in initData uses the adapter and the
		// pager.
		initView();
		initData();
	}
	private void initView(){
		mAudioStreamManager = AudioStreamManager.getInstance();
		// Registers this activity so onUpdateing receives the elapsed time while recording.
		mAudioStreamManager.setOnRecordTickListener(this);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(articleName);
		findViewById(R.id.action_bar_back).setOnClickListener(this);

		//语音配音
		mBtnVoiceRecord = (ImageButton) findViewById(R.id.btn_voice_record);
		mBtnVoiceRecord.setOnTouchListener(new OnRecorderBtnTouchListener());
		btn_preview = (TextView) findViewById(R.id.btn_preview);
		ll_voice_record = findViewById(R.id.ll_voice_record);
		tv_index = (TextView) findViewById(R.id.tv_index);
		btn_preview.setOnClickListener(this);

		mDialogCardsView = (RecyclerViewPager) findViewById(R.id.dialog_cards);
		mDialogCardsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mDialogCardsView.setHasFixedSize(true);
		mDialogCardsAdapter = new DialogCardsAdapter();
		mDialogCardsView.setAdapter(mDialogCardsAdapter);
		mDialogCardsView.initListener();
		//切换监听
		mDialogCardsView.addOnReScrollListener(new RecyclerViewPager.OnReScrollListener() {
			@Override
			public void onScrolled() {
				// Pauses as soon as a swipe starts; onScrollEnd then plays the line of the card
				// that settles into view.
				if (isPlaying()) {
					pausePlayer();
				}
			}
			@Override
			public void onScrollEnd() {
				onSwitchDialogCard();
				}
		});
	}
	/**
	 * 完成提示按钮样式同步
	 */

	public void showFinish(){
		// The button is reset first, so it is in upload mode only when the count below covers
		// every card.
		btn_preview.setSelected(false);
		int finishSize = 0;
		// Counts the cards whose recording file exists on disk; three recorded cards out of five
		// display as "3/5".
		for(DubSrt e:mFilterList){
			if(FileUtils.checkFilePathExists(e.getRecordFilePath())){
				finishSize++;
			}
		}
		tv_index.setText(String.format("%s/%s", finishSize,mFilterList.size()));
		// With an empty list both counts are zero, so this branch is taken as well.
		if(finishSize==mFilterList.size()){
			//已获得录音地址
			btn_preview.setSelected(true);
			btn_preview.setText("上传");
		}
		showVoiceRecord();
	}
	/**
	 * 显示录制语音
	 */
	private void showVoiceRecord(){
		//滑行停止激活录音按钮
		// Before the cards are first laid out the pager reports -1: the first card.
		int curIdex = Math.max(0, mDialogCardsView.getCurrentPosition());
		// Skips the update when the position lies past the list, for example before any data has
		// loaded.
		if(mFilterList.size()>curIdex){
			DubSrt e = mFilterList.get(curIdex);
			if(FileUtils.checkFilePathExists(e.getRecordFilePath())){
				//含录音文件
				mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin_retry);
			}else{
				mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin);
			}
			// The panel is visible when every role is allowed or when the card belongs to the
			// selected role; otherwise it stays INVISIBLE so the layout keeps its space.
			if(TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)||TextUtils.equals(CUR_BODY_ID, e.drgid)){
				//全部或对应角色
				ll_voice_record.setVisibility(View.VISIBLE);
			}else{
				//其他角色
				ll_voice_record.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 切换卡片
	 */
	public void onSwitchDialogCard() {
		int curIdex = mDialogCardsView.getCurrentPosition();
		// The base class index is set first, as before every playCardSrt call in this class.
		mCurDubSrtIndex = curIdex;
		playCardSrt();
		showVoiceRecord();
	}
	/**
	 * 从 dip 转换为 px 尺寸
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}
	private void initData() {
		AppContext.getInstance().DialogListGet(dialogId, new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject root = JSON.parseObject(result);
				// This is the dialog's remote audio URL; the download callback below replaces it
				// with the local file path.
				mediaUrl = root.getString("url");
				mSysData.clear();
				mSysData.addAll(JSON.parseArray(root.getString("list"), DubSrt.class));
				Collections.sort(mSysData, new Comparator<DubSrt>() {
					@Override
					public int compare(DubSrt obj1, DubSrt obj2) {
						return obj1.sort.compareTo(obj2.sort);
					}
				});
				
				// A bad time format only shows a toast; the lines still load, and only their
				// playback is affected.
				try{
					DubSrt.parseSrt(mSysData);
				}catch(Exception e){
					Toast.makeText(TeaDubArticleActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();
				}
				
				listItems.clear();
				mDubUserList.clear();
				mDubUserList.add(new DubUser(ALL_BODY_ID,"全部"));
				for(DubSrt e:mSysData){
					// Lines without a role get NO_BODY_ID and stay out of listItems, so they never
					// become cards, though they are still linked to a role below.
					if(TextUtils.isEmpty(e.drgid)){
						e.drgid = NO_BODY_ID;
					}else{
						listItems.add(e);
					}
					DubUser user = AppContext.getDubRolesMap().get(e.drgid);
					// Ids missing from the shared role map fall back to one narration user, which
					// is stored in the map under NO_BODY_ID.
					if(user==null){
						//旁白
						user = new DubUser(NO_BODY_ID,"旁白");
						AppContext.getDubRolesMap().put(NO_BODY_ID, user);
					}
					// The role list starts with "all" and adds each other role once, as judged by
					// contains; narration is never added.
					if(!mDubUserList.contains(user)&&!TextUtils.equals(user.gid, NO_BODY_ID)){
						mDubUserList.add(user);
					}
					//数据关联
					e.mDubUser = user;
				}
				// Filtering runs in the background, and publishResults later fills mFilterList and
				// refreshes the adapter on the UI thread.
				mFilter.filter(roleDubId);
				//音频文件
				DownloadCtrl mDownloadCtrl = new DownloadCtrl(TeaDubArticleActivity.this, new DownloadCtrl.OnDownloadFinishListener() {

					@Override
					public void audioDownloadProgress(long percent) {
					}

					@Override
					public void allDownloadComplete(String audioPath) {
						// From here on, playback uses the downloaded local file rather than the
						// remote URL.
						mediaUrl = audioPath;
					}
				});
				mDownloadCtrl.downloadAudioFile(mediaUrl);
				mDialogCardsAdapter.notifyDataSetChanged();
				//第一句
				playRole(0);
			}

		});
	}
	/**
	 * 播放角色
	 * @param index
	 */
	private void playRole(final int index){
		mCurDubSrtIndex = index;
		playCardSrt();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preview:
			//预览
			if(btn_preview.isSelected()){
				//上传时预览全部数据
				audioMixCtrl(mFilterList);
			}else if(mDialogCardsAdapter.getItemCount()>0){
				//滑动到下一页并开始录制
				int curIdex = (mDialogCardsView.getCurrentPosition()+1) % mDialogCardsAdapter.getItemCount();	
				// Scrolls to the first unrecorded card from that start; if every card from there
				// to the end is recorded, nothing moves.
				for (int i = curIdex; i < mFilterList.size(); i++) {
					DubSrt ds = mFilterList.get(i);
					if (!FileUtils.checkFilePathExists(ds.getRecordFilePath())) {
						smoothScrollTo(i);
						break;//滑行一页
					}
				}
			}
			break;
		case R.id.action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void smoothScrollTo(final int intdex){
		// The scroll is posted to the view's queue, so it runs after the current click has been
		// handled.
		mDialogCardsView.post(new Runnable() {			
			@Override
			public void run() {
				mDialogCardsView.smoothScrollToPosition(intdex);
			}
		});
	}

	/**
	 * 合成对话
	 */
	private void audioMixCtrl(final ArrayList<DubSrt> list){

		final LoadingDialog mDialog = new LoadingDialog(this);  
		// The dialog cannot be dismissed by the user; only the success or failure callback closes
		// it.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setLoadText("正在合成配音");
		mDialog.show();
		new AudioMixCtrl(this, list, new AudioMixCtrl.CombinFinishListener() {

			@Override
			public void success(String filePath) {
				/***
				 * 成功回调
				 */
				//播放音频时间
				ArrayList<DubSrt> ulist = new ArrayList<DubSrt>();
				int timeLen = 0;
				// Builds back-to-back time slots from each line's length; lengths 1500 and 2000
				// give slots 0–1500 and 1500–3500, each formatted by DubUtil.getTimeStr.
				for(int i =0;i<list.size();i++){
					DubSrt e = list.get(i);
					DubSrt item = new DubSrt();
					item.dlgid = e.gid;
					timeLen+=e.getTimeLen();
					if(i==0){
						item.start_time = DubUtil.getTimeStr(0);
					}else{
						DubSrt pr = ulist.get(i-1);
						item.start_time = pr.end_time;
					}
					item.end_time = DubUtil.getTimeStr(timeLen);
					ulist.add(item);
				}

				String strList = JSON.toJSONString(ulist);
				mDialog.dismiss();
				AppContext.getInstance().DialogDubAdd(unitGid,dialogId, roleDubId, strList, filePath, new OperationResponseHandler(TeaDubArticleActivity.this, true) {

					@Override
					public void onSuccess(int code, String result) throws Exception {
						Toast.makeText(TeaDubArticleActivity.this, result, Toast.LENGTH_SHORT).show();
						// Posts a refresh event for the task dub list, then closes this screen.
						EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTaskDub));
						finish();
					}
				});

			}

			@Override
			public void failed() {
				Toast.makeText(TeaDubArticleActivity.this, "合成失败", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}

		}).start();
	}
	/**
	 * 停止并播放角色语音
	 */
	private void stopGatherplayCardRecord(){
		int curIdex = mDialogCardsView.getCurrentPosition();
		mCurDubSrtIndex = curIdex;
		// getItem returns null for a position outside the list, so playback is skipped in that
		// case.
		DubSrt e = mDialogCardsAdapter.getItem(curIdex);
		if (e != null) {
			playCardRecord(e.getRecordFilePath());
		}
	}
	/**
	 * 录制触摸视图
	 */
	class OnRecorderBtnTouchListener implements View.OnTouchListener{
		boolean isAborting = false;
		private boolean isApplyAbort;
		/**
		 * Screen bounds of the record button, measured on the first touch and reused to tell
		 * whether the finger has slid off it.
		 */
		private Rect recordBtnRect;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 暂停一切播放
			pausePlayer();
			if (isAborting) {
				return false;
			}
			if (recordBtnRect == null) {
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				recordBtnRect = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按住事件发生后执行代码的区域
				isApplyAbort = false;
				// Pressing down starts capturing audio for the current card's line.
				DubSrt dialogItem = mDialogCardsAdapter.getItem(mDialogCardsView.getCurrentPosition());
				mAudioStreamManager.startGather(dialogItem);
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Sliding outside the button marks the take for discarding and shows the cancel
				// background; sliding back clears the mark.
				if (recordBtnRect.contains((int) event.getRawX(), (int) event.getRawY())) { // 判断滑动的位置是否移出按钮作用域
					isApplyAbort = false;
				} else {
					isApplyAbort = true;
					mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_cancle);										
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				// 判断手势是否抬起 或取消
				if (isApplyAbort) {
					mAudioStreamManager.cancelGather();
					mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin);					
				} else {
					mAudioStreamManager.stopGather();
					showFinish();
					//录音后自动播放语音
					stopGatherplayCardRecord();
				}
			}
			// Returning false lets the button's own touch handling, such as its pressed state,
			// still run.
			return false;
		}

	}
	public class CardViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_zh;
		public TextView tv_en;
		public TextView ori_time;//原音时长
		public View ll_root;
		public View playing_role;
		public ImageView role_photo;
		public TextView card_progress;
		public View card_replay;
		public AudioPlayButton record;
		public CardViewHolder(View itemView) {
			super(itemView);
			ll_root = itemView.findViewById(R.id.ll_root);
			playing_role = itemView.findViewById(R.id.card_ops_playing_role);
			role_photo = (ImageView) itemView.findViewById(R.id.role_photo);
			card_progress = (TextView) itemView.findViewById(R.id.course_dialog_card_progress);
			tv_en = (TextView) itemView.findViewById(R.id.course_dialog_card_en);
			tv_zh = (TextView) itemView.findViewById(R.id.course_dialog_card_zh);
			ori_time = (TextView) itemView.findViewById(R.id.course_dialog_card_ori_time);
			card_replay = itemView.findViewById(R.id.course_dialog_card_replay);
			record = (AudioPlayButton) itemView.findViewById(R.id.course_dialog_card_play_record);
			// Fixed widths make each card fill exactly one pager page.
			ll_root.getLayoutParams().width = card_width;			
			playing_role.getLayoutParams().width = card_width-card_padding;
		}
	}

	public class DialogCardsAdapter extends RecyclerView.Adapter<CardViewHolder> {

		public DialogCardsAdapter() {
			// Ids are positions, so they stay stable only until the filtered list changes, and
			// each such change calls notifyDataSetChanged.
			setHasStableIds(true);
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
			return new CardViewHolder(layoutInflater.inflate(R.layout.course_dialog_card, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(CardViewHolder vh, final int position) {
			final DubSrt item = mFilterList.get(position);
			vh.card_progress.setText(String.format("%s/%s",(position+1),mFilterList.size()));
			vh.tv_zh.setText(item.cn_caption);
			vh.tv_en.setText(item.en_caption);
			// getTimeLen divided by 1000 is shown with an s suffix; 2350 becomes 2.35s.
			vh.ori_time.setText(String.format("原音用时%ss",(item.getTimeLen()/1000.0f)));
			//显示角色
			if(item.mDubUser!=null){
				imageLoader.displayImage(item.mDubUser.picture, vh.role_photo, roleOptions);
			}
			//录音文件时间
			vh.record.setDuration(item.timeRecordLen);
			// 点击播放录音
			vh.record.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// Clicks set the base class index to this card's position before playing, so
					// playback follows the tapped card even when it differs from the pager's
					// current page.
					mCurDubSrtIndex = position;
          			playCardRecord(item.getRecordFilePath());
				}
			});
			// 点击重新播放对话
			vh.card_replay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					mCurDubSrtIndex = position;
					playCardSrt();
				}
			});
		}


		@Override
		public int getItemCount() {
			return mFilterList.size();
		}

		/**
		 * Returns null for positions outside the list.
		 */
		public DubSrt getItem(int position) {
			DubSrt dialogItem = null;
			if(position>=0 && position<mFilterList.size()){
				dialogItem = mFilterList.get(position);
			}
			return dialogItem;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@Override
	public void onUpdateing(final long duration) {
		// Recording ticks are handed to the UI thread before the current card's record button is
		// updated.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CardViewHolder vh = (CardViewHolder) mDialogCardsView.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());
				vh.record.setVoicePlayDuration(duration);
			}
		});
	}

	@Override
	public DubSrt getCurDubSrtItem(int index) {
		DubSrt item = null;
		// An index equal to the card count marks the end and returns null; other indexes wrap
		// modulo the count, so with four cards, index 5 gives card 1.
		if (index == mDialogCardsAdapter.getItemCount()) {
			return item;
		}
		mCurDubSrtIndex = index % mDialogCardsAdapter.getItemCount();
		item = mDialogCardsAdapter.getItem(mCurDubSrtIndex);
		return item;
	}

	@Override
	public void onSeekBarPlayer(int max, final int progress) {
		// While mPlaySrt is set, the recording indicator is left alone.
		if(mPlaySrt){
			return;
		}
		try{
			CardViewHolder vh = (CardViewHolder) mDialogCardsView.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());
			// The integer divide comes first: progress 2345 becomes 23, then shows as 2.3.
			vh.record.getDurationText().setText("  "+(progress/100/10f));
			// The integer step changes every 500 units and cycles through three indicator frames;
			// progress 1200 gives step 2, the third frame.
			float x = progress/500;
			if ((x % 3) == 0) {
				vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_1);
			}
			else if((x % 3) == 1){
				vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_2);
			}
			else{
				vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_3);
			}
		}catch(Exception e){}
	}
	Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<DubSrt> tempList = new ArrayList<DubSrt>();
			FilterResults filterResults = new FilterResults();

			// The constraint is the roleDubId from the intent.
			String charSequence = constraint.toString();
			//角色对话选取
			for(DubSrt e:listItems){
				if(TextUtils.equals(e.drgid, charSequence)){
					tempList.add(e);
				}
			}
			// When no line matches the role, every line is shown instead.
			if(tempList.size()==0){
				tempList.addAll(listItems);
			}
			filterResults.values = tempList;
			filterResults.count = tempList.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence charsequence, FilterResults filterResults) {
			mFilterList.clear();
			mFilterList.addAll((List<DubSrt>) filterResults.values);
			//完成
			if(filterResults.count>0){
				showFinish();
			}
			mDialogCardsAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Every recording of the loaded lines is deleted when the screen goes away, whether or not
		// it was uploaded.
		for(DubSrt e:listItems){
			FileUtils.deleteFileWithPath(e.getRecordFilePath());
		}
		super.onDestroy();
	}
	@Override
	public void startMediaPlayer() {
	}
	@Override
	public void pauseMediaPlayer() {
	}
	@Override
	public void OnCompletionMediaPlayer() {
		try{
			CardViewHolder vh = (CardViewHolder) mDialogCardsView.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());
			// Returns the current card's record button to its recorded look once playback ends;
			// errors are ignored as in onSeekBarPlayer.
			vh.record.showAsRecorded();
		}catch(Exception e){}
	}
	/**
	 * EventBus calls this on the main thread, and an upload-success event from elsewhere closes
	 * this screen.
	 */
	public void onEventMainThread(AppActionEvent e){
		switch (e.eventType) {
			case UploadDubSuccess:
				finish();
				break;
			default:
				break;
		}
	}
}
