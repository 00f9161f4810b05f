/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Teacher calls: the my-teacher tab, homework (dialog dubs and word recordings with the
 * teacher's reply, submitting), the user's teacher (by gid, by account, the house teacher,
 * linking, teachers of a city), messages, and a student's page (units, dubs, words, voice
 * comments).
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public method answers the api call of its name, reading the caller through Req.user() or
 * optUser() and the Store's teachers, users, units, speaks, homework and dub collections. A
 * teacher's reply is a speaks entry with Type "1", and teacherChat takes the last such entry in
 * stored order. SpeakToStudent adds entries with Type "0" and keeps the recording under
 * files/chat/u/. ChatAdd records homework only after the user has a dialog or word dub for that
 * unit. Linking a teacher copies the teacher's gid, name and picture onto the user entry in
 * memory.
 */
public class TeacherApi extends ExamApi {

	public TeacherApi(Store store) {
		super(store);
	}

	protected static String teaPic(JSONObject t) {
		String p = t.getString("picture");
		if (p != null && p.startsWith("files/tea/")) {
			return p.substring("files/tea/".length());
		}
		return p == null ? "" : p;
	}

	protected JSONObject teacher(String tgid) {
		JSONObject t = store.find("teachers", "gid", tgid);
		if (t == null) {
			throw ApiError.fail("老师不存在");
		}
		return t;
	}

	/** A teacher as MineTeacher reads it (picture relative to files/tea/). */
	protected JSONObject mineTeacher(JSONObject t, JSONObject user) {
		JSONObject o = new JSONObject(true);
		o.put("gid", t.getString("gid"));
		o.put("name", t.getString("name"));
		o.put("picture", teaPic(t));
		o.put("address", t.getString("city"));
		o.put("t_age", t.getString("age"));
		o.put("t_rmb", "0");
		o.put("unit_name", t.getString("school"));
		o.put("num", String.valueOf(store.filter("users", "tgid", t.getString("gid")).size()));
		// 1: the teacher of the user's class; 2: a teacher the user chose (may be changed).
		JSONObject cls = user == null ? null : store.find("classes", "gid", user.getString("classID"));
		o.put("type", cls != null && t.getString("gid").equals(cls.getString("teachergid")) ? 1 : 2);
		o.put("TPicture", new JSONArray());
		return o;
	}

	/** The teacher's latest voice reply to the user's homework of a unit (TeacherReply), or null. */
	protected JSONObject teacherChat(Req r, String usergid, String unitgid, String ctype) {
		JSONObject last = null;
		for (JSONObject s : store.filter("speaks", "studentgid", usergid, "unitgid", unitgid, "ctype", ctype, "Type",
				"1")) {
			last = s;
		}
		if (last == null) {
			return null;
		}
		JSONObject o = new JSONObject(true);
		o.put("gid", last.getString("gid"));
		o.put("tgid", last.getString("usergid"));
		o.put("content", last.getString("path"));
		o.put("remarks", last.getIntValue("timelen"));
		o.put("addtime", last.getString("addtime"));
		o.put("lstatus", 1);
		o.put("type", 2);
		return o;
	}

	/** The user's dubs of a dialog by role, the roles' pictures and the teacher's reply. */
	public Object DialogDubGet(Req r) {
		JSONObject user = r.user();
		String dlgid = r.str("dlgid");
		JSONObject reply = (JSONObject) UserDubGet(r.withField("gid", dlgid));
		JSONArray list = reply.getJSONArray("list");
		for (Object o : list) {
			JSONObject e = (JSONObject) o;
			JSONObject role = store.find("roles", "gid", e.getString("drgid"));
			e.put("picture", role == null ? "" : role.getString("picture"));
		}
		JSONObject out = listReply(list, "pictureurl", r.url("files/role/"));
		JSONObject chat = teacherChat(r, user.getString("gid"), r.str("unitgid"), "1");
		out.put("TeacherChat", chat == null ? "" : chat.toJSONString());
		return out;
	}

	/** The words of a unit with the user's recordings and the teacher's reply (see WordApi). */
	@Override
	public Object WordDubGet(Req r) {
		JSONObject user = r.user();
		JSONObject out = listReply(unitWords(user.getString("gid"), r.str("unitgid")));
		JSONObject chat = teacherChat(r, user.getString("gid"), r.str("unitgid"), "2");
		out.put("TeacherChat", chat == null ? "" : chat.toJSONString());
		return out;
	}

