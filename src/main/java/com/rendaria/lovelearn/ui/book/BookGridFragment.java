/*
 * Shows the user's books as a two-column grid whose cells combine server data with local download
 * state. A refresh fetches the list through AppContext.BookGet and prefixes each picture with the
 * returned pictureurl. It then reads the download manager's list on a worker thread and merges
 * download fields by gid on the UI thread before redrawing. EventBus events either trigger that
 * full refresh or patch one book's progress and redraw its bound holder through viewMap. Tapping a
 * book opens the reader once its relevant download has finished; otherwise it shows a toast and,
 * for stopped, failed or not-downloaded books, opens the book list.
 */
package com.rendaria.lovelearn.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.BaseDataList;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.book.download.DownloadService;
import com.rendaria.lovelearn.ui.book.download.DownloadState;
import com.rendaria.lovelearn.ui.pay.PayWayFragment;
import com.rendaria.lovelearn.widget.RoundProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LoginActionEvent;

@SuppressLint("InflateParams")
public class BookGridFragment extends BaseUmengFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private Button btn_right2;

	protected SwipeRefreshLayout srefw;
	private RecyclerView base_list;
	private BookListAdapter mAdapter;
	/**
	 * Shared by the server callback, the merge and the adapter; each successful fetch clears and
	 * refills it.
	 */
	public List<BookInfo> mBookList = new ArrayList<BookInfo>();
	/**
	 * Maps a gid to the holder most recently bound for it, so a per-book event can redraw one cell
	 * without a full notify.
	 */
	private HashMap<String, BViewHolder> viewMap = new HashMap<String, BViewHolder>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, which the InflateParams suppression on the class covers.
		View view = inflater.inflate(R.layout.fragment_book_grid, null);
		((TextView) view.findViewById(R.id.head_title))
				.setText(R.string.str_book_list);
		view.findViewById(R.id.action_bar_back).setVisibility(View.GONE);

		btn_right2 = (Button) view.findViewById(R.id.btn_right2);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setText("更多");
		btn_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showBookList(getActivity());
			}
		});

		initView(view);
		return view;
	}

	private void initView(View view) {
		srefw = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		srefw.setColorScheme(R.color.base_color1, R.color.base_color2,
				R.color.base_color3, R.color.base_color4);
		srefw.setOnRefreshListener(this);

		base_list = (RecyclerView) view.findViewById(R.id.base_list);
		mAdapter = new BookListAdapter();
		base_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		base_list.setAdapter(mAdapter);

		// Loads data as soon as the view exists, not only on a pull gesture.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		refreshDataList();
	}

	private void refreshDataList() {
		// Posting runs the spinner and request from the UI thread's queue after onCreateView has
		// returned.
		srefw.post(new Runnable() {
			@Override
			public void run() {
				srefw.setRefreshing(true);
				AppContext.getInstance().BookGet(1,
						new OperationResponseHandler(getActivity(), false) {
							@Override
							public void onSuccess(int statusCode,
									String responseString) throws Exception {
								// The list is cleared only on success; each picture becomes
								// pictureurl followed by the book's own picture value, by plain
								// string concatenation.
								mBookList.clear();
								BaseDataList mData = JSON.parseObject(
										responseString, BaseDataList.class);
								mBookList.addAll(JSON.parseArray(mData.list,
										BookInfo.class));
								for (BookInfo e : mBookList) {
									e.picture = mData.pictureurl + e.picture;
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// The merge and spinner reset run from onFinish rather than
								// onSuccess.
								refreshBookListData();
							}
						});
			}
		});
	}

	private void refreshBookListData() {
		final Activity activity = getActivity();
		if (activity != null) {
			new Thread() {
				public void run() {
					// The download manager's list is read off the UI thread.
					final List<BookInfo> mList = DownloadService.getDownloadManager()
							.getBookInfoList();

					// The merge, adapter and spinner are touched only on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Three cases: no local entries leaves the server list as is; an empty
							// server list takes the local list whole; otherwise each server book
							// copies remPageNum and the download fields from every local book with
							// the same gid, so with duplicates the last match wins.
							if (mList.size() > 0) {
								if (mBookList.size() > 0) {
									for (int i = 0; i < mBookList.size(); i++) {
										BookInfo e = mBookList.get(i);
										for (int j = 0; j < mList.size(); j++) {
											BookInfo e1 = mList.get(j);
											if (TextUtils.equals(e.gid, e1.gid)) {
												e.remPageNum = e1.remPageNum;
												e.setState(e1.getState());
												e.setFullstate(e1.getFullstate());
												e.setProgress(e1.getProgress());
												e.setFileLength(e1.getFileLength());
												e.setFullProgress(e1.getFullProgress());
												e.setFullFileLength(e1
														.getFullFileLength());
											}
										}
									}
								} else {
									mBookList.addAll(mList);
								}
							}
							// Runs in every case, so the spinner stops even when nothing was
							// merged.
							mAdapter.notifyDataSetChanged();
							srefw.setRefreshing(false);
						}
					});
				};
			}.start();
		}
	}

	public void buyBook(BookInfo mBookInfo) {
		// Prompts for login when no user is signed in; a signed-in user gets the book-pay dialog,
		// whose purchase reloads the shelf.
		if (AppContext.getInstance().getUser_2() == null) {
			UIHelper.showLoginForResult(this);
		} else {
			PayWayFragment f = PayWayFragment.newInstance(mBookInfo.gid, mBookInfo.name, "", mBookInfo.picture, mBookInfo.rmb);
			f.setOnPayWayLinstener(new PayWayFragment.OnPayWayLinstener() {
				@Override
				public void OnSuccess() {
					refreshDataList();
				}
			});
			f.show(getActivity().getSupportFragmentManager(), "PayWayFragment");
		}
	}

	public void onEventMainThread(AppActionEvent item) {
		// Only RefreshBook triggers a reload; other event types are ignored.
		switch (item.eventType) {
		case RefreshBook:
			refreshDataList();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(LoginActionEvent item) {
		refreshDataList();
	}

	/**
	 * Patches the download fields of the matching book but leaves remPageNum alone. If no holder
	 * was ever bound for that gid, viewMap yields null, the refresh throws and the catch ends the
	 * loop with the data already updated.
	 */
	public void onEventMainThread(BookInfo item) {
		try {
			for (int i = 0; i < mBookList.size(); i++) {
				BookInfo e = mBookList.get(i);
				if (TextUtils.equals(item.gid, e.gid)) {
					e.setState(item.getState());
					e.setFullstate(item.getFullstate());
					e.setProgress(item.getProgress());
					e.setFileLength(item.getFileLength());
					e.setFullProgress(item.getFullProgress());
					e.setFullFileLength(item.getFullFileLength());
					viewMap.get(item.gid).refresh();
				}
			}
		} catch (Exception e) {
		}
	}

	private void onItemClick(BookInfo e) {
		// A full-book download uses the full-book state, otherwise the normal state decides;
		// waiting and started downloads ignore the tap.
		DownloadState state = e.getState();
		if (e.isDownFullBook()) {
			state = e.getFullstate();
		}
		switch (state) {
		case WAITING:
			break;
		case STARTED:
			break;
		case FINISHED:
			UIHelper.showBookReadActivity(getActivity(), e);
			break;
		case STOPPED:
		case ERROR:
			Toast.makeText(getActivity(), "下载已暂定，请开启", Toast.LENGTH_SHORT)
					.show();
			UIHelper.showBookList(getActivity());
			break;
		case DOWN:
			Toast.makeText(getActivity(), "请先下载该书本", Toast.LENGTH_SHORT).show();
			UIHelper.showBookList(getActivity());
			break;
		default:
			break;
		}
	}

	class BViewHolder extends RecyclerView.ViewHolder {
		View root_view;
		ImageView item_img;
		TextView item_name;
		TextView tv_rem_nu;
		LinearLayout pb_linear;
		RoundProgressBar pb;
		View item_isbuy;
		BookInfo downloadInfo;

		public BViewHolder(View convertView) {
			super(convertView);

			root_view = convertView.findViewById(R.id.root_view);
			item_img = (ImageView) convertView.findViewById(R.id.item_img);
			item_name = (TextView) convertView.findViewById(R.id.item_name);
			tv_rem_nu = (TextView) convertView.findViewById(R.id.tv_rem_nu);
			pb_linear = (LinearLayout) convertView.findViewById(R.id.pb_linear);
			pb = (RoundProgressBar) convertView.findViewById(R.id.pb);
			item_isbuy = convertView.findViewById(R.id.item_isbuy);

		}

		/**
		 * Must run before refresh, which reads downloadInfo.
		 */
		private void setBookInfo(BookInfo item) {
			this.downloadInfo = item;
		}

		public void refresh() {
			// The pause look is cleared first and set again only for STOPPED or ERROR, so a reused
			// holder drops an earlier book's pause mark.
			pb.setDownPause(false);
			// 判断是否下载整本书
			if (downloadInfo.isDownFullBook()) {
				// A length of 0 or less shows 0 instead of the stored progress.
				if (downloadInfo.getFullFileLength() > 0) {
					pb.setProgress(downloadInfo.getFullProgress());
				} else {
					pb.setProgress(0);
				}
			} else {
				if (downloadInfo.getFileLength() > 0) {
					pb.setProgress(downloadInfo.getProgress());
				} else {
					pb.setProgress(0);
				}
			}
			// 整本书取整本下载状态，否则取普通下载状态
			DownloadState state = downloadInfo.getState();

			if (downloadInfo.isDownFullBook()) {
				state = downloadInfo.getFullstate();
			}
			// A null state leaves the progress row's visibility as the previous bind set it.
			if (state != null) {
				switch (state) {
				case WAITING:
				case STARTED:
					pb_linear.setVisibility(View.VISIBLE);
					break;
				case STOPPED:
				case ERROR:
					pb.setDownPause(true);
					pb_linear.setVisibility(View.VISIBLE);
					break;

				case DOWN:
					pb_linear.setVisibility(View.GONE);
					break;
				case FINISHED:
					pb_linear.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}

	}

	class BookListAdapter extends RecyclerView.Adapter<BViewHolder> implements
			LoveLearnSyncImg {

		@Override
		public int getItemCount() {
			return mBookList.size();
		}

		@Override
		public void onBindViewHolder(BViewHolder mViewHolder, int position) {
			final BookInfo e = mBookList.get(position);

			mViewHolder.setBookInfo(e);
			mViewHolder.refresh();
			// Overwrites any earlier holder for this gid.
			viewMap.put(e.gid, mViewHolder);

			mViewHolder.item_name.setText(e.name);

			// The remaining-page badge shows only for a count above 0 and is emptied otherwise, so
			// a reused cell shows no stale number.
			if (e.remPageNum > 0) {
				mViewHolder.tv_rem_nu.setVisibility(View.VISIBLE);
				mViewHolder.tv_rem_nu.setText(e.remPageNum + "");

			} else {
				mViewHolder.tv_rem_nu.setVisibility(View.GONE);
				mViewHolder.tv_rem_nu.setText("");
			}
			// Hidden first because holders are reused; shown only when the book is not free and
			// buy is non-zero.
			mViewHolder.item_isbuy.setVisibility(View.GONE);

			if (!e.isFree() && e.buy != 0) {
				mViewHolder.item_isbuy.setVisibility(View.VISIBLE);
			}

			mViewHolder.root_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(e);
				}
			});
			imageLoader.displayImage(e.picture, mViewHolder.item_img,
					itemOptions);
		}

		@Override
		public BViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			BViewHolder mHolder = new BViewHolder(LayoutInflater.from(
					viewGroup.getContext()).inflate(
					R.layout.listitem_book_grid_layout, viewGroup, false));
			return mHolder;
		}

	}

	@Override
	public String getPagename() {
		return "BookGridFragment";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

}
