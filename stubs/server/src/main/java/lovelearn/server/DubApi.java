/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Dubbing calls: a dialog's lines and audio, uploaded dubs (a dialog dub for the teacher, team
 * dubs and self dubs of the English corner), their lists, likes, play counts, and the unit lists
 * that UnitGet pages.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DubApi extends LearnApi {

	public DubApi(Store store) {
		super(store);
	}

	/** A dialog of a unit (a unit's "Dialog" entry) with its unit, or null. */
	protected JSONObject[] dialogAndUnit(String dlgid) {
		for (Object o : store.list("units")) {
			JSONObject unit = (JSONObject) o;
			JSONArray dialogs = unit.getJSONArray("Dialog");
			if (dialogs == null) {
				continue;
			}
			for (Object d : dialogs) {
				if (dlgid.equals(((JSONObject) d).getString("gid"))) {
					return new JSONObject[] { (JSONObject) d, unit };
				}
			}
		}
		return null;
	}

	protected JSONObject dialog(String dlgid) {
		JSONObject[] du = dialogAndUnit(dlgid);
		if (du == null) {
			throw ApiError.fail("对话不存在");
		}
		return du[0];
	}

	/** The lines of a dialog, in order. */
	protected List<JSONObject> lines(String dlgid) {
		List<JSONObject> lines = new ArrayList<JSONObject>(store.filter("dialogLines", "dlgid", dlgid));
		Collections.sort(lines, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("sort") - b.getIntValue("sort");
			}
		});
		return lines;
	}

	/** A user's picture relative to files/user/ (the app puts userurl in front). */
	protected static String userPic(JSONObject user) {
		String p = user == null ? "" : user.getString("picture");
		if (p != null && p.startsWith("files/user/")) {
			return p.substring("files/user/".length());
		}
		return p == null ? "" : p;
	}

	/** {url: the dialog audio, list:[DubSrt]}. */
	public Object DialogListGet(Req r) {
		String dlgid = r.need("dlgid", "缺少对话");
		JSONObject d = dialog(dlgid);
		JSONObject o = new JSONObject(true);
		o.put("url", r.url("files/dub/" + d.getString("path")));
		JSONArray list = new JSONArray();
		list.addAll(lines(dlgid));
		o.put("list", list);
		return o;
	}

	/** A dialog as HomePart. */
	public Object DialogGet(Req r) {
		return dialog(r.need("dlgid", "缺少对话"));
	}

	/** The roles of a dialog: {list:[{drgid}]}. */
	public Object DRGet(Req r) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject l : lines(r.need("dlgid", "缺少对话"))) {
			String drgid = l.getString("drgid");
			if (drgid != null && drgid.length() > 0) {
				ids.add(drgid);
			}
		}
		JSONArray list = new JSONArray();
		for (String id : ids) {
			JSONObject e = new JSONObject(true);
			e.put("drgid", id);
			list.add(e);
		}
		JSONObject o = new JSONObject(true);
		o.put("list", list);
		return o;
	}

	/**
	 * A role dubbed for the teacher: the mixed recording (file part) and its line times (srt:
	 * [{dlgid: line gid, start_time, end_time}]); userdubid links a further role to the first
	 * role's dub of one upload. Answers the new dub's gid.
	 */
	public Object DialogDubAdd(Req r) throws IOException {
		JSONObject user = r.user();
		String dlgid = r.need("dlgid", "缺少对话");
		dialog(dlgid);
		if (r.uploads.isEmpty()) {
			throw ApiError.fail("请先录音");
		}
		JSONObject dub = new JSONObject(true);
		dub.put("gid", store.newGid("dd"));
		dub.put("usergid", user.getString("gid"));
		dub.put("unitgid", r.str("unitgid"));
		dub.put("dlgid", dlgid);
		dub.put("drgid", r.str("drgid"));
		dub.put("srt", r.str("srt"));
		// A further role of the same upload names the first role's dub ("" for the first).
		dub.put("userdubid", r.str("userdubid"));
		dub.put("path", "u/" + store.saveUpload("files/dub/u/", r.uploads.get(0)));
		dub.put("addtime", Store.now());
		store.list("dialogDubs").add(dub);
		return dub.getString("gid");
	}

	/**
	 * An English-corner dub. Type 1 joins a team in one role (the team of "userdubid", or of
	 * "dlgid" for the older form; none starts a new team); type 2 is the user's own dub of the
	 * whole dialog.
	 */
	public Object DubUserAdd(Req r) throws IOException {
		JSONObject user = r.user();
		String dialogId;
		String teamId;
		if (r.has("userdubid")) {
			dialogId = r.str("dlgid");
			teamId = r.str("userdubid");
		} else {
			// Older form: gid is the dialog, dlgid the team that AutoDub matched.
			dialogId = r.str("gid");
			teamId = r.str("dlgid");
		}
		dialog(dialogId);
		if (r.uploads.isEmpty()) {
			throw ApiError.fail("请先录音");
		}
		String type = "2".equals(r.str("type")) ? "2" : "1";
		String drgid = r.str("drgid");
		JSONObject team = null;
		if (teamId.length() > 0) {
			team = store.find("teams", "gid", teamId);
			if (team == null) {
				throw ApiError.fail("配音组不存在");
			}
		} else if ("2".equals(type)) {
			for (JSONObject t : store.filter("teams", "dlgid", dialogId, "type", "2", "usergid", user.getString("gid"))) {
				team = t;
			}
		}
		if (team == null) {
			team = new JSONObject(true);
			team.put("gid", store.newGid("tm"));
			team.put("dlgid", dialogId);
			team.put("type", type);
			team.put("usergid", user.getString("gid"));
			team.put("dz", 0);
			team.put("page_view", 0);
			team.put("likes", new JSONArray());
			team.put("members", new JSONArray());
			team.put("addtime", Store.now());
			store.list("teams").add(team);
		}
		JSONArray members = team.getJSONArray("members");
		for (int i = members.size() - 1; i >= 0; i--) {
			JSONObject m = members.getJSONObject(i);
			if (drgid.equals(m.getString("drgid"))) {
				if (!user.getString("gid").equals(m.getString("usergid"))) {
					throw ApiError.fail("该角色已有人配音");
				}
				members.remove(i);
			}
		}
		JSONObject m = new JSONObject(true);
		m.put("gid", store.newGid("tu"));
		m.put("usergid", user.getString("gid"));
		m.put("drgid", drgid);
		m.put("srt", r.str("srt"));
		m.put("path", "u/" + store.saveUpload("files/dub/u/", r.uploads.get(0)));
		m.put("addtime", Store.now());
		members.add(m);
		return "配音上传成功";
	}

	/** Matches a team of the dialog whose role drgid is still open; "" when none. */
	public Object AutoDub(Req r) {
		r.user();
		String drgid = r.str("drgid");
		for (JSONObject t : store.filter("teams", "dlgid", r.str("gid"), "type", "1")) {
			boolean taken = false;
			for (Object o : t.getJSONArray("members")) {
				if (drgid.equals(((JSONObject) o).getString("drgid"))) {
					taken = true;
				}
			}
			if (!taken) {
				return t.getString("gid");
			}
		}
		return "";
	}

	/** A team as TeamLevel (DubUser members) and DubLevel (list of users) read it. */
	protected JSONObject teamReply(Req r, JSONObject team, JSONObject viewer) {
		JSONObject owner = store.find("users", "gid", team.getString("usergid"));
		JSONObject o = new JSONObject(true);
		o.put("gid", team.getString("gid"));
		o.put("dlgid", team.getString("dlgid"));
		o.put("usergid", team.getString("usergid"));
		o.put("nickname", owner == null ? "" : owner.getString("nickname"));
		o.put("durl", userPic(owner));
		o.put("dz", team.getIntValue("dz"));
		o.put("page_view", team.getIntValue("page_view"));
		o.put("addtime", team.getString("addtime"));
		boolean liked = viewer != null && team.getJSONArray("likes").contains(viewer.getString("gid"));
		o.put("userdz", liked ? 1 : 0);
		JSONArray members = new JSONArray();
		JSONArray users = new JSONArray();
		for (Object mo : team.getJSONArray("members")) {
			JSONObject m = (JSONObject) mo;
			JSONObject u = store.find("users", "gid", m.getString("usergid"));
			JSONObject td = new JSONObject(true);
			td.put("drgid", m.getString("drgid"));
			td.put("nickname", u == null ? "" : u.getString("nickname"));
			td.put("picture", userPic(u));
			members.add(td);
			JSONObject lu = new JSONObject(true);
			lu.put("drgid", m.getString("drgid"));
			lu.put("nickname", u == null ? "" : u.getString("nickname"));
			lu.put("picture", userPic(u));
			lu.put("url", r.url("files/dub/" + m.getString("path")));
			lu.put("addtime", m.getString("addtime"));
			users.add(lu);
			o.put("path", m.getString("path"));
		}
		o.put("DubUser", members);
		o.put("list", users);
		return o;
	}

	/** Teams of a dialog (type 1 or 2), most liked first, optionally only those of a user. */
	protected List<JSONObject> teams(String dlgid, String type) {
		List<JSONObject> list = new ArrayList<JSONObject>(store.filter("teams", "dlgid", dlgid, "type", type));
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("dz") - a.getIntValue("dz");
			}
		});
		return list;
	}

	protected JSONArray teamPage(Req r, List<JSONObject> teams) {
		JSONObject viewer = r.optUser();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : teams) {
			out.add(teamReply(r, t, viewer));
		}
		return page(r, out);
	}

	/** Team dubs of a dialog (gid), paged: {pictureurl, list}. */
	public Object DubListGet(Req r) {
		return listReply(teamPage(r, teams(r.str("gid"), "1")), "pictureurl", r.url("files/user/"));
	}

	/** The teams of a dialog the user is in, paged. */
	public Object UserDubListGet(Req r) {
		JSONObject user = r.user();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject t : teams(r.str("dlgid"), "1")) {
			for (Object mo : t.getJSONArray("members")) {
				if (user.getString("gid").equals(((JSONObject) mo).getString("usergid"))) {
					mine.add(t);
					break;
				}
			}
		}
		return listReply(teamPage(r, mine));
	}

	/**
	 * With a dialog (dlgid), its teams that still have an open role, paged; with a team (gid),
	 * the members' dubs: {list:[{gid,drgid,url,DubUserList:[lines]}]}.
	 */
	public Object DubGet(Req r) {
		if (r.has("dlgid")) {
			String dlgid = r.str("dlgid");
			int roles = ((JSONObject) DRGet(r)).getJSONArray("list").size();
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (JSONObject t : teams(dlgid, "1")) {
				if (t.getJSONArray("members").size() < roles) {
					open.add(t);
				}
			}
			return listReply(teamPage(r, open));
		}
		JSONObject team = team(r.str("gid"));
		JSONArray list = new JSONArray();
		for (Object mo : team.getJSONArray("members")) {
			JSONObject m = (JSONObject) mo;
			JSONObject e = new JSONObject(true);
			e.put("gid", team.getString("gid"));
			e.put("drgid", m.getString("drgid"));
			e.put("url", r.url("files/dub/" + m.getString("path")));
			e.put("DubUserList", memberLines(team.getString("dlgid"), m));
			list.add(e);
		}
		JSONObject o = new JSONObject(true);
		o.put("list", list);
		return o;
	}

	protected JSONObject team(String gid) {
		JSONObject t = store.find("teams", "gid", gid);
		if (t == null) {
			throw ApiError.fail("配音不存在");
		}
		return t;
	}

	/**
	 * The lines a member recorded, with the times of the member's file (from the uploaded srt)
	 * and the captions of the dialog.
	 */
	protected JSONArray memberLines(String dlgid, JSONObject member) {
		JSONArray out = new JSONArray();
		JSONArray srt = null;
		try {
			srt = JSON.parseArray(member.getString("srt"));
		} catch (Exception e) {
			srt = null;
		}
		if (srt == null) {
			return out;
		}
		for (Object so : srt) {
			JSONObject s = (JSONObject) so;
			JSONObject line = store.find("dialogLines", "gid", s.getString("dlgid"));
			JSONObject e = new JSONObject(true);
			if (line != null) {
				e.putAll(line);
			}
			e.put("drgid", member.getString("drgid"));
			// dlgid stays the recorded line's gid, as the upload's srt names it (MineDub matches on it).
			e.put("dlgid", s.getString("dlgid"));
			e.put("start_time", s.getString("start_time"));
			e.put("end_time", s.getString("end_time"));
			if (!e.containsKey("sort")) {
				e.put("sort", out.size() + 1);
			}
			out.add(e);
		}
		return out;
	}

	/** Likes a team, or takes the like back. */
	public Object DZAdd(Req r) {
		JSONObject user = r.user();
		JSONObject team = team(r.str("gid"));
		JSONArray likes = team.getJSONArray("likes");
		if (likes.contains(user.getString("gid"))) {
			likes.remove(user.getString("gid"));
			team.put("dz", team.getIntValue("dz") - 1);
			return "已取消点赞";
		}
		likes.add(user.getString("gid"));
		team.put("dz", team.getIntValue("dz") + 1);
		return "点赞成功";
	}

	/** One more play of a team's dub. */
	public Object DubListView(Req r) {
		JSONObject team = team(r.str("gid"));
		team.put("page_view", team.getIntValue("page_view") + 1);
		return String.valueOf(team.getIntValue("page_view"));
	}

	/** Every member's dub of a team: {list:[DubLevelSrt{gid,drgid,path,DubUserList}]}. */
	public Object DubUserAllGet(Req r) {
		JSONObject team = team(r.str("gid"));
		JSONArray list = new JSONArray();
		for (Object mo : team.getJSONArray("members")) {
			JSONObject m = (JSONObject) mo;
			JSONObject u = store.find("users", "gid", m.getString("usergid"));
			JSONObject e = new JSONObject(true);
			e.put("gid", team.getString("gid"));
			e.put("drgid", m.getString("drgid"));
			e.put("path", m.getString("path"));
			e.put("nickname", u == null ? "" : u.getString("nickname"));
			e.put("picture", r.url("files/user/" + userPic(u)));
			e.put("DubUserList", memberLines(team.getString("dlgid"), m));
			list.add(e);
		}
		JSONObject o = new JSONObject(true);
		o.put("list", list);
		return o;
	}

	/** The user's own dub of a dialog (TeamLevel), "" when there is none. */
	public Object DubListOneGet(Req r) {
		JSONObject user = r.user();
		for (JSONObject t : store.filter("teams", "dlgid", r.str("dlgid"), "type", "2", "usergid",
				user.getString("gid"))) {
			return teamReply(r, t, user);
		}
		return "";
	}

	/** Everyone's own dubs of a dialog, most liked first, paged (a bare array). */
	public Object DubListAllGet(Req r) {
		return teamPage(r, teams(r.str("dlgid"), "2"));
	}

	/** English-corner dialogs by unit: [EngCorner{gid,name,grade,sort,Dialog:[...]}]. */
	public Object UserDialogGet(Req r) {
		JSONObject user = r.optUser();
		JSONArray out = new JSONArray();
		for (Object o : store.list("units")) {
			JSONObject unit = (JSONObject) o;
			JSONObject e = new JSONObject(true);
			e.put("gid", unit.getString("gid"));
			e.put("name", unit.getString("name") + " " + unit.getString("title"));
			e.put("grade", unit.getString("level"));
			e.put("sort", unit.getIntValue("sort"));
			JSONArray dialogs = new JSONArray();
			for (Object d : unit.getJSONArray("Dialog")) {
				JSONObject dlg = (JSONObject) d;
				String dlgid = dlg.getString("gid");
				List<JSONObject> all = store.filter("teams", "dlgid", dlgid);
				int mine = user == null ? 0
						: store.filter("teams", "dlgid", dlgid, "usergid", user.getString("gid")).size();
				JSONObject de = new JSONObject(true);
				de.put("gid", dlgid);
				de.put("name", dlg.getString("name"));
				de.put("picture", r.url("files/unit/" + unit.getString("logopicture")));
				de.put("mynum", String.valueOf(mine));
				// A team with a role still open (DubGet offers it to join) is not finished.
				int roles = roleIds(dlgid).size();
				int finished = 0;
				for (JSONObject t : all) {
					if (!"1".equals(t.getString("type")) || t.getJSONArray("members").size() >= roles) {
						finished++;
					}
				}
				de.put("dubno", String.valueOf(all.size()));
				de.put("dubok", String.valueOf(finished));
				dialogs.add(de);
			}
			e.put("Dialog", dialogs);
			out.add(e);
		}
		return out;
	}

	/**
	 * With a dialog gid, the user's dialog dubs of it by role:
	 * {DialogList:[lines], list:[MineDialog{drgid,name,picture,path,record}]}; otherwise the
	 * value is a page of the user's teams: {list:[DubLevel]}.
	 */
	public Object UserDubGet(Req r) {
		JSONObject user = r.user();
		String gid = r.str("gid");
		if (dialogAndUnit(gid) == null) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : store.list("teams")) {
				JSONObject t = (JSONObject) o;
				for (Object mo : t.getJSONArray("members")) {
					if (user.getString("gid").equals(((JSONObject) mo).getString("usergid"))) {
						mine.add(t);
						break;
					}
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject t : mine) {
				rows.add(teamReply(r, t, user));
			}
			return listReply(page(r.intOf("gid", FIRST_PAGE), rows), "pictureurl", r.url("files/user/"));
		}
		JSONObject o = new JSONObject(true);
		JSONArray lines = new JSONArray();
		lines.addAll(lines(gid));
		o.put("DialogList", lines);
		JSONArray list = new JSONArray();
		for (String drgid : roleIds(gid)) {
			JSONObject role = store.find("roles", "gid", drgid);
			JSONObject e = new JSONObject(true);
			e.put("drgid", drgid);
			e.put("name", role == null ? "" : role.getString("name"));
			e.put("picture", role == null ? "" : r.url("files/role/" + role.getString("picture")));
			e.put("dname", dialog(gid).getString("name"));
			JSONObject last = null;
			for (JSONObject d : store.filter("dialogDubs", "usergid", user.getString("gid"), "dlgid", gid, "drgid",
					drgid)) {
				last = d;
			}
			if (last != null) {
				JSONObject rec = new JSONObject(true);
				rec.put("gid", last.getString("gid"));
				rec.put("lstatus", "1");
				rec.put("path", last.getString("path"));
				JSONObject member = new JSONObject(true);
				member.put("drgid", drgid);
				member.put("srt", last.getString("srt"));
				rec.put("DubUserList", memberLines(gid, member));
				e.put("path", last.getString("path"));
				e.put("record", rec.toJSONString());
			} else {
				e.put("record", "");
			}
			list.add(e);
		}
		o.put("list", list);
		return o;
	}

	/** The role ids of a dialog's lines, in order (narration, with no role, left out). */
	protected List<String> roleIds(String dlgid) {
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject l : lines(dlgid)) {
			String drgid = l.getString("drgid");
			if (drgid != null && drgid.length() > 0) {
				ids.add(drgid);
			}
		}
		return new ArrayList<String>(ids);
	}

	/**
	 * UnitGet with a page: the units as DubUnit (Unit, with their dialogs and word groups) and
	 * their maps (UnitPicture), with the address prefixes.
	 */
	@Override
	protected Object unitPage(Req r) {
		JSONObject user = r.optUser();
		JSONArray all = store.list("units");
		JSONArray units = page(r.intOf("gid", FIRST_PAGE), all);
		JSONArray dubUnits = new JSONArray();
		JSONArray pictures = new JSONArray();
		for (Object o : units) {
			JSONObject unit = (JSONObject) o;
			JSONObject du = new JSONObject(true);
			du.put("gid", unit.getString("gid"));
			du.put("name", unit.getString("name") + " " + unit.getString("title"));
			du.put("rmb", unit.getString("rmb"));
			du.put("buy", buyState(user, unit) > 0 ? 1 : 0);
			JSONArray dialogs = new JSONArray();
			for (Object d : dialogParts(unit)) {
				JSONObject item = (JSONObject) d;
				item.put("unitgid", unit.getString("gid"));
				item.put("unitName", unit.getString("name"));
				item.put("rmb", unit.getString("rmb"));
				dialogs.add(item);
			}
			du.put("Dialog", dialogs);
			JSONArray points = new JSONArray();
			for (Object k : unit.getJSONArray("KnowledgePoint")) {
				JSONObject item = copy((JSONObject) k);
				item.put("unitgid", unit.getString("gid"));
				item.put("unitName", unit.getString("name"));
				item.put("list", wordsOfGroup(item.getString("gid")));
				points.add(item);
			}
			du.put("KnowledgePoint", points);
			dubUnits.add(du);
			JSONObject hu = new JSONObject(true);
			hu.put("gid", unit.getString("gid"));
			hu.put("picture", unit.getString("picture"));
			hu.put("music", unit.getString("music"));
			hu.put("rmb", unit.getString("rmb"));
			hu.put("UnitXY", unit.getJSONArray("UnitXY"));
			pictures.add(hu);
		}
		JSONObject o = new JSONObject(true);
		o.put("upictureurl", r.url("files/unit/"));
		o.put("wpictureurl", r.url("files/word/"));
		o.put("dialogurl", r.url("files/dub/"));
		o.put("wordurl", r.url("files/word/"));
		o.put("UnitPicture", pictures);
		o.put("Unit", dubUnits);
		return o;
	}

	/** Words of a word group as WordUnit, paths relative to files/word/ (see WordApi). */
	protected JSONArray wordsOfGroup(String pointgid) {
		JSONArray out = new JSONArray();
		out.addAll(store.filter("words", "pointgid", pointgid));
		return out;
	}
}
