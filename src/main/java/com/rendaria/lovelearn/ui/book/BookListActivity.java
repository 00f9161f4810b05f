/*
 * Shows a swipe-to-refresh list of books and lets the user download, pause, open, buy or clear
 * each one. refreshDataList asks AppContext for the catalog. initDataList then merges that
 * catalog, on a worker thread, with the records kept by DownloadManager and saves the result. On
 * the UI thread it refills mBookList, which is the same list the adapter draws from. Each bound
 * row's ViewHolder is kept in viewMap by gid, so a BookInfo posted on EventBus redraws only that
 * row. A buy request returned through onActivityResult is held in mBookInfo and mShowDialog until
 * onResumeFragments shows the pay dialog.
 */
package com.rendaria.lovelearn.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.BaseDataList;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.book.download.DownloadManager;
import com.rendaria.lovelearn.ui.book.download.DownloadService;
import com.rendaria.lovelearn.ui.book.download.DownloadState;
import com.rendaria.lovelearn.ui.book.download.DownloadViewHolder;
import com.rendaria.lovelearn.ui.pay.PayWayFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.dialog.SimpleAlertDialog;
import net.ixvetor.app.widget.LoadingDialog;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The suppression covers getHeaderView, which inflates the header layout with a null parent.
 */
@SuppressLint("InflateParams")
public class BookListActivity extends BaseFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Its spinner is switched on at the start of every load and switched off only in
	 * initDataList's UI-thread runnable, on both success and failure.
	 */
	protected SwipeRefreshLayout srefw;

	private ListView base_list;

	private BookDownloadListAdapter mAdapter;

	/**
	 * The adapter is built on this list object, so it is refilled in place rather than replaced; a
	 * new list would leave the adapter drawing the old one.
	 */
	public List<BookInfo> mBookList = new ArrayList<BookInfo>();

	private DownloadManager downloadManager;

	/**
	 * Maps a gid to the holder most recently bound to that gid in getView, so
	 * onEventMainThread(BookInfo) can redraw a single row without rebinding the whole list.
	 */
	private Map<String, BookDownloadListAdapter.ViewHolder> viewMap = new HashMap<String, BookDownloadListAdapter.ViewHolder>();

	/**
	 * Together with mBookInfo, this holds a pending buy request between onActivityResult and
	 * onResumeFragments.
	 */
	private boolean mShowDialog = false;

	private BookInfo mBookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(R.string.str_book_list);

		findViewById(R.id.action_bar_back).setOnClickListener(this);

		// Registered here and unregistered in onDestroy, so both onEventMainThread methods receive
		// events only while the activity exists.
		EventBus.getDefault().register(this);
		// Fetched before initView because both the adapter constructor and initDataList use this
		// manager.
		downloadManager = DownloadService.getDownloadManager();

		initView();
	}

	private void initView() {
		srefw = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		srefw.setColorScheme(R.color.base_color1, R.color.base_color2,
				R.color.base_color3, R.color.base_color4);
		srefw.setOnRefreshListener(this);

		base_list = (ListView) findViewById(R.id.base_list);

		mAdapter = new BookDownloadListAdapter(this, downloadManager);

		// The header is added before setAdapter, because older Android list views only accept
		// headers added before the adapter is set.
		base_list.addHeaderView(getHeaderView());

		base_list.setAdapter(mAdapter);

		refreshDataList();
	}

	protected View getHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.listview_tv_header, null);
		return view;
	}

	@Override
	public void onRefresh() {
		refreshDataList();
	}

	private void refreshDataList() {
		// Posting delays the spinner call until the view is attached, which lets the spinner
		// appear even when the load starts from onCreate.
		srefw.post(new Runnable() {
			@Override
			public void run() {
				srefw.setRefreshing(true);
				AppContext.getInstance().BookGet(1,
						new OperationResponseHandler(BookListActivity.this, false) {

							@Override
							public void onSuccess(int code, String mResult)
									throws Exception {
								BaseDataList mData = JSON.parseObject(mResult,
										BaseDataList.class);
								ResultList<BookInfo> mList = new ResultList<BookInfo>();
								mList.parse(mData.list, BookInfo.class);
								for (BookInfo e : mList.getList()) {
									// The server sends the picture as a path relative to
									// pictureurl; for example, "img/" and "a.jpg" become
									// "img/a.jpg" for the image loader.
									e.picture = mData.pictureurl + e.picture;
								}
								initDataList(mList.getList());
							}

							@Override
							public void onFailure(int code, String errorMessage) {
								// A null list makes initDataList show only the locally stored
								// books and still stop the spinner.
								initDataList(null);
							}
						});
			}
		});
	}

	/**
	 * The database read and write run on a plain thread, and the list and the views are touched
	 * only in the runOnUiThread block.
	 */
	private void initDataList(final List<BookInfo> mList) {
		new Thread() {
			@Override
			public void run() {
				final List<BookInfo> dbList = new ArrayList<BookInfo>();
				// This is a copy of the stored records; when the server list is null or empty,
				// this copy is exactly what gets shown.
				dbList.addAll(downloadManager.getBookInfoList());
				if (mList != null && mList.size() > 0) {
					for (int i = 0; i < mList.size(); i++) {
						BookInfo listItem = mList.get(i);
						// Each server item copies its download state, progress, lengths and
						// remPageNum from the stored record with the same gid. If several records
						// share a gid, the last one wins. The server item is also registered with
						// the manager as that book's callback target.
						for (int j = 0; j < dbList.size(); j++) {
							BookInfo dbItem = dbList.get(j);
							if (TextUtils.equals(listItem.gid, dbItem.gid)) {
								listItem.setState(dbItem.getState());
								listItem.setFullstate(dbItem.getFullstate());
								listItem.setProgress(dbItem.getProgress());
								listItem.setFileLength(dbItem.getFileLength());
								listItem.setFullProgress(dbItem
										.getFullProgress());
								listItem.setFullFileLength(dbItem
										.getFullFileLength());
								listItem.remPageNum = dbItem.remPageNum;
								downloadManager.setBookInfoCallback(listItem);
							}
						}
					}

					// 建立合并表 需要Bean的
					dbList.clear();
					// The shown list becomes the server list with the merged state, so any stored
					// book missing from the response drops out of the display.
					dbList.addAll(mList);
					// 更新到数据库
					downloadManager.saveOrUpdateAllBookInfo(dbList);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The list is cleared and refilled in place, so the adapter keeps its
						// reference; notifyDataSetChanged then rebinds the visible rows.
						mBookList.clear();
						mBookList.addAll(dbList);
						mAdapter.notifyDataSetChanged();
						srefw.setRefreshing(false);
						// 保存后刷新首页书籍信息
						EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshBook));
					}
				});
			}
		}.start();
	}

	/**
	 * EventBus calls this on the main thread. If no row is bound for the gid, get returns null,
	 * the exception is caught, and the event is ignored.
	 */
	public void onEventMainThread(BookInfo item) {
		try {
			viewMap.get(item.gid).refresh();
		} catch (Exception ex) {
		}
	}

	/**
	 * The returned value is not used by the row's long-click listener, which returns its own
	 * false.
	 */
	public boolean onBookItemLongClick(final BookInfo book) {
		SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(
				BookListActivity.this, new SimpleAlertDialog.onButtonClick() {

					@Override
					public void onPosBtnClick() {
						deleteBook(book);
					}

					@Override
					public void onNegBtnClick() {
					}
				}, String.format("确认清除该书本缓存(%s)？", book.name), "确认", "取消");
		exitAppDialog.show();
		return false;
	}

	/**
	 * Each cleanup step sits in its own try block, so a failing step does not stop the ones after
	 * it. The steps run in order: the download record, the zip file, the unpacked folder, then the
	 * image caches.
	 */
	private void deleteBook(final BookInfo book) {
		final LoadingDialog mDialog = UIHelper.showLoadingDialog(this, "正在清除...");
		new Thread() {
			@Override
			public void run() {
				try {
					downloadManager.removeDownload(book);
				} catch (Exception ex) {
				}
				try {
					String zipPath = book.getBookZipSavePath();
					FileUtils.deleteFileWithPath(zipPath);
				} catch (Exception ex) {
				}
				try {
					// The unpacked book lives in a folder named by zip_path under the shared book
					// save path.
					String bookDirPath = BookInfo.getBookSavePath()
							+ File.separatorChar + book.zip_path;
					FileUtils.deleteDirectory(new File(bookDirPath));
				} catch (Exception ex) {
				}
				try {
					// Both caches are cleared completely, not just this book's picture, so every
					// cover image loads again.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				} catch (Exception ex) {
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The book is marked DOWN and posted first, so its row shows the download
						// icon right away, before onRefresh reloads the whole list.
						book.setState(DownloadState.DOWN);
						EventBus.getDefault().post(book);
						mDialog.dismiss();
						onRefresh();
					}
				});
			}
		}.start();
	}

	/**
	 * Shows the login screen when no user is signed in; a signed-in user gets the book-pay dialog,
	 * whose purchase reloads the list.
	 */
	private void buyBook(BookInfo mBookInfo) {
		if (AppContext.getInstance().getUser_2() == null) {
			// Opens login for a result; a later LoginActionEvent reloads the list through
			// onEventMainThread.
			UIHelper.showLoginForResult(BookListActivity.this);
		} else {
			PayWayFragment f = PayWayFragment.newInstance(mBookInfo.gid, mBookInfo.name, "", mBookInfo.picture, mBookInfo.rmb);
			// After a successful payment the catalog is fetched again, so the row shows its bought
			// state.
			f.setOnPayWayLinstener(new PayWayFragment.OnPayWayLinstener() {
				@Override
				public void OnSuccess() {
					refreshDataList();
				}
			});
			f.show(getSupportFragmentManager(), "PayWayFragment");
		}
	}

	/**
	 * Reloads the list after a login event.
	 */
	public void onEventMainThread(LoginActionEvent item) {
		refreshDataList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Draws one row per BookInfo from the activity's mBookList, and turns a click on a row's
	 * status icon into a download, stop or open action.
	 */
	public class BookDownloadListAdapter extends CBaseAdapter<BookInfo>
			implements LoveLearnSyncImg {

		private DownloadManager downloadManager;

		public BookDownloadListAdapter(Activity activity,
				DownloadManager downloadManager) {
			// It passes the activity's mBookList, so the activity and the adapter share one list.
			super(activity, mBookList);
			this.downloadManager = downloadManager;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final BookInfo item = listItems.get(position);

			final ViewHolder holder;
			// A new view gets a holder bound to the item and drawn at once. A recycled view's
			// holder is rebound through update, which also calls refresh.
			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.listitem_book_layout, parent, false);
				holder = new ViewHolder(convertView, item);
				convertView.setTag(holder);
				holder.refresh();
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.update(item);
			}

			// The map is overwritten on each bind, so the entry for a gid always points at the
			// holder that last drew it.
			viewMap.put(item.gid, holder);

			holder.item_name.setText(item.name);

			// The bought badge is hidden first, because a recycled view may still show the
			// previous row's badge; it is shown again only for paid books whose buy field is not
			// 0.
			holder.item_isbuy.setVisibility(View.GONE);

			// A free book shows 免费中. Otherwise rmb is shown as a price; for example, rmb 5 gives
			// "5学习豆".
			if (item.isFree()) {
				holder.item_price.setText("免费中");
			} else {
				holder.item_price.setText(item.rmb + "学习豆");
				// 显示已经购买标记
				if (item.buy != 0) {
					holder.item_isbuy.setVisibility(View.VISIBLE);
				}
			}

			// 有没阅读书本标题显示
			if (item.remPageNum > 0) {
				// For example, remPageNum 3 shows "3" on the row, while 0 or less hides the
				// counter.
				holder.tv_rem_nu.setVisibility(View.VISIBLE);
				holder.tv_rem_nu.setText(item.remPageNum + "");
			} else {
				holder.tv_rem_nu.setVisibility(View.GONE);
				holder.tv_rem_nu.setText("");
			}

			if (!TextUtils.isEmpty(item.picture)) {
				imageLoader.displayImage(item.picture, holder.item_img,
						itemOptions);
			}

			// The listener is rebuilt on every bind, so it captures the row's current item and
			// holder, not those of a view it was recycled from.
			holder.item_online.setOnClickListener(itemOnlineOnClick(holder,
					item));

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onBookItemLongClick(item);
					return false;
				}
			});

			return convertView;
		}

		private View.OnClickListener itemOnlineOnClick(final ViewHolder holder,
				final BookInfo item) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is chosen by the tag that refresh stored on the icon. Each action
					// accepts both the store_book_* and the store_shudu_* tag for its state. The
					// waiting tag matches no branch, so a click while waiting does nothing.
					String tag = (String) holder.item_online.getTag();
					if (TextUtils.equals(getString(R.string.store_shudu_un_down),
							tag)
							|| TextUtils.equals(
									getString(R.string.store_book_un_down), tag)) {
						// 点击下载事件
						toggleEvent(item, holder);
					} else if (TextUtils.equals(
							getString(R.string.store_shudu_down_pause),
							tag)
							|| TextUtils.equals(
									getString(R.string.store_book_down_pause),
									tag)) {
						// 点击下载暂停事件
						toggleEvent(item, holder);
					} else if (TextUtils.equals(
							getString(R.string.store_shudu_has_down),
							tag)
							|| TextUtils.equals(
									getString(R.string.store_book_has_down),
									tag)) {
						// 打开书本
						openBook(holder, item);
					} else if (TextUtils.equals(
							getString(R.string.store_book_down_ing),
							tag)
							|| TextUtils.equals(
									getString(R.string.store_shudu_down_ing),
									tag)) {
						// 停止下载
						try {
							downloadManager.stopDownload(item);
							// Rebinding the rows makes refresh redraw the icon for the stopped
							// state.
							notifyDataSetChanged();
						} catch (Exception ex) {
						}
					}
				}
			};
		}

		private void openBook(final BookDownloadListAdapter.ViewHolder holder,
				final BookInfo item) {
			UIHelper.showBookReadActivity(activity, item);
		}

		/**
		 * It switches on fullstate when isDownFullBook is true, and on state otherwise. WAITING
		 * and STARTED stop the download. FINISHED only shows a toast. STOPPED, ERROR and DOWN
		 * start a download with this holder passed to startDownload.
		 */
		private void toggleEvent(BookInfo item, ViewHolder holder) {
			DownloadState state = item.getState();
			if (item.isDownFullBook()) {
				state = item.getFullstate();
			}
			switch (state) {
			case WAITING:
			case STARTED:
				downloadManager.stopDownload(item);
				break;
			case FINISHED:
				Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
				break;
			case STOPPED:
			case ERROR:
			case DOWN:
				try {
					downloadManager.startDownload(item, holder);
				} catch (DbException e) {
					Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

		/**
		 * Holds one row's views. Its download callbacks draw nothing, so the row changes only when
		 * refresh runs from getView, update or a BookInfo event.
		 */
		class ViewHolder extends DownloadViewHolder {
			public ImageView item_img;
			public TextView item_name;
			public TextView item_content;
			public TextView item_price;
			public ImageView item_online;
			public ImageView item_buy;
			public View ll_progress;
			public TextView tv_progress;
			public ProgressBar download_progress;
			public TextView tv_rem_nu;
			public View item_isbuy;

			public ViewHolder(View view, BookInfo downloadInfo) {
				super(view, downloadInfo);

				this.item_img = (ImageView) view.findViewById(R.id.item_img);
				this.item_name = (TextView) view.findViewById(R.id.item_name);
				this.item_content = (TextView) view
						.findViewById(R.id.item_content);
				this.item_price = (TextView) view.findViewById(R.id.item_price);
				this.item_online = (ImageView) view
						.findViewById(R.id.item_online);
				this.item_buy = (ImageView) view.findViewById(R.id.item_buy);

				this.ll_progress = view.findViewById(R.id.ll_progress);
				this.tv_progress = (TextView) view
						.findViewById(R.id.tv_progress);
				this.download_progress = (ProgressBar) view
						.findViewById(R.id.download_progress);
				this.tv_rem_nu = (TextView) view.findViewById(R.id.tv_rem_nu);
				this.item_isbuy = view.findViewById(R.id.item_isbuy);
			}

			@Override
			public void update(BookInfo downloadInfo) {
				super.update(downloadInfo);
				refresh();
			}

			@Override
			public void onWaiting() {
			
			}

			@Override
			public void onStarted() {
		
			}

			@Override
			public void onLoading(long total, long current) {
			
			}

			@Override
			public void onSuccess(File result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				
			}

			/**
			 * The mode is chosen by isDownFullBook. The full-book mode uses fullstate,
			 * fullProgress and fullFileLength and hides the buy button. The other mode uses state,
			 * progress and fileLength and shows the buy button. Progress is shown only when the
			 * length is above 0; for example, progress 40 shows "40%".
			 */
			public void refresh() {
				// 有进度显示
				this.ll_progress.setVisibility(View.VISIBLE);
				if (downloadInfo.isDownFullBook()) {
					this.item_buy.setVisibility(View.GONE);
					if (downloadInfo.getFullFileLength() > 0) {
						this.download_progress.setProgress(downloadInfo
								.getFullProgress());
						this.tv_progress.setText(downloadInfo
								.getFullProgress()
								+ "%");
					} else {
						this.tv_progress.setText("0%");
						this.download_progress.setProgress(0);
						this.ll_progress.setVisibility(View.INVISIBLE);
					}
				} else {
					this.item_buy.setVisibility(View.VISIBLE);
					// A new listener is set on every refresh, so the buy button acts on the book
					// the holder is bound to at that moment.
					this.item_buy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buyBook(downloadInfo);
						}
					});
					if (downloadInfo.getFileLength() > 0) {
						this.download_progress.setProgress(downloadInfo
								.getProgress());
						this.tv_progress.setText(downloadInfo.getProgress()
								+ "%");
					} else {
						this.tv_progress.setText("0%");
						this.download_progress.setProgress(0);
						this.ll_progress.setVisibility(View.INVISIBLE);
					}
				}
				DownloadState state = downloadInfo.getState();
				if (downloadInfo.isDownFullBook()) {
					state = downloadInfo.getFullstate();
				}
				// A null state leaves the icon and its tag as they were from the previous bind.
				if (state != null) {
					switch (state) {
					case WAITING:
						// itemOnlineOnClick checks no branch for this tag, so the icon ignores
						// clicks while the book is waiting.
						this.item_online.setTag(getString(R.string.store_book_down_wait));
						this.item_online
								.setImageResource(R.drawable.ic_book_down_wait);
						break;
					case STARTED:
						if (downloadInfo.isDownFullBook()) {
							this.item_online.setTag(getString(R.string.store_book_down_ing));
						} else {
							this.item_online.setTag(getString(R.string.store_shudu_down_ing));
						}
						this.item_online
								.setImageResource(R.drawable.ic_book_pause);
						break;
					case FINISHED:
						if (downloadInfo.isDownFullBook()) {
							this.item_online.setTag(getString(R.string.store_book_has_down));
						} else {
							this.item_online.setTag(getString(R.string.store_shudu_has_down));
						}
						this.item_online
								.setImageResource(R.drawable.ic_book_open);
						// A finished download hides the progress bar and turns the icon into the
						// open action.
						this.ll_progress.setVisibility(View.INVISIBLE);
						break;
					case STOPPED:
					case ERROR:
						// 有进度显示
						if (downloadInfo.isDownFullBook()) {
							this.item_online.setTag(getString(R.string.store_book_down_pause));
						} else {
							this.item_online.setTag(getString(R.string.store_shudu_down_pause));
						}
						this.item_online
								.setImageResource(R.drawable.ic_book_download);
						break;
					// 没有下载 显示下载图标
					case DOWN:
						if (downloadInfo.isDownFullBook()) {
							this.item_online.setTag(getString(R.string.store_book_un_down));
						} else {
							this.item_online.setTag(getString(R.string.store_shudu_un_down));
						}
						this.item_online
								.setImageResource(R.drawable.ic_book_download);
						// A book that has not been downloaded hides the progress bar and shows the
						// download icon.
						this.ll_progress.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mShowDialog) {
			mShowDialog = false;
			if (mBookInfo != null) {
				buyBook(mBookInfo);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for REQUEST_BOOKRRAD that carries data stores the returned BookInfo and
		// marks the buy dialog as pending; every other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQUEST_BOOKRRAD:
				if (data != null) {
					mBookInfo = (BookInfo) data.getSerializableExtra("BookInfo");
					mShowDialog = true;
				}
				break;
			default:
				break;
			}
		}
	}
}
