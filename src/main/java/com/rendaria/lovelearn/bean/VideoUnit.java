/*
 * Unit of video parts; the list starts empty rather than null.
 */
package com.rendaria.lovelearn.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoUnit {
	public String unit;
	public String umcheng;
	public String fwq;
	public List<VideoPart> list = new ArrayList<VideoPart>();
}
