/*
 * Plays a nursery audio track on top of the inherited music player and supplies the pieces it asks
 * for: the track list and start index from the launching Intent, a title and album image, lyric
 * lines and a response to the dubbing action. onCreate restyles the action bar over the artwork,
 * sizes the album frame as a square and starts the album image spinning. setMusicTitle loads the
 * cover and uses a blurred copy (or a blurred default image) as the page background.
 * lrcDownLoadTask turns timed subtitle records from the server into LyricObject lines and hands
 * them back through lrcDownLoadComplete.
 */
package com.rendaria.lovelearn.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.music.MusicPlayerActivity;
import com.geniusgithub.mediaplayer.music.lrc.LyricObject;
import com.geniusgithub.mediaplayer.music.lrc.LyricView;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.LLSrt;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.BlurImageUtil;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.dialog.SimpleAlertDialog;

public class NurseryDetailsActivity extends MusicPlayerActivity implements View.OnClickListener, LoveLearnSyncImg {

    @Override
    public int getMusicContentView() {
        return R.layout.activity_nursery_detail;
    }

    ImageView action_bar_back;
    TextView head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.base_white_action_bar_back);
        action_bar_back.setOnClickListener(this);
        // Fully transparent ARGB colour, so the background artwork shows through the action bar.
        findViewById(R.id.base_action_bar_root).setBackgroundColor(Color.parseColor("#00000000"));
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTextColor(Color.WHITE);

        ViewGroup.LayoutParams mParams = findViewById(R.id.rl_album).getLayoutParams();
        // Square frame narrower than the screen by getImagesPixels60(); for example, a 1080 screen
        // width and a return value of 180 give 900 by 900.
        mParams.height = AppContext.getInstance().getScreenWidth() - AppContext.getImagesPixels60();
        mParams.width = mParams.height;

        // super.onCreate must run first so that mUIManager and its views exist before the
        // animation is attached.
        mUIManager.mIVAlbum.startAnimation(getRotateAnimation());
    }

    /**
     * Two full turns (720 degrees) every 60 seconds about the view's centre, repeated forever; the
     * linear interpolator keeps the speed constant so the loop shows no easing at each restart.
     */
    public static Animation getRotateAnimation() {
        RotateAnimation a = new RotateAnimation(0f, 720f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        a.setDuration(60000L);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(new LinearInterpolator());
        return a;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MediaItem> getMusicListIntent() {
        // Returns null when the extra is absent, and the cast fails if the sender stored a
        // Serializable that is not an ArrayList.
        List<MediaItem> list = (ArrayList<MediaItem>) getIntent().getSerializableExtra("MediaItemList");
        return list;
    }

    @Override
    public int getCurMediaIndex() {
        // Falls back to the first track when the caller gave no index.
        int curPlayIndex = getIntent().getIntExtra("CurPlayIndex", 0);
        return curPlayIndex;
    }

    @Override
    public void setMusicTitle(String name, String imgUrl) {

        head_title.setText(name);
        // The image path is appended to URLs.book_img_url; the listener replaces the page
        // background once loading ends either way.
        imageLoader.displayImage(URLs.book_img_url + imgUrl, mUIManager.mIVAlbum, bgNurOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Bitmap drawable = BlurImageUtil.Blur(NurseryDetailsActivity.this, imageUri, bitmap);
                mUIManager.rl_root_view.setBackgroundDrawable(new BitmapDrawable(drawable));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // Decoding and blurring full bitmaps can exhaust memory, so OutOfMemoryError
                    // is caught alongside Exception and the background is then left unchanged.
                    Bitmap bitmap = BitmapFactory.decodeResource(NurseryDetailsActivity.this.getResources(), R.drawable.bg_default_audio_icon);
                    Bitmap drawable = BlurImageUtil.Blur(NurseryDetailsActivity.this, imageUri, bitmap);
                    mUIManager.rl_root_view.setBackgroundDrawable(new BitmapDrawable(drawable));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void lrcDownLoadTask(final MediaItem mMediaInfo) {
        AppContext.getInstance().getqpypz(mMediaInfo.stringid, new OperationResponseHandler(this, false) {

            @Override
            public void onSuccess(int code, String result) throws Exception {
                ResultList<LLSrt> list = new ResultList<LLSrt>();
                list.parse(result, LLSrt.class);
                List<LyricObject> lrc_read = new ArrayList<LyricObject>();

                // A title line at time 0 is shown before the first timed subtitle starts.
                LyricObject itemTitle = new LyricObject();
                itemTitle.timeline = 0;
                itemTitle.lrc = mMediaInfo.title;
                lrc_read.add(itemTitle);

                for (LLSrt e : list.getList()) {
                    LyricObject item1 = new LyricObject();
                    // kssj is converted to milliseconds by LyricView so that it matches the player
                    // position; zw is the displayed text.
                    item1.timeline = LyricView.getTimeMillis(e.kssj);
                    item1.lrc = e.zw;
                    lrc_read.add(item1);
                }
                lrcDownLoadComplete(mMediaInfo, lrc_read);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
            }
        });
    }

    @Override
    protected void musicPlayDubbing() {
        super.musicPlayDubbing();
        // Both button callbacks are empty and the dialog can't be cancelled by back or an outside
        // tap, so only its single confirm button is offered.
        SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(this, new SimpleAlertDialog.onButtonClick() {

            @Override
            public void onPosBtnClick() {
            }

            @Override
            public void onNegBtnClick() {
            }
        }, "爱配音功能很快开放给你使用，敬请期待。", "好的", "");
        exitAppDialog.hideCancelButton();
        exitAppDialog.setCancelable(false);
        exitAppDialog.setCanceledOnTouchOutside(false);
        exitAppDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_back:
            finish();
            break;
        }
    }
}
