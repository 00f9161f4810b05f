/*
 * Preschool entry screen with one entry per grade, a directory panel and a two-page guide pager.
 * refreshDataList wires each grade's button and picture to open the lesson list for grade 1, 2 or
 * 3. It then loads the grade records and rebuilds the guide pager with the first record's price.
 * The directory icons open the matching panel section, and the back key is consumed while
 * nd_directory.hiddenView() returns false.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.viewpagerindicator.CirclePageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BaseDataList;
import com.rendaria.lovelearn.bean.NurseryInfo;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.fragment.GuideItemFragment;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.bean.ResultList;

/***
 * 学前
 * 
 * 
 */
public class NurserySchoolActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Grade buttons start selected in onCreate; buyBook then deselects them and sets their entry
	 * text.
	 */
	private Button btn_small_book;// 小班
	private Button btn_centre_book;// 中班
	private Button btn_big_book;// 大班

	private ImageView iv_right2;

	private NurseryDirectoryView nd_directory;

	private View iv_small_book; // 小班
	private View iv_centre_book; // 中班
	private View iv_big_book; // 大班

	/**
	 * Drawables for the guide pages; their count sets the pager size.
	 */
	private List<Integer> showList = new ArrayList<Integer>();
	private CirclePageIndicator indicator;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nursery);
		((TextView) this.findViewById(R.id.head_title))
				.setBackgroundResource(R.drawable.ic_nur_title);
		findViewById(R.id.action_bar_back).setOnClickListener(this);

		iv_right2 = (ImageView) findViewById(R.id.iv_right2);
		iv_right2.setImageResource(R.drawable.nur_right);
		iv_right2.setVisibility(View.VISIBLE);

		btn_small_book = (Button) findViewById(R.id.btn_small_book);
		btn_centre_book = (Button) findViewById(R.id.btn_centre_book);
		btn_big_book = (Button) findViewById(R.id.btn_big_book);

		nd_directory = (NurseryDirectoryView) findViewById(R.id.nd_directory);
		// The panel is initialised with this activity before any click handler can call showView.
		nd_directory.initView(this);

		iv_small_book = findViewById(R.id.iv_small_book);
		iv_centre_book = findViewById(R.id.iv_centre_book);
		iv_big_book = findViewById(R.id.iv_big_book);

		findViewById(R.id.iv_small_directory).setOnClickListener(this);
		findViewById(R.id.iv_centre_directory).setOnClickListener(this);
		findViewById(R.id.iv_big_directory).setOnClickListener(this);

		// This selected state lasts only until refreshDataList runs buyBook at the end of
		// onCreate.
		btn_small_book.setSelected(true);
		btn_centre_book.setSelected(true);
		btn_big_book.setSelected(true);

		showList.add(R.drawable.nursery_page1);
		showList.add(R.drawable.nursery_page2);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Price 0 is used until the first record arrives; at that point the adapter is replaced,
		// not updated.
		mPager.setAdapter(new GuideAdapter(0, getSupportFragmentManager()));
		indicator.setViewPager(mPager);

		refreshDataList();
	}

	class GuideAdapter extends FragmentStatePagerAdapter {
		/**
		 * Price passed unchanged to every guide page fragment.
		 */
		private double jiage;

		public GuideAdapter(double jiage, FragmentManager fm) {
			super(fm);
			this.jiage = jiage;
		}

		@Override
		public Fragment getItem(final int position) {
			return GuideItemFragment.newInstance(jiage,
					showList.get(position));
		}

		@Override
		public int getCount() {
			return showList.size();
		}
	}

	public void refreshDataList() {

		// Entry handlers are set before the request, so the grades open even if the load fails.
		buyBook(btn_small_book, 1);
		buyBook(iv_small_book, 1);

		buyBook(btn_centre_book, 2);
		buyBook(iv_centre_book, 2);

		buyBook(btn_big_book, 3);
		buyBook(iv_big_book, 3);

		AppContext.getInstance().getyey(new OperationResponseHandler(this, true) {

			@Override
			public void onSuccess(int code, String result) throws Exception {

				BaseDataList mData = JSON.parseObject(result,
						BaseDataList.class);

				ResultList<NurseryInfo> list = new ResultList<NurseryInfo>();
				list.parse(mData.list, NurseryInfo.class);

				// Only the first record's price is used; an empty list keeps the current pager.
				if (list.getList().size() > 0) {
					NurseryInfo e = list.getList().get(0);
					mPager.setAdapter(new GuideAdapter(e.jiage,
							getSupportFragmentManager()));
					// The indicator is rebound so it follows the new adapter.
					indicator.setViewPager(mPager);
				}

			}

			@Override
			public void onFailure(int code, String errorMessage) {

			}
		});
	}

	/**
	 * Only Buttons are deselected and relabelled; other views keep their look. Both kinds open the
	 * list for the grade captured here, so the small-class picture opens grade 1.
	 */
	private void buyBook(View view, final int gradeType) {
		if (view instanceof Button) {
			view.setSelected(false);
			((Button) view).setText("点击进入");
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showNurseryListActivity(NurserySchoolActivity.this,
						gradeType);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.iv_small_directory:
			// Panel sections 1 to 3 match the grade numbers used by buyBook.
			nd_directory.showView(1);
			break;
		case R.id.iv_centre_directory:
			nd_directory.showView(2);
			break;
		case R.id.iv_big_directory:
			nd_directory.showView(3);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result lets the default back handling run; false keeps the screen open.
			if (nd_directory.hiddenView()) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		} else {
			// Every other key gets the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
