/*
 * Plays video as the parent player does; when destroyed, it reports an access record with "5", the
 * intent's gid, the creation time and the current time.
 */
package com.rendaria.lovelearn.ui.book;

import android.os.Bundle;

import com.geniusgithub.mediaplayer.video.VideoPlayerActivity;
import com.rendaria.lovelearn.AppContext;

import java.util.Date;

import net.ixvetor.app.OperationResponseHandler;

public class BookVideoPlayerActivity extends VideoPlayerActivity {

    private String gid;
    /**
     * Set when the object is constructed, just before onCreate.
     */
    private Date startDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getIntent().getStringExtra("gid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppContext.getInstance().AccRecAdd("5", gid, startDate, new Date(),
                new OperationResponseHandler(this, true) {
                });
    }
}
