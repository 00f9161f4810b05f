/*
 * Callback handed a list of dub caption lines to play them all.
 */
package com.rendaria.lovelearn.ui.dub;

import com.rendaria.lovelearn.bean.DubLevelSrt;

import java.util.List;

public interface OnDubLevelTabListener {
	void onPlayAll(List<DubLevelSrt> mSrtData);
}
