/*
 * Drives SetActivity after a login and covers several actions. These are the version label, the
 * reset_net toggle and its preference, cache clearing, the update check, the about page in
 * CommonWebActivity, and logging out. Logging out clears the app user and removes the push
 * registration id from the server's user row. openChange reaches ChangePasswordActivity through
 * the settings row and submits the old password and the new one twice, so each change test only
 * waits for the server's answer. A correct old password logs out and opens login, while a wrong
 * one keeps both the user and the stored password.
 */
package com.rendaria.lovelearn.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.OperationResponseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings (SetActivity) and the password change it opens. */
public class SettingsTest extends AppTestBase {

	private static SetActivity openSet() {
		return Robolectric.buildActivity(SetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetActivity.class)).setup().get();
	}

	/**
	 * First it checks that the row really opens ChangePasswordActivity, then builds that activity
	 * from the started intent. The new password goes into both confirm fields, so only the old
	 * password can make the change fail.
	 */
	private static ChangePasswordActivity openChange(String oldPwd, String newPwd) {
		SetActivity set = openSet();
		set.findViewById(R.id.reset_password).performClick();
		Intent next = nextStarted(set);
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		((EditText) change.findViewById(R.id.edit_passwd)).setText(oldPwd);
		((EditText) change.findViewById(R.id.edit_affirm_passwd)).setText(newPwd);
		((EditText) change.findViewById(R.id.edit_affirm_passwd_sure)).setText(newPwd);
		change.findViewById(R.id.btn_save).performClick();
		return change;
	}

	@Test
	public void settingsShowVersionToggleAboutAndLogOut() throws Exception {
		login("13800000001");
		// The main screen registers the device's push id after login.
		AppContext.getInstance().PushAdd(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
				new OperationResponseHandler(RuntimeEnvironment.getApplication(), false));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoveLearnServer.store().find("users", "gid", "10001").containsKey("regid");
			}
		});

		final SetActivity set = openSet();
		// The version label is a 'v' followed by the package's versionName.
		assertEquals("v" + AppContext.getInstance().getPackageInfo().versionName,
				((TextView) set.findViewById(R.id.tv_version)).getText().toString());
		set.findViewById(R.id.reset_net).performClick();
		assertTrue(set.findViewById(R.id.reset_net).isSelected());
		// The toggle shows in the view's selected state and is also saved under the reset_net key.
		assertTrue(AppContext.getStringFromSharePrefs("reset_net", false));

		set.findViewById(R.id.ll_clean_cache).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "缓存清除成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Against this server the update check must answer with the no-update string.
		set.findViewById(R.id.check_updata).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return set.getString(R.string.base_update_none).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		set.findViewById(R.id.about_we).performClick();
		Intent about = nextStarted(set);
		// The about row passes its title as an extra, and the web screen shows it in its header
		// and hosts a fragment in R.id.main.
		assertEquals(set.getString(R.string.str_aboutwe), about.getStringExtra("title"));
		CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, about).setup().get();
		assertEquals(set.getString(R.string.str_aboutwe), ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		assertNotNull(web.getSupportFragmentManager().findFragmentById(R.id.main));

		set.findViewById(R.id.quit_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(AppContext.getInstance().getUser_2());
		assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		assertTrue(set.isFinishing());
		// Removing the regid needs a server round trip that may end after the activity has
		// finished, so it is waited for last.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !LoveLearnServer.store().find("users", "gid", "10001").containsKey("regid");
			}
		});
	}

	@Test
	public void changePasswordLogsOutAndOpensLogin() throws Exception {
		login("13800000001");
		final ChangePasswordActivity change = openChange("123456", "abcdef");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertNull(AppContext.getInstance().getUser_2());
		assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		// The row now holds the new password, so the next login must use it.
		assertEquals("abcdef", LoveLearnServer.store().find("users", "gid", "10001").getString("password"));
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
		login("13800000001");
		Activity change = openChange("000000", "abcdef");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server's refusal keeps the screen open and the user logged in. The stored password
		// stays at its first value.
		assertFalse(change.isFinishing());
		assertNotNull(AppContext.getInstance().getUser_2());
		assertEquals("123456", LoveLearnServer.store().find("users", "gid", "10001").getString("password"));
	}
}
