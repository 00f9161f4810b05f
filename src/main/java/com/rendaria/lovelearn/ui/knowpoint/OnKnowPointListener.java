/*
 * Callbacks a know-point view uses to request playback by accent or subtitle, retry, report
 * correctness and advance.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import com.rendaria.lovelearn.bean.DubSrt;

public interface OnKnowPointListener {
    void OnPlay(String accent);
    void OnPlay(DubSrt dubSrt);

    void OnReAction();
    void OnResult(boolean iscorrect);
    void OnNext();

}
