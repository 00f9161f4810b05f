/*
 * Lists the user's words for a chosen unit in a swipe-menu list. The title-bar button shows the
 * unit picker, and confirming it calls initData, which fetches the unit's words, prefixes each
 * picture and audio path with the word base URL, replaces mData and refreshes the adapter. Each
 * row shows the word, its image and whether it has been learned. Tapping a learned row plays its
 * English audio through the inherited player, swapping that row's play icon for a progress view
 * until onPlayCompletion restores it. The single swipe action opens the word screen for that
 * word's unit and id.
 */
package com.rendaria.lovelearn.ui.word;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.MineWord;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.UnitSelectLayout;
import com.rendaria.lovelearn.widget.swipe.BaseSwipListAdapter;
import com.rendaria.lovelearn.widget.swipe.SwipeMenu;
import com.rendaria.lovelearn.widget.swipe.SwipeMenuCreator;
import com.rendaria.lovelearn.widget.swipe.SwipeMenuItem;
import com.rendaria.lovelearn.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;

public class MineWordActivity extends BaseMediaActivity implements
		View.OnClickListener {

	private Button btn_right2;
	protected SwipeMenuListView mListView;
	private List<MineWord> mData = new ArrayList<MineWord>();
	private BaseAdapter mAdapter;
	private UnitSelectLayout rl_unit;
	/**
	 * iv_play, pb_play and mWord track the row currently playing, so completion restores exactly
	 * that row's views.
	 */
	private View iv_play;
	private View pb_play;
	private MineWord mWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_word);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_mine_word);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView();
		initData();
	}

	@SuppressLint("NewApi")
	protected void initView() {
		// right2
		btn_right2 = (Button) findViewById(R.id.btn_right2);
		btn_right2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
				R.drawable.icon_teacher_screening, 0);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setOnClickListener(this);
		// list
		mListView = (SwipeMenuListView) findViewById(R.id.base_list);

		// step 2. Create the creator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// This is the only menu item, so it arrives as index 0 in onMenuItemClick.
				setSwipeMenuItem(menu, "#5eb3f4", "更改");
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 3. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The menu position indexes mData directly, the same list the adapter renders.
				MineWord item = mData.get(position);
				switch (index) {
				case 0:
					WordGet(item);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// set Adapter
		mAdapter = new CAdapter();
		mListView.setAdapter(mAdapter);

		rl_unit = (UnitSelectLayout) findViewById(R.id.rl_unit);
		// 8 is the value of View.GONE, so the picker starts hidden.
		rl_unit.setVisibility(8);
		// Confirming reloads the list for the newly selected unit and hides the picker.
		rl_unit.tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
				rl_unit.setVisibility(8);
			}
		});
		rl_unit.setVisibility(View.GONE);
	}

	private void WordGet(MineWord item) {
		UIHelper.showWordActivity(this,item.unitgid,item.gid);
	}

	private void setSwipeMenuItem(SwipeMenu menu, String color, String desc) {
		SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		// set item background
		openItem.setBackground(new ColorDrawable(Color.parseColor(color)));
		// set item width
		openItem.setWidth(dp2px(90));
		// set item title
		openItem.setTitle(desc);
		// set item title fontsize
		openItem.setTitleSize(18);
		// set item title font color
		openItem.setTitleColor(Color.WHITE);
		// add to menu
		menu.addMenuItem(openItem);
	}

	/**
	 * Converts dp to pixels for the current screen; at density 2.0, 90 dp becomes 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initData() {
		// Nothing is fetched while the picker has no selected unit, and the button text shows the
		// selected unit's name.
		if (rl_unit.mUnit != null) {
			btn_right2.setText(rl_unit.mUnit.name);
			AppContext.getInstance().WordDubGet(rl_unit.mUnit.gid,
					new OperationResponseHandler(MineWordActivity.this, true) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							String wordurl = AppContext.getInstance()
									.getBaseURLs().wordurl;
							JSONObject ojson = JSON.parseObject(result);
							// The list is cleared before adding, so reloading a unit does not
							// duplicate rows.
							mData.clear();
							mData.addAll(JSON.parseArray(ojson.getString("list"), MineWord.class));
							for (MineWord e : mData) {
								// The base URL is simply concatenated with no separator added; a
								// base W and picture a.jpg give Wa.jpg.
								e.picture =  wordurl + e.picture;
								e.en_audio =  wordurl + e.en_audio;
							}
							mAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_unit_name:
			rl_unit.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_right2:
			rl_unit.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 单词列表适配器
	class CAdapter extends BaseSwipListAdapter implements LoveLearnSyncImg{

		// 用来导入布局
		LayoutInflater listContainer = LayoutInflater
				.from(MineWordActivity.this);

		public CAdapter() {
		}

		@Override
		public int getCount() {
			return mData.size();// 返回数组的长度
		}

		// 获得某一位置的数据
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		// 获得唯一标识
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(
						R.layout.listview_mine_word_layout, null);

				viewHolder.ll_root = convertView.findViewById(R.id.ll_root);
				viewHolder.item_word = (TextView) convertView
						.findViewById(R.id.item_word);
				viewHolder.item_mark = (TextView) convertView
						.findViewById(R.id.item_mark);
				viewHolder.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);
				viewHolder.iv_word_img = (ImageView) convertView
						.findViewById(R.id.iv_word_img);
				viewHolder.iv_play = convertView.findViewById(R.id.iv_play);
				viewHolder.pb_play = convertView.findViewById(R.id.pb_play);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);

				// 设置控件集到convertView
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final MineWord e = mData.get(position);
			viewHolder.item_word.setText(e.en_name);
			viewHolder.item_mark.setText(e.cn_name);
			viewHolder.tv_des.setText(e.explain);
			ImageLoader.getInstance().displayImage(e.picture, viewHolder.iv_word_img, itemOptions);
			viewHolder.iv_play.setVisibility(View.VISIBLE);
			viewHolder.pb_play.setVisibility(View.GONE);
			// isPlay lives on the item, so a recycled row showing the playing word still shows the
			// progress view.
			if (e.isPlay) {
				viewHolder.iv_play.setVisibility(View.GONE);
				viewHolder.pb_play.setVisibility(View.VISIBLE);
			}
			// A word with no record dialog is shown as not yet learned and the state view is
			// selected; otherwise it is shown as learned.
			if (e.getRecordDialog() == null) {
				viewHolder.tv_state.setSelected(true);
				viewHolder.tv_state.setText("未学");
			} else {
				viewHolder.tv_state.setSelected(false);
				viewHolder.tv_state.setText("已学");
			}
			// The click listener is rebound on every getView because recycled rows must capture
			// the item now at this position.
			playWord(e, viewHolder);
			return convertView;
		}

	}
	
	@Override
	public void onPlayCompletion() {
		// Returns early if nothing has played yet.
		if (iv_play == null || pb_play == null || mWord == null)
			return;
		mWord.isPlay = false;
		iv_play.setVisibility(View.VISIBLE);
		pb_play.setVisibility(View.GONE);
	}
	
	private void playWord(final MineWord e, final ViewHolder viewHolder) {
		viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only learned rows play. The previous row is reset first, then this row's views
				// are remembered so completion can restore them.
				if (e.getRecordDialog() != null) {
					onPlayCompletion();
					mWord = e;
					mWord.isPlay = true;
					iv_play = viewHolder.iv_play;
					pb_play = viewHolder.pb_play;
					iv_play.setVisibility(View.GONE);
					pb_play.setVisibility(View.VISIBLE);
					// Preparation is asynchronous; the base class's onPrepared starts playback and
					// the countdown.
					startPlayer(e.en_audio);
				}
			}
		});
	}

	/**
	 * Caches one row's child views so the adapter can reuse them.
	 */
	class ViewHolder {
		public View ll_root;
		public TextView item_word;
		public TextView item_mark;
		public TextView tv_des;
		public ImageView iv_word_img;;
		View iv_play;
		View pb_play;
		TextView tv_state;
	}
}
