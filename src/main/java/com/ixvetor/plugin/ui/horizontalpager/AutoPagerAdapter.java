/*
 * Keeps its own copy of BannerInfo items as the pager's data. setData replaces that copy and
 * notifies, and instantiateItem builds a full-size ImageView for each position and has the
 * subclass's getView fill it, with the view itself serving as the page key.
 */
package com.ixvetor.plugin.ui.horizontalpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an AutoScrollViewPager: one ImageView per BannerInfo, filled by getView.
 */
public abstract class AutoPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<BannerInfo> mData = new ArrayList<BannerInfo>();

	public AutoPagerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Shows bannerInfo in target.
	 */
	public abstract void getView(ImageView target, BannerInfo bannerInfo);

	/**
	 * The items are copied into mData, so later changes to the caller's list don't reach the
	 * pager; null leaves zero pages.
	 */
	void setData(List<? extends BannerInfo> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself, so a page matches only its own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		getView(image, mData.get(position));
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the data changes.
		return POSITION_NONE;
	}
}
