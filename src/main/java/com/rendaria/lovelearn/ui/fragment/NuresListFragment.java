/*
 * Lists audio items for one NurseryInfo grade and class type, paged through getyouryuanaudiolist,
 * and keeps at most one item marked as selected. newInstance puts the NurseryInfo, the class type
 * and a starting page of 1 into the arguments, and onCreate reads them back. A tap on an item that
 * is not selected moves the selection and reports it through OnCheckItem. Two taps within a second
 * on the same item that is already selected report OnDoubleClick instead. Items at position 10 and
 * above can be selected only when mNurseryInfo.payzt is 1.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.AudioAdapter;
import com.rendaria.lovelearn.bean.AudioData;
import com.rendaria.lovelearn.bean.NurseryInfo;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class NuresListFragment extends BaseListFragment<AudioData> {
	/**
	 * Sent with every list request.
	 */
	private String classType;
	/**
	 * Created in getAdapter. refreshListView and setUserVisibleHint notify it after changing
	 * selection flags.
	 */
	private BaseAdapter mInfofAdapter;
	/**
	 * Time of the last tap on an already selected item, compared with the next tap to detect a
	 * double tap.
	 */
	private long playNextTimeMill = 0l;
	/**
	 * gid of the item that received that tap.
	 */
	private String gid;
	private NurseryInfo mNurseryInfo;
	/**
	 * Kept in a field and not in the arguments, so only an instance built by newInstance has it.
	 */
	private OnItemAudioListenner listenner;

	public static NuresListFragment newInstance(NurseryInfo mNurseryInfo,
			String classType, OnItemAudioListenner listenner) {
		NuresListFragment f = new NuresListFragment();
		Bundle b = new Bundle();
		b.putSerializable("NurseryInfo", mNurseryInfo);
		b.putString("classType", classType);
		// Read back in onCreate into the inherited mCurrentPage, so paging starts at page 1.
		b.putInt("mCurrentPage", 1);
		f.setArguments(b);
		f.listenner = listenner;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			classType = bundle.getString("classType");
			// mCurrentPage is the inherited field, not the refresh parameter of the same name.
			mCurrentPage = bundle.getInt("mCurrentPage");
			mNurseryInfo = (NurseryInfo) bundle.getSerializable("NurseryInfo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nur_list, null);
		return view;
	}

	@Override
	public void onRefreshListview(final int mCurrentPage) {
		// With no NurseryInfo no request is made and the base class gets the failure signal.
		if (mNurseryInfo != null) {
			AppContext.getInstance().getyouryuanaudiolist(
					mNurseryInfo.nianji + "", classType, mCurrentPage + "",
					new OperationResponseHandler(getActivity(), false) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							ResultList<AudioData> list = new ResultList<AudioData>();
							// The response is a JSON object whose "list" field holds the item
							// array, so only that field is parsed.
							JSONObject obj = JSON.parseObject(result);
							String listStr = obj.getString("list");
							list.parse(listStr, AudioData.class);
							loadLvData(list.getPageSize(), list);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});

		} else {
			loadLvData(-1, null);
		}
	}

	@Override
	public BaseAdapter getAdapter(List<AudioData> list) {
		// payzt is passed to the adapter, with 0 used when there is no NurseryInfo.
		mInfofAdapter = new AudioAdapter(getActivity(), mNurseryInfo != null ? mNurseryInfo.payzt : 0, list);
		return mInfofAdapter;
	}

	@Override
	public void onItemClick(int position, AudioData data) {
		// refreshListView returns false when the list is empty or the tapped item is already
		// selected and selectable. Only then is a tap checked for a double tap. A tap on an item
		// that cannot be selected still reaches OnCheckItem.
		if (refreshListView(position, false)) {
			listenner.OnCheckItem(position, data, mData);
		} else {
			long curTimeMill = System.currentTimeMillis();
			// Example: taps at 5000 ms and 5800 ms on the same gid differ by 800, which is under
			// 1000, so OnDoubleClick fires. Math.abs also accepts a clock that went back.
			if ((Math.abs(curTimeMill - playNextTimeMill) < 1000)
					&& TextUtils.equals(gid, data.gid) && (mNurseryInfo.payzt == 1 || position < 10)) {
				listenner.OnDoubleClick(mData);
			}
			// Recorded on every tap that reaches this branch, so each tap is compared with the one
			// before it.
			gid = data.gid;
			playNextTimeMill = curTimeMill;
		}
	}

	@Override
	public boolean isIdEquals(AudioData e1, AudioData e2) {
		return false;
	}

	public boolean refreshListView(final int position, final boolean isSelection) {
		boolean isRefresh = false;
		// An empty or null list gives false without reading any item.
		if (mData != null && mData.size() != 0) {
			AudioData e = mData.get(position);
			// For an item that cannot be selected, nothing changes, but isRefresh is still set to
			// true below.
			if(mNurseryInfo.payzt == 1 || position < 10){
				// Returning false here sends onItemClick to the double-tap check.
				if (e.isSelect) {
					return isRefresh;
				}
				// Clears every flag and sets only the tapped one, so at most one item is selected.
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).isSelect = false;
					if (i == position) {
						mData.get(i).isSelect = true;
					}
				}
				mInfofAdapter.notifyDataSetChanged();
				if (isSelection) {
					// Deferred with post so setSelection runs after the list has handled
					// notifyDataSetChanged.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(position);
						}
					});
				}
			}
			isRefresh = true;
		}
		return isRefresh;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, all selection flags are cleared. The adapter check
		// covers the case where getAdapter has not run yet.
		if (isVisibleToUser && mData != null && mData.size() > 0
				&& mInfofAdapter != null) {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).isSelect = false;
			}
			mInfofAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the inherited mData directly, so position must be inside its range.
	 */
	public AudioData getAudioData(int position) {
		return mData.get(position);
	}

	/**
	 * Implemented by the caller passed to newInstance to receive selection and double-tap events.
	 */
	public interface OnItemAudioListenner {
		void OnCheckItem(int position, AudioData e, List<AudioData> mData);

		void OnDoubleClick(List<AudioData> mData);
	}

	@Override
	public String getPagename() {
		return "NuresListFragment";
	}
}
