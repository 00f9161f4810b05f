/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Account calls: login, the user, password change and reset (SMS stand-in: the code goes to the
 * server log), profile, push ids, feedback, grades, the start-up version check.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi extends ApiBase {

	/** Reset codes issued by SMSCodeGet, by mobile number. */
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();

	public AccountApi(Store store) {
		super(store);
		smsCodes.clear();
	}

	/** The reset code last issued for a mobile number (what the SMS would carry), or null. */
	public static synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	private JSONObject userByAccount(String account) {
		JSONObject u = store.find("users", "account", account);
		if (u == null) {
			u = store.find("users", "mobile", account);
		}
		return u;
	}

	public Object UserLogin(Req r) {
		String account = r.need("account", "请输入账号");
		String password = r.need("password", "请输入密码");
		JSONObject u = userByAccount(account);
		if (u == null) {
			throw ApiError.fail("账号不存在");
		}
		if (!password.equals(u.getString("password"))) {
			throw ApiError.fail("密码错误");
		}
		return userReply(r, u);
	}

	public Object UserGet(Req r) {
		return userReply(r, r.user());
	}

	public Object SMSCodeGet(Req r) {
		String mobile = r.need("mobile", "请输入手机号");
		if (userByAccount(mobile) == null) {
			throw ApiError.fail("该手机号未注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		synchronized (AccountApi.class) {
			smsCodes.put(mobile, code);
		}
		// Stand-in for sending the SMS.
		LoveLearnServer.log("SMS to " + mobile + ": 验证码 " + code);
		return "验证码已发送";
	}

	public Object PWDGet(Req r) {
		String account = r.need("account", "请输入手机号");
		String password = r.need("password", "请输入新密码");
		String code = r.need("code", "请输入验证码");
		JSONObject u = userByAccount(account);
		if (u == null) {
			throw ApiError.fail("该手机号未注册");
		}
		synchronized (AccountApi.class) {
			if (!code.equals(smsCodes.get(account))) {
				throw ApiError.fail("验证码错误");
			}
			smsCodes.remove(account);
		}
		u.put("password", password);
		return "密码已重置";
	}

	public Object UserPWDUp(Req r) {
		JSONObject u = r.user();
		String oldpwd = r.need("oldpwd", "请输入原密码");
		String newpwd = r.need("newpwd", "请输入新密码");
		if (!oldpwd.equals(u.getString("password"))) {
			throw ApiError.fail("原密码错误");
		}
		u.put("password", newpwd);
		return "密码修改成功";
	}

	public Object UserUp(Req r) throws IOException {
		JSONObject u = r.user();
		for (String f : new String[] { "grade", "sex", "nickname", "address", "nianji", "banji", "signature",
				"areacode", "schoolgid" }) {
			if (r.has(f)) {
				u.put(f, r.str(f));
			}
		}
		// The app sends these two empty; empty leaves them as they are.
		if (r.str("real_name").length() > 0) {
			u.put("name", r.str("real_name"));
		}
		if (r.str("mobile").length() > 0) {
			u.put("mobile", r.str("mobile"));
		}
		JSONObject school = store.find("schools", "gid", r.str("schoolgid"));
		if (school != null) {
			u.put("school", school.getString("name"));
		}
		for (Req.Upload up : r.uploads) {
			if ("picture".equals(up.field)) {
				u.put("picture", "files/user/u/" + store.saveUpload("files/user/u/", up));
			}
		}
		return userReply(r, u);
	}

	public Object PushAdd(Req r) {
		JSONObject u = r.optUser();
		if (u == null) {
			return "";
		}
		u.put("regid", r.str("regid"));
		// The alias the app gives its push registration: the user's gid.
		return u.getString("gid");
	}

	public Object PushDel(Req r) {
		// The app logs out before it sends this (no usergid then): the device's push id alone
		// names the registration to drop.
		String regid = r.str("regid");
		for (Object o : store.list("users")) {
			JSONObject u = (JSONObject) o;
			if (regid.length() > 0 && regid.equals(u.getString("regid"))) {
				u.remove("regid");
			}
		}
		return "";
	}

	public Object FeedBackAdd(Req r) throws IOException {
		JSONObject u = r.user();
		// The app sends pictures without text too; only an empty entry is refused.
		String content = r.uploads.isEmpty() ? r.need("content", "请输入反馈内容") : r.str("content");
		JSONObject fb = new JSONObject(true);
		fb.put("gid", store.newGid("fb"));
		fb.put("usergid", u.getString("gid"));
		fb.put("content", content);
		fb.put("contact_way", r.str("contact"));
		fb.put("picture", saveUploads(r, "files/user/u/"));
		fb.put("reply", "");
		fb.put("reply_time", "");
		fb.put("addtime", Store.now());
		store.list("feedback").add(fb);
		return "提交成功";
	}

	public Object FeedBackGet(Req r) {
		JSONObject u = r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>(store.filter("feedback", "usergid", u.getString("gid")));
		// Newest first.
		Collections.reverse(rows);
		return listReply(page(r, rows), "pictureurl", r.url("files/user/u/"));
	}

	public Object GradeGet(Req r) {
		return store.list("grades");
	}

	/** The version the app compares with its own (UpdateManager). */
	public Object APPStart(Req r) {
		JSONObject o = copy(store.obj("app"));
		o.put("url", abs(r, o.getString("url")));
		return o;
	}

	/** The schools of an area (all when no areacode is sent): {list:[{gid,name,areacode}]}. */
	public Object SchoolGet(Req r) {
		String areacode = r.str("areacode");
		JSONArray list = new JSONArray();
		for (Object o : store.list("schools")) {
			JSONObject s = (JSONObject) o;
			if (areacode.length() == 0 || areacode.equals(s.getString("areacode"))) {
				list.add(s);
			}
		}
		return listReply(list);
	}
}
