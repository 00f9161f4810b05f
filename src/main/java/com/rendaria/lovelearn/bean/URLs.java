/*
 * Central table of request paths for the app's web API, all built at class load from a few shared
 * pieces. Almost every endpoint field has three parts: the handler path, an apiname query
 * parameter, and a trailing usergid parameter left open. A caller therefore only appends the
 * user's gid, plus any extra parameters, to get a full query string. Three image endpoints use a
 * prefix with an extra ajax directory instead. A handful of fields hold absolute addresses for
 * file folders and web pages. Every field is public static final, so nothing here can be
 * reassigned after loading.
 */
package com.rendaria.lovelearn.bean;

public class URLs {

	/**
	 * Same handler as BASE_FUNCTIONNANE_URL but one directory deeper under ajax. In this class
	 * only postimglist, postimg and upimglist are built on it, so moving the handler means
	 * changing both prefixes.
	 */
	public final static String BASE_IMG_URL = "ajax/api.ashx?apiname=";
	/**
	 * Relative path with no scheme or host, so the result is only usable once joined to a server
	 * base. The word placed after the equals sign is sent exactly as written, including its case.
	 */
	public final static String BASE_FUNCTIONNANE_URL = "api.ashx?apiname=";
	/**
	 * Ends with an equals sign and is the last piece of every api field, so whatever the caller
	 * appends becomes the usergid value. Appending nothing sends an empty usergid, and any further
	 * parameter must begin with its own ampersand.
	 */
	public final static String BASE_usergid_URL = "&usergid=";
	/**
	 * Built with String.format, a method call, so these three fields are not compile-time
	 * constants and are evaluated when the class initializes. The plain concatenated fields below
	 * are constants, and javac copies their values into every class that reads them, so editing
	 * one of those requires recompiling its users too. The result ends in a slash, ready for a
	 * file name.
	 */
	public final static String book_img_url = String.format("http://files.learnsite.example//%s", "uploadfiles/shipin/");
	/**
	 * Same host prefix as the field above with a different folder; callers get a folder address
	 * ending in a slash.
	 */
	public final static String book_tea_img_url = String.format("http://files.learnsite.example//%s", "uploadfiles/laoshi/");
	/**
	 * A third folder on the same host, built the same way.
	 */
	public final static String book_banner_img_url = String.format("http://files.learnsite.example//%s", "uploadfiles/ggao/");
	
	/**
	 * Absolute page address, unlike the api fields: it carries no usergid suffix and needs no base
	 * to be joined.
	 */
	public final static String share_down_url = "http://portal.learnsite.example/xiazai.html?app=ing";
	public final static String agreement_info_url = "http://portal.learnsite.example/stuxy.html";

	/**
	 * Worked example of the shared pattern: the value is api.ashx?apiname=GetUnitItemOpen&usergid=
	 * and appending a gid of 42 yields api.ashx?apiname=GetUnitItemOpen&usergid=42.
	 */
	public static final String GetUnitItemOpen = BASE_FUNCTIONNANE_URL + "GetUnitItemOpen" + BASE_usergid_URL;
	/**
	 * The field name and the sent name differ in case: the request carries joinclass in lower
	 * case, so match the server by the string value, not by the field name.
	 */
	public static final String JoinClass = BASE_FUNCTIONNANE_URL + "joinclass" + BASE_usergid_URL;// 加入班级

	// 公共接口
	public static final String ProductGet = BASE_FUNCTIONNANE_URL + "ProductGet" + BASE_usergid_URL;// 产品
	/**
	 * Pairs such as FeedBackAdd and FeedBackGet share everything except the apiname word. A typo
	 * in that word still forms a valid query string and targets a different operation without any
	 * error here.
	 */
	public static final String FeedBackAdd = BASE_FUNCTIONNANE_URL + "FeedBackAdd" + BASE_usergid_URL;// 用户反馈
	public static final String FeedBackGet = BASE_FUNCTIONNANE_URL + "FeedBackGet" + BASE_usergid_URL;

