/*
 * Tests the app's network layer as a response handler sees it. The cases are result codes on
 * login, a session the server no longer knows, a failed connection, paged lists and the DES
 * helper. Recorder logs each callback as a string, so a test can wait for finish and then compare
 * the order and content of the calls.
 */
package net.ixvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineFeeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.common.DesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.TextView;

public class BaseLibraryTest extends AppTestBase {

	/** Records what the dispatcher hands to a handler. */
	static class Recorder extends OperationResponseHandler {
		/**
		 * Callbacks are appended in call order; finished() polls for the finish entry, and by then
		 * any earlier callbacks are already in the list.
		 */
		final List<String> calls = new ArrayList<String>();

		Recorder() {
			super(RuntimeEnvironment.getApplication(), false);
		}

		@Override
		public void onSuccess(int code, String data) {
			calls.add("success " + code);
		}

		@Override
		public void onFailure(int code, String msg) {
			calls.add("failure " + code + " " + msg);
		}

		@Override
		public void onFinish() {
			calls.add("finish");
		}

		Callable<Boolean> finished() {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return calls.contains("finish");
				}
			};
		}
	}

	@Test
	public void resultCodesReachTheHandler() throws Exception {
		Recorder wrong = new Recorder();
		AppContext.getInstance().UserLogin("13800000001", "bad", wrong);
		waitFor(wrong.finished());
		assertTrue(wrong.calls.get(0).startsWith("failure "));
		// The failure message must match the toast the user saw. Stripping "failure ", the code
		// (which may be negative) and a space leaves the message text.
		assertEquals(ShadowToast.getTextOfLatestToast(), wrong.calls.get(0).replaceFirst("failure -?\\d+ ", ""));

		Recorder ok = new Recorder();
		AppContext.getInstance().UserLogin("13800000001", "123456", ok);
		waitFor(ok.finished());
		// The right password gives success with code 200.
		assertEquals("success 200", ok.calls.get(0));
	}

	@Test
	public void endedSessionLogsOutAndClosesScreens() throws Exception {
		login("13800000001");
		Activity screen = Robolectric.buildActivity(MineFeeBackActivity.class).setup().get();
		settle();
		// The server forgets the user: the next call answers 300.
		LoveLearnServer.store().list("users").remove(LoveLearnServer.store().find("users", "mobile", "13800000001"));
		Recorder r = new Recorder();
		AppContext.getInstance().UserGet(r);
		waitFor(r.finished());
		// Answer 300 clears the logged-in user and finishes open screens. The handler then gets
		// only finish, with neither success nor failure.
		assertNull(AppContext.getInstance().getUser_2());
		assertTrue(screen.isFinishing());
		assertEquals("[finish]", r.calls.toString());
	}

	@Test
	public void networkErrorIsAFailure() throws Exception {
		LoveLearnServer.stop();
		Recorder r = new Recorder();
		AppContext.getInstance().GradeGet(r);
		waitFor(r.finished());
		// With the server stopped, the connection error reaches the handler as a failure with code
		// -1.
		assertTrue(r.calls.get(0).startsWith("failure -1 "));
	}

	@Test
	public void listPagesAppendUntilAShortPage() throws Exception {
		login("13800000001");
		String gid = AppContext.getInstance().getGid();
		// Thirteen rows make one full page of ten and a short page of three.
		for (int i = 0; i < 13; i++) {
			JSONObject f = new JSONObject();
			f.put("gid", "fb" + i);
			f.put("usergid", gid);
			f.put("content", "反馈" + i);
			f.put("picture", "");
			LoveLearnServer.store().list("feedback").add(f);
		}
		MineFeeBackActivity screen = Robolectric.buildActivity(MineFeeBackActivity.class).setup().get();
		// mData is the screen's list data, read by reflection; it grows as pages arrive.
		final List<?> data = ReflectionHelpers.getField(screen, "mData");
		waitFor(sizeIs(data, 10));
		final View footer = ReflectionHelpers.getField(screen, "mFootTxt");
		footer.performClick();
		waitFor(sizeIs(data, 13));
		// The short page was the last: the footer loads nothing more.
		footer.performClick();
		settle();
		assertEquals(13, data.size());
		// Once the short page has come in, the footer shows the list-full text.
		assertEquals(screen.getString(R.string.base_list_full), ((TextView) footer).getText().toString());
	}

	private static Callable<Boolean> sizeIs(final List<?> data, final int size) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return data.size() == size;
			}
		};
	}

	@Test
	public void desRoundTrip() {
		String secret = "密码 pass123";
		// Encryption with the default key must change the text and decrypt back to it; decrypting
		// with another key must not give the text back.
		String enc = DesUtils.encryptDES(secret);
		assertNotEquals(secret, enc);
		assertEquals(secret, DesUtils.decryptDES(enc));
		assertNotEquals(secret, DesUtils.decryptDES("otherkey", enc));
	}
}
