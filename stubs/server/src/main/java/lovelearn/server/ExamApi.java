/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Unit test and knowledge-point calls: the unit's questions, the points of a knowledge part and
 * one point's explanation, examples, dialogue lines and exercises.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ExamApi extends WordApi {

	public ExamApi(Store store) {
		super(store);
	}

	/** The unit test: {qburl, QB:[UnitExam]} (media relative to files/exam/). */
	public Object QBGet(Req r) {
		JSONArray qb = new JSONArray();
		qb.addAll(store.filter("questions", "unitgid", r.str("unitgid")));
		JSONObject o = new JSONObject(true);
		o.put("qburl", r.url("files/exam/"));
		o.put("QB", qb);
		return o;
	}

	/** The points of a knowledge part: [KnowPoint{gid,name}]. */
	public Object UZSDGet(Req r) {
		JSONArray out = new JSONArray();
		for (JSONObject k : store.filter("knowpoints", "zsdgid", r.str("gid"))) {
			JSONObject e = new JSONObject(true);
			e.put("gid", k.getString("gid"));
			e.put("name", k.getString("name"));
			out.add(e);
		}
		return out;
	}

	/** One knowledge point (UnitKnowPoint): explanation, examples, dialogue lines, exercises. */
	public Object ZSDGet(Req r) {
		JSONObject k = store.find("knowpoints", "gid", r.str("gid"));
		if (k == null) {
			throw ApiError.fail("知识点不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("name", k.getString("name"));
		o.put("explain", k.getString("explain"));
		o.put("picture", k.getString("picture"));
		o.put("qburl", r.url("files/exam/"));
		o.put("pictureurl", r.url("files/exam/"));
		o.put("drpictureurl", r.url("files/exam/"));
		o.put("ZSDDemo", k.getJSONArray("ZSDDemo"));
		JSONArray lines = new JSONArray();
		String dlgid = k.getString("dlgid");
		if (dlgid != null) {
			lines.addAll(lines(dlgid));
		}
		o.put("DialogList", lines);
		o.put("QB", k.getJSONArray("QB"));
		return o;
	}
}
