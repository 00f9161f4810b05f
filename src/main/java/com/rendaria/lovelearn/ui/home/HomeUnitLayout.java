/*
 * Places a unit's HomePart items as absolutely positioned children of a RelativeLayout, using each
 * part's startPontX/startPontY as top-left margins and a fixed item size read once from dimension
 * resources. onDrawWordPosition rebuilds every child from a new list, picks a tip side from each
 * part's horizontal position, and marks one part with the user's picture and a floating animation.
 * setHomeUnit is then called with a vertical offset to find parts lying in the screen's vertical
 * middle band and report their centre x through CloseCenterListenr. Taps on a part's point icon go
 * to OnClickedListener.
 */
package com.rendaria.lovelearn.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.bean.LLUser;

/**
 * @tips 单元布局 设置对应单元大小、
 **/
@SuppressLint("InflateParams")
public class HomeUnitLayout extends RelativeLayout implements LoveLearnSyncImg {

	/**
	 * Static, so every instance shares one cached size; a value of 0 or less means it has not been
	 * read yet.
	 */
	private static int unitWidth;// unit中每项item 的宽
	private static int unitHeight;// unit中每项item 的高
	/**
	 * 传入的坐标集合
	 */
	public List<HomePart> mPageList = new ArrayList<HomePart>();

	public HomeUnitLayout(Context context) {
		super(context);
	}

	public HomeUnitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeUnitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CloseCenterListenr mListenr;
	/**
	 * Half an item's width, so startPontX + unitItemW is a part's horizontal centre; it is
	 * computed once, while the view is being constructed.
	 */
	int unitItemW = getUnitItemWidth(getContext()) / 2;

	/**
	 * For each part, viewInPeY is added to startPontY and the result is tested against screen
	 * height / 2 ± item height / 2, using integer division. With a screen height of 1920 and an
	 * item height of 200, the band is 860..1060, so a part at y 900 with an offset of 100 (pos
	 * 1000) is reported. Every part in the band fires its own callback.
	 */
	public void setHomeUnit(int viewInPeY) {
		for (int i = 0; i < mPageList.size(); i++) {
			HomePart part = mPageList.get(i);
			if (part != null) {
				float pos = part.startPontY + viewInPeY;
				float min = AppContext.getInstance().getScreenHeight() / 2
						- getUnitItemHeight(getContext()) / 2;
				float max = AppContext.getInstance().getScreenHeight() / 2
						+ getUnitItemHeight(getContext()) / 2;
				if (min <= pos && pos <= max) {
					if (null != mListenr) {
						mListenr.closeCenter(part.startPontX + unitItemW);
					}
				}
			}
		}
	}

	public interface CloseCenterListenr {
		void closeCenter(float offsetX);
	}

	public void setCloseCenterListenr(CloseCenterListenr mListenr) {
		this.mListenr = mListenr;
	}

	/**
	 * The older home list draws a unit's parts without a remembered part: the logged-in user's
	 * picture goes on the second-to-last part.
	 */
	public void onDrawWordPosition(List<HomePart> mList) {
		LLUser user = AppContext.getInstance().getUser_2();
		onDrawWordPosition("", user != null ? user.picture : null, mList);
	}

