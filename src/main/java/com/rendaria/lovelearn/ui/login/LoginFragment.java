/*
 * Login form with a remember-password switch. On creation it refills the account and the stored
 * password, which is DES-encrypted in shared preferences and decrypted for display. Both text
 * watchers swap the login button's drawable when both fields are non-empty. A successful login
 * stores the user and the remember choice, saves or clears the password, posts events, opens the
 * main activity and finishes the host activity.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.common.DesUtils;

public class LoginFragment extends BaseUmengFragment implements View.OnClickListener
{

	private EditText edit_account, edit_passwd;
	private TextView tv_remember_password, tv_foget_passwd, btn_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInt) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		initFreamView(view);
		return view;
	}


	private void initFreamView(View view)
	{
		edit_account = (EditText) view.findViewById(R.id.edit_account);
		edit_passwd = (EditText) view.findViewById(R.id.edit_passwd);
		// The watchers use btn_login, which is only assigned further down; this works because the
		// first text change happens at the setText calls after it is assigned.
		edit_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The drawable is only a visual cue; login() still runs when a field is empty and
				// shows its own toast.
				if (edit_account.getText().toString().length()>0 && edit_passwd.getText().toString().length()>0) {
					btn_login.setBackgroundResource(R.drawable.icon_login_buttonenable2);

				}else {
					btn_login.setBackgroundResource(R.drawable.icon_login_buttondisenable);

				}
			}
		});
		edit_passwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if (edit_account.getText().toString().length()>0 && edit_passwd.getText().toString().length()>0) {
					btn_login.setBackgroundResource(R.drawable.icon_login_buttonenable2);

				}else {
					btn_login.setBackgroundResource(R.drawable.icon_login_buttondisenable);

				}

			}
		});
		tv_remember_password = (TextView) view.findViewById(R.id.tv_remember_password);
		tv_foget_passwd = (TextView) view.findViewById(R.id.tv_foget_passwd);
		btn_login = (TextView) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_remember_password.setOnClickListener(this);
		tv_foget_passwd.setOnClickListener(this);

		view.findViewById(R.id.iv_showpsw).setOnClickListener(this);
		view.findViewById(R.id.action_bar_back).setOnClickListener(this);

		// Remember-password defaults to selected when nothing has been saved.
		tv_remember_password.setSelected(AppContext.getStringFromSharePrefs("remember_password", true));
		String account = AppContext.getStringFromSharePrefs("account", "");
		String password = AppContext.getStringFromSharePrefs("password", "");
		edit_account.setText(account);
		edit_passwd.setText(DesUtils.decryptDES(password));
		// The lengths tested are the stored values; the stored password is empty whenever the last
		// login had remember-password off.
		if (account.length() > 0 && password.length() > 0) {
			btn_login.setBackgroundResource(R.drawable.icon_login_buttonenable2);
		}else {
			btn_login.setBackgroundResource(R.drawable.icon_login_buttondisenable);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_back:
				getActivity().finish();
				break;
			case R.id.tv_foget_passwd:{
				UIHelper.showFogetPassWord(getActivity());
				break;
			}
			case R.id.iv_showpsw:
				// The visible type is set without TYPE_CLASS_TEXT, so the next tap fails this
				// exact comparison and restores the masked type, making the icon a two-state
				// toggle.
				if (edit_passwd.getInputType()== (InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					edit_passwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else {
					edit_passwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_remember_password:
				tv_remember_password.setSelected(!tv_remember_password.isSelected());
				break;
			default:
				break;
		}
	}


	private void login()
	{
		final String account = edit_account.getText().toString();
		final String password = edit_passwd.getText().toString();
		if (TextUtils.isEmpty(account)) {
			UIHelper.ToastMessage(getActivity(), "帐号不能为空");
		}else if (TextUtils.isEmpty(password)) {
			UIHelper.ToastMessage(getActivity(), "密码不能为空");
		}else {
			AppContext.getInstance().UserLogin(account, password, new OperationResponseHandler(getActivity(), true)
			{
				@Override
				public void onSuccess(int code, String result) throws Exception {
					// The raw server response is stored as the current user.
					AppContext.getInstance().setUser(result);
					AppContext.saveStringToSharePrefs("remember_password", tv_remember_password.isSelected());
					// The account is always saved; the password is saved encrypted only when
					// remember is selected, otherwise an empty value replaces any earlier one.
					AppContext.saveStringToSharePrefs("account", account);
					if (tv_remember_password.isSelected()) {
						AppContext.saveStringToSharePrefs("password", DesUtils.encryptDES(password));
					}else {
						AppContext.saveStringToSharePrefs("password", "");
					}
					LOG.v("post refreshUserInfo");
					// The registration-ID event is posted before the login event, then the main
					// activity is opened and this one finished.
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.Jpush_RegistrationID));
					EventBus.getDefault().post(new LoginActionEvent(true));
					UIHelper.showMainActivity(getActivity());
					getActivity().finish();
				}
			});
		}

	}

	@Override
	public String getPagename() {
		// Fixed page name returned to the base fragment.
		return "LoginFragment";
	}
}