	/** Hands in the homework of a unit (ctype 1 dialog, 2 words) to the user's teacher. */
	public Object ChatAdd(Req r) {
		JSONObject user = r.user();
		String tgid = user.getString("tgid");
		if (tgid == null || tgid.length() == 0) {
			throw ApiError.fail("您还没有老师，请先添加老师");
		}
		String unitgid = r.need("unitgid", "请先选择单元");
		String ctype = r.str("ctype");
		boolean done = "2".equals(ctype) ? !store.filter("wordDubs", "usergid", user.getString("gid"), "unitgid", unitgid).isEmpty()
				: !store.filter("dialogDubs", "usergid", user.getString("gid"), "unitgid", unitgid).isEmpty();
		if (!done) {
			throw ApiError.fail("您还没有学习,请先学习作业再提交~");
		}
		JSONObject h = new JSONObject(true);
		h.put("gid", store.newGid("hw"));
		h.put("usergid", user.getString("gid"));
		h.put("tgid", tgid);
		h.put("unitgid", unitgid);
		h.put("ctype", ctype);
		h.put("addtime", Store.now());
		store.list("homework").add(h);
		return "作业提交成功";
	}

	/** The my-teacher tab: {TeacherData, Unit:[TeacherUnitBean]} for a grade level. */
	public Object getmyteachernew(Req r) {
		JSONObject user = r.user();
		JSONObject o = new JSONObject(true);
		JSONObject t = store.find("teachers", "gid", user.getString("tgid"));
		if (t == null) {
			o.put("TeacherData", "");
		} else {
			JSONObject td = new JSONObject(true);
			// 2: the house teacher that INGTeacher hands out, a request no teacher has taken yet.
			td.put("TeacherType", "1".equals(t.getString("house")) ? "2" : "1");
			td.put("TeacherHead", abs(r, t.getString("picture")));
			td.put("TeacherName", t.getString("name"));
			td.put("TeacherSign", t.getString("signature"));
			td.put("SchoolName", t.getString("school"));
			o.put("TeacherData", td);
		}
		JSONArray units = new JSONArray();
		String usergid = user.getString("gid");
		for (JSONObject unit : store.filter("units", "level", r.str("grade"))) {
			String unitgid = unit.getString("gid");
			JSONObject row = new JSONObject(true);
			row.put("buy", buyState(user, unit) > 0 ? 1 : 0);
			row.put("teaopen", teaOpen(user, unit) ? 1 : 0);
			row.put("Dialog", homeworkPart(r, usergid, unit, "1",
					String.valueOf(roleIds(unit.getJSONArray("Dialog").getJSONObject(0).getString("gid")).size())));
			row.put("Word", homeworkPart(r, usergid, unit, "2",
					String.valueOf(store.filter("words", "unitgid", unitgid).size())));
			units.add(row);
		}
		o.put("Unit", units);
		return o;
	}

	/** One homework part of a unit row (DialogBean): handed in or not, the teacher's reply. */
	protected JSONObject homeworkPart(Req r, String usergid, JSONObject unit, String ctype, String learnNum) {
		String unitgid = unit.getString("gid");
		JSONObject d = new JSONObject(true);
		d.put("DialogID", unit.getJSONArray("Dialog").getJSONObject(0).getString("gid"));
		d.put("UnitID", unitgid);
		d.put("UnitName", unit.getString("name"));
		d.put("UnitTitle", unit.getString("name") + " " + unit.getString("title"));
		d.put("LearnNum", learnNum);
		d.put("IsLearned", !store.filter("homework", "usergid", usergid, "unitgid", unitgid, "ctype", ctype).isEmpty());
		JSONObject chat = teacherChat(r, usergid, unitgid, ctype);
		d.put("ReplayLength", chat == null ? "" : String.valueOf(chat.getIntValue("remarks")));
		d.put("ReplayTime", chat == null ? "" : chat.getString("addtime"));
		d.put("ReplayRadio", chat == null ? "" : r.url("files/chat/" + chat.getString("content")));
		return d;
	}

	/** A teacher by gid (MineTeacher). */
	public Object TGidSel(Req r) {
		return mineTeacher(teacher(r.str("tgid")), r.optUser());
	}

	/** A teacher by account (mobile); an unknown account is refused. */
	public Object TAccountSel(Req r) {
		String account = r.need("account", "请输入老师的手机号");
		JSONObject t = store.find("teachers", "account", account);
		if (t == null) {
			throw ApiError.fail("没有找到该老师");
		}
		return mineTeacher(t, r.optUser());
	}