	// 绘制单元单词解析集合(x,y)
	public void onDrawWordPosition(String unitGid, String picture,
			List<HomePart> mList) {
		// A null or empty list returns at once and leaves the current children and mPageList
		// unchanged.
		if (mList == null || mList.size() <= 0) {
			return;
		}
		// Old float animators are cancelled and dropped before the views are removed, because each
		// rebuild starts new ones.
		for (ObjectAnimator floatAnim : mFloatAnims) {
			floatAnim.cancel();
		}
		mFloatAnims.clear();
		removeAllViews();
		mPageList.clear();
		mPageList.addAll(mList);
		for (int i = 0; i < mPageList.size(); i++) {
			final HomePart part = mPageList.get(i);
			// Parts of type -1 stay in mPageList, so setHomeUnit still checks them, but they get
			// no view.
			if (part.type == -1) {
				continue;
			}
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.listitem_home_part, null);
			ImageView iv_point = (ImageView) view.findViewById(R.id.iv_point);

			final View fl_userimg = view.findViewById(R.id.fl_userimg);
			ImageView iv_userimg = (ImageView) view.findViewById(R.id.iv_userimg);
			fl_userimg.setVisibility(View.INVISIBLE);

			view.setSelected(true);
			View ll_tip_left = view.findViewById(R.id.ll_tip_left);
			TextView tv_tit_left = (TextView) view.findViewById(R.id.tv_tit_left);
			TextView tv_content_left = (TextView) view
					.findViewById(R.id.tv_content_left);
			ll_tip_left.setVisibility(View.INVISIBLE);

			View ll_tip_right = view.findViewById(R.id.ll_tip_right);
			TextView tv_tit_right = (TextView) view
					.findViewById(R.id.tv_tit_right);
			TextView tv_content_right = (TextView) view
					.findViewById(R.id.tv_content_right);
			ll_tip_right.setVisibility(View.INVISIBLE);

			// If a part's centre lies at or left of the screen's middle, the tip goes on the
			// right. With a width of 1080, unitItemW 100 and startPontX 400, 540 >= 500 puts it on
			// the right.
			if (AppContext.getInstance().getScreenWidth() / 2 >= part.startPontX
					+ unitItemW) {
				ll_tip_right.setVisibility(View.VISIBLE);
			} else {
				ll_tip_left.setVisibility(View.VISIBLE);
			}
			// The stored position is looked up by unitGid. If nothing is stored, the avatar goes
			// to the part with exactly one entry after it (i = 3 in a list of 5, counting type -1
			// entries). Otherwise it goes to every part whose zuobiao matches.
			String poKey = AppContext.getStringFromSharePrefs(unitGid, "");
			if ((TextUtils.isEmpty(poKey) && (mPageList.size() - i - 1) == 1)
					|| TextUtils.equals(poKey, part.zuobiao)) {
				fl_userimg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(picture, iv_userimg, avatorHomeOptions);
				floatAnim(fl_userimg);
			}
			// Types other than 0 to 3 keep the layout's default icon and texts.
			if (part.type == 0) {
				iv_point.setImageResource(R.drawable.ic_home_dialog);
				initText("文章", part.name, tv_tit_left, tv_content_left,
						tv_tit_right, tv_content_right);
			} else if (part.type == 1) {
				iv_point.setImageResource(R.drawable.ic_home_know);
				initText("知识点", part.name, tv_tit_left, tv_content_left,
						tv_tit_right, tv_content_right);
			} else if (part.type == 2) {
				iv_point.setImageResource(R.drawable.ic_home_word);
				initText("单词", part.name, tv_tit_left, tv_content_left, tv_tit_right,
						tv_content_right);
			} else if (part.type == 3) {
				iv_point.setImageResource(R.drawable.ic_home_exam);
				initText("单元测试", part.name, tv_tit_left, tv_content_left,
						tv_tit_right, tv_content_right);
			}

			// Each child gets the fixed item size and is positioned by top-left margins; the float
			// coordinates are truncated to int.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					getUnitItemWidth(getContext()),
					getUnitItemHeight(getContext()));
			// 左上角坐标设置
			layoutParams.setMargins((int) part.startPontX, (int) part.startPontY,
					0, 0);
			view.setLayoutParams(layoutParams);
			// Only the point icon is clickable; the final local part is what the listener
			// receives.
			iv_point.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onClicked(part);
				}
			});
			addView(view);
		}
	}

	/**
	 * Holds every running float animator so the next rebuild can cancel them.
	 */
	private final List<ObjectAnimator> mFloatAnims = new ArrayList<ObjectAnimator>();

	private void floatAnim(View view) {
		// Moves the view down by a tenth of the item height and back, for example 20 px for a
		// height of 200, over 4000 ms per cycle, repeating without end.
		int disHeight = getUnitItemHeight(getContext()) / 10;
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0,
				disHeight, 0);
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ObjectAnimator.INFINITE);
		anim.setDuration(4000);
		mFloatAnims.add(anim);
		anim.start();
	}

	/**
	 * Both tip sides get the same texts, because only visibility decides which one shows.
	 */
	private void initText(String tit, String content, TextView tv_tit_left,
			TextView tv_content_left, TextView tv_tit_right,
			TextView tv_content_right) {
		tv_tit_left.setText(tit);
		tv_tit_right.setText(tit);
		tv_content_left.setText(content);
		tv_content_right.setText(content);
	}

	private OnClickedListener mListener;

	public void setOnClickedListener(OnClickedListener mListener) {
		this.mListener = mListener;
	}

	public interface OnClickedListener {
		void onClicked(HomePart part);
	}

	/**
	 * @tips 获得单元宽度
	 */
	public static int getUnitItemWidth(Context context) {
		// The dimension is read only on the first call; later calls return the cached value and
		// ignore the context.
		if (unitWidth <= 0) {
			Resources resources = context.getResources();
			unitWidth = resources
					.getDimensionPixelSize(R.dimen.listitem_unit_width);
		}
		return unitWidth;
	}

	/**
	 * @tips 获得单元高度
	 */
	public static int getUnitItemHeight(Context context) {
		if (unitHeight <= 0) {
			Resources resources = context.getResources();
			unitHeight = resources
					.getDimensionPixelSize(R.dimen.listitem_unit_height);
		}
		return unitHeight;
	}
}
