/*
 * Shows one picture book as a swipeable pager of page fragments and drives tap-to-read, continuous
 * reading and record-and-compare on the current page. BookInitTask loads the book for the gid
 * passed in the Intent and reports back through OnStartUnZip, OnZipProgress, OnStartLoadData and
 * initTaskDone, which fills pageList and refreshes the adapter. Each visible page calls back into
 * toBookPageIndex, and every page change is saved to the download database as the book's resume
 * position; a book that is not fully downloaded is capped at ten pages. The static flags
 * readChinese and isOnClickRead are shared with the inner fragments and the base player, and the
 * static requestMap keeps one download per URL at a time.
 */
package com.rendaria.lovelearn.ui.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.geniusgithub.mediaplayer.util.FileHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.bean.BookPage;
import com.rendaria.lovelearn.bean.BookPageItem;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.book.download.DownloadService;
import com.rendaria.lovelearn.widget.HackyViewPager;
import com.rendaria.lovelearn.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Executor;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.dialog.SimpleAlertDialog;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 绘本内框阅读页
 */
public class BookReadActivity extends BaseAudioRecordActivity implements OnClickReadBookListener, View.OnClickListener, ViewPager.OnPageChangeListener,
        SimpleAlertDialog.onButtonClick, BookInitTask.InitTaskCallBack {
    /*是否是要显示中文*/
    public static boolean readChinese = false;
    /*判断是否可以点击阅读 主要作用 跟读或者翻页时不能点击播放*/
    public static boolean isOnClickRead = true;


    /*
     * 处理当前要阅读的绘本 判断当前要处理的图片是否在 请求的队列中，如果在则，如果未在则添加 请求完成时移除
     */
    private static HashMap<String, RequestParams> requestMap = new HashMap<String, RequestParams>();

    /*绘本 gid */
    private String gid;
    //-------内容显示------------
    /*进度条布局*/
    private ProgressBar data_progressBar;
    /**
     * Circular bar for the unzip step; OnZipProgress sets its maximum and then its progress.
     */
    private RoundProgressBar zip_progressBar;
    private HackyViewPager mViewPager;
    private BookReadPagerAdapter mAdapter;

    //-------阅读控制布局------------
    private View ll_read_foot1, ll_read_foot2, ll_read_foot3;
    /**
     * The three footers are exclusive: foot1 is the default bar, onClickReRead swaps in foot2,
     * rePlayModel moves from foot2 to foot3 once a sentence plays, and either cancel button
     * returns to foot1.
     */
    private View ll_read_lang, ll_read_record, ll_read_contrast, ll_read_re, ll_read_record_re;
    /*当前页数*/
    private TextView cur_pagenum;
    /*左右翻页*/
    private View ll_pr_page, ll_next_page;

    /*连续阅读*/
    private View ll_read_through;
    /* 目录显示*/
    private View ll_read_directory;

    /*绘本列表，绘本页列表*/
    private ArrayList<BookPage> pageList = new ArrayList<BookPage>();

    /*绘本信息*/
    private BookInfo mBookInfo;

    /*当前阅读页码，可能会和当Viewpager的currentItem不一样，所以需要把当前阅读页设定标准*/
    private int currentPageNumber = 1;
    /*总页数*/
    private int totalPageNumber = 1;
    /*体验绘本到第10页*/
    private final int freePageNumber = 10;
    /*当前绘本页点击的位置 播放语音时使用*/
    @SuppressLint("UseSparseArrays")
    private Map<Integer, BookPageItem> mCurPageItemMap = new HashMap<Integer, BookPageItem>();
    /*连续阅读时的控制*/
    private ArrayList<MediaItem> mediaList = new ArrayList<MediaItem>();

    /**
     * Taken when the activity object is built; onDestroy reports the span from here to destruction
     * as reading time.
     */
    private Date startDate = new Date();//开始时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are inner fragments that the book loads again, so saved pages are not restored.
        super.onCreate(null);
        // initIntentData must run before initView, because initView ends by starting BookInitTask
        // with gid.
        setContentView(R.layout.activity_book_read);
        initIntentData();
        initView();
    }

    /**
     * 初始化Intent过来的数据
     */
    private void initIntentData() {
        // These flags are static, so they outlive a previous activity instance; resetting them
        // stops an old Chinese-mode or continuous-reading state from leaking into a new book.
        readChinese = false;
        isOnClickRead = true;
        // gid may be null when the extra is missing; it is still passed to BookInitTask and to the
        // reading-time report.
        gid = getIntent().getStringExtra("gid");
    }

    /**
     * 初始化布局
     */
    private void initView() {
        /*加载数据的 悬停 进度条*/
        data_progressBar = (ProgressBar) findViewById(R.id.data_progressBar);
        // Both bars stay hidden until the init task reports the unzip or data-loading phase.
        data_progressBar.setVisibility(View.GONE);
        /*解压的 悬停 进度条*/
        zip_progressBar = (RoundProgressBar) findViewById(R.id.zip_progressBar);
        zip_progressBar.setVisibility(View.GONE);

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mAdapter = new BookReadPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With saving off, the pager does not restore its old position; the start page always
        // comes from the book's saved remPageNum in initTaskDone.
        mViewPager.setSaveEnabled(false);
        mViewPager.addOnPageChangeListener(this);

        //-------阅读控制布局------------
        ll_read_foot1 = findViewById(R.id.ll_read_foot1);
        ll_read_foot2 = findViewById(R.id.ll_read_foot2);
        ll_read_foot3 = findViewById(R.id.ll_read_foot3);
        // Only the default footer is visible at start.
        ll_read_foot2.setVisibility(View.GONE);
        ll_read_foot3.setVisibility(View.GONE);

        cur_pagenum = (TextView) findViewById(R.id.cur_pagenum);//当前页数；

        ll_read_lang = findViewById(R.id.ll_read_lang);//中英文
        ll_read_record_re = findViewById(R.id.ll_read_record_re);//跟录
        ll_read_record = findViewById(R.id.ll_read_record);//录音
        ll_read_contrast = findViewById(R.id.ll_read_contrast);//对比

        ll_read_lang.setOnClickListener(this);
        ll_read_record_re.setOnClickListener(this);
        ll_read_record.setOnClickListener(this);
        ll_read_contrast.setOnClickListener(this);

        // Both cancel buttons share one case in onClick and return the footer to its default
        // state.
        findViewById(R.id.ll_read_cancel).setOnClickListener(this);//ll_read取消 录音和对比状态下
        findViewById(R.id.ll_read_cancel2).setOnClickListener(this);//ll_read_跟录跟录状态下
        findViewById(R.id.ll_read_back).setOnClickListener(this);//左上角
        ll_read_re = findViewById(R.id.ll_read_re);//重录
        ll_read_re.setOnClickListener(this);

        ll_read_directory = findViewById(R.id.ll_read_directory);//目录
        ll_read_directory.setOnClickListener(this);

        ll_read_through = findViewById(R.id.ll_read_through);//连续阅读
        ll_read_through.setOnClickListener(this);

        ll_pr_page = findViewById(R.id.ll_pr_page); //前一页
        ll_pr_page.setOnClickListener(this);
        ll_next_page = findViewById(R.id.ll_next_page);//后一页
        ll_next_page.setOnClickListener(this);
        //-----------------------------
        initBookData();
    }

    /**
     * 初始化绘本数据
     */
    private void initBookData() {
        // The gid travels as a one-element varargs array; the task calls back into this activity
        // through InitTaskCallBack.
        BookInitTask initTask = new BookInitTask(this);
        String[] gidArray = {gid};
        initTask.execute(gidArray);
    }

    /**
     * 开始解压
     */
    @Override
    public void OnStartUnZip() {
        // Posted to the UI thread because the view must be changed there and this callback may
        // arrive from the task's worker side.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zip_progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 开始 加载 初始化阅读资源
     */

    @Override
    public void OnStartLoadData() {
        // The data bar replaces the unzip bar, so only one overlay shows at a time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data_progressBar.setVisibility(View.VISIBLE);
                zip_progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 解压时更新进步条
     */
    @Override
    public void OnZipProgress(Integer... values) {
        // Two or more values set the maximum from values[1]; one value sets the progress from
        // values[0]. For example (0, 250) makes the bar 250 long and a later (120) fills it about
        // halfway. Needs at least one value, and it touches the view directly, so it must be
        // called on the UI thread.
        if (values.length > 1) {
            int max = values[1];
            zip_progressBar.setMax(max);
        } else {
            int progress = values[0];
            zip_progressBar.setProgress(progress);
        }
    }

    /**
     * 初始化完成
     *
     * @param pages 返回的值
     */
    @Override
    public void initTaskDone(BookInfo book, ArrayList<BookPage> pages, String message) {
        // Both overlays are hidden whether loading succeeded or failed.
        data_progressBar.setVisibility(View.GONE);
        zip_progressBar.setVisibility(View.GONE);
        // A null page list means failure: the task's message is toasted and the activity closes.
        // When pages is non-null, book must be too, since remPageNum is read from it.
        if (pages != null) {
            mBookInfo = book;
            pageList.clear();
            pageList.addAll(pages);
            // With an empty list totalPageNumber becomes 0 and the adapter shows no pages.
            totalPageNumber = pageList.size();
            mAdapter.notifyDataSetChanged();
            // remPageNum is a zero-based pager index, as written by onPageSelected.
            scrollCurrentItem(mBookInfo.remPageNum);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Dispatches every footer, navigation and record button by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_read_back:
                onBackPressed();
                break;
            case R.id.ll_read_directory://目录
                // Jumps to pager item 1, and only when the book has at least three pages.
                if (mAdapter.getCount() > 2) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.ll_read_through://连续阅读
                onClickReadThrough();
                break;
            case R.id.ll_pr_page://前一页
                // currentPageNumber is one-based, so the pager index is one less: on 4/12,
                // previous makes it 3 and shows item 2. The newly visible fragment then sets
                // currentPageNumber again through toBookPageIndex.
                if (currentPageNumber > 1) {
                    currentPageNumber--;
                    mViewPager.setCurrentItem(currentPageNumber - 1);
                }
                break;
            case R.id.ll_next_page://后一页
                // Stops at the last page: on 12/12 nothing happens.
                if (currentPageNumber < totalPageNumber) {
                    currentPageNumber++;
                    mViewPager.setCurrentItem(currentPageNumber - 1);
                }
                break;
            case R.id.ll_read_re://重录
                onClickReRead();
                break;
            case R.id.ll_read_lang:
                // The new language state is the inverse of the button's selection; changeEnOrCh
                // only updates an already-built continuous-reading queue, while taps read
                // readChinese when they play.
                readChinese = !ll_read_lang.isSelected();
                ll_read_lang.setSelected(readChinese);
                changeEnOrCh();
                break;
            case R.id.ll_read_cancel://取消
            case R.id.ll_read_cancel2:
                ll_read_foot1.setVisibility(View.VISIBLE);
                ll_read_foot2.setVisibility(View.GONE);
                ll_read_foot3.setVisibility(View.GONE);
                break;
            case R.id.ll_read_record_re://再听跟读
                // Replays attach, the resource stored by the last OnClickRead.
                playVoice(attach);
                break;
            case R.id.ll_read_record://录制
                // One button toggles recording, using the base class's isRecording flag.
                if (isRecording == false) {
                    startRecorder();
                } else {
                    stopRecorder();
                }
                break;
            case R.id.ll_read_contrast://对比 按钮重新点击设置
                playRecordVoice();
                break;
            default:
                break;
        }
    }

    /**
     * 开始录音
     */
    @Override
    protected void startRecorder() {
        super.startRecorder();
        // Runs after super so the button reflects the recording state the base class has just set.
        ll_read_record.setSelected(isRecording);
    }

    /**
     * 结束录音
     */
    @Override
    protected void stopRecorder() {
        super.stopRecorder();
        ll_read_record.setSelected(isRecording);
    }

    @Override
    protected void contrastRecordVoice(boolean isContrast) {
        // Only mirrors the compare state on the button; playback itself is handled by
        // playRecordVoice in the base class.
        ll_read_contrast.setSelected(isContrast);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 滑动页面，需要实时记录用户读到哪一页
     *
     * @param index
     */
    @Override
    public void onPageSelected(int index) {
        // Does nothing until initTaskDone has set mBookInfo.
        if (mBookInfo != null) {
            // For a trial book, any index from 10 up is sent back to index 9 (the tenth page) on a
            // later pager pass, and the purchase dialog is shown.
            if (!mBookInfo.isDownFullBook() && index >= freePageNumber) {
                scrollCurrentItem(freePageNumber - 1);
                showAlertDialog();
            }
            // The index is written into the book record and saved, so the book reopens on this
            // page.
            try {
                mBookInfo.remPageNum = index;
                DownloadService.getDownloadManager().db.update(mBookInfo);
                // Reached only if the database update did not throw; a DbException leaves the
                // result unset.
                setResult(RESULT_OK);
            } catch (DbException e) {
            }

        }
    }

    /**
     * 选择该页面，需要初始化该页面的数据。
     */
    public void toBookPageIndex(int index) {
        // currentPageNumber and the label are one-based: pager item 3 of 12 reads "4/12".
        currentPageNumber = index + 1;
        // Called from the page fragment when it becomes visible, so the counter follows swipes as
        // well as button navigation.
        cur_pagenum.setText(currentPageNumber + "/" + totalPageNumber);

        // Any tap-read audio from the previous page stops before the new page starts.
        stopPlayVoice();

        //需要判断当前是不是连续阅读
        if (ll_read_through.isSelected()) {
            //开始自动跟读播放。重新加载当前页数据    停止连读，重新开始连读
            startReadThrough();
        }

    }

    @Override
    protected void endPlayWord(int pageIndex, String wordPosition) {

    }

    //在ViewPager的消息队列中切换页面
    private void scrollCurrentItem(final int index) {
        // Posted rather than called directly so the switch runs after the pager finishes the
        // current pass, for example after notifyDataSetChanged or from inside onPageSelected.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(index);
            }
        });
    }

    /**
     * Created once and reused, so the trial limit never builds more than one dialog.
     */
    SimpleAlertDialog exitAppDialog;

    private void showAlertDialog() {
        if (exitAppDialog == null) {
            // Not cancelable, so the user must press one of the two buttons.
            exitAppDialog = new SimpleAlertDialog(this, this, "当前为免费体验版，请购买后享受完整的学习乐趣。", "购买", "取消");
            exitAppDialog.setCancelable(false);
            exitAppDialog.setCanceledOnTouchOutside(false);
        }
        // onPageSelected and OnClickReadPage can both ask for the dialog; this check stops it from
        // being shown twice.
        if (!exitAppDialog.isShowing()) {
            exitAppDialog.show();
        }
    }

    @Override
    public void onNegBtnClick() {
    }

    @Override
    public void onPosBtnClick() {
        // Returns the book to the caller in the result under key BookInfo and closes; nothing
        // happens before the book has loaded.
        if (mBookInfo != null) {
            Intent i = new Intent();
            i.putExtra("BookInfo", mBookInfo);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * 点击目录中的图片，跳转页
     *
     * @param index
     */
    @Override
    public void OnClickReadPage(int index) {
        // For a trial book, indices of 10 or more are refused here, the same limit as
        // onPageSelected.
        if (mBookInfo != null && !mBookInfo.isDownFullBook() && index >= freePageNumber) {
            showAlertDialog();
        } else {
            // index is a zero-based pager index.
            mViewPager.setCurrentItem(index);
        }
    }


    @Override
    public void OnClickRead(int pageIndex, String wordPosition, String res) {
        // Plays one resource and remembers it in attach so the listen-again button can replay it;
        // in re-record mode the footer moves on to foot3 first.
        rePlayModel();
        playVoice(pageIndex, wordPosition, res);
        attach = res;
        MobclickAgent.onEvent(BookReadActivity.this, "TapReadAction");
    }


    @Override
    public void OnClickRead(int pageIndex, String wordPosition, String enRes, String chRes) {
        rePlayModel();
        playVoice(pageIndex, wordPosition, enRes, chRes);
        // With both languages available, attach always stores the English resource, whatever
        // readChinese is.
        attach = enRes;
        MobclickAgent.onEvent(BookReadActivity.this, "TapReadAction");
    }


    /**
     * 点击语音时需要，将底部播放栏还原为初始状态。
     */
    private void rePlayModel() {
        // Acts only in re-record mode; in any other footer state it changes nothing.
        if (ll_read_foot2.getVisibility() == View.VISIBLE) {
            ll_read_foot1.setVisibility(View.GONE);
            ll_read_foot2.setVisibility(View.GONE);
            ll_read_foot3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止当前播放
     */
    @Override
    public void OnClickWaveToast() {
        // Stops the base class player only if one exists and is playing.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    private BookPageFragment getBookPageFragment() {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for that
        // position, so this finds the visible page instead of building a new one.
        return (BookPageFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    /**
     * 播放连续阅读资源时，点亮当前的单词框图。
     */
    @Override
    public void curPlayMediaInfo(int pos, MediaItem itemInfo) {
        // Highlights the box of the item now playing by looking it up in mCurPageItemMap under the
        // hash of its resource path; any exception is ignored so a failed highlight never stops
        // playback.
        try {
            BookPageFragment f = getBookPageFragment();
            if (f != null) {
                f.onClickWordAnimator(mCurPageItemMap.get(itemInfo.resInfo.res.hashCode()));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setCurrentPage() {
        // maxPageCount is the last index that continuous reading may reach: 9 for a trial book,
        // totalPageNumber - 1 for a full one.
        int maxPageCount = 9;
        if (mBookInfo != null && mBookInfo.isDownFullBook()) {
            maxPageCount = totalPageNumber - 1;
        }
        final int currentPageIndex = mViewPager.getCurrentItem();
        // For a full 12-page book, index 10 advances to 11 and index 11 stops; turning the page
        // makes the next fragment visible, and toBookPageIndex then restarts reading there.
        if (currentPageIndex < maxPageCount && ll_read_through.isSelected()) {
            int nextPage = currentPageIndex + 1;
            // Reaching the limit or an unselected read-through button ends continuous reading and
            // resets its button.
            mViewPager.setCurrentItem(nextPage);
        } else {
            stopReadThroughView();
        }
    }


    private void onClickReRead() {
        ll_read_foot1.setVisibility(View.GONE);
        ll_read_foot2.setVisibility(View.VISIBLE);
        ll_read_foot3.setVisibility(View.GONE);
        MobclickAgent.onEvent(BookReadActivity.this, "touchTapReadRereadBtn");
    }

    /**
     * 判断连续阅读按钮状态，开始连续阅读
     */
    private void onClickReadThrough() {
        // The button toggles: selected means continuous reading is on.
        if (ll_read_through.isSelected()) {
            stopReadThroughView();
        } else {
            startReadThrough();
            MobclickAgent.onEvent(BookReadActivity.this, "touchTapReadContinueBtn");
        }
    }

    /**
     * 停止阅读
     */
    private void stopReadThroughView() {
        // Clears the base player's queue and the highlight map, and turns tapping back on by
        // making isOnClickRead the inverse of the button state.
        clearPlay();
        mCurPageItemMap.clear();
        ll_read_through.setSelected(false);
        // Always true here, since the button was just unselected.
        isOnClickRead = !ll_read_through.isSelected();
    }

    /**
     * 开始阅读
     */
    private void startReadThrough() {
        // Stops any tap-read audio and any running queue before building a new one from the
        // current page.
        stopPlayVoice();
        stopReadThroughView();
        //统计当前页的音频，开始连续阅读
        int mViewPagerIndex = mViewPager.getCurrentItem();
        // Guards against a pager index with no page behind it, such as an empty book.
        if (mViewPagerIndex >= pageList.size()) {
            return;
        }
        BookPage mBookPage = pageList.get(mViewPagerIndex);
        ArrayList<BookPageItem> mList = mBookPage.list;
        mediaList.clear();
        for (int i = 0; i < mList.size(); i++) {
            BookPageItem item = mList.get(i);
            // Only audio items (type "2") with a positive sort value are queued, in the order they
            // appear in the page list.
            if (TextUtils.equals(item.type, "2") && item.sort > 0) {
                MediaItem mMediaInfo = new MediaItem();
                mMediaInfo.isLocal = true;
                mMediaInfo.resInfo.enRes = getBookFileDir() + item.getEnMp3Path();
                mMediaInfo.resInfo.chRes = getBookFileDir() + item.getChMp3Path();
                // Chinese is used only when it is selected and its file exists on disk; otherwise
                // the English path is played.
                if (!readChinese || !FileHelper.fileIsExist(mMediaInfo.resInfo.chRes)) {
                    mMediaInfo.resInfo.res = mMediaInfo.resInfo.enRes;
                } else {
                    mMediaInfo.resInfo.res = mMediaInfo.resInfo.chRes;
                }
                mediaList.add(mMediaInfo);
                // Keyed by the hash of the chosen path so curPlayMediaInfo can find the item to
                // highlight.
                mCurPageItemMap.put(mMediaInfo.resInfo.res.hashCode(), item);
            }
        }
        // With no audio items the button stays unselected and tapping stays enabled.
        if (mediaList.size() > 0) {
            ll_read_through.setSelected(true);
            refreshPlay(0, mediaList);
            isOnClickRead = !ll_read_through.isSelected();
        }
    }

    /**
     * 切换连续阅读音频的中英文资源
     */
    private void changeEnOrCh() {
        // Applies the same language rule as startReadThrough to each queued item.
        ListIterator<MediaItem> mIterator = mediaList.listIterator();
        while (mIterator.hasNext()) {
            MediaItem mediaItem = mIterator.next();
            // Falls back to English whenever the Chinese file is missing, even in Chinese mode.
            if (readChinese && FileHelper.fileIsExist(mediaItem.resInfo.chRes)) {
                mediaItem.resInfo.res = mediaItem.resInfo.chRes;
            } else {
                mediaItem.resInfo.res = mediaItem.resInfo.enRes;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Records the time between startDate and now for this gid; the response handler is an
        // empty anonymous subclass.
        super.onDestroy();
        /*下面为记录阅读时间接口*/
        AppContext.getInstance().AccRecAdd("4", gid, startDate, new Date(), new OperationResponseHandler(this, true) {});
    }

    private String getBookFileDir() {
        // Needs mBookInfo, so it can only be used after initTaskDone; the trailing slash lets
        // callers append a relative file path.
        return BookInfo.getBookSavePath() + mBookInfo.zip_path + "/";
    }

    /**
     * One book page; as an inner class it reads the activity's book directory, static flags and
     * playback methods directly.
     */
    class BookPageFragment extends Fragment implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener, LoveLearnSyncImg {
        /*下载线程数*/
        private static final int MAX_DOWNLOAD_THREAD = 2;
        private PagePhotoView mImageView;
        /**
         * Passed to every request this fragment starts, so at most two of its downloads run at
         * once.
         */
        private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD);
        private BookPage mBookPage;
        private int position;
        //----------------------
        /*失败后显示*/
        private View iv_failed;
        private View mLodingProgress;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Both values come from the adapter's getItem.
                this.mBookPage = (BookPage) bundle.getSerializable("BookPage");
                this.position = bundle.getInt("position");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the layout's root parameters are not applied.
            View view = inflater.inflate(R.layout.read_book_viewpager_item_layout, null);
            mImageView = (PagePhotoView) view.findViewById(R.id.readBookPage);//图片框
            mLodingProgress = view.findViewById(R.id.progressBar);//加载图片时的提示
            /*图片暂时初始化失败时 会显示*/
            iv_failed = view.findViewById(R.id.iv_failed);
            mImageView.setOnPhotoTapListener(this);
            mImageView.setOnViewTapListener(this);
            initBookPageData();
            return view;
        }

        /**
         * 初始化绘本图片数据
         */
        private void initBookPageData() {
            // The local image is named by the hash of the picture field and stored in the book
            // directory; a page with an empty image URL loads nothing.
            String imgUrl = mBookPage.getPageImgUrl();
            // Final because the download callbacks display this same path once the file has been
            // written.
            final String localPath = getBookFileDir() + mBookPage.picture.hashCode();
            if (!TextUtils.isEmpty(imgUrl)) {
                File pic = new File(localPath);
                // A file saved earlier is shown straight away without any network request.
                if (pic.exists()) {
                    getDisplayBitMap(localPath);
                } else {
                    //网络下载图片
                    if (!TextUtils.isEmpty(imgUrl)) {
                        // The key is the URL's hash as text, shared in requestMap with the audio
                        // downloads.
                        final String downKey = imgUrl.hashCode() + "";
                        //进存在键值对的key中，存在未下载完成
                        if (!requestMap.containsKey(downKey)) {
                            RequestParams params = new RequestParams(imgUrl);
                            // No resume and no rename, so the file lands exactly at localPath,
                            // where the next load looks for it.
                            params.setAutoResume(false);
                            params.setAutoRename(false);
                            params.setSaveFilePath(localPath);
                            params.setExecutor(executor);
                            params.setCancelFast(true);
                            x.http().get(params, new Callback.CommonCallback<File>() {

                                @Override
                                public void onSuccess(File result) {
                                    // Shows the image from the file just downloaded.
                                    getDisplayBitMap(localPath);
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnClosd) {
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {
                                    //下载结束后 需要移除hashCode，代表已经下载完成
                                    requestMap.remove(downKey);
                                }

                            });
                            // Registered so that a second request for the same image while this
                            // one runs starts no new download; onFinished removes it.
                            requestMap.put(downKey, params);
                        }
                    }
                }
            }
        }


        /**
         * The pager calls this to mark the primary page; that is how the activity learns which
         * page is on screen.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // This can run before onCreate has read the arguments, so position is read again from
            // the bundle.
            super.setUserVisibleHint(isVisibleToUser);
            //如果当前页可见
            if (isVisibleToUser) {
                // position is the adapter position, passed on to toBookPageIndex as the zero-based
                // page index.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    position = bundle.getInt("position");
                }
                toBookPageIndex(position);
            }
        }

        @Override
        public void onViewTap(View view, float x, float y) {

        }

        //点击某一处，获取坐标
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Taps are ignored while continuous reading is on, since isOnClickRead is then false.
            if (isOnClickRead) {
                //停止当前播放
                OnClickWaveToast();
                //如果 坐标在播放范围，则调动播放函数
                BookPageItem clickBook = null;
                //拆分坐标区域，可以点击的 ，只有图片或 单词
                for (int i = 0; i < mBookPage.list.size(); i++) {
                    // The first item whose area contains the tap wins; tap coordinates come from
                    // the photo view and are checked by each item.
                    BookPageItem info = mBookPage.list.get(i);
                    // Any item type can match: audio, page jump or video.
                    if (info.checkIsClickPoint(x, y)) {
                        // 如果被点击的范围，为此句话 --语音，图片，次页，存储
                        clickBook = info;
                        break;
                    }
                }
                //如果返回的不是空，则调动  单词框显示
                if (clickBook != null) {
                    // Starts the highlight now; the matching action runs 300 ms later in
                    // onClickWord.
                    onClickWordAnimator(clickBook);
                    //单词框动画显示300ms后播放音频
                    onClickWord(clickBook);
                }

            }
        }

        /**
         * Draws the item's box from its start and end points; does nothing before the view exists.
         */
        public void onClickWordAnimator(BookPageItem clickBook) {
            if (mImageView != null) {
                mImageView.onClickWordAnimator(clickBook.getStartPontX(), clickBook.getStartPontY(), clickBook.getEndPontX(), clickBook.getEndPontY());
            }
        }

        //由于动画需要300 ms亮度显示时间，故在300ms之后进行播放语音
        public void onClickWord(final BookPageItem clickBook) {
            // Handler is created on the calling thread, here the UI thread of the tap, so the
            // delayed action runs there too.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    downClickVoice(clickBook);
                }
            }, 300);
        }


        /**
         * 播放某一项音乐资源
         *
         * @param clickBook
         */
        private void downClickVoice(final BookPageItem clickBook) {
            // Type "2" plays audio, "1" jumps to a page, "3" and "4" open a video.
            String mediaType = clickBook.type;
            //音频
            if (TextUtils.equals(mediaType, "2")) {
                String chUri = getBookFileDir() + clickBook.getChMp3Path();
                String enUri = getBookFileDir() + clickBook.getEnMp3Path();
                String resUri = null;
                String netUri = null;
                // Chinese is chosen only when selected and present; otherwise the English local
                // path and its network path are used.
                if (readChinese && FileHelper.fileIsExist(chUri)) {
                    netUri = mBookPage.url + clickBook.cn_url;
                    resUri = chUri;
                } else {
                    netUri = mBookPage.url + clickBook.en_url;
                    resUri = enUri;
                }
                if (!TextUtils.isEmpty(resUri)) {
                    //如果中英文均存在，则调用两个参数的方法
                    if (FileUtils.checkFilePathExists(enUri) && FileUtils.checkFilePathExists(chUri)) {
                        // When both language files exist the two-path overload is used, and
                        // playback picks the language.
                        OnClickRead(mBookPage.getPageIndex(), clickBook.position, enUri, chUri);
                    } else if (FileUtils.checkFilePathExists(resUri)) {
                        OnClickRead(mBookPage.getPageIndex(), clickBook.position, resUri);
                    } else {
                        // Neither local file is usable, so the chosen language is downloaded to
                        // its local path and played when the download succeeds.
                        netFileDown(clickBook, resUri, netUri);
                    }
                }
            } else if (TextUtils.equals(mediaType, "1")) {//目录
                try {
                    // skip_page is treated as a zero-based pager index and goes through the trial
                    // check in OnClickReadPage; exceptions are ignored.
                    int skip_page = clickBook.skip_page;
                    OnClickReadPage(skip_page);
                } catch (Exception e) {
                }
            } else if (TextUtils.equals(mediaType, "4") || TextUtils.equals(mediaType, "3")) {//视频
                // Both video types build the URL from en_url and open the player only when it is
                // not empty.
                if (!TextUtils.isEmpty(clickBook.en_url)) {
                    Intent i = new Intent(getActivity(), BookVideoPlayerActivity.class);
                    i.putExtra("gid", clickBook.gid);
                    i.putExtra("MediaItemRes", mBookPage.url + clickBook.en_url);
                    startActivity(i);
                }

                // The two video types are counted as separate analytics events.
                if (TextUtils.equals(clickBook.type, "3")) {
                    //统计点读视频的次数
                    MobclickAgent.onEvent(getActivity(), "playTapreadVideoTBDH");
                } else if (TextUtils.equals(clickBook.type, "4")) {
                    //统计点读视频的次数
                    MobclickAgent.onEvent(getActivity(), "playTapreadVideoTBKT");
                }
            }
        }


        /**
         * 加载图片
         *
         * @param filePath 路径
         */
        private void getDisplayBitMap(final String filePath) {
            // imageLoader and resetOptions come from the base class; the file path is given as a
            // file URI.
            imageLoader.displayImage("file://" + filePath, mImageView, resetOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // inJustDecodeBounds reads only the image's pixel size without allocating
                        // a bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        int realHeight = options.outHeight;
                        int realWidth = options.outWidth;
                        // Each item gets the file's own width and height, so its tap area and box
                        // match this image.
                        for (int i = 0; i < mBookPage.list.size(); i++) {
                            BookPageItem info = mBookPage.list.get(i);
                            info.setPointInfo(realWidth, realHeight);
                        }
                        // The loading spinner is hidden only on this success path; if an error is
                        // caught here it stays visible.
                        mLodingProgress.setVisibility(View.GONE);
                        iv_failed.setVisibility(View.GONE);
                    } catch (OutOfMemoryError | Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onImgeFailed();
                }
            });
        }

        //音频下载
        private void netFileDown(final BookPageItem clickBook, final String resUri, String netUri) {
            // Same one-download-per-URL rule as the page image, keyed by the hash of the network
            // URL.
            if (!TextUtils.isEmpty(netUri)) {
                final String downKey = netUri.hashCode() + "";
                //进存在键值对的key中，存在未下载完成
                if (!requestMap.containsKey(downKey)) {
                    //如果不存在，则表明未进行下载，并且需要加入该key序列中，避免重复下载引起的异常
                    RequestParams params = new RequestParams(netUri);
                    // No resume and no rename, so the file is written to resUri, the path that
                    // downClickVoice checks next time.
                    params.setAutoResume(false);
                    params.setAutoRename(false);
                    params.setSaveFilePath(resUri);
                    params.setExecutor(executor);
                    params.setCancelFast(true);
                    x.http().get(params, new Callback.CommonCallback<File>() {

                        @Override
                        public void onSuccess(File result) {
                            // Plays the downloaded file as a single-language resource.
                            OnClickRead(mBookPage.getPageIndex(), clickBook.position, resUri);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            //下载结束后 需要移除hashCode，代表已经下载完成
                            requestMap.remove(downKey);
                        }
                    });
                    // Registered after the request starts; onFinished removes the key so the URL
                    // can be fetched again later.
                    requestMap.put(downKey, params);
                }
            }

        }

        /**
         * 当图片初始化失败时，才会调动此函数。
         */
        private void onImgeFailed() {
            // Replaces the spinner with the failure image.
            mLodingProgress.setVisibility(View.GONE);
            iv_failed.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 绘本页适配器，用来显示图片
     */
    class BookReadPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter keeps only nearby page fragments and destroys the rest.
         */
        public BookReadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each position the pager asks for; the page itself travels
            // in the arguments.
            Fragment f = new BookPageFragment();
            Bundle b = new Bundle();
            // getCount equals pageList.size(), so the modulo leaves the position unchanged: 3 % 12
            // is 3.
            b.putSerializable("BookPage", pageList.get(position % pageList.size()));
            // Stored separately so the fragment can report its index in setUserVisibleHint.
            b.putInt("position", position);
            f.setArguments(b);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 标题
            return "";
        }

        @Override
        public int getCount() {
            // Zero until initTaskDone fills pageList, so the pager creates no fragments before the
            // book has loaded.
            return pageList.size();
        }
    }
}
