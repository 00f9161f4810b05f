/*
 * Shows the sentences of one dubbing unit in a list, lets the user listen through them or record a
 * voice for each line, and uploads finished roles. onCreate reads the unit gid, media URL and name
 * from the intent, builds the views in initView, then onRefreshListview sends two requests: one
 * fills the horizontal strip of ranked dub groups (HeadAdapter), the other loads the unit's own
 * lines into DubAdapter and groups them by role into mapUser and mDubUserList for the role picker
 * (AllAdapter). Tapping a ranked group loads its lines into mHotData; foot_sys_hot then swaps the
 * list between mSysData and mHotData, and isHotMode also decides which list getDubItem and a row
 * click use. The study and dialogue tabs flip isDubModule, which swaps the footer and shows record
 * and playback buttons on each row. Saving offers only roles whose lines all have a recording
 * file, then uploads through matchDub and DubUserAdd.
 */
package com.rendaria.lovelearn.ui.dub;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubHotSrt;
import com.rendaria.lovelearn.bean.DubLevel;
import com.rendaria.lovelearn.bean.DubLevelUser;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.TypefaceUtil;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.widget.MultiBitmapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.widget.LoadingDialog;

public class DubUnitActivity extends BaseDubMediaPlayActivity implements
		View.OnClickListener, LoveLearnSyncImg {

	/**
	 * Unit id from the "gid" intent extra; sent with the list, dialogue, auto-match and upload
	 * requests.
	 */
	private String gid;
	private String unitName;
	/**
	 * Audio source for listening to system lines; hot lines are played from their own url instead.
	 */
	private String mediaUrl;
	/** 这里式例句列表 */
	protected List<DubSrt> mSysData = new ArrayList<DubSrt>();// 系统原生
	/**
	 * Filled only when a ranked group's avatar is tapped in HeadAdapter; while it is empty
	 * foot_sys_hot refuses to switch modes.
	 */
	protected List<DubSrt> mHotData = new ArrayList<DubSrt>();// 用户的
	/**
	 * Distinct roles in order of first appearance, followed by one "all" entry; this is the data
	 * behind AllAdapter.
	 */
	private List<DubUser> mDubUserList = new ArrayList<DubUser>();// 分角色
	/**
	 * Ranked dub groups; the list response appends to it and never clears it.
	 */
	protected List<DubLevel> mDubLevels = new ArrayList<DubLevel>();
	private DubAdapter mInfofAdapter;
	private RecyclerView.Adapter<HeadAdapter.ItemViewHolder> mDLevelAdapter;
	private RecyclerView mDLevelReView;
	protected ListView mListView;
	protected TextView tab_study;
	protected TextView tab_dialogue;
	protected View iv_dub_all;
	protected View v_bg_dub_all;
	protected View foot_ll_study;
	protected View foot_sys_hot;
	protected View foot_lang;
	protected View foot_replay;
	protected View foot_play;
	protected View foot_ll_dialogue;
	protected View foot_dialogue_save;
	protected View foot_man_machine;
	protected View foot_man_man;
	private Animation popAnimIn;
	private Animation popAnimOut;
	private RecyclerView rec_dub_all;
	private AllAdapter mAllAdapter;
	/**
	 * True while the role picker slides in or out; clicks on iv_dub_all are ignored during that
	 * time, so a second animation cannot start midway.
	 */
	private boolean isAllAnima = false;
	private boolean isDubModule = false; // false 视听 true 配音
	private final String NO_BODY = "旁白";
	/**
	 * Synthetic role id (the label's hashCode as a decimal string) given to lines that have no
	 * drgid; ALL_BODY_ID below marks the "all" entry in mDubUserList in the same way.
	 */
	private final String NO_BODY_ID = NO_BODY.hashCode() + "";
	private final String ALL_BODY = "全部";
	private final String ALL_BODY_ID = ALL_BODY.hashCode() + "";
	/**
	 * Picks cn_caption when true and en_caption when false for every row.
	 */
	private boolean isChinese = false;// 默认是英文
	private LoadingDialog mDialog;
	/**
	 * True while the list shows mHotData; read by getDubItem, row clicks, the row binder and the
	 * "all" picker entry.
	 */
	private boolean isHotMode = false;// 是否是热门配音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dubunit);

		// Extras default to null when the intent does not carry them.
		gid = getIntent().getStringExtra("gid");
		mediaUrl = getIntent().getStringExtra("mediaUrl");
		unitName = getIntent().getStringExtra("name");

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(TypefaceUtil.FontCache.get("cartoon", this));
		head_title.setText("文章");
		findViewById(R.id.action_bar_back).setOnClickListener(this);

		// initView must run first, because both response handlers in onRefreshListview call
		// adapters that it creates.
		initView();
		onRefreshListview();
	}

	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(unitName);
		// The header is added before setAdapter below, which ListView requires on older platform
		// versions.
		View hView = getLayoutInflater().inflate(R.layout.listitem_dub_head,
				null);
		TextView item_title = ((TextView) hView.findViewById(R.id.item_title));
		item_title.setText(unitName);
		mListView = (ListView) findViewById(R.id.base_list);
		mListView.addHeaderView(hView);

		mInfofAdapter = new DubAdapter();
		mListView.setAdapter(mInfofAdapter);
		mDLevelReView = (RecyclerView) findViewById(R.id.recyclerview);
		mDLevelReView.setLayoutManager(new LinearLayoutManager(
				DubUnitActivity.this, LinearLayoutManager.HORIZONTAL, false));
		mDLevelAdapter = new HeadAdapter();
		mDLevelReView.setAdapter(mDLevelAdapter);
		// 下拉分角色
		v_bg_dub_all = findViewById(R.id.v_bg_dub_all);
		rec_dub_all = (RecyclerView) findViewById(R.id.rec_dub_all);
		// The picker and its dim background start hidden; after this the two slide animations
		// drive their visibility.
		rec_dub_all.setVisibility(View.GONE);
		v_bg_dub_all.setVisibility(View.GONE);
		rec_dub_all.setLayoutManager(new LinearLayoutManager(
				DubUnitActivity.this, LinearLayoutManager.HORIZONTAL, false));
		mAllAdapter = new AllAdapter();
		rec_dub_all.setAdapter(mAllAdapter);

		tab_study = (TextView) findViewById(R.id.tab_study);
		// Study tab starts selected, matching the initial isDubModule false.
		tab_study.setSelected(true);
		tab_dialogue = (TextView) findViewById(R.id.tab_dialogue);
		iv_dub_all = findViewById(R.id.iv_dub_all);
		foot_ll_study = findViewById(R.id.foot_ll_study);
		foot_sys_hot = findViewById(R.id.foot_sys_hot);
		foot_lang = findViewById(R.id.foot_lang);
		foot_replay = findViewById(R.id.foot_replay);
		foot_play = findViewById(R.id.foot_play);
		foot_ll_dialogue = findViewById(R.id.foot_ll_dialogue);
		foot_ll_dialogue.setVisibility(View.GONE);
		foot_dialogue_save = findViewById(R.id.foot_dialogue_save);
		foot_man_machine = findViewById(R.id.foot_man_machine);
		foot_man_man = findViewById(R.id.foot_man_man);

		tab_study.setOnClickListener(this);
		tab_dialogue.setOnClickListener(this);
		iv_dub_all.setOnClickListener(this);
		foot_sys_hot.setOnClickListener(this);
		foot_lang.setOnClickListener(this);
		foot_replay.setOnClickListener(this);
		foot_play.setOnClickListener(this);
		foot_dialogue_save.setOnClickListener(this);
		foot_man_machine.setOnClickListener(this);
		foot_man_man.setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);

		item_title.setTypeface(TypefaceUtil.FontCache.get("cartoon", this));
		tab_study.setTypeface(TypefaceUtil.FontCache.get("cartoon", this));
		tab_dialogue.setTypeface(TypefaceUtil.FontCache.get("cartoon", this));
		((TextView) findViewById(R.id.tv_level)).setTypeface(TypefaceUtil.FontCache.get(
				"cartoon", this));

		// The in-animation shows the background only when it ends; the out-animation hides the
		// recycler only at its end so it stays visible while sliding away.
		popAnimIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		popAnimOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		popAnimIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAllAnima = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAllAnima = false;
				v_bg_dub_all.setVisibility(View.VISIBLE);
			}
		});
		popAnimOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAllAnima = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAllAnima = false;
				rec_dub_all.setVisibility(View.GONE);
			}
		});
	}

	public void onRefreshListview() {
		// The two requests are independent and may complete in either order; each handler touches
		// only its own data and adapter.
		AppContext.getInstance().DubListGet(gid, "0",
				new OperationResponseHandler(this, false) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						JSONObject json = JSON.parseObject(result);
						// The server sends relative avatar names plus a common prefix; each
						// picture becomes the prefix followed by its name, e.g. prefix P and
						// "a.png" give "Pa.png".
						String pictureurl = json.getString("pictureurl");
						mDubLevels.addAll(JSON.parseArray(
								json.getString("list"), DubLevel.class));
						for (DubLevel level : mDubLevels) {
							for (DubLevelUser levelUser : level.list) {
								levelUser.picture = pictureurl
										+ levelUser.picture;
							}
						}
						mDLevelAdapter.notifyDataSetChanged();
					};
				});
		AppContext.getInstance().DialogListGet(gid,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						// Clearing first makes a repeated load replace, not append, the system
						// lines.
						mSysData.clear();
						JSONObject json = JSON.parseObject(result);
						mSysData.addAll(JSON.parseArray(
								json.getString("list"), DubSrt.class));
						// Lines are ordered by the natural order of their sort field, so each line
						// needs a non-null sort.
						Collections.sort(mSysData, new Comparator<DubSrt>() {
							@Override
							public int compare(DubSrt obj, DubSrt obj2) {
								return obj.sort.compareTo(obj2.sort);
							}
						});

						// parseSrt is given the list only after sorting, so it sees lines in play
						// order.
						DubSrt.parseSrt(mSysData);
						mInfofAdapter.resData(mSysData);

						mapUser.clear();
						for (DubSrt srt : mSysData) {
							// Lines without a role are grouped under the narration role.
							if (TextUtils.isEmpty(srt.drgid)) {
								srt.drgid = NO_BODY_ID;// 给个默认
							}
							// Roles come from DubUtil.dubUserMap keyed by drgid; an unknown id
							// falls back to the narration user, which is stored under NO_BODY_ID
							// for later lookups, while srt.drgid itself is left as it was.
							DubUser user = DubUtil.dubUserMap.get(srt.drgid);
							if (user == null) {
								user = new DubUser(NO_BODY_ID, NO_BODY);
								DubUtil.dubUserMap.put(NO_BODY_ID, user);
							}
							srt.mDubUser = user;

							// contains relies on DubUser equality, so each role enters the picker
							// once, in order of first appearance.
							if (!mDubUserList.contains(user)) {
								mDubUserList.add(user);
							}

							if (mapUser.containsKey(srt.mDubUser)) {
								ArrayList<DubSrt> mData = mapUser
										.get(srt.mDubUser);
								mData.add(srt);
							} else {
								ArrayList<DubSrt> mData = new ArrayList<DubSrt>();
								mData.add(srt);
								mapUser.put(user, mData);
							}
						}

						// The "all" entry is appended after the roles, so it is always the last
						// item in the picker.
						mDubUserList.add(new DubUser(ALL_BODY_ID, ALL_BODY));
						mAllAdapter.notifyDataSetChanged();
					};
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.iv_dub_all:
			// Visibility decides direction: a visible picker slides out, a hidden one is made
			// visible and slides in.
			if (!isAllAnima) {
				if (rec_dub_all.getVisibility() == View.VISIBLE) {
					v_bg_dub_all.setVisibility(View.GONE);
					rec_dub_all.startAnimation(popAnimOut);
				} else {
					rec_dub_all.setVisibility(View.VISIBLE);
					rec_dub_all.startAnimation(popAnimIn);
				}
			}
			break;
		/** 听 */
		case R.id.foot_sys_hot:
			// Hot mode needs lines from a ranked group first, loaded by tapping an avatar in the
			// strip.
			if (mHotData.size() == 0) {
				Toast.makeText(this, "请先选择人气排行", Toast.LENGTH_SHORT).show();
				break;
			}

			// The button's selected state is the mode: switching to selected means hot lines,
			// switching back restores system lines, and either way any role filter is dropped by
			// resData.
			isHotMode = !foot_sys_hot.isSelected();
			foot_sys_hot.setSelected(isHotMode);
			if (!isHotMode) {
				mInfofAdapter.resData(mSysData);
			} else {
				mInfofAdapter.resData(mHotData);
			}
			break;
		case R.id.foot_lang:
			// Only the caption language changes, so a redraw of the rows is enough.
			isChinese = !foot_lang.isSelected();
			foot_lang.setSelected(isChinese);
			mInfofAdapter.notifyDataSetChanged();
			break;
		case R.id.foot_play:
			// Play and pause are ignored until the inherited player has been set up.
			if (initPlayer && mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					pausePlayer();
				} else {
					startPlayer();
				}
			}

			break;
		/** 说 */
		case R.id.foot_man_machine:
			// Type 2 uploads without matching; type 1 first asks the server to match another user
			// (see matchDub).
			saveDialogue(2);
			break;
		case R.id.foot_man_man:
			saveDialogue(1);
			break;
		case R.id.iv_more:
			UIHelper.showDubLevelListActivity(this, gid);
			pausePlayer();
			break;

		case R.id.tab_study:
		case R.id.tab_dialogue:
			onClicktab(v.getId());
			break;
		}
	}

	/**
	 * The footer play button is selected while the player is paused and unselected while it plays.
	 */
	@Override
	public void startMediaPlayer() {
		foot_play.setSelected(false);
	}

	@Override
	public void pauseMediaPlayer() {
		foot_play.setSelected(true);
	}

	/**
	 * Collects the roles that are fully recorded and lets the user choose one to upload with the
	 * given type.
	 */
	private void saveDialogue(final int type) {
		ArrayList<DubUser> list = new ArrayList<DubUser>();
		Iterator<Map.Entry<DubUser, ArrayList<DubSrt>>> iter = mapUser.entrySet()
				.iterator();
		while (iter.hasNext()) {
			// A role counts as ready only when it has lines and every one of them has an existing
			// record file; one missing file rules it out.
			boolean isUpload = true;
			Map.Entry<DubUser, ArrayList<DubSrt>> entry = iter.next();
			DubUser key = entry.getKey();
			ArrayList<DubSrt> val = entry.getValue();
			if (val.size() == 0) {
				isUpload = false;
			} else {
				for (DubSrt srt : val) {
					if (!FileUtils.checkFilePathExists(srt.getRecordFilePath())) {
						isUpload = false;
					}
				}
			}
			if(isUpload){
				list.add(key);
			}
		}

		// With no ready role a toast is shown and no dialog opens.
		if (list.size() <= 0) {
			Toast.makeText(this, "没有配好的角色", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog gets the full role map plus the ready roles and reports the chosen one
			// back to saveDubData.
			mSelectDialog = SelectDubUserSaveFragment.newInstance(mapUser, list);
			mSelectDialog.setOnItemListener(new SelectDubUserSaveFragment.OnItemListener() {
				@Override
				public void OnItem(DubUser user) {
					saveDubData(type, user);
				}
			});
			mSelectDialog.show(getSupportFragmentManager(),
					"SelectGradeFragment");
		}
	}

	SelectDubUserSaveFragment mSelectDialog;

	private void saveDubData(final int type, DubUser user) {
		// NO_BODY.hashCode() + "" equals NO_BODY_ID, so the narration role is uploaded with an
		// empty gid. The shared DubUser object keeps its own gid.
		String drgid = user.gid;
		if (TextUtils.equals(NO_BODY.hashCode() + "", drgid)) {
			drgid = "";
		}
		// The lines JSON and mixed audio path are taken from fields of the chosen DubUser.
		matchDub(type, drgid, user.dubSrtJsonArray, user.audioMixPath);
	}
	
	private void matchDub(final int type, final String drgid, final String strList, final String filePath) {
		// For type 1 the AutoDub result string is passed on as dlgid; other types upload with a
		// null dlgid.
		if (type == 1) {// 匹配用户
			AppContext.getInstance().AutoDub(drgid, gid,
					new OperationResponseHandler(this, "正在匹配用户") {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							DubUserAdd(type, drgid, result, strList, filePath);
						}
					});
		} else {
			DubUserAdd(type, drgid, null, strList, filePath);
		}
	}

	private void DubUserAdd(int type,final String drgid, String dlgid, String list,
			String filePath) {
		// The server's reply text is shown to the user as a toast on success.
		AppContext.getInstance().DubUserAdd(type, drgid, gid, dlgid, list,
				filePath, new OperationResponseHandler(this, "正在上传配音") {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						Toast.makeText(DubUnitActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void onClicktab(int id) {
		// Clicking the tab that is already selected does nothing; otherwise both tabs toggle, so
		// exactly one stays selected.
		if (id == R.id.tab_study && tab_study.isSelected()) {
			return;
		} else if (id == R.id.tab_dialogue && tab_dialogue.isSelected()) {
			return;
		}
		tab_study.setSelected(!tab_study.isSelected());
		tab_dialogue.setSelected(!tab_dialogue.isSelected());
		// The dialogue tab means dubbing mode; rows are redrawn because they show record buttons
		// only in that mode.
		isDubModule = tab_dialogue.isSelected();
		mInfofAdapter.notifyDataSetChanged();
		if (isDubModule) {
			foot_ll_study.setVisibility(View.GONE);
			foot_ll_dialogue.setVisibility(View.VISIBLE);
			// Playback is paused on entering dubbing mode.
			pausePlayer();
		} else {
			foot_ll_study.setVisibility(View.VISIBLE);
			foot_ll_dialogue.setVisibility(View.GONE);
			// 切换选中
			if (mSysData != null && mSysData.size() > 0) {
				// On returning to study mode the inherited current index is marked playing again,
				// which requires mCurItemId to be a valid index into mSysData.
				mSysData.get(mCurItemId).isPlay = true;
			}
		}
	}

	public void onRecordBtnClick(final int position, DubSrt srt,
			final DubAdapter.ViewHolder viewHolder) {
		// The line and its row holder are kept in inherited fields so that the recording callbacks
		// can reach them.
		mSrt = srt;
		mViewHolder = viewHolder;
		if (bStartRecord) {
			stopRecord();
		} else {
			bStartRecord = startRecord(position, srt);
			// The record button is disabled as soon as recording is requested; this class does not
			// re-enable it.
			viewHolder.recordSoundBtn.setEnabled(false);
		}
	}

	public void onPlayBtnClick(final int position, DubSrt srt,
			DubAdapter.ViewHolder viewHolder) {
		// Second press stops playback and clears the flag; otherwise the flag records whether
		// playback started.
		if (bPlayback) {
			stopPlayback();
			bPlayback = false;
		} else {
			bPlayback = startPlayback(position);
		}
	}

	@Override
	public void audioDownloadStart() {
		// Any exception while creating or showing the loading dialog is ignored.
		try {
			mDialog = new LoadingDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setLoadText("正在下载音频文件");
			mDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void audioDownloadProgress(long l) {
	}

	@Override
	public void allDownloadComplete(String audioPath) {
		try {
			// The dialog may be null if showing it failed; dismissal errors are ignored as well.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
		initPlayer = initPlayer(mediaUrl);
	}

	// 为了传递数据给播放器
	@Override
	public DubSrt getDubItem(int index) {
		// The new list holds the same DubSrt objects, so clearing and setting isPlay here changes
		// the lines in mSysData or mHotData themselves.
		List<DubSrt> mList = new ArrayList<DubSrt>();
		if (isHotMode) {
			mList.addAll(mHotData);
		} else {
			mList.addAll(mSysData);
		}
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).isPlay = false;
		}
		// Only the requested line is left marked playing, e.g. index 2 marks the third line of the
		// current source; an index outside it throws.
		DubSrt srt = mList.get(index);
		srt.isPlay = true;
		mInfofAdapter.notifyDataSetChanged();
		return srt;
	}

	/**
	 * DubAdapter
	 * 
	 */
	class DubAdapter extends BaseAdapter {
		/**
		 * Lines currently displayed; listItems keeps the full set from the last resData, which
		 * filtering chooses from.
		 */
		public List<DubSrt> mFilterList = new ArrayList<DubSrt>();
		protected List<DubSrt> listItems = new ArrayList<DubSrt>();
		protected LayoutInflater listContainer;

		/**
		 * Filtering runs off the UI thread and publishResults runs on it, so mFilterList is
		 * changed only on the UI thread.
		 */
		Filter mFilter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				mFilterList.clear();
				mFilterList.addAll((List<DubSrt>) results.values);
				// A count of 0 happens only when listItems itself is empty, since a filter with no
				// match falls back to the full list.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<DubSrt> tempList = new ArrayList<DubSrt>();
				// The constraint is a role id; lines whose drgid equals it are kept.
				String charSequence = constraint.toString();
				for (DubSrt srt : listItems) {
					if (TextUtils.equals(srt.drgid, charSequence)) {
						tempList.add(srt);
					}
				}
				// An id with no matching line shows every line instead of an empty list.
				if (tempList.size() == 0) {
					tempList.addAll(listItems);
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = tempList;
				filterResults.count = tempList.size();
				return filterResults;
			}
		};

		public DubAdapter() {
			listContainer = LayoutInflater.from(DubUnitActivity.this);
		}

		@Override
		public int getCount() {
			// getCount, getItem and getView all index mFilterList, not listItems.
			return mFilterList == null ? 0 : mFilterList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Both lists are replaced, so any role filter in effect is dropped.
		 */
		public void resData(List<DubSrt> list) {
			listItems.clear();
			mFilterList.clear();

			mFilterList.addAll(list);
			listItems.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder from the tag, so setViewHolder must reset
			// everything a previous line may have set.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_dub, null);
				viewHolder.item_icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_en = (TextView) convertView
						.findViewById(R.id.item_en);
				viewHolder.playBackBtn = (Button) convertView
						.findViewById(R.id.play_back_btn);
				viewHolder.recordSoundBtn = (Button) convertView
						.findViewById(R.id.record_sound_btn);
				viewHolder.recordLenTv = (TextView) convertView
						.findViewById(R.id.record_len_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			setViewHolder(position, viewHolder);

			// Row clicks play only in listen mode: hot lines load their own url, system lines the
			// unit's mediaUrl, then the clicked position is played.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isDubModule) {
						if(isHotMode){
							initPlayer = initPlayer(mFilterList.get(position).url);
						}else{
							initPlayer = initPlayer(mediaUrl);
						}
						onPlayIndexSrt(position);
					}
				}
			});
			return convertView;
		}

		private void setViewHolder(final int position, final ViewHolder viewHolder) {
			final DubSrt srt = mFilterList.get(position);
			viewHolder.recordLenTv.setText(DubUtil.getTimeStr2(srt.getTimeLen()));
			// The selected state of the caption marks the line currently playing.
			viewHolder.item_en.setSelected(srt.isPlay);
			if (isChinese) {
				viewHolder.item_en.setText(srt.cn_caption);
			} else {
				viewHolder.item_en.setText(srt.en_caption);
			}

			// The name is cleared first because the row may be recycled from another line.
			viewHolder.item_name.setText("");
			// System mode shows the role's avatar and name; hot mode shows the ranked user linked
			// to the line.
			if (!isHotMode && srt.mDubUser != null) {
				imageLoader.displayImage(srt.mDubUser.picture,
						viewHolder.item_icon, avatorOptions);
				viewHolder.item_name.setText(srt.mDubUser.name);
			} else if (srt.mDubLevelUser != null) {
				imageLoader.displayImage(srt.mDubLevelUser.picture,
						viewHolder.item_icon, avatorOptions);
				viewHolder.item_name.setText(srt.mDubLevelUser.nickname);
			}

			// In dubbing mode the playback button appears only once this line's record file
			// exists, while the record button is always shown.
			if (isDubModule) {
				if (!FileUtils.checkFilePathExists(srt.getRecordFilePath())) {
					viewHolder.playBackBtn.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.playBackBtn.setVisibility(View.VISIBLE);
				}
				viewHolder.recordSoundBtn.setVisibility(View.VISIBLE);
				viewHolder.recordSoundBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onRecordBtnClick(position, srt, viewHolder);
							}
						});
				viewHolder.playBackBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onPlayBtnClick(position, srt, viewHolder);
							}
						});
			} else {
				// In listen mode both buttons are hidden, but the row keeps its space.
				viewHolder.playBackBtn.setVisibility(View.INVISIBLE);
				viewHolder.recordSoundBtn.setVisibility(View.INVISIBLE);
			}
		}

		class ViewHolder {
			public ImageView item_icon;
			public TextView item_name;
			public TextView item_en;

			public Button recordSoundBtn;
			public Button playBackBtn;
			public TextView recordLenTv;
		}
	}

	/** 头像 */
	class HeadAdapter extends
			RecyclerView.Adapter<HeadAdapter.ItemViewHolder> {

		/**
		 * Badge images for the first three ranks.
		 */
		private int[] imageLevel = new int[] {
				R.drawable.ic_dub_first,
				R.drawable.ic_dub_second,
				R.drawable.ic_dub_third };

		@Override
		public int getItemCount() {
			return mDubLevels.size();
		}

		@Override
		public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
			final DubLevel item = mDubLevels.get(position);
			// Only positions 0 to 2 get a badge; the modulo keeps the index inside the three-entry
			// array.
			if (position < 3) {
				viewHolder.item_level.setVisibility(View.VISIBLE);
				viewHolder.item_level.setImageResource(imageLevel[position
						% imageLevel.length]);
			} else {
				viewHolder.item_level.setVisibility(View.GONE);
			}
			viewHolder.play_count.setText(item.page_view);
			viewHolder.praise_count.setText(item.dz + "");
			// The pictures already carry the prefix added when the list was loaded.
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < item.list.size(); i++) {
				list.add(item.list.get(i).picture);
			}
			viewHolder.item_icon.setImageBitmaps(list);

			viewHolder.item_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a group's avatars fetches that group's dubbed lines into mHotData.
					AppContext.getInstance().DubGet(
							item.gid,
							new OperationResponseHandler(
									DubUnitActivity.this, true) {
								@Override
								public void onSuccess(int code, String result)
										throws Exception {
									// Hot data is rebuilt from scratch on every avatar tap. Each
									// line inherits drgid, gid and url from its parent group and
									// is linked to the level user with the same drgid. The list
									// adapter is refreshed here only in hot mode; otherwise hot
									// lines appear once foot_sys_hot switches to them.
									mHotData.clear();
									JSONObject json = JSON.parseObject(result);
									List<DubHotSrt> list = JSON.parseArray(
											json.getString("list"),
											DubHotSrt.class);
									for (DubHotSrt hotSrt : list) {
										for (DubSrt srt : hotSrt.DubUserList) {
											srt.drgid = hotSrt.drgid;
											srt.gid = hotSrt.gid;
											srt.url = hotSrt.url;
											// When several level users share a drgid, the last
											// match in item.list is the one linked.
											for (DubLevelUser levelUser : item.list) {
												if (TextUtils.equals(
														levelUser.drgid,
														srt.drgid)) {
													srt.mDubLevelUser = levelUser;
												}
											}
											mHotData.add(srt);
										}
									}
									// Hot lines are ordered like system lines, by sort, before
									// parseSrt sees them.
									Collections.sort(mHotData,
											new Comparator<DubSrt>() {
												public int compare(
														DubSrt obj,
														DubSrt obj2) {
													return obj.sort
															.compareTo(obj2.sort);
												};
											});
									DubSrt.parseSrt(mHotData);
									if (isHotMode) {
										mInfofAdapter.resData(mHotData);
									}
								}
							});
				}
			});
			viewHolder.praise_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// userdz 0 means the user has not liked this group yet; on success the count
					// goes up locally, e.g. 5 to 6, and userdz becomes 1 so a second tap only
					// shows a toast.
					if (item.userdz == 0) {
						AppContext.getInstance().DZAdd(
								item.gid,
								new OperationResponseHandler(
										DubUnitActivity.this, false) {
									@Override
									public void onSuccess(int code,
											String result) throws Exception {
										item.dz++;
										item.userdz = 1;
										mDLevelAdapter.notifyDataSetChanged();
										Toast.makeText(DubUnitActivity.this,
												result, Toast.LENGTH_SHORT)
												.show();
									}
								});
					} else {
						Toast.makeText(DubUnitActivity.this, "您已点赞过",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			ItemViewHolder mHolder = new ItemViewHolder(LayoutInflater
					.from(viewGroup.getContext()).inflate(
							R.layout.listitem_dubavatar_layout, viewGroup,
							false));
			return mHolder;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			MultiBitmapView item_icon;
			ImageView item_level;
			TextView play_count;
			TextView praise_count;

			public ItemViewHolder(View view) {
				super(view);
				item_icon = (MultiBitmapView) view.findViewById(R.id.item_icon);
				item_level = (ImageView) view.findViewById(R.id.item_level);
				play_count = (TextView) view.findViewById(R.id.play_count);
				praise_count = (TextView) view.findViewById(R.id.praise_count);
			}
		}
	}

	class AllAdapter extends
			RecyclerView.Adapter<AllAdapter.AllViewHolder> {

		@Override
		public int getItemCount() {
			return mDubUserList.size();
		}

		@Override
		public void onBindViewHolder(AllViewHolder viewHolder, int position) {
			// Both views are hidden first because holders are recycled between the role items and
			// the "all" item.
			viewHolder.rl_user.setVisibility(View.GONE);
			viewHolder.iv_all.setVisibility(View.GONE);
			final DubUser user = mDubUserList.get(position);
			// A role item hides the picker and filters the list to lines whose drgid equals this
			// role's gid.
			if (!TextUtils.equals(user.gid, ALL_BODY_ID)) {
				viewHolder.rl_user.setVisibility(View.VISIBLE);
				viewHolder.item_name.setText(user.name);
				viewHolder.item_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rec_dub_all.setVisibility(View.GONE);
						v_bg_dub_all.setVisibility(View.GONE);
						mInfofAdapter.mFilter.filter(user.gid);
					}
				});
				imageLoader.displayImage(user.picture, viewHolder.item_icon,
						avatorOptions);
			} else {
				// The "all" item hides the picker and reloads the full current source, clearing
				// any role filter.
				viewHolder.iv_all.setVisibility(View.VISIBLE);
				viewHolder.iv_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rec_dub_all.setVisibility(View.GONE);
						v_bg_dub_all.setVisibility(View.GONE);
						if (!isHotMode) {
							mInfofAdapter.resData(mSysData);
						} else {
							mInfofAdapter.resData(mHotData);
						}
					}
				});
			}
		}

		@Override
		public AllViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			AllViewHolder mHolder = new AllViewHolder(LayoutInflater
					.from(viewGroup.getContext()).inflate(
							R.layout.listitem_duball_layout, viewGroup, false));
			return mHolder;
		}

		class AllViewHolder extends RecyclerView.ViewHolder {
			ImageView item_icon;
			TextView item_name;
			View rl_user;
			View iv_all;

			public AllViewHolder(View view) {
				super(view);
				item_icon = (ImageView) view.findViewById(R.id.item_icon);
				item_name = (TextView) view.findViewById(R.id.item_name);
				rl_user = view.findViewById(R.id.rl_user);
				iv_all = view.findViewById(R.id.iv_all);
			}
		}
	}

	/**
	 * Role to lines map built by the dialogue list handler and read by saveDialogue; the lists
	 * hold the same DubSrt objects as mSysData, and key order is the order roles first appear.
	 */
	private LinkedHashMap<DubUser, ArrayList<DubSrt>> mapUser = new LinkedHashMap<DubUser, ArrayList<DubSrt>>();

}
