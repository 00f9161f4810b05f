/*
 * Runs a dialogue dubbing screen: it loads a script of caption lines for one dialog, then lets the
 * user read the whole script as a list or record their own voice line by line on a horizontal card
 * pager. initData fetches and sorts the lines and attaches a role to each. It keeps every line in
 * mSysData for the article list, but only lines with a role id in listItems for the cards, then
 * starts downloading the source audio. A role footer narrows which cards may be recorded, through
 * CUR_BODY_ID and an asynchronous Filter that fills mFilterList; showFinish and showVoiceRecord
 * rebuild the counter, preview button and record button from which record files exist on disk.
 * Playback comes from the base activity; this class overrides its hooks to pick the line to play
 * and to update the views, and when every counted line is recorded the preview button opens the
 * upload screen.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl.OnDownloadFinishListener;
import com.rendaria.lovelearn.ui.dub.dialog.AudioStreamManager.OnRecordTickListener;
import com.rendaria.lovelearn.ui.dub.dialog.GuideDialog.OptionListener;
import com.rendaria.lovelearn.ui.dub.widget.RoleSelectPlayFooter;
import com.rendaria.lovelearn.widget.RoundProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;

@SuppressLint("InflateParams")
public class DubLearnActivity extends BaseMediaPlayActivity implements
		OnClickListener, OnRecordTickListener, LoveLearnSyncImg {

	public static final String NO_BODY = "旁白";
	public static final String ALL_BODY = "全部";
	/**
	 * Synthetic role ids made from the decimal hash of the labels; they are compared with each
	 * line's drgid and with CUR_BODY_ID, so no real role may use these strings.
	 */
	public static final String ALL_BODY_ID = String.valueOf(ALL_BODY.hashCode());
	public static final String NO_BODY_ID = String.valueOf(NO_BODY.hashCode());
	private View ll_article;
	private View ll_dub;
	private View base_action_bar_root;
	private View iv_head;
	private ImageView iv_right1;
	private TextView tv_content;
	private ListView mListView;
	protected View ll_load;
	protected AudioStreamManager mAudioStreamManager;

	private DubAdapter mInfofAdapter;
	/**
	 * Every script line in sort order, narration included; it backs the article ListView, while
	 * listItems holds only lines that came with a role id and backs the cards.
	 */
	protected ArrayList<DubSrt> mSysData = new ArrayList<DubSrt>();
	private ArrayList<DubUser> mDubUserList = new ArrayList<DubUser>();
	/**
	 * Groups lines under their resolved role in first-seen order; it is rebuilt from scratch on
	 * each load.
	 */
	private LinkedHashMap<DubUser, ArrayList<DubSrt>> mapUser = new LinkedHashMap<DubUser, ArrayList<DubSrt>>();
	
	// 逐句播放
	protected ArrayList<DubSrt> listItems = new ArrayList<DubSrt>();
	private View iv_play;
	protected RoundProgressBar progress_bar;
	private RoleSelectPlayFooter ll_rec_dub_all;

	// DialogCardsView
	private DialogCardsAdapter mDialogCardsAdapter;
	
	protected RecyclerViewPager mDialogCardsView;
	private ImageButton mBtnVoiceRecord;
	private TextView btn_preview;
	private TextView tv_tip;
	private TextView tv_index;
	// 默认为全部全色
	private String CUR_BODY_ID = ALL_BODY_ID;

	private boolean showDub;
	private String unitGid;
	private int dubType;
	private String userDubId;
	private String dialogId;
	
	private String articleName;
	private String explain;
	private int sort;
	/**
	 * Card width is the screen width less this padding on both sides, e.g. 1080 px with 40 px
	 * padding gives 1000 px cards; both are set before initView because CardViewHolder reads them.
	 */
	private int card_padding;
	private int card_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras must be read before initView, which uses explain, articleName and showDub, and
		// initData runs last because its network callback writes into the views built here.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_dub_learn);
		// Keeps the screen on for the whole session, so it does not sleep during recording or
		// playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		showDub = getIntent().getBooleanExtra("showDub", false);
		unitGid = getIntent().getStringExtra("unitGid");
		dubType = getIntent().getIntExtra("dubType", 0);
		userDubId = getIntent().getStringExtra("userDubId");
		dialogId = getIntent().getStringExtra("dialogId");
		articleName = getIntent().getStringExtra("articleName");
		explain = getIntent().getStringExtra("explain");
		sort = getIntent().getIntExtra("sort",11);
		card_padding = AppContext.getImagesPixels(R.dimen.ll_dub_card_padding);
		card_width = AppContext.getInstance().getScreenWidth() - card_padding * 2;

		initView();
		initData();
	}
	
	private void initView() 
    {
		mAudioStreamManager = AudioStreamManager.getInstance();
        mAudioStreamManager.setOnRecordTickListener(this);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        base_action_bar_root = findViewById(R.id.base_action_bar_root);
        base_action_bar_root.setBackgroundColor(Color.parseColor("#00000000"));
		tv_content = (TextView) findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(explain)) {
			tv_content.setText(explain.trim());
		}
		iv_head=findViewById(R.id.iv_head);
		ViewGroup.LayoutParams para=iv_head.getLayoutParams();
		// Fixes the header at a 960:431 ratio with integer division, e.g. a 1080 px wide screen
		// gives 1080*431/960 = 484 px.
		para.height=(AppContext.getInstance().getScreenWidth()*431/960);
		iv_right1 = (ImageView) findViewById(R.id.iv_right1);
		iv_right1.setImageResource(R.drawable.ic_dub_ac);
		((TextView)findViewById(R.id.head_title)).setText(articleName);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		ll_article = findViewById(R.id.ll_article);
		ll_dub = findViewById(R.id.ll_dub);
		iv_play = findViewById(R.id.iv_play);
		ll_load = findViewById(R.id.ll_load);
		progress_bar = (RoundProgressBar) findViewById(R.id.progress_bar);
		mListView = (ListView) findViewById(R.id.base_list);
		if(Build.VERSION.SDK_INT>10){
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mInfofAdapter = new DubAdapter();
		mListView.setAdapter(mInfofAdapter);
		// Any touch on the article list pauses playback; returning false lets the list still
		// scroll and take clicks.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 暂停播放
				pausePlayer();
				return false;
			}
		});

		ll_rec_dub_all = (RoleSelectPlayFooter) findViewById(R.id.ll_rec_dub_all);
		mBtnVoiceRecord = (ImageButton) findViewById(R.id.btn_voice_record);
		mBtnVoiceRecord.setOnTouchListener(new OnRecorderBtnTouchListener());
		btn_preview = (TextView) findViewById(R.id.btn_preview);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_index = (TextView) findViewById(R.id.tv_index);
		btn_preview.setOnClickListener(this);

		// 初始化句子适配器
		mDialogCardsView = (RecyclerViewPager) findViewById(R.id.dialog_cards);
		mDialogCardsView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		mDialogCardsView.setHasFixedSize(true);
		mDialogCardsAdapter = new DialogCardsAdapter();
		mDialogCardsView.setAdapter(mDialogCardsAdapter);
		
		mDialogCardsView.initListener();
		// Dragging the pager pauses the current line; when the scroll settles the new card is
		// played and its record controls refreshed.
		mDialogCardsView.addOnReScrollListener(new RecyclerViewPager.OnReScrollListener() {
				@Override
				public void onScrolled() {
					if(isPlaying()){
						pausePlayer();
					}
				}

				@Override
				public void onScrollEnd() {
					onSwitchDialogCard();
				}
		});

		// Choosing a role updates CUR_BODY_ID and rebinds the cards so their selected state shows
		// which ones the user may record.
		ll_rec_dub_all
				.setOnRoleSelectPlayLinstener(new RoleSelectPlayFooter.OnRoleSelectPlayLinstener() {

					@Override
					public void OnAll() {
						// An empty constraint makes performFiltering fall back to every card,
						// which is the same as choosing all roles.
						mFilter.filter("");
						CUR_BODY_ID = ALL_BODY_ID;
						mDialogCardsAdapter.notifyDataSetChanged();
						smoothScrollTo(0);
					}

					@Override
					public void OnItem(DubUser item) {
						// The filter runs in the background, so mFilterList and the counter update
						// after this callback returns; the scroll below is based on listItems
						// directly, moving to the role's first card.
						mFilter.filter(item.gid);
						CUR_BODY_ID = item.gid;
						mDialogCardsAdapter.notifyDataSetChanged();
						for (int i = 0; i < listItems.size(); i++) {
							DubSrt item2 = listItems.get(i);
							if (TextUtils.equals(item2.drgid, item.gid)) {
								smoothScrollTo(i);
								break;
							}
						}
					}
				});

		iv_right1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GuideDialog.showDubDialog(DubLearnActivity.this,
						ll_rec_dub_all, tv_index, btn_preview,null);
			}
		});

		iv_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A player already set up for the current audio path resumes from where it is;
				// otherwise playback restarts at the first line.
				if (DubLearnActivity.this.isPlaying()) {
					pausePlayer();
				} else if (DubLearnActivity.this.mMediaPlayer != null
						&& TextUtils.equals(DubLearnActivity.this.mediaUrl,
								DubLearnActivity.this.videoPath)) {
					playSrt();
				} else {
					DubLearnActivity.this.mCurDubSrtIndex = 0;
					playSrt();

				}
			}
		});
		
		ll_article.setVisibility(View.VISIBLE);
		ll_dub.setVisibility(View.GONE);

        // Opening straight into dub mode shows the card pager and the green bar at once; initData
        // then plays card 0 once the script has loaded.
        if (showDub) {
            iv_right1.setVisibility(View.VISIBLE);
            ll_article.setVisibility(View.GONE);
            ll_dub.setVisibility(View.VISIBLE);
            base_action_bar_root.setBackgroundColor(Color.parseColor("#ff8dc32f"));
        }
    }


	/**
	 * Counts recorded lines by checking each line's record file on disk. Type 2 dubs count every
	 * card, other types only the cards left by the role filter. With 5 counted lines and 5 files
	 * the counter reads 5/5 and the preview button turns selected, which onClick treats as ready
	 * to upload. An empty list gives 0/0 and also counts as finished.
	 */
	public void showFinish() {
		List<DubSrt> mList = new ArrayList<DubSrt>();
		if (dubType == 2) {
			mList.addAll(listItems);
		} else {
			mList.addAll(mFilterList);
		}

		btn_preview.setSelected(false);
		int finishSize = 0;
		for (DubSrt e : mList) {
			if (FileUtils.checkFilePathExists(e.getRecordFilePath())) {
				finishSize++;
			}
		}
		tv_index.setText(String.format("%s/%s", finishSize, mList.size()));
		if (finishSize == mList.size()) {
			btn_preview.setSelected(true);
			btn_preview.setText("预览");
		} else {
			btn_preview.setSelected(false);
			btn_preview.setText("下一句");
		}
		showVoiceRecord();
		// The "finished recording" tip is for when every counted line is recorded.
		if (finishSize == mList.size()) {
			tv_tip.setText("你已完成录音");
		}

	}

	/**
	 * Refreshes the record button and tip for the current card; it is called after every
	 * recording, filter result and card switch.
	 */
	private void showVoiceRecord() {
		tv_tip.setVisibility(View.GONE);
		mBtnVoiceRecord.setVisibility(View.VISIBLE);
		// Before the cards are first laid out (article mode) the pager reports -1: the first card.
		int curIdex = Math.max(0, mDialogCardsView.getCurrentPosition());
		if (listItems.isEmpty()) {
			return;
		}
		DubSrt e = listItems.get(curIdex);
		// A card that already has a recording shows the retry background, so pressing again
		// records over it.
		if (FileUtils.checkFilePathExists(e.getRecordFilePath())) {
			mBtnVoiceRecord
					.setBackgroundResource(R.drawable.btn_study_record_begin_retry);
		} else {
			mBtnVoiceRecord
					.setBackgroundResource(R.drawable.btn_study_record_begin);
		}
		// The button stays only when all roles are selected or the card belongs to the chosen
		// role; otherwise the tip says how far away that role's next unrecorded line is.
		if (TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)
				|| TextUtils.equals(CUR_BODY_ID, e.drgid)) {

		} else {
			mBtnVoiceRecord.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			boolean isFront = true;
			// Searches forward first, e.g. standing on card 2 with the role's first unrecorded
			// line on card 5 gives "还有3句到你录".
			for (int i = curIdex; i < listItems.size(); i++) {
				DubSrt ds = listItems.get(i);
				if (TextUtils.equals(CUR_BODY_ID, ds.drgid)) {
					if (!FileUtils.checkFilePathExists(ds.getRecordFilePath())) {
						isFront = false;
						tv_tip.setText(String.format("还有%s句到你录", i - curIdex));
						break;
					}
				}
			}
			if (isFront) {
				// Only when nothing is left ahead does it look backward, e.g. card 6 with a gap on
				// card 4 gives "后退2句到你录"; if nothing is found either way the tip keeps its old
				// text.
				for (int i = curIdex; i >= 0; i--) {
					DubSrt ds = listItems.get(i);
					if (TextUtils.equals(CUR_BODY_ID, ds.drgid)) {
						if (!FileUtils.checkFilePathExists(ds.getRecordFilePath())) {
							tv_tip.setText(String.format("后退%s句到你录",
									curIdex - i));
							break;
						}
					}
				}

			}
		}

	}

	/**
	 * 滑动卡片后 = 自动播放当前卡片 + 刷新录音按钮和提示
	 */
	public void onSwitchDialogCard() {
		int curIdex = mDialogCardsView.getCurrentPosition();
		playRole(curIdex);
		showVoiceRecord();
	}

	/**
	 * Converts dp to pixels with screen density and rounds to nearest, e.g. 15 dp at density 1.5
	 * gives 22.5 + 0.5 = 23 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Loads the script for dialogId, builds the line, role and card collections, then starts the
	 * audio download and wires the dub button; everything below runs inside the success callback.
	 */
	private void initData() {
		// 获取逐句学习剧本

		AppContext.getInstance().DialogListGet(dialogId,
				new OperationResponseHandler(this, false) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						// The response carries the audio url and a JSON array of lines; mediaUrl
						// is later switched to the downloaded local path.
						JSONObject root = JSON.parseObject(result);
						mediaUrl = root.getString("url");
						// 解析逐句json数据
						mSysData.clear();
						mSysData.addAll(JSON.parseArray(root.getString("list"),
								DubSrt.class));
						// Lines are ordered by their sort field before timings are parsed, so
						// list, card and playback order all follow it.
						Collections.sort(mSysData, new Comparator<DubSrt>() {
							@Override
							public int compare(DubSrt obj, DubSrt obj2) {
								return obj.sort.compareTo(obj2.sort);
							}
						});
						// A bad time format only shows a toast; loading continues, so the lines
						// still display but playback of that dialog may be off.
						try {
							DubSrt.parseSrt(mSysData);
						} catch (Exception e) {
							Toast.makeText(DubLearnActivity.this,
									"时间格式录入错误，对话播放受影响",
									Toast.LENGTH_SHORT).show();
						}

						// Clearing all three collections first lets a repeated load rebuild them
						// without duplicates; the "all" pseudo-role always heads the footer list.
						listItems.clear();
						mapUser.clear();
						mDubUserList.clear();
						mDubUserList.add(new DubUser(ALL_BODY_ID, ALL_BODY));
						for (DubSrt e : mSysData) {
							// Lines without a role id are tagged as narration and kept out of
							// listItems, so they appear in the article list but never as cards.
							if (TextUtils.isEmpty(e.drgid)) {
								e.drgid = NO_BODY_ID;
							} else {
								listItems.add(e);
							}

							// A role id missing from the shared roles map resolves to the
							// narration user, which is also stored in that map under NO_BODY_ID;
							// such a line keeps its original drgid, so it still stays a card.
							DubUser user = AppContext.getDubRolesMap().get(
									e.drgid);
							if (user == null) {
								user = new DubUser(NO_BODY_ID, NO_BODY);
								AppContext.getDubRolesMap().put(NO_BODY_ID,
										user);
							}
							// Narration never appears in the footer, and each role is added once,
							// the first time it is met.
							if (!mDubUserList.contains(user)
									&& !TextUtils.equals(user.gid, NO_BODY_ID)) {
								mDubUserList.add(user);
							}
							e.mDubUser = user;
							if (mapUser.containsKey(e.mDubUser)) {
								mapUser.get(e.mDubUser).add(e);
							} else {
								ArrayList<DubSrt> mData = new ArrayList<DubSrt>();
								mData.add(e);
								mapUser.put(user, mData);
							}
						}
						// Starts with no role filter, so every card counts toward the counter
						// until a role is chosen.
						mFilterList.clear();
						mFilterList.addAll(listItems);
						ll_rec_dub_all
								.setListData(ALL_BODY_ID, mDubUserList);
						mInfofAdapter.notifyDataSetChanged();
						showFinish();

						// Downloads the source audio while showing progress; on completion
						// playback switches to the local file and the loading overlay is hidden.
						new DownloadCtrl(DubLearnActivity.this,
								new OnDownloadFinishListener() {

									@Override
									public void allDownloadComplete(
											String audioPath) {
										mediaUrl = audioPath;
										ll_load.setVisibility(View.GONE);
									}

									@Override
									public void audioDownloadProgress(long rate) {
										progress_bar.setProgress((int) rate);
									}
								}).downloadAudioFile(mediaUrl);

						// 刷新句子
						mDialogCardsAdapter.notifyDataSetChanged();
						// 配音
						findViewById(R.id.btn_dub).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										ll_article.setVisibility(View.GONE);
										ll_dub.setVisibility(View.VISIBLE);
										iv_right1
												.setVisibility(View.VISIBLE);
										base_action_bar_root
												.setBackgroundColor(Color
														.parseColor("#ff8dc32f"));
										pausePlayer();
										// Posting waits until the now visible pager has laid out,
										// so card 0 can be played; the guide is shown first while
										// the GuideDialogKey preference is true, and plays card 0
										// when dismissed through its play option.
										mDialogCardsView
												.post(new Runnable() {

													@Override
													public void run() {
														if (AppContext
																.getStringFromSharePrefs(
																		"GuideDialogKey",
																		true)) {
															GuideDialog
																	.showDubDialog(
																			DubLearnActivity.this,
																			ll_rec_dub_all,
																			tv_index,
																			btn_preview,
																			new OptionListener() {

																				@Override
																				public void onPlay() {
																					playRole(0);

																				}
																			});
														} else {
															playRole(0);
														}
													}
												});

									}
								});

						if (showDub) {
							playRole(0);
						}

					}
				});

	}
	
	/**
	 * Playback of one line goes through mCurDubSrtIndex, which the base player reads when
	 * playCardSrt starts.
	 */
	private void playRole(int index) {
		mCurDubSrtIndex = index;
		playCardSrt();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preview:
			// A selected preview button means all counted lines are recorded, so it opens the
			// upload screen with the full card list and roles.
			if (btn_preview.isSelected()) {
				UIHelper.showDubUpload(this, true,dubType, unitGid,userDubId, CUR_BODY_ID,
						dialogId, mediaUrl, explain,sort, listItems,
						mDubUserList);
			} else {
				int curIdex = mDialogCardsView.getCurrentPosition();
				DubSrt e = mDialogCardsAdapter.getItem(curIdex);
				// When the current card still needs the user's voice, nothing happens; otherwise
				// it jumps to the first unrecorded card from the start.
				if (FileUtils.checkFilePathExists(e.getRecordFilePath())
						|| !TextUtils.equals(CUR_BODY_ID, e.drgid)) {
					for (int i = 0; i < listItems.size(); i++) {
						DubSrt ds = listItems.get(i);
						// 当为旁白跳过
						if(TextUtils.equals(NO_BODY_ID,ds.drgid)){
							continue;
						}
						if (!FileUtils
								.checkFilePathExists(ds.getRecordFilePath())) {

							// 如果当前为全部,提示第一个
							if (TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)) {
								// With all roles selected any unrecorded card is the target; with
								// one role only that role's cards are.
								smoothScrollTo(i);
								break;
							}

							if (TextUtils.equals(CUR_BODY_ID, ds.drgid)) {
								smoothScrollTo(i);
								break;
							}

						}
					}
				}
			}
			break;
		case R.id.action_bar_back:
			finish();
			break;
		}
	}
	

	/**
	 * Posting defers the scroll until after pending adapter changes are laid out, so the target
	 * position exists.
	 */
	private void smoothScrollTo(final int intdex) {
		mDialogCardsView.post(new Runnable() {
			@Override
			public void run() {
				mDialogCardsView.smoothScrollToPosition(intdex);
			}
		});
	}

	/**
	 * Plays back the card just recorded, pointing mCurDubSrtIndex at it first so the player's
	 * progress hooks refer to the same card.
	 */
	private void stopGatherplayCardRecord() {
		int curIdex = mDialogCardsView.getCurrentPosition();
		mCurDubSrtIndex = curIdex;
		DubSrt e = mDialogCardsAdapter.getItem(curIdex);
		if (e != null) {
			playCardRecord(e.getRecordFilePath());
		}

	}

	/**
	 * Hold-to-record: press starts recording for the current card, sliding off the button marks it
	 * for cancel, and releasing either discards or keeps the take and plays it back.
	 */
	class OnRecorderBtnTouchListener implements OnTouchListener {

		private boolean isApplyAbort;
		private Rect recordBtnRect;
		boolean isAborting = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 录音时触发暂停播放
			pausePlayer();

			if (isAborting) {
				return false;
			}

			// The button's screen rectangle is measured once, on the first touch, and reused for
			// every later touch to test whether the finger has left it.
			if (recordBtnRect == null) {
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				recordBtnRect = new Rect(loc[0], loc[1], loc[0] + v.getWidth(),
						loc[1] + v.getHeight());
			}

			// 按下按钮
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isApplyAbort = false;
				// 开始录音
				DubSrt dialogItem = mDialogCardsAdapter.getItem(mDialogCardsView
						.getCurrentPosition());
				mAudioStreamManager.startGather(dialogItem);

			} // 如果滑出范围
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Raw screen coordinates are needed because the rectangle is in screen space;
				// moving back inside clears the cancel mark.
				if (recordBtnRect.contains((int) event.getRawX(),
						(int) event.getRawY())) {
					isApplyAbort = false;
				} else {
					isApplyAbort = true;
					mBtnVoiceRecord
							.setBackgroundResource(R.drawable.btn_study_record_cancle);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				// A system cancel is handled like release, so recording always stops or is
				// discarded when the gesture ends.
				if (isApplyAbort) {
					// 取消录音
					mAudioStreamManager.cancelGather();
					// 恢复录音图标
					mBtnVoiceRecord
							.setBackgroundResource(R.drawable.btn_study_record_begin);
				} else {
					// 停止录音
					mAudioStreamManager.stopGather();
					showFinish();
					// 播放录音
					stopGatherplayCardRecord();
				}
			}
			// Returning false leaves the button's own touch handling, such as its pressed state,
			// in place.
			return false;
		}
	}

	/**
	 * 句子数据适配器
	 */
	public class DialogCardsAdapter extends
			RecyclerView.Adapter<CardViewHolder> {

		public DialogCardsAdapter() {
			// Ids are the positions, which stay stable because items are only reordered by
			// reloading the whole list.
			setHasStableIds(true);
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new CardViewHolder(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.course_dialog_card, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(final CardViewHolder vh,final int position) {
			final DubSrt e = listItems.get(position);
			// The progress label is one-based, e.g. the third of eight cards reads 3/8.
			vh.card_progress.setText(String.format("%s/%s", position + 1,
					listItems.size()));
			vh.tv_zh.setText(e.cn_caption);
			vh.tv_en.setText(e.en_caption);
			// The original duration is shown in seconds, e.g. a 2350 ms line reads 原音用时2.35s.
			vh.ori_time.setText(String.format("原音用时%ss",
					e.getTimeLen() / 1000.0f));
			if(e.mDubUser!=null){
				vh.role_photo.setSelected(true);
				imageLoader.displayImage(e.mDubUser.picture,
						vh.role_photo, roleOptions);
			}
			
			// Each card has two actions: its record button plays the user's take for this card,
			// and replay plays the original line.
			vh.record.setDuration(e.timeRecordLen);
			vh.record.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurDubSrtIndex = position;
					playCardRecord(e.getRecordFilePath());
				}
			});

			vh.card_replay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playRole(position);
				}
			});
			//加入可以听，不能够录音
			if (!TextUtils.equals(CUR_BODY_ID, e.drgid)&&!TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)) {
				// Cards of other roles are drawn unselected when one role is chosen; they can
				// still be played.
				vh.ll_root.setSelected(false);
			} else {
				vh.ll_root.setSelected(true);
			}

		}


		@Override
		public int getItemCount() {
			return listItems.size();
		}

		public DubSrt getItem(int position) {
			// Returns null outside the cards instead of throwing.
			return position >= 0 && position < listItems.size() ? listItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * 句子卡片视图
	 */
	public class CardViewHolder extends RecyclerView.ViewHolder {
		public View ll_root;
		public ImageView role_photo;
		public View playing_role;
		public TextView card_progress;
		public TextView tv_en;
		public TextView tv_zh;
		public TextView ori_time;
		public View card_replay;
		public AudioPlayButton record;

		/**
		 * Widths are forced in code from the screen width, so every card fills one pager page; the
		 * playing-role strip is one padding narrower.
		 */
		public CardViewHolder(View itemView) {
			super(itemView);
			ll_root = itemView.findViewById(R.id.ll_root);
			playing_role = itemView.findViewById(R.id.card_ops_playing_role);
			role_photo = (ImageView) itemView.findViewById(R.id.role_photo);
			card_progress = (TextView) itemView
					.findViewById(R.id.course_dialog_card_progress);
			tv_en = (TextView) itemView.findViewById(R.id.course_dialog_card_en);
			tv_zh = (TextView) itemView.findViewById(R.id.course_dialog_card_zh);
			ori_time = (TextView) itemView
					.findViewById(R.id.course_dialog_card_ori_time);
			card_replay = itemView
					.findViewById(R.id.course_dialog_card_replay);
			record = (AudioPlayButton) itemView
					.findViewById(R.id.course_dialog_card_play_record);
			ll_root.getLayoutParams().width = card_width;
			playing_role.getLayoutParams().width = card_width - card_padding;
		}
	}

	/**
	 * Article-mode list over every script line, narration included; tapping a row plays that line.
	 */
	class DubAdapter extends BaseAdapter {
		protected LayoutInflater listContainer;

		public DubAdapter() {
			listContainer = LayoutInflater.from(DubLearnActivity.this);
		}

		public int getCount() {
			return (mSysData == null) ? 0 : mSysData.size();
		}

		public DubSrt getItem(int position) {
			return mSysData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_dub_learn, null);

				viewHolder.ll_aside = convertView
						.findViewById(R.id.ll_aside);
				viewHolder.iv_aside = (ImageView) convertView
						.findViewById(R.id.iv_aside);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_aside = (TextView) convertView
						.findViewById(R.id.tv_aside);

				viewHolder.ll_role = convertView
						.findViewById(R.id.ll_role);
				viewHolder.item_icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.srt_tv = (TextView) convertView
						.findViewById(R.id.srt_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			final DubSrt e = mSysData.get(position);
			// Both layouts are hidden first because rows are recycled, then only the one for this
			// line is shown.
			viewHolder.ll_aside.setVisibility(View.GONE);
			viewHolder.ll_role.setVisibility(View.GONE);

			// Narration rows use the aside layout with the Chinese caption only; role rows show
			// English and Chinese on two lines, and isPlay highlights the line being played.
			if (e.mDubUser != null
					&& TextUtils.equals(e.mDubUser.gid, NO_BODY_ID)) {
				viewHolder.ll_aside.setVisibility(View.VISIBLE);
				viewHolder.tv_aside.setSelected(e.isPlay);
				imageLoader.displayImage(e.mDubUser.picture,
						viewHolder.iv_aside, avatorOptions);

				viewHolder.tv_name.setText(e.mDubUser.name);
				viewHolder.tv_aside.setText(e.cn_caption);
			} else {
				viewHolder.ll_role.setVisibility(View.VISIBLE);
				viewHolder.srt_tv.setSelected(e.isPlay);
				if(e.mDubUser!=null){
					imageLoader.displayImage(e.mDubUser.picture,
							viewHolder.item_icon, avatorOptions);
					viewHolder.item_name.setText(e.mDubUser.name);
				}
				

				viewHolder.srt_tv.setText(String
						.format("%s\n%s", e.en_caption, e.cn_caption));
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playRole(position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public View ll_aside;
			public ImageView iv_aside;
			public TextView tv_name;
			public TextView tv_aside;
			public View ll_role;
			public ImageView item_icon;
			public TextView item_name;
			public TextView srt_tv;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public DubSrt getCurDubSrtItem(int index) {
		DubSrt item = null;

		// In article mode the index wraps over all script lines, only the played line is marked
		// isPlay, and the list is refreshed and scrolled on the UI thread, as this may be called
		// off it.
		if (ll_article.getVisibility() == View.VISIBLE) {
			mCurDubSrtIndex = index % mInfofAdapter.getCount();
			for (int i = 0; i < mInfofAdapter.getCount(); i++) {
				mInfofAdapter.getItem(i).isPlay = false;
			}

			item = mInfofAdapter.getItem(mCurDubSrtIndex);
			item.isPlay = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mInfofAdapter.notifyDataSetChanged();
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.smoothScrollToPositionFromTop(
									mCurDubSrtIndex, 0);
						}
					});
				}
			});

			return item;
		}

		// In dub mode an index equal to the card count means the end of the cards and returns
		// null, which also covers an empty pager; other indexes wrap, e.g. 7 with 5 cards gives
		// card 2.
		if (index != mDialogCardsAdapter.getItemCount()) {
			mCurDubSrtIndex = index % mDialogCardsAdapter.getItemCount();
			item = mDialogCardsAdapter.getItem(mCurDubSrtIndex);
		}
		return item;
	}


	@Override
	public void onUpdateing(final long time) {
		// Recording ticks update the timer on the current card's record button, on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CardViewHolder vh = (CardViewHolder) mDialogCardsView
						.findViewHolderForAdapterPosition(mDialogCardsView
								.getCurrentPosition());
				vh.record.setVoicePlayDuration(time);
			}
		});

	}
	/**
	 * 播放进度回调
	 * 
	 * @param position
	 * @param duration
	 */
	@Override
	public void onSeekBarPlayer(int position, int duration) {
		// Runs only while mPlaySrt is false; any exception, such as a null holder when the card is
		// off screen, is swallowed.
		if (!mPlaySrt) {
			try {
				CardViewHolder vh = (CardViewHolder) mDialogCardsView
						.findViewHolderForAdapterPosition(mDialogCardsView
								.getCurrentPosition());
				// Shows the value in seconds with one decimal, truncated, e.g. 2370 gives 23 /
				// 10.0 = 2.3.
				vh.record.getDurationText().setText("  " + duration / 100 / 10.0f);
				// The voice indicator steps one frame every 500 ms in a cycle of three, e.g. 1600
				// gives 3, frame 1, and 1200 gives 2, frame 3.
				float v = (duration / 500);
				if (v % 3 == 0) {
					vh.record.getIndicator().setImageResource(
							R.drawable.btn_study_record_voiceplay_1);
				} else if (v % 3 == 1) {
					vh.record.getIndicator().setImageResource(
							R.drawable.btn_study_record_voiceplay_2);
				} else {
					vh.record.getIndicator().setImageResource(
							R.drawable.btn_study_record_voiceplay_3);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Recordings are deleted when the screen closes, so a take only lasts as long as this
		// activity.
		EventBus.getDefault().unregister(this);
		for (DubSrt e : listItems) {
			FileUtils.deleteFileWithPath(e.getRecordFilePath());
		}
		super.onDestroy();
	}
	
	/**
	 * The play button's selected state mirrors whether the base player is running.
	 */
	@Override
	public void startMediaPlayer() {
		iv_play.setSelected(true);
	}

	@Override
	public void pauseMediaPlayer() {
		iv_play.setSelected(false);
	}
	@Override
	public void OnCompletionMediaPlayer() {
		// When playback ends the current card's record button shows its recorded state; a missing
		// holder is ignored.
		try {
			CardViewHolder vh = (CardViewHolder) mDialogCardsView
					.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());
			vh.record.showAsRecorded();
		} catch (Exception e) {
		}
	}
	/**
	 * Lines counted by showFinish for non-type-2 dubs; it holds only the chosen role's cards, or
	 * all cards when no role matches.
	 */
	private ArrayList<DubSrt> mFilterList=new ArrayList<DubSrt>();
	Filter mFilter=new Filter() {
		
		@Override
		protected void publishResults(CharSequence charsequence, FilterResults filterResults) {
			// Runs on the UI thread with the background result; showFinish only runs when at least
			// one card matched or listItems is not empty.
			mFilterList.clear();
			mFilterList.addAll((List<DubSrt>)filterResults.values);
			if(filterResults.count>0){
				showFinish();
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<DubSrt> tempList = new ArrayList<DubSrt>();
			if(!TextUtils.isEmpty(constraint)){
				String charSequence=constraint.toString();
				for (DubSrt e : listItems) {
					if(TextUtils.equals(e.drgid, charSequence)){
						tempList.add(e);
					}
				}
			}
			
			// An empty or unmatched constraint returns all cards, so the count is zero only when
			// there are no cards at all.
			if(tempList.size()==0){
				tempList.addAll(listItems);
			}
			FilterResults newFilterResults=new FilterResults();
			newFilterResults.values=tempList;
			newFilterResults.count=tempList.size();
			return newFilterResults;
		}
	};
	
	/**
	 * EventBus delivers this on the main thread while the activity is registered; a successful
	 * upload closes the dubbing screen.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case UploadDubSuccess:
			finish();
			break;
		}
	}
}
