/*
 * Hosts the login fragment and turns a login event received over EventBus into a RESULT_OK result.
 * The activity registers for events in onCreate and unregisters in onDestroy, so events reach it
 * only while it exists.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.bean.LoginActionEvent;

/**
 * Hosts LoginFragment. Callers start it for a result (REQUEST_LOGIN); a successful login answers
 * RESULT_OK.
 */
public class LoginActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);
		EventBus.getDefault().register(this);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main, new LoginFragment()).commit();
		}
	}

	/**
	 * LoginFragment posts this once the reply's user is kept, before it closes this screen.
	 */
	public void onEventMainThread(LoginActionEvent e) {
		// The result is set only when a user is actually stored; otherwise the caller receives the
		// default result.
		if (AppContext.getInstance().getUser_2() != null) {
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
