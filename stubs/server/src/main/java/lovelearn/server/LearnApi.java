/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Learn-tab calls: grade levels with their units (bought, free or not open, and the user's
 * progress), dialog roles, the unit map, opened map parts, asking the teacher to open a unit,
 * classes (teacher of a class code, joining, the class page).
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LearnApi extends AccountApi {

	public LearnApi(Store store) {
		super(store);
	}

	/** Whether the user has bought the unit (BuyUnit). */
	protected boolean bought(JSONObject user, String unitgid) {
		return user != null && !store.filter("purchases", "usergid", user.getString("gid"), "kind", "unit",
				"gid", unitgid).isEmpty();
	}

	protected static boolean free(JSONObject unit) {
		String rmb = unit.getString("rmb");
		return rmb == null || rmb.length() == 0 || Double.parseDouble(rmb) == 0;
	}

	/** 2 bought, 1 free, 0 not open (GradeHomeUnit.buy; the app opens a unit at 1 or more). */
	protected int buyState(JSONObject user, JSONObject unit) {
		if (bought(user, unit.getString("gid"))) {
			return 2;
		}
		return free(unit) ? 1 : 0;
	}

	/** A unit as GradeHomeUnit reads it, with the user's state and progress. */
	protected JSONObject gradeHomeUnit(Req r, JSONObject user, JSONObject unit) {
		String unitgid = unit.getString("gid");
		JSONObject o = new JSONObject(true);
		o.put("gid", unitgid);
		o.put("name", unit.getString("name"));
		o.put("sort", unit.getIntValue("sort"));
		o.put("rmb", unit.getString("rmb"));
		o.put("title", unit.getString("title"));
		o.put("toppicture", unit.getString("toppicture"));
		o.put("logopicture", unit.getString("logopicture"));
		o.put("buy", buyState(user, unit));
		o.put("teaopen", teaOpen(user, unit) ? 1 : 0);
		String usergid = user == null ? "" : user.getString("gid");
		List<JSONObject> words = store.filter("words", "unitgid", unitgid);
		int learnedWords = 0;
		for (JSONObject w : words) {
			if (!store.filter("wordLearned", "usergid", usergid, "wordgid", w.getString("gid")).isEmpty()) {
				learnedWords++;
			}
		}
		JSONArray points = unit.getJSONArray("ZSDKP") == null ? new JSONArray() : unit.getJSONArray("ZSDKP");
		int learnedPoints = 0;
		for (Object ko : points) {
			JSONObject k = (JSONObject) ko;
			if (!store.filter("learnRecords", "usergid", usergid, "type", "2", "gid", k.getString("gid")).isEmpty()) {
				learnedPoints++;
			}
		}
		o.put("wordnum", String.valueOf(words.size()));
		o.put("word", String.valueOf(learnedWords));
		o.put("zsdnum", String.valueOf(points.size()));
		o.put("zsd", String.valueOf(learnedPoints));
		o.put("unittest", String.valueOf(store.filter("questions", "unitgid", unitgid).size()));
		String testok = "0";
		for (JSONObject rec : store.filter("learnRecords", "usergid", usergid, "unitgid", unitgid, "type", "3")) {
			testok = rec.getString("truenum");
		}
		o.put("testok", testok);
		o.put("Dialog", dialogParts(unit));
		return o;
	}

	/** The unit's dialog parts (HomePart), each with num: how many users have uploaded a dub of it. */
	protected JSONArray dialogParts(JSONObject unit) {
		JSONArray out = new JSONArray();
		if (unit.getJSONArray("Dialog") == null) {
			return out;
		}
		for (Object o : unit.getJSONArray("Dialog")) {
			JSONObject part = copy((JSONObject) o);
			String dlgid = part.getString("gid");
			Set<String> users = new HashSet<String>();
			for (JSONObject d : store.filter("dialogDubs", "dlgid", dlgid)) {
				users.add(d.getString("usergid"));
			}
			for (JSONObject t : store.filter("teams", "dlgid", dlgid)) {
				for (Object m : t.getJSONArray("members")) {
					users.add(((JSONObject) m).getString("usergid"));
				}
			}
			part.put("num", String.valueOf(users.size()));
			out.add(part);
		}
		return out;
	}

	/** The teacher has opened the unit to the user's class (or to everyone). */
	protected boolean teaOpen(JSONObject user, JSONObject unit) {
		if (unit.getIntValue("teaopen") == 1) {
			return true;
		}
		if (user == null || user.getString("classID") == null) {
			return false;
		}
		JSONObject cls = store.find("classes", "gid", user.getString("classID"));
		JSONArray open = cls == null ? null : cls.getJSONArray("openUnits");
		return open != null && open.contains(unit.getString("gid"));
	}

	/** Grade levels with their units: {url, list:[GradeHome{key,value,explain,sort,Unit:[...]}]}. */
	public Object UnitNameGet(Req r) {
		JSONObject user = r.optUser();
		JSONArray list = new JSONArray();
		for (Object o : store.list("levels")) {
			JSONObject level = (JSONObject) o;
			JSONObject gh = new JSONObject(true);
			gh.put("key", level.getString("key"));
			gh.put("value", level.getString("value"));
			gh.put("explain", level.getString("explain"));
			gh.put("sort", level.getIntValue("sort"));
			JSONArray units = new JSONArray();
			for (JSONObject unit : store.filter("units", "level", level.getString("key"))) {
				units.add(gradeHomeUnit(r, user, unit));
			}
			gh.put("Unit", units);
			list.add(gh);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("url", r.url("files/unit/"));
		reply.put("list", list);
		return reply;
	}

	/** Dialog roles: {pictureurl, list:[DubUser{gid,name,picture}]}. */
	public Object DialogRoleGet(Req r) {
		return listReply(store.list("roles"), "pictureurl", r.url("files/role/"));
	}

	/**
	 * UnitGet: with a unit gid, the unit map (HomeUnit); otherwise the value is a page number
	 * of the unit lists (answered by unitPage).
	 */
	public Object UnitGet(Req r) {
		JSONObject unit = store.find("units", "gid", r.str("gid"));
		if (unit == null) {
			return unitPage(r);
		}
		JSONObject o = new JSONObject(true);
		o.put("gid", unit.getString("gid"));
		o.put("url", r.url("files/unit/"));
		o.put("picture", unit.getString("picture"));
		o.put("music", unit.getString("music"));
		o.put("dialogurl", r.url("files/dub/"));
		o.put("rmb", unit.getString("rmb"));
		for (String part : new String[] { "UnitXY", "ZSDKP", "KnowledgePoint" }) {
			o.put(part, unit.getJSONArray(part) == null ? new JSONArray() : unit.getJSONArray(part));
		}
		o.put("Dialog", dialogParts(unit));
		return o;
	}

	/** The unit lists paged by UnitGet (see the dub and home groups). */
	protected Object unitPage(Req r) {
		throw ApiError.fail("单元不存在");
	}

	/** Sorts of the map parts open to the user: the first part and those opened by OpenUnitXY. */
	public Object GetUnitItemOpen(Req r) {
		JSONObject user = r.user();
		String unitgid = r.str("unitgid");
		JSONObject unit = store.find("units", "gid", unitgid);
		if (unit == null) {
			throw ApiError.fail("单元不存在");
		}
		JSONArray out = new JSONArray();
		int first = Integer.MAX_VALUE;
		for (Object o : unit.getJSONArray("UnitXY")) {
			first = Math.min(first, ((JSONObject) o).getIntValue("sort"));
		}
		if (first != Integer.MAX_VALUE) {
			out.add(sortItem(first));
		}
		for (JSONObject rec : store.filter("openParts", "usergid", user.getString("gid"), "unitgid", unitgid)) {
			int s = rec.getIntValue("sort");
			if (s != first) {
				out.add(sortItem(s));
			}
		}
		return out;
	}

	private static JSONObject sortItem(int sort) {
		JSONObject o = new JSONObject(true);
		o.put("Sort", sort);
		return o;
	}

	/** A map part done: the next part (sort + 1) opens. */
	public Object OpenUnitXY(Req r) {
		JSONObject user = r.user();
		String unitgid = r.need("unitgid", "缺少单元");
		int next = r.intOf("sort", 0) + 1;
		if (store.filter("openParts", "usergid", user.getString("gid"), "unitgid", unitgid, "sort",
				String.valueOf(next)).isEmpty()) {
			JSONObject rec = new JSONObject(true);
			rec.put("usergid", user.getString("gid"));
			rec.put("unitgid", unitgid);
			rec.put("sort", String.valueOf(next));
			store.list("openParts").add(rec);
		}
		return "ok";
	}

	/** Asks the class teacher to open a unit; kept as an application. */
	public Object UnitApplyOpen(Req r) {
		JSONObject user = r.user();
		String unitgid = r.need("unitgid", "缺少单元");
		if (store.find("units", "gid", unitgid) == null) {
			throw ApiError.fail("单元不存在");
		}
		if (user.getString("classID") == null || user.getString("classID").length() == 0) {
			throw ApiError.fail("请先加入班级");
		}
		if (store.filter("unitApplies", "usergid", user.getString("gid"), "unitgid", unitgid).isEmpty()) {
			JSONObject rec = new JSONObject(true);
			rec.put("usergid", user.getString("gid"));
			rec.put("unitgid", unitgid);
			rec.put("classID", user.getString("classID"));
			rec.put("addtime", Store.now());
			store.list("unitApplies").add(rec);
		}
		return "已向老师申请开通";
	}

	protected JSONObject classByCode(String code) {
		JSONObject cls = store.find("classes", "code", code);
		if (cls == null) {
			throw ApiError.fail("班级号不存在");
		}
		return cls;
	}

	protected JSONObject teacherOf(JSONObject cls) {
		JSONObject t = store.find("teachers", "gid", cls.getString("teachergid"));
		if (t == null) {
			throw ApiError.fail("该班级没有老师");
		}
		return t;
	}

	/** The teacher of a class code (the app's GetTeaDetail). */
	public Object getTeaByClassNo(Req r) {
		JSONObject t = teacherOf(classByCode(r.need("classno", "请输入班级号")));
		JSONObject o = new JSONObject(true);
		o.put("TeacherName", t.getString("name"));
		o.put("TeacherHead", abs(r, t.getString("picture")));
		o.put("TeacherAge", t.getString("age"));
		o.put("Sex", t.getString("sex"));
		o.put("School", t.getString("school"));
		return o;
	}

	/** Joins the class of a code; the user keeps the class and its teacher. */
	public Object joinclass(Req r) {
		JSONObject user = r.user();
		JSONObject cls = classByCode(r.need("classno", "请输入班级号"));
		JSONObject t = teacherOf(cls);
		user.put("classID", cls.getString("gid"));
		user.put("banji", cls.getString("name"));
		user.put("tgid", t.getString("gid"));
		user.put("teacher", t.getString("name"));
		user.put("teacherhead", t.getString("picture"));
		JSONObject o = new JSONObject(true);
		o.put("classID", cls.getString("gid"));
		o.put("teacherHead", abs(r, t.getString("picture")));
		o.put("teacherName", t.getString("name"));
		return o;
	}

	/** The user's class: teacher, class data and students. */
	public Object getClassDetail(Req r) {
		JSONObject user = r.user();
		JSONObject cls = store.find("classes", "gid", user.getString("classID"));
		if (cls == null) {
			throw ApiError.fail("您还没有加入班级");
		}
		JSONObject t = teacherOf(cls);
		JSONObject teacher = new JSONObject(true);
		teacher.put("TeacherHead", abs(r, t.getString("picture")));
		teacher.put("TeacherName", t.getString("name"));
		teacher.put("SchoolName", t.getString("school"));
		teacher.put("TeacherGrade", t.getString("grade"));
		teacher.put("TeacherLevel", t.getString("level"));
		teacher.put("TeachAge", t.getString("age"));
		List<JSONObject> students = store.filter("users", "classID", cls.getString("gid"));
		JSONObject data = new JSONObject(true);
		data.put("ClassCode", cls.getString("code"));
		data.put("StudentNum", String.valueOf(students.size()));
		data.put("NoReadMsg", unreadFor(user.getString("gid")));
		JSONArray list = new JSONArray();
		for (JSONObject s : students) {
			String sgid = s.getString("gid");
			JSONObject e = new JSONObject(true);
			e.put("StudentID", sgid);
			e.put("StudentName", s.getString("nickname"));
			e.put("StudentHead", abs(r, s.getString("picture")));
			e.put("StudentSign", s.getString("signature"));
			e.put("StudentSex", "1".equals(s.getString("sex")) ? 1 : 2);
			e.put("Class", cls.getString("name"));
			e.put("School", t.getString("school"));
			e.put("LearnUnit", store.filter("learnRecords", "usergid", sgid, "type", "3").size());
			e.put("LearnWord", store.filter("wordLearned", "usergid", sgid).size());
			e.put("LearnKnowledge", store.filter("learnRecords", "usergid", sgid, "type", "2").size());
			e.put("NoReadMsg", unreadFor(sgid));
			list.add(e);
		}
		JSONObject o = new JSONObject(true);
		o.put("Teacher", teacher);
		o.put("ClassData", data);
		o.put("StudentList", list);
		return o;
	}

	/** Teacher replies to a student not yet read. */
	protected int unreadFor(String studentgid) {
		return store.filter("speaks", "studentgid", studentgid, "read", "0").size();
	}
}
