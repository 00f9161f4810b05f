/*
 * Builds the home screen: a user header, a drop-down menu panel and a list of unit picture rows,
 * each carrying tappable hotspots. When the view is created, views and menu animations are wired
 * up, then initData loads units from the server, or from a cached JSON copy when there is no
 * network. It prefixes every relative URL, copies dialog and knowledge-point items onto the
 * hotspots in order, and swaps the static background for the list. The adapter loads each row
 * picture and resizes the row and its hotspot positions to the bitmap's aspect. Login and refresh
 * events from EventBus re-run the loading, and menu state is shared through the visibility of
 * ll_home_more and the isMeunAnima flag, which the animation listeners maintain.
 */
package com.rendaria.lovelearn.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubUnit;
import com.rendaria.lovelearn.bean.DubUnitItem;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeInfo;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.bean.HomeUnit;
import com.rendaria.lovelearn.bean.WordSoundmark;
import com.rendaria.lovelearn.bean.WordUnit;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.dub.DubUtil;
import com.rendaria.lovelearn.ui.pay.RechargeFragment;
import com.rendaria.lovelearn.ui.word.WordActivity;
import com.rendaria.lovelearn.widget.DubAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.BaseAppConfig;
import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;

@SuppressLint("InflateParams")
public class HomeFragment extends BaseUmengFragment implements AbsListView.OnScrollListener,
		HomeUnitLayout.CloseCenterListenr, LoveLearnSyncImg,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Backing list handed to AudioAdapter by reference, so it is cleared and refilled in place;
	 * replacing the object would detach it from the adapter.
	 */
	protected List<HomeUnit> dataList = new ArrayList<HomeUnit>();

	private ListView list;

	private ScrollView sv_bg_default;

	private AudioAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration pairs with the unregister in onDestroy, so the onEventMainThread handlers
		// receive login and refresh events for the fragment's whole lifetime, even while its view
		// is torn down.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		initFreamView(view);
		return view;
	}

	/**
	 * Must run before initData and setUserView, which it calls at the end, because both use the
	 * views and adapter assigned here.
	 */
	private void initFreamView(View view) {
		sv_bg_default = (ScrollView) view.findViewById(R.id.sv_bg_default);

		list = (ListView) view.findViewById(R.id.list);
		// The list stays hidden behind the static background until initData has unit data to show.
		list.setVisibility(View.GONE);
		list.setOnTouchListener(this);
		sv_bg_default.setOnTouchListener(this);

		mAdapter = new AudioAdapter();
		list.setAdapter(mAdapter);
		list.setOnScrollListener(this);
		// Over-scroll glow is switched off on API levels above 10 only.
		if (Build.VERSION.SDK_INT > 10) {
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
			sv_bg_default.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		view.findViewById(R.id.tv_home_feedback).setOnClickListener(this);


		ll_home_more = view.findViewById(R.id.ll_home_more);
		ll_home_more.setVisibility(View.GONE);
		view.findViewById(R.id.iv_home_meun).setOnClickListener(this);
		view.findViewById(R.id.tv_home_recharge).setOnClickListener(this);

		view.findViewById(R.id.ll_userinfo).setOnClickListener(this);
		view.findViewById(R.id.tv_home_sign).setOnClickListener(this);
		view.findViewById(R.id.tv_home_task).setOnClickListener(this);
		view.findViewById(R.id.tv_home_msg).setOnClickListener(this);

		popAnimIn = AnimationUtils
				.loadAnimation(getActivity(), R.anim.meun_down_in);
		popAnimOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.meun_down_out);
		// Both listeners keep isMeunAnima true while either menu animation runs, which is what
		// onClick checks to ignore menu taps mid-animation.
		popAnimIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isMeunAnima = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isMeunAnima = false;
			}
		});
		popAnimOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isMeunAnima = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// The panel is hidden only once the slide-out ends; onClick makes it visible before
			// slide-in starts, so it is visible throughout both animations.
			@Override
			public void onAnimationEnd(Animation animation) {
				isMeunAnima = false;
				ll_home_more.setVisibility(View.GONE);
			}
		});

		iv_avator = (ImageView) view.findViewById(R.id.iv_avator);

		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_mine_bean = (TextView) view.findViewById(R.id.tv_mine_bean);

		ViewGroup.LayoutParams mParams = view.findViewById(R.id.iv_bg_default)
				.getLayoutParams();
		mParams.width = AppContext.getInstance().getScreenWidth();
		// Height is fixed at 192/106 of the screen width with integer division, e.g. a 1080-pixel
		// width gives 207360 / 106 = 1956.
		mParams.height = AppContext.getInstance().getScreenWidth() * 192 / 106;

		// Posted so the scroll runs after layout, when the ScrollView knows its content height and
		// can jump to the bottom of the background image.
		sv_bg_default.post(new Runnable() {
			@Override
			public void run() {
				sv_bg_default.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		initData();
		setUserView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list or the background closes an open menu panel; returning false
		// leaves the touch for the view to scroll as normal.
		if (ll_home_more.getVisibility() == View.VISIBLE) {
			ll_home_more.startAnimation(popAnimOut);
		}
		return false;
	}

	/**
	 * Hides all header texts first so a logged-out state shows none of them, then reveals the
	 * nickname and balance only when a user exists; the grade is shown later by showTvGrade.
	 */
	private void setUserView() {
		tv_grade.setVisibility(View.GONE);
		tv_nickname.setVisibility(View.GONE);
		tv_mine_bean.setVisibility(View.GONE);

		LLUser mLLUser = AppContext.getInstance().getUser_2();
		if (mLLUser != null) {
			tv_nickname.setVisibility(View.VISIBLE);
			tv_mine_bean.setVisibility(View.VISIBLE);
			tv_nickname.setText(mLLUser.nickname);
			tv_mine_bean.setText(mLLUser.rmb);
			imageLoader.displayImage(mLLUser.picture, iv_avator, avatorOptions);
			getGradelist();
		}
	}

	private void getGradelist() {
		// The grade table lives in a static list on AppContext, so the request is made only while
		// that list is empty and later calls reuse it.
		if (AppContext.mGradeList.size() == 0) {
			AppContext.getInstance().GradeGet(new OperationResponseHandler(getActivity(), false) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					AppContext.mGradeList.clear();
					AppContext.mGradeList.addAll((ArrayList<GradeInfo>) JSON.parseArray(result, GradeInfo.class));
					showTvGrade();
				}
			});
		} else {
			showTvGrade();
		}

	}

	private void showTvGrade() {
		tv_grade.setVisibility(View.VISIBLE);
		// The user's grade is matched against each entry's value and the entry's key is displayed;
		// with duplicates the last match wins, and with no match the view is shown with its
		// previous text.
		for (GradeInfo e : AppContext.mGradeList) {
			if (TextUtils.equals(e.value, AppContext.getInstance().getUser_2().grade)) {
				tv_grade.setText(e.key);
			}
		}
	}

	private void initData() {
		if (AppContext.getInstance().isNetWorkAvailable()) {
			// A successful response carries four URL prefixes, the UnitPicture rows and the Unit
			// content; nothing on screen changes when UnitPicture is empty.
			AppContext.getInstance().UnitGet("0",
					new OperationResponseHandler(getActivity(), true) {

						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							JSONObject j = JSON.parseObject(result);

							String upictureurl = j.getString("upictureurl");
							String wpictureurl = j.getString("wpictureurl");
							String dialogurl = j.getString("dialogurl");
							String wordurl = j.getString("wordurl");

							dataList.clear();
							dataList.addAll(JSON.parseArray(
									j.getString("UnitPicture"), HomeUnit.class));
							if (dataList.size() > 0) {
								List<DubUnit> mDubUnitList = new ArrayList<DubUnit>();
								mDubUnitList.addAll(JSON.parseArray(
										j.getString("Unit"), DubUnit.class));
								List<DubUnitItem> mDubUnitItemList = new ArrayList<DubUnitItem>();
								// Flattens every unit into one ordered list, first its Dialog
								// items as type 0 with the dialog prefix on their path, then its
								// KnowledgePoint items as type 1.
								for (DubUnit du : mDubUnitList) {
									for (DubUnitItem dui : du.Dialog) {
										dui.type = 0;
										dui.path = dialogurl + dui.path;
										mDubUnitItemList.add(dui);
									}
									for (DubUnitItem dui : du.KnowledgePoint) {
										// The item is added before its type is set, which still
										// works because the list holds the same object that is
										// then changed.
										mDubUnitItemList.add(dui);
										dui.type = 1;
										for (WordUnit w : dui.list) {
											w.en_audio = wordurl + w.en_audio;
											w.audio_demo = wordurl
													+ w.audio_demo;
											w.light_picture = wpictureurl
													+ w.light_picture;
											w.picture = wpictureurl + w.picture;
											SpannableStringBuilder builder = new SpannableStringBuilder(
													"");
											// The phonetic text is the concatenation of every
											// symbol's psname, e.g. parts "h", "ə", "l" give
											// "həl", while each symbol's audio path gets the word
											// prefix.
											for (WordSoundmark wsk : w.PhoneticSymbol) {
												wsk.path = wordurl + wsk.path;
												builder.append(wsk.psname);
											}
											w.phonetic_symbol = builder
													.toString();
										}
									}
								}

								// A single running index hands the flattened items to hotspots
								// across all rows in order; with 3 items and two rows of 2
								// hotspots, row one gets items 0 and 1, row two's first hotspot
								// gets item 2, and its second keeps the server values.
								int i = 0;
								for (HomeUnit e : dataList) {
									e.picture = upictureurl + e.picture;
									for (HomePart hp : e.UnitXY) {
										if (mDubUnitItemList.size() > i) {
											DubUnitItem dui = mDubUnitItemList
													.get(i);
											hp.gid = dui.gid;
											hp.path = dui.path;
											hp.name = dui.name;
											hp.sort = dui.sort;
											hp.type = dui.type;
											// Only knowledge-point hotspots take over the item's
											// word list; dialog hotspots keep their own list.
											if (hp.type == 1) {
												hp.list.clear();
												hp.list.addAll(dui.list);
											}
											i++;
										}
									}
								}

								sv_bg_default.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
								mAdapter.notifyDataSetChanged();
								// The cache is written after the URLs are prefixed, so the offline
								// branch can use the stored rows without adding prefixes again.
								String value = JSON.toJSONString(dataList);
								BaseAppConfig.getAppConfig(getActivity()).set(
										"HomeUnitList", value);
								// Posted so stacking from the bottom applies after the new data is
								// laid out, opening the list at its last rows just as the
								// background was scrolled to its bottom.
								list.post(new Runnable() {
									@Override
									public void run() {
										list.setStackFromBottom(true);
									}
								});
							}

						}
					});
		} else {
			// Offline path: restores the last saved rows and leaves the background showing when no
			// cache exists.
			String result = BaseAppConfig.getAppConfig(getActivity()).get(
					"HomeUnitList");
			if (!TextUtils.isEmpty(result)) {
				dataList.clear();
				dataList.addAll(JSON.parseArray(BaseAppConfig
						.getAppConfig(getActivity()).get(
								"HomeUnitList"), HomeUnit.class));
				sv_bg_default.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Called on the main thread by EventBus after a login, reloading units and the header.
	 */
	public void onEventMainThread(LoginActionEvent item) {
		initData();
		setUserView();
	}

	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case RefreshMineView:
			setUserView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_home_meun:
				// Taps arriving while an animation runs are dropped, so the panel cannot be
				// restarted halfway through sliding.
				if (!isMeunAnima) {
					if (ll_home_more.getVisibility() == View.GONE) {
						ll_home_more.setVisibility(View.VISIBLE);
						ll_home_more.startAnimation(popAnimIn);
					} else {
						ll_home_more.startAnimation(popAnimOut);
					}
				}
				break;
			case R.id.ll_userinfo:
				if (AppContext.getInstance().getUser_2() != null) {
					UIHelper.showUserInfo(this);
				} else {
					UIHelper.showLoginForResult(this);
				}
				break;
			case R.id.tv_home_sign:
			case R.id.tv_home_task:
			case R.id.tv_home_msg: {
				// Every menu action starts the slide-out, whose end listener hides the panel.
				ll_home_more.startAnimation(popAnimOut);
				HomeDialogFragment mf = HomeDialogFragment.newInstance(
						R.drawable.ic_home_build_dialog, "努力建设中，过几天就能用了哦...");
				mf.show(getActivity().getSupportFragmentManager(),
						"HomeDialogFragment");
				break;
			}
			case R.id.tv_home_recharge:
				ll_home_more.startAnimation(popAnimOut);
				// Recharge and feedback both need a logged-in user and otherwise open the login
				// screen for a result.
				if (AppContext.getInstance().getUser_2() != null) {
					RechargeFragment mf = RechargeFragment.newInstance();
					mf.show(getActivity().getSupportFragmentManager(),
							"RechargeFragment");
				} else {
					UIHelper.showLoginForResult(HomeFragment.this);
				}
				break;
			case R.id.tv_home_feedback:
				ll_home_more.startAnimation(popAnimOut);
				if (AppContext.getInstance().getUser_2() != null) {
					UIHelper.showFeedbackActivity(getActivity());
				} else {
					UIHelper.showLoginForResult(HomeFragment.this);
				}
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private int minMargin = 0;
	private boolean isMeunAnima = false;

	@Override
	public void closeCenter(float viewX) {
		setListViewX(viewX);
	}

	/**
	 * Slides the list horizontally so the tapped point moves toward the screen centre, clamped by
	 * minMargin and the list's margins. With a 1080-pixel width and leftMargin 0, viewX 700 gives
	 * centerX 540 and translate -160. The leftward limit is minMargin * 2 + leftMargin, and the
	 * result replaces the distance whenever the limit is smaller than it.
	 */
	private void setListViewX(float viewX) {
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) list
				.getLayoutParams();

		// The halving is integer division before the float conversion, so an odd width such as
		// 1081 gives 540.
		float sWHalf = AppContext.getInstance().getScreenWidth() / 2;
		float centerX = sWHalf - mParams.leftMargin;
		int translate = (int) (centerX - viewX);
		int reaTranslate = translate;
		if (translate < 0) {
			int maxTranslate = minMargin * 2 + mParams.leftMargin;
			if (maxTranslate < Math.abs(translate)) {
				reaTranslate = -maxTranslate;
			}
		} else {
			int maxTranslate = minMargin * 2 - mParams.rightMargin;
			if (maxTranslate < Math.abs(translate)) {
				reaTranslate = maxTranslate;
			}
		}

		// The animation targets absolute translationX rather than adding to it, so each call
		// replaces the previous offset over 300 ms.
		ObjectAnimator transAnim = ObjectAnimator.ofFloat(list, "translationX",
				reaTranslate);
		transAnim.setDuration(300);
		transAnim.start();
	}

	/**
	 * Caches the three child views of a row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View rl_root;
		ImageView item_icon;
		HomeUnitLayout item_layout;
	}

	private View ll_home_more;
	private Animation popAnimIn;
	private Animation popAnimOut;

	private ImageView iv_avator;
	private TextView tv_nickname;
	private TextView tv_grade;
	private TextView tv_mine_bean;

	class AudioAdapter extends CBaseAdapter<HomeUnit> {

		public AudioAdapter() {
			super(getActivity(), dataList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// The row height comes from e.viewHeight, which displayImage fills once the picture
			// has loaded, so recycled rows get the measured height straight away.
			final HomeUnit e = listItems.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_home_unit, null);
				holder.rl_root = convertView.findViewById(R.id.rl_root);
				holder.item_icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.item_layout = (HomeUnitLayout) convertView
						.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rl_root.getLayoutParams().height = e.viewHeight;
			holder.item_layout.onDrawWordPosition(e.UnitXY);
			// The listeners are reassigned on every bind because the recycled layout may still
			// hold a previous row's item.
			holder.item_layout.setCloseCenterListenr(HomeFragment.this);
			holder.item_layout
					.setOnClickedListener(new HomeUnitLayout.OnClickedListener() {
						@Override
						public void onClicked(HomePart e) {
							onHomePartClicked(e);
						}
					});
			displayImage(holder, e);
			return convertView;
		}

		private void displayImage(final ViewHolder holder, final HomeUnit e) {
			ImageLoader.getInstance().displayImage(e.picture, holder.item_icon, itemOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The row height keeps the bitmap's aspect at full screen width, e.g.
							// an 800x1200 bitmap on a 1080-pixel screen gives 1200 * 1080 / 800 =
							// 1620; each hotspot then recomputes its position for that size and
							// the layout is redrawn.
							if (loadedImage != null) {
								int imageWidth = AppContext.getInstance().getScreenWidth();
								int imageHeight = loadedImage.getHeight() * imageWidth / loadedImage.getWidth();
								e.viewHeight = imageHeight;
								holder.rl_root.getLayoutParams().height = e.viewHeight;
								for (int i = 0; i < e.UnitXY.size(); i++) {
									HomePart item = e.UnitXY.get(i);
									item.setPointInfo(getActivity(),
											imageWidth, imageHeight);
								}
								holder.item_layout.onDrawWordPosition(e.UnitXY);
							}
						}
					});
		}
	}

	/**
	 * Every hotspot tap, whatever its type, closes the menu and shows the same fixed-message
	 * dialog.
	 */
	private void onHomePartClicked(HomePart e) {
		ll_home_more.startAnimation(popAnimOut);
		HomeDialogFragment mf = HomeDialogFragment.newInstance(
				R.drawable.ic_home_build_dialog, "努力建设中，过几天就能用了哦...");
		mf.show(getActivity().getSupportFragmentManager(), "HomeDialogFragment");
	}

	/**
	 * Fetches the dub roles and rebuilds the shared DubUtil.dubUserMap keyed by gid, with the
	 * picture prefix added. The map is cleared only when the response has roles, and the dub
	 * screen opens either way.
	 */
	public void onItemClickDialogRole(HomePart data) {
		AppContext.getInstance().DialogRoleGet(
				new OperationResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						JSONObject json = JSON.parseObject(result);
						String pictureurl = json.getString("pictureurl");
						List<DubUser> list = JSON.parseArray(
								json.getString("list"), DubUser.class);
						if (list.size() > 0) {
							DubUtil.dubUserMap.clear();
							for (int i = 0; i < list.size(); i++) {
								DubUser e = list.get(i);
								e.picture = pictureurl + e.picture;
								DubUtil.dubUserMap.put(e.gid, e);
							}
						}
						UIHelper.showDubUnitActivity(getActivity(), data);
					}
				});
	}

	/**
	 * 单词手动生成dialog
	 * 
	 * @param data
	 */
	public void getWordAlertDialog(List<WordUnit> data) {
		// The grid is wrapped in a DubAlertDialog whose content area is emptied first so only the
		// word grid shows.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_word_dialog, null);
		GridView list = (GridView) view.findViewById(R.id.base_grid);

		list.setAdapter(new WordAdapter(data));
		DubAlertDialog dd = new DubAlertDialog(getActivity(), "单词选择", "", "",
				null);
		dd.ll_content_view.removeAllViews();
		dd.ll_content_view.addView(view);
		dd.show();
	}

	class WordAdapter extends CBaseAdapter<WordUnit> implements
			LoveLearnSyncImg {
		public WordAdapter(List<WordUnit> data) {
			super(getActivity(), data);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.home_word_dialog_listitem, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each tile opens WordActivity with the tapped word passed as the DubUnitWord extra.
			final WordUnit e = listItems.get(position);
			ImageLoader.getInstance().displayImage(e.picture, holder.item_img, itemOptions);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WordActivity.class);
					intent.putExtra("DubUnitWord", e);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView item_img;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the bus from holding or calling this fragment after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public String getPagename() {
		return "HomeFragment";
	}

}
