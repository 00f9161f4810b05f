/*
 * Shows a picture book as a swipeable pager of zoomable page images, fetched for the book id
 * passed in the intent, with a header and a seek-bar footer laid over it. onCreate builds the
 * views and then requests the page list; the response fills dataList and the shared base address
 * tupianurl, which GuideAdapter and each PicItemFragment read to build one image address per page.
 * onPageSelected keeps curIndex and the seek bar in step with the pager, and dragging the seek bar
 * moves the pager back. Play mode posts autoPlayRun again and again on autoPlayHandler at the
 * playSpeed interval, and a settings dialog changes that interval and the screen brightness.
 */
package com.rendaria.lovelearn.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.PictureBook;
import com.rendaria.lovelearn.common.DepthPageTransformer;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.dialog.SetPicturedialog;
import com.rendaria.lovelearn.widget.RoundProgressBar;

import java.util.ArrayList;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 绘本浏览列表
 */
public class PictureBookDetailActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ViewPager mPager;
    /**
     * Book id from the intent extra "pgid"; it is the only argument of the page-list request.
     */
    private String pgid;
    private String pname;
    /**
     * Set by the load response before the adapter is notified, so every page fragment built after
     * that finds it filled.
     */
    private String tupianurl;
    /**
     * Empty until a load succeeds. The adapter count, the seek bar max and the auto-play end test
     * all read it, and each load clears and refills this same object.
     */
    private ArrayList<PictureBook> dataList = new ArrayList<PictureBook>();
    /**
     * Header bar, shown or hidden together with movie_foot; the out animations end by setting both
     * GONE through ComAnimation.
     */
    private View movie_head;
    private ImageView action_bar_back;
    private TextView head_title;
    private View movie_foot;
    private SeekBar playback_seeker;
    /**
     * All four are loaded once in initView and reused for every show and hide.
     */
    private Animation fadeout = null;
    private Animation fadein = null;
    private Animation headerin = null;
    private Animation headerout = null;

    private ImageView iv_playstatus;
    /**
     * True while auto-play is on; the play button reads it to decide which way playstatus
     * switches.
     */
    private boolean isPlay = false;
    private Handler autoPlayHandler = new Handler();

    // 当前页索引
    private int curIndex = 0;

    /**
     * Advances one page and posts itself again after playSpeed ms, and stops once the last page is
     * current. With 4 pages it moves from index 1 to 2 and posts again, but at index 3 (size - 1)
     * it clears isPlay instead. The modulo never wraps, because the else branch runs only below
     * the last index. An empty list gives 0 >= -1, so it stops without dividing by zero.
     */
    private Runnable autoPlayRun = new Runnable() {

        @Override
        public void run() {
            if (curIndex >= dataList.size() - 1) {
                isPlay = false;
                autoPlayHandler.removeCallbacks(autoPlayRun);
            } else {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1)
                        % dataList.size());
                autoPlayHandler.postDelayed(autoPlayRun, playSpeed);
            }
        }
    };
    /**
     * Created on first open and reused afterwards; playstatus dismisses it when a speed choice
     * starts playback.
     */
    private SetPicturedialog sdialog = null;
    /**
     * Auto-play interval in ms. The dialog offers 3000, 5000 and 8000, and setDialog checks a
     * radio button only for those values.
     */
    private long playSpeed = 5 * 1000;

    /**
     * Brightness on a 0-255 scale; the dialog's listener raises any lower bar value to 50 before
     * writing it.
     */
    private int brightness = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are inner fragments that the book loads again, so saved pages are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_picture_book_detail);
        // Both extras are read before initView, so the title can show pname and the load can use
        // pgid.
        pname = getIntent().getStringExtra("pname");
        pgid = getIntent().getStringExtra("pgid");
        initView();
        refreshDataList();
    }

    /**
     * Binds the header, footer and pager, and makes this activity the listener for clicks, page
     * changes and seek-bar drags. Saving is turned off on the pager, so a recreated activity
     * starts with an empty pager and loads the list again.
     */
    private void initView() {
        movie_head = findViewById(R.id.base_action_bar_root);
        movie_foot = findViewById(R.id.lly_seekbar);
        playback_seeker = (SeekBar) findViewById(R.id.playback_seeker);
        movie_head.setBackgroundColor(Color.parseColor("#75000000"));
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.base_white_action_bar_back);
        action_bar_back.setOnClickListener(this);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTextColor(Color.WHITE);
        head_title.setText(pname);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        mPager.setAdapter(new GuideAdapter(getSupportFragmentManager()));
        mPager.setSaveEnabled(false);
        mPager.setOnPageChangeListener(this);
        playback_seeker.setOnSeekBarChangeListener(this);
        findViewById(R.id.lly_hs).setOnClickListener(this);
        findViewById(R.id.lly_set).setOnClickListener(this);
        findViewById(R.id.lly_play).setOnClickListener(this);
        iv_playstatus = (ImageView) findViewById(R.id.iv_playstatus);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        headerin = AnimationUtils.loadAnimation(this, R.anim.headerin);
        headerout = AnimationUtils.loadAnimation(this, R.anim.headerout);
        // Only the out animations get a listener; it sets the bar GONE when the animation ends,
        // while showHead makes the bars visible itself before the in animations start.
        fadeout.setAnimationListener(new ComAnimation(movie_foot));
        headerout.setAnimationListener(new ComAnimation(movie_head));
    }

    /**
     * Requests the book's page list by pgid. On success the JSON yields tupianurl and a "list"
     * array parsed into PictureBook items, which replace dataList before the adapter is told to
     * refresh. Failures are ignored and leave the current list unchanged.
     */
    public void refreshDataList() {
        AppContext.getInstance().gethblist(pgid,
                new OperationResponseHandler(this, true) {

                    @Override
                    public void onSuccess(int statusCode, String content)
                            throws Exception {
                        final JSONObject j = JSON.parseObject(content);
                        tupianurl = j.getString("tupianurl");
                        // Cleared and refilled in place, because the adapter reads this same list
                        // object.
                        dataList.clear();
                        dataList.addAll(JSON.parseArray(j.getString("list"),
                                PictureBook.class));
                        mPager.getAdapter().notifyDataSetChanged();
                        // onPageSelected does not fire for the first page: the seek bar gets its
                        // page count here.
                        onPageSelected(mPager.getCurrentItem());
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The play area toggles auto-play. The three radio buttons from the settings dialog set
        // the interval and start playback at once.
        switch (v.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.lly_play:
                if (isPlay) {
                    playstatus(false);
                } else {
                    playstatus(true);
                }
                break;
            case R.id.lly_hs:
                setWholeScreen();
                break;
            case R.id.lly_set:
                setDialog();
                break;
            case R.id.radio0:
                playSpeed = 3 * 1000;
                playstatus(true);
                break;
            case R.id.radio1:
                playSpeed = 5 * 1000;
                playstatus(true);
                break;
            case R.id.radio2:
                playSpeed = 8 * 1000;
                playstatus(true);
                break;

        }
    }

    /**
     * Turning play on first removes any pending step and then posts a new one, so repeated presses
     * or a speed change leave a single timer, which fires after the new playSpeed. It also hides
     * the bars, shows the interval in seconds (5000 ms shows as 5) and closes the settings dialog
     * if it is open.
     */
    private void playstatus(boolean play) {
        isPlay = play;
        if (isPlay) {
            iv_playstatus.setImageResource(R.drawable.microgmcl_ic_suspended);
            if (autoPlayHandler != null) {
                // 先将任务与队列解绑
                autoPlayHandler.removeCallbacks(autoPlayRun);
                // 再将任务放入队列(等待间隔为当前播放速率)
                autoPlayHandler.postDelayed(autoPlayRun, playSpeed);
                // 自动隐藏顶部和底部操作栏
                hiddenHead();
            }
            Toast.makeText(this, "目前播放速率" + (playSpeed / 1000) + "秒",
                    Toast.LENGTH_SHORT).show();
            if (sdialog != null && sdialog.isShowing()) {
                sdialog.dismiss();
            }
        } else {
            iv_playstatus.setImageResource(R.drawable.microgmcl_ic_start);
            isPlay = false;
            autoPlayHandler.removeCallbacks(autoPlayRun);
        }
    }

    @Override
    protected void onPause() {
        // Pending auto-play steps are removed so that none fire while the activity is paused.
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRun);
        }
        super.onPause();
    }


    /**
     * 展示播放设置(播放速率、亮度)
     */
    private void setDialog() {
        if (sdialog == null) {
            sdialog = new SetPicturedialog(PictureBookDetailActivity.this,
                    R.style.dialog_help);
        }
        sdialog.setCanceledOnTouchOutside(true);
        sdialog.show();
        // The window size is set after show(), with half the screen height as the width and half
        // the screen width as the height.
        sdialog.getWindow().setLayout(
                AppContext.getInstance().getScreenHeight() / 2,
                AppContext.getInstance().getScreenWidth() / 2);

        // Listeners are bound again on every open. The three speed buttons reach onClick; rb_1 and
        // rb_2 have no case there, so tapping them does nothing in this class.
        RadioButton radio0 = (RadioButton) sdialog.findViewById(R.id.radio0);
        radio0.setOnClickListener(this);
        RadioButton radio1 = (RadioButton) sdialog.findViewById(R.id.radio1);
        radio1.setOnClickListener(this);
        RadioButton radio2 = (RadioButton) sdialog.findViewById(R.id.radio2);
        radio2.setOnClickListener(this);
        RadioButton rb_1 = (RadioButton) sdialog.findViewById(R.id.rb_1);
        rb_1.setOnClickListener(this);
        RadioButton rb_2 = (RadioButton) sdialog.findViewById(R.id.rb_2);
        rb_2.setOnClickListener(this);
        // Only a matching speed gets checked; any other value leaves the radio buttons as they
        // were.
        if (playSpeed == 3 * 1000) {
            radio0.setChecked(true);
        } else if (playSpeed == 5 * 1000) {
            radio1.setChecked(true);
        } else if (playSpeed == 8 * 1000) {
            radio2.setChecked(true);
        }

        SeekBar brightness_seekbar = (SeekBar) sdialog
                .findViewById(R.id.brightness_seekbar);
        // 50 is the floor the listener keeps, so a stored 50 shows as 0 on the bar; any other
        // value is shown as it is.
        if (brightness == 50) {
            brightness_seekbar.setProgress(0);
        } else {
            brightness_seekbar.setProgress(brightness);
        }

        brightness_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar brightness_seekbar,
                                                  int progress, boolean arg2) {
                        // The bar value is raised to at least 50, written to the system brightness
                        // setting and then read back from it. Dividing by 255 gives the window
                        // brightness, so 128 gives about 0.50. The window value changes only
                        // inside (0, 1], so a read-back of -1 leaves it as it was.
                        brightness = brightness_seekbar.getProgress();
                        if (brightness < 50) {
                            brightness = 50;
                        }

                        android.provider.Settings.System.putInt(
                                getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS,
                                brightness);
                        //获取当前系统亮度
                        brightness = android.provider.Settings.System
                                .getInt(getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS, -1);
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        float mBrightness = brightness / 255f;
                        if (mBrightness > 0 && mBrightness <= 1) {
                            attributes.screenBrightness = mBrightness;
                        }
                        getWindow().setAttributes(attributes);
                    }
                });
    }

    /**
     * 全屏 下的处理
     */
    private void setWholeScreen() {
        // Portrait switches to landscape and sets the full-screen flag; any other orientation
        // clears the flag and returns to portrait, so the button toggles between the two.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
        } else if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 清除Activity的全屏标志
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // The max is set here (and once after loading) because the page count is known only after loading. Progress runs
        // 1..size: with 10 pages, index 3 shows as 4 of 10.
        playback_seeker.setMax(dataList.size());
        playback_seeker.setProgress(arg0 + 1);
        // autoPlayRun tests curIndex to decide when to stop.
        curIndex = arg0;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        // 进度从1开始,页索引从0开始
        mPager.setCurrentItem((arg0.getProgress() - 1));
    }

    /**
     * Sets its view GONE when the animation it listens to ends, posting that change through
     * runOnUiThread.
     */
    public class ComAnimation implements Animation.AnimationListener {
        View mView;

        public ComAnimation(View v) {
            mView = v;
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mView.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * Builds one PicItemFragment per page and passes only that page's tupian value in the
     * arguments. The count follows dataList, so no page appears until a load has notified the
     * adapter. Fragments are made in getItem, so a page created again gets its value from the same
     * list.
     */
    class GuideAdapter extends FragmentStatePagerAdapter {

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PicItemFragment pif = new PicItemFragment();
            Bundle b = new Bundle();
            b.putString("tupian", dataList.get(position).tupian);
            pif.setArguments(b);
            return pif;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

    }

    /**
     * Shows one page image in a zoomable PhotoView with a round progress ring. A single tap
     * toggles both bars.
     */
    class PicItemFragment extends Fragment implements LoveLearnSyncImg {
        private String tupian;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.tupian = bundle.getString("tupian");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(
                    R.layout.pictrure_book_viewpager_item_layout, container,
                    false);
            final RoundProgressBar mLodingProgress = (RoundProgressBar) view
                    .findViewById(R.id.progressBar);
            final View iv_failed = view.findViewById(R.id.iv_failed);
            final PhotoView tableImageView = (PhotoView) view
                    .findViewById(R.id.readBookPage);
            // The address joins the activity's shared tupianurl with this page's tupian, so it
            // depends on the list response having set tupianurl first.
            String url = tupianurl + tupian;
            // A completed load and a failed one both hide the progress ring; only a failure shows
            // the failed marker.
            imageLoader.displayImage(url, tableImageView,
                    resetOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            mLodingProgress.setVisibility(View.GONE);
                            iv_failed.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            mLodingProgress.setVisibility(View.GONE);
                            iv_failed.setVisibility(View.VISIBLE);
                        }

                    }, new ImageLoadingProgressListener() {

                        @Override
                        public void onProgressUpdate(String imageUri,
                                                     View view, int current, int total) {
                            // Percent of the image loaded so far: 300 of 1200 gives 25.
                            mLodingProgress
                                    .setProgress(Math.round(100.0f * current
                                            / total));
                        }
                    });


            // The header's visibility alone decides whether a tap hides or shows both bars. Double
            // taps are consumed here with no action.
            tableImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (movie_head.getVisibility() == View.VISIBLE) {
                        hiddenHead();
                    } else {
                        showHead();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Both bars are made visible before the in animations start, because the out animations leave
     * them GONE.
     */
    private void showHead() {
        movie_foot.setVisibility(View.VISIBLE);
        movie_head.setVisibility(View.VISIBLE);
        movie_foot.startAnimation(fadein);
        movie_head.startAnimation(headerin);
    }

    /**
     * Starts only the out animations; the bars become GONE when ComAnimation sees each animation
     * end.
     */
    public final void hiddenHead() {
        movie_foot.startAnimation(fadeout);
        movie_head.startAnimation(headerout);
    }
}
