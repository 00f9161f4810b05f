/*
 * Password reset by phone number and SMS code. The verify-code view asks this screen for the
 * number, read from the account field, and requests the code. The save button checks the fields,
 * sends account, new password and code to the server, and on success returns RESULT_OK to the
 * caller and closes.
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
import com.rendaria.lovelearn.widget.VerifyCodeInputView;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.widget.AllClearEditText;

public class FogetPassWordActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private AllClearEditText edit_account, edit_passwd, edit_affirm_passwd;
	private VerifyCodeInputView edit_verifycode;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foget_password);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_foget_password);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		iniView();
	}

	private void iniView()
	{
		edit_account = (AllClearEditText) findViewById(R.id.edit_account);
		edit_verifycode = (VerifyCodeInputView) findViewById(R.id.edit_verifycode);
		edit_passwd = (AllClearEditText) findViewById(R.id.edit_passwd);
		edit_affirm_passwd = (AllClearEditText) findViewById(R.id.edit_affirm_passwd);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		btn_save.setBackgroundResource(R.drawable.icon_login_buttonenable);

		// The view gets the number through getPhoneNum and asks for the code through
		// requestGetVerifyCode; the success callback of SMSCodeGet is empty, so nothing changes on
		// screen when the code is sent.
		edit_verifycode.setOnGetVerifyCode(new VerifyCodeInputView.OnGetVerifyCode() {
			@Override
			public void requestGetVerifyCode(String phoneNum) {
				AppContext.getInstance().SMSCodeGet(phoneNum, new OperationResponseHandler(FogetPassWordActivity.this, false)
				{
					@Override
					public void onSuccess(int code, String result) throws Exception {
					}
				});
			}

			@Override
			public String getPhoneNum() {
				return edit_account.getText().toString();
			}
		});
	}


	private void modifypassword()
	{
		String account = edit_account.getText().toString();
		String password = edit_passwd.getText().toString();
		String affirm_passwd = edit_affirm_passwd.getText().toString();
		String verifycode = edit_verifycode.getText().toString();
		// Checks stop at the first failure: account, new password, password matches confirmation,
		// then code, so a wrong confirmation is reported before a missing code.
		if (TextUtils.isEmpty(account)) {
			UIHelper.ToastMessage(this, "帐号不能为空！");
		}else
		if (TextUtils.isEmpty(password)) {
			UIHelper.ToastMessage(this, "密码不能为空！");
		}else
		if (!TextUtils.equals(password, affirm_passwd)) {
			UIHelper.ToastMessage(this, "密码和确认密码不相同！");
		}else if (TextUtils.isEmpty(verifycode)) {
			UIHelper.ToastMessage(this, "验证码不能为空！");
		}else
		{
			AppContext.getInstance().PWDGet(account, password, verifycode, new OperationResponseHandler(this, true)
			{

				@Override
				public void onSuccess(int code, String result) throws Exception {
					// RESULT_OK tells the caller the reset succeeded; back or a failed request
					// leaves the default result.
					setResult(RESULT_OK);
					finish();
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

	@Override
	protected void onDestroy() {
		// Forwards the teardown to the verify-code view before the activity's own teardown.
		edit_verifycode.onDestroy();
		super.onDestroy();
	}
}
