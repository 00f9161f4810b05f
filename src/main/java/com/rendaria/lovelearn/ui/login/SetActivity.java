/*
 * Settings screen that sends every row's click to one handler, which dispatches on the view id.
 * The handler covers navigation, a saved toggle, cache clearing, update checks, an about page and
 * logout. onCreate sets the layout before iniView looks up the rows. iniView then applies the
 * initial values: the saved toggle state, the current cache size and the app version. The toggle's
 * selected state is both what the row shows and what is written to shared preferences. Logout
 * clears the stored user, broadcasts the change, unregisters this device's push ID on the server
 * and returns to the login screen.
 */
package com.rendaria.lovelearn.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.common.UpdateManager;

public class SetActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Kept as a field because onClick flips and reads its selected state; the other rows only need
	 * a listener.
	 */
	private View reset_net;
	private Button quit_login;
	/**
	 * Kept as a field so the label can be reset after clearing without counting the cache again.
	 */
	private TextView tv_clean_cache;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_set);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		iniView();
	}

	private void iniView() {
		findViewById(R.id.reset_user_info).setOnClickListener(this);
		findViewById(R.id.reset_password).setOnClickListener(this);
		reset_net = findViewById(R.id.reset_net);
		reset_net.setOnClickListener(this);
		findViewById(R.id.check_updata).setOnClickListener(this);
		findViewById(R.id.about_we).setOnClickListener(this);
		quit_login = (Button) findViewById(R.id.quit_login);
		quit_login.setOnClickListener(this);
		findViewById(R.id.ll_clean_cache).setOnClickListener(this);

		// Restores the toggle from the stored flag, which defaults to off when nothing was saved.
		reset_net.setSelected(AppContext.getStringFromSharePrefs("reset_net",
				false));
		tv_clean_cache = (TextView) findViewById(R.id.tv_clean_cache);
		tv_clean_cache.setText(AppContext.countCacheSize(this));

		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("v"
				+ AppContext.getInstance().getPackageInfo().versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.reset_password:
			// Changing the password needs a logged-in user; without one, the login screen is
			// opened for a result instead.
			if (AppContext.getInstance().getUser_2() != null) {
				UIHelper.showChangePasswordActivity(this);
			} else {
				UIHelper.showLoginForResult(this);
			}
			break;
		case R.id.reset_user_info:
			// Builds a store link from this app's package name; FLAG_ACTIVITY_NEW_TASK lets the
			// store app open in its own task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goMarket);
			break;
		case R.id.reset_net:
			// Flips the state first and then saves it, so the stored flag matches what the row
			// shows.
			reset_net.setSelected(!reset_net.isSelected());
			AppContext.saveStringToSharePrefs("reset_net",
					reset_net.isSelected());
			break;
		case R.id.ll_clean_cache:
			UIHelper.clearAppCache(this);
			// Sets the label to zero directly instead of calling countCacheSize again.
			tv_clean_cache.setText("清除缓存(0KB)");
			break;
		case R.id.check_updata:
			UpdateManager.getUpdateManager().checkAppUpdate(this,
					"api.ashx?apiname=APPStart&usergid=", true);
			break;
		case R.id.about_we:
			UIHelper.showCommonWebActivity(
					this,
					getString(R.string.str_aboutwe),
					String.format("http://app.studyhub.example//%s",
							"/uploadfiles/app/gywm.png"));
			break;
		case R.id.quit_login:
			new AlertDialog.Builder(this)
					.setTitle(R.string.str_tips)
					.setMessage(R.string.member_quit_confirm)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(R.string.member_quit_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The steps run in this order: clear the stored user, post a
									// logged-out event to subscribers, send this device's push
									// registration ID for deletion, then open login and close
									// settings. The response handler is an empty subclass, so this
									// screen does nothing with the delete call's result.
									AppContext.getInstance().setUser("");
									EventBus.getDefault().post(
											new LoginActionEvent(false));
									AppContext.getInstance().PushDel(
											JPushInterface
													.getRegistrationID(SetActivity.this),
											new OperationResponseHandler(
													SetActivity.this, false,
													false) {
											});
									UIHelper.showLoginForResult(SetActivity.this);
									finish();
								}
							}).show();
			break;

		}
	}
}
