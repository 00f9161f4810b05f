/*
 * Checks that the login survives in shared preferences and can be cleared. A newly constructed
 * AppContext, attached to the application's base context and then created, reads back the same
 * user gid and login id. Calling setUser with an empty string clears the user, the gid and the
 * stored login id.
 */
package com.rendaria.lovelearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AppContextTest extends AppTestBase {

	@Test
	public void loggedInUserIsKeptAcrossRestart() throws Exception {
		login("13800000001");
		String gid = AppContext.getInstance().getGid();

		AppContext restarted = new AppContext();
		// attachBaseContext is protected, so it is called by reflection before onCreate, in the
		// order the framework uses.
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		restarted.onCreate();
		assertEquals(gid, restarted.getUser_2().gid);
		assertEquals(restarted.getUser_2().loginid, AppContext.getStringFromSharePrefs("loginid", ""));
	}

	@Test
	public void emptyUserLogsOut() throws Exception {
		login("13800000001");
		AppContext.getInstance().setUser("");
		assertNull(AppContext.getInstance().getUser_2());
		assertEquals("", AppContext.getInstance().getGid());
		assertEquals("", AppContext.getStringFromSharePrefs("loginid", "x"));
	}
}
