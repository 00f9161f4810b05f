/*
 * Demo screen that fills a PatternView with two columns of six cells each (rows 0 to 5 in column 0
 * and in column 1) and adds it to the pl_pattern container.
 */
package com.rendaria.patternview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MainActivity extends Activity {
	
	LinearLayout pl_pattern;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patternview_main);
		
		pl_pattern = (LinearLayout) findViewById(R.id.pl_pattern);
		PatternView patternView = new PatternView(this);
		ArrayList<PatternCell> mPattern1 = new ArrayList<PatternCell>();
		ArrayList<PatternCell> mPattern2 = new ArrayList<PatternCell>();
		for(int i=0;i<6;i++){
			mPattern1.add(new PatternCell(i, 0));
		}
		for(int i=0;i<6;i++){
			mPattern2.add(new PatternCell(i, 1));
		}
		// The pattern is set before addView, so the cell counts exist when onSizeChanged divides
		// the height by them.
		patternView.setPattern(mPattern1, mPattern2);
		pl_pattern.addView(patternView);
	}
}
