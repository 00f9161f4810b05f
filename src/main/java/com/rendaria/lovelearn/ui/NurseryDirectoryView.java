/*
 * Shows a dimmed, slide-in overlay that lists nursery audio titles by category for one of three
 * grades. initView must be called once before showView or hiddenView, because it inflates the
 * layout, loads both slide animations and binds the tab indicator to a ViewPager. showView picks
 * the grade's header and three tab icons and makes the pager rebuild its pages. Each page is a
 * NuresDirectoryFragment that fetches a paged list from the server for its grade and category.
 * hiddenView and the dimmed area both play the slide-out, whose end listener sets the overlay to
 * GONE.
 */
package com.rendaria.lovelearn.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabIconPageIndicator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.NuresDirectory;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class NurseryDirectoryView extends RelativeLayout {
	private Animation popAnimIn, popAnimOut;
	private FragmentStatePagerAdapter adapter;
	private ViewPager pager;
	private TabIconPageIndicator indicator;
	/**
	 * Tab icons for the current grade; their count is also the pager's page count.
	 */
	private List<Integer> resImgId = new ArrayList<Integer>();
	/**
	 * Read by InfoPagerAdapter.getItem whenever a page fragment is created, so it must be set
	 * before the pager is notified.
	 */
	private String gradeType;
	private ImageView iv_header;
	private View ll_view;

	public NurseryDirectoryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NurseryDirectoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NurseryDirectoryView(Context context) {
		super(context);
	}

	public void initView(BaseFragmentActivity mActivity) {
		// Half-transparent black dims the screen behind the panel; the overlay starts GONE until
		// showView runs.
		this.setBackgroundResource(R.color.half_alpha_black);
		this.setVisibility(View.GONE);
		LayoutInflater.from(getContext()).inflate(R.layout.nursery_directory_layout, this, true);
		ll_view = this.findViewById(R.id.ll_view);
		iv_header = (ImageView) this.findViewById(R.id.iv_header);
		this.findViewById(R.id.v_hidden).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hiding waits for the slide-out to end (see the listener below) so that
						// the panel is seen leaving.
						ll_view.startAnimation(popAnimOut);

					}
				});

		popAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
		popAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
		popAnimOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				NurseryDirectoryView.this.setVisibility(View.GONE);

			}
		});

		adapter = new InfoPagerAdapter(mActivity.getSupportFragmentManager());
		indicator = (TabIconPageIndicator) this.findViewById(R.id.base_indicator);
		pager = (ViewPager) this.findViewById(R.id.base_pager);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	public void showView(final int type) {
		this.setVisibility(View.VISIBLE);
		// Any type other than 1, 2 or 3 leaves the list empty, which gives zero pages and keeps
		// the previous gradeType.
		resImgId.clear();
		switch (type) {
		case 1:
			gradeType = "1";
			iv_header.setImageResource(R.drawable.nur_dir_small_header);
			resImgId.add(R.drawable.nur_story_small);
			resImgId.add(R.drawable.nur_rhyme_small);
			resImgId.add(R.drawable.nur_song_small);
			break;
		case 2:
			gradeType = "2";
			iv_header.setImageResource(R.drawable.nur_dir_centre_header);
			resImgId.add(R.drawable.nur_story_centre);
			resImgId.add(R.drawable.nur_rhyme_centre);
			resImgId.add(R.drawable.nur_song_centre);
			break;
		case 3:
			gradeType = "3";
			iv_header.setImageResource(R.drawable.nur_dir_big_header);
			resImgId.add(R.drawable.nur_story_big);
			resImgId.add(R.drawable.nur_rhyme_big);
			resImgId.add(R.drawable.nur_song_big);
			break;

		}

		// Both notifications come after resImgId is refilled because getCount and getIconResId
		// read it.
		indicator.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		ll_view.startAnimation(popAnimIn);
	}

	/**
	 * Returns false when an open overlay was dismissed, true when nothing was visible.
	 */
	public boolean hiddenView() {
		boolean isGoBack = true;
		if (this.getVisibility() == View.VISIBLE) {
			ll_view.startAnimation(popAnimOut);
			isGoBack = false;
		}
		return isGoBack;
	}

	class InfoPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position + 90 is added as integers before the concatenation, so pages 0, 1 and 2 ask
			// for category "90", "91" and "92".
			return new NuresDirectoryFragment().newInstance(gradeType, position + 90 + "");
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged, so
			// switching grades recreates fragments with the new gradeType.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Empty titles leave the tabs showing icons only.
			return "";
		}

		@Override
		public int getCount() {
			return resImgId.size();
		}

		@Override
		public int getIconResId(int index) {
			return resImgId.get(index);
		}
	}

	static class DirectoryAdapter extends CBaseAdapter<NuresDirectory> {

		public DirectoryAdapter(Activity activity, List<NuresDirectory> data) {
			super(activity, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of repeating
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_dir_layout, null);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NuresDirectory item = listItems.get(position);
			// The 1-based number is joined directly to the name with no separator; position 0 with
			// name "Frog" shows "1Frog".
			holder.item_name.setText((position + 1) + item.mcheng);

			return convertView;
		}

		class ViewHolder {
			TextView item_name;
		}

	}

	public static class NuresDirectoryFragment extends BaseListFragment<NuresDirectory> {

		private String gradeType;
		private String classType;

		private BaseAdapter mInfofAdapter;

		/**
		 * Called on a throwaway instance; the values go into the arguments Bundle so a fragment
		 * recreated by the FragmentManager gets them back in onCreate.
		 */
		public NuresDirectoryFragment newInstance(String title, String classType) {
			NuresDirectoryFragment f = new NuresDirectoryFragment();
			Bundle b = new Bundle();
			b.putString("gradeType", title);
			b.putString("classType", classType);
			f.setArguments(b);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			// Without arguments, both fields stay null and are passed to the request as null.
			if (bundle != null) {
				gradeType = bundle.getString("gradeType");
				classType = bundle.getString("classType");
			}
		}

		@Override
		public String getPagename() {
			return "NuresDirectoryFragment";
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflating with a null parent means the layout's root layout_* attributes are not
			// applied.
			View view = inflater.inflate(R.layout.base_pull_list_tran_layout, null);
			return view;
		}

		@Override
		public void onRefreshListview(int mCurrentPage) {
			// mCurrentPage is sent as a string, together with the grade and category that come
			// from the arguments.
			AppContext.getInstance().getyouryuanaudiolist(gradeType, classType, mCurrentPage + "",
					new OperationResponseHandler(getActivity(), false) {

						@Override
						public void onSuccess(int code, String result) throws Exception {
							ResultList<NuresDirectory> list = new ResultList<NuresDirectory>();
							// Items are read from the response's "list" field rather than from the
							// top-level JSON.
							list.parse(JSON.parseObject(result).getString("list"), NuresDirectory.class);
							loadLvData(list.getPageSize(), list);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							// Failure reports -1 with no data to the base list fragment.
							loadLvData(-1, null);
						}
					});

		}

		@Override
		public BaseAdapter getAdapter(List<NuresDirectory> list) {
			mInfofAdapter = new DirectoryAdapter(getActivity(), list);
			return mInfofAdapter;
		}

		@Override
		public boolean isIdEquals(NuresDirectory t1, NuresDirectory t2) {
			return false;
		}

	}

}
