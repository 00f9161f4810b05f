/*
 * Screen that changes the signed-in user's password. The save button runs local checks on three
 * fields, then sends the current and new password to the server through AppContext. On success it
 * resets the user and sends the user back to the login screen.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.widget.AllClearEditText;

public class ChangePasswordActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private AllClearEditText edit_passwd, edit_affirm_passwd, edit_affirm_passwd_sure;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_change_password);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		iniView();
	}

	private void iniView()
	{
		edit_passwd = (AllClearEditText) findViewById(R.id.edit_passwd);
		edit_affirm_passwd = (AllClearEditText) findViewById(R.id.edit_affirm_passwd);
		edit_affirm_passwd_sure = (AllClearEditText) findViewById(R.id.edit_affirm_passwd_sure);

		btn_save = (Button) findViewById(R.id.btn_save);
		// The button always shows the enabled drawable here; whether the request is sent depends
		// only on the checks in modifypassword.
		btn_save.setBackgroundResource(R.drawable.icon_login_buttonenable);
		btn_save.setOnClickListener(this);

	}


	/**
	 * Checks run in order and stop at the first failure, so only one toast shows: current password
	 * empty, new password empty, confirmation empty, then new and confirmation differ. The current
	 * password is only checked for being non-empty; its correctness is left to the server.
	 */
	private void modifypassword()
	{
		String password = edit_passwd.getText().toString();
		String affirm_passwd = edit_affirm_passwd.getText().toString();
		String affirm_passwd_sure = edit_affirm_passwd_sure.getText().toString();
		if (TextUtils.isEmpty(password)) {
			UIHelper.ToastMessage(this, "密码不能为空！");
		}else if (TextUtils.isEmpty(affirm_passwd)) {
			UIHelper.ToastMessage(this, "新密码不能为空！");
		}else if (TextUtils.isEmpty(affirm_passwd_sure)) {
			UIHelper.ToastMessage(this, "确认密码不能为空！");
		}else if (!affirm_passwd_sure.equals(affirm_passwd)) {
			UIHelper.ToastMessage(this, "两次密码输入不一致");
		}else {
			// The first argument is the current password and the second the new one; the
			// confirmation field is never sent.
			AppContext.getInstance().UserPWDUp(password, affirm_passwd, new OperationResponseHandler(this, true)
			{
				@Override
				public void onSuccess(int code, String result) throws Exception {
					// The user is reset before finish() and the login screen is opened for a
					// result, so the next session starts from a fresh sign-in with the new
					// password.
					AppContext.getInstance().setUser("");
					finish();
					UIHelper.showLoginForResult(ChangePasswordActivity.this);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				modifypassword();
				break;
			case R.id.action_bar_back:
				finish();
				break;
			default:
				break;
		}

	}
}
