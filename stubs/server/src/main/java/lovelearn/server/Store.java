/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend and
 * its database. The Store holds data.json of the data folder in memory while the server runs
 * (nothing is written back to it) and keeps the files the app uploads under the data folder.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Parses data.json once and hands out its arrays and objects live, so callers add or change
 * entries in place. find and filter scan a collection in stored order and compare fields as
 * strings. A gid joins the prefix, the last eight digits of the clock's milliseconds and a counter
 * that starts at 1001.
 */
public class Store {

	public final File dataDir;
	private final JSONObject root;
	private long gidCounter = 1000;

	public Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		File json = new File(dataDir, "data.json");
		String text = new String(Files.readAllBytes(json.toPath()), "UTF-8");
		root = JSON.parseObject(text, Feature.OrderedField);
	}

	/** A collection of data.json (created empty when absent). */
	public JSONArray list(String name) {
		JSONArray a = root.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			root.put(name, a);
		}
		return a;
	}

	/** A top-level object of data.json (created empty when absent). */
	public JSONObject obj(String name) {
		JSONObject o = root.getJSONObject(name);
		if (o == null) {
			o = new JSONObject(true);
			root.put(name, o);
		}
		return o;
	}

	/** The first entry of a collection whose field equals value, or null. */
	public JSONObject find(String name, String field, String value) {
		if (value == null) {
			return null;
		}
		for (Object o : list(name)) {
			JSONObject e = (JSONObject) o;
			if (value.equals(e.getString(field))) {
				return e;
			}
		}
		return null;
	}

	/** Every entry of a collection whose fields equal the given name/value pairs. */
	public List<JSONObject> filter(String name, String... fieldValues) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : list(name)) {
			JSONObject e = (JSONObject) o;
			boolean ok = true;
			for (int i = 0; i + 1 < fieldValues.length; i += 2) {
				if (!fieldValues[i + 1].equals(e.getString(fieldValues[i]))) {
					ok = false;
					break;
				}
			}
			if (ok) {
				out.add(e);
			}
		}
		return out;
	}

	/** A new gid for a stored entry, unique while the server runs. */
	public synchronized String newGid(String prefix) {
		gidCounter++;
		return prefix + System.currentTimeMillis() % 100000000L + gidCounter;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * Keeps an uploaded file under the data folder in folder (e.g. "files/dub/u/") and returns its
	 * path relative to that folder.
	 */
	public String saveUpload(String folder, Req.Upload up) throws IOException {
		File dir = new File(dataDir, folder);
		dir.mkdirs();
		String ext = "";
		int dot = up.fileName == null ? -1 : up.fileName.lastIndexOf('.');
		if (dot >= 0) {
			ext = up.fileName.substring(dot);
		}
		String name = newGid("f") + ext;
		OutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(up.bytes);
		} finally {
			out.close();
		}
		return name;
	}
}
