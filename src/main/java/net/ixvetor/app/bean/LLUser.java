/*
 * Serializable user-account record made only of public String fields and no methods, so callers
 * read and write the fields directly and every value, numeric or date-like ones included, is held
 * as text.
 */
package net.ixvetor.app.bean;

import java.io.Serializable;

public class LLUser implements Serializable {

	/**
	 * Fixed id lets Java serialization accept streams written by other builds of this class unless
	 * its fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	public String gid;
	public String loginid;
	public String rmb;
	public String cash;
	public String card_no;
	public String name;
	public String sex;
	public String mobile;
	public String teacherhead;
	public String school;
	public String classID;
	public String teacher;
	public String schoolgid;
	public String tgid;
	public String address;
	public String rmbpwd;
	public String qx;
	public String grade;
	public String banji;
	public String t_age;
	public String signature;
	public String addtime;
	public String date_birth;
	public String nickname;
	public String picture;
	public String bank;
	public String bank_name;
	public String nianji;
	public String unit_name;
	public String areacode;
	
}