	public static final String UserDubListGet = BASE_FUNCTIONNANE_URL + "UserDubListGet" + BASE_usergid_URL;// 对话配音 用户配了哪些对话
	public static final String DubListAllGet = BASE_FUNCTIONNANE_URL + "DubListAllGet" + BASE_usergid_URL;// 对话配音 对话下所有配音
	public static final String DubUserAdd = BASE_FUNCTIONNANE_URL + "DubUserAdd" + BASE_usergid_URL;// 对话配音 用户配音
	public static final String DubGet = BASE_FUNCTIONNANE_URL + "DubGet" + BASE_usergid_URL;// 通用配音
	public static final String DubUserAllGet = BASE_FUNCTIONNANE_URL + "DubUserAllGet" + BASE_usergid_URL;// 对话配音 查看用户对话配音
	public static final String DialogGet = BASE_FUNCTIONNANE_URL + "DialogGet" + BASE_usergid_URL;// 对话配音 查看所有对话
	public static final String DubListOneGet = BASE_FUNCTIONNANE_URL + "DubListOneGet" + BASE_usergid_URL;// 通用配音 单句名称
	public static final String AutoDub = BASE_FUNCTIONNANE_URL + "AutoDub" + BASE_usergid_URL;// 对话配音 用户一键配音
	public static final String UserDialogDubGet = BASE_FUNCTIONNANE_URL + "UserDialogDubGet" + BASE_usergid_URL;// 对话配音 对话列表界面
	public static final String DialogDubAdd = BASE_FUNCTIONNANE_URL + "DialogDubAdd" + BASE_usergid_URL;// 对话配音 提交评论界面
	public static final String DialogDubGet = BASE_FUNCTIONNANE_URL + "DialogDubGet" + BASE_usergid_URL;
	public static final String UserGet = BASE_FUNCTIONNANE_URL + "UserGet" + BASE_usergid_URL;// 用户 老师取学生班级信息
	public static final String ZSDGet = BASE_FUNCTIONNANE_URL + "ZSDGet" + BASE_usergid_URL;// 通用接口 获取知识点
	public static final String QBGet = BASE_FUNCTIONNANE_URL + "QBGet" + BASE_usergid_URL;// 单元测试

	/**
	 * Every field in this block has the same three parts and only the middle word changes, so
	 * adding an endpoint means copying one line and editing that word.
	 */
	public static final String BookGet = BASE_FUNCTIONNANE_URL + "BookGet" + BASE_usergid_URL;// 通用接口 获取所有书的目录
	public static final String PictureGet = BASE_FUNCTIONNANE_URL + "PictureGet" + BASE_usergid_URL;// 用户名接口 用图片名接口 并加入喜爱名称
	public static final String SMSCodeGet = BASE_FUNCTIONNANE_URL + "SMSCodeGet" + BASE_usergid_URL;// 短信验证码 获取短信验证码
	public static final String SchoolGet = BASE_FUNCTIONNANE_URL + "SchoolGet" + BASE_usergid_URL;// 通用接口 获取所有开通学校模块所在数据,对面某个学校下的所有班级
	public static final String UserAdd = BASE_FUNCTIONNANE_URL + "UserAdd" + BASE_usergid_URL;// 用户接口 注册提交数据
	public static final String PushDel = BASE_FUNCTIONNANE_URL + "PushDel" + BASE_usergid_URL;// 通讯资产 消息删除
	public static final String PushAdd = BASE_FUNCTIONNANE_URL + "PushAdd" + BASE_usergid_URL;// 通讯资产 消息发送

	public static final String AccRecAdd = BASE_FUNCTIONNANE_URL + "AccRecAdd" + BASE_usergid_URL;// 完成作业提交录音
	public static final String UWordGet = BASE_FUNCTIONNANE_URL + "UWordGet" + BASE_usergid_URL;// 单词挑战用户已配音列表
	public static final String WordUserADD = BASE_FUNCTIONNANE_URL + "WordUserADD" + BASE_usergid_URL;// 单词配音 闯关记录
	public static final String WordDubGet = BASE_FUNCTIONNANE_URL + "WordDubGet" + BASE_usergid_URL;// 单词配音 列表页面
	public static final String WordDubAdd = BASE_FUNCTIONNANE_URL + "WordDubAdd" + BASE_usergid_URL;// 单词配音 提交配音
	public static final String WordGet = BASE_FUNCTIONNANE_URL + "WordGet" + BASE_usergid_URL;
	public static final String UTeacherGet = BASE_FUNCTIONNANE_URL + "UTeacherGet" + BASE_usergid_URL;// 用户接口 老师开始配对；
	public static final String OrderGet = BASE_FUNCTIONNANE_URL + "OrderGet" + BASE_usergid_URL;// 用户接口 学生看自己的订单；老师看自己的收益；家长看和自己相关的；
	public static final String OrderAdd = BASE_FUNCTIONNANE_URL + "OrderAdd" + BASE_usergid_URL;// 用户接口 已购课程；老师开始配对；
	public static final String GradeGet = BASE_FUNCTIONNANE_URL + "GradeGet" + BASE_usergid_URL;// 用户接口 已购课程；老师年级；
	public static final String PWDGet = BASE_FUNCTIONNANE_URL + "PWDGet" + BASE_usergid_URL;// 用户接口 老师开课设置 忘记密码
	public static final String INGTeacher = BASE_FUNCTIONNANE_URL + "INGTeacher" + BASE_usergid_URL;// 用户接口 老师在线代申请
	public static final String UserTeacherGet = BASE_FUNCTIONNANE_URL + "UserTeacherGet" + BASE_usergid_URL;// 用户接口 取老师
	public static final String UserTeacherUP = BASE_FUNCTIONNANE_URL + "UserTeacherUP" + BASE_usergid_URL;// 用户接口 联系老师，关注老师，取消关注
	public static final String UserTeacherAdd = BASE_FUNCTIONNANE_URL + "UserTeacherAdd" + BASE_usergid_URL;// 用户接口 家长加老师
	public static final String TAccountSel = BASE_FUNCTIONNANE_URL + "TAccountSel" + BASE_usergid_URL;
	public static final String TGidSel = BASE_FUNCTIONNANE_URL + "TGidSel" + BASE_usergid_URL;

