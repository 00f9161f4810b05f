/*
 * Recording record with a gid, status and path, a DubLevelSrt list that starts empty, and an
 * isPlay flag for playback state.
 */
package com.rendaria.lovelearn.bean;

import java.util.ArrayList;

/***********************************
 * 
 * desrcption:录音
 * 
 **********************************/

public class RecordDialog
{
	public String gid;
	public String lstatus;
	public String path;
	
	public ArrayList<DubLevelSrt> DubUserList = new ArrayList<>();
	//控制播放
	public boolean isPlay;
}
