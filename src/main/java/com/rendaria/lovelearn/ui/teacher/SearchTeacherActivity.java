/*
 * Lists teachers page by page, filtered either to the user's located city or to all cities, and
 * lets the user pick one as their teacher. onCreate builds the list, then starts a location
 * lookup; succeedLocation stores the fix and, while the city tab is selected, reloads the list for
 * that city. The header's two tabs switch curCity between the located city and an empty string,
 * and onRefreshListview sends curCity with the page number to UTeacherGet. Tapping a row's button
 * opens a confirm dialog whose onConfirm calls UserTeacherAdd, which adds or updates the teacher
 * depending on addTeaType, posts a RefreshTea event and closes the screen.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.ixvetor.plugin.ui.horizontalpager.AutoPagerAdapter;
import com.ixvetor.plugin.ui.horizontalpager.AutoScrollViewPager;
import com.ixvetor.plugin.ui.horizontalpager.BannerInfo;
import com.jsen.plugin.city.location.UserLocationUtils;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.LLBannerInfo;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListFragmentActivity;
import net.ixvetor.app.bean.ResultList;

@SuppressLint("InflateParams")
public class SearchTeacherActivity extends BaseListFragmentActivity<MineTeacher> implements View.OnClickListener,
		UserLocationUtils.LocationResult {

	private View tab_country;

	/**
	 * Sent as the first argument of UTeacherGet on every page load, as a decimal string; nothing
	 * in this class changes it.
	 */
	private int type = 2;
	/**
	 * City filter for the list: the located city while the city tab is selected, empty after the
	 * country tab is chosen. It starts empty, so loads before the first location fix carry no
	 * city.
	 */
	private String curCity = "";
	/**
	 * Read from the launching intent, 0 when absent. With 0 the row button shows the add icon and
	 * confirming calls UserTeacherAdd; any other value shows the default-teacher icon and uses
	 * UserTeacherUP. The same value is passed on to the search dialog.
	 */
	private int addTeaType = 0;

	private AutoScrollViewPager banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_teacher);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		addTeaType = getIntent().getIntExtra("addTeaType", 0);

		initView();

		findViewById(R.id.tv_search).setOnClickListener(this);

		// Registers this activity as the LocationResult callback. startLocationView then writes to
		// tab_city, which getHeaderView assigns, so the header must already be built at this
		// point.
		locationUtils.findUserLocation(this, this);
		startLocationView();
	}

	@Override
	protected View getHeaderView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_search_teacher_head, null);
		// initViewPage
		banner = (AutoScrollViewPager) view.findViewById(R.id.banner);
		// The height is 6/15 of the screen width, multiplied before the integer division: a 1080
		// px wide screen gives 1080 * 6 / 15 = 432 px.
		banner.getLayoutParams().height = AppContext.getInstance().getScreenWidth() * 6 / 15;

        BannerAutoPagerAdapter mAdapter = new BannerAutoPagerAdapter(this);
        banner.setAdapter(mAdapter);

        // Three fixed local drawables. BannerAutoPagerAdapter casts each entry back to
        // LLBannerInfo, so only that type may go into this list.
        ArrayList<LLBannerInfo> mBannerList = new ArrayList<LLBannerInfo>();
        mBannerList.add(new LLBannerInfo(R.drawable.ic_tea_banner1));
        mBannerList.add(new LLBannerInfo(R.drawable.ic_tea_banner2));
        mBannerList.add(new LLBannerInfo(R.drawable.ic_tea_banner3));
        banner.setPagerData(mBannerList);
		
		tab_city = (TextView) view.findViewById(R.id.tab_city);
		// The city tab starts selected, so the first successful location fix reloads the list for
		// that city.
		tab_city.setSelected(true);
		tab_country = view.findViewById(R.id.tab_country);
		tab_city.setOnClickListener(this);
		tab_country.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_search:
			UIHelper.showSearchTeacherDialogActivity(this, addTeaType);
			break;
		case R.id.tab_city:
			// Both tab cases act only when the tapped tab is not already selected, so a repeat tap
			// does not reload. With no location fix yet, curCity keeps its old value, so switching
			// back from the country tab still queries with an empty city.
			if (!tab_city.isSelected()) {
				tab_city.setSelected(true);
				tab_country.setSelected(false);
				if (location != null)
					curCity = location.getCity();
				// Turns on the refresh spinner first, then onRefresh reloads the list with the new
				// curCity.
				srefw.setRefreshing(true);
				onRefresh();
			}
			break;
		case R.id.tab_country:
			if (!tab_country.isSelected()) {
				tab_country.setSelected(true);
				tab_city.setSelected(false);
				curCity = "";
				srefw.setRefreshing(true);
				onRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// Page numbers go out as strings. The reply holds the teachers under list and a picture
		// base under pictureurl. Each teacher's relative picture is prefixed with that base, so a
		// base B and a picture p.jpg give Bp.jpg. The page size and list then go to loadLvData,
		// while a failure passes -1 with no list.
		AppContext.getInstance().UTeacherGet("" + type, curCity, "" + mCurrentPage,
				new OperationResponseHandler(this, false) {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						JSONObject json = JSON.parseObject(result);
						ResultList<MineTeacher> list = new ResultList<MineTeacher>();
						list.parse(json.getString("list"), MineTeacher.class);
						for (MineTeacher e : list.getList()) {
							e.picture = json.getString("pictureurl") + e.picture;
						}
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						loadLvData(-1, null);
					}
				});

	}

	/**
	 * Both branches post RefreshTea carrying the chosen gid on the default EventBus and then
	 * finish this activity; only the server call differs by addTeaType.
	 */
	public void UserTeacherAdd(final String tgid) {
		if (addTeaType == 0) {
			AppContext.getInstance().UserTeacherAdd(tgid, new OperationResponseHandler(this, true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, tgid));
					SearchTeacherActivity.this.finish();
				}
			});
		} else {
			AppContext.getInstance().UserTeacherUP(tgid, new OperationResponseHandler(this, true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, tgid));
					SearchTeacherActivity.this.finish();
				}
			});
		}
	}

	@Override
	public BaseAdapter getAdapter(List<MineTeacher> list) {
		// Keeps the new adapter in mInfofAdapter as well as returning it.
		mInfofAdapter = new MineTeacherAdapter(this, list);
		return mInfofAdapter;
	}
	
	@Override
	public boolean isIdEquals(MineTeacher beanA, MineTeacher beanB) {
		// Answers false for every pair, even for two teachers with the same gid.
		return false;
	}

	private TextView tab_city;
	private AMapLocation location;
	private UserLocationUtils locationUtils = new UserLocationUtils();

	private void startLocationView() {
		// Placeholder label shown while the lookup runs; succeedLocation or failLocation replaces
		// it.
		tab_city.setText("正在定位...");
		locationUtils.startLocation();
	}

	@Override
	public void succeedLocation(AMapLocation location) {
		this.location = location;
		tab_city.setText(String.format("同城[%s]", location.getCity()));
		if (tab_city.isSelected()) {
			curCity = location.getCity();
			onRefresh();
		}
	}

	@Override
	public void failLocation() {
		// Leaves location and curCity untouched; with no earlier fix, the city tab keeps querying
		// with an empty city.
		tab_city.setText("定位失败");
	}

	@Override
	public void finishLocation() {
	}

	private BaseAdapter mInfofAdapter;

	// 列表数据适配器
	class MineTeacherAdapter extends CBaseAdapter<MineTeacher> implements LoveLearnSyncImg {

		public MineTeacherAdapter(Activity activity, List<MineTeacher> data) {
			super(activity, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_search_teacher, null);
				viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_info = (TextView) convertView.findViewById(R.id.item_info);
				viewHolder.item_level = (TextView) convertView.findViewById(R.id.item_level);
				viewHolder.iv_add_tea = (ImageView) convertView.findViewById(R.id.iv_add_tea);
				viewHolder.tv_popularity = (TextView) convertView.findViewById(R.id.tv_popularity);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final MineTeacher e = listItems.get(position);
			viewHolder.item_name.setText(e.name);
			viewHolder.item_info.setText(e.unit_name);
			viewHolder.item_level.setText(String.format("普通教师  英语教学%s年", e.t_age));
			viewHolder.tv_popularity.setText(e.num);
			imageLoader.displayImage(e.picture, viewHolder.item_icon, itemOptions);
			if (addTeaType == 0) {
				viewHolder.iv_add_tea.setImageResource(R.drawable.ic_tea_add);
			} else {
				viewHolder.iv_add_tea.setImageResource(R.drawable.ic_tea_set_default);
			}
			// The listener is replaced on each bind, so a recycled row confirms the teacher
			// captured in e for its current position. onConfirm does not dismiss the dialog; a
			// successful call finishes the activity instead.
			viewHolder.iv_add_tea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final HomeDialogFragment f = HomeDialogFragment.newInstance(R.drawable.ic_home_build_dialog, "确认设置默认老师？");
					f.setOnHomeDialogListener(new HomeDialogFragment.OnHomeDialogListener() {
						@Override
						public void onClose() {
							f.dismiss();
						}

						@Override
						public void onConfirm() {
							UserTeacherAdd(e.gid);
						}
					});
					f.show(getSupportFragmentManager(), "HomeDialogFragment");
				}
			});
			return convertView;
		}

		class ViewHolder {
			public ImageView item_icon;
			public TextView item_name;
			public TextView item_info;
			public TextView item_level;
			public ImageView iv_add_tea;
			public TextView tv_popularity;
		}
	}

	class BannerAutoPagerAdapter extends AutoPagerAdapter{

		public BannerAutoPagerAdapter(Context context) {
			super(context);
		}

		@Override
		public void getView(ImageView target, BannerInfo bannerInfo) {
			// The cast holds because getHeaderView supplies only LLBannerInfo entries. FIT_XY
			// stretches the drawable to the fixed banner height set there.
			LLBannerInfo info = (LLBannerInfo) bannerInfo;
            target.setScaleType(ImageView.ScaleType.FIT_XY);
            try{
                target.setImageResource(info.resId);
            }catch (OutOfMemoryError e){
                // image too large to decode; leave the slot empty
            }
		}
		
	}
	
}
