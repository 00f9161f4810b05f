/*
 * Binds AudioData items to audio list rows. Each row shows a name, three count fields and an icon
 * fetched through the inherited image loader. The payzt value from the constructor decides whether
 * rows past the first ten are enabled.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AudioData;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class AudioAdapter extends CBaseAdapter<AudioData> implements LoveLearnSyncImg {

	/**
	 * payzt is kept for getView. When it is 1, every row stays enabled.
	 */
	public AudioAdapter(Activity activity, int payzt, List<AudioData> items) {
		super(activity, items);
		this.payzt =payzt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the layout only for a new row and caches its views in a tag. Recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listitem_audio_layout,
					null);
			holder.ll_root = convertView.findViewById(R.id.ll_root);
			holder.item_icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_play = (TextView) convertView
					.findViewById(R.id.item_play);
			holder.item_collect = (TextView) convertView
					.findViewById(R.id.item_collect);
			holder.item_praise = (TextView) convertView
					.findViewById(R.id.item_praise);
			holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AudioData item = listItems.get(position);
		// The row's selected state follows the item's isSelect flag on every bind, so a recycled
		// view keeps no stale selection.
		holder.ll_root.setSelected(item.isSelect);
		holder.item_name.setText(item.mcheng);
		holder.item_play.setText(item.fwl);
		holder.item_collect.setText(item.sc);
		holder.item_praise.setText(item.zan);

		String url = URLs.book_img_url + item.tupian;
		imageLoader.displayImage(url, holder.item_icon, itemNurAudioOptions);
		// Rows from index 10 onward are disabled unless payzt is 1. For example, position 9 stays
		// enabled and position 10 is disabled. The else branch re-enables views that were recycled
		// from a locked row.
		if(payzt != 1 && position > 9){
			holder.ll_root.setEnabled(false);
			holder.iv_lock.setEnabled(false);
		}else{
			holder.ll_root.setEnabled(true);
			holder.iv_lock.setEnabled(true);
		}

		return convertView;
	}

	class ViewHolder {
		View ll_root;
		ImageView item_icon;
		TextView item_name;
		TextView item_play;
		TextView item_collect;
		TextView item_praise;
		ImageView iv_lock;
	}

	private int payzt;

}
