/*
 * Shows the signed-in user's recorded dub lines for one unit's dialog as horizontally paged cards,
 * and lets them play a line, record a missing one or submit the set. initDub downloads the roles
 * (mData) and the caption lines (mSrtData), copies each recorded line's audio path and timings
 * onto its caption, and refreshes both the cards and the role pop menu. Picking a role in the
 * menu, or arriving with a "roleDubId" extra, scrolls the pager to that role's first card. The
 * media callbacks inherited from BaseMediaActivity update the card at the pager's current
 * position. EventBus registration in onCreate is undone in onDestroy.
 */
package com.rendaria.lovelearn.ui.dub;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.MineDialog;
import com.rendaria.lovelearn.bean.RecordDialog;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.dialog.AudioPlayButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.LLUser;

@SuppressWarnings("unused")
public class MineDubActivity extends BaseMediaActivity implements
		View.OnClickListener, LoveLearnSyncImg {

	private Button btn_right2;
	protected RecyclerViewPager mDialogCardsView;
	private TextView tv_unit_name;
	private UnitSelectLayout rl_unit;

	public List<MineDialog> mData = new ArrayList<MineDialog>();
	protected List<DubLevelSrt> mSrtData = new ArrayList<DubLevelSrt>();
	private DialogCardsAdapter mAdapter;
	private PopupWindow popupWindow;

	/**
	 * Width of each card: screen width minus card_padding on both sides, for example 1080 - 2 * 40
	 * = 1000 pixels; CardViewHolder applies it to every card.
	 */
	private int card_width;
	private int card_padding;
	private LLUser mUser;
	/**
	 * Role id from the launching Intent; after each load the pager scrolls to the first card whose
	 * drgid equals it.
	 */
	private String roleDubId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables onEventMainThread; it must stay paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_dubmine);
		mUser = AppContext.getInstance().getUser_2();
		roleDubId = getIntent().getStringExtra("roleDubId");
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		this.card_padding = AppContext
				.getImagesPixels(R.dimen.ll_dub_card_padding);
		this.card_width = AppContext.getInstance().getScreenWidth()
				- this.card_padding * 2;
		((TextView) findViewById(R.id.head_title)).setText("我的口语");
		this.findViewById(R.id.action_bar_back).setOnClickListener(this);

		tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
		tv_unit_name.setOnClickListener(this);
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_right2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
				R.drawable.icon_teacher_screening, 0);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setOnClickListener(this);

		this.mDialogCardsView = (RecyclerViewPager) findViewById(R.id.dialog_cards);
		this.mDialogCardsView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		this.mDialogCardsView.setHasFixedSize(true);
		this.mAdapter = new DialogCardsAdapter();
		this.mDialogCardsView.setAdapter(mAdapter);
		this.mDialogCardsView.initListener();
		this.mDialogCardsView
				.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
					@Override
					public void OnPageChanged(int oldPosition, int newPosition) {
						// Keeps the header text on the role of the card now in view.
						initUserName(newPosition);
					}
				});

		rl_unit = (UnitSelectLayout) findViewById(R.id.rl_unit);
		// Hidden until btn_right2 is tapped; its confirm button reloads with the unit then held by
		// rl_unit and hides it again.
		rl_unit.setVisibility(View.GONE);
		rl_unit.tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDub();
				rl_unit.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btn_preview).setOnClickListener(this);
		// First load; it does nothing while rl_unit holds no unit with a dialog.
		initDub();
	}

	/**
	 * 加载该单元的角色列表
	 */
	private void initDub() {
		// The request needs the dialog's gid, so without a unit and dialog the cards keep their
		// current data.
		if (rl_unit.mUnit != null && rl_unit.mUnit.getDialog() != null) {
			btn_right2.setText(rl_unit.mUnit.name);
			AppContext appContext = AppContext.getInstance();
			appContext.UserDubGet(rl_unit.mUnit.getDialog().gid,
						new OperationResponseHandler(this, true) {
							@Override
							public void onSuccess(int code, String result)
									throws Exception {
								// The reply carries "DialogList" (every caption line of the
								// dialog) and "list" (one entry per role, with an optional
								// "record" JSON string holding that role's recording).
								JSONObject ojson = JSON.parseObject(result);
								String dialogList = ojson
										.getString("DialogList");
								String list = ojson.getString("list");
								String duburl = AppContext.getInstance()
										.getBaseURLs().duburl;
								List<DubLevelSrt> mUserData = new ArrayList<DubLevelSrt>();

								// mData is replaced as a whole, and the pop menu reads it
								// directly.
								mData.clear();
								mData.addAll(JSON.parseArray(list,
										MineDialog.class));
								for (MineDialog e : mData) {
									if (!TextUtils.isEmpty(e.record)) {
										e.mRecord = JSON.parseObject(e.record,
												RecordDialog.class);
										for (DubLevelSrt s : e.mRecord.DubUserList) {
											// All recorded lines of a role get the same audio
											// path: duburl plus the role record's path. Each
											// line's own start_time and end_time are copied onto
											// its caption below.
											s.path = duburl + e.mRecord.path;
										}
										mUserData.addAll(e.mRecord.DubUserList);
									}
								}
								mSrtData.clear();
								mSrtData.addAll(JSON.parseArray(dialogList,
										DubLevelSrt.class));
								// Cards are shown in the order given by each line's sort value
								// compared with compareTo.
								Collections.sort(mSrtData,
										new Comparator<DubLevelSrt>() {
											@Override
											public int compare(DubLevelSrt obj,
													DubLevelSrt obj2) {
												return obj.sort
														.compareTo(obj2.sort);
											}
										});

								// A caption picks up a user line when the caption's gid equals
								// that line's dlgid. If several lines match, the last one wins.
								// Captions with no match keep an empty path, and their card then
								// offers recording.
								for (DubLevelSrt e : mSrtData) {
									for (DubLevelSrt srt : mUserData) {
										if (TextUtils.equals(e.gid, srt.dlgid)) {
											e.path = srt.path;
											e.start_time = srt.start_time;
											e.end_time = srt.end_time;
										}
									}
								}
								try {
									// A parse failure only shows a toast; the cards are still
									// refreshed with the data as it stands.
									DubLevelSrt.parseSrt(mSrtData);
								} catch (Exception e) {
									Toast.makeText(MineDubActivity.this,
											"时间格式录入错误，对话播放受影响",
											Toast.LENGTH_SHORT).show();
								}
								// Called only after both lists are rebuilt, so the adapter never
								// binds half-filled data.
								mAdapter.notifyDataSetChanged();
								// 定位到指定角色
								for (int i = 0; i < mSrtData.size(); i++) {
									DubLevelSrt e = mSrtData.get(i);
									if (TextUtils.equals(roleDubId, e.drgid)) {
										// The scroll is posted so it runs after the adapter change
										// has been laid out.
										smoothScrollTo(i);
										break;
									}
								}
							}
						});

		}
	}

	/**
	 * RefreshTaskDub reloads the cards; RefreshTea carries the newly chosen teacher's tgid, which
	 * is saved onto the user. Other events are not for this screen.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case RefreshTaskDub:
			initDub();
			break;
		case RefreshTea:
			mUser.tgid = (String) e.obj;
			AppContext.getInstance().setUser(mUser);
			break;
		default:
			break;
		}
	}

	/**
	 * Drops a role list below the clicked view; its width comes from a dimension resource and its
	 * height wraps the rows.
	 */
	private void showUnitName(View v) {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.ll_pop_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		popupWindow = new PopupWindow(view, getResources()
				.getDimensionPixelSize(R.dimen.ll_popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
		// Together with the background drawable set above, this lets a touch outside the popup
		// close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * One row per role in mData. Each row shows the role's name and avatar from the dub roles map,
	 * looked up by drgid, and a recorded or not-recorded label.
	 */
	private final class PopAdapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ll_pop_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.tv_updata = (TextView) convertView
						.findViewById(R.id.tv_updata);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MineDialog e = mData.get(position);
			DubUser user = AppContext.getDubRolesMap().get(e.drgid);
			// A role missing from the map leaves a recycled row showing the name and avatar of its
			// previous role.
			if (user != null) {
				holder.tv_name.setText(user.name);
				imageLoader.displayImage(user.picture, holder.iv_img,
						avatorOptions);
			}

			if (e.getRecordDialog() == null) {
				// The selected state marks a role that has not been recorded yet.
				holder.tv_updata.setSelected(true);
				holder.tv_updata.setText("未录制");
			} else {
				holder.tv_updata.setSelected(false);
				holder.tv_updata.setText("已录制");
			}
			// Tapping a row scrolls to that role's first card and puts the role's name in the
			// header.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mSrtData.size(); i++) {
						DubLevelSrt s = mSrtData.get(i);
						if (TextUtils.equals(e.drgid, s.drgid)) {
							smoothScrollTo(i);
							break;
						}
					}
					tv_unit_name.setText(e.name);
					popupWindow.dismiss();
				}
			});
			// Tapping the status label opens the dub screen for that role through onClicItem.
			holder.tv_updata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClicItem(e);
					popupWindow.dismiss();
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			ImageView iv_img;
			TextView tv_name, tv_updata;
		}
	}

	/**
	 * Looks up the role of the card at newPosition; for an unknown role the header keeps its
	 * current text.
	 */
	private void initUserName(int newPosition) {
		DubUser user = AppContext.getDubRolesMap().get(
				mSrtData.get(newPosition).drgid);
		if (user != null) {
			tv_unit_name.setText(user.name);
		}
	}

	/**
	 * Posting to the view's queue delays the scroll until pending layout work has run.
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
	 * Reloads the shared role map, then opens the dub screen for the unit, its dialog and this
	 * role.
	 */
	private void onClicItem(final MineDialog e) {
		AppContext.getInstance().DialogRoleGet(
				new OperationResponseHandler(MineDubActivity.this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						JSONObject json = JSON.parseObject(result);
						String pictureurl = json.getString("pictureurl");
						List<DubUser> list = JSON.parseArray(
								json.getString("list"), DubUser.class);
						// An empty role list leaves the existing map untouched instead of clearing
						// it.
						if (list.size() > 0) {
							AppContext.getDubRolesMap().clear();
							for (int i = 0; i < list.size(); i++) {
								DubUser e = list.get(i);
								// Stored picture names are relative, so pictureurl is put in front
								// of each one.
								e.picture = pictureurl + e.picture;
								AppContext.getDubRolesMap().put(e.gid, e);
							}
						}
						if (rl_unit.mUnit != null
								&& rl_unit.mUnit.getDialog() != null) {
							UIHelper.showTeaDubArticle(MineDubActivity.this,
									rl_unit.mUnit.gid,
									rl_unit.mUnit.getDialog().gid, e.drgid,
									rl_unit.mUnit.getDialog().name);
						}
					}
				});
	}

	/**
	 * Submits the unit only if at least one card has a recorded path, sending "1" and the unit
	 * gid, and shows the raw reply in a toast.
	 */
	private void ChatAdd() {
		boolean isUpload = false;
		for (DubLevelSrt s : mSrtData) {
			if (!TextUtils.isEmpty(s.path)) {
				isUpload = true;
				break;
			}
		}
		if (isUpload) {
			// If something is recorded but there is no unit, no user or no tgid, nothing is sent
			// and no message is shown. tgid is set by the RefreshTea event.
			if (rl_unit.mUnit != null && mUser != null
					&& !TextUtils.isEmpty(mUser.tgid)) {
				AppContext.getInstance().ChatAdd(
						"1",
						rl_unit.mUnit.gid,
						new OperationResponseHandler(MineDubActivity.this, true) {
							@Override
							public void onSuccess(int code, String result)
									throws Exception {
								Toast.makeText(MineDubActivity.this, result,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}else{
			Toast.makeText(MineDubActivity.this,"请先录制",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preview:
			ChatAdd();
			break;
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_unit_name:
			showUnitName(v);
			break;
		case R.id.btn_right2:
			// Opens the unit chooser; initDub runs again only when its confirm button is pressed.
			rl_unit.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public DubLevelSrt getCurPlayDubItem(int index) {
		// The index wraps around the card count, for example index 7 with 5 cards plays card 2.
		// The result is stored in mCurItemId.
		mCurItemId = index % mAdapter.getItemCount();
		DubLevelSrt srt = mAdapter.getItem(mCurItemId);
		return srt;
	}

	@Override
	public void onSeekBarPlayer(int max, int duration) {
		try {
			CardViewHolder vh = (CardViewHolder) mDialogCardsView
					.findViewHolderForAdapterPosition(mDialogCardsView
							.getCurrentPosition());
			vh.record.getDurationText().setText(
					"  " + (duration / 100) / 10f);
			// duration / 500 is integer division, so the indicator image changes every 500 units:
			// 2345 gives 4, and 4 % 3 = 1 selects the second image.
			float v = duration / 500;
			if (v % 3 == 0.0f) {
				vh.record.getIndicator().setImageResource(
						R.drawable.btn_study_record_voiceplay_1);
			} else if (v % 3 == 1.0f) {
				vh.record.getIndicator().setImageResource(
						R.drawable.btn_study_record_voiceplay_2);
			} else {
				vh.record.getIndicator().setImageResource(
						R.drawable.btn_study_record_voiceplay_3);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnCompletionMediaPlayer() {
		try {
			CardViewHolder vh = (CardViewHolder) mDialogCardsView
					.findViewHolderForAdapterPosition(mDialogCardsView
							.getCurrentPosition());
			// Puts the current card's button back into its recorded state once playback ends.
			vh.record.showAsRecorded();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the views of one card. The card root fills card_width, and playing_role is one padding
	 * narrower.
	 */
	public class CardViewHolder extends RecyclerView.ViewHolder {
		public View ll_root;
		public View playing_role;

		public ImageView role_photo;

		public TextView card_progress;
		public TextView tv_en;
		public TextView tv_zh;
		public TextView ori_time;
		public View card_replay;
		public AudioPlayButton record;

		public CardViewHolder(View itemView) {
			super(itemView);
			this.ll_root = itemView.findViewById(R.id.ll_root);
			this.playing_role = itemView
					.findViewById(R.id.card_ops_playing_role);
			this.role_photo = ((ImageView) itemView
					.findViewById(R.id.role_photo));
			this.card_progress = (TextView) itemView
					.findViewById(R.id.course_dialog_card_progress);
			this.tv_en = ((TextView) itemView
					.findViewById(R.id.course_dialog_card_en));
			this.tv_zh = ((TextView) itemView
					.findViewById(R.id.course_dialog_card_zh));

			this.ori_time = ((TextView) itemView
					.findViewById(R.id.course_dialog_card_ori_time));
			this.card_replay = itemView
					.findViewById(R.id.course_dialog_card_replay);
			this.record = ((AudioPlayButton) itemView
					.findViewById(R.id.course_dialog_card_play_record));

			this.ll_root.getLayoutParams().width = card_width;
			playing_role.getLayoutParams().width = card_width - card_padding;
		}
	}

	public class DialogCardsAdapter extends
			RecyclerView.Adapter<CardViewHolder> {
		public DialogCardsAdapter() {
			// Item ids are positions (see getItemId), which is enough for this adapter to report
			// stable ids.
			setHasStableIds(true);
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new CardViewHolder(LayoutInflater.from(viewGroup
					.getContext()).inflate(R.layout.course_dialog_card,
					viewGroup, false));
		}

		@Override
		public void onBindViewHolder(final CardViewHolder vh, final int position) {
			final DubLevelSrt e = mSrtData.get(position);
			vh.card_progress
					.setText(String.format("%s/%s", position + 1, mSrtData.size()));
			vh.tv_zh.setText(e.cn_caption);
			vh.tv_en.setText(e.en_caption);
			vh.ori_time
					.setText(String.format("原音用时%ss", e.getTimeLen() / 1000f));

			DubUser user = AppContext.getDubRolesMap().get(e.drgid);
			if (user != null) {
				imageLoader.displayImage(user.picture, vh.role_photo,
						roleOptions);
			}

			// An empty path puts the button in its tap-to-record state; otherwise it shows the
			// line's time length.
			if (TextUtils.isEmpty(e.path)) {
				vh.record.showOnClickRecorded();
			} else {
				vh.record.setDuration(e.getTimeLen());
			}
			vh.record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A recorded line plays its audio and records its position in mCurItemId. An
					// unrecorded line opens the dub screen for its role, but only when the unit
					// and dialog are known.
					if (!TextUtils.isEmpty(e.path)) {
						mCurItemId = position;
						initPlayer(e.path);
					} else if (rl_unit.mUnit != null
							&& rl_unit.mUnit.getDialog() != null) {
						UIHelper.showTeaDubArticle(MineDubActivity.this,
								rl_unit.mUnit.gid,
								rl_unit.mUnit.getDialog().gid, e.drgid,
								rl_unit.mUnit.getDialog().name);
					}
				}
			});
			// Replay is always hidden on this screen.
			vh.card_replay.setVisibility(View.GONE);
		}

		@Override
		public int getItemCount() {
			return mSrtData.size();
		}

		public DubLevelSrt getItem(int position) {
			// Returns null past the end instead of throwing.
			return position < mSrtData.size() ? mSrtData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
