/*
 * Callbacks for playing a student's word list, a list of dub subtitle lines, or one word tied to
 * the tapped view.
 */
package com.rendaria.lovelearn.ui;

import android.view.View;

import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.StudentWord;

import java.util.ArrayList;

public interface OnClickUserPlayListener {
	public void OnPlayWord(ArrayList<StudentWord> list);

	public void OnPlay(ArrayList<DubLevelSrt> list);

	public void OnPlay(StudentWord word, View v);
}
