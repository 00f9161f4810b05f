/*
 * Shows a paged list of dub entries, each with its participants as a combined picture, a
 * horizontal avatar strip and a list of nicknames, plus play and praise counts. Pages come from
 * one of two server calls, chosen by type. Tapping an avatar moves the single selection held in
 * currAvatar to that participant, redraws every row and asks the listener to play that
 * participant's audio url. The play-all button passes the row's whole participant list to the
 * listener. The praise count sends a request unless the entry is already marked as praised.
 */
package com.rendaria.lovelearn.ui.dub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubLevel;
import com.rendaria.lovelearn.bean.DubLevelUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.TypefaceUtil;
import com.rendaria.lovelearn.widget.MultiBitmapView;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.widget.MListView;

@SuppressLint("InflateParams")
public class DubLevelListFragment extends BaseListFragment<DubLevel> {
	protected TextView tab_popularity, tab_newboy, tab_mine;
	/**
	 * Read from the arguments in onCreate; onRefreshListview uses it to pick which request loads
	 * each page.
	 */
	protected int type;// 1我配音的，其他按gid获取
	private String gid;
	/**
	 * Built in getAdapter; playAvatar refreshes through it, so it must exist before any avatar can
	 * be tapped.
	 */
	private BaseAdapter mInfofAdapter;
	/**
	 * The one participant, across all rows, that this fragment has marked selected; playAvatar
	 * clears its flag before marking a new one.
	 */
	DubLevelUser currAvatar;
	/**
	 * Receives play requests from the avatar strip and the play-all button; it is set only by
	 * newInstance and is used without a null check.
	 */
	public OnPlayListener mListener;

	/**
	 * type and gid go into the argument bundle so that onCreate can read them back; the listener
	 * is assigned straight to the field.
	 */
	public static DubLevelListFragment newInstance(int type, String gid, OnPlayListener mListener) {
		DubLevelListFragment f = new DubLevelListFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("gid", gid);
		f.mListener = mListener;
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments, type keeps its default 0 and gid stays null, so the DubListGet branch
		// is taken.
		if (bundle != null) {
			gid = bundle.getString("gid");
			type = bundle.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_pull_list_layout, null);
		return view;
	}

