/*
 * Two OnPlay callbacks: one takes a view and a single TeamDialog, the other a list of TeamDialog.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.view.View;

import com.rendaria.lovelearn.bean.TeamDialog;

import java.util.List;

public interface OnEveryListener {
    public void OnPlay(View view, TeamDialog e);

    public void OnPlay(List<TeamDialog> list);
}
