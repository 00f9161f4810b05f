package net.ixvetor.app.bean;

/**
 * EventBus event posted when the user logs in (true) or out (false).
 */
public class LoginActionEvent {

	public boolean isLogin;

	public LoginActionEvent(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
