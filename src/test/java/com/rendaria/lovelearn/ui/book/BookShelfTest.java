/*
 * Robolectric tests of the book shelf and the book download list, run against the LoveLearnServer
 * whose store the tests also read directly. Each test logs in, opens MainActivity's
 * BookGridFragment or a BookListActivity through BookTestBase's helpers, changes server state with
 * test APIs, and then waits until the shelf, the list rows and the stored BookInfo rows reflect
 * the change. Both tests rely on the list's row order: position 0 is book b1 and position 1 is
 * book b2.
 */
package com.rendaria.lovelearn.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.ui.MainActivity;
import com.rendaria.lovelearn.ui.book.download.DownloadState;
import com.rendaria.lovelearn.ui.pay.PayWayFragment;

import java.io.File;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookShelfTest extends BookTestBase {

	/** Shelf → "更多" → download list: a row downloads its zip, opens the reader, and a long press clears it. */
	@Test
	public void listDownloadsOpensAndClearsABookAndShelfFollows() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid is the first fragment MainActivity holds. Its mBookList fills asynchronously,
		// so the test waits until both books are in it.
		final BookGridFragment grid = (BookGridFragment) main.getSupportFragmentManager().getFragments().get(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.mBookList.size() == 2;
			}
		});
		// Index 1 is b2, which starts unbought (buy 0). The purchase below must turn this into 1
		// without reopening MainActivity.
		assertEquals(0, grid.mBookList.get(1).buy);

		// Bought meanwhile: the list's refresh makes the shelf load again (RefreshBook).
		testApi("TestAddPurchase", "kind", "book", "gid", "b2");
		// The click only records the started intent, so after checking its target the test builds
		// a fresh BookListActivity itself.
		main.findViewById(R.id.btn_right2).performClick();
		Intent i = nextStarted(main);
		assertEquals(BookListActivity.class.getName(), i.getComponent().getClassName());
		BookListActivity list = openBookList();
		// The list loads after the purchase, so its row already shows b2 as bought. The shelf only
		// catches up through the refresh the list triggers, hence the wait on the grid's copy.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_isbuy).getVisibility());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.mBookList.get(1).buy == 1;
			}
		});

		// b1 is free: the whole book downloads, kept in the database; the shelf cell follows.
		download(list, 0, "b1");
		// Reads b1 back from the download database rather than from the row, so the asserts check
		// what was kept.
		BookInfo b1 = stored("b1");
		assertEquals(100, b1.getFullProgress());
		assertTrue(new File(b1.getBookZipSavePath()).exists());
		assertEquals(DownloadState.FINISHED, grid.mBookList.get(0).getFullstate());
		// Once the book is FINISHED, the same item_online button opens the reader instead of
		// downloading again.
		Intent read = openFromList(list, 0);
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("b1", read.getStringExtra("gid"));

		// A long press asks, then clears the row and the files.
		row(list, 0).performLongClick();
		// The confirmation is the latest dialog shown, and its OK button performs the removal.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.base_dialog_ok).performClick();
		// The list then reloads and keeps b1 again, as not downloaded.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The row comes back as not downloaded, so the check waits for state DOWN rather
				// than for the row to disappear. The zip file must be gone afterwards.
				return stateOf("b1") == DownloadState.DOWN;
			}
		});
		assertFalse(new File(b1.getBookZipSavePath()).exists());
	}

	/** The list's buy button opens the book-pay dialog: refused without beans, bought with them, then the full book downloads. */
	@Test
	public void listBuyIsRefusedWithoutBeansAndBuysTheFullBookWithThem() throws Exception {
		login("13800000001");
		final BookListActivity list = openBookList();
		// Buy on b2's row opens PayWayFragment. settle lets the fragment transaction run before
		// the fragment is looked up by its tag.
		row(list, 1).findViewById(R.id.item_buy).performClick();
		settle();
		PayWayFragment pay = (PayWayFragment) list.getSupportFragmentManager().findFragmentByTag("PayWayFragment");
		View payButton = pay.getView().findViewById(R.id.tv_pay);
		payButton.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first payment is made with no beans, so the test waits for the low-balance
				// toast text, and b2 must stay not fully downloaded.
				return "学习豆不足，请先充值".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(stored("b2").isDownFullBook());

		// Sets the account's balance to 30 beans, then clicks the same pay button view a second
		// time.
		testApi("TestSetRmb", "account", "13800000001", "rmb", "30");
		payButton.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Success shows in two places, the row's bought marker and the cached user's
				// balance. Starting from 30, a balance of 10 means 20 was charged.
				return row(list, 1).findViewById(R.id.item_isbuy).getVisibility() == View.VISIBLE
						&& "10".equals(AppContext.getInstance().getUser_2().rmb);
			}
		});
		// The server's user record for gid 10001 must agree with the client's cached balance.
		assertEquals("10", LoveLearnServer.store().find("users", "gid", "10001").getString("rmb"));
		download(list, 1, "b2");
		assertEquals(100, stored("b2").getFullProgress());
		assertTrue(new File(stored("b2").getBookZipSavePath()).exists());
	}
}
