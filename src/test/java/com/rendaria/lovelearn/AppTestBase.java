package com.rendaria.lovelearn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.ValueAnimator;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeHome;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.ApiHttpClient;
import net.ixvetor.app.OperationResponseHandler;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each test gets a fresh backend replacement on a free port of this
 * machine, and the app's address setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		LoveLearnServer.start(port);
		System.setProperty("lovelearn.server", "http://127.0.0.1:" + port + "/");
		// Robolectric's MediaPlayer plays nothing: every source gets one second of duration.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Robolectric sets the clock back for each test, but the main thread's animation clock
		// keeps the last time it reported; in a frame it never goes below that, so scrolls and
		// animations would stand still (while frames advance the clock) until the new clock caught
		// up. Read outside a frame, it takes the new clock's time.
		AnimationUtils.currentAnimationTimeMillis();
		// The old animators (nineoldandroids, e.g. the map's endless bobbing) time their next frame by
		// the animation clock, which a frame of Robolectric's views can move on by a vsync interval;
		// over their 10 ms frame delay the next frame falls due at once, again and again, and idling
		// never ends. A longer delay keeps each next frame in the future.
		ValueAnimator.setFrameDelay(20);
	}

	@After
	public void stopServer() {
		LoveLearnServer.stop();
		// Screens of a finished test stay registered on the static bus: the next test gets a new one.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** Logs the seeded account in through UserLogin, as the login screen does (password 123456). */
	protected static void login(String account) throws Exception {
		AppContext.getInstance().UserLogin(account, "123456", new OperationResponseHandler(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				AppContext.getInstance().setUser(result);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getInstance().getUser_2() != null;
			}
		});
	}

	/** Logs in and fills the roles map through DialogRoleGet, as MainActivity does. */
	protected static void loginWithRoles(String account) throws Exception {
		login(account);
		AppContext.getInstance().DialogRoleGet(new OperationResponseHandler(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject json = JSON.parseObject(result);
				List<DubUser> list = JSON.parseArray(json.getString("list"), DubUser.class);
				for (DubUser e : list) {
					e.picture = json.getString("pictureurl") + e.picture;
				}
				AppContext.setDubRolesMap(list);
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getDubRolesMap().containsKey("r2");
			}
		});
	}

	/** Fills the course list through UnitNameGet, as the main screen does after login. */
	protected static void loadUnits() throws Exception {
		AppContext.getInstance().UnitNameGet(new OperationResponseHandler(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				AppContext.setGradeHomeList(JSON.parseArray(JSON.parseObject(result).getString("list"), GradeHome.class));
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getGradeHomeList().size() > 0;
			}
		});
	}

	/** A test's own call to one of the backend replacement's test apis (TestSetRmb, TestAddCard, TestAddPurchase). */
	public static void testApi(String name, String... fields) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		Response reply = ApiHttpClient.okHttpPost(RuntimeEnvironment.getApplication(), "api.ashx?apiname=" + name + "&usergid=", map);
		String body = reply.body().string();
		assertTrue(body, body.contains("\"result\":200"));
	}

	/** The device loses its network: the app's network check answers no. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds (backend replies arrive on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
	}

	/** Lets pending network replies arrive and run, for a short while. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id of the activity. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Clicks the list's row at position (headers count), as a tap on it does. */
	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The next activity that activity started, or fails. */
	protected static Intent nextStarted(Activity activity) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		if (i == null) {
			fail("no activity started");
		}
		return i;
	}
}