	@Override
	public BaseAdapter getAdapter(List<DubLevel> list) {
		mInfofAdapter = new DubLevelAdapter(getActivity(), list);
		return mInfofAdapter;
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		if (type == 1) {
			// The page number is sent as a string, e.g. page 2 becomes "2".
			AppContext.getInstance().UserDubGet(mCurrentPage + "", new OperationResponseHandler(getActivity(), false) {// 获取配音信息
						@Override
						public void onSuccess(int code, String result) throws Exception {
							JSONObject j = JSON.parseObject(result);
							ResultList<DubLevel> list = new ResultList<DubLevel>();
							list.parse(j.getString("list"), DubLevel.class);
							loadLvData(list.getPageSize(), list);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});
		} else {
			AppContext.getInstance().DubListGet(gid, mCurrentPage + "", new OperationResponseHandler(getActivity(), false) {// 获取配音列表
						@Override
						public void onSuccess(int code, String result) throws Exception {
							JSONObject j = JSON.parseObject(result);
							ResultList<DubLevel> list = new ResultList<DubLevel>();
							list.parse(j.getString("list"), DubLevel.class);
							loadLvData(list.getPageSize(), list);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});
		}

	}

	@Override
	public boolean isIdEquals(DubLevel e1, DubLevel e2) {
		return false;
	}

	/**
	 * Binds one DubLevel per row; the entry's list holds its participants, and that list feeds the
	 * picture, the avatar strip and the nickname list.
	 */
	class DubLevelAdapter extends CBaseAdapter<DubLevel> implements LoveLearnSyncImg {

		public DubLevelAdapter(Activity activity, List<DubLevel> data) {
			super(activity, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DubLevel e = listItems.get(position);
			ViewHolder viewHolder = null;
			// Only a newly inflated row looks up its views and sets the layout manager and fonts;
			// a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_dub_level, null);
				viewHolder.item_icon = (MultiBitmapView) convertView.findViewById(R.id.item_icon);
				viewHolder.tv_date_tit = (TextView) convertView.findViewById(R.id.tv_date_tit);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.recyclerview = (RecyclerView) convertView.findViewById(R.id.recyclerview);
				viewHolder.btn_allplay = (Button) convertView.findViewById(R.id.btn_allplay);
				viewHolder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
				viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
				viewHolder.mt_layout = (MListView) convertView.findViewById(R.id.mt_layout);
				viewHolder.recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
				viewHolder.tv_date_tit.setTypeface(TypefaceUtil.FontCache.get("cartoon", getActivity()));
				viewHolder.tv_date.setTypeface(TypefaceUtil.FontCache.get("cartoon", getActivity()));
				viewHolder.btn_allplay.setTypeface(TypefaceUtil.FontCache.get("cartoon", getActivity()));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_play.setText(e.page_view);
			// Appending "" passes the count to setText as text; an int argument would be taken as
			// a resource id.
			viewHolder.tv_praise.setText(e.dz + "");
			// Fresh head and grid adapters are built on every bind, so notifyDataSetChanged on
			// this adapter rebuilds both inner lists and picks up changed isSelect flags.
			viewHolder.mDLevelAdapter = new HeadAdapter(e.list);
			viewHolder.recyclerview.setAdapter(viewHolder.mDLevelAdapter);
			viewHolder.mtAdapter = new GridAdapter(e.list);
			viewHolder.mt_layout.setAdapter(viewHolder.mtAdapter);

			// Set on every bind so that a recycled row plays the entry it now shows, not the one
			// it showed before.
			viewHolder.btn_allplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onPlayAll(e.list);// 播放声音
				}
			});
			// Collects each participant's picture in list order; an entry with no participants
			// gives the view an empty list.
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < e.list.size(); i++) {
				list.add(e.list.get(i).picture);
			}
			viewHolder.item_icon.setImageBitmaps(list);

			viewHolder.tv_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 点赞
					// userdz 0 means not yet praised. On success the count goes up locally, e.g.
					// dz 5 becomes 6, and userdz becomes 1, so a later tap only shows the toast
					// and sends nothing.
					if (e.userdz == 0) {
						AppContext.getInstance().DZAdd(e.gid, new OperationResponseHandler(getActivity(), false) {
							@Override
							public void onSuccess(int code, String result) throws Exception {
								e.dz = e.dz + 1;
								e.userdz = 1;
								notifyDataSetChanged();
								// The toast shows the server's reply text as it is.
								Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(getActivity(), "您已点赞过", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			MultiBitmapView item_icon;
			RecyclerView recyclerview;
			Button btn_allplay;
			TextView tv_date_tit, tv_date, tv_play, tv_praise;
			HeadAdapter mDLevelAdapter;
			GridAdapter mtAdapter;
			MListView mt_layout;
		}
	}

	/**
	 * onPlay is called with one participant's url; onPlayAll is called with a row's whole
	 * participant list.
	 */
	public interface OnPlayListener {

		void onPlay(String url);

		void onPlayAll(List<DubLevelUser> list);
	}

	/**
	 * Horizontal strip of participant avatars for one row; the list passed to the constructor
	 * replaces the empty default list.
	 */
	class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.ItemViewHolder> implements LoveLearnSyncImg {
		private List<DubLevelUser> mList = new ArrayList<DubLevelUser>();

		public HeadAdapter(List<DubLevelUser> mList) {
			this.mList = mList;
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		@Override
		public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
			final DubLevelUser e = mList.get(position);
			ImageLoader.getInstance().displayImage(e.picture, viewHolder.item_avatar, avatorOptions);
			// The selected state mirrors isSelect, so the avatar being played can be drawn
			// differently.
			viewHolder.itemView.setSelected(e.isSelect);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAvatar(e);
				}
			});

		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			ItemViewHolder mHolder = new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_dub_level_avatar_layout, viewGroup, false));
			return mHolder;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			ImageView item_avatar;

			public ItemViewHolder(View view) {
				super(view);
				item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
			}
		}
	}

	/**
	 * Moves the selection to e. For example, tapping A and then B clears A's flag, sets B's and
	 * leaves currAvatar at B. The refresh then redraws both rows before playback is requested.
	 */
	private void playAvatar(DubLevelUser e) {
		if (currAvatar != null)
			currAvatar.isSelect = false;
		e.isSelect = true;
		currAvatar = e;
		mInfofAdapter.notifyDataSetChanged();
		mListener.onPlay(e.url);// 播放声音
	}

	/**
	 * Shows the participants' nicknames; each nickname's selected state follows the same isSelect
	 * flag as its avatar.
	 */
	public class GridAdapter extends CBaseAdapter<DubLevelUser> implements LoveLearnSyncImg {

		public GridAdapter(List<DubLevelUser> mList) {
			super(DubLevelListFragment.this.getActivity(), mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_dub_level_tv, null);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final DubLevelUser e = listItems.get(position);
			viewHolder.item_name.setText(e.nickname);
			viewHolder.item_name.setSelected(e.isSelect);

			return convertView;
		}

		class ViewHolder {
			public TextView item_name;
		}

	}

	@Override
	public String getPagename() {
		// Fixed name returned to the base class.
		return "DubLevelListFragment";
	}
}
