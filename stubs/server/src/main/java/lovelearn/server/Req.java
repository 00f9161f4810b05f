/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend
 * (api.ashx). A Req is one api call: its apiname, the usergid of the query, the form fields
 * (form-urlencoded or multipart) and the uploaded file parts.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one call's fields from the query string first and then from the body, so a body field of
 * the same name replaces the query's. A multipart body is split on its boundary into text fields
 * and file parts; any other non-empty body is read as form-urlencoded UTF-8. apiName and userGid
 * are read from the merged fields afterwards. user() looks the usergid up in the Store's users and
 * throws code 300 when no entry matches.
 */
public class Req {

	/** One uploaded file part. */
	public static class Upload {
		public String field;
		public String fileName;
		public byte[] bytes;
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public final String apiName;
	public final String userGid;
	/** Address of this server as the client reached it, e.g. "http://127.0.0.1:8780/". */
	public final String base;
	public final Map<String, String> params = new HashMap<String, String>();
	public final List<Upload> uploads = new ArrayList<Upload>();
	final Store store;

	Req(Store store, String query, String contentType, byte[] body, String base) {
		this.store = store;
		this.base = base;
		parseUrlEncoded(query);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			parseMultipart(contentType, body);
		} else if (body != null && body.length > 0) {
			parseUrlEncoded(new String(body, UTF8));
		}
		apiName = str("apiname");
		userGid = str("usergid");
	}

	/** This call with one field set otherwise (to answer through another api's code). */
	public Req withField(String name, String value) {
		Req r = new Req(this);
		r.params.put(name, value);
		return r;
	}

	private Req(Req other) {
		this.store = other.store;
		this.base = other.base;
		this.apiName = other.apiName;
		this.userGid = other.userGid;
		this.params.putAll(other.params);
		this.uploads.addAll(other.uploads);
	}

	/** A field, "" when not sent. */
	public String str(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A field that must not be empty. */
	public String need(String name, String message) {
		String v = str(name).trim();
		if (v.length() == 0) {
			throw ApiError.fail(message);
		}
		return v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public int intOf(String name, int def) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The calling user; a call without a known user ends the session (300). */
	public JSONObject user() {
		JSONObject u = optUser();
		if (u == null) {
			throw new ApiError(300, "登录已失效，请重新登录");
		}
		return u;
	}

	/** The calling user, or null when no usergid (or an unknown one) was sent. */
	public JSONObject optUser() {
		if (userGid.length() == 0) {
			return null;
		}
		return store.find("users", "gid", userGid);
	}

	/** A file address under the data folder, e.g. url("files/user/") gives base + that. */
	public String url(String path) {
		return base + path;
	}

	private void parseUrlEncoded(String s) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Splits a multipart/form-data body on its boundary into fields and file parts. */
	private void parseMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				boundary = p.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null || body == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--" after the delimiter closes the body.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, UTF8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (fileName != null) {
				Upload u = new Upload();
				u.field = name;
				u.fileName = fileName;
				u.bytes = data;
				uploads.add(u);
			} else if (name != null) {
				params.put(name, new String(data, UTF8));
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					String v = p.substring(key.length() + 1);
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
