/*
 * Start screen that either shows a four-page image guide or skips it and opens the main screen
 * after two seconds. GuideAdapter builds one page per entry in showList. The circle indicator
 * passes page changes to onPageSelected, which shows the OK button only on the last page. Pressing
 * it stores the is_first_run flag and moves on. The activity is also the Runnable posted for the
 * delayed jump, and onDestroy removes it.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.fragment.GuideItemFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseJPushFragmentActivity implements ViewPager.OnPageChangeListener, Runnable {

    private ViewPager mPager;
    private Button okButton;
    private List<Integer> showList = new ArrayList<Integer>();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView, or the framework throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.activity_guide);
	initView();
    }

    private void initView() {
	showList.add(R.drawable.guide_pager1);
	showList.add(R.drawable.guide_pager2);
	showList.add(R.drawable.guide_pager3);
	showList.add(R.drawable.startingitems);

	CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

	mPager = (ViewPager) findViewById(R.id.pager);
	mPager.setAdapter(new GuideAdapter(getSupportFragmentManager()));
	indicator.setViewPager(mPager);
	// The listener goes on the indicator rather than the pager because setViewPager makes the
	// indicator the pager's listener, and it forwards the events.
	indicator.setOnPageChangeListener(this);

	okButton = (Button) findViewById(R.id.pager_ok);
	okButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		AppContext.saveStringToSharePrefs("is_first_run", true);
		toActivity();
	    }
	});

	// Once the flag is true the guide is hidden and the main screen opens two seconds later;
	// otherwise the guide stays until the OK button is pressed.
	if (AppContext.getStringFromSharePrefs("is_first_run", false)) {
	    findViewById(R.id.rl_pager).setVisibility(View.GONE);
	    mHandler.postDelayed(this, 2000L);
	} else {
	    findViewById(R.id.rl_pager).setVisibility(View.VISIBLE);
	}
    }

    private void toActivity() {
	UIHelper.showMainActivity(this);
	finish();
    }

    @Override
    public void run() {
	toActivity();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
	// With four pages, only position 3 shows the button.
	if (position >= showList.size() - 1) {
	    okButton.setVisibility(View.VISIBLE);
	} else {
	    okButton.setVisibility(View.GONE);
	}
    }

    class GuideAdapter extends FragmentStatePagerAdapter {
	public GuideAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	    return GuideItemFragment.newInstance(0.0, showList.get(position));
	}

	@Override
	public int getCount() {
	    return showList.size();
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Removing the pending callback keeps a delayed jump from opening the main screen after this
	// activity is gone.
	mHandler.removeCallbacks(this);
    }

}
