/*
 * Part of the LoveLearn backend replacement (stubs/server): it stands for the app's backend.
 * Picture-book calls: the book list (bought or free), a book's page data (DES-encrypted as the
 * app's DesUtils reads it: the user's loginid as the key when logged in), and reading-time
 * records.
 */
package lovelearn.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BookApi extends TeacherApi {

	/** The key of DesUtils' one-argument forms. */
	static final String DES_DEFAULT_KEY = "lovelearn";

	public BookApi(Store store) {
		super(store);
	}

	/** The books (BookInfo), buy 1 for a book the user bought: {pictureurl, list}. */
	public Object BookGet(Req r) {
		JSONObject user = r.optUser();
		JSONArray list = new JSONArray();
		for (Object o : store.list("books")) {
			JSONObject b = (JSONObject) o;
			JSONObject e = new JSONObject(true);
			e.put("gid", b.getString("gid"));
			e.put("name", b.getString("name"));
			e.put("picture", b.getString("picture"));
			e.put("url", r.url("files/book"));
			e.put("path", b.getString("path"));
			e.put("free_path", b.getString("free_path"));
			e.put("zip_path", b.getString("zip_path"));
			e.put("rmb", b.getString("rmb"));
			e.put("buy", user != null && !store.filter("purchases", "usergid", user.getString("gid"), "kind", "book",
					"gid", b.getString("gid")).isEmpty() ? 1 : 0);
			list.add(e);
		}
		return listReply(list, "pictureurl", r.url("files/book/"));
	}

	/**
	 * The page data of a book ([BookPage]) in the reply {"result":200,"data":[...]}, the whole
	 * reply DES-encrypted.
	 */
	public Object BookConfigureGet(Req r) {
		JSONObject book = store.find("books", "gid", r.str("bookgid"));
		JSONObject reply = new JSONObject(true);
		if (book == null) {
			reply.put("result", 400);
			reply.put("data", "绘本不存在");
		} else {
			JSONArray pages = new JSONArray();
			for (Object o : book.getJSONArray("pages")) {
				JSONObject p = copy((JSONObject) o);
				p.put("url", r.url("files/book/" + book.getString("zip_path") + "/"));
				pages.add(p);
			}
			reply.put("result", 200);
			reply.put("data", pages);
		}
		JSONObject user = r.optUser();
		String key = user == null ? DES_DEFAULT_KEY : user.getString("loginid");
		return new LoveLearnServer.RawReply(encryptDES(key,
				JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)));
	}

	/** DES/ECB/PKCS5Padding, key: the first 8 UTF-8 bytes padded with '0', Base64 text. */
	static String encryptDES(String key, String data) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			byte[] src = (key == null ? "" : key).getBytes(utf8);
			byte[] k = new byte[8];
			for (int i = 0; i < 8; i++) {
				k[i] = i < src.length ? src[i] : (byte) '0';
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(utf8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Time spent in a book, video or lesson (type 3-5); kept for a logged-in user. */
	public Object AccRecAdd(Req r) {
		JSONObject user = r.optUser();
		if (user != null) {
			JSONObject rec = new JSONObject(true);
			rec.put("usergid", user.getString("gid"));
			rec.put("type", r.str("type"));
			rec.put("gid", r.str("gid"));
			rec.put("starttime", r.str("starttime"));
			rec.put("endtime", r.str("endtime"));
			store.list("accRecords").add(rec);
		}
		return "ok";
	}
}
