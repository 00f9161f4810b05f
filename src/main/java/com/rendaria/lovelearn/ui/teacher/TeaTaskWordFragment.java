/*
 * Shows one unit's word task: a three-column grid of words marked as learned or not, and a list
 * holding at most one teacher reply. initData fetches the unit through WordDubGet, turns the
 * picture and reply paths into full addresses with base URLs, and refreshes both adapters. It runs
 * from initView, from onResume and on RefreshTaskWord events. Taps on a learned word or on the
 * reply go to the OnClickPlayListener given to newInstance, while unlearned words open the word
 * activity. The submit button calls ChatAdd only after a fetch has found a recorded word, and then
 * finishes the activity.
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
import com.rendaria.lovelearn.adapter.FullyGridLayoutManager;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.MineWord;
import com.rendaria.lovelearn.bean.RecordDialog;
import com.rendaria.lovelearn.bean.TeacherReply;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;

public class TeaTaskWordFragment extends BaseUmengFragment implements  LoveLearnSyncImg,View.OnClickListener {
	public LinearLayout lin_pinl;
	public LinearLayout ll_all_play;
	private ListView list_pinl;
	private RecyclerView base_list;
	private TextView txt_teachername,txt_playall;
	protected List<MineWord> mData = new ArrayList<MineWord>();
	private RecyclerView.Adapter<CViewHolder> mAdapter;
	/**
	 * Not kept in the arguments Bundle, so it is only set when the fragment is built through
	 * newInstance. When it is null, word taps fall back to WordGet and reply taps do nothing.
	 */
	private OnClickPlayListener mListener;
	private String TeacherName = "";
	private boolean IsLearned = false;
	/**
	 * Set to true when any fetched word has a RecordDialog. initData never resets it, so once true
	 * it stays true for later fetches.
	 */
	private boolean learnNum = false;
	private String unitgid;
	/**
	 * Row count for the reply list, either 0 or 1. It becomes 1 when the parsed teacher reply has
	 * lstatus 1 and is never set back to 0 here.
	 */
	private int reply_num = 0;
	public TeacherReply mReply;
	private MyAdapter adapter_reply;
	
 
		
	public LLUser mLLUser;
	private String teaPicture;
	/**
	 * Strings and the learned flag travel in the arguments Bundle and are read back in onCreate;
	 * the listener is assigned directly on the instance.
	 */
	public static TeaTaskWordFragment newInstance(String unitgid,String teaName,String teaPicture, boolean IsLearned,OnClickPlayListener listener) {
		TeaTaskWordFragment f = new TeaTaskWordFragment();
		Bundle b = new Bundle();
		b.putString("unitgid", unitgid);
		b.putString("teaName", teaName);
		b.putString("teaPicture", teaPicture);
		b.putBoolean("IsLearned", IsLearned);
		f.setArguments(b);
		f.mListener = listener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so RefreshTaskWord events reach
		// onEventMainThread for the whole fragment lifetime.
		EventBus.getDefault().register(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			TeacherName = bundle.getString("teaName");
			teaPicture =	bundle.getString("teaPicture");
			LOG.v("teaPicture = " + teaPicture);
			IsLearned =  bundle.getBoolean("IsLearned");
			unitgid = bundle.getString("unitgid");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tea_task_dub, null);
		initView(view);
		return view;
	}
	
	@SuppressLint({ "InflateParams", "NewApi" }) 
	protected void initView(View view) {
		
		lin_pinl = (LinearLayout) view.findViewById(R.id.lin_pinl);
		txt_teachername = (TextView) view.findViewById(R.id.txt_teachername);
		txt_playall= (TextView) view.findViewById(R.id.txt_playall);
		txt_playall.setVisibility(View.GONE);
		// String.valueOf turns a missing teacher name into the text "null" rather than throwing.
		txt_teachername.setText(new StringBuilder(String.valueOf(TeacherName)).append("老师的历史评语").toString());
		list_pinl = (ListView) view.findViewById(R.id.list_pinl);
		base_list = (RecyclerView) view.findViewById(R.id.base_list);
		base_list.setNestedScrollingEnabled(false);
		// The grid lays out 3 words per row and scrolls with its parent because nested scrolling
		// is off.
		base_list.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
		mAdapter = new ComAdapter();
		base_list.setAdapter(mAdapter);
		view.findViewById(R.id.tv_all_play).setOnClickListener(this);
		// A null user means not logged in, and initData then skips the teacher reply part of the
		// response.
		mLLUser = AppContext.getInstance().getUser_2();
		initData(unitgid);
		adapter_reply = new MyAdapter(getActivity());
		list_pinl.setAdapter(adapter_reply);
	}
	
	/**
	 * EventBus calls this on the main thread by its method name; only RefreshTaskWord triggers a
	 * reload.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case RefreshTaskWord:
			initData(unitgid);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Only updates the fields. The header text set in initView is not rewritten, so a new name
	 * shows only when initView runs again.
	 */
	public void initTeaData(String teaName, String teaPicture) {
		TeacherName = teaName;
		this.teaPicture = teaPicture;

	}

	public void initData(final String unitgid) {
		// The response handler needs the activity, so calls made while detached are dropped
		// without touching unitgid.
		if(getActivity() == null)
			return;
		this.unitgid = unitgid;
		AppContext.getInstance().WordDubGet(unitgid, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				String chaturl = AppContext.getInstance().getBaseURLs().chaturl;
				String wordurl = AppContext.getInstance().getBaseURLs().wordurl;
				JSONObject ojson = JSON.parseObject(result);
				// Clearing and refilling in place keeps mAdapter reading the same list object that
				// getItemCount and onBindViewHolder use.
				mData.clear();
				mData.addAll(JSON.parseArray(ojson.getString("list"),MineWord.class));
				for (MineWord e : mData) {
					// Each fetch parses fresh objects, so wordurl is prefixed exactly once per
					// picture path.
					e.picture = wordurl + e.picture;
					if (e.getRecordDialog() != null){
						
						Log.e("TAG", "e.getRecordDialog != NULL");
						learnNum = true;
					}
					else
						Log.e("TAG", "e.getRecordDialog == NULL");
						
						
				}
				mAdapter.notifyDataSetChanged();
				// mLLUser is read once in initView, so a login after that is not seen until the
				// view is rebuilt.
				if (mLLUser != null) {					// 未登录则不应在此操作
					String teacherchat = ojson.getString("TeacherChat");
				//获取老师回复的语音
					if (!TextUtils.isEmpty(teacherchat)) {
						mReply = JSON.parseObject(teacherchat, TeacherReply.class);
						if (mReply != null) {
							if(!TextUtils.isEmpty(mReply.content)){
								// The reply row area shows only when the reply has non-empty
								// content.
								lin_pinl.setVisibility(View.VISIBLE);
							}else{
								lin_pinl.setVisibility(View.GONE);
							}
							// For types 2 and 3, content is a path, and it is prefixed with
							// chaturl so OnPlay(4, ...) receives the full address.
							if (mReply.type == 2 || mReply.type == 3)
								mReply.content = chaturl + mReply.content;
							// Only the reply_num assignment depends on lstatus;
							// notifyDataSetChanged below runs for every parsed reply.
							if (mReply.lstatus == 1)				// 1已回复
								reply_num = 1;
						
								adapter_reply.notifyDataSetChanged();
						} else {
							lin_pinl.setVisibility(View.GONE);
						}
					}else{
						lin_pinl.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void WordGet(String gid,String unitgid) {
		UIHelper.showWordActivity(getActivity(), unitgid, gid);
		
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_play:
			ChatAdd();
			break;
		}
	}
	

	/**
	 * Sends chat type "2" for this unit, shows the server's result text as a toast, and closes the
	 * hosting activity.
	 */
	void ChatAdd() {
		if (!learnNum) {
			LOG.toast_S( getActivity(),"您还没有学习,请先学习作业再提交~");
		} else {
			AppContext.getInstance().ChatAdd("2", unitgid, new OperationResponseHandler(getActivity(), true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			});
		}
	}


	/**
	 * Caches the item views of listitem_tea_task_word so onBindViewHolder does not search the
	 * layout on every bind.
	 */
	class CViewHolder extends RecyclerView.ViewHolder {
		public CViewHolder(View view) {
			super(view);
			ll_root = view.findViewById(R.id.ll_root);
			iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			tv_en_name = (TextView) view.findViewById(R.id.tv_en_name);
			tv_ch_name = (TextView) view.findViewById(R.id.tv_ch_name);
			ll_play = view.findViewById(R.id.ll_play);
		}

		View ll_root;
		ImageView iv_avator;
		TextView tv_state;
		TextView tv_en_name,tv_ch_name;
		View ll_play;
	}

	/**
	 * Binds mData to the grid, and its click handlers choose between playing a recording and
	 * opening the word page.
	 */
	class ComAdapter extends RecyclerView.Adapter<CViewHolder> implements LoveLearnSyncImg{

		@Override
		public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			CViewHolder mHolder = new CViewHolder(LayoutInflater
					.from(viewGroup.getContext()).inflate(R.layout.listitem_tea_task_word, viewGroup, false));
			return mHolder;
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(final CViewHolder holder, int position) {
			final MineWord e = mData.get(position);
			holder.tv_en_name.setText(e.en_name);
			holder.tv_ch_name.setText(e.cn_name);
			// A null RecordDialog marks the word as unlearned, shown with the selected state and
			// the 未学 label.
			if (e.getRecordDialog() == null) {
				holder.tv_state.setSelected(true);
				holder.tv_state.setText("未学");
			} else {
				holder.tv_state.setSelected(false);
				holder.tv_state.setText("已学");
			}
			ImageLoader.getInstance().displayImage(e.picture,
					holder.iv_avator, itemOptions);
			holder.ll_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A recorded word is handed to the listener as type 1, along with ll_play so
					// the listener can drive its indicator.
					if (mListener != null && e.getRecordDialog() != null){
						mListener.OnPlay(1, e.getRecordDialog(), holder.ll_play);
					}
					else
						WordGet(e.gid,e.unitgid);
				}
			});
			RecordDialog mRecord = e.getRecordDialog();
			// The play indicator follows the record's isPlay flag, so it changes only when the
			// grid is rebound.
			if (mRecord!=null && mRecord.isPlay) {
				holder.ll_play.setVisibility(View.VISIBLE);
			} else {
				holder.ll_play.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// initView has already called initData, so the first display of the fragment sends two
		// requests.
		initData(unitgid);
	}
	
	
	/**
	 * Reply list adapter: getCount follows reply_num, and each row draws from the shared mReply
	 * and teaPicture.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.iterm_reply, null);
				holder = new ViewHolder();
				holder.txt_replytime = (TextView) convertView.findViewById(R.id.txt_replytime);
				holder.teacher_head = (RoundImageView) convertView.findViewById(R.id.teacher_head);
				holder.txt_recordtime = (TextView) convertView.findViewById(R.id.txt_recordtime);
				holder.frame_recard = (FrameLayout) convertView.findViewById(R.id.frame_recard);
				holder.image_play = (ImageView) convertView.findViewById(R.id.image_play);
				holder.pb_play = convertView.findViewById(R.id.pb_play);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Every row uses the same teacher avatar and reply fields, because the list only ever
			// has a single reply.
			holder.teacher_head.setRectAdius(80.0F);
			ImageLoader.getInstance().displayImage("" + teaPicture,holder.teacher_head);
			holder.txt_recordtime.setText("" + mReply.getTimeLen());
			holder.txt_replytime.setText("" + mReply.addtime);
			final ViewHolder itemHolder = holder;
			holder.frame_recard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replies with lstatus 1 are played as type 4. Otherwise a toast says the
					// teacher has not replied.
					if (mReply != null && mReply.lstatus == 1){//1已回复
						// Passed to the listener in this order, progress view first and play icon
						// second.
						View[] view = new View[] { itemHolder.pb_play, itemHolder.image_play };
						if (mListener != null)
							mListener.OnPlay(4, mReply.content, view);
					}else
						Toast.makeText(getActivity(), "老师未回复", Toast.LENGTH_SHORT).show();
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public TextView txt_replytime;// 回复时间
			public RoundImageView teacher_head;// 老师头像
			public TextView txt_recordtime;// 录音时长
			public FrameLayout frame_recard;// 录音播放Layout
			public ImageView image_play;// 播放按钮
			public View pb_play;// 播放进度
		}

}
	
	
	
	
	
}
