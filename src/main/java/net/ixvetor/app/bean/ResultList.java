/*
 * Holds one page of items parsed from JSON text, plus a page length for callers to compare
 * against. parse refills the same list each time and getList hands out that list, so a later parse
 * also changes what earlier callers hold.
 */
package net.ixvetor.app.bean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list, fed to loadLvData of the list bases.
 * <p>
 * Reply shape that parse() reads: a JSON array of items, [{...},{...}], being one page of the
 * backend's list (callers hand it the "list" member of the reply, or the whole reply when that is
 * the array). The backend's pages hold PAGE_SIZE (10) items; a page with fewer items is the last
 * one. Empty or null text gives an empty page.
 */
public class ResultList<T> {

	/** The page length of the backend's paged lists. */
	public static final int PAGE_SIZE = 10;

	private final List<T> list = new ArrayList<T>();

	/**
	 * Starts at the backend's page length; setPageSize changes it for this instance only.
	 */
	private int pageSize = PAGE_SIZE;

	public void parse(String data, Class<T> cls) {
		// Cleared first, so a reused instance keeps no items from an earlier page, even when data
		// is blank.
		list.clear();
		if (data == null || data.trim().length() == 0) {
			return;
		}
		List<T> items = JSON.parseArray(data, cls);
		if (items != null) {
			list.addAll(items);
		}
	}

	/**
	 * The items of this page; the same list object every time, so callers may add to it.
	 */
	public List<T> getList() {
		return list;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
