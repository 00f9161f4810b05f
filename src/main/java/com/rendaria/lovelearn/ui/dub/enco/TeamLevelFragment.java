/*
 * Shows a paged, ranked list of dubbing teams for one dialog, where each row holds a horizontal
 * strip of per-role entries. onRefreshListview picks one of two list requests by showType, and
 * netData completes each team's entries before passing the page to loadLvData. Praise and play
 * counts in a row change only after their server calls succeed. The strip adapter of the row whose
 * play count was last tapped is kept in mAdapter, so onRefreshAdapter can move or clear the
 * playing marker. The EventBus registration made in onCreate lets an upload-success event reload
 * the list until onDestroy unregisters it.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.bean.TeamLevel;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

/**
 * Implementing LoveLearnSyncImg supplies the imageLoader and avatorOptions used to load avatars in
 * the role strips.
 */
public class TeamLevelFragment extends BaseListFragment<TeamLevel> implements
		LoveLearnSyncImg {

	private BaseAdapter mInfofAdapter;
	private OnEveryListener mListener;
	/**
	 * When 0, the list comes from DubListGet; any other value uses UserDubListGet.
	 */
	private int showType;
	/**
	 * Sent as the id in both list requests and passed on to the join screen.
	 */
	private String dialogId;
	private String articleName;
	private String explain;
	/**
	 * The four values go into the arguments bundle, so onCreate can read them back after the
	 * fragment is recreated.
	 */
	public static TeamLevelFragment newInstance(int showType, String dialogId,
			String articleName, String explain, OnEveryListener mListener) {
		TeamLevelFragment f = new TeamLevelFragment();
		Bundle b = new Bundle();
		b.putInt("showType", showType);
		b.putString("dialogId", dialogId);
		b.putString("articleName", articleName);
		b.putString("explain", explain);
		f.setArguments(b);
		// The listener is kept in a field, not in the arguments; a recreated instance takes it
		// from its activity in onCreate.
		f.mListener = mListener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		if (mListener == null && getActivity() instanceof OnEveryListener) {
			mListener = (OnEveryListener) getActivity();
		}
		Bundle bundle = getArguments();
		// Without arguments the fields keep their defaults: showType 0 and null strings.
		if (bundle != null) {
			showType = bundle.getInt("showType", 0);
			dialogId = bundle.getString("dialogId");
			articleName = bundle.getString("articleName");
			explain = bundle.getString("explain");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team_level, null);

		return view;
	}

	@Override
	protected void finishView() {
		try {
			// Any exception is swallowed, so the footer keeps its current height if it or its
			// layout params are not available.
			mFootTxt.getLayoutParams().height=getResources().getDimensionPixelSize(R.dimen.dub_join_size);
		}catch (Exception e){}
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// The page number is sent as text; page 2 is sent as "2".
		if (showType == 0) {
			AppContext.getInstance().DubListGet(dialogId,mCurrentPage+"",
					new OperationResponseHandler(getActivity(), false) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							netData(result);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							// The -1 size and null list tell the base list that the load failed.
							loadLvData(-1, null);
						}
					});
		} else {
			AppContext.getInstance().UserDubListGet(dialogId,mCurrentPage+"",
					new OperationResponseHandler(getActivity(), false) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							netData(result);
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});
		}

	}

	/**
	 * The response's "list" field is parsed into teams. Each entry gets its levelId, a picture
	 * prefixed with the base user URL, and a role avatar from the roles map, and is indexed by
	 * drgid. For example, with roles A, B and C and a team holding only A, placeholders for B and
	 * C are appended.
	 */
	private void netData(String result) {
		JSONObject jobj = JSON.parseObject(result);
		ResultList<TeamLevel> list = new ResultList<TeamLevel>();
		list.parse(jobj.getString("list"), TeamLevel.class);
		for (TeamLevel tl : list.getList()) {
			Map<String, TeamDialog> userMap = new HashMap<String, TeamDialog>();
			for (TeamDialog e : tl.DubUser) {
				e.levelId=tl.gid;
				e.picture=AppContext.getInstance().getBaseURLs().userurl+e.picture;
				DubUser user=AppContext.getDubRolesMap().get(e.drgid);
				if(user!=null)
					e.dpicture=user.picture;
				// If two entries share a drgid, both stay in the list and the later one wins in
				// the map.
				userMap.put(e.drgid, e);
			}
			// roles nobody has dubbed yet get a placeholder entry
			for (Map<String, String> map : EveryDubActivity.roleList) {
				String drgid = map.get("drgid");
				DubUser user=AppContext.getDubRolesMap().get(drgid);
				if (userMap.get(drgid) == null) {
					TeamDialog td=new TeamDialog(tl.gid,drgid,user);
					tl.DubUser.add(td);
					// Placeholders are added to both DubUser and warnUser, so they also appear in
					// the role strip.
					tl.warnUser.add(td);
				}
			}
		}
		loadLvData(list.getPageSize(), list);
	}

	@Override
	public BaseAdapter getAdapter(List<TeamLevel> list) {
		mInfofAdapter = new ComAdapter(list);
		return mInfofAdapter;
	}

	@Override
	public boolean isIdEquals(TeamLevel e1, TeamLevel e2) {
		// Returning false means no two items are ever reported as equal.
		return false;
	}

	@Override
	public String getPagename() {
		return "DubListFragment";
	}

	class ComAdapter extends CBaseAdapter<TeamLevel> {

		public ComAdapter(List<TeamLevel> dataList) {
			super(TeamLevelFragment.this.getActivity(), dataList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LViewHolder holder;
			if (convertView == null) {
				holder = new LViewHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_team_level, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_index=(TextView) convertView
						.findViewById(R.id.tv_index);
				holder.recyclerview = (RecyclerView) convertView
						.findViewById(R.id.recyclerview);
				holder.recyclerview.setLayoutManager(new LinearLayoutManager(
						TeamLevelFragment.this.getContext(),
						LinearLayoutManager.HORIZONTAL, false));
				holder.tv_praise = (TextView) convertView
						.findViewById(R.id.tv_praise);
				holder.tv_play = (TextView) convertView
						.findViewById(R.id.tv_play);
				convertView.setTag(holder);
			} else {
				holder = (LViewHolder) convertView.getTag();
			}
			// A new strip adapter is built on every bind, but it shares the team's DubUser list,
			// so isPlay flags stay on the TeamDialog objects.
			TeamLevel e = listItems.get(position);
			UAdapter adapter = new UAdapter(position, e.DubUser);
			holder.recyclerview.setAdapter(adapter);
			holder.tv_time.setText(String.format("上传时间：%s", e.getTime()));
			holder.tv_praise.setText(e.dz+"");
			holder.tv_play.setText(e.page_view+"");
			// The rank is one-based, so position 0 shows "No.1".
			holder.tv_index.setText(String.format("No.%s", position+1));
			// Size 20 is set before the switch, and the default case resets it to 14, because
			// recycled rows keep their old size and color.
			holder.tv_index.setTextSize(20);
			switch (position) {
			case 0:
				holder.tv_index.setTextColor(Color.parseColor("#ffcc00"));
				break;
			case 1:
				holder.tv_index.setTextColor(Color.parseColor("#ccd4e5"));
				break;
			case 2:
				holder.tv_index.setTextColor(Color.parseColor("#f78d32"));
				break;
			default:
				holder.tv_index.setTextSize(14);
				holder.tv_index.setTextColor(Color.parseColor("#333333"));
				break;
			}
			reViewHolderView(e, holder, adapter);
			return convertView;
		}
	}

	class LViewHolder {
		TextView tv_time;
		TextView tv_index;
		RecyclerView recyclerview;
		TextView tv_praise, tv_play;
	}

	/**
	 * Handlers are rebound on every getView, so each click acts on the team currently shown in the
	 * recycled row.
	 */
	private void reViewHolderView(final TeamLevel e, final LViewHolder holder,final UAdapter adapter) {
		holder.tv_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext
						.getInstance()
						.DZAdd(e.gid,
								new OperationResponseHandler(
										TeamLevelFragment.this.getActivity(),
										false) {
									@Override
									public void onSuccess(int code,
											String result) throws Exception {
										// The count toggles against the current praise state only
										// after the server call succeeds; for example, dz 5 with
										// no praise becomes 6 with userdz 1.
										if (e.isPraise()) {
											e.dz = e.dz - 1;
											e.userdz = 0;
										} else {
											e.dz = e.dz + 1;
											e.userdz = 1;
										}
										holder.tv_praise.setText(e.dz+"");
									}
								});
			}
		});
		holder.tv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous row's playing marker must be cleared before mAdapter is replaced,
				// or it would stay lit on the old row.
				onRefreshAdapter("");
				mAdapter=adapter;
				if (mListener != null)
					mListener.OnPlay(e.DubUser);
				AppContext
						.getInstance()
						.DubListView(e.gid,
								new OperationResponseHandler(
										TeamLevelFragment.this.getActivity(),
										false) {
									@Override
									public void onSuccess(int code,
											String result) throws Exception {
										// The view count is raised only locally, and only after
										// the request succeeds.
										e.page_view=e.page_view+1;
										holder.tv_play.setText(e.page_view +"");
									}

								});

			}
		});
	}

	/**
	 * intdex is the row's position in the outer list and chooses the first, second or third badge;
	 * rows from 3 onward show none.
	 */
	class UAdapter extends RecyclerView.Adapter<UAdapter.AllViewHolder> {
		private int intdex;
		private List<TeamDialog> mDubUserList = new ArrayList<TeamDialog>();
		

		UAdapter(int position, List<TeamDialog> mDubUserList2) {
			intdex = position;
			mDubUserList = mDubUserList2;
		}

		@Override
		public int getItemCount() {
			return mDubUserList.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onBindViewHolder(AllViewHolder holder, int position) {
			final TeamDialog e = mDubUserList.get(position);
			final AllViewHolder holder_s=holder;
			imageLoader.displayImage(e.dpicture, holder.iv_role,
					avatorOptions);
			// Only type 1 entries load the user's picture; every other type shows the default
			// icon.
			if (e.type == 1) {
				imageLoader.displayImage(e.picture, holder.iv_user_icon,
						avatorOptions);
			}else{
				holder.iv_user_icon.setImageResource(R.drawable.ic_tj_default);
			}
			holder.item_name.setText(e.nickname);
			switch (intdex) {
			case 0:
				holder.iv_level
						.setImageResource(R.drawable.ic_dub_first_s);
				holder.iv_level.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.iv_level
						.setImageResource(R.drawable.ic_dub_second_s);
				holder.iv_level.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.iv_level
						.setImageResource(R.drawable.ic_dub_third_s);
				holder.iv_level.setVisibility(View.VISIBLE);
				break;
			default:
				holder.iv_level.setVisibility(View.GONE);
				break;
			}
			if (e.isPlay) {
				holder.ll_play.setVisibility(View.VISIBLE);
			} else{
				holder.ll_play.setVisibility(View.GONE);
			}
			holder.ll_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A type 0 entry opens the join screen for its role and level; any other type
					// clears the marker in mAdapter, flags this entry and hands its play area to
					// the listener.
					if (e.type == 0) {
						UIHelper.showDubJoin(getActivity(), 1, e.drgid,
								e.levelId,dialogId,articleName,explain);
					} else {
						// mAdapter is the strip of the row whose play count was last tapped, which
						// may belong to a different row than this entry.
						onRefreshAdapter("");
						e.isPlay=true;
						if (mListener != null)
							mListener.OnPlay(holder_s.ll_play,e);
					}
				}
			});
		}

		@Override
		public AllViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			AllViewHolder mHolder = new AllViewHolder(LayoutInflater.from(
					viewGroup.getContext()).inflate(R.layout.listitem_team_u_level,
							viewGroup, false));
			return mHolder;
		}
		/**
		 * Every entry whose drgid matches is marked, duplicates included; a drgid not in the list
		 * clears all markers. notifyDataSetChanged then rebinds, so ll_play visibility follows the
		 * flags.
		 */
		public void onRefresh(String drgid) {
			for (TeamDialog e : mDubUserList) {
				e.isPlay = false;
				if (TextUtils.equals(drgid, e.drgid)) {
					e.isPlay = true;
				}
			}
			notifyDataSetChanged();
		}

		class AllViewHolder extends RecyclerView.ViewHolder {
			View ll_root,fl_normal;
			View ll_play;
			ImageView iv_level;
			TextView item_name;
			ImageView iv_user_icon;
			ImageView iv_role;

			public AllViewHolder(View view) {
				super(view);
				ll_root = view.findViewById(R.id.ll_root);
				ll_play=view.findViewById(R.id.ll_play);
				iv_level = (ImageView) view.findViewById(R.id.iv_level);
				item_name = (TextView) view.findViewById(R.id.item_name);
				iv_user_icon = (ImageView) view
						.findViewById(R.id.iv_user_icon);
				iv_role = (ImageView) view.findViewById(R.id.iv_role);
			}
		}

	}
	/**
	 * Stays null until a play-count click, and onRefreshAdapter does nothing while it is null.
	 */
	private UAdapter mAdapter;
	public void onRefreshAdapter(String drgid) {
		if(mAdapter!=null)
			mAdapter.onRefresh(drgid);
	}

	/**
	 * EventBus delivers this on the main thread. Only UploadDubSuccess reloads the list; other
	 * event types are ignored.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case UploadDubSuccess:
			onRefresh();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so events stop reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
	}


}
