/*
 * Extends the share dialog so that each share outcome goes to an optional callback before the base
 * class handles it. Completion reports state 1, error reports 2 and cancel reports 3, each with
 * the platform. The callback is set through the setter and may stay null, in which case each
 * override only defers to the superclass.
 */
package com.rendaria.lovelearn.common;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

public class JsenOnekeyShare extends OnekeyShare {

    ShareCompletedCallback mCompletedCallback;

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (mCompletedCallback != null) {
            mCompletedCallback.onCompleted(1, platform);
        }
        // The callback runs before the base handler, so it sees the outcome first.
        super.onComplete(platform, action, res);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (mCompletedCallback != null) {
            mCompletedCallback.onCompleted(2, platform);
        }
        super.onError(platform, action, t);
    }


    @Override
    public void onCancel(Platform platform, int action) {
        if (mCompletedCallback != null) {
            mCompletedCallback.onCompleted(3, platform);
        }
        super.onCancel(platform, action);
    }

    public void setShareCompletedCallback(ShareCompletedCallback callback) {
        mCompletedCallback = callback;
    }

    public interface ShareCompletedCallback {
        void onCompleted(int state, Platform platform);

        void hiddenHongBao();
    }
}
