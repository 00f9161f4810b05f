/*
 * Sends form or multipart POST requests to the backend and returns the raw OkHttp response,
 * turning every transport or request-building failure into AppException. getBaseUrl gives the
 * address prefix, setUserGid stores the gid that every later call appends, and the three-argument
 * okHttpPost hands over to the four-argument one, which does the work. The client and the gid are
 * static and shared by all callers, so setUserGid must run before a call for that call to carry
 * the gid.
 */
package net.ixvetor.app;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous POSTs to the backend. The address is the base address (a setting) plus the
 * relative path the caller gives, which ends with "usergid=", plus the logged-in user's gid.
 * Must be called off the main thread.
 */
public class ApiHttpClient {

	/** Base address used when the "lovelearn.server" property gives none. */
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8780/";

	/**
	 * One client serves every call, so OkHttp can reuse its connection pool; writes get the
	 * longest timeout because multipart bodies may carry file parts.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	/**
	 * Starts empty, so a request made before setUserGid ends with a bare "usergid=".
	 */
	private static String userGid = "";

	/**
	 * The System property "lovelearn.server", else DEFAULT_BASE_URL. Always ends with "/".
	 */
	public static String getBaseUrl() {
		String url = System.getProperty("lovelearn.server", DEFAULT_BASE_URL);
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	/**
	 * The gid appended to every request; null or "" when nobody is logged in.
	 */
	public static void setUserGid(String gid) {
		// Null is stored as "" so that the concatenation in okHttpPost never writes "null" into
		// the address.
		userGid = gid == null ? "" : gid;
	}

	public static Response okHttpPost(Context ctx, String partUrl, Map<String, String> params)
			throws AppException {
		// A null builder selects the plain form-encoded branch.
		return okHttpPost(ctx, partUrl, null, params);
	}

	/**
	 * Posts params as form fields. When body is given (its file parts already added by the
	 * caller), the params are added to it as form-data parts and the multipart body is sent.
	 */
	public static Response okHttpPost(Context ctx, String partUrl, MultipartBody.Builder body,
			Map<String, String> params) throws AppException {
		String url = getBaseUrl() + partUrl + userGid;
		try {
			RequestBody requestBody;
			if (body != null) {
				// Forces multipart/form-data, so the caller's file parts and the params below
				// travel as fields of one form.
				body.setType(MultipartBody.FORM);
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						// A null value is sent as an empty field rather than being passed to the
						// builder.
						body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
					}
				}
				requestBody = body.build();
			} else {
				FormBody.Builder form = new FormBody.Builder();
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
					}
				}
				requestBody = form.build();
			}
			Request request = new Request.Builder().url(url).post(requestBody).build();
			// Blocks until the response headers arrive; the caller owns the returned Response and
			// must close it.
			return client.newCall(request).execute();
		} catch (IOException e) {
			throw AppException.network(e);
		} catch (RuntimeException e) {
			// A malformed address or an empty multipart body ends up here.
			throw AppException.network(e);
		}
	}
}
