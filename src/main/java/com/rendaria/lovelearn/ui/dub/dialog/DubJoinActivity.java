/*
 * Screen for dubbing one dialog: it loads the dialog's subtitle lines and audio URL, shows one
 * swipeable card per spoken line, and lets the user hold a button to record each line. initData
 * fetches and sorts the lines, tags narration, builds the role list, then runs mFilter to pick the
 * lines that become cards in mFilterList; the adapter, the done counter and the record controls
 * all read that list. Swiping pauses playback, and when the pager settles it replays the new
 * card's line. Releasing the record button stops capture, refreshes the count and calls
 * playCardRecord on the new file. Once every card has a file, preview opens the upload screen, and
 * an UploadDubSuccess event closes this one.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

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
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.DownloadCtrl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;

@SuppressLint("InflateParams")
public class DubJoinActivity extends BaseMediaPlayActivity implements View.OnClickListener, AudioStreamManager.OnRecordTickListener, LoveLearnSyncImg {

    protected AudioStreamManager mAudioStreamManager;
    protected RecyclerViewPager mDialogCardsView;
    private DialogCardsAdapter mDialogCardsAdapter;
    private ImageButton mBtnVoiceRecord;
    private TextView btn_preview;

    /**
     * Every line from the server, narration included, sorted by sort; this full set goes to the
     * upload screen.
     */
    protected ArrayList<DubSrt> mSysData = new ArrayList<DubSrt>();
    private ArrayList<DubUser> mDubUserList = new ArrayList<DubUser>();
    /**
     * Only lines with a role (non-empty drgid); narration never becomes a card.
     */
    protected List<DubSrt> listItems = new ArrayList<DubSrt>();

    /**
     * The lines shown as cards, refilled by mFilter.publishResults; card positions index into this
     * list.
     */
    private List<DubSrt> mFilterList = new ArrayList<DubSrt>();

    private int dubType;

    private String roleDubId;
    private String userDubId;
    private String dialogId;
    private String articleName;
    private String explain;

    private int card_padding, card_width;
    private View ll_voice_record;
    private TextView tv_index;

    public final static String NO_BODY = "旁白";
    public final static String ALL_BODY = "全部";
    /**
     * The IDs are the decimal text of each label's String.hashCode. That value is fixed by the
     * Java spec, so the IDs match on every run and cannot clash with an empty drgid.
     */
    public final static String NO_BODY_ID = "" + NO_BODY.hashCode();
    public final static String ALL_BODY_ID = "" + ALL_BODY.hashCode();

    /**
     * Role whose lines may be recorded. At ALL_BODY_ID, showVoiceRecord shows the record panel on
     * every card.
     */
    private String CUR_BODY_ID = ALL_BODY_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_dub_join);

        // Extras from the launching screen; roleDubId chooses the role that mFilter keeps, and the
        // rest are passed through to the upload screen.
        dubType = getIntent().getIntExtra("dubType", 0);
        roleDubId = getIntent().getStringExtra("roleDubId");
        userDubId = getIntent().getStringExtra("userDubId");
        dialogId = getIntent().getStringExtra("dialogId");
        articleName = getIntent().getStringExtra("articleName");
        explain = getIntent().getStringExtra("explain");

        card_padding = AppContext.getImagesPixels(R.dimen.ll_dub_card_padding);
        // Card width is the screen width less the padding on both sides: a 1080px screen with 40px
        // padding gives 1000px cards. CardViewHolder reads both values, so they must be set before
        // any card is bound.
        card_width = AppContext.getInstance().getScreenWidth() - card_padding * 2;

        initView();
        initData();
    }

    private void initView() {

        mAudioStreamManager = AudioStreamManager.getInstance();
        mAudioStreamManager.setOnRecordTickListener(this);

        ((TextView) findViewById(R.id.head_title)).setText(articleName);

        findViewById(R.id.action_bar_back).setOnClickListener(this);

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

        // 监听
        mDialogCardsView.initListener();

        // 监听页面滚动
        mDialogCardsView.addOnReScrollListener(new RecyclerViewPager.OnReScrollListener() {

            @Override
            public void onScrolled() {

                // Pauses while the user drags, so a line never keeps playing under a card that is
                // leaving.
                if (isPlaying()) {
                    pausePlayer();
                }
            }

            @Override
            public void onScrollEnd() {

                // Runs once the pager settles on a page, so the line is replayed only for the card
                // that ends up visible.
                onSwitchDialogCard();
            }

        });

    }

    /**
     * Counts the cards whose recording file exists and shows "done/total". The preview button is
     * marked selected, which onClick treats as ready to upload, only when every card has a file.
     * An empty mFilterList counts as complete (0 == 0).
     */
    public void showFinish() {

        btn_preview.setSelected(false);

        int finishSize = 0;
        for (DubSrt e : mFilterList) {

            if (FileUtils.checkFilePathExists(e.getRecordFilePath())) {
                finishSize++;
            }
        }

        tv_index.setText(String.format("%s/%s", finishSize, mFilterList.size()));
        if (finishSize == mFilterList.size()) {

            btn_preview.setSelected(true);
            btn_preview.setText("预览");
        }

        showVoiceRecord();
    }

    private void showVoiceRecord() {

        // Before the cards are first laid out the pager reports -1: the first card.
        int curIdex = Math.max(0, mDialogCardsView.getCurrentPosition());

        if (mFilterList.size() > curIdex) {

            DubSrt e = mFilterList.get(curIdex);

            // An existing file switches the button to its retry image, so the user can see that
            // recording again replaces the take.
            if (FileUtils.checkFilePathExists(e.getRecordFilePath())) {
                mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin_retry);
            } else {
                mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin);
            }

            if (TextUtils.equals(CUR_BODY_ID, ALL_BODY_ID) || TextUtils.equals(CUR_BODY_ID, e.drgid)) {

                ll_voice_record.setVisibility(View.VISIBLE);

            } else {

                ll_voice_record.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onSwitchDialogCard() {

        // Copies the pager position into the inherited mCurDubSrtIndex before playCardSrt, which
        // plays the line at that index.
        final int curIdex = mDialogCardsView.getCurrentPosition();

        mCurDubSrtIndex = curIdex;

        playCardSrt();
        showVoiceRecord();
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.0 gives 20.5, truncated to 20; at density
     * 1.5, 15.5 becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initData() {

        AppContext.getInstance().DialogListGet(dialogId, new OperationResponseHandler(this, true) {

            @Override
            public void onSuccess(int statusCode, String responseString) throws Exception {

                JSONObject root = JSON.parseObject(responseString);
                // Starts as the remote URL. allDownloadComplete replaces it with the local path
                // once the file is downloaded.
                mediaUrl = root.getString("url");

                // 解析字幕
                mSysData.clear();
                // The list field is itself a JSON string, so it is parsed a second time into
                // DubSrt objects.
                mSysData.addAll(JSON.parseArray(root.getString("list"), DubSrt.class));

                // 排序
                Collections.sort(mSysData, new Comparator<DubSrt>() {
                    @Override
                    public int compare(DubSrt obj, DubSrt obj2) {
                        return obj.sort.compareTo(obj2.sort);
                    }
                });

                try {
                    // A bad time string only costs timing: the toast warns, and the lines are
                    // still shown.
                    DubSrt.parseSrt(mSysData);

                } catch (Exception e) {

                    Toast.makeText(DubJoinActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();

                }

                // 初始化播放列表和开始播放
                listItems.clear();

                mDubUserList.clear();
                // The role list always begins with the "all" entry; after it, each role is added
                // once, in the order it first appears.
                mDubUserList.add(new DubUser(ALL_BODY_ID, ALL_BODY));

                for (DubSrt e : mSysData) {

                    // Empty drgid marks narration. It gets NO_BODY_ID so the role lookup and the
                    // role filter can match it, and it stays out of listItems.
                    if (TextUtils.isEmpty(e.drgid)) {

                        // 旁白
                        e.drgid = NO_BODY_ID;

                    } else {

                        listItems.add(e);
                    }

                    DubUser user = AppContext.getDubRolesMap().get(e.drgid);
                    // Any drgid with no entry in the shared roles map, narration or not, is given
                    // a narration user. That user is stored under NO_BODY_ID, so later narration
                    // lookups find it.
                    if (user == null) {

                        user = new DubUser(NO_BODY_ID, NO_BODY);

                        // 设置旁白
                        AppContext.getDubRolesMap().put(NO_BODY_ID, user);

                    }

                    // Narration never enters the role list. Duplicates are skipped through
                    // contains, so a role with many lines appears once.
                    if (!mDubUserList.contains(user) && !TextUtils.equals(user.gid, NO_BODY_ID)) {
                        mDubUserList.add(user);
                    }

                    e.mDubUser = user;

                }

                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. mFilterList may therefore still hold its old contents when the lines
                // below run; publishResults refreshes the adapter again when the result arrives.
                mFilter.filter(roleDubId);

                DownloadCtrl mDownloadProgress = new DownloadCtrl(DubJoinActivity.this, new DownloadCtrl.OnDownloadFinishListener() {

                    @Override
                    public void audioDownloadProgress(long progress) {

                    }

                    @Override
                    public void allDownloadComplete(String mediaPath) {

                        mediaUrl = mediaPath;
                    }
                });

                mDownloadProgress.downloadAudioFile(mediaUrl);

                mDialogCardsAdapter.notifyDataSetChanged();

                playRole(0);
            }

        });

    }

    Filter mFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Keeps the role lines whose drgid equals the constraint. If roleDubId matches no
            // line, tempList stays empty and every role line is kept instead.
            List<DubSrt> tempList = new ArrayList<DubSrt>();

            String charSequence = constraint.toString();

            for (DubSrt e : listItems) {

                if (TextUtils.equals(e.drgid, charSequence)) {

                    tempList.add(e);
                }
            }

            if (tempList.size() == 0) {
                tempList.addAll(listItems);
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = tempList;
            filterResults.count = tempList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charsequence, FilterResults filterResults) {

            mFilterList.clear();
            // Cleared and refilled in place instead of replaced, because the adapter and other
            // methods hold on to this list.
            mFilterList.addAll((List<DubSrt>) filterResults.values);

            // The done counter and record controls are refreshed only when there are cards to
            // describe.
            if (filterResults.count > 0) {
                showFinish();
            }

            mDialogCardsAdapter.notifyDataSetChanged();
        }

    };

    private void playRole(int index) {

        mCurDubSrtIndex = index;

        playCardSrt();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_preview:

                // Selected means showFinish found a recording for every card. In that case every
                // line and role goes to the upload screen.
                if (btn_preview.isSelected()) {

                    UIHelper.showDubUpload(this, false, dubType, "", userDubId, roleDubId, dialogId, mediaUrl, explain, mSysData, mDubUserList);

                } else if (mDialogCardsAdapter.getItemCount() > 0) {

                    int curIdex = mDialogCardsView.getCurrentPosition();

                    // Searches forward from the card after the current one for the first card
                    // without a recording. With 5 cards and card 4 shown, the search starts at 0;
                    // with card 1 shown, it checks 2 to 4 only and does not wrap back to 0 or 1.
                    for (int i = (curIdex + 1) % mDialogCardsAdapter.getItemCount(); i < mFilterList.size(); i++) {

                        DubSrt ds = mFilterList.get(i);

                        if (!FileUtils.checkFilePathExists(ds.getRecordFilePath())) {
                            smoothScrollTo(i);
                            break;
                        }
                    }
                }

                break;

            case R.id.action_bar_back:
                // No break here, but the default case right after it only breaks.
                finish();

            default:
                break;
        }
    }

    private void smoothScrollTo(final int intdex) {

        // Posting defers the scroll until the pager has finished its current layout pass.
        mDialogCardsView.post(new Runnable() {

            @Override
            public void run() {

                mDialogCardsView.smoothScrollToPosition(intdex);
            }
        });

    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public View ll_root;
        public TextView card_progress;
        public TextView tv_en;
        public TextView tv_zh;
        public TextView ori_time;
        public View card_replay;
        public AudioPlayButton record;
        public View playing_role;
        public ImageView role_photo;

        public CardViewHolder(View v) {
            super(v);
            ll_root = v.findViewById(R.id.ll_root);
            playing_role = v.findViewById(R.id.card_ops_playing_role);
            role_photo = (ImageView) v.findViewById(R.id.role_photo);
            card_progress = (TextView) v.findViewById(R.id.course_dialog_card_progress);
            tv_en = (TextView) v.findViewById(R.id.course_dialog_card_en);
            tv_zh = (TextView) v.findViewById(R.id.course_dialog_card_zh);
            ori_time = (TextView) v.findViewById(R.id.course_dialog_card_ori_time);
            card_replay = v.findViewById(R.id.course_dialog_card_replay);
            record = (AudioPlayButton) v.findViewById(R.id.course_dialog_card_play_record);

            // Every card gets the padded screen width, so the pager shows exactly one card per
            // page.
            ll_root.getLayoutParams().width = card_width;
            playing_role.getLayoutParams().width = card_width - card_padding;

        }
    }

    public class DialogCardsAdapter extends RecyclerView.Adapter<CardViewHolder> {

        public DialogCardsAdapter() {
            // Stable IDs are the positions (see getItemId), so an item's ID changes whenever
            // mFilterList is refilled.
            setHasStableIds(true);
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_dialog_card, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CardViewHolder vh, final int position) {
            final DubSrt e = mFilterList.get(position);

            // Shows the 1-based place among the cards: position 0 of 5 reads "1/5".
            vh.card_progress.setText(String.format("%s/%s", position + 1, mFilterList.size()));
            vh.tv_zh.setText(e.cn_caption);
            vh.tv_en.setText(e.en_caption);

            // getTimeLen is in milliseconds: 2500 shows as "2.5".
            vh.ori_time.setText(String.format("原音用时%ss", e.getTimeLen() / 1000f));

            if (e.mDubUser != null) {
                imageLoader.displayImage(e.mDubUser.picture, vh.role_photo, roleOptions);
            }


            vh.record.setDuration(e.timeRecordLen);

            vh.record.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Sets the inherited index before playback, so the tapped card becomes the
                    // current one even if it is not the page in view.
                    mCurDubSrtIndex = position;
                    playCardRecord(e.getRecordFilePath());
                }
            });

            vh.card_replay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    mCurDubSrtIndex = position;
                    playCardSrt();
                }
            });

        }


        @Override
        public int getItemCount() {

            return mFilterList.size();
        }

        public DubSrt getItem(int position) {

            // Positions outside the list, such as -1 before the pager has laid out, give null
            // instead of throwing.
            return position >= 0 && position < mFilterList.size() ? mFilterList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
    }

    class OnRecorderBtnTouchListener implements View.OnTouchListener {

        /**
         * Becomes true while the finger is outside the button; on release it chooses cancelGather
         * over stopGather.
         */
        private boolean isApplyAbort;
        private Rect recordBtnRect;
        boolean isAborting = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Pauses on every touch event, so playback never runs while a take is being recorded.
            pausePlayer();

            if (!isAborting) {

                // The button's screen bounds are measured on the first touch and cached; they are
                // compared with the raw (screen) touch coordinates.
                if (recordBtnRect == null) {

                    final int[] loc = new int[2];
                    v.getLocationOnScreen(loc);

                    recordBtnRect = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1]
                            + v.getHeight());
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    isApplyAbort = false;

                    // Recording is tied to the line of the card in view when the finger goes down.
                    DubSrt dialogItem = mDialogCardsAdapter.getItem(mDialogCardsView.getCurrentPosition());

                    mAudioStreamManager.startGather(dialogItem);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // 如果初始化触摸点超出
                    if (recordBtnRect.contains((int) event.getRawX(), (int) event.getRawY())) {

                        isApplyAbort = false;

                    } else {

                        isApplyAbort = true;
                        // Sliding off the button only arms the cancel and shows the cancel image.
                        // Moving back inside clears the flag, but the image is left as it is.
                        mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_cancle);

                    }

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                    if (isApplyAbort) {

                        mAudioStreamManager.cancelGather();
                        mBtnVoiceRecord.setBackgroundResource(R.drawable.btn_study_record_begin);

                    } else {
                        mAudioStreamManager.stopGather();

                        // showFinish runs after stopGather, so the done counter and retry image
                        // see the new file.
                        showFinish();

                        stopGatherplayCardRecord();
                    }
                }
            }

            // Returning false lets the button's own touch handling, such as its pressed state, run
            // as well.
            return false;
        }

    }

    /**
     * Plays the take just recorded for the current card. If the pager gives no valid card, getItem
     * returns null and nothing plays.
     */
    private void stopGatherplayCardRecord() {

        final int curIdex = mDialogCardsView.getCurrentPosition();
        mCurDubSrtIndex = curIdex;
        DubSrt e = mDialogCardsAdapter.getItem(mCurDubSrtIndex);
        if (e != null) {
            playCardRecord(e.getRecordFilePath());
        }

    }

    @Override
    public void onUpdateing(final long duration) {

        // Record ticks are posted to the UI thread because they update the current card's view.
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

        if (index != mDialogCardsAdapter.getItemCount()) {

            mCurDubSrtIndex = index % mDialogCardsAdapter.getItemCount();
            item = mDialogCardsAdapter.getItem(mCurDubSrtIndex);

        }

        return item;

    }

    @Override
    public void onSeekBarPlayer(int max, int duration) {

        // Runs only while a recording is playing (mPlaySrt false), not the original line.
        if (!mPlaySrt) {

            try {
                CardViewHolder vh = (CardViewHolder) mDialogCardsView.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());
                // Integer division drops the milliseconds before the float step: 2345 gives 23,
                // then 2.3.
                vh.record.getDurationText().setText("  " + duration / 100 / 10.0f);

                // Integer division, then the image cycles every 500ms: 2345ms gives step 4, and 4
                // % 3 = 1 selects the second image.
                float step = duration / 500;
                if (step % 3 == 0) {
                    vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_1);
                } else if (step % 3 == 1) {
                    vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_2);
                } else {
                    vh.record.getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_3);
                }

            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters before finishing, so no upload event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);

        // Recordings last only for this screen: each role line's file is deleted on exit.
        for (DubSrt e : listItems) {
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

        try {

            // A card that is not laid out has no holder; the empty catch absorbs the failure.
            CardViewHolder vh = (CardViewHolder) mDialogCardsView.findViewHolderForAdapterPosition(mDialogCardsView.getCurrentPosition());

            vh.record.showAsRecorded();
        } catch (Exception e) {

        }

    }

    /**
     * EventBus calls this on the main thread, so finish() is called directly.
     */
    public void onEventMainThread(AppActionEvent e) {

        switch (e.eventType) {
            case UploadDubSuccess:

                finish();

                break;
        }

    }

}