	/** The house teacher's gid. */
	public Object INGTeacher(Req r) {
		for (Object o : store.list("teachers")) {
			JSONObject t = (JSONObject) o;
			if ("1".equals(t.getString("house"))) {
				return t.getString("gid");
			}
		}
		throw ApiError.fail("暂无在线老师");
	}

	/** Links the user to a teacher (the user's teacher from now on). */
	public Object UserTeacherAdd(Req r) {
		JSONObject user = r.user();
		JSONObject t = teacher(r.str("tgid"));
		user.put("tgid", t.getString("gid"));
		user.put("teacher", t.getString("name"));
		user.put("teacherhead", t.getString("picture"));
		JSONObject link = new JSONObject(true);
		link.put("usergid", user.getString("gid"));
		link.put("tgid", t.getString("gid"));
		link.put("addtime", Store.now());
		store.list("teacherLinks").add(link);
		return "添加老师成功";
	}

	/** Makes a teacher the user's default teacher. */
	public Object UserTeacherUP(Req r) {
		UserTeacherAdd(r);
		return "已设为默认老师";
	}

	/** Teachers (of a city when one is sent), paged: {pictureurl, list:[MineTeacher]}. */
	public Object UTeacherGet(Req r) {
		JSONObject user = r.optUser();
		String city = r.str("city");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : store.list("teachers")) {
			JSONObject t = (JSONObject) o;
			if (city.length() == 0 || city.equals(t.getString("city"))) {
				rows.add(mineTeacher(t, user));
			}
		}
		return listReply(page(r, rows), "pictureurl", r.url("files/tea/"));
	}

	/** Messages of the user's teacher: [TeacherMsg]. */
	public Object UnitChat(Req r) {
		JSONObject user = r.user();
		List<JSONObject> speaks = new ArrayList<JSONObject>(store.filter("speaks", "studentgid", user.getString("gid"),
				"Type", "1"));
		Collections.reverse(speaks);
		JSONArray out = new JSONArray();
		for (JSONObject s : speaks) {
			JSONObject unit = store.find("units", "gid", s.getString("unitgid"));
			JSONObject m = new JSONObject(true);
			m.put("title", "2".equals(s.getString("ctype")) ? "单词作业回复" : "对话作业回复");
			m.put("name", unit == null ? "" : unit.getString("name") + " " + unit.getString("title"));
			m.put("dgid", unit == null ? "" : unit.getJSONArray("Dialog").getJSONObject(0).getString("gid"));
			m.put("unitgid", s.getString("unitgid"));
			m.put("addtime", s.getString("addtime"));
			// As TeaTaskActivity reads it: 1 dialog homework, 2 word homework.
			m.put("ctype", "2".equals(s.getString("ctype")) ? 2 : 1);
			out.add(m);
		}
		return out;
	}

	/** The units open to a student by level: {list:[GradeHome]} (levels without one left out). */
	public Object StudentUnitGet(Req r) {
		r.user();
		JSONObject student = store.find("users", "gid", r.str("studentgid"));
		if (student == null) {
			throw ApiError.fail("学生不存在");
		}
		JSONArray list = new JSONArray();
		for (Object o : store.list("levels")) {
			JSONObject level = (JSONObject) o;
			JSONArray units = new JSONArray();
			for (JSONObject unit : store.filter("units", "level", level.getString("key"))) {
				if (buyState(student, unit) > 0) {
					units.add(gradeHomeUnit(r, student, unit));
				}
			}
			if (!units.isEmpty()) {
				JSONObject gh = new JSONObject(true);
				gh.put("key", level.getString("key"));
				gh.put("value", level.getString("value"));
				gh.put("explain", level.getString("explain"));
				gh.put("sort", level.getIntValue("sort"));
				gh.put("Unit", units);
				list.add(gh);
			}
		}
		return listReply(list);
	}

	/** A student's dialog dubs of a unit: {list:[StudentDialog{path,drgid,addtime,list}]}. */
	public Object UserDialogDubGet(Req r) {
		r.user();
		JSONArray list = new JSONArray();
		for (JSONObject d : store.filter("dialogDubs", "usergid", r.str("studentgid"), "unitgid", r.str("unitgid"))) {
			JSONObject member = new JSONObject(true);
			member.put("drgid", d.getString("drgid"));
			member.put("srt", d.getString("srt"));
			JSONObject e = new JSONObject(true);
			e.put("path", d.getString("path"));
			e.put("drgid", d.getString("drgid"));
			e.put("addtime", d.getString("addtime"));
			e.put("list", memberLines(d.getString("dlgid"), member));
			list.add(e);
		}
		return listReply(list);
	}

	/** A student's word recordings of a unit: {list:[StudentWord]}. */
	public Object UserWordDubGet(Req r) {
		r.user();
		JSONArray list = new JSONArray();
		for (JSONObject d : store.filter("wordDubs", "usergid", r.str("studentgid"), "unitgid", r.str("unitgid"))) {
			JSONObject w = store.find("words", "gid", d.getString("wordgid"));
			JSONObject e = new JSONObject(true);
			e.put("addtime", d.getString("addtime"));
			e.put("en_name", w == null ? "" : w.getString("en_name"));
			e.put("cn_name", w == null ? "" : w.getString("cn_name"));
			e.put("picture", w == null ? "" : w.getString("picture"));
			e.put("path", d.getString("path"));
			list.add(e);
		}
		return listReply(list);
	}

	/** Voice comments on a student's unit: [SpeakBean]. */
	public Object GetSpeakList(Req r) {
		r.user();
		JSONArray out = new JSONArray();
		for (JSONObject s : store.filter("speaks", "studentgid", r.str("studentgid"), "unitgid", r.str("unitgid"))) {
			JSONObject sender = store.find("users", "gid", s.getString("usergid"));
			if (sender == null) {
				sender = store.find("teachers", "gid", s.getString("usergid"));
			}
			JSONObject e = new JSONObject(true);
			e.put("gid", s.getString("gid"));
			e.put("Type", s.getIntValue("Type"));
			e.put("StudentID", s.getString("studentgid"));
			e.put("SpeakStudentID", s.getString("usergid"));
			e.put("StudentName", sender == null ? "" : sender.containsKey("nickname") ? sender.getString("nickname")
					: sender.getString("name"));
			e.put("StudentHead", sender == null ? "" : abs(r, sender.getString("picture")));
			// replygid is the gid of the one replied to (UserMainActivity sends the speaker's id).
			e.put("ReplayStudentID", s.getString("replygid"));
			JSONObject repliedUser = store.find("users", "gid", s.getString("replygid"));
			if (repliedUser == null) {
				repliedUser = store.find("teachers", "gid", s.getString("replygid"));
			}
			e.put("ReplayName", repliedUser == null ? "" : repliedUser.containsKey("nickname")
					? repliedUser.getString("nickname") : repliedUser.getString("name"));
			e.put("remark", s.getString("timelen"));
			e.put("Content", r.url("files/chat/" + s.getString("path")));
			e.put("CreateTime", s.getString("addtime"));
			out.add(e);
		}
		return out;
	}

	/** A recorded comment on a student's unit (file part), replying to the one of gid replygid. */
	public Object SpeakToStudent(Req r) throws IOException {
		JSONObject user = r.user();
		if (store.find("users", "gid", r.str("studentgid")) == null) {
			throw ApiError.fail("学生不存在");
		}
		if (r.uploads.isEmpty()) {
			throw ApiError.fail("请先录音");
		}
		JSONObject s = new JSONObject(true);
		s.put("gid", store.newGid("sp"));
		s.put("usergid", user.getString("gid"));
		s.put("studentgid", r.str("studentgid"));
		s.put("replygid", r.str("replygid"));
		s.put("unitgid", r.str("unitgid"));
		s.put("ctype", r.str("ctype"));
		s.put("timelen", r.str("timelen"));
		// Sent from the app, so by a student account (SpeakBean.Type 0); teachers' replies (1) are
		// seeded.
		s.put("Type", "0");
		s.put("read", "0");
		s.put("path", "u/" + store.saveUpload("files/chat/u/", r.uploads.get(0)));
		s.put("addtime", Store.now());
		store.list("speaks").add(s);
		return "发送成功";
	}

	/** The older single-teacher view (getmyteacher): the user's teacher for a unit. */
	public Object getmyteacher(Req r) {
		JSONObject user = r.user();
		JSONObject t = store.find("teachers", "gid", user.getString("tgid"));
		if (t == null) {
			return "";
		}
		return mineTeacher(t, user);
	}
}
