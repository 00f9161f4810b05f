/*
 * Shared setup and helpers for the book tests. A @Before empties the download manager's book list;
 * other helpers look up a stored book and its effective download state, and act on
 * BookListActivity rows to open the list, find a row, download a book or open it. Rows are found
 * by list position, skipping the header at child 0, and state changes are awaited by polling the
 * database.
 */
package com.rendaria.lovelearn.ui.book;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.ui.book.download.DownloadManager;
import com.rendaria.lovelearn.ui.book.download.DownloadService;
import com.rendaria.lovelearn.ui.book.download.DownloadState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The book tests: the BookInfo table outlives a test (one database per JVM), so each starts without books. */
public abstract class BookTestBase extends AppTestBase {

	/**
	 * Removes every listed book through the app's own removeDownload rather than clearing the
	 * table directly.
	 */
	@Before
	public void clearBooks() throws Exception {
		DownloadManager dm = DownloadService.getDownloadManager();
		for (BookInfo b : dm.getBookInfoList()) {
			dm.removeDownload(b);
		}
	}

	protected static BookInfo stored(String gid) throws Exception {
		// Answers null when the gid has no row, and stateOf relies on that.
		return DownloadService.getDownloadManager().db.findById(BookInfo.class, gid);
	}

	/** The state that counts for the book: the full one when the whole book is downloaded. */
	protected static DownloadState stateOf(String gid) throws Exception {
		BookInfo b = stored(gid);
		// Example: a book whose whole zip is downloaded reports getFullstate, any other book
		// reports getState. With no row the result is null, which never equals an expected state,
		// so waits keep polling.
		return b == null ? null : b.isDownFullBook() ? b.getFullstate() : b.getState();
	}

	protected static BookListActivity openBookList() throws Exception {
		return openBookList(Robolectric.buildActivity(BookListActivity.class).setup());
	}

	protected static BookListActivity openBookList(ActivityController<BookListActivity> c) throws Exception {
		final BookListActivity act = c.get();
		final ListView list = (ListView) act.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three adapter items and three children means the header plus b1 and b2.
				// Requiring the children as well ensures the rows are laid out, so row() can find
				// them.
				return list.getAdapter().getCount() == 3 && list.getChildCount() == 3;
			}
		});
		return act;
	}

	/** The row of the position'th book (after the header). */
	protected static View row(BookListActivity act, int position) {
		ListView list = (ListView) act.findViewById(R.id.base_list);
		// Runs pending main-looper work first so the list has laid out its latest rows. position +
		// 1 skips the header, so position 0 is child 1.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position + 1);
	}

	/** Downloads a book with its row button, as the user does, until it is FINISHED. */
	protected static void download(BookListActivity act, int position, final String gid) throws Exception {
		// The same button downloads or opens depending on the book's state. Here it is pressed on
		// a book that is not yet downloaded.
		row(act, position).findViewById(R.id.item_online).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return stateOf(gid) == DownloadState.FINISHED;
			}
		});
	}

	/** Opens a downloaded book from its row as the list does, returning the reader's intent. */
	protected static Intent openFromList(BookListActivity act, int position) {
		row(act, position).findViewById(R.id.item_online).performClick();
		// The reader is not launched; nextStarted only hands back the intent the list started.
		return nextStarted(act);
	}

	/** Calls one of the server's test apis as the logged-in user. */
}
