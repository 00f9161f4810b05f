/*
 * Shows one dubbing dialog to a teacher and keeps it in sync with the server. initData fetches the
 * dub details and rebuilds two things: mData, which has one entry per dialog role, and the static
 * TeaTaskActivity.mSrtList, which holds every recorded subtitle line sorted for playback.
 * ComAdapter draws the roles in a RecyclerView, and MyAdapter draws the teacher's single reply in
 * a ListView. Playback goes to the OnClickPlayListener given to newInstance, and onRefreshAdapter
 * marks which role is playing. initData runs when the view is created, on every resume and on each
 * RefreshTaskDub event, which reaches this fragment through its EventBus registration between
 * onCreate and onDestroy.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.FullyLinearLayoutManager;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.MineDialog;
import com.rendaria.lovelearn.bean.RecordDialog;
import com.rendaria.lovelearn.bean.TeacherReply;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;

public class TeaTaskDubFragment extends BaseUmengFragment implements LoveLearnSyncImg,OnClickListener {
	
	private TextView txt_playall, txt_teachername;
	private ListView list_pinl;
	private RecyclerView base_list;
	private RecyclerView.Adapter<CViewHolder> mAdapter;
	public LinearLayout lin_pinl,ll_all_play;
	/**
	 * One MineDialog per role, filled by initData and read by ComAdapter and onRefreshAdapter.
	 */
	protected List<MineDialog> mData = new ArrayList<>();
	private String unitgid,dgid,TeacherName="",TeacherHead="";
	/**
	 * Set directly by newInstance rather than stored in the arguments bundle, so a fragment
	 * rebuilt by the framework from its arguments has no listener; every use checks it for null.
	 */
	private OnClickPlayListener mListener;
	public LLUser mLLUser;

	public TeacherReply mReply ;
	
	/**
	 * When true, each row hides its record/change button.
	 */
	private boolean IsLearned=false;
	/**
	 * Row count of the reply list, either 0 or 1; initData sets it to 1 once a reply with lstatus
	 * 1 arrives.
	 */
	private int reply_num = 0;
	/**
	 * Becomes true as soon as any role's recording has at least one subtitle line; ChatAdd refuses
	 * to submit until then.
	 */
	private boolean learnNum = false;

	private MyAdapter adapter_reply;

	/**
	 * The listener travels outside the Bundle; the other values go in as arguments and onCreate
	 * reads them back into fields.
	 */
	public static TeaTaskDubFragment newInstance(String unitgid,String dgid,String teaName,String teaPicture,boolean IsLearned,OnClickPlayListener mListener) {
		TeaTaskDubFragment fragment = new TeaTaskDubFragment();
		Bundle args = new Bundle();
		args.putString("unitgid", unitgid);
		args.putString("dgid", dgid);
		args.putString("teaName", teaName);
		args.putBoolean("IsLearned",IsLearned);
		args.putString("teaPicture", teaPicture);
		fragment.setArguments(args);
		fragment.mListener = mListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Paired with the unregister in onDestroy, so onEventMainThread receives events for the
		// whole fragment lifetime.
		EventBus.getDefault().register(this);
		if (bundle != null) {
			TeacherName = bundle.getString("teaName");
			TeacherHead = bundle.getString("teaPicture");
			IsLearned = bundle.getBoolean("IsLearned");
			unitgid = bundle.getString("unitgid");
			dgid = bundle.getString("dgid");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tea_task_dub, null);
		initView(view);
		return view;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	protected void initView(View view) {
		lin_pinl = (LinearLayout) view.findViewById(R.id.lin_pinl);
		txt_playall = (TextView) view.findViewById(R.id.txt_playall);
		txt_playall.setOnClickListener(this);
		txt_teachername = (TextView) view.findViewById(R.id.txt_teachername);

		list_pinl = (ListView)view.findViewById(R.id.list_pinl);

		base_list = (RecyclerView) view.findViewById(R.id.base_list);
		// With nested scrolling off, the list does not scroll on its own inside its scrolling
		// parent.
		base_list.setNestedScrollingEnabled(false);
		base_list.setLayoutManager(new FullyLinearLayoutManager(getActivity()));

		mAdapter = new ComAdapter();
		base_list.setAdapter(mAdapter);

		txt_teachername.setText(TeacherName + "老师的历史评语");
		view.findViewById(R.id.tv_all_play).setOnClickListener(this);
		mLLUser = AppContext.getInstance().getUser_2();
		// onResume calls initData again, so the first display sends the request twice.
		initData(this.unitgid,dgid);

		adapter_reply = new MyAdapter(getActivity());
		list_pinl.setAdapter(adapter_reply);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData(this.unitgid,dgid);
	}

	/**
	 * EventBus finds this handler by its method name and runs it on the main thread; only
	 * RefreshTaskDub triggers a reload.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
			case RefreshTaskDub:
				initData(this.unitgid,dgid);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 
	 * 获取配音详情
	 */
	public void initData(String unitgid,final String dgid) {
		// A detached fragment has no Activity for the response handler or the toasts, so the load
		// is skipped.
		if (getActivity() == null) {
			return;
		}
		// Stored so that later reloads from onResume or events use the latest ids.
		this.unitgid=unitgid;
		this.dgid=dgid;
		// With no dialog id there is nothing to fetch, so the role list is emptied locally.
		// mSrtList and the reply are left as they are.
		if(!TextUtils.isEmpty(dgid)){
			AppContext.getInstance().DialogDubGet(unitgid, dgid, new OperationResponseHandler(getActivity(),true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {

					String chaturl =AppContext.getInstance().getBaseURLs().chaturl;
					String duburl=AppContext.getInstance().getBaseURLs().duburl;
					JSONObject ojson = JSON.parseObject(result);
					String pictureurl = ojson.getString("pictureurl");
					// mSrtList is static on TeaTaskActivity and is rebuilt here from scratch, so
					// clearing it first prevents duplicate lines when reloading.
					TeaTaskActivity.mSrtList.clear();
					mData.clear();
					mData.addAll(JSON.parseArray(ojson.getString("list"),MineDialog.class));
					for (MineDialog e : mData) {

						// Server paths are relative; for example, picture "a.png" becomes
						// pictureurl followed by "a.png".
						e.picture = pictureurl + e.picture;
						if (!TextUtils.isEmpty(e.record)) {
							Log.e("TAG", "e.record != NULL");
							// record is a JSON string nested inside the item. Each of its subtitle
							// lines is given the recording's full audio path and the role id, so
							// the lines can be played without looking up their role.
							e.mRecord = JSON.parseObject(e.record, RecordDialog.class);
							e.mRecord.path = duburl + e.mRecord.path;

							for (DubLevelSrt srt : e.mRecord.DubUserList) {
								srt.path = e.mRecord.path;
								srt.drgid = e.drgid;
								TeaTaskActivity.mSrtList.add(srt);
								learnNum = true;
							}
						}else{
							Log.e("TAG", "e.record == NULL");
						}
					}
					// Lines from all roles are merged into one list and ordered by their sort
					// value, so they play in dialog order.
					Collections.sort(TeaTaskActivity.mSrtList, new Comparator<DubLevelSrt>() {
						@Override
						public int compare(DubLevelSrt lhs, DubLevelSrt rhs) {
							return lhs.sort.compareTo(rhs.sort);
						}
					});

					// A timing parse failure only shows a toast; the role list still refreshes.
					try {
						DubLevelSrt.parseSrt(TeaTaskActivity.mSrtList);
					} catch (Exception E) {
						Toast.makeText(getActivity(), "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();
					}
					mAdapter.notifyDataSetChanged();
					// The reply is read only when a user is logged in; otherwise the reply section
					// keeps its current visibility.
					if (mLLUser != null) {
						String teacherChat = ojson.getString("TeacherChat");
						if (!TextUtils.isEmpty(teacherChat)) {
							mReply = JSON.parseObject(teacherChat,TeacherReply.class);
							if (mReply != null) {
								// Visibility is decided from the raw content, before any URL
								// prefix is added.
								if (TextUtils.isEmpty(mReply.content)) {
									lin_pinl.setVisibility(View.GONE);
								}else {
									lin_pinl.setVisibility(View.VISIBLE);
								}
								// For types 2 and 3 the content is a relative media path, which is
								// turned into a full URL with the chat base address.
								if (mReply.type == 2 || mReply.type == 3) {
									mReply.content = chaturl+mReply.content;
								}
								// The reply row appears only for lstatus 1, because MyAdapter's
								// count comes from reply_num.
								if (mReply.lstatus == 1) {
									reply_num = 1;
								}
								adapter_reply.notifyDataSetChanged();
							}else {
								lin_pinl.setVisibility(View.GONE);
							}
						}else {
							lin_pinl.setVisibility(View.GONE);
						}
					}
				}
			});
		}else{
			mData.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class CViewHolder extends RecyclerView.ViewHolder {
		View ll_root,fl_play,iv_play,pb_play;
		ImageView iv_avator;
		TextView tv_state,tv_nickname,tv_updata;

		public CViewHolder(View itemView) {
			super(itemView);
			ll_root = itemView.findViewById(R.id.ll_root);
			iv_avator = (ImageView) itemView.findViewById(R.id.iv_avator);
			tv_state = (TextView) itemView.findViewById(R.id.tv_state);
			tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_updata = (TextView) itemView.findViewById(R.id.tv_updata);
			fl_play = itemView.findViewById(R.id.fl_play);
			iv_play = itemView.findViewById(R.id.iv_play);
			pb_play = itemView.findViewById(R.id.pb_play);
		}
	}
	
	class ComAdapter extends RecyclerView.Adapter<CViewHolder> implements LoveLearnSyncImg {
		
		@Override
		public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			CViewHolder mHolder = new CViewHolder(LayoutInflater.from(viewGroup.getContext()).
					inflate(R.layout.listitem_tea_task_dub, viewGroup, false));
			return mHolder;
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(CViewHolder holder, int position) {
			final MineDialog e = mData.get(position);
			final CViewHolder mHolder = holder;
					// Holders are recycled, so the play icon is reset on every bind before the
					// recording state decides otherwise.
					holder.iv_play.setVisibility(View.VISIBLE);
					holder.pb_play.setVisibility(View.GONE);
					if (e.getRecordDialog()==null) {
						holder.tv_updata.setSelected(true);
						holder.tv_state.setSelected(true);
						holder.tv_updata.setText("去录制");
						holder.tv_state.setText("未录制");
					}else {
						holder.tv_updata.setSelected(false);
						holder.tv_state.setSelected(false);
						holder.tv_updata.setText("更改");
						holder.tv_state.setText("已录制");
						
						// isPlay is set by onRefreshAdapter; the playing row shows the progress
						// view in place of the play icon.
						if (e.getRecordDialog().isPlay) {
							holder.iv_play.setVisibility(View.GONE);
							holder.pb_play.setVisibility(View.VISIBLE);
						}
					}
					if (IsLearned) {
						holder.tv_updata.setVisibility(View.GONE);
					}else {
						holder.tv_updata.setVisibility(View.VISIBLE);
					}
					
					ImageLoader.getInstance().displayImage(e.picture, holder.iv_avator,itemOptions);
					// The nickname comes from the global role map keyed by drgid. If the role is
					// missing, the recycled row keeps its previous text.
					DubUser mUser = AppContext.getDubRolesMap().get(e.drgid);
					if (mUser != null) {
						holder.tv_nickname.setText(mUser.name);
					}
					
					holder.fl_play.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Mode 0 plays this role's recording; rows without a recording ignore
							// the tap.
							if(mListener!=null && e.getRecordDialog()!=null)
								mListener.OnPlay(0,e.getRecordDialog(),mHolder.iv_play,mHolder.pb_play);
						}
					});

					holder.ll_root.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reloads the role list before opening the editor for this role. The
							// map is cleared and refilled only when the server returns at least
							// one role, and the editor opens either way.
							AppContext.getInstance().DialogRoleGet(new OperationResponseHandler(getActivity(),true) {

								@Override
								public void onSuccess(int code, String result) throws Exception {
									JSONObject json = JSON.parseObject(result);
									String pictureurl = json.getString("pictureurl");
									List<DubUser> list = JSON.parseArray(json.getString("list"),DubUser.class);
									if(list.size()>0){
										AppContext.getDubRolesMap().clear();
										for(int i=0;i<list.size();i++){
											DubUser role = list.get(i);
											role.picture = pictureurl + role.picture;
											AppContext.getDubRolesMap().put(role.gid, role);
										}
									}
									UIHelper.showTeaDubArticle(getActivity(), unitgid,dgid,e.drgid, e.dname);
								}
							});
						}
					});
				
		}
	}
	/**
	 * Marks at most the matching role as playing and clears all others. For example, with roles a,
	 * b and c that all have recordings, drgid "b" leaves only b playing, and a null drgid matches
	 * only roles whose drgid is also null.
	 */
	public void onRefreshAdapter(String drgid){
		for (MineDialog e : mData) {
			if (e.mRecord != null) {
				e.mRecord.isPlay = false;
				if (TextUtils.equals(drgid, e.drgid)) {
					e.mRecord.isPlay = true;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public String getPagename() {
		return "TeaTaskDubFragment";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txt_playall:
				if (mListener != null)
					mListener.OnPlayAll();
				break;
			case R.id.tv_all_play:
				ChatAdd();
				break;
		}
	}

	/**
	 * 提交配音
	 */
	void ChatAdd() {
		// learnNum is set by initData only when some recording contains subtitle lines.
		if (!learnNum) {
			LOG.toast_S(getActivity(), "您还没有学习,请先学习作业再提交~");
		}else {
			// On success the server's reply text is shown and the hosting activity is closed.
			AppContext.getInstance().ChatAdd("1",unitgid,new OperationResponseHandler(getActivity(),true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			});
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// The count is 0 or 1, so getView runs only after initData has stored a reply with
			// lstatus 1.
			return reply_num;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.iterm_reply, null);
				holder = new ViewHolder();
				holder.txt_replytime = (TextView) convertView
						.findViewById(R.id.txt_replytime);
				holder.teacher_head = (RoundImageView) convertView
						.findViewById(R.id.teacher_head);
				holder.txt_recordtime = (TextView) convertView
						.findViewById(R.id.txt_recordtime);
				holder.frame_recard = (FrameLayout) convertView
						.findViewById(R.id.frame_recard);
				holder.image_play = (ImageView) convertView
						.findViewById(R.id.image_play);
				holder.pb_play = convertView.findViewById(R.id.pb_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Every field is rebound on each call because convertView may be a reused row.
			holder.teacher_head.setRectAdius(80f);

			ImageLoader.getInstance().displayImage(
					"" + TeacherHead, holder.teacher_head);

			holder.txt_recordtime.setText(""+mReply.getTimeLen());
			holder.txt_replytime.setText(""+mReply.addtime);
			final ViewHolder playHolder = holder;
			holder.frame_recard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at tap time, because mReply is replaced whenever initData
					// reloads.
					if(mReply!=null && mReply.lstatus == 1){
						View[] view = {playHolder.pb_play,playHolder.image_play};
						if (mListener != null)
							mListener.OnPlay(4, mReply.content,view);
					}else{
						Toast.makeText(getActivity(), "老师未回复", Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;

		}

		public final class ViewHolder {
			public TextView txt_replytime;
			public RoundImageView teacher_head;
			public TextView txt_recordtime;
			public FrameLayout frame_recard;
			public ImageView image_play;
			public View pb_play;
		}

	}
}
