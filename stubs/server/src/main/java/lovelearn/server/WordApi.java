/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Word calls: a word group's words (locked until learned), one word, the user's word
 * recordings, learned words, the picture choices of the word exam, and the learning records of
 * units (UserToUnitAdd).
 */
package lovelearn.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class WordApi extends DubApi {

	public WordApi(Store store) {
		super(store);
	}

	protected JSONObject word(String wordgid) {
		JSONObject w = store.find("words", "gid", wordgid);
		if (w == null) {
			throw ApiError.fail("单词不存在");
		}
		return w;
	}

	protected boolean learned(JSONObject user, String wordgid) {
		return user != null
				&& !store.filter("wordLearned", "usergid", user.getString("gid"), "wordgid", wordgid).isEmpty();
	}

	/** The words of a word group: {wpictureurl, Word:[WordUnit]}; islock 1 once learned. */
	public Object UWordGet(Req r) {
		JSONObject user = r.optUser();
		JSONArray words = new JSONArray();
		for (JSONObject w : store.filter("words", "pointgid", r.str("gid"))) {
			JSONObject e = copy(w);
			e.put("islock", learned(user, w.getString("gid")) ? 1 : 0);
			words.add(e);
		}
		JSONObject o = new JSONObject(true);
		o.put("wpictureurl", r.url("files/word/"));
		o.put("Word", words);
		return o;
	}

	/** One word (WordUnit) with wpictureurl; paths are relative to files/word/. */
	public Object WordGet(Req r) {
		JSONObject w = copy(word(r.str("wordgid")));
		w.put("wpictureurl", r.url("files/word/"));
		w.put("wordurl", r.url("files/word/"));
		w.put("islock", learned(r.optUser(), w.getString("gid")) ? 1 : 0);
		return w;
	}

	/** The user's recording of a word's example (file part); kept as the word's latest. */
	public Object WordDubAdd(Req r) throws IOException {
		JSONObject user = r.user();
		word(r.str("wordgid"));
		if (r.uploads.isEmpty()) {
			throw ApiError.fail("请先录音");
		}
		JSONObject d = new JSONObject(true);
		d.put("gid", store.newGid("wd"));
		d.put("usergid", user.getString("gid"));
		d.put("unitgid", r.str("unitgid"));
		d.put("wordgid", r.str("wordgid"));
		d.put("path", "u/" + store.saveUpload("files/dub/u/", r.uploads.get(0)));
		d.put("addtime", Store.now());
		store.list("wordDubs").add(d);
		return d.getString("gid");
	}

	/** A word learned (the word challenge passed). */
	public Object WordUserADD(Req r) {
		JSONObject user = r.user();
		String wordgid = r.str("wordgid");
		word(wordgid);
		if (!learned(user, wordgid)) {
			JSONObject rec = new JSONObject(true);
			rec.put("usergid", user.getString("gid"));
			rec.put("wordgid", wordgid);
			rec.put("addtime", Store.now());
			store.list("wordLearned").add(rec);
		}
		return "ok";
	}

	/**
	 * A learning record of a unit: type 1 a word, 2 a knowledge point (gid), 3 the unit test;
	 * allnum questions, truenum right.
	 */
	public Object UserToUnitAdd(Req r) {
		JSONObject user = r.user();
		String unitgid = r.need("unitgid", "缺少单元");
		JSONObject rec = new JSONObject(true);
		rec.put("usergid", user.getString("gid"));
		rec.put("unitgid", unitgid);
		rec.put("type", r.str("type"));
		rec.put("gid", r.str("gid"));
		rec.put("allnum", r.str("allnum"));
		rec.put("truenum", r.str("truenum"));
		rec.put("addtime", Store.now());
		store.list("learnRecords").add(rec);
		return "ok";
	}

	/** Picture choices for a word: the pictures of other words, {pictureurl, list:[WordImg]}. */
	public Object PictureGet(Req r) {
		String name = r.str("name");
		JSONArray list = new JSONArray();
		for (Object o : store.list("words")) {
			JSONObject w = (JSONObject) o;
			if (!w.getString("en_name").equalsIgnoreCase(name) && list.size() < 3) {
				JSONObject e = new JSONObject(true);
				e.put("picture", w.getString("picture"));
				e.put("en_name", w.getString("en_name"));
				e.put("cn_name", w.getString("cn_name"));
				e.put("isResult", 0);
				list.add(e);
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("pictureurl", r.url("files/word/"));
		o.put("list", list);
		return o;
	}

	/** The user's latest recording of a word as RecordDialog JSON text, "" when none. */
	protected String wordRecord(String usergid, String wordgid) {
		JSONObject last = null;
		for (JSONObject d : store.filter("wordDubs", "usergid", usergid, "wordgid", wordgid)) {
			last = d;
		}
		if (last == null) {
			return "";
		}
		JSONObject rec = new JSONObject(true);
		rec.put("gid", last.getString("gid"));
		rec.put("lstatus", "1");
		rec.put("path", last.getString("path"));
		rec.put("addtime", last.getString("addtime"));
		return rec.toJSONString();
	}

	/** The words of a unit with the user's recordings: {list:[MineWord]}. */
	public Object WordDubGet(Req r) {
		JSONObject user = r.user();
		return listReply(unitWords(user.getString("gid"), r.str("unitgid")));
	}

	protected JSONArray unitWords(String usergid, String unitgid) {
		JSONArray list = new JSONArray();
		for (JSONObject w : store.filter("words", "unitgid", unitgid)) {
			JSONObject e = new JSONObject(true);
			e.put("gid", w.getString("gid"));
			e.put("unitgid", unitgid);
			e.put("en_name", w.getString("en_name"));
			e.put("cn_name", w.getString("cn_name"));
			e.put("en_audio", w.getString("en_audio"));
			e.put("picture", w.getString("picture"));
			e.put("explain", w.getString("en_demo"));
			e.put("record", wordRecord(usergid, w.getString("gid")));
			list.add(e);
		}
		return list;
	}
}
