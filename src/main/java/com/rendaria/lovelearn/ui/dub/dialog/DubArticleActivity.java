/*
 * Shows a dubbing dialog as a scrolling list of subtitle cards and keeps that list in step with
 * audio playback from BaseMediaPlayActivity. onCreate reads the intent extras, builds the views,
 * then calls initData, which requests the dialog by id. The response sets mediaUrl, fills and
 * sorts mSysData, and links each line to a DubUser. It then downloads the audio and, once that
 * finishes, points mediaUrl at the local file. getCurDubSrtItem highlights the current line and
 * scrolls to it, the player callbacks toggle the play button, and an upload-success event from
 * EventBus closes the screen.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl;
import com.rendaria.lovelearn.widget.RoundProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import net.ixvetor.app.OperationResponseHandler;

@SuppressLint("InflateParams")
public class DubArticleActivity extends BaseMediaPlayActivity implements View.OnClickListener,
		AudioStreamManager.OnRecordTickListener, LoveLearnSyncImg {

	private String articleName;
	private String explain;
	private ListView mListView;
	protected RoundProgressBar progress_bar;
	private View base_action_bar_root;
	private String unitGid;
	private String userDubId;
	private View iv_head;
	private TextView tv_content;
	private ImageView iv_right1;
	protected View ll_load;
	private String dialogId;
	public static final String NO_BODY = "旁白";
	/**
	 * The string form of NO_BODY's hashCode, used as the gid for narration lines and as their key
	 * in the shared role map.
	 */
	public static final String NO_BODY_ID = NO_BODY.hashCode() + "";
	public static final String ALL_BODY = "全部";
	/**
	 * Same derivation as NO_BODY_ID; it is the id of the first entry of mDubUserList.
	 */
	public static final String ALL_BODY_ID = ALL_BODY.hashCode() + "";

	/**
	 * Lines in ascending sort order that back the adapter; mCurDubSrtIndex is an index into this
	 * list.
	 */
	protected ArrayList<DubSrt> mSysData = new ArrayList<DubSrt>();
	/**
	 * Holds the ALL_BODY entry first, then each speaking role that is not the narrator, in order
	 * of first appearance.
	 */
	private ArrayList<DubUser> mDubUserList = new ArrayList<DubUser>();
	/**
	 * Groups the lines by speaker; LinkedHashMap keeps speakers in the order they first appear.
	 */
	private LinkedHashMap<DubUser, ArrayList<DubSrt>> mapUser = new LinkedHashMap<DubUser, ArrayList<DubSrt>>();
	private DubAdapter mInfofAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events are delivered only while the
		// activity exists.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_dub_article);

		// Keeps the screen awake while the dialog plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		unitGid = getIntent().getStringExtra("unitGid");
		userDubId = getIntent().getStringExtra("userDubId");
		dialogId = getIntent().getStringExtra("dialogId");
		articleName = getIntent().getStringExtra("articleName");
		explain = getIntent().getStringExtra("explain");

		// initView must run first: the response callback in initData uses mInfofAdapter,
		// progress_bar and ll_load, which initView creates.
		initView();

		initData();

	}

	/**
	 * Its selected state mirrors whether the player is running (see startMediaPlayer and
	 * pauseMediaPlayer).
	 */
	private View iv_play;

	private void initView() {

		findViewById(R.id.view_line).setVisibility(View.GONE);
		base_action_bar_root = findViewById(R.id.base_action_bar_root);
		base_action_bar_root.setBackgroundColor(Color.parseColor("#00000000"));

		tv_content = (TextView) findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(explain))
			tv_content.setText(explain.trim());

		iv_head = findViewById(R.id.iv_head);
		android.view.ViewGroup.LayoutParams para = iv_head.getLayoutParams();
		// Header height keeps a 960:431 aspect ratio with integer math, e.g. a 1080 px wide screen
		// gives 1080 * 431 / 960 = 484.
		para.height = AppContext.getInstance().getScreenWidth() * 431 / 960;

		iv_right1 = (ImageView) findViewById(R.id.iv_right1);
		iv_right1.setImageResource(R.drawable.ic_dub_ac);

		((TextView) findViewById(R.id.head_title)).setText(articleName);
		findViewById(R.id.action_bar_back).setOnClickListener(this);

		iv_play = findViewById(R.id.iv_play);

		ll_load = findViewById(R.id.ll_load);
		progress_bar = (RoundProgressBar) findViewById(R.id.progress_bar);
		mListView = (ListView) findViewById(R.id.base_list);

		// Over-scroll mode is set only when the SDK level is above 10.
		if(Build.VERSION.SDK_INT>10)
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mInfofAdapter = new DubAdapter();
		mListView.setAdapter(mInfofAdapter);
		// Any touch on the list pauses playback; returning false lets the list still scroll and
		// receive clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pausePlayer();
				return false;
			}
		});

		findViewById(R.id.btn_dub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying()) {
					pausePlayer();
				} else {
					// With no player yet, or a loaded source that differs from mediaUrl, playback
					// restarts from the first line; otherwise it resumes at the current index.
					if (mMediaPlayer == null || TextUtils.equals(mediaUrl, videoPath) == false) {
						mCurDubSrtIndex = 0;
						playSrt();
					} else
						playSrt();
				}
			}
		});

	}

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28 px.
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	private void initData() {

		/** 获取对话列表 */
		AppContext.getInstance().DialogListGet(dialogId, new OperationResponseHandler(this, false) {

			@Override
			public void onSuccess(int status, String content) throws Exception {

				// The response carries the audio address in "url" and the subtitle lines as a JSON
				// array in "list".
				JSONObject result = JSON.parseObject(content);
				mediaUrl = result.getString("url");

				mSysData.clear();
				mSysData.addAll(JSON.parseArray(result.getString("list"), DubSrt.class));

				// Orders lines by their sort field so list positions follow the dialog order.
				Collections.sort(mSysData, new Comparator<DubSrt>() {
					@Override
					public int compare(DubSrt lhs, DubSrt rhs) {
						return lhs.sort.compareTo(rhs.sort);
					}
				});

				// A timing parse failure only shows a toast; the lines are still listed, but
				// playback may not match them.
				try {
					DubSrt.parseSrt(mSysData);
				} catch (Exception e) {
					Toast.makeText(DubArticleActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();
				}

				mapUser.clear();
				mDubUserList.clear();
				mDubUserList.add(new DubUser(ALL_BODY_ID, ALL_BODY));
				for (DubSrt e : mSysData) {
					// Lines without a role id are treated as narration.
					if (TextUtils.isEmpty(e.drgid)) {
						e.drgid = NO_BODY_ID;
					}

					DubUser user = AppContext.getDubRolesMap().get(e.drgid);
					// Role ids missing from the shared map fall back to a narrator user, which is
					// cached under NO_BODY_ID for later narration lookups.
					if (user == null) {
						user = new DubUser(NO_BODY_ID, NO_BODY);
						AppContext.getDubRolesMap().put(NO_BODY_ID, user);
					}

					// The narrator is never added to the role list, and duplicates are skipped
					// according to DubUser equality.
					if (!mDubUserList.contains(user) && !TextUtils.equals(user.gid, NO_BODY_ID))
						mDubUserList.add(user);
					e.mDubUser = user;

					if (mapUser.containsKey(e.mDubUser)) {
						ArrayList<DubSrt> list = mapUser.get(e.mDubUser);
						list.add(e);
					} else {
						ArrayList<DubSrt> mData = new ArrayList<DubSrt>();
						mData.add(e);
						mapUser.put(user, mData);
					}

				}

				// The cards are shown before the audio download starts, while ll_load still covers
				// the player.
				mInfofAdapter.notifyDataSetChanged();
				// Download progress drives the round bar; on completion mediaUrl switches to the
				// local file and the loading overlay is hidden.
				new DownloadCtrl(DubArticleActivity.this, new DownloadCtrl.OnDownloadFinishListener() {
					@Override
					public void audioDownloadProgress(long percent) {
						progress_bar.setProgress((int) percent);
					}

					@Override
					public void allDownloadComplete(String audioPath) {
						mediaUrl = audioPath;
						ll_load.setVisibility(View.GONE);

					}
				}).downloadAudioFile(mediaUrl);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 卡片
	 */
	class DubAdapter extends BaseAdapter {
		protected LayoutInflater listContainer = null;

		public DubAdapter() {
			listContainer = LayoutInflater.from(DubArticleActivity.this);
		}

		public int getCount() {
			return mSysData == null ? 0 : mSysData.size();
		}

		@Override
		public DubSrt getItem(int position) {
			return mSysData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a recycled row reuses the child views cached in its tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_dub_learn, null);

				viewHolder.ll_aside = convertView.findViewById(R.id.ll_aside);
				viewHolder.iv_aside = (ImageView) convertView.findViewById(R.id.iv_aside);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_aside = (TextView) convertView.findViewById(R.id.tv_aside);
				viewHolder.ll_role = convertView.findViewById(R.id.ll_role);
				viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.srt_tv = (TextView) convertView.findViewById(R.id.srt_tv);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final DubSrt e = mSysData.get(position);

			// Both layouts are hidden first because a recycled row may still show the other
			// layout.
			viewHolder.ll_aside.setVisibility(View.GONE);
			viewHolder.ll_role.setVisibility(View.GONE);

			// Narration rows show only the Chinese caption in the aside layout; role rows show the
			// English and Chinese captions on two lines. Selection follows isPlay to highlight the
			// playing line.
			if (e.mDubUser != null && TextUtils.equals(e.mDubUser.gid, NO_BODY_ID)) {

				viewHolder.ll_aside.setVisibility(View.VISIBLE);
				viewHolder.tv_aside.setSelected(e.isPlay);
				imageLoader.displayImage(e.mDubUser.picture, viewHolder.iv_aside, avatorOptions);
				viewHolder.tv_name.setText(e.mDubUser.name);
				viewHolder.tv_aside.setText(e.cn_caption);

			} else {

				viewHolder.ll_role.setVisibility(View.VISIBLE);
				viewHolder.srt_tv.setSelected(e.isPlay);
				if (e.mDubUser != null) {
					imageLoader.displayImage(e.mDubUser.picture, viewHolder.item_icon, avatorOptions);
					viewHolder.item_name.setText(e.mDubUser.name);
				}
				viewHolder.srt_tv.setText(String.format("%s\n%s", e.en_caption, e.cn_caption));
			}

			// Tapping a card makes it the current line and plays that card.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurDubSrtIndex = position;
					playCardSrt();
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
	public void onUpdateing(long percent) {
	}

	@SuppressLint("NewApi")
	@Override
	public DubSrt getCurDubSrtItem(int curPosition) {
		// Wraps the position into range, e.g. with 5 lines, position 7 gives index 2.
		mCurDubSrtIndex = curPosition % mInfofAdapter.getCount();

		// Clears every highlight so that only the current line stays marked.
		for (int i = 0; i < mInfofAdapter.getCount(); i++) {
			mInfofAdapter.getItem(i).isPlay = false;
		}

		final DubSrt srt = mInfofAdapter.getItem(mCurDubSrtIndex);
		srt.isPlay = true;

		// Adapter refresh and scrolling run on the UI thread, so this method works when called
		// from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInfofAdapter.notifyDataSetChanged();

				// Posted so the scroll runs after the refresh, bringing the current line to the
				// top.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.smoothScrollToPositionFromTop(mCurDubSrtIndex, 0);
					}
				});
			}
		});

		return srt;
	}

	@Override
	public void onSeekBarPlayer(int max, int progress) {
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown, so no event arrives after the activity is gone.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void startMediaPlayer() {
		// Marks the play button as playing.
		iv_play.setSelected(true);
	}

	@Override
	public void pauseMediaPlayer() {
		iv_play.setSelected(false);
	}

	@Override
	public void OnCompletionMediaPlayer() {
	}

	/**
	 * EventBus calls methods with this name on the main thread, so calling finish here is allowed;
	 * a successful dub upload closes this screen.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case UploadDubSuccess:
			finish();
			break;

		default:
			break;
		}
	}

}