	public static final String UserWordDubGet = BASE_FUNCTIONNANE_URL + "UserWordDubGet" + BASE_usergid_URL;// 单词配音 列表页面 已配音
	public static final String AutoDialog = BASE_FUNCTIONNANE_URL + "AutoDialog" + BASE_usergid_URL;// 单元开放接口 点对话标签的时候，如果用户没有对话开放，那么点配音就是依据这个接口
	public static final String UnitNameGet = BASE_FUNCTIONNANE_URL + "UnitNameGet" + BASE_usergid_URL;// 配音首页单元名称
	public static final String UserPWDUp = BASE_FUNCTIONNANE_URL + "UserPWDUp" + BASE_usergid_URL;// 其他接口 用户密码修改
	public static final String ChatAdd = BASE_FUNCTIONNANE_URL + "ChatAdd" + BASE_usergid_URL;// 聊天接口 发送聊天
	public static final String DZAdd = BASE_FUNCTIONNANE_URL + "DZAdd" + BASE_usergid_URL;

	// 幸运卡接口
	public static final String DRGet = BASE_FUNCTIONNANE_URL + "DRGet" + BASE_usergid_URL;// 每日特权

	public static final String SUnitGet = BASE_FUNCTIONNANE_URL + "SUnitGet" + BASE_usergid_URL;// 专属定制

	public static final String UZSDGet = BASE_FUNCTIONNANE_URL + "UZSDGet" + BASE_usergid_URL;// 薄弱知识点

	public static final String APPStart = BASE_FUNCTIONNANE_URL + "APPStart" + BASE_usergid_URL;// 启动信息

	public static final String BuyUnit = BASE_FUNCTIONNANE_URL + "BuyUnit" + BASE_usergid_URL;// 购买单元

	public static final String BuyBook = BASE_FUNCTIONNANE_URL + "BuyBook" + BASE_usergid_URL;// 买书

	/**
	 * Built like every other api field. Any further details must be appended after the usergid
	 * value as extra ampersand parameters, because the usergid parameter comes last.
	 */
	public static final String BuyRMB = BASE_FUNCTIONNANE_URL + "BuyRMB" + BASE_usergid_URL;// 充值

	/**
	 * 连接用户userlogin
	 */
	public static final String UserLogin = BASE_FUNCTIONNANE_URL + "UserLogin" + BASE_usergid_URL;

	/**
	 * From here through DubListView the field name and the apiname word are identical, so the
	 * field name can be used to find the operation on the wire.
	 */
	public static final String UserUp = BASE_FUNCTIONNANE_URL + "UserUp" + BASE_usergid_URL;

	public static final String UnitGet = BASE_FUNCTIONNANE_URL + "UnitGet" + BASE_usergid_URL;

	public static final String UserToUnitAdd = BASE_FUNCTIONNANE_URL + "UserToUnitAdd" + BASE_usergid_URL;

	public static final String OpenUnitXY = BASE_FUNCTIONNANE_URL + "OpenUnitXY" + BASE_usergid_URL;

	public static final String UnitChat = BASE_FUNCTIONNANE_URL + "UnitChat" + BASE_usergid_URL;

	public static final String UserDialogGet = BASE_FUNCTIONNANE_URL + "UserDialogGet" + BASE_usergid_URL;

	public static final String UnitApplyOpen = BASE_FUNCTIONNANE_URL + "UnitApplyOpen" + BASE_usergid_URL;

	public static final String UserRecordListGet = BASE_FUNCTIONNANE_URL + "UserRecordListGet" + BASE_usergid_URL;

