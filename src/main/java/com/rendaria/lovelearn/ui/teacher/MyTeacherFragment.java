/*
 * Shows the student's teacher for the chosen grade, lists that grade's units with a Dialog half
 * and a Word half per row, plays recorded replays, and lets the student join a teacher by class
 * code. A refresh is started from onResume, onHiddenChanged, the SelectUnit event and the unit
 * picker's confirm button; each calls getmyteachernew with the grade key from rl_level.mGrade,
 * which fills the teacher header, replaces the teacher list and notifies MyAdapter. Joining runs
 * showJoinTeacher, then GetTeaDetail, then showTeacherData, then JoinTeacher, which saves the new
 * classID and refreshes. All playback goes through one shared MediaPlayer: startPlayer prepares a
 * clip asynchronously, onPrepared starts it, and onCompletion restores the row views saved in the
 * image and pb_play fields.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DialogBean;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.PrivinceBean;
import com.rendaria.lovelearn.bean.TeacherUnitBean;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.LevelSelectLayout;
import com.rendaria.lovelearn.ui.dub.UnitSelectLayout;
import com.rendaria.lovelearn.ui.home.HomeUnitLayout.CloseCenterListenr;
import com.rendaria.lovelearn.widget.JoinTeaDialog;
import com.rendaria.lovelearn.widget.RoundImageView;
import com.rendaria.lovelearn.widget.TeacherDataDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;

/**
 * Needed because both the fragment layout and the list rows are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class MyTeacherFragment extends BaseUmengFragment implements CloseCenterListenr, LoveLearnSyncImg, OnClickListener, OnPreparedListener, OnCompletionListener {

	ListView base_list;
	List<PrivinceBean> mListData = new ArrayList<PrivinceBean>();
	RoundImageView image_head;

	MyAdapter adapter;
	TextView tv_school, tv_tname, tv_level, txt_right;
	private TextView tv_unit_level;

	private RelativeLayout no_data, ing_teacher;
	private LinearLayout lin_teacher;
	/**
	 * Rows behind MyAdapter, one TeacherUnitBean per unit; getmyteachernew clears and refills it
	 * from the "Unit" array of each response.
	 */
	private ArrayList<TeacherUnitBean> teacher = new ArrayList<TeacherUnitBean>();
	/**
	 * Overlay pickers that start hidden; rl_level.mGrade supplies both the label text and the key
	 * sent with every refresh, and rl_unit.mUnit is read by getMyTeacherDetail and by the Dialog
	 * check button.
	 */
	private UnitSelectLayout rl_unit;
	private LevelSelectLayout rl_level;
	/**
	 * Filled only by getMyTeacherDetail from its "Dialog" and "Word" fields.
	 */
	private DialogBean mDialog, mWord;
	/**
	 * Copied from the latest teacher response and sent as extras to TeaTaskActivity when a row's
	 * check button is tapped.
	 */
	private String TeacherName = "", TeacherPic = "";

	/**
	 * Created on first playback and then reused for every clip, so starting a new clip discards
	 * whichever one was loaded before.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Loads and plays one replay. An empty path does nothing. If setDataSource or prepareAsync
	 * throws, the exception is swallowed before the views are touched, so the play icon stays
	 * visible. On success the icon is hidden and the progress bar shown until onCompletion. The
	 * two views are kept in fields because the listener callbacks receive only the player.
	 */
	protected void startPlayer(String videoPath, ImageView image, ProgressBar pb_play) {
		try {
			if (!TextUtils.isEmpty(videoPath)) {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				// Listeners are set on every call; both point to this fragment, which implements
				// the two listener interfaces.
				mMediaPlayer.setOnCompletionListener(MyTeacherFragment.this);
				mMediaPlayer.setOnPreparedListener(MyTeacherFragment.this);
				// reset returns the player to its idle state, so setDataSource is accepted even
				// when an earlier clip is playing or has finished.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(videoPath);
				// Returns at once; playback starts later from onPrepared once the source is ready.
				mMediaPlayer.prepareAsync();
				image.setVisibility(View.GONE);
				pb_play.setVisibility(View.VISIBLE);
				this.image = image;
				this.pb_play = pb_play;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the onEventMainThread methods receive events on the main thread; it is
		// undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(LoginActionEvent item) {
	}

	/**
	 * Picking in the level picker posts SelectUnit; the picker is closed and the list reloaded for
	 * the new grade.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case SelectUnit:
			rl_level.setVisibility(View.GONE);
			intUnitData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes each time the fragment is shown again. As in intUnitData, nothing is fetched
		// until a grade has been chosen and a user is logged in.
		if (!hidden) {
			if (rl_level.mGrade != null) {
				tv_unit_level.setText(rl_level.mGrade.value);
				LLUser mUser = AppContext.getInstance().getUser_2();
				if (mUser != null) {
					getmyteachernew();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myteacher, null);
		initFreamView(view);
		return view;

	}

	/**
	 * Binds the views and wires the click handlers. It runs from onCreateView, so rl_level exists
	 * before onResume reads rl_level.mGrade.
	 */
	private void initFreamView(View view) {
		base_list = (ListView) view.findViewById(R.id.base_list);
		image_head = (RoundImageView) view.findViewById(R.id.image_head);
		tv_school = (TextView) view.findViewById(R.id.tv_school);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		tv_tname = (TextView) view.findViewById(R.id.tv_tname);
		txt_right = (TextView) view.findViewById(R.id.txt_right);
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		ing_teacher = (RelativeLayout) view.findViewById(R.id.ing_teacher);
		lin_teacher = (LinearLayout) view.findViewById(R.id.lin_teacher);
		tv_unit_level = (TextView) view.findViewById(R.id.tv_unit_level);

		// tv_unit_level, lin_check, image_add and txt_add all go to this fragment's onClick, which
		// switches on the view id.
		tv_unit_level.setOnClickListener(this);

		view.findViewById(R.id.lin_check).setOnClickListener(this);

		view.findViewById(R.id.image_add).setOnClickListener(this);
		view.findViewById(R.id.txt_add).setOnClickListener(this);

		// Created once; its rows always come from the teacher field, so refreshes only need
		// notifyDataSetChanged.
		adapter = new MyAdapter(getActivity());
		base_list.setAdapter(adapter);

		image_head.setRectAdius(100);
		rl_unit = (UnitSelectLayout) view.findViewById(R.id.rl_unit);
		rl_level = (LevelSelectLayout) view.findViewById(R.id.rl_level);
		// Both pickers start hidden and are opened only through onClick.
		rl_unit.setVisibility(View.GONE);
		rl_level.setVisibility(View.GONE);
		// Confirming a unit reloads the list for the current grade and then closes the unit
		// picker.
		rl_unit.tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intUnitData();
				rl_unit.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks for a class code. The positive button looks up the teacher for that code.
	 * showTeacherData's next button reopens this dialog, so the student can try another code.
	 */
	private void showJoinTeacher() {
		final JoinTeaDialog j = new JoinTeaDialog(getActivity());

		j.builder().setPositiveButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String d = j.GetClassCode();
				GetTeaDetail(d);
			}
		});

		j.show();
	}

	/**
	 * Reads the teacher fields from the lookup result. fastjson returns null for any missing key,
	 * and such nulls are passed to the dialog as they are.
	 */
	private void GetTeaDetail(final String ClassCode) {
		AppContext.getInstance().GetTeaDetail(ClassCode, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject json = JSON.parseObject(result);

				String TeacherName = json.getString("TeacherName");
				String TeacherHead = json.getString("TeacherHead");
				String TeacherAge = json.getString("TeacherAge");
				String Sex = json.getString("Sex");
				String School = json.getString("School");

				showTeacherData(ClassCode, TeacherName, TeacherHead, TeacherAge, Sex, School);
			}
		});
	}

	/**
	 * The positive button joins the class for the same code that was looked up; the next button
	 * goes back to code entry.
	 */
	private void showTeacherData(final String classCode, String name, String head, String age, String sex, String school) {

		new TeacherDataDialog(getActivity()).builder(name, head, age, sex, school).setPositiveButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {

				JoinTeacher(classCode);
			}
		}).setNextButton("", new OnClickListener() {

			@Override
			public void onClick(View v) {

				showJoinTeacher();
			}
		}).show();
	}

	/**
	 * On success the returned classID is stored on the cached user and saved with setUser before
	 * the refresh, so later requests see the new class. The refresh uses the grade key that is
	 * current at that time.
	 */
	private void JoinTeacher(String ClassCode) {
		AppContext.getInstance().JoinClass(ClassCode, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				LLUser user = AppContext.getInstance().getUser_2();
				String classID = JSON.parseObject(result).getString("classID");
				user.classID = classID;
				AppContext.getInstance().setUser(user);
				getmyteachernew();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same steps as intUnitData: update the grade label, then fetch only if a user is logged
		// in.
		if (rl_level.mGrade != null) {
			tv_unit_level.setText(rl_level.mGrade.value);
			LLUser mUser = AppContext.getInstance().getUser_2();
			if (mUser != null) {
				getmyteachernew();
			}
		}
	}

	/**
	 * Shared refresh step. It needs a chosen grade, whose value becomes the label and whose key is
	 * sent by getmyteachernew.
	 */
	private void intUnitData() {
		if (rl_level.mGrade != null) {
			tv_unit_level.setText(rl_level.mGrade.value);
			LLUser mUser = AppContext.getInstance().getUser_2();
			if (mUser != null) {
				getmyteachernew();
			}
		}
	}

	/**
	 * Fetches by the selected unit's gid and fills the header the same way getmyteachernew does.
	 * It then parses the "Dialog" and "Word" objects into mDialog and mWord. Starting from
	 * list_length 0: Dialog only gives 1, Word only gives 1, and both give 2. If neither is
	 * present, list_length keeps its earlier value, and no_data is shown only when that value is
	 * 0.
	 */
	private void getMyTeacherDetail() {
		AppContext.getInstance().getMyTeacher(rl_unit.mUnit.gid, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				LOG.v("getMyTeacher = " + result);
				JSONObject jsonObject = JSON.parseObject(result);
				String t = jsonObject.getString("TeacherData");
				if (!TextUtils.isEmpty(t)) {
					JSONObject jsonObject3 = JSON.parseObject(t);

					// TeacherType "2" shows the ing_teacher panel and a default avatar instead of
					// teacher details.
					if (jsonObject3.getString("TeacherType").equals("2")) {
						ing_teacher.setVisibility(View.VISIBLE);
						lin_teacher.setVisibility(View.GONE);
						image_head.setImageResource(R.drawable.ic_default_avatar);
					} else {
						ing_teacher.setVisibility(View.GONE);
						lin_teacher.setVisibility(View.VISIBLE);
						String head = jsonObject3.getString("TeacherHead");
						ing_teacher.setVisibility(View.GONE);
						lin_teacher.setVisibility(View.VISIBLE);
						TeacherPic = head;
						if (TextUtils.isEmpty(head)) {
							image_head.setImageResource(R.drawable.ic_default_avatar);
						} else {
							ImageLoader.getInstance().displayImage(head, image_head);
						}
						TeacherName = jsonObject3.getString("TeacherName");
						tv_tname.setText("" + TeacherName);

						if (TextUtils.isEmpty(jsonObject3.getString("TeacherSign"))) {
							tv_level.setVisibility(View.GONE);
						} else {
							tv_level.setVisibility(View.VISIBLE);
							tv_level.setText("" + jsonObject3.getString("TeacherSign"));
						}

						if (TextUtils.isEmpty(jsonObject3.getString("SchoolName"))) {
							tv_school.setVisibility(View.GONE);
						} else {
							tv_school.setVisibility(View.VISIBLE);
							tv_school.setText("" + jsonObject3.getString("SchoolName"));
						}
					}
				} else {
					ing_teacher.setVisibility(View.VISIBLE);
					lin_teacher.setVisibility(View.GONE);
					image_head.setImageResource(R.drawable.ic_default_avatar);
				}
				String d = jsonObject.getString("Dialog");
				String w = jsonObject.getString("Word");

				if (!TextUtils.isEmpty(d)) {
					mDialog = JSON.parseObject(d, DialogBean.class);
					list_length = 1;
				}

				if (!TextUtils.isEmpty(w)) {

					mWord = JSON.parseObject(w, DialogBean.class);
					if (list_length == 1) {
						list_length = 2;
					} else {
						list_length = 1;
					}
				}

				if (list_length == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Fetches by grade key. TeacherData drives the header: ing_teacher for TeacherType "2" or no
	 * data, otherwise lin_teacher with avatar, name, sign and school. The "Unit" array then
	 * replaces the list contents.
	 */
	private void getmyteachernew() {
		AppContext.getInstance().getmyteachernew(rl_level.mGrade.key, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				LOG.v("getmyteachernew = " + result);
				JSONObject jsonObject = JSON.parseObject(result);
				String t = jsonObject.getString("TeacherData");
				if (!TextUtils.isEmpty(t)) {
					JSONObject jsonObject3 = JSON.parseObject(t);

					if (jsonObject3.getString("TeacherType").equals("2")) {
						ing_teacher.setVisibility(View.VISIBLE);
						lin_teacher.setVisibility(View.GONE);
						image_head.setImageResource(R.drawable.ic_default_avatar);
					} else {
						ing_teacher.setVisibility(View.GONE);
						lin_teacher.setVisibility(View.VISIBLE);
						String head = jsonObject3.getString("TeacherHead");
						ing_teacher.setVisibility(View.GONE);
						lin_teacher.setVisibility(View.VISIBLE);
						// Kept even when empty, because it is passed to TeaTaskActivity whatever
						// its value; only the avatar falls back to the default image.
						TeacherPic = head;
						if (TextUtils.isEmpty(head)) {
							image_head.setImageResource(R.drawable.ic_default_avatar);
						} else {
							ImageLoader.getInstance().displayImage(head, image_head);
						}
						TeacherName = jsonObject3.getString("TeacherName");
						tv_tname.setText("" + TeacherName);

						// The sign and school rows are hidden when their value is empty, so no
						// blank line appears under the name.
						if (TextUtils.isEmpty(jsonObject3.getString("TeacherSign"))) {
							tv_level.setVisibility(View.GONE);
						} else {
							tv_level.setVisibility(View.VISIBLE);
							tv_level.setText("" + jsonObject3.getString("TeacherSign"));
						}

						if (TextUtils.isEmpty(jsonObject3.getString("SchoolName"))) {
							tv_school.setVisibility(View.GONE);
						} else {
							tv_school.setVisibility(View.VISIBLE);
							tv_school.setText("" + jsonObject3.getString("SchoolName"));
						}
					}
				} else {
					ing_teacher.setVisibility(View.VISIBLE);
					lin_teacher.setVisibility(View.GONE);
					image_head.setImageResource(R.drawable.ic_default_avatar);
				}
				String u = jsonObject.getString("Unit");
				// The old rows are cleared before parsing so rows from an earlier grade never
				// remain. Trace of the emptiness test: u = "[]" gives substring(1, 1) = "", so
				// no_data is shown; u = "[{...}]" leaves the inner text non-empty, so it is
				// parsed.
				teacher.clear();
				// "Unit" is a JSON array; an empty "[]" means there are no units
				if (!TextUtils.isEmpty(u.substring(1, u.length() - 1))) {
					// parseArray builds one TeacherUnitBean per array element, in array order, and
					// that order becomes the row order.
					teacher.addAll(JSON.parseArray(u, TeacherUnitBean.class));
					no_data.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					no_data.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Each row shows one unit: a Dialog half and a Word half built from the same set of controls,
	 * with the Word ones prefixed word_. Rows are recycled through a ViewHolder stored as the
	 * view's tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows the teacher list directly, so it must only change on the main
			// thread before notifyDataSetChanged.
			return teacher.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Because rows are reused,
			// every listener below is set again on each call so its buttons act on this position's
			// item t.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_learndata_new, null);
				holder = new ViewHolder();
				holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
				holder.txt_week = (TextView) convertView.findViewById(R.id.txt_week);
				holder.frame_top = (FrameLayout) convertView.findViewById(R.id.frame_top);
				holder.frame_recard = (FrameLayout) convertView.findViewById(R.id.frame_recard);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_untidata = (TextView) convertView.findViewById(R.id.txt_untidata);
				holder.txt_untiname = (TextView) convertView.findViewById(R.id.txt_untiname);
				holder.txt_jsnum = (TextView) convertView.findViewById(R.id.txt_jsnum);

				holder.txt_share = (TextView) convertView.findViewById(R.id.txt_share);
				holder.txt_relearn = (TextView) convertView.findViewById(R.id.txt_relearn);
				holder.txt_check = (TextView) convertView.findViewById(R.id.txt_check);
				holder.txt_recordtime = (TextView) convertView.findViewById(R.id.txt_recordtime);
				holder.re_data = (LinearLayout) convertView.findViewById(R.id.re_data);
				holder.txt_t2 = (TextView) convertView.findViewById(R.id.txt_t2);
				holder.pb_play = (ProgressBar) convertView.findViewById(R.id.pb_play);
				holder.play_image = (ImageView) convertView.findViewById(R.id.play_image);
				holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				holder.image_head.setRectAdius(100);

				holder.txt_submit = (TextView) convertView.findViewById(R.id.txt_submit);
				holder.txt_submit_no = (TextView) convertView.findViewById(R.id.txt_submit_no);

				holder.word_txt_type = (TextView) convertView.findViewById(R.id.word_txt_type);
				holder.word_txt_week = (TextView) convertView.findViewById(R.id.word_txt_week);
				holder.word_frame_recard = (FrameLayout) convertView.findViewById(R.id.word_frame_recard);
				holder.word_txt_time = (TextView) convertView.findViewById(R.id.word_txt_time);
				holder.word_txt_untidata = (TextView) convertView.findViewById(R.id.word_txt_untidata);
				holder.word_txt_untiname = (TextView) convertView.findViewById(R.id.word_txt_untiname);
				holder.word_txt_jsnum = (TextView) convertView.findViewById(R.id.word_txt_jsnum);

				holder.word_txt_share = (TextView) convertView.findViewById(R.id.word_txt_share);
				holder.word_txt_relearn = (TextView) convertView.findViewById(R.id.word_txt_relearn);
				holder.word_txt_check = (TextView) convertView.findViewById(R.id.word_txt_check);
				holder.word_txt_recordtime = (TextView) convertView.findViewById(R.id.word_txt_recordtime);
				holder.word_re_data = (RelativeLayout) convertView.findViewById(R.id.word_re_data);
				holder.word_txt_t2 = (TextView) convertView.findViewById(R.id.word_txt_t2);
				holder.word_pb_play = (ProgressBar) convertView.findViewById(R.id.word_pb_play);
				holder.word_play_image = (ImageView) convertView.findViewById(R.id.word_play_image);
				holder.word_image_head = (RoundImageView) convertView.findViewById(R.id.word_image_head);
				holder.word_image_head.setRectAdius(100);

				holder.word_txt_submit = (TextView) convertView.findViewById(R.id.word_txt_submit);
				holder.word_txt_submit_no = (TextView) convertView.findViewById(R.id.word_txt_submit_no);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TeacherUnitBean t = teacher.get(position);

			// Both halves show the logged-in user's picture, loaded with the inherited imageLoader
			// and avatorOptions.
			LLUser user = AppContext.getInstance().getUser_2();
			if (user != null) {
				imageLoader.displayImage(user.picture, holder.image_head, avatorOptions);
				imageLoader.displayImage(user.picture, holder.word_image_head, avatorOptions);
			}

			// Opens the Dialog task (Index 0) only when buy == 1; otherwise a toast is shown.
			// Nothing happens when the unit has no Dialog part.
			holder.txt_check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (t.buy == 1) {
						if (t.Dialog == null) {
							return;
						}
						Intent i = new Intent();
						i.setClass(getActivity(), TeaTaskActivity.class);
						i.putExtra("Index", 0);
						i.putExtra("UnitGID", t.Dialog.UnitID);
						i.putExtra("UnitName", t.Dialog.UnitName);
						// Only when the picked unit has a dialog: the grade key is 1-based, so key
						// "3" gives index 2 in the grade home list. The loop then looks for a unit
						// whose gid equals the row's Dialog UnitID and sends that unit's first
						// Dialog gid. If several units match, the last one wins; if none match,
						// the extra is not set.
						if (rl_unit.mUnit.getDialog() != null) {

							int num = Integer.valueOf(rl_level.mGrade.key) - 1;
							GradeHome mmGradeHome = AppContext.getGradeHomeList().get(num);
							List<GradeHomeUnit> unitList = mmGradeHome.Unit;
							for (int j = 0; j < unitList.size(); j++) {
								if (t.Dialog.UnitID.equals(unitList.get(j).gid)) {
									i.putExtra("UnitDialogGID", unitList.get(j).Dialog.get(0).gid);
								}
							}
						}
						i.putExtra("IsLearned", t.Dialog.IsLearned);
						i.putExtra("TeacherName", TeacherName);
						i.putExtra("TeacherHead", TeacherPic);
						startActivity(i);
					} else {
						UIHelper.ToastMessage(getActivity(), "您还未开通本单元，不能提交作业！");
					}
				}
			});
			// Word counterpart of the check button: Index 1 selects the Word task, and no
			// UnitDialogGID extra is added.
			holder.word_txt_check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (t.buy == 1) {
						Intent i = new Intent();
						i.setClass(getActivity(), TeaTaskActivity.class);

						i.putExtra("UnitGID", t.Word.UnitID);
						i.putExtra("UnitName", t.Word.UnitName);
						i.putExtra("Index", 1);
						i.putExtra("IsLearned", t.Word.IsLearned);
						i.putExtra("TeacherName", TeacherName);
						i.putExtra("TeacherHead", TeacherPic);
						startActivity(i);
					} else {
						UIHelper.ToastMessage(getActivity(), "您还未开通本单元，不能提交作业！");
					}
				}
			});

			holder.txt_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The user is read again at tap time, so the link uses whoever is logged in
					// then.
					LLUser user = AppContext.getInstance().getUser_2();
					// type=0 shares the Dialog work and type=1 shares the Word work, each of this row's
					// unit.
					String url = String.format("http://share.example/%s", "share.aspx?tgid=" + user.tgid + "&unitid=" + t.Dialog.UnitID + "&ugid=" + user.gid + "&type=0");

					UIHelper.showShareSDKImgCallback(getActivity(), "每天十分钟，英语SO ESAY", "老师对我的作品进行了大神级的评价，求膜拜求围观！", "", url);
				}
			});

			holder.word_txt_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LLUser user = AppContext.getInstance().getUser_2();
					String url = String.format("http://share.example/%s", "share.aspx?tgid=" + user.tgid + "&unitid=" + t.Word.UnitID + "&ugid=" + user.gid + "&type=1");

					UIHelper.showShareSDKImgCallback(getActivity(), "每天十分钟，英语SO ESAY", "老师对我的作品进行了大神级的评价，求膜拜求围观！", "", url);
				}
			});

			new SimpleDateFormat("MM月dd日");
			// A final copy is needed because holder is reassigned above and so cannot be captured
			// by the anonymous listeners.
			final ViewHolder holder2 = holder;
			// Plays this row's Dialog replay and passes this row's icon and progress bar, so
			// onCompletion restores the right row.
			holder.frame_recard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startPlayer(t.Dialog.ReplayRadio, holder2.play_image, holder2.pb_play);
				}
			});

			holder.word_frame_recard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startPlayer(t.Word.ReplayRadio, holder2.word_play_image, holder2.word_pb_play);
				}
			});

			holder.txt_type.setText("口语");
			// When the row has no Dialog, its controls keep whatever a recycled view showed
			// before; only the type label is set.
			if (t.Dialog != null) {
				holder.txt_untidata.setText("" + t.Dialog.UnitName);
				holder.txt_untiname.setText("" + t.Dialog.UnitTitle);
				holder.txt_jsnum.setText("共" + t.Dialog.LearnNum + "个角色");

				// IsLearned sets three things together: the relearn text, which of txt_submit and
				// txt_submit_no is visible, and the check button text.
				if (t.Dialog.IsLearned) {
					holder.txt_relearn.setText("重新学习");
				} else {
					holder.txt_relearn.setText("去提交");
				}
				if (t.Dialog.IsLearned) {
					holder.txt_submit.setVisibility(View.VISIBLE);
					holder.txt_submit_no.setVisibility(View.GONE);
					holder.txt_check.setText("前去查看");
				} else {
					holder.txt_submit.setVisibility(View.GONE);
					holder.txt_submit_no.setVisibility(View.VISIBLE);
					holder.txt_check.setText("前去提交");
				}

				// An empty ReplayLength means no recording, so the player frame and share button
				// are hidden and the date and time labels cleared.
				if (TextUtils.isEmpty(t.Dialog.ReplayLength)) {
					holder.frame_recard.setVisibility(View.GONE);
					holder.txt_share.setVisibility(View.GONE);
					holder.txt_week.setText("");
					holder.txt_time.setText("");
				} else {
					holder.txt_share.setVisibility(View.VISIBLE);
					holder.frame_recard.setVisibility(View.VISIBLE);
					holder.txt_recordtime.setText("" + t.Dialog.getTimeLen());
					if (TextUtils.isEmpty(t.Dialog.ReplayLength)) {
						holder.txt_recordtime.setVisibility(View.GONE);
						holder.txt_t2.setVisibility(View.GONE);
					} else {
						holder.txt_recordtime.setVisibility(View.VISIBLE);
						holder.txt_t2.setVisibility(View.VISIBLE);
					}
					// ReplayTime must match "yyyy-MM-dd HH:mm:ss". The date part is shown as MM-dd
					// in txt_week and the time as HH:mm in txt_time. A parse failure only prints
					// the message and leaves both labels with their earlier text.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(t.Dialog.ReplayTime);
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
						holder.txt_week.setText("" + sdf2.format(date));
						SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
						holder.txt_time.setText("" + sdf3.format(date));
					} catch (ParseException e) {
						System.out.println(e.getMessage());
					}
				}
			}

			holder.word_txt_type.setText("单词");
			// Mirrors the Dialog half field for field, except that the count text refers to words
			// instead of roles.
			if (t.Word != null) {
				holder.word_txt_untidata.setText("" + t.Word.UnitName);
				holder.word_txt_untiname.setText("" + t.Word.UnitTitle);
				holder.word_txt_jsnum.setText("共" + t.Word.LearnNum + "个单词");
				if (t.Word.IsLearned) {
					holder.word_txt_relearn.setText("重新学习");
				} else {
					holder.word_txt_relearn.setText("去提交");
				}
				if (t.Word.IsLearned) {
					holder.word_txt_submit.setVisibility(View.VISIBLE);
					holder.word_txt_submit_no.setVisibility(View.GONE);
					holder.word_txt_check.setText("前去查看");
				} else {
					holder.word_txt_submit.setVisibility(View.GONE);
					holder.word_txt_submit_no.setVisibility(View.VISIBLE);
					holder.word_txt_check.setText("前去提交");
				}
				if (TextUtils.isEmpty(t.Word.ReplayLength)) {
					holder.word_frame_recard.setVisibility(View.GONE);
					holder.word_txt_share.setVisibility(View.GONE);
					holder.word_txt_week.setText("");
					holder.word_txt_time.setText("");
				} else {
					holder.word_txt_share.setVisibility(View.VISIBLE);
					holder.word_frame_recard.setVisibility(View.VISIBLE);
					holder.word_txt_recordtime.setText("" + t.Word.getTimeLen());
					if (TextUtils.isEmpty(t.Word.ReplayLength)) {
						holder.word_txt_recordtime.setVisibility(View.GONE);
						holder.word_txt_t2.setVisibility(View.GONE);
					} else {
						holder.word_txt_recordtime.setVisibility(View.VISIBLE);
						holder.word_txt_t2.setVisibility(View.VISIBLE);
					}
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(t.Word.ReplayTime);
						AppContext.getWeekOfDate(date);
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
						holder.word_txt_week.setText("" + sdf2.format(date));
						SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
						holder.word_txt_time.setText("" + sdf3.format(date));
					} catch (ParseException e) {
						System.out.println(e.getMessage());
					}
				}
			}

			return convertView;
		}

		/**
		 * Caches every lookup for both halves so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public FrameLayout frame_top;
			public FrameLayout frame_recard;
			public TextView txt_untidata, txt_untiname, txt_jsnum, txt_type, txt_week, txt_time;
			public TextView txt_share, txt_relearn, txt_check;
			public TextView txt_recordtime, txt_t2, txt_submit, txt_submit_no;
			public LinearLayout re_data;
			public ProgressBar pb_play;
			public ImageView play_image;
			public RoundImageView image_head;

			public FrameLayout word_frame_top;
			public RelativeLayout word_re_data;
			public FrameLayout word_frame_recard;
			public TextView word_txt_untidata, word_txt_untiname, word_txt_jsnum, word_txt_type, word_txt_week, word_txt_time;
			public TextView word_txt_share, word_txt_relearn, word_txt_check;
			public TextView word_txt_recordtime, word_txt_t2, word_txt_submit, word_txt_submit_no;
			public ProgressBar word_pb_play;
			public ImageView word_play_image;
			public RoundImageView word_image_head;
		}
	}

	/**
	 * Changed only by getMyTeacherDetail, and it keeps its value between calls.
	 */
	private int list_length = 0;
	/**
	 * The progress bar and play icon of the row whose clip was started last; onCompletion restores
	 * them.
	 */
	private ProgressBar pb_play;
	private ImageView image;

	@Override
	public void closeCenter(float viewX) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events reach the fragment after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_check:
			rl_unit.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_unit_level:
			rl_level.setVisibility(View.VISIBLE);
			break;
		case R.id.image_add:
		case R.id.txt_add:
			showJoinTeacher();
			break;
		default:
			break;
		}
	}

	@Override
	public String getPagename() {
		return "MyTeacherFragment";
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		image.setVisibility(View.VISIBLE);
		pb_play.setVisibility(View.GONE);
	}

	/**
	 * No-argument overload, called from onPrepared once the source is ready; a null player or a
	 * thrown exception skips playback silently.
	 */
	protected void startPlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mMediaPlayer != null) {
			startPlayer();
		}
	}

}
