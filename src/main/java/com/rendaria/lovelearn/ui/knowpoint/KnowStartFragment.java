/*
 * Shows a knowledge point's opening page: a header image and the list of dialog lines, each with
 * the speaker's avatar and English caption. Tapping a line makes it the only one marked playing
 * and passes it to the OnKnowPointListener, which in KnowPointDetailActivity plays the dialog
 * audio for that line.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.UnitKnowPoint;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import net.ixvetor.app.adapter.CBaseAdapter;

@SuppressLint("InflateParams")
public class KnowStartFragment extends Fragment implements LoveLearnSyncImg {
	private ListView base_list;

	private OnKnowPointListener mListener;

	private UnitKnowPoint mPoint;

	/**
	 * The point goes into the arguments, but the listener is set only on this instance; with a
	 * null listener a tap only moves the highlight.
	 */
	public static KnowStartFragment newInstance(UnitKnowPoint q,
			OnKnowPointListener mListener) {
		KnowStartFragment f = new KnowStartFragment();
		Bundle b = new Bundle();
		b.putSerializable("mPoint", q);
		f.setArguments(b);
		f.mListener = mListener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mPoint = (UnitKnowPoint) bundle.getSerializable("mPoint");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_kp_start, container, false);
		base_list = (ListView) view.findViewById(R.id.base_list);

		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_kp_head, null);
		ImageView iv_img = (ImageView) headView.findViewById(R.id.iv_img);
		// Header height is 6/15 of the screen width; on a 1080 px wide screen that is 432.
		iv_img.getLayoutParams().height = AppContext.getInstance()
				.getScreenWidth() * 6 / 15;
		// The image URL is qburl followed by picture.
		ImageLoader.getInstance().displayImage(
				new StringBuilder().append(mPoint.qburl).append(mPoint.picture)
						.toString(), iv_img, knowOptions);

		base_list.addHeaderView(headView);
		base_list.setAdapter(new CommAdapter());

		return view;
	}

	/**
	 * Rows come from mPoint.DialogList, the same list whose isPlay flags the click handler
	 * changes.
	 */
	class CommAdapter extends CBaseAdapter<DubSrt> {

		public CommAdapter() {
			super(KnowStartFragment.this.getActivity(), KnowStartFragment.this.mPoint.DialogList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComHolder holder;
			if (convertView == null) {
				holder = new ComHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_kp_start, null);
				holder.ll_rootview = convertView.findViewById(R.id.ll_rootview);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_play = convertView.findViewById(R.id.item_play);
				convertView.setTag(holder);
			} else {
				holder = (ComHolder) convertView.getTag();
			}

			DubSrt e = listItems.get(position);
			holder.item_name.setText(e.en_caption);
			// A fresh listener is bound on each getView because a recycled row can show a
			// different line.
			convertView.setOnClickListener(OnClick(e, holder));
			holder.ll_rootview.setSelected(e.isPlay);
			if (e.isPlay)
				holder.item_play.setVisibility(View.VISIBLE);
			else
				holder.item_play.setVisibility(View.GONE);
			// Lines with no speaker attached skip the avatar load.
			if (e.mDubUser != null)
				imageLoader.displayImage(e.mDubUser.picture, holder.item_img,
						avatorOptions);
			return convertView;
		}

		private View.OnClickListener OnClick(final DubSrt e, final ComHolder holder) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every flag first keeps at most one line marked;
					// notifyDataSetChanged then redraws the highlight and play icon.
					for (DubSrt item : mPoint.DialogList)
						item.isPlay = false;
					e.isPlay = true;
					if (mListener != null)
						mListener.OnPlay(e);
					notifyDataSetChanged();
				}
			};
		}
	}

	class ComHolder {
		View ll_rootview, item_play;
		TextView item_name;
		ImageView item_img;
	}

}
