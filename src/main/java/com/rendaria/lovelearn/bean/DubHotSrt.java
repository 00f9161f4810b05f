/*
 * Serializable record pairing gid, drgid and url with a list of DubSrt lines that starts empty
 * rather than null.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话配音
 */
public class DubHotSrt implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;
	public String drgid;
	public String url;

	public List<DubSrt> DubUserList = new ArrayList<DubSrt>();

}
