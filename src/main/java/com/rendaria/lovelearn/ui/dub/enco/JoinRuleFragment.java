/*
 * Shows a full-screen translucent dialog that pages through two rule images in a ViewPager, one
 * GuideItemFragment per image, and closes on its back button.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.fragment.GuideItemFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class JoinRuleFragment extends DialogFragment implements View.OnClickListener,LoveLearnSyncImg{
	private ViewPager mPager;
	private List<Integer> showList = new ArrayList<Integer>();

	public static JoinRuleFragment newInstance() {
		JoinRuleFragment f = new JoinRuleFragment();// 创建fragment
		// The translucent no-title theme lets the dialog cover the whole screen.
		f.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);// 透明无标题主题
		return f;
	}

	/* 定义一个布局 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join_rule, null);
		view.findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView(view, inflater);
		return view;
	}

	private void initView(View view, LayoutInflater inflater) {
		// The pager's page count and order follow this list: two drawables in the order added.
		showList.add(R.drawable.join_rule_pager1);
		showList.add(R.drawable.join_rule_pager2);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		// A child fragment manager is used because the pages live inside this dialog fragment.
		mPager.setAdapter(new GuideAdapter(getChildFragmentManager()));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_back:
			dismiss();
			break;
		default:
			break;
		}
	}

	class GuideAdapter extends FragmentStatePagerAdapter {
		public GuideAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each page gets the drawable id at its position and 0.0 as its first argument.
			return GuideItemFragment.newInstance(0.0, showList.get(position));
		}

		@Override
		public int getCount() {
			return showList.size();
		}
	}
}
