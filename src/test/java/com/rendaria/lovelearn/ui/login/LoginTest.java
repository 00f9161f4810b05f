/*
 * Covers LoginActivity, the remembered credentials and FogetPassWordActivity against the
 * in-process server. A successful login must set the app user's gid and store loginid and the
 * DES-encrypted password in shared preferences. It must also answer RESULT_OK and start the newer
 * main activity, and the next login screen reads the stored values back. Failures come from empty
 * fields, unequal passwords or server replies shown as toasts, and each one must leave the stored
 * password untouched. The reset flow reads the issued code through AccountApi.smsCode and relies
 * on a get-code button that is disabled for sixty seconds.
 */
package com.rendaria.lovelearn.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.newmain.MainActivity;

import java.util.concurrent.Callable;

import lovelearn.server.AccountApi;
import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.common.DesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, the remembered password, and the forgotten-password reset. */
public class LoginTest extends AppTestBase {

	/**
	 * Every call builds a fresh LoginActivity, which is how the test sees what a new screen loads
	 * from preferences.
	 */
	private static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the drawable resource that the login button's background was built from, which is
	 * how the enabled state is shown.
	 */
	private static int backgroundRes(Activity a) {
		return shadowOf(a.findViewById(R.id.btn_login).getBackground()).getCreatedFromResId();
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void loginKeepsUserRemembersPasswordAndAnswersOk() throws Exception {
		final LoginActivity login = openLogin();
		// The button starts with the disabled drawable and switches to the enabled one only once
		// both fields hold text.
		assertEquals(R.drawable.icon_login_buttondisenable, backgroundRes(login));
		type(login, R.id.edit_account, "13800000001");
		type(login, R.id.edit_passwd, "123456");
		assertEquals(R.drawable.icon_login_buttonenable2, backgroundRes(login));
		login.findViewById(R.id.btn_login).performClick();
		// Login ends asynchronously, and the activity finishing marks that it has completed.
		waitFor(finishing(login));

		assertEquals("10001", AppContext.getInstance().getGid());
		assertEquals("ll10001a", AppContext.getStringFromSharePrefs("loginid", ""));
		// The password is stored encrypted with DesUtils, so the expected value is computed the
		// same way.
		assertEquals(DesUtils.encryptDES("123456"), AppContext.getStringFromSharePrefs("password", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

		// The next login screen comes filled in.
		LoginActivity again = openLogin();
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.edit_account)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.edit_passwd)).getText().toString());
		assertEquals(R.drawable.icon_login_buttonenable2, backgroundRes(again));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.edit_account, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		// An empty password is refused locally before any request, so the toast is checked without
		// waiting.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_passwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server's refusal text comes back as a toast, so the test waits for that
				// exact message.
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(AppContext.getInstance().getUser_2());
		assertFalse(login.isFinishing());
		// A failed login stores no password, so the empty default is what the lookup returns.
		assertEquals("", AppContext.getStringFromSharePrefs("password", ""));
		// The back arrow leaves the screen.
		login.findViewById(R.id.action_bar_back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.tv_foget_passwd).performClick();
		Intent next = nextStarted(login);
		final FogetPassWordActivity reset = Robolectric.buildActivity(FogetPassWordActivity.class, next).setup().get();
		type(reset, R.id.edit_account, "13800000001");
		TextView getCode = (TextView) reset.findViewById(R.id.get_code);
		getCode.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AccountApi.smsCode("13800000001") != null;
			}
		});
		// While the code countdown runs, the button is disabled. After sixty seconds of
		// main-looper time it is enabled again.
		assertFalse(getCode.isEnabled());
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(getCode.isEnabled());

		// The code the server issued is typed back, so the reset is expected to succeed and finish
		// with RESULT_OK.
		type(reset, R.id.inputText, AccountApi.smsCode("13800000001"));
		type(reset, R.id.edit_passwd, "abcdef");
		type(reset, R.id.edit_affirm_passwd, "abcdef");
		reset.findViewById(R.id.btn_save).performClick();
		waitFor(finishing(reset));
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// The new password is checked on the server's user row, not in the app's preferences.
		assertEquals("abcdef", LoveLearnServer.store().find("users", "gid", "10001").getString("password"));
	}

	@Test
	public void resetRefusesDifferentPasswordsAndAWrongCode() throws Exception {
		FogetPassWordActivity reset = Robolectric.buildActivity(FogetPassWordActivity.class).setup().get();
		type(reset, R.id.edit_account, "13800000001");
		type(reset, R.id.inputText, "000000");
		type(reset, R.id.edit_passwd, "abcdef");
		type(reset, R.id.edit_affirm_passwd, "abcdeg");
		reset.findViewById(R.id.btn_save).performClick();
		// The two new passwords are compared locally first. Only after they match does a request
		// go out, and then the server rejects the code.
		assertEquals("密码和确认密码不相同！", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.edit_affirm_passwd, "abcdef");
		reset.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(reset.isFinishing());
		// The row keeps the password that the successful login test uses, so a refused reset
		// changes nothing.
		assertEquals("123456", LoveLearnServer.store().find("users", "gid", "10001").getString("password"));
	}
}