	public static final String GetSpeakList = BASE_FUNCTIONNANE_URL + "GetSpeakList" + BASE_usergid_URL;

	public static final String DialogRoleGet = BASE_FUNCTIONNANE_URL + "DialogRoleGet" + BASE_usergid_URL;

	public static final String SpeakToStudent = BASE_FUNCTIONNANE_URL + "SpeakToStudent" + BASE_usergid_URL;

	public static final String UserDubGet = BASE_FUNCTIONNANE_URL + "UserDubGet" + BASE_usergid_URL;

	public static final String StudentUnitGet = BASE_FUNCTIONNANE_URL + "StudentUnitGet" + BASE_usergid_URL;

	public static final String BookConfigureGet = BASE_FUNCTIONNANE_URL + "BookConfigureGet" + BASE_usergid_URL;

	public static final String DubListGet = BASE_FUNCTIONNANE_URL + "DubListGet" + BASE_usergid_URL;

	public static final String DialogListGet = BASE_FUNCTIONNANE_URL + "DialogListGet" + BASE_usergid_URL;

	public static final String DubListView = BASE_FUNCTIONNANE_URL + "DubListView" + BASE_usergid_URL;

	/**
	 * From here on most apiname words are all lower case and match their field names character for
	 * character. The exceptions are getTeaByClassNo, which is mixed case, and the last two fields,
	 * whose names differ from the words they send.
	 */
	public static final String gettwlist = BASE_FUNCTIONNANE_URL + "gettwlist" + BASE_usergid_URL;// 问题列表

	public static final String addtiwen = BASE_FUNCTIONNANE_URL + "addtiwen" + BASE_usergid_URL;

	public static final String searchvideolist = BASE_FUNCTIONNANE_URL + "searchvideolist" + BASE_usergid_URL;// 视频搜索

	public static final String gethuiben = BASE_FUNCTIONNANE_URL + "gethuiben" + BASE_usergid_URL;

	public static final String cishu = BASE_FUNCTIONNANE_URL + "cishu" + BASE_usergid_URL;// 统计词数

	/**
	 * Trace: setpwd followed by a gid of abc gives api.ashx?apiname=setpwd&usergid=abc.
	 */
	public static final String setpwd = BASE_FUNCTIONNANE_URL + "setpwd" + BASE_usergid_URL;// 设置密码

	public static final String getpwd = BASE_FUNCTIONNANE_URL + "getpwd" + BASE_usergid_URL;// 获取密码

	public static final String modifypwd = BASE_FUNCTIONNANE_URL + "modifypwd" + BASE_usergid_URL;

	public static final String getzszd = BASE_FUNCTIONNANE_URL + "getzszd" + BASE_usergid_URL;

	public static final String gettapreaddetail = BASE_FUNCTIONNANE_URL + "gettapreaddetail" + BASE_usergid_URL;

	public static final String checkquanhao = BASE_FUNCTIONNANE_URL + "checkquanhao" + BASE_usergid_URL;

	public static final String gethblist = BASE_FUNCTIONNANE_URL + "gethblist" + BASE_usergid_URL;

	public static final String gettiku = BASE_FUNCTIONNANE_URL + "gettiku" + BASE_usergid_URL;

	public static final String addcomment = BASE_FUNCTIONNANE_URL + "addcomment" + BASE_usergid_URL;

	public static final String addtwhf = BASE_FUNCTIONNANE_URL + "addtwhf" + BASE_usergid_URL;

	public static final String gettwhflist = BASE_FUNCTIONNANE_URL + "gettwhflist" + BASE_usergid_URL;

	public static final String gethyplsp = BASE_FUNCTIONNANE_URL + "gethyplsp" + BASE_usergid_URL;

	public static final String getzsd = BASE_FUNCTIONNANE_URL + "getzsd" + BASE_usergid_URL;

	public static final String getyey = BASE_FUNCTIONNANE_URL + "getyey" + BASE_usergid_URL;

	public static final String addcollectmsjt = BASE_FUNCTIONNANE_URL + "addcollectmsjt" + BASE_usergid_URL;

	public static final String addcollect = BASE_FUNCTIONNANE_URL + "addcollect" + BASE_usergid_URL;

	public static final String cancelcollect = BASE_FUNCTIONNANE_URL + "cancelcollect" + BASE_usergid_URL;

	public static final String getcollectlist = BASE_FUNCTIONNANE_URL + "getcollectlist" + BASE_usergid_URL;

	public static final String getpzsp = BASE_FUNCTIONNANE_URL + "getpzsp" + BASE_usergid_URL;

	public static final String getcommentlist = BASE_FUNCTIONNANE_URL + "getcommentlist" + BASE_usergid_URL;

