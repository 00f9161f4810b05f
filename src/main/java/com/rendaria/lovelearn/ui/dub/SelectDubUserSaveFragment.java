/*
 * Shows a dialog that lists dub roles and lets the user mix each role's recorded lines into one
 * audio file, then pick one role to hand back. Each row shows either a select-and-play area, when
 * the role already has a mixed file and subtitle JSON, or a compound area that starts mixing.
 * Mixing runs AudioMixCtrl over the role's lines from the map. On success it stores the mixed path
 * and a JSON timeline on the role and redraws the list. Tapping a row makes it the only selected
 * role; the save button passes that role to the registered listener, and closing the dialog stops
 * playback.
 */
package com.rendaria.lovelearn.ui.dub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.TypefaceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.widget.LoadingDialog;

@SuppressLint("InflateParams")
public class SelectDubUserSaveFragment extends DialogFragment implements View.OnClickListener {

	private LinkedHashMap<DubUser, ArrayList<DubSrt>> mapUser = new LinkedHashMap<>();
	private List<DubUser> dataList = new ArrayList<>();
	private ListView pinned_listView;
	private DubAdapter mAdapter;

	/**
	 * The map and list are held directly in fields, and the Bundle set as arguments stays empty.
	 */
	public static SelectDubUserSaveFragment newInstance(LinkedHashMap<DubUser, ArrayList<DubSrt>> mapUser, ArrayList<DubUser> dataList) {
		SelectDubUserSaveFragment f = new SelectDubUserSaveFragment();
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		theme = android.R.style.Theme_Translucent_NoTitleBar;
		f.setStyle(style, theme);
		Bundle b = new Bundle();
		f.mapUser = mapUser;
		f.dataList = dataList;
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_dub_user_save, null);
		initView(view, inflater);
		return view;
	}

	private void initView(View view, LayoutInflater inflater) {
		((TextView) view.findViewById(R.id.head_title)).setTypeface(TypefaceUtil.FontCache.get("cartoon", getActivity()));
		Button btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setTypeface(TypefaceUtil.FontCache.get("cartoon", getActivity()));
		view.findViewById(R.id.iv_close).setOnClickListener(this);
		btn_save.setOnClickListener(this);
		pinned_listView = (ListView) view.findViewById(R.id.pinned_listView);
		mAdapter = new DubAdapter();
		pinned_listView.setAdapter(mAdapter);
		pinned_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (listener != null) {
					// The position indexes dataList, the same list the adapter was given, so each
					// row maps to its role.
					DubUser e = dataList.get(position);
					listener.OnItem(e);
				}
			}
		});
	}

	/**
	 * The loading dialog cannot be cancelled, so it stays until success or failed dismisses it.
	 */
	private void saveDubData(final DubUser user) {
		final ArrayList<DubSrt> list = mapUser.get(user);
		final LoadingDialog mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setLoadText("正在合成配音");
		mDialog.show();
		AudioMixCtrl mix = new AudioMixCtrl(getActivity(), list, new AudioMixCtrl.CombinFinishListener() {

			@Override
			public void success(String filePath) {
				// Builds back-to-back segments from cumulative lengths. For lines of length 3000
				// and 2000: the first runs from getTimeStr(0) to getTimeStr(3000), and the second
				// starts at the first's end and ends at getTimeStr(5000).
				ArrayList<DubSrt> ulist = new ArrayList<>();
				int timeLen = 0;
				for (int i = 0; i < list.size(); i++) {
					DubSrt e = list.get(i);
					DubSrt item = new DubSrt();
					// Each new entry keeps only the source line's gid plus the computed start and
					// end times.
					item.dlgid = e.gid;
					timeLen+=e.getTimeLen();
					if (i == 0) {
						item.start_time = DubUtil.getTimeStr(0);
					} else {
						DubSrt pr=ulist.get(i-1);
						item.start_time = pr.end_time;
					}
					item.end_time=DubUtil.getTimeStr(timeLen);
					ulist.add(item);
				}
				String strList = JSON.toJSONString(ulist);
				// These two fields decide in getView whether the row shows the select area or the
				// compound area.
				user.audioMixPath = filePath;
				user.dubSrtJsonArray = strList;
				mAdapter.notifyDataSetChanged();
				mDialog.dismiss();
				Toast.makeText(getActivity(), "合成成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failed() {
				Toast.makeText(getActivity(), "合成失败", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
			}
		});
		mix.start();
	}

	class DubAdapter extends CBaseAdapter<DubUser> implements LoveLearnSyncImg {

		public DubAdapter() {
			super(getActivity(), dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_select_dub_user_save_layout, null);
				holder.ll_select = convertView.findViewById(R.id.ll_select);
				holder.ll_compound = convertView.findViewById(R.id.ll_compound);
				holder.tv_compound = convertView.findViewById(R.id.tv_compound);
				holder.item_avatar = (ImageView) convertView.findViewById(R.id.item_avatar);
				holder.item_select = convertView.findViewById(R.id.item_select);
				holder.item_play = convertView.findViewById(R.id.item_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row counts as mixed only when its file exists on disk and its subtitle JSON is
			// non-empty; every other row shows the compound area.
			final DubUser e = listItems.get(position);
			holder.item_select.setSelected(e.isSelect);
			ImageLoader.getInstance().displayImage(e.picture, holder.item_avatar, avatorOptions);
			holder.ll_select.setVisibility(View.GONE);
			holder.ll_compound.setVisibility(View.GONE);
			if (FileUtils.checkFilePathExists(e.audioMixPath) && !TextUtils.isEmpty(e.dubSrtJsonArray))
				holder.ll_select.setVisibility(View.VISIBLE);
			else
				holder.ll_compound.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every role first keeps at most one role selected through row taps.
					for (DubUser user : dataList) {
						user.isSelect = false;
					}
					e.isSelect=true;
					notifyDataSetChanged();
				}
			});
			holder.item_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Plays only when the mixed file exists, so tapping play on an unmixed role
					// does nothing.
					if (FileUtils.checkFilePathExists(e.audioMixPath))
						MediaFilePlayer.getInstance().startPlayAudioFile(e.audioMixPath);
				}
			});
			holder.ll_compound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDubData(e);
				}
			});
			// Both the compound container and its text start mixing for this row's role.
			holder.tv_compound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDubData(e);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView item_avatar;
			View item_play;
			View item_select;
			View ll_select;
			View ll_compound;
			View tv_compound;
		}
	}

	public interface OnItemListener {
		public void OnItem(DubUser user);
	}

	/**
	 * Receives a role either from a list item click or from the save button.
	 */
	OnItemListener listener;

	public void setOnItemListener(OnItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_save:
				if (listener != null) {
					DubUser upDub = null;
					// Scans every role and keeps the last selected one; when none is selected, a
					// toast asks the user to choose a role.
					for (DubUser e : dataList) {
						if (e.isSelect)
							upDub = e;
					}
					if (upDub != null)
						listener.OnItem(upDub);
					else
						Toast.makeText(getActivity(), "请选择您要的上传的角色", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_close:
				dismiss();
				break;
		}
	}

	@Override
	public void dismiss() {
		// Stops any preview playback before the dialog closes, whether it closes through the close
		// icon or another dismiss call.
		MediaFilePlayer.getInstance().stopPlayAudioFile();
		super.dismiss();
	}
}
