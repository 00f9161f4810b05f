/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend
 * (api.ashx), which cannot be had. An ApiError is a reply with a result code other than 200
 * (300: the session has ended; others: a failure with its message).
 */
package lovelearn.server;

public class ApiError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final int code;

	public ApiError(int code, String message) {
		super(message);
		this.code = code;
	}

	/** A failure with code 400 and the message shown to the user. */
	public static ApiError fail(String message) {
		return new ApiError(400, message);
	}
}
