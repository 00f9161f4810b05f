/*
 * Puts dub records for dialog d101 straight into the LoveLearnServer store, so screens that load
 * teams or dialog dubs find them. Each method builds an order-keeping JSONObject, adds it to the
 * store's list and returns that same object. Tests can later read the returned object to see
 * changes the server made to it.
 */
package com.rendaria.lovelearn.ui.dub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lovelearn.server.LoveLearnServer;

/** Test data of the dub screens' tests: stored dubs, and a test's own call to a test api. */
public class DubSeed {

	/** A team of dialog d101 in which user 10002 dubbed role r1; role r2 is open. */
	public static JSONObject team() {
		// Team tm1 by user 10002, type 1, with no likes.
		return team("tm1", "10002", "1", 0);
	}

	/** A dub of dialog d101 (type 1 team, 2 own dub) in which the user recorded role r1's lines. */
	public static JSONObject team(String gid, String usergid, String type, int likes) {
		JSONObject m = new JSONObject(true);
		// The member gid is the team gid with tu in front, so tm1 gives tutm1.
		m.put("gid", "tu" + gid);
		m.put("usergid", usergid);
		m.put("drgid", "r1");
		m.put("path", "d101.mp3");
		// Two back-to-back timed lines: l1012 from 0 s to 2 s and l1014 from 2 s to 4 s.
		m.put("srt", "[{\"dlgid\":\"l1012\",\"start_time\":\"00:00:00,000\",\"end_time\":\"00:00:02,000\"},"
				+ "{\"dlgid\":\"l1014\",\"start_time\":\"00:00:02,000\",\"end_time\":\"00:00:04,000\"}]");
		JSONObject t = new JSONObject(true);
		t.put("gid", gid);
		t.put("dlgid", "d101");
		t.put("type", type);
		t.put("usergid", usergid);
		// dz is the like counter that the like test waits on; likes starts as an empty array.
		t.put("dz", likes);
		t.put("page_view", 0);
		t.put("likes", new JSONArray());
		JSONArray members = new JSONArray();
		members.add(m);
		t.put("members", members);
		t.put("addtime", "2016-09-01 08:00:00");
		LoveLearnServer.store().list("teams").add(t);
		return t;
	}

	/** A dialog dub (for the teacher) of role r1 of dialog d101 in unit u101 by the user. */
	public static JSONObject dialogDub(String usergid) {
		JSONObject d = new JSONObject(true);
		d.put("gid", "dd1");
		d.put("usergid", usergid);
		d.put("unitgid", "u101");
		d.put("dlgid", "d101");
		d.put("drgid", "r1");
		d.put("srt", "[{\"dlgid\":\"l1012\",\"start_time\":\"00:00:00,000\",\"end_time\":\"00:00:02,000\"},"
				+ "{\"dlgid\":\"l1014\",\"start_time\":\"00:00:02,000\",\"end_time\":\"00:00:04,000\"}]");
		d.put("path", "d101.mp3");
		d.put("addtime", "2016-09-01 08:00:00");
		LoveLearnServer.store().list("dialogDubs").add(d);
		return d;
	}
}
