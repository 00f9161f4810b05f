/*
 * Serializable holder of a single gid, declaring no serialVersionUID.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;

public class ListenBook implements Serializable{

	public String gid;
}
