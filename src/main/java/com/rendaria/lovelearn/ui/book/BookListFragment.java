/*
 * Shows the server's book list merged with the download state kept by the download manager, and
 * lets each row start, pause, open or delete a book. refreshDataList asks for page 1 and prefixes
 * each picture with the returned picture URL. initDataList then, on a background thread, copies
 * stored download fields onto server entries with the same gid, saves the merged list and swaps it
 * into mBookList on the UI thread. The adapter renders that same list and records each row's
 * holder in viewMap, so a BookInfo posted on the EventBus repaints only that row. EventBus
 * registration in onCreate is paired with unregistering in onDestroy.
 */
package com.rendaria.lovelearn.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.bean.ResultList;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.dialog.SimpleAlertDialog;
import net.ixvetor.app.widget.LoadingDialog;

import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Covers the null-parent inflation used in onCreateView and getHeaderView.
 */
@SuppressLint("InflateParams")
public class BookListFragment extends BaseUmengFragment implements OnRefreshListener {
    /**
     * The spinner is turned on when a fetch starts and off once the merged list has been shown.
     */
    protected SwipeRefreshLayout srefw;
    private ListView base_list;
    /**
     * The adapter is built on this same list instance, so it is only refilled in place (clear,
     * then addAll) on the UI thread, followed by notifyDataSetChanged.
     */
    public List<BookInfo> mBookList = new ArrayList<BookInfo>();

