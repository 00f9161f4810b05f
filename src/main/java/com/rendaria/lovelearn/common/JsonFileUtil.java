/*
 * A pair of file helpers: writerJsonToFile writes BookPage lists with fastjson as UTF-8, and
 * readerFileToJson reads the whole file back and parses it into a new ArrayList. I/O and parse
 * errors reach the caller; only a missing file is turned into null.
 */
package com.rendaria.lovelearn.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.rendaria.lovelearn.bean.BookPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a book's page list as a JSON file beside the book, so it opens without the network.
 */
public class JsonFileUtil {

	/**
	 * Returns the pages saved at path, or null when there is no such file.
	 */
	public static ArrayList<BookPage> readerFileToJson(String path)
			throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// Reads in 8 KB chunks until the end of the stream, since the whole text is needed
			// before parsing.
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			List<BookPage> list = JSON.parseArray(bytes.toString("UTF-8"),
					BookPage.class);
			// Copied into an ArrayList because the method returns ArrayList, whatever list type
			// fastjson gives back.
			return list == null ? null : new ArrayList<BookPage>(list);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the pages to path as JSON, replacing any earlier file. Only the beans' fields are
	 * written: their computed getters (paths, page index) are left out.
	 */
	public static void writerJsonToFile(List<BookPage> list, String path)
			throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(JSON.toJSONString(list,
					SerializerFeature.IgnoreNonFieldGetter).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
