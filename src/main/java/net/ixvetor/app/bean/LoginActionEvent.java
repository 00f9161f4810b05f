/*
 * Marker event object; subscribers learn of a login or logout by receiving it.
 */
package net.ixvetor.app.bean;

/**
 * EventBus event posted when the user logs in (true) or out (false).
 */
public class LoginActionEvent {

	public LoginActionEvent(boolean isLogin) {
	}
}
