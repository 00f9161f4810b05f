/*
 * Serializable holder of a gid and a name, with no behaviour.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class KnowPoint implements Serializable{

	private static final long serialVersionUID = 1L;
	public String gid;
	public String name;
}
