/*
 * Shows a set of post images by picking one of four inflated grid layouts from the image count. It
 * fills the first N ImageView children with images loaded through the given ImageLoader. A click
 * on any image reports its position and the whole list to the listener. With no layout chosen the
 * view stays hidden.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.PicItem;

import java.util.List;

public class SnsImagesLayout extends LinearLayout {

	public SnsImagesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void iniSnsImgs(LayoutInflater listContainer, ImageLoader imgLoader,
			DisplayImageOptions opt, String headUrl, final List<PicItem> imgList) {
		setVisibility(View.GONE);
		removeAllViews();
		RelativeLayout relation = null;
		// 1 image, 2–3, 4–6 and 7–9 each get their own layout. Zero or more than nine leaves
		// relation null, so the view stays GONE and empty.
		switch (imgList.size()) {
		case 1:
			relation = (RelativeLayout) listContainer
					.inflate(R.layout.sns_timeline_imagesline_one, null);
			break;
		case 2:
		case 3:
			relation = (RelativeLayout) listContainer
					.inflate(R.layout.sns_timeline_imagesline1, null);
			break;
		case 4:
		case 5:
		case 6:
			relation = (RelativeLayout) listContainer
					.inflate(R.layout.sns_timeline_imagesline2, null);
			break;
		case 7:
		case 8:
		case 9:
			relation = (RelativeLayout) listContainer
					.inflate(R.layout.sns_timeline_imagesline3, null);
			break;
		default:
			break;
		}
		if (relation != null && imgList.size() > 0) {

			// Every child of the chosen layout must be an ImageView, and there must be at least as
			// many as there are images. All children are hidden first so that unused cells keep
			// their space but show nothing.
			for (int i = 0; i < relation.getChildCount(); i++) {
				ImageView iv = (ImageView) relation.getChildAt(i);
				iv.setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < imgList.size(); i++) {
				final PicItem mPicItem = imgList.get(i);
				final int position = i;
				final ImageView iv = (ImageView) relation.getChildAt(i);
				iv.setVisibility(View.VISIBLE);
				String imgUrl = null;
				if (mPicItem.isLocal) {
					imgUrl = "file://" + mPicItem.tupian;
				} else {
					imgUrl = headUrl + mPicItem.tupian;
				}
				imgLoader.displayImage(imgUrl, iv, opt);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The listener field is read when the click happens, so a listener set
						// after this call still receives clicks.
						if (listener != null) {
							listener.OnImageClick(position, imgList);
						}
					}
				});
			}
			addView(relation);
			setVisibility(View.VISIBLE);
		}

	}

	public interface OnImageClickListener {
		public void OnImageClick(int position, List<PicItem> imgList);
	}

	public OnImageClickListener listener;

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.listener = listener;
	}
}
