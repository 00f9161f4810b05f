/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Nursery audio (locked after the tenth row unless paid), video lessons (micro and excellent
 * lessons, search, details), lecture teachers and their chapters, comments, collections,
 * messages and picture-book pages.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaApi extends PayApi {

	public MediaApi(Store store) {
		super(store);
	}

	/** The nursery grades (NurseryInfo), payzt 1 for a paid one: {list}. */
	public Object getyey(Req r) {
		JSONObject user = r.optUser();
		JSONArray list = new JSONArray();
		for (Object o : store.list("nurseries")) {
			JSONObject n = copy((JSONObject) o);
			n.put("payzt", nurseryPaid(user, n.getString("nianji")) ? 1 : 0);
			list.add(n);
		}
		return listReply(list);
	}

	protected boolean nurseryPaid(JSONObject user, String nianji) {
		return user != null && !store.filter("purchases", "usergid", user.getString("gid"), "kind", "nursery", "gid",
				nianji).isEmpty();
	}

	/** Nursery audio of a grade and class, paged: {list:[AudioData]} (mcheng also serves the directory). */
	public Object getyouryuanaudiolist(Req r) {
		JSONObject user = r.optUser();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean paid = nurseryPaid(user, r.str("gradetype"));
		for (JSONObject a : store.filter("nurseryAudios", "nianji", r.str("gradetype"), "classtype",
				r.str("classtype"))) {
			JSONObject e = copy(a);
			e.remove("lyrics");
			e.put("url", r.url(a.getString("lujing")));
			e.put("payzt", paid ? 1 : 0);
			e.put("sc", collected(user, a.getString("gid")) ? "1" : "0");
			rows.add(e);
		}
		return listReply(page(r, rows));
	}

	/** The lyrics of a nursery audio: [LLSrt{kssj,jssj,yw,zw,px}]. */
	public Object getqpypz(Req r) {
		JSONObject a = store.find("nurseryAudios", "gid", r.str("gid"));
		if (a == null) {
			throw ApiError.fail("音频不存在");
		}
		return a.getJSONArray("lyrics") == null ? new JSONArray() : a.getJSONArray("lyrics");
	}

	protected boolean collected(JSONObject user, String gid) {
		return user != null && !store.filter("collects", "usergid", user.getString("gid"), "gid", gid).isEmpty();
	}

	/** A video lesson as ClassInfo: url the full address, sc "1" when the user collected it. */
	protected JSONObject classInfo(Req r, JSONObject v, JSONObject user) {
		JSONObject e = copy(v);
		e.put("url", r.url(v.getString("lujing")));
		e.put("sc", collected(user, v.getString("gid")) ? "1" : "0");
		return e;
	}

	protected JSONArray videoPage(Req r, String kind) {
		JSONObject user = r.optUser();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject v : store.filter("videos", "kind", kind)) {
			if (matches(r, v, "schooltype") && matches(r, v, "gradetype") && matches(r, v, "classtype")) {
				rows.add(classInfo(r, v, user));
			}
		}
		return page(r, rows);
	}

	/** A filter field that is sent (not empty, not "null") must match. */
	protected static boolean matches(Req r, JSONObject v, String field) {
		String want = r.str(field);
		return want.length() == 0 || "null".equals(want) || want.equals(v.getString(field));
	}

	/** Micro lessons, filtered and paged: {list:[ClassInfo]}. */
	public Object getweikevideolist(Req r) {
		return listReply(videoPage(r, "weike"));
	}

	/** Excellent lessons, filtered and paged: {list:[ClassInfo]}. */
	public Object getyoukevideolist(Req r) {
		return listReply(videoPage(r, "youke"));
	}

	/** Lessons of a kind (type "1" excellent, else micro) whose names hold the key words. */
	public Object searchvideolist(Req r) {
		JSONObject user = r.optUser();
		String kind = "1".equals(r.str("type")) ? "youke" : "weike";
		String key = r.str("key").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject v : store.filter("videos", "kind", kind)) {
			if (key.length() == 0 || v.getString("mcheng").contains(key)) {
				rows.add(classInfo(r, v, user));
			}
		}
		return listReply(page(r, rows));
	}

	/** One lesson (ClassInfo); each call counts a view. */
	public Object getvideodetail(Req r) {
		JSONObject v = store.find("videos", "gid", r.str("gid"));
		if (v == null) {
			throw ApiError.fail("视频不存在");
		}
		v.put("fwl", String.valueOf(Integer.parseInt(v.getString("fwl") == null ? "0" : v.getString("fwl")) + 1));
		return classInfo(r, v, r.optUser());
	}

	/** Lecture teachers of a class type, paged: {tupianurl, list:[TeacherInfo]}. */
	public Object getlectureroomteacherlist(Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : store.list("lectureTeachers")) {
			JSONObject t = (JSONObject) o;
			if (matches(r, t, "classtype")) {
				rows.add(t);
			}
		}
		return listReply(page(r, rows), "tupianurl", r.url("files/tea/"));
	}

	/** The chapters (lessons) of a lecture teacher: {list:[ClassInfo]}. */
	public Object getteachersplist(Req r) {
		JSONObject user = r.optUser();
		JSONArray list = new JSONArray();
		for (JSONObject v : store.filter("videos", "teachergid", r.str("gid"))) {
			list.add(classInfo(r, v, user));
		}
		return listReply(list);
	}

	/** Collects a lesson (type 1) or a lecture teacher (type 2). */
	public Object addcollect(Req r) {
		JSONObject user = r.user();
		String gid = r.need("gid", "缺少收藏对象");
		if (!collected(user, gid)) {
			JSONObject c = new JSONObject(true);
			c.put("usergid", user.getString("gid"));
			c.put("type", r.str("type"));
			c.put("gid", gid);
			c.put("addtime", Store.now());
			store.list("collects").add(c);
		}
		return "收藏成功";
	}

	/** A lecture teacher opened: kept among the user's collections (type 2) while logged in. */
	public Object addcollectmsjt(Req r) {
		if (r.optUser() == null) {
			return "";
		}
		return addcollect(r);
	}

	public Object cancelcollect(Req r) {
		JSONObject user = r.user();
		String gid = r.str("gid");
		JSONArray all = store.list("collects");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject c = all.getJSONObject(i);
			if (user.getString("gid").equals(c.getString("usergid")) && gid.equals(c.getString("gid"))) {
				all.remove(i);
			}
		}
		return "已取消收藏";
	}

	/** The user's collections of a type (all when empty), newest first: {list:[HistoryInfo]}. */
	public Object getcollectlist(Req r) {
		JSONObject user = r.user();
		String type = r.str("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.filter("collects", "usergid", user.getString("gid"))) {
			if (type.length() > 0 && !"null".equals(type) && !type.equals(c.getString("type"))) {
				continue;
			}
			JSONObject h = new JSONObject(true);
			h.put("lygid", c.getString("gid"));
			if ("2".equals(c.getString("type"))) {
				JSONObject t = store.find("lectureTeachers", "gid", c.getString("gid"));
				h.put("lx", 2);
				h.put("mcheng", t == null ? "" : t.getString("zhanghao"));
				h.put("jshao", t == null ? "" : t.getString("jshao"));
				h.put("tupian", t == null ? "" : t.getString("tupian"));
				h.put("fwl", t == null ? "" : t.getString("fwl"));
			} else {
				JSONObject v = store.find("videos", "gid", c.getString("gid"));
				h.put("lx", 1);
				h.put("mcheng", v == null ? "" : v.getString("mcheng"));
				h.put("jshao", v == null ? "" : v.getString("jshao"));
				h.put("tupian", v == null ? "" : v.getString("tupian"));
				h.put("fwl", v == null ? "" : v.getString("fwl"));
				h.put("url", v == null ? "" : r.url(v.getString("lujing")));
			}
			rows.add(h);
		}
		Collections.reverse(rows);
		return listReply(page(r, rows));
	}

	/** Comments of a lesson or teacher (lygid), newest first, paged: {pictureurl, list:[LLComment]}. */
	public Object getcommentlist(Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>(store.filter("comments", "lygid", r.str("lygid")));
		Collections.reverse(rows);
		return listReply(page(r, rows), "pictureurl", r.url("files/user/"));
	}

	public Object addcomment(Req r) {
		JSONObject user = r.user();
		String lygid = r.need("lygid", "缺少评论对象");
		String content = r.need("content", "请输入评论内容");
		JSONObject c = new JSONObject(true);
		c.put("gid", store.newGid("cm"));
		c.put("lygid", lygid);
		c.put("usergid", user.getString("gid"));
		c.put("nicheng", user.getString("nickname"));
		c.put("nrong", content);
		c.put("tupian", userPic(user));
		c.put("rukusj", Store.now());
		store.list("comments").add(c);
		return "评论成功";
	}

	/** Lessons recommended to the user (messages), paged: {list:[ClassInfo]}. */
	public Object gethyplsp(Req r) {
		JSONObject user = r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : store.filter("messages", "usergid", user.getString("gid"))) {
			JSONObject v = store.find("videos", "gid", m.getString("videogid"));
			if (v != null) {
				rows.add(classInfo(r, v, user));
			}
		}
		return listReply(page(r, rows));
	}

	/** The pages of a picture book: {tupianurl, list:[PictureBook]}. */
	public Object gethblist(Req r) {
		JSONArray list = new JSONArray();
		list.addAll(store.filter("pictureBookPages", "pgid", r.str("pgid")));
		if (list.isEmpty()) {
			throw ApiError.fail("绘本不存在");
		}
		return listReply(list, "tupianurl", r.url("files/book/pb/"));
	}
}
