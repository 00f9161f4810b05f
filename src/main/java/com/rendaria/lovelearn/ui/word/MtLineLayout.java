/*
 * Shows a row of coloured text items, one per phonetic symbol, and plays a scale-up-and-back
 * animation on one item or on the whole row. setDataView must run before the other methods because
 * it fills the children and sets columnCount, which getItemView and wordAnimation both read.
 */
package com.rendaria.lovelearn.ui.word;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.WordSoundmark;

import java.util.ArrayList;
import java.util.List;

public class MtLineLayout extends LinearLayout{
	
	/**
	 * Number of items from the last setDataView call; wordAnimation treats an index equal to it as
	 * "animate the whole row".
	 */
	private int columnCount;
	public MtLineLayout(Context context) {
		super(context);
	}

	public MtLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getItemView(int i){
		// The index wraps by the item count, so with 4 items index 5 returns child 1.
		return getChildAt(i % columnCount);
	}
	
	@SuppressLint("InflateParams")
	public void setDataView(List<Integer> colos,ArrayList<WordSoundmark> listItems) {
		columnCount = listItems.size();
		removeAllViews();
		for (int i = 0; i < listItems.size(); i++) {
			View itemv =  LayoutInflater.from(getContext()).inflate(R.layout.listitem_tv_word, null);
			TextView tv_name = (TextView) itemv.findViewById(R.id.tv_name);
			WordSoundmark e = listItems.get(i);
			tv_name.setText(e.name);
			// Colours cycle through the given list: with 3 colours, the fourth item (i = 3) gets
			// the first colour again.
			tv_name.setTextColor(colos.get(i % colos.size()));
			addView(itemv);
		}
	}
	
	public void wordAnimation(int index,long scaleDuration){
		try {
			// An index equal to the item count scales this whole layout instead of a single child;
			// any exception from either branch is ignored.
			if(index == columnCount){
				setScaleAnimation(this, scaleDuration);
			}else{ 
				setScaleAnimation(getItemView(index),scaleDuration);
			}
		} catch (Exception e) {
		}
	}
	
	
	public static void setScaleAnimation(View view,long duration) {
		if(view!= null){
			AnimatorSet animatorSet = new AnimatorSet();
			// Scale goes 1 to 2 and back to 1 over the duration; with the linear interpolator the
			// peak is at the halfway point.
			ObjectAnimator mScaleAnimx = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 2.0f ,1.0f);
			ObjectAnimator mScaleAnimy = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 2.0f, 1.0f);
			mScaleAnimx.setDuration(duration);
			mScaleAnimy.setDuration(duration);
			animatorSet.setInterpolator(new LinearInterpolator());
			animatorSet.play(mScaleAnimx).with(mScaleAnimy);
			animatorSet.start();
		}
	}
}
