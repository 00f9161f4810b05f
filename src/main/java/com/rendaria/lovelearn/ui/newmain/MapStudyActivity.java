/*
 * Shows one study unit as a scrollable map: intent extras pick the unit, a network request fills a
 * one-element list, and the adapter draws the unit's image with tappable parts laid over it. When
 * offline, the list comes from a copy cached in the app config instead. Tapping a part opens a
 * screen through UIHelper chosen by the part's type, and records the part as the last learned spot
 * in shared preferences. An EventBus event switches the screen to the purchased state. Background
 * music starts after loading and on resume, and stops on pause.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.bean.HomeUnit;
import com.rendaria.lovelearn.bean.UnitItemOpen;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeUnitLayout;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixvetor.app.BaseAppConfig;
import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseShareFragmentActivity;
import net.ixvetor.app.bean.LLUser;

@SuppressLint("InflateParams")
public class MapStudyActivity extends BaseShareFragmentActivity implements HomeUnitLayout.CloseCenterListenr,LoveLearnSyncImg,View.OnClickListener {
	
	private ListView base_list;
	private AudioAdapter mAdapter;
	protected String bgMusic;
	/**
	 * Backing list passed to the adapter by reference, so it is cleared and refilled in place and
	 * never replaced; the load paths put one unit in it.
	 */
	protected List<HomeUnit> dataList = new ArrayList<HomeUnit>();
	private View bg_default;
	/**
	 * Comes from the intent and is set to true by a refresh event; refreshView reads it to show or
	 * hide the bottom bar.
	 */
	private boolean isBuy;
	private String unitGid;
	private String unitName;
	private LLUser mUser;
	/**
	 * Row height used until a unit's image has loaded and its real height is known.
	 */
	private int defaultItemHeight;
	private View rl_bottom;
	private View btn_back;
	private String unitPrice;
	private String articleName;
	private String explain;
	private String target;
	private TextView tv_title;
	private String articleId;
	private String finishNum;
	private View iv_enco;
	
	/**
	 * Filled by GetUnitItemOpen; sort holds the Sort value of each entry, in the same order as
	 * sortList.
	 */
	private ArrayList<UnitItemOpen> sortList = new ArrayList<UnitItemOpen>();
	private ArrayList<Integer> sort = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets onEventMainThread receive events; onDestroy unregisters to match.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_map_study);
		initFreamView();
	}
	private void GetUnitItemOpen(String unitgid) {
		AppContext.getInstance().GetUnitItemOpen(unitgid, new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int resultCode, String content)
					throws Exception {
				// Both lists are cleared before parsing, so a repeated response replaces the old
				// entries instead of appending to them.
				sortList.clear();
				sort.clear();
				sortList.addAll(JSONArray.parseArray(content, UnitItemOpen.class));
				for (int i = 0; i < sortList.size(); i++) {
					sort.add(sortList.get(i).Sort);
				}
			}
		});
	}
	private void initFreamView() {
		mUser = AppContext.getInstance().getUser_2();
		
		// Every extra is read once here; a string extra that was not passed comes back null.
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		unitGid = getIntent().getStringExtra("unitGid");
		articleId = getIntent().getStringExtra("articleId");
		unitPrice = getIntent().getStringExtra("unitPrice");
		unitName = getIntent().getStringExtra("unitName");		
		articleName = getIntent().getStringExtra("articleName");
		explain = getIntent().getStringExtra("explain");
		target = getIntent().getStringExtra("target");
		finishNum = getIntent().getStringExtra("finishNum");
		
		rl_bottom = findViewById(R.id.rl_isbuy);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_enco = findViewById(R.id.iv_enco);
		bg_default = findViewById(R.id.bg_default);
		
		base_list = (ListView) findViewById(R.id.base_list);	
		// Stays hidden until finishLoad shows it, so the default background is visible while
		// nothing has loaded.
		base_list.setVisibility(View.GONE);
		mAdapter = new AudioAdapter();
		base_list.setAdapter(mAdapter);
		// The over-scroll call is made only on SDK levels above 10.
		if (Build.VERSION.SDK_INT > 10) {
			base_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		btn_back = findViewById(R.id.action_bar_back);
		
		btn_back.setOnClickListener(this);
		iv_enco.setOnClickListener(this);
		findViewById(R.id.tv_start_study).setOnClickListener(this);
		
		findViewById(R.id.iv_dub).setOnClickListener(this);
		findViewById(R.id.iv_word).setOnClickListener(this);
		
		// Fallback row height from the screen width, e.g. a width of 1080 gives 1080 * 192 / 106 =
		// 1956 after integer division.
		defaultItemHeight = AppContext.getInstance().getScreenWidth() * 192 / 106;
		
		// Both calls need the views found above, so they must come after the findViewById lines.
		refreshView();
		initUnitData();
	}
	
	/**
	 * EventBus delivers to methods with this name on the main thread, so views can be changed
	 * directly here.
	 */
	public void onEventMainThread(AppActionEvent event) {
		switch (event.eventType) {
		case RefreshHomeUnit:
			isBuy = true;
			refreshView();			
			break;
		}
	}
	
	/**
	 * The bottom bar is shown only while the unit is not bought; iv_enco is hidden in both states.
	 */
	private void refreshView() {
		rl_bottom.setOnClickListener(this);
		if (isBuy) {
			rl_bottom.setVisibility(View.GONE);
			iv_enco.setVisibility(View.GONE);
		} else {
			rl_bottom.setVisibility(View.VISIBLE);
			iv_enco.setVisibility(View.GONE);
		}
	}
	private void initUnitData() {
		// The title shows the unit name and the article name on two lines.
		tv_title.setText(String.format("%s\n%s", unitName, articleName));
		if (AppContext.getInstance().isNetWorkAvailable()) {
			AppContext.getInstance().UnitGet(unitGid, new OperationResponseHandler(this, true) {
				@Override
				public void onSuccess(int resultCode, String content) throws Exception {
					dataList.clear();
					// The response is one unit object, while the cache below holds a JSON array of
					// units.
					dataList.add(JSON.parseObject(content, HomeUnit.class));
					if (dataList.size() > 0) {
						HomeUnit unit = dataList.get(0);
						// initData runs before finishLoad so the adapter binds prepared data.
						unit.initData();
						finishLoad();
						// Cache the list under this unit's key so the offline branch below can show
						// it without a network call.
						String value = JSON.toJSONString(dataList);
						BaseAppConfig.getAppConfig(MapStudyActivity.this).set("HomeUnitList" + unitGid, value);
						if (unit != null) {
							// The music URL is the base unit URL joined with the unit's relative
							// path; keeping it in bgMusic lets onResume restart the same track.
							bgMusic = AppContext.getInstance().getBaseURLs().uniturl + unit.music;
							UIHelper.startMusicService(MapStudyActivity.this, bgMusic);
						}
					} else {
						base_list.setVisibility(View.GONE);
						bg_default.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			// With no cached copy nothing is shown, and the list stays hidden behind the default
			// background.
			String result = BaseAppConfig.getAppConfig(this).get("HomeUnitList" + unitGid);
			if (!TextUtils.isEmpty(result)) {
				dataList.clear();
				dataList.addAll(JSON.parseArray(BaseAppConfig.getAppConfig(this).get("HomeUnitList" + unitGid), HomeUnit.class));
				finishLoad();
			}
		}
	}
	private void finishLoad() {
		base_list.setVisibility(View.VISIBLE);
		bg_default.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * CBaseAdapter supplies listItems and listContainer, and listItems is the activity's dataList.
	 */
	class AudioAdapter extends CBaseAdapter<HomeUnit> {
		@SuppressWarnings("unchecked")
		public AudioAdapter() {
			super(MapStudyActivity.this, dataList);
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HomeUnit unit = listItems.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_home_unit, null);
				holder.rl_root = convertView.findViewById(R.id.rl_root);
				holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.item_layout = (HomeUnitLayout) convertView.findViewById(R.id.item_layout);
				holder.mLodingProgress = convertView.findViewById(R.id.progressBar);
				holder.iv_failed = convertView.findViewById(R.id.iv_failed);

				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}

			// A viewHeight of 0 means the image has not been measured yet, so the default height
			// is used; recycled rows get back the measured height.
			if (unit.viewHeight != 0) {
				holder.rl_root.getLayoutParams().height = unit.viewHeight;
			} else {
				holder.rl_root.getLayoutParams().height = defaultItemHeight;
			}
			// Part markers are drawn only when a user is logged in.
			if (mUser != null) {
				holder.item_layout.onDrawWordPosition(unitGid, mUser.picture, unit.UnitXY);
			}
			holder.item_layout.setCloseCenterListenr(MapStudyActivity.this);
			// A new listener is set on every bind so a recycled row reports clicks for the unit it
			// now shows.
			holder.item_layout.setOnClickedListener(new HomeUnitLayout.OnClickedListener() {
				@Override
				public void onClicked(HomePart part) {
					onHomePartClicked(unit, part);
				}
			});
			displayImage(holder, unit);
			return convertView;
		}
		private void displayImage(final ViewHolder holder, final HomeUnit unit) {
			LOG.v("e.picture = " + unit.picture);
			ImageLoader.getInstance().displayImage(unit.picture, holder.item_icon, homeItemOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						int imageWidth = AppContext.getInstance().getScreenWidth();
						// Height keeps the bitmap's aspect ratio at screen width, e.g. a 750 x
						// 1500 bitmap on a 1080-wide screen gives 1080 * 1500 / 750 = 2160.
						int imageHeight = imageWidth * loadedImage.getHeight() / loadedImage.getWidth();
						unit.viewHeight = imageHeight;
						holder.rl_root.getLayoutParams().height = unit.viewHeight;
						// Each part's point is rescaled to the displayed image size before the
						// markers are redrawn.
						for (int i = 0; i < unit.UnitXY.size(); i++) {
							HomePart item = unit.UnitXY.get(i);
							item.setPointInfo(MapStudyActivity.this, imageWidth, imageHeight);
						}
						if (mUser != null) {
							holder.item_layout.onDrawWordPosition(unitGid, mUser.picture, unit.UnitXY);
						}
					}
					holder.mLodingProgress.setVisibility(View.GONE);
					holder.iv_failed.setVisibility(View.GONE);
					// Posted so stack-from-bottom is applied after the row's new height has been
					// laid out.
					base_list.post(new Runnable() {
						@Override
						public void run() {
							base_list.setStackFromBottom(true);
						}
					});
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.mLodingProgress.setVisibility(View.GONE);
					holder.iv_failed.setVisibility(View.VISIBLE);
				}
			});
		}
		class ViewHolder {
			ImageView item_icon;
			View mLodingProgress;
			View rl_root;
			HomeUnitLayout item_layout;
			View iv_failed;
		}
	}
	@Override
	public void onClick(View v) {
		// The intent is built on every click, but only the dub and word cases start it.
		LLUser user = AppContext.getInstance().getUser_2();
		Intent intent = new Intent();
		intent.setClass(this, TeaTaskActivity.class);
		switch (v.getId()) {
		case R.id.action_bar_back:
			MapStudyActivity.this.finish();
			break;
		case R.id.iv_enco:
			UIHelper.showEveryDubActivity(this, articleId, articleName, "");
			break;
		case R.id.tv_start_study:
			UIHelper.showPayWay(this, unitGid, unitPrice, unitName, articleName, explain, target);
			break;
		case R.id.iv_dub:			
			// Logged-in users go to TeaTaskActivity on its first index with empty unit and dialog
			// ids; otherwise the login screen opens.
			if (AppContext.getInstance().getUser_2()!=null) {
				if (user != null) {
				intent.putExtra("Index", 0);
				intent.putExtra("UnitGID", "");
				intent.putExtra("UnitName", unitName);
				intent.putExtra("UnitDialogGID", "");
				intent.putExtra("IsLearned", false);
				intent.putExtra("TeacherName", user.teacher);
				intent.putExtra("TeacherHead", user.teacherhead);
				startActivity(intent);
				}
			}else{
				UIHelper.showLoginForResult(this);
			}			
			break;
		case R.id.iv_word:
			// Same target as the dub button, but it opens index 1.
			if (AppContext.getInstance().getUser_2()!=null) {
				if (user != null) {
				intent.putExtra("UnitGID", "");
				intent.putExtra("UnitName", unitName);
				intent.putExtra("Index", 1);
				intent.putExtra("IsLearned", false);
				intent.putExtra("TeacherName", user.teacher);
				intent.putExtra("TeacherHead", user.teacherhead);
				startActivity(intent);
				}
			}else{
				UIHelper.showLoginForResult(this);
			}
			break;
		}
	}
	@Override
	public void closeCenter(float viewX) {
		
	}
	@SuppressLint("SimpleDateFormat")
	private void onHomePartClicked(HomeUnit unit, HomePart part) {
		// Without a user, a login screen opens instead, but the part is still recorded below.
		if (AppContext.getInstance().getUser_2()!=null) {
			// Type picks the screen: 0 starts dubbing, 1 opens the knowledge-point detail with the
			// unit's dialog music URL, 2 the word screen, 3 the exam detail; other values open
			// nothing.
			switch (part.type) {
			case 0:
				onItemClickDialogRole(part);
				break;
			case 1:
				showKnowPointAlertDialog(unit.dialogMusUrl, part);
				break;
			case 2:
				showWordAlertDialog(unitGid, part.gid, part.sort);
				break;
			case 3:
				UIHelper.showExamDetail(this,unitGid, part.sort);
				break;
			}
			
		}else{
			UIHelper.showLoginForResult(this);
		}
		
		// The last tapped position is stored per unit under unitGid; tapping the same position
		// again returns here, leaving the last-learn keys and the list as they are.
		String poKey = AppContext.getStringFromSharePrefs(unitGid, "");
		if (TextUtils.equals(poKey, part.zuobiao)) {
			return;
		}
		AppContext.saveStringToSharePrefs(unitGid, part.zuobiao);
		AppContext.saveStringToSharePrefs("LAST_LEARN_UNIT", unitName);
		// The timestamp has month, day, hour and minute but no year.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String lastLearnTime = formatter.format(curDate);
		AppContext.saveStringToSharePrefs("LAST_LEARN_TIME", lastLearnTime + "");
		AppContext.saveStringToSharePrefs("LAST_LEARN_TYPE", part.type + "");
		// The list is redrawn so the markers reflect the newly saved position.
		mAdapter.notifyDataSetChanged();
	}
	public void onPay(String gid, String unitName, String rmb) {
		// The gid and rmb arguments are not used; this activity's unitGid and unitPrice are passed
		// with the given name and empty texts.
		UIHelper.showPayWay(this, unitGid, unitPrice, unitName, "", "", "");
	}
	public void onItemClickDialogRole(HomePart data) {
		UIHelper.showDubStart(this, unitGid, data.gid, unitName, data.name, data.explain, data.target, finishNum, data.sort);
	}
	public void showWordAlertDialog(String unitGid, String poitGid, int sort) {
		UIHelper.showWordStart(this, unitGid, poitGid, sort);
	}
	public void showKnowPointAlertDialog(String dgMpUrl, HomePart data) {
		UIHelper.showKnowPointDetail(this,unitGid, data.gid, data.sort, dgMpUrl);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Music is restarted only once a unit has loaded and set bgMusic.
		if (!TextUtils.isEmpty(bgMusic)) {
			UIHelper.startMusicService(this, bgMusic);
		}
	}
	@Override
	protected void onPause() {
		// Stopping music here pairs with the restart in onResume, so music plays only while this
		// screen is in front.
		UIHelper.stopMusicService(this);
		super.onPause();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
