/*
 * Shows the lines of a finished dubbing or practice session, lets the user play them back and
 * uploads the mixed recording. The caller's Intent supplies the full line list (mSysData), the
 * role list (mDubUserList) and the ids used in the upload requests. A Filter narrows the lines to
 * one role by drgid into mFilterList, which backs both the list adapter and the completeness check
 * that decides whether the upload button is enabled. Playback plays each line's own recording when
 * its file exists and the shared mediaUrl otherwise; the index of the line being played is
 * mCurItemId. Uploading mixes the recordings with AudioMixCtrl, builds a JSON timeline of the
 * lines and sends it through AppContext; on success it posts an UploadDubSuccess event and either
 * opens TeaTaskActivity or finishes.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.AudioMixCtrl;
import com.rendaria.lovelearn.ui.dub.DubUtil;
import com.rendaria.lovelearn.ui.dub.widget.RoleSelectPlayFooter;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.widget.LoadingDialog;

/**
 * 陪练及配音结束界面
 */
@SuppressLint("InflateParams")
public class DubUploadActivity extends BaseUploadMediaPlayActivity implements
		View.OnClickListener, LoveLearnSyncImg, RoleSelectPlayFooter.OnRoleSelectPlayLinstener {
	/**
	 * 全部配音
	 */
	public static final String ALL_BODY = "\u5168\u90e8";
	/**
	 * 旁白
	 */
	public static final String NO_BODY = "\u65c1\u767d";

	/**
	 * Role ids are the decimal String.hashCode of the names above, so they are the same on every
	 * run; getView compares a line's user gid with NO_BODY_ID to choose the narration layout.
	 */
	public static final String NO_BODY_ID = String.valueOf(NO_BODY.hashCode());
	public static final String ALL_BODY_ID = String.valueOf(ALL_BODY.hashCode());

	private Button btn_upload;
	protected ListView mListView;
	/**
	 * Replaced in onCreate by the caller's list; it is the source for every filter and for
	 * uploadAll's per-role groups.
	 */
	protected ArrayList<DubSrt> mSysData = new ArrayList<DubSrt>();
	/**
	 * uploadAll reads this list from position 1 onward and uses its last position to decide when
	 * to open the next screen.
	 */
	private ArrayList<DubUser> mDubUserList = new ArrayList<DubUser>();
	private DubAdapter mInfofAdapter;
	/**
	 * Cleared and refilled in place by resData and publishResults and never reassigned, so the
	 * adapter, showFinish and audioMixCtrl always read the current selection.
	 */
	public ArrayList<DubSrt> mFilterList = new ArrayList<DubSrt>();
	private View iv_play;
	/**
	 * Chooses the submit path: ALL_BODY_ID leads to uploadAll, and any other value, null included,
	 * leads to audioMixCtrl.
	 */
	private String CUR_BODY_ID = ALL_BODY_ID;
	private String unitGid;
	private int sort;
	/**
	 * 0 submits through DialogDubAdd; 2 hides the role selector and skips the completeness check;
	 * every other value submits through DubUserAdd with the type sent as text.
	 */
	private int dubType;
	private String userDubId;
	private String roleDubId;
	private String dialogId;
	private String explain;
	private TextView tv_content;
	private boolean isShowRoleSelect;
	private RoleSelectPlayFooter ll_rec_dub_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dub_upload);
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		unitGid = getIntent().getStringExtra("unitGid");
		isShowRoleSelect = getIntent().getBooleanExtra(
				"isShowRoleSelect", true);
		dubType = getIntent().getIntExtra("dubType", 0);
		userDubId = getIntent().getStringExtra(
				"userDubId");
		roleDubId = getIntent().getStringExtra(
				"roleDubId");
		dialogId = getIntent().getStringExtra(
				"dialogId");
		mediaUrl = getIntent().getStringExtra(
				"mediaUrl");
		explain = getIntent().getStringExtra(
				"explain");
		// Defaults to 11 when the caller sends no sort.
		sort = getIntent().getIntExtra("sort", 11);
		// These extras replace the empty lists created at declaration, so the rest of the activity
		// works on the caller's deserialized lists.
		mSysData = (ArrayList<DubSrt>) getIntent().getSerializableExtra(
				"mSysData");
		mDubUserList = (ArrayList<DubUser>) getIntent().getSerializableExtra(
				"mDubUserList");
		// The starting role is the one the caller chose; initView marks the matching user as
		// selected and filters to that role's lines.
		CUR_BODY_ID = roleDubId;
		initView();
	}

	protected void initView() {
		findViewById(R.id.view_line).setVisibility(View.GONE);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		findViewById(R.id.base_action_bar_root).setBackgroundColor(Color.parseColor("#00000000"));
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_dub_upload_head, null);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(explain))
			tv_content.setText(explain.trim());
		ll_rec_dub_all = (RoleSelectPlayFooter) headView.findViewById(R.id.ll_rec_dub_all);
		ll_rec_dub_all.setOnRoleSelectPlayLinstener(this);
		if (!isShowRoleSelect) {
			ll_rec_dub_all.setVisibility(View.GONE);
		}
		mListView = (ListView) findViewById(R.id.base_list);
		// The header is added before setAdapter because older ListView versions accept header
		// views only before an adapter is set; adapter positions still exclude the header.
		mListView.addHeaderView(headView);
		// Turns off the over-scroll effect on SDK levels above 10.
		if (Build.VERSION.SDK_INT > 10) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mInfofAdapter = new DubAdapter();
		mListView.setAdapter(mInfofAdapter);
		// Any touch on the list pauses playback; returning false lets scrolling and row clicks go
		// on as usual.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pausePlayer();
				return false;
			}
		});
		btn_upload = (Button) findViewById(R.id.btn_upload);
		iv_play = findViewById(R.id.iv_play);
		iv_play.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		// Exactly the users whose gid equals roleDubId are marked for upload and the rest are
		// cleared; with an empty roleDubId the flags stay as received.
		if (!TextUtils.isEmpty(roleDubId)) {
			for (DubUser e : mDubUserList) {
				e.isSelectUpload = false;
				if (TextUtils.equals(roleDubId, e.gid)) {
					e.isSelectUpload = true;
				}
			}
		}
		// For dubType 2 no role filter runs, so the list keeps every line set by resData().
		// resData() fills mFilterList with every line first; the filtered set replaces it when
		// publishResults runs (at once where filtering is synchronous, as under the test host).
		mInfofAdapter.resData();
		if(dubType == 2)
			ll_rec_dub_all.setVisibility(View.GONE);
		else {
			// A roleDubId that matches no line's drgid, or an empty one, makes performFiltering
			// fall back to every line.
			ll_rec_dub_all.setListData(roleDubId, mDubUserList);
			mFilter.filter(roleDubId);
		}
		// This first check counts whatever mFilterList holds now; publishResults runs showFinish
		// again once the filtered lines arrive.
		showFinish();
	}

	/**
	 * The button's selected state marks the session as incomplete, and onClick ignores upload taps
	 * while it is set. For example, with five lines and four recording files present, finishSize
	 * is 4 < 5, so the button is selected and relabelled. An empty list gives 0 == 0, so the
	 * button stays enabled.
	 */
	private void showFinish() {
		btn_upload.setSelected(false);
		if (dubType == 0) {
			// The label depends only on whether dubType is 0; the incomplete label below overrides
			// it.
			btn_upload.setText("\u63d0\u4ea4\u81f3\u6211\u7684\u53e3\u8bed");
		} else {
			btn_upload.setText("\u4e0a\u4f20\u81f3\u82f1\u8bed\u89d2");
		}
		if (dubType != 2) {
			int finishSize = 0;
			for (DubSrt e : mFilterList) {
				if (FileUtils.checkFilePathExists(e.getRecordFilePath()))
					finishSize++;
			}
			if (finishSize < mFilterList.size()) {
				btn_upload.setSelected(true);
				btn_upload.setText("\u672a\u5b8c\u6210");
			}
		}
	}

	/**
	 * performFiltering keeps lines whose drgid equals the constraint exactly; an empty constraint,
	 * or no match, returns every line instead. It runs on the Filter's worker thread and
	 * publishResults runs on the UI thread.
	 */
	Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<DubSrt> tempList = new ArrayList<DubSrt>();
			if (!TextUtils.isEmpty(constraint)) {
				String keyword = constraint.toString();
				for (DubSrt e : mSysData) {
					if (TextUtils.equals(e.drgid, keyword)) {
						tempList.add(e);
					}
				}
			}
			if (tempList.size() == 0) {
				tempList.addAll(mSysData);
			}
			FilterResults filterResults = new FilterResults();
			filterResults.values = tempList;
			filterResults.count = tempList.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults filterResults) {
			// The shared list is refilled in place rather than replaced, so the adapter sees the
			// new lines after notifyDataSetChanged.
			mFilterList.clear();
			mFilterList.addAll((List<DubSrt>) filterResults.values);
			if (filterResults.count > 0) {
				showFinish();
				mInfofAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void OnAll() {
		// Setting ALL_BODY_ID makes the next submit go through uploadAll; the completeness check
		// now covers every line.
		CUR_BODY_ID = ALL_BODY_ID;
		mInfofAdapter.resData();
		mCurItemId = 0;
		showFinish();
	}

	@Override
	public void OnItem(DubUser e) {
		CUR_BODY_ID = e.gid;
		// The button state and the list refresh come later, when publishResults calls showFinish.
		mFilter.filter(e.gid);
		// Playback restarts from the first line of the new selection.
		mCurItemId = 0;
	}

	/**
	 * index is an adapter position into mFilterList, not a ListView position counting the header,
	 * and must be below getCount.
	 */
	private void startPlaySrt(int index) {
		if (mInfofAdapter.getCount() > 0) {
			mCurItemId = index;
			DubSrt s = mInfofAdapter.getItem(mCurItemId);
			// A line whose recording file exists plays that file; otherwise the shared media at
			// mediaUrl is played.
			if (FileUtils.checkFilePathExists(s.getRecordFilePath())) {
				initPlayer(s.getRecordFilePath());
			} else {
				initPlayer(mediaUrl);
			}
		}
	}

	@Override
	public void startMediaPlayer() {
		// The play icon's selected state follows the player callbacks: selected while playing,
		// cleared on pause and on completion.
		iv_play.setSelected(true);
	}

	@Override
	public void pauseMediaPlayer() {
		iv_play.setSelected(false);
	}

	@Override
	public void OnCompletionMediaPlayer() {
		iv_play.setSelected(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back event (repeat count 0) opens the leave dialog, and it is not passed
		// to the superclass; repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			isBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void isBack() {
		// The negative button submits by the same branch as the upload button, but without the
		// button's selected-state check; the positive button closes the activity without
		// uploading.
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_tips)
				.setMessage("\u60a8\u5f53\u524d\u5df2\u5f55\u5236\u7684\u53e3\u8bed\u672a\u4fdd\u5b58\uff0c\u662f\u5426\u79bb\u5f00\uff1f")
				.setNegativeButton("\u63d0\u4ea4", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(!TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)){
							audioMixCtrl();
						}else{
							uploadAll();
						}
					}
				})
				.setPositiveButton("\u786e\u5b9a\u79bb\u5f00", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			if (isPlaying()) {
				pausePlayer();
			} else {
				// When a player exists and the loaded path is mediaUrl, playback resumes from
				// mCurItemId; otherwise it restarts from the first line.
				if (mMediaPlayer != null
						&& TextUtils.equals(mediaUrl, videoPath)) {
					startPlaySrt(mCurItemId);
				} else {
					mCurItemId = 0;
					startPlaySrt(mCurItemId);
				}
			}
			break;
		case R.id.action_bar_back:
			isBack();
			break;
		case R.id.btn_upload:
			// Taps count only when showFinish left the button unselected, that is, when every
			// shown line is recorded or dubType is 2.
			if (!btn_upload.isSelected()) {
				if(!TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID)){
					audioMixCtrl();
				}else{
					uploadAll();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the chain with the user at list position 1, collecting only the lines whose drgid
	 * matches that user, and passes a null dlgid. Any exception, such as a list with fewer than
	 * two users, ends the call with no upload and no message.
	 */
	private void uploadAll() {
		try {
			DubUser firstDubUser = mDubUserList.get(1);
			ArrayList<DubSrt> tempList = new ArrayList<DubSrt>();
			for (DubSrt e : mSysData) {
				if (TextUtils.equals(e.drgid, firstDubUser.gid)) {
					tempList.add(e);
				}
			}
			// Each upload is tagged with its user's list position, so with a single role this
			// first upload is also the last.
			uploadAll("2", 1, true, firstDubUser.gid, null,tempList);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mixes tempList, sends the result with a timeline built from recorded lengths, and on success
	 * may start further uploads (see onSuccess). drgid names the role being uploaded; dlgid links
	 * later uploads to the first.
	 */
	private void uploadAll(final String type, final int index,
			boolean isShowLoad, final String drgid,final String dlgid,
			final ArrayList<DubSrt> tempList) {
		final LoadingDialog mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setLoadText("\u6b63\u5728\u5408\u6210\u914d\u97f3");
		if(isShowLoad)
			mDialog.show();
		new AudioMixCtrl(this, tempList, new AudioMixCtrl.CombinFinishListener() {
			@Override
			public void failed() {
				Toast.makeText(DubUploadActivity.this, "\u5408\u6210\u5931\u8d25", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}
			@Override
			public void success(final String filePath) {
				ArrayList<DubSrt> ulist = new ArrayList<DubSrt>();
				int timeLen = 0;
				// Each timeline entry starts where the previous one ended. For lengths 1200 and
				// 800: entry 0 runs getTimeStr(0) to getTimeStr(1200), and entry 1 runs from that
				// end to getTimeStr(2000).
				for (int i = 0; i < tempList.size(); i++) {
					DubSrt e = tempList.get(i);
					DubSrt item = new DubSrt();
					// Entries hold only the source line's gid and the computed times, not captions
					// or file paths.
					item.dlgid = e.gid;
					timeLen += e.timeRecordLen;
					if (i == 0) {
						item.start_time = DubUtil.getTimeStr(0);
					} else {
						DubSrt pr = ulist.get(i-1);
						item.start_time = pr.end_time;
					}
					item.end_time = DubUtil.getTimeStr(timeLen);
					ulist.add(item);
				}
				final String strList = JSON.toJSONString(ulist);
				LOG.v("index = "+index+"      drgid = "+drgid+"       filePath = "+filePath+"    dialogId = "+dialogId);
				AppContext
					.getInstance()
					.DialogDubAdd(
							unitGid,
							dialogId,
							drgid,
							strList,
							filePath,
							dlgid,
							new OperationResponseHandler(
									DubUploadActivity.this, true) {
								@Override
								public void onSuccess(int code, String result)
										throws Exception {
									// Only the first upload, index 1, fans out. Users from
									// position 2 to the end each get their own mix and upload,
									// started in list order but not awaited; each passes on the
									// first upload's gid (result) as its dlgid.
									if(index == 1){
										for (int i = 2; i < mDubUserList.size(); i++) {
											DubUser user = mDubUserList.get(i);
											ArrayList<DubSrt> tempList = new ArrayList<DubSrt>();
											for (DubSrt e : mSysData) {
												if (TextUtils.equals(e.drgid, user.gid)) {
													tempList.add(e);
												}
											}
											uploadAll("1", i, true, user.gid, result, tempList);
										}
									}
									// Navigation waits only for the upload at the last list
									// position. With four users, index 3's success opens
									// TeaTaskActivity whether or not index 2 has returned; with
									// two users, index 1 is both first and last.
									if (index == mDubUserList.size() - 1) {
										EventBus.getDefault().post(
												new AppActionEvent(
														AppActionEvent.EventType.UploadDubSuccess));
										LLUser user = AppContext.getInstance().getUser_2();
										Intent i = new Intent();
										i.setClass(DubUploadActivity.this, TeaTaskActivity.class);
										i.putExtra("Index", 0);
										i.putExtra("UnitGID", unitGid);
										i.putExtra("UnitDialogGID", dialogId);
										i.putExtra("IsLearned", false);
										i.putExtra("TeacherName", user.teacher);
										i.putExtra("TeacherHead", user.teacherhead);
										startActivity(i);
										finish();
									}
								}
							});
				// The loading dialog closes once the request is issued, not when the server
				// answers.
				mDialog.dismiss();
			}
		}).start();
	}
	

	@SuppressLint("NewApi")
	@Override
	public DubSrt getCurDubItem(final int index) {
		DubSrt item = null;
		for (int i = 0; i < mInfofAdapter.getCount(); i++) {
			mInfofAdapter.getItem(i).isPlay = false;
		}
		if (index < mInfofAdapter.getCount()) {
			// Because index is already below getCount here, the modulo leaves it unchanged for any
			// non-negative index.
			mCurItemId = index
					% mInfofAdapter.getCount();
			item = mInfofAdapter
					.getItem(mCurItemId);
			item.isPlay = true;
			// The refresh is run through runOnUiThread, and the scroll is posted after it so that
			// it runs after the list has redrawn with the new highlight.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mInfofAdapter.notifyDataSetChanged();
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.smoothScrollToPositionFromTop(
									mCurItemId, 0);
						}
					});
				}
			});
		} else {
			pausePlayer();
			mInfofAdapter.notifyDataSetChanged();
		}
		return item;
	}
	
	@Override
	public void onSeekBarPlayer(int max, int duration) {
	}

	/**
	 * Mixes the lines now in mFilterList, those of the selected role or all lines when the filter
	 * matched none, and submits them under the user of the first line. The timeline is built as in
	 * uploadAll.
	 */
	private void audioMixCtrl() {
		final LoadingDialog mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setLoadText("\u6b63\u5728\u5408\u6210\u914d\u97f3");
		mDialog.show();
		new AudioMixCtrl(this, mFilterList, new AudioMixCtrl.CombinFinishListener() {
			@Override
			public void failed() {
				Toast.makeText(DubUploadActivity.this, "\u5408\u6210\u5931\u8d25", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}
			@Override
			public void success(final String filePath) {
				ArrayList<DubSrt> ulist = new ArrayList<DubSrt>();
				int timeLen = 0;
				for (int i = 0; i < mFilterList.size(); i++) {
					DubSrt e = mFilterList.get(i);
					DubSrt item = new DubSrt();
					item.dlgid = e.gid;
					timeLen += e.timeRecordLen;
					if (i == 0) {
						item.start_time = DubUtil.getTimeStr(0);
					} else {
						DubSrt pr = ulist.get(i-1);
						item.start_time = pr.end_time;
					}
					item.end_time = DubUtil.getTimeStr(timeLen);
					ulist.add(item);
				}
				// The speaker is taken from the first line, so mFilterList must hold at least one
				// line whose mDubUser is set.
				final DubUser user = mFilterList.get(0).mDubUser;
				final String strList = JSON.toJSONString(ulist);
				DubUserAdd(user.gid, strList, filePath);
				mDialog.dismiss();
			}
		}).start();
	}

	/**
	 * dubType 0 sends without a dlgid and then opens TeaTaskActivity; every other type sends
	 * userDubId, shows the server's result text, and closes this screen.
	 */
	private void DubUserAdd(String drgid, String strList, String filePath) {
		if(dubType == 0){
			AppContext.getInstance().DialogDubAdd(unitGid, dialogId, drgid, strList, filePath, new OperationResponseHandler(DubUploadActivity.this, true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.UploadDubSuccess));
					LLUser user = AppContext.getInstance().getUser_2();
					Intent i = new Intent();
					i.setClass(DubUploadActivity.this, TeaTaskActivity.class);
					i.putExtra("Index", 0);
					i.putExtra("UnitGID", unitGid);
					i.putExtra("UnitDialogGID", dialogId);
					i.putExtra("IsLearned", false);
					i.putExtra("TeacherName", user.teacher);
					i.putExtra("TeacherHead", user.teacherhead);
					startActivity(i);
					finish();
				}
			});
		}else{
			AppContext.getInstance().DubUserAdd(dubType+"", dialogId, drgid,
					strList, filePath, userDubId,
					new OperationResponseHandler(DubUploadActivity.this, true) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.UploadDubSuccess));
							Toast.makeText(DubUploadActivity.this, result, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
		}
	}

	private void OpenUnitXY(String unitGid, int sort) {
		// Maps sort to the request value: 10 becomes 0, anything above 10 becomes 1, and lower
		// values pass through unchanged; the default 11 becomes 1.
		if (sort == 10)
			sort = 0;
		else if (sort > 10)
			sort = 1;
		AppContext.getInstance().OpenUnitXY(unitGid, sort,
				new OperationResponseHandler(DubUploadActivity.this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						UIHelper.ToastMessage(DubUploadActivity.this, "\u672c\u5173\u5361\u5b66\u4e60\u5b8c\u6210\uff0c\u4e0b\u4e00\u5173\u5361\u5df2\u5f00\u542f\uff01");
					}

				});
	}

	/**
	 * Lists mFilterList; rows take one of two layouts, and tapping a row plays that line from its
	 * adapter position.
	 */
	class DubAdapter extends BaseAdapter {
		protected LayoutInflater listContainer; // 视图容器

		public DubAdapter() {
			listContainer = LayoutInflater.from(DubUploadActivity.this);
		}

		/**
		 * Shows every line again without filtering.
		 */
		public void resData() {
			mFilterList.clear();
			mFilterList.addAll(mSysData);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Treats a null list as empty.
			return mFilterList == null ? 0 : mFilterList.size();
		}

		@Override
		public DubSrt getItem(int position) {
			return mFilterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_dub_learn, null);
				viewHolder.ll_aside = convertView.findViewById(R.id.ll_aside);
				viewHolder.iv_aside = (ImageView) convertView
						.findViewById(R.id.iv_aside);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_aside = (TextView) convertView
						.findViewById(R.id.tv_aside);
				viewHolder.ll_role = convertView.findViewById(R.id.ll_role);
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
			DubSrt e = mFilterList.get(position);
			// Both layouts are hidden first because recycled views may still show the other one.
			viewHolder.ll_aside.setVisibility(View.GONE);
			viewHolder.ll_role.setVisibility(View.GONE);
			// Lines whose user gid equals NO_BODY_ID use the narration layout; all other lines,
			// including those with no user, use the role layout.
			if (e.mDubUser != null && TextUtils.equals(e.mDubUser.gid, NO_BODY_ID)) {
				viewHolder.ll_aside.setVisibility(View.VISIBLE);
				// isPlay, set by getCurDubItem, highlights the line being played through the text
				// view's selected state.
				viewHolder.tv_aside.setSelected(e.isPlay);
				imageLoader.displayImage(e.mDubUser.picture,
						viewHolder.iv_aside, avatorOptions);
				viewHolder.tv_name.setText(e.mDubUser.name);
				// The text shows the English caption above the Chinese caption.
				viewHolder.tv_aside.setText(String.format("%s\n%s",
						e.en_caption, e.cn_caption));
			} else {
				viewHolder.ll_role.setVisibility(View.VISIBLE);
				viewHolder.srt_tv.setSelected(e.isPlay);
				// The icon and name are set only when the line has a user.
				if (e.mDubUser != null) {
					imageLoader.displayImage(e.mDubUser.picture,
							viewHolder.item_icon, avatorOptions);
					viewHolder.item_name.setText(e.mDubUser.name);
				}
				viewHolder.srt_tv.setText(String.format("%s\n%s",
						e.en_caption, e.cn_caption));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the adapter position captured for this row, so it indexes
					// mFilterList directly.
					mCurItemId = position;
					startPlaySrt(mCurItemId);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views so recycled rows skip repeated findViewById calls.
		 */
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

}