	public static final String getweikevideolist = BASE_FUNCTIONNANE_URL + "getweikevideolist" + BASE_usergid_URL;

	public static final String getyoukevideolist = BASE_FUNCTIONNANE_URL + "getyoukevideolist" + BASE_usergid_URL;

	public static final String getyplist = BASE_FUNCTIONNANE_URL + "getyplist" + BASE_usergid_URL;

	public static final String getvideodetail = BASE_FUNCTIONNANE_URL + "getvideodetail" + BASE_usergid_URL;

	/**
	 * pwdlogin and UserLogin are separate operations with separate words; this class does not
	 * choose between them.
	 */
	public static final String pwdlogin = BASE_FUNCTIONNANE_URL + "pwdlogin" + BASE_usergid_URL;

	public static final String getrenwu = BASE_FUNCTIONNANE_URL + "getrenwu" + BASE_usergid_URL;

	/**
	 * Built on BASE_IMG_URL, so the value is ajax/api.ashx?apiname=postimglist&usergid=. Joined to
	 * the same base as the other fields, it resolves one directory deeper.
	 */
	public static final String postimglist = BASE_IMG_URL + "postimglist" + BASE_usergid_URL;

	/**
	 * Uses the same ajax prefix as postimglist.
	 */
	public static final String postimg = BASE_IMG_URL + "postimg" + BASE_usergid_URL;

	public static final String addrenwu = BASE_FUNCTIONNANE_URL + "addrenwu" + BASE_usergid_URL;

	public static final String delrenwu = BASE_FUNCTIONNANE_URL + "delrenwu" + BASE_usergid_URL;

	public static final String ddmulu = BASE_FUNCTIONNANE_URL + "ddmulu" + BASE_usergid_URL;

	public static final String getqpypz = BASE_FUNCTIONNANE_URL + "getqpypz" + BASE_usergid_URL;

	public static final String getyouryuanaudiolist = BASE_FUNCTIONNANE_URL + "getyouryuanaudiolist" + BASE_usergid_URL;

	public static final String getlectureroomteacherlist = BASE_FUNCTIONNANE_URL + "getlectureroomteacherlist" + BASE_usergid_URL;

	public static final String getmyteacher = BASE_FUNCTIONNANE_URL + "getmyteacher" + BASE_usergid_URL;

	public static final String delrwsj = BASE_FUNCTIONNANE_URL + "delrwsj" + BASE_usergid_URL;

	public static final String delrwzq = BASE_FUNCTIONNANE_URL + "delrwzq" + BASE_usergid_URL;

	public static final String fenxiang = BASE_FUNCTIONNANE_URL + "fenxiang" + BASE_usergid_URL;

	public static final String getyerynjkm = BASE_FUNCTIONNANE_URL + "getyerynjkm" + BASE_usergid_URL;

	public static final String getyinpin = BASE_FUNCTIONNANE_URL + "getyinpin" + BASE_usergid_URL;

	public static final String getykwknjkm = BASE_FUNCTIONNANE_URL + "getykwknjkm" + BASE_usergid_URL;

	public static final String getyhq = BASE_FUNCTIONNANE_URL + "getyhq" + BASE_usergid_URL;

	/**
	 * The third and last field built on the ajax prefix; the fields around it use the plain
	 * prefix.
	 */
	public static final String upimglist = BASE_IMG_URL + "upimglist" + BASE_usergid_URL;

	public static final String getteachersplist = BASE_FUNCTIONNANE_URL + "getteachersplist" + BASE_usergid_URL;

	public static final String getTeaByClassNo = BASE_FUNCTIONNANE_URL + "getTeaByClassNo" + BASE_usergid_URL;// 根据学员班级号获取老师

	public static final String getmyteachernew = BASE_FUNCTIONNANE_URL + "getmyteachernew" + BASE_usergid_URL;// 获取我的老师集合

	public static final String gettbkt = BASE_FUNCTIONNANE_URL + "gettbkt" + BASE_usergid_URL;// 获取讨论课堂信息

	/**
	 * The sent apiname is getClassDetail with a lower-case g, not the field name GetClassDetail.
	 */
	public static final String GetClassDetail = BASE_FUNCTIONNANE_URL + "getClassDetail" + BASE_usergid_URL;// 获取班级信息
	/**
	 * Field name and apiname are unrelated here: RechargeGet sends getRechargeList, so change the
	 * string, not the field, to target another operation.
	 */
	public static final String RechargeGet = BASE_FUNCTIONNANE_URL + "getRechargeList" + BASE_usergid_URL;// 获取充值的信息
}