    private BookDownloadListAdapter mAdapter;
    private DownloadManager downloadManager;
    /**
     * Keyed by gid and written on every bind in getView; a value is the holder last bound to that
     * gid, and refreshing it repaints whatever book that holder currently carries.
     */
    private Map<String, BookDownloadListAdapter.ViewHolder> viewMap = new HashMap<String, BookDownloadListAdapter.ViewHolder>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_book_list, null);
        ((TextView) v.findViewById(R.id.head_title)).setText(R.string.str_book_list);
        v.findViewById(R.id.action_bar_back).setVisibility(View.GONE);
        initView(v);
        return v;
    }

    private void initView(View v) {
        srefw = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
        srefw.setColorScheme(R.color.base_color1, R.color.base_color2, R.color.base_color3,
                R.color.base_color4);
        srefw.setOnRefreshListener(this);

        base_list = (ListView) v.findViewById(R.id.base_list);

        mAdapter = new BookDownloadListAdapter(getActivity(), downloadManager);
        // The header is added before setAdapter, which older ListView versions require.
        base_list.addHeaderView(getHeaderView());
        base_list.setAdapter(mAdapter);
        // Loading starts as soon as the view is built, so the spinner shows without a pull
        // gesture.
        refreshDataList();
    }

    protected View getHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.listview_tv_header, null);
        return v;
    }

    @Override
    public void onRefresh() {
        refreshDataList();
    }

    private void refreshDataList() {
        // Posting to the layout defers the spinner and the request until the view is attached, so
        // setRefreshing(true) is actually displayed.
        srefw.post(new Runnable() {
            @Override
            public void run() {
                srefw.setRefreshing(true);
                AppContext.getInstance().BookGet(1, new OperationResponseHandler(
                        getActivity(), false) {
                    @Override
                    public void onSuccess(int statusCode, String response)
                            throws Exception {
                        BaseDataList mData = JSON.parseObject(response,
                                BaseDataList.class);
                        ResultList<BookInfo> list = new ResultList<BookInfo>();
                        list.parse(mData.list, BookInfo.class);
                        for (BookInfo e : list.getList()) {
                            // The server sends relative picture paths; for example, a base P and a
                            // picture a.jpg become Pa.jpg, which the adapter hands to the image
                            // loader.
                            e.picture = mData.pictureurl + e.picture;
                        }
                        initDataList(list.getList());
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        // With null, initDataList skips the merge and shows only the books the
                        // download manager already holds.
                        initDataList(null);
                    }
                });
            }
        });
    }

    /**
     * Runs off the UI thread because it reads and writes the download manager's store; it does
     * nothing at all while the fragment has no activity.
     */
    private void initDataList(final List<BookInfo> mList) {
        if (getActivity() != null) {
            new Thread() {
                public void run() {
                    final List<BookInfo> dbList = new ArrayList<BookInfo>();
                    // dbList starts as the stored books, and it is what gets displayed when the
                    // server list is null or empty.
                    dbList.addAll(downloadManager.getBookInfoList());
                    if (mList != null && mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            BookInfo e = mList.get(i);
                            for (int j = 0; j < dbList.size(); j++) {
                                BookInfo e1 = dbList.get(j);
                                // Server fields such as name, price and picture are kept, while
                                // the purchase flag, both download states, progress, lengths and
                                // remembered page come from the stored copy. The inner loop does
                                // not break, so if two stored entries share a gid, the last one's
                                // values win.
                                if (TextUtils.equals(e.gid, e1.gid)) {
                                    e.buy = e1.buy;
                                    e.setState(e1.getState());
                                    e.setFullstate(e1.getFullstate());
                                    e.setProgress(e1.getProgress());
                                    e.setFileLength(e1.getFileLength());
                                    e.setFullProgress(e1.getFullProgress());
                                    e.setFullFileLength(e1.getFullFileLength());
                                    e.remPageNum = e1.remPageNum;
                                    downloadManager.setBookInfoCallback(e);
                                }
                            }
                        }
                        // The server list then replaces the stored list outright: stored books
                        // missing from the response are no longer displayed, and only the server
                        // entries are passed to saveOrUpdateAllBookInfo.
                        dbList.clear();
                        dbList.addAll(mList);
                        downloadManager.saveOrUpdateAllBookInfo(dbList);
                    }
                    // The activity is checked again because the fragment may have detached while
                    // the thread ran.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mBookList.clear();
                            mBookList.addAll(dbList);
                            mAdapter.notifyDataSetChanged();
                            srefw.setRefreshing(false);
                            // The book grid reloads on RefreshBook.
                            EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshBook));
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Binds each BookInfo to a row, decides what the round button does from a string tag that the
     * holder sets, and forwards download actions to the manager. listItems, listContainer,
     * imageLoader, itemOptions and activity come from CBaseAdapter.
     */
    public class BookDownloadListAdapter extends CBaseAdapter<BookInfo>
            implements LoveLearnSyncImg {

        /**
         * This is the same instance as the fragment's field; initView passes it in.
         */
        private DownloadManager downloadManager;

        public BookDownloadListAdapter(Activity activity,
                                       DownloadManager downloadManager) {
            super(activity, mBookList);
            this.downloadManager = downloadManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final BookInfo item = listItems.get(position);
            ViewHolder holder;
            // A new row gets a holder bound to the item and painted once. A recycled row calls
            // update(item), which rebinds and repaints, so the icon and progress always follow the
            // book now at this position.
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
            // Recorded on every bind, so a later event for this gid reaches the holder that is
            // showing it.
            viewMap.put(item.gid, holder);
            holder.item_name.setText(item.name);
            // A paid book shows rmb followed by the unit text; for example, rmb 30 shows 30学习豆.
            if (item.isFree()) {
                holder.item_price.setText("免费中");
            } else {
                holder.item_price.setText(item.rmb + "学习豆");
            }
            // The remembered page badge appears only for a value above zero; zero or a negative
            // value hides it.
            if (item.remPageNum > 0) {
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
            holder.item_online.setOnClickListener(itemOnlineOnClick(holder, item));
            // A long press opens the clear-cache dialog; returning false leaves the press
            // unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onBookItemLongClick(item);
                    return false;
                }
            });
            return convertView;
        }

        /**
         * Chooses the action from the tag that refresh set for the current state. Not-downloaded
         * and paused tags start a download through toggleEvent, downloaded opens the reader, and
         * downloading stops it. The waiting tag matches no branch, so a tap while waiting does
         * nothing.
         */
        private OnClickListener itemOnlineOnClick(final ViewHolder holder,
                                                  final BookInfo item) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) holder.item_online.getTag();
                    if (TextUtils.equals(getString(R.string.store_shudu_un_down), tag)
                            || TextUtils.equals(getString(R.string.store_book_un_down), tag)) {
                        toggleEvent(item, holder);
                    } else if (TextUtils.equals(
                            getString(R.string.store_shudu_down_pause), tag)
                            || TextUtils.equals(
                            getString(R.string.store_book_down_pause),
                            tag)) {
                        toggleEvent(item, holder);
                    } else if (TextUtils.equals(
                            getString(R.string.store_shudu_has_down), tag)
                            || TextUtils.equals(
                            getString(R.string.store_book_has_down), tag)) {
                        openBook(holder, item);
                    } else if (TextUtils.equals(getString(R.string.store_book_down_ing), tag)
                            || TextUtils.equals(getString(R.string.store_shudu_down_ing), tag)) {
                        try {
                            downloadManager.stopDownload(item);
                            // Repaints every row after stopping; a failed stop is ignored and
                            // nothing is repainted.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }

        private void openBook(final ViewHolder holder, final BookInfo item) {
            UIHelper.showBookReadActivity(activity, item);
        }

        /**
         * Uses the full-book state in full-book mode and the single state otherwise. From the
         * click handler it is reached only through tags that refresh sets for STOPPED, ERROR or
         * DOWN, as of the last refresh.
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
                        // The holder goes to the manager with the item, and only a DbException
                        // from this call is reported to the user.
                        downloadManager.startDownload(item, holder);
                    } catch (DbException e) {
                        Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Caches the row's views and, through DownloadViewHolder, the bound BookInfo in
         * downloadInfo; all row painting happens in refresh.
         */
        class ViewHolder extends DownloadViewHolder {
            public ImageView item_img;
            public TextView item_name;
            public TextView item_content;
            public TextView item_price;
            public ImageView item_online, item_buy;
            public View ll_progress;
            public TextView tv_progress;
            public ProgressBar download_progress;
            public TextView tv_rem_nu;

            public ViewHolder(View convertView, BookInfo downloadInfo) {
                super(convertView, downloadInfo);
                item_img = (ImageView) convertView.findViewById(R.id.item_img);
                item_name = (TextView) convertView
                        .findViewById(R.id.item_name);
                item_content = (TextView) convertView
                        .findViewById(R.id.item_content);
                item_price = (TextView) convertView
                        .findViewById(R.id.item_price);
                item_online = (ImageView) convertView
                        .findViewById(R.id.item_online);
                item_buy = (ImageView) convertView
                        .findViewById(R.id.item_buy);

                ll_progress = convertView.findViewById(R.id.ll_progress);
                tv_progress = (TextView) convertView
                        .findViewById(R.id.tv_progress);
                download_progress = (ProgressBar) convertView
                        .findViewById(R.id.download_progress);
                tv_rem_nu = (TextView) convertView
                        .findViewById(R.id.tv_rem_nu);
            }

            @Override
            public void update(BookInfo downloadInfo) {
                super.update(downloadInfo);
                refresh();
            }

            /**
             * Full-book mode hides the buy button and uses the full progress, length and state;
             * otherwise the buy button shows and the single values are used. The progress row is
             * visible only when the length is above zero. For example, a full length of 2048 with
             * full progress 40 shows 40%, while a length of 0 shows 0% and hides the row.
             */
            public void refresh() {
                ll_progress.setVisibility(View.VISIBLE);
                if (downloadInfo.isDownFullBook()) {
                    item_buy.setVisibility(View.GONE);
                    if (downloadInfo.getFullFileLength() > 0) {
                        download_progress.setProgress(downloadInfo
                                .getFullProgress());
                        tv_progress.setText(downloadInfo.getFullProgress() + "%");
                    } else {
                        tv_progress.setText("0%");
                        download_progress.setProgress(0);
                        ll_progress.setVisibility(View.INVISIBLE);
                    }
                } else {
                    item_buy.setVisibility(View.VISIBLE);
                    // The listener reads the downloadInfo field when clicked, so it follows the
                    // book that the holder is bound to at that moment.
                    item_buy.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            buyBook(downloadInfo);
                        }
                    });
                    if (downloadInfo.getFileLength() > 0) {
                        download_progress.setProgress(downloadInfo
                                .getProgress());
                        tv_progress.setText(downloadInfo.getProgress() + "%");
                    } else {
                        tv_progress.setText("0%");
                        download_progress.setProgress(0);
                        ll_progress.setVisibility(View.INVISIBLE);
                    }
                }

                DownloadState state = downloadInfo.getState();
                if (downloadInfo.isDownFullBook()) {
                    state = downloadInfo.getFullstate();
                }
                // A null state leaves the tag and icon exactly as they were.
                if (state != null) {
                    switch (state) {
                        // This tag has no branch in itemOnlineOnClick.
                        case WAITING:
                            item_online.setTag(getString(R.string.store_book_down_wait));
                            item_online
                                    .setImageResource(R.drawable.ic_book_down_wait);
                            break;
                        case STARTED:
                            // Full-book mode stores the book strings and single mode the shudu
                            // strings; the click handler accepts both pairs in the same branch.
                            if (downloadInfo.isDownFullBook()) {
                                item_online.setTag(getString(R.string.store_book_down_ing));
                            } else {
                                item_online.setTag(getString(R.string.store_shudu_down_ing));
                            }
                            item_online
                                    .setImageResource(R.drawable.ic_book_pause);
                            break;
                        case FINISHED:
                            if (downloadInfo.isDownFullBook()) {
                                item_online.setTag(getString(R.string.store_book_has_down));
                            } else {
                                item_online.setTag(getString(R.string.store_shudu_has_down));
                            }
                            item_online.setImageResource(R.drawable.ic_book_open);
                            // Hides the progress row even if it was made visible above.
                            ll_progress.setVisibility(View.INVISIBLE);
                            break;
                        case STOPPED:
                        case ERROR:
                            if (downloadInfo.isDownFullBook()) {
                                item_online.setTag(getString(R.string.store_book_down_pause));
                            } else {
                                item_online.setTag(getString(R.string.store_shudu_down_pause));
                            }
                            item_online
                                    .setImageResource(R.drawable.ic_book_download);
                            break;
                        case DOWN:
                            if (downloadInfo.isDownFullBook()) {
                                item_online.setTag(getString(R.string.store_book_un_down));
                            } else {
                                item_online.setTag(getString(R.string.store_shudu_un_down));
                            }
                            item_online
                                    .setImageResource(R.drawable.ic_book_download);
                            ll_progress.setVisibility(View.INVISIBLE);
                            break;

                        default:
                            break;
                    }
                }
            }

            /**
             * The download callbacks are empty, so row views change only when refresh is called
             * from getView, update or onEventMainThread.
             */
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
            public void onCancelled(CancelledException cex) {
            }
        }

    }

    /**
     * EventBus delivers this on the main thread. A gid with no bound row yields null, and the
     * resulting exception is swallowed, so such events are simply dropped.
     */
    public void onEventMainThread(BookInfo item) {
        try {
            viewMap.get(item.gid).refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a confirm dialog naming the book; only the positive button deletes it. Returns false.
     */
    public boolean onBookItemLongClick(final BookInfo e) {
        SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(getActivity(),
                new SimpleAlertDialog.onButtonClick() {

                    @Override
                    public void onPosBtnClick() {
                        deleteBook(e);
                    }

                    @Override
                    public void onNegBtnClick() {
                    }
                },
                String.format("确认清除该书本缓存(%s)？", e.name),
                "确认",
                "取消");
        exitAppDialog.show();
        return false;
    }

    /**
     * On a background thread, removes the download record, the zip file, and the extracted
     * directory at getBookSavePath() plus separator plus zip_path, then clears both image caches.
     * Each step has its own try, so one failure does not stop the later ones. Finally it dismisses
     * the loading dialog on the captured activity and reloads the list if the fragment is still
     * attached.
     */
    private void deleteBook(final BookInfo e) {
        final Activity activity = getActivity();
        final LoadingDialog mDialog = UIHelper.showLoadingDialog(activity,
                "正在清除...");
        new Thread() {
            public void run() {
                try {
                    downloadManager.removeDownload(e);
                } catch (Exception e) {
                }
                try {
                    String zipPath = e.getBookZipSavePath();
                    FileUtils.deleteFileWithPath(zipPath);
                } catch (Exception e) {
                }
                try {
                    String bookDirPath = BookInfo.getBookSavePath()
                            + File.separatorChar + e.zip_path;
                    FileUtils.deleteDirectory(new File(bookDirPath));
                } catch (Exception e) {
                }
                try {
                    ImageLoader.getInstance().clearMemoryCache();
                    // Clears the whole memory and disk cache, not just this book's images.
                    ImageLoader.getInstance().clearDiskCache();
                } catch (Exception e) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        if (getActivity() != null) {
                            onRefresh();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Acts only when getUser_2() is null, by opening login for a result; when a user is logged in,
     * nothing happens.
     */
    private void buyBook(final BookInfo mBookInfo) {
        if (AppContext.getInstance().getUser_2() == null) {
            UIHelper.showLoginForResult(getActivity());
        }
    }

    /**
     * Reloads the book list every time a LoginActionEvent is delivered.
     */
    public void onEventMainThread(LoginActionEvent item) {
        refreshDataList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPagename() {
        // A fixed page name returned to the base fragment.
        return "BookListFragment";
    }
}
