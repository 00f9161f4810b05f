/*
 * Plain holder that fastjson fills from a backend reply; OK() tests the result code for success.
 */
package net.ixvetor.app.bean;

/**
 * The backend's reply {"result":code,"data":...}. When data is a JSON object or array, fastjson
 * gives its JSON text; failure replies carry their message text in data.
 */
public class Result {

	public int result;

	public String data;

	/**
	 * True for the success code 200.
	 */
	public boolean OK() {
		return result == 200;
	}
}
