package com.rendaria.lovelearn.ui.pay;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A test's own call to one of the backend replacement's test apis (TestSetRmb, TestAddCard). */
public class ServerTestApi {

	public static String call(String apiname, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lovelearn.server")
				+ "api.ashx?apiname=" + apiname + "&usergid=").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			reply.write(b, 0, n);
		}
		in.close();
		String text = reply.toString("UTF-8");
		assertTrue(text, text.contains("\"result\":200"));
		return text;
	}
}
