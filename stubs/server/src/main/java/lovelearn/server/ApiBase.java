/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Helpers shared by the api groups: paging, the user as the app reads it (LLUser), file
 * addresses, uploads.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

public abstract class ApiBase {

	/** Rows per page of every paged list. */
	public static final int PAGE_SIZE = 10;
	/** The number the app sends for the first page. */
	public static final int FIRST_PAGE = 1;

	/** Fields of a stored user that are never sent. */
	private static final String[] PRIVATE_USER_FIELDS = { "password", "account", "regid" };

	protected final Store store;

	protected ApiBase(Store store) {
		this.store = store;
	}

	/** One page of rows, by the "page" field (or the given field). */
	protected static JSONArray page(Req r, List<?> rows) {
		return page(r.intOf("page", FIRST_PAGE), rows);
	}

	protected static JSONArray page(int page, List<?> rows) {
		int index = Math.max(0, page - FIRST_PAGE);
		JSONArray out = new JSONArray();
		for (int i = index * PAGE_SIZE; i < rows.size() && i < (index + 1) * PAGE_SIZE; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	/** {"pagesize":PAGE_SIZE, "list":[...]} plus the given name/value pairs. */
	protected static JSONObject listReply(JSONArray list, Object... nameValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			o.put((String) nameValues[i], nameValues[i + 1]);
		}
		o.put("pagesize", PAGE_SIZE);
		o.put("list", list);
		return o;
	}

	/** A full file address for a path relative to the data folder; full addresses stay. */
	protected static String abs(Req r, String path) {
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return r.url(path);
	}

	/** The user as the app's LLUser reads it: no password, picture addresses complete. */
	protected static JSONObject userReply(Req r, JSONObject user) {
		JSONObject u = new JSONObject(true);
		u.putAll(user);
		for (String f : PRIVATE_USER_FIELDS) {
			u.remove(f);
		}
		u.put("picture", abs(r, user.getString("picture")));
		u.put("teacherhead", abs(r, user.getString("teacherhead")));
		return u;
	}

	/** Keeps the uploaded file parts under folder; returns their names joined with "$". */
	protected String saveUploads(Req r, String folder) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Req.Upload up : r.uploads) {
			if (sb.length() > 0) {
				sb.append('$');
			}
			sb.append(store.saveUpload(folder, up));
		}
		return sb.toString();
	}

	protected static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject(true);
		c.putAll(o);
		return c;
	}
}
