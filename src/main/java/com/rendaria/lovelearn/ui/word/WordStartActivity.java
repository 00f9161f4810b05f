/*
 * Shows the words of one unit as a three-column grid and keeps a start button's selected state in
 * step with them. onCreate reads unitGid, poitGid and sort from the intent. initView then builds
 * the grid, and initData fetches the word list for poitGid into mData, which the inner adapter
 * reads directly. Items whose islock is 0 are drawn grayed. A RefreshWordLock event posted on the
 * EventBus sets the matching item's islock to 1, and both the load and the event finish by calling
 * refreshView.
 */
package com.rendaria.lovelearn.ui.word;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.WordUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

@SuppressLint("InflateParams")
public class WordStartActivity extends BaseFragmentActivity implements
		View.OnClickListener, LoveLearnSyncImg {
	private RecyclerView base_list;
	private TextView tv_start;
	private ComAdapter mAdapter;
	/**
	 * Shared by the network callback, the event handler and the adapter; each successful load
	 * clears and refills it rather than replacing it, so the adapter keeps reading the same list.
	 */
	private ArrayList<WordUnit> mData = new ArrayList<WordUnit>();
	private int mSelectIndex = 0;
	private String poitGid,unitGid;
	private int sort;
	/**
	 * Built once in initView before the adapter binds any row, and shared by all grid images.
	 */
	private ColorMatrixColorFilter grayColorFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired so the bus
		// does not keep delivering to a finished activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.home_word_start);
		findViewById(R.id.base_action_bar_root).setBackgroundColor(
				Color.parseColor("#00000000"));
		findViewById(R.id.view_line).setVisibility(View.GONE);
		unitGid = getIntent().getStringExtra("unitGid");
		poitGid = getIntent().getStringExtra("poitGid");
		// Falls back to 11 when the extra is absent.
		sort = getIntent().getIntExtra("sort", 11);
		initView();
	}

	private void initView() {
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns the filtered image grayscale.
		cm.setSaturation(0);
		grayColorFilter = new ColorMatrixColorFilter(cm);
	
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		base_list = (RecyclerView) findViewById(R.id.base_list);
		base_list.setLayoutManager(new GridLayoutManager(this, 3));
		mAdapter = new ComAdapter();
		base_list.setAdapter(mAdapter);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		initData();
	}

	/**
	 * 获取单词列表数据
	 */
	private void initData() {
		AppContext.getInstance().UWordGet(poitGid,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						// The response carries a base in wpictureurl and the words in a Word
						// array; each word's picture is relative to that base, so a base P and a
						// picture a.png become Pa.png.
						JSONObject json = JSON.parseObject(result);
						String wpictureurl = json.getString("wpictureurl");
						mData.clear();
						mData.addAll(JSON.parseArray(
								json.getString("Word"), WordUnit.class));
						for (int i = 0; i < mData.size(); i++) {
							WordUnit unit = mData.get(i);
							unit.picture = wpictureurl + unit.picture;
						}
						mAdapter.notifyDataSetChanged();
						
						refreshView();
					}
				});
	}
	
	/**
	 * EventBus calls this on the main thread, chosen by its method name, for each posted
	 * AppActionEvent; only RefreshWordLock is handled, and its obj is taken as a word gid.
	 */
	public void onEventMainThread(final AppActionEvent event) {
		switch (event.eventType) {
		case RefreshWordLock:
			for (int i = 0; i < mData.size(); i++) {
				WordUnit unit = mData.get(i);
				// Only the first item with that gid is changed; an unknown gid leaves the list and
				// the button untouched.
				if (TextUtils.equals((String)event.obj, unit.gid)) {
					unit.islock = 1;
					mAdapter.notifyDataSetChanged();
					refreshView();
					break;
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * The start button stays selected unless every word has a nonzero islock: with three words of
	 * which two are nonzero it stays selected, while an empty list counts as all nonzero and
	 * deselects it.
	 */
	private void refreshView(){
		tv_start.setSelected(true);
		int lockCount = 0;
		for (WordUnit unit : mData) {
			if (unit.islock != 0) 
				lockCount ++;
		}
		if (lockCount == mData.size()) {
			tv_start.setSelected(false);
		}
	}
	
	/**
	 * Collapses sort before sending it: 10 becomes 0, anything above 10 becomes 1 (so the default
	 * 11 is sent as 1), and lower values go through unchanged.
	 */
	private void OpenUnitXY(String unitGid,int sort){
		if (sort == 10) {
			sort = 0;
		}else if(sort > 10){
			sort = 1;
		}
		AppContext.getInstance().OpenUnitXY(unitGid, sort,
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						UIHelper.ToastMessage(WordStartActivity.this, "本关卡学习完成，下一关卡已开启！");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_start:
			LOG.toast_S(this, "该功能还未开发,敬请期待");
			break;
		default:
			break;
		}
	}

	class ComAdapter extends RecyclerView.Adapter<CViewHolder> {
		@Override
		public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			CViewHolder mHolder = new CViewHolder(
					LayoutInflater.from(viewGroup.getContext()).inflate(
							R.layout.home_word_dialog_listitem, viewGroup,
							false));
			return mHolder;
		}

		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(CViewHolder holder, int position) {
			final WordUnit unit = mData.get(position);
			ImageLoader.getInstance().displayImage(unit.picture,
					holder.item_img, LoveLearnSyncImg.wordOptions);

			holder.item_en.setText(unit.en_name);
			holder.item_ch.setText(unit.cn_name);
			// Selection and grayscale both follow islock == 0.
			holder.ll_word.setSelected(unit.islock == 0);

			// The lock icon is hidden for every item.
			holder.item_lock.setVisibility(View.GONE);

			final CViewHolder vHior = holder;

			holder.item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the word screen with this activity's unitGid and the tapped word's
					// gid.
					UIHelper.showWordActivity(WordStartActivity.this,unitGid,unit.gid);
				}
			});
			// The filter is set or cleared on every bind because holders are recycled; a reused
			// holder would otherwise keep the gray of an earlier item.
			if (unit.islock == 0){
				vHior.item_img.setColorFilter(grayColorFilter);
			}else{
				vHior.item_img.setColorFilter(null);
			}
		}
	}

	class CViewHolder extends RecyclerView.ViewHolder {
		View ll_word;
		ImageView item_img, item_lock;
		TextView item_en, item_ch;

		public CViewHolder(View view) {
			super(view);
			ll_word = view.findViewById(R.id.ll_word);
			item_img = (ImageView) view.findViewById(R.id.item_img);
			item_en = (TextView) view.findViewById(R.id.item_en);
			item_ch = (TextView) view.findViewById(R.id.item_ch);
			item_lock = (ImageView) view.findViewById(R.id.item_lock);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
