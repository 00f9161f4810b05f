/*
 * Unit name with its list of dialogs and a selection flag. The three helpers read the first dialog
 * and fall back to null or an empty string when there is none.
 */
package com.rendaria.lovelearn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音首页0203 获取单元名称
 * 
 * 
 */
public class UnitName implements Serializable {

	private static final long serialVersionUID = 1L;


	public String gid;
	public int sort;
	public String name;
	public List<UnitDialog> Dialog;
	public boolean isSelect = false;
	
	
	public UnitName(){
		Dialog = new ArrayList<UnitName.UnitDialog>();
	}
	

	/**
	 * 获取第一个对话
	 * 
	 * @return UnitDialog对象
	 */
	public UnitDialog getUnitDialog() {
		// Returns null both when Dialog is null and when it is empty, so callers need one check.
		if (Dialog != null && Dialog.size() > 0)
			return Dialog.get(0);
		else
			return null;
	}

	/**
	 * 获取第一个对话id
	 * 
	 * @return 第一个对话的id
	 */
	public String getUnitDialogId() {
		// Gives an empty string, not null, when no first dialog exists.
		if (getUnitDialog() != null)
			return Dialog.get(0).gid;
		else
			return "";

	}

	/**
	 * 
	 * 获取第一个对话名称
	 * 
	 * @return 第一个对话的名称
	 */
	public String getUnitDialogName() {
		if (getUnitDialog() != null)
			return Dialog.get(0).name;
		else
			return "";
	}

	/**
	 * 对话
	 * 
	 * 
	 */
	public class UnitDialog implements Serializable {
		public String gid;
		public String name;
	}
}
