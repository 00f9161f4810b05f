/*
 * Builds the app's screen transitions. Most helpers create an explicit Intent for one Activity,
 * attach the caller's values as extras under fixed string keys, and start it from an Activity or a
 * support Fragment. Some start with startActivityForResult and one of the request codes declared
 * first, so the caller's onActivityResult can tell which screen returned. Several log a Umeng
 * event before starting. The rest start or stop the music and sound services, clear caches on a
 * worker thread and report through a main-thread Handler, open ShareSDK share panels, show dialogs
 * and size book thumbnails. No state is kept and every member is static.
 */
package com.rendaria.lovelearn.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.bean.DubUnitItem;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.dialog.PrizeDialogActivity;
import com.rendaria.lovelearn.receiver.BgMusicService;
import com.rendaria.lovelearn.receiver.BtnAudioService;
import com.rendaria.lovelearn.ui.LLCityActivity;
import com.rendaria.lovelearn.ui.MineActivity;
import com.rendaria.lovelearn.ui.MineFeeBackActivity;
import com.rendaria.lovelearn.ui.MineHistoryActivity;
import com.rendaria.lovelearn.ui.MineMessageActivity;
import com.rendaria.lovelearn.ui.MineOrderActivity;
import com.rendaria.lovelearn.ui.MineTeaActivity;
import com.rendaria.lovelearn.ui.MineVoucherActivity;
import com.rendaria.lovelearn.ui.NurseryListActivity;
import com.rendaria.lovelearn.ui.NurserySchoolActivity;
import com.rendaria.lovelearn.ui.PictureBookDetailActivity;
import com.rendaria.lovelearn.ui.SearchActivity;
import com.rendaria.lovelearn.ui.TeacherClassActivity;
import com.rendaria.lovelearn.ui.TeacherClassDetailsActivty;
import com.rendaria.lovelearn.ui.TinyDetailsActivty;
import com.rendaria.lovelearn.ui.book.BookListActivity;
import com.rendaria.lovelearn.ui.book.BookReadActivity;
import com.rendaria.lovelearn.ui.dub.DubFilePathUtils;
import com.rendaria.lovelearn.ui.dub.DubLevelListActivity;
import com.rendaria.lovelearn.ui.dub.DubListActivity;
import com.rendaria.lovelearn.ui.dub.DubStartActivity;
import com.rendaria.lovelearn.ui.dub.DubUnitActivity;
import com.rendaria.lovelearn.ui.dub.MineDubActivity;
import com.rendaria.lovelearn.ui.dub.dialog.DubArticleActivity;
import com.rendaria.lovelearn.ui.dub.dialog.DubJoinActivity;
import com.rendaria.lovelearn.ui.dub.dialog.DubLearnActivity;
import com.rendaria.lovelearn.ui.dub.dialog.DubUploadActivity;
import com.rendaria.lovelearn.ui.dub.enco.EnglishCornerActivity;
import com.rendaria.lovelearn.ui.dub.enco.EveryDubActivity;
import com.rendaria.lovelearn.ui.dub.enco.MineECActivity;
import com.rendaria.lovelearn.ui.dub.enco.TeamLevelDetailsActivity;
import com.rendaria.lovelearn.ui.exam.ExamDetailActivity;
import com.rendaria.lovelearn.ui.knowpoint.KnowPointDetailActivity;
import com.rendaria.lovelearn.ui.login.ChangePasswordActivity;
import com.rendaria.lovelearn.ui.login.CommonWebActivity;
import com.rendaria.lovelearn.ui.login.FeedbackActivity;
import com.rendaria.lovelearn.ui.login.FogetPassWordActivity;
import com.rendaria.lovelearn.ui.login.LoginActivity;
import com.rendaria.lovelearn.ui.login.SetActivity;
import com.rendaria.lovelearn.ui.login.UserInfoActivity;
import com.rendaria.lovelearn.ui.newmain.MainActivity;
import com.rendaria.lovelearn.ui.newmain.MapStudyActivity;
import com.rendaria.lovelearn.ui.pay.BarcodeViewActivty;
import com.rendaria.lovelearn.ui.pay.PayWayActivity;
import com.rendaria.lovelearn.ui.teacher.AddTeacherActivity;
import com.rendaria.lovelearn.ui.teacher.SearchTeacherActivity;
import com.rendaria.lovelearn.ui.teacher.SearchTeacherDialogActivity;
import com.rendaria.lovelearn.ui.teacher.TeaDubArticleActivity;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;
import com.rendaria.lovelearn.ui.word.MineWordActivity;
import com.rendaria.lovelearn.ui.word.WordActivity;
import com.rendaria.lovelearn.ui.word.WordExamActivity;
import com.rendaria.lovelearn.ui.word.WordStartActivity;

import java.util.ArrayList;

import net.ixvetor.app.common.BaseUIHelper;
import net.ixvetor.app.common.FileUtils;
import net.ixvetor.app.dialog.SimpleAlertDialog;
import net.ixvetor.app.widget.LoadingDialog;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper extends BaseUIHelper {

  /***********************************
   * 软件内部跳转code
   ************************************/
  public static final int REQUEST_LOGIN = 32; // 登录请求
  /**
   * Request codes come back unchanged as the first argument of the starting screen's
   * onActivityResult, so each must stay distinct from any other code the calling screens compare
   * against there.
   */
  public static final int REQUEST_REGITER = 33; // 注册请求
  public static final int REQUEST_SET = 34; // 设置请求
  public static final int REQUEST_USERINFO = 35;
  public static final int REQUEST_BOOKRRAD = 36;
  public static final int REQUEST_MAINPAY = 37;
  /**
   * Both showBarcodeView and showPayWay start their screens with this code. A caller that sees 38
   * in onActivityResult learns only that one of those two screens returned, and must tell them
   * apart by the result data.
   */
  public static final int REQUEST_CAPTURE = 38;

  public static final int REQUEST_MINEVOUCHER = 39;
  public static final int REQUEST_CITY = 40;
  public static final int REQUEST_NURSERY = 41;

  public static final int REQUEST_BOOKLIST = 48;  //编辑课本列表

  //设置
  public static void showSetForResult(Fragment f) {
    // Fragment.startActivityForResult delivers the result to this fragment's own onActivityResult
    // with REQUEST_SET. The fragment must be attached, because its activity supplies the package
    // for the explicit intent.
    Intent intent = new Intent(f.getActivity(), SetActivity.class);
    f.startActivityForResult(intent, REQUEST_SET);
  }

  //英语角
  public static void showEnglishCorner(Activity activity) {
    Intent intent = new Intent(activity, EnglishCornerActivity.class);
    activity.startActivity(intent);
  }

  //等级详情
  public static void showTeamLevelDetails(Activity activity, String userDubId, String explain, ArrayList<TeamDialog> DubUser) {
    // The screen gets everything it shows from the extras: the user dub id, the explanation text
    // and the team list.
    Intent intent = new Intent(activity, TeamLevelDetailsActivity.class);
    intent.putExtra("userDubId", userDubId);
    intent.putExtra("explain", explain);
    // ArrayList has no dedicated putExtra overload, so the list goes in through putExtra(String,
    // Serializable). Every TeamDialog element must be serializable when the intent is marshalled,
    // and the receiver reads back a rebuilt list, not this instance.
    intent.putExtra("DubUser", DubUser);
    activity.startActivity(intent);
  }

  /**
   * 选择城市
   */
  public static void showLLCityActivitytForResult(Activity activity) {
    Intent intent = new Intent(activity, LLCityActivity.class);
    // The chosen city, if any, returns to the activity's onActivityResult under REQUEST_CITY, so
    // the caller must handle that code.
    activity.startActivityForResult(intent, REQUEST_CITY);
  }

  /**
   * 配音身份选择
   */
  public static void showDubJoin(Activity activity, int dubType, String roleDubId, String userDubId, String dialogId, String articleName, String explain) {
    // Each argument travels under a key equal to its parameter name, and a receiver must use the
    // same strings. A null String is stored as a null extra, not skipped, so the receiver sees the
    // key present with a null value.
    Intent intent = new Intent(activity, DubJoinActivity.class);
    intent.putExtra("dubType", dubType);
    intent.putExtra("roleDubId", roleDubId);
    intent.putExtra("userDubId", userDubId);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain", explain);
    activity.startActivity(intent);
  }

   /**
   * 编辑课本列表
   */
  public static void showBookList(Activity activity) {
    Intent intent = new Intent(activity, BookListActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 我的英语角
   */
  public static void showMineEC(Activity activity, String dialogId, String articleName, String explain) {
    Intent intent = new Intent(activity, MineECActivity.class);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain", explain);
    activity.startActivity(intent);
  }


  //课程详情
  public static void showKnowPointDetail(Activity activity, String unitGid, String knowGid, int sort, String dgMpUrl) {
    // sort is stored as an int extra, and a receiver reading it with getIntExtra must supply its
    // own default for the case where the key is absent.
    Intent intent = new Intent(activity, KnowPointDetailActivity.class);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("knowGid", knowGid);
    intent.putExtra("sort", sort);
    intent.putExtra("dgMpUrl", dgMpUrl);
    activity.startActivity(intent);
  }

  /**
   * Carries the unit and dialog ids, four display texts (unit name, article name, explain, target)
   * and finishNum, which here is passed as a String. sort is the only int extra.
   */
  public static void showDubStart(Activity activity, String unitGid, String dialogId, String unitName, String articleName, String explain, String target, String finishNum, int sort) {
    Intent intent = new Intent(activity, DubStartActivity.class);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("unitName", unitName);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain", explain);
    intent.putExtra("target", target);
    intent.putExtra("finishNum", finishNum);
    intent.putExtra("sort", sort);
    activity.startActivity(intent);
  }


  /**
   * The key is spelled "poitGid" as written, so a receiver reading "pointGid" would get null.
   */
  public static void showWordStart(Activity activity, String unitGid, String poitGid, int sort) {
    Intent intent = new Intent(activity, WordStartActivity.class);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("poitGid", poitGid);
    intent.putExtra("sort", sort);
    activity.startActivity(intent);
  }

  /**
   * Only the unit id and its sort position are passed. The exam screen gets nothing else from this
   * helper.
   */
  public static void showExamDetail(Activity activity, String unitGid, int sort) {
    Intent intent = new Intent(activity, ExamDetailActivity.class);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("sort", sort);
    activity.startActivity(intent);
  }

  //添加老师搜索
  public static void showSearchTeacher(Activity activity, int addTeaType) {
    // addTeaType is handed on as an int under the same key used by
    // showSearchTeacherDialogActivity.
    Intent intent = new Intent(activity, SearchTeacherActivity.class);
    intent.putExtra("addTeaType", addTeaType);
    activity.startActivity(intent);
  }

  public static void showSearchTeacherDialogActivity(Activity activity,int addTeaType) {
    // Sends the same single extra as showSearchTeacher and differs only in the target class.
    Intent intent = new Intent(activity, SearchTeacherDialogActivity.class);
    intent.putExtra("addTeaType", addTeaType);
    activity.startActivity(intent);
  }

  public static void showTeaTask(Activity activity) {
    Intent intent = new Intent(activity, TeaTaskActivity.class);
    activity.startActivity(intent);
  }

  public static void showBarcodeView(Activity activity) {
    Intent intent = new Intent(activity, BarcodeViewActivty.class);
    // Started for result so the caller can read what the scan screen returns; see REQUEST_CAPTURE
    // for the shared code.
    activity.startActivityForResult(intent, REQUEST_CAPTURE);
  }

  public static void showMapStudy(Activity activity, GradeHomeUnit mCurUnit, HomePart part) {
    Intent intent = new Intent(activity, MapStudyActivity.class);
    // Every value is read from mCurUnit and part at call time, so both must be non-null. The
    // purchase flag, unit id, price and unit name come from the unit. The article id, name,
    // explain, target and finishNum come from the part.
    intent.putExtra("isBuy", mCurUnit.isBuy());
    intent.putExtra("unitGid", mCurUnit.gid);
    intent.putExtra("articleId", part.gid);
    intent.putExtra("unitPrice", mCurUnit.rmb);
    intent.putExtra("unitName", mCurUnit.name);
    intent.putExtra("articleName", part.name);
    intent.putExtra("explain", part.explain);
    intent.putExtra("target", part.target);
    intent.putExtra("finishNum", part.num);
    activity.startActivity(intent);
  }


  public static void showPayWay(Activity activity, String gid, String price, String unitName, String articleName, String explain, String target) {
    // The six Strings pass through unchanged. The price travels as text, so any number formatting
    // is up to the caller.
    Intent intent = new Intent(activity, PayWayActivity.class);
    intent.putExtra("gid", gid);
    intent.putExtra("price", price);
    intent.putExtra("unitName", unitName);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain", explain);
    intent.putExtra("target", target);
    // The payment outcome reaches the caller's onActivityResult under REQUEST_CAPTURE, the same
    // code used by the barcode screen.
    activity.startActivityForResult(intent, REQUEST_CAPTURE);
  }

  /**
   * 登录后首页
   */
  public static void showMainActivity(Activity activity) {
    Intent intent = new Intent(activity, MainActivity.class);
    activity.startActivity(intent);
    // overridePendingTransition applies only to the transition just requested, so it must follow
    // startActivity directly. The current activity is not finished, so it stays on the back stack
    // under MainActivity.
    activity.overridePendingTransition(R.anim.magnify_fade_in, R.anim.magnify_fade_out);
  }

  /**
   * 个人中心
   */
  public static void showMine(Activity activity) {
    Intent intent = new Intent(activity, MineActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 增加老师
   */
  public static void showAddTeacher(Activity activity) {
    Intent intent = new Intent(activity, AddTeacherActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 我的老师
   */
  public static void showMineTea(Activity activity) {
    Intent intent = new Intent(activity, MineTeaActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 登陆接口
   */
  public static void showLoginForResult(Activity activity) {
    Intent intent = new Intent(activity, LoginActivity.class);
    // The login result arrives in this activity's onActivityResult with REQUEST_LOGIN. The
    // Fragment overload below routes it to the fragment instead.
    activity.startActivityForResult(intent, REQUEST_LOGIN);
  }

  /**
   * 登陆接口
   */
  public static void showLoginForResult(Fragment f) {
    Intent intent = new Intent(f.getActivity(), LoginActivity.class);
    // Passing through the fragment makes the fragment's onActivityResult receive REQUEST_LOGIN,
    // not just the host activity's.
    f.startActivityForResult(intent, REQUEST_LOGIN);
  }

  /**
   * 忘记密码
   */
  public static void showFogetPassWord(Activity activity) {
    Intent intent = new Intent(activity, FogetPassWordActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 个人信息
   */
  public static void showUserInfo(Activity activity) {
    // This Activity overload starts the profile screen without a request code. Only the Fragment
    // overload gets a result back.
    Intent intent = new Intent(activity, UserInfoActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 更改密码
   */
  public static void showChangePasswordActivity(Activity activity) {
    Intent intent = new Intent(activity, ChangePasswordActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 名师讲堂
   */
  public static void showTeacherClassActivity(Activity activity) {
    Intent intent = new Intent(activity, TeacherClassActivity.class);
    activity.startActivity(intent);
  }


  /**
   * 首页老师视频详情
   */
  public static void showTeacherClassDetailsActivty(Activity activity,String gid,String content,String teaImg) {
    // The analytics event is sent before the intent is built, so it is counted even if starting
    // the screen then fails.
    MobclickAgent.onEvent(activity, "intoMSJTPlay");
    Intent intent = new Intent(activity, TeacherClassDetailsActivty.class);
    intent.putExtra("gid",gid);
    intent.putExtra("content",content);
    intent.putExtra("teaImg",teaImg);
    activity.startActivity(intent);
  }

  /**
   * 首页老师视频详情
   */
  public static void showTeacherClassDetailsActivty(Fragment f,String gid,String content,String teaImg) {
    MobclickAgent.onEvent(f.getActivity(), "intoMSJTPlay");
    // Same extras and event as the Activity overload, but started through the fragment, with no
    // result expected.
    Intent intent = new Intent(f.getActivity(), TeacherClassDetailsActivty.class);
    intent.putExtra("gid",gid);
    intent.putExtra("content",content);
    intent.putExtra("teaImg",teaImg);
    f.startActivity(intent);
  }

  /**
   * 首页微课详情
   */
  public static void showTinyDetailsActivty(Fragment f,int isTinyOrEx,String gid) {
    // Chooses the analytics event: isTinyOrEx 1 logs "intoYouKePlay", and any other value, such as
    // 0 or 2, logs "intoWeiKePlay". The same int is also forwarded as an extra.
    String event = isTinyOrEx ==1 ?"intoYouKePlay":"intoWeiKePlay";
    MobclickAgent.onEvent(f.getActivity(), event);
    Intent intent = new Intent(f.getActivity(), TinyDetailsActivty.class);
    intent.putExtra("gid", gid);
    intent.putExtra("isTinyOrEx", isTinyOrEx);
    f.startActivity(intent);
  }

  public static void showTinyDetailsActivty(Activity activity,int isTinyOrEx,String gid) {
    // Mirrors the Fragment overload: identical event choice and extras, started from the activity.
    String event = isTinyOrEx ==1 ?"intoYouKePlay":"intoWeiKePlay";
    MobclickAgent.onEvent(activity, event);
    Intent intent = new Intent(activity, TinyDetailsActivty.class);
    intent.putExtra("gid", gid);
    intent.putExtra("isTinyOrEx", isTinyOrEx);
    activity.startActivity(intent);
  }

  /**
   * 个人信息管理
   */
  public static void showUserInfo(Fragment f) {
    Intent intent = new Intent(f.getActivity(), UserInfoActivity.class);
    // Unlike the Activity overload, this one expects a result, delivered to the fragment's
    // onActivityResult as REQUEST_USERINFO.
    f.startActivityForResult(intent, REQUEST_USERINFO);
  }


  //搜索界面
  public static void showSearchActivity(Activity activity, String searchType) {
    Intent intent = new Intent(activity, SearchActivity.class);
    // searchType is a String key, so the search screen receives exactly the text the caller
    // passes, with no mapping here.
    intent.putExtra("searchType", searchType);
    activity.startActivity(intent);
  }

  //搜索界面
  public static void showSearchActivity(Fragment f, String searchType) {
    Intent intent = new Intent(f.getActivity(), SearchActivity.class);
    // Fragment variant of the search entry, started with plain startActivity, so no result comes
    // back.
    intent.putExtra("searchType", searchType);
    f.startActivity(intent);
  }

  //绘本详情
  public static void showPictureBookDetailActivity(Activity activity, String pname, String pgid) {
    Intent intent = new Intent(activity, PictureBookDetailActivity.class);
    // The picture book's name and gid travel as "pname" and "pgid".
    intent.putExtra("pname", pname);
    intent.putExtra("pgid", pgid);
    activity.startActivity(intent);
  }

   //配音详情
  public static void showDubArticle(Activity activity,String gid, String path, String articleName,String unitName) {
    Intent intent = new Intent(activity, DubArticleActivity.class);
    // The keys are the ones DubArticleActivity reads: the dialog under "dialogId" and its title
    // under "articleName" (the screen gets the audio address from DialogListGet).
    intent.putExtra("dialogId", gid);
    intent.putExtra("mediaUrl", path);
    intent.putExtra("articleName", articleName);
    intent.putExtra("unitName", unitName);
    activity.startActivity(intent);
  }

  public static void showDubLearn(Activity activity, boolean showDub, int dubType, String userDubId, String dialogId, String articleName, String explain) {
    Intent intent = new Intent(activity, DubLearnActivity.class);
    // The caller chooses showDub and dubType. No "unitGid" or "sort" extra is written, so a
    // receiver reading them gets its own default.
    intent.putExtra("showDub", showDub);
    intent.putExtra("dubType", dubType);
    intent.putExtra("userDubId", userDubId);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain", explain);
    activity.startActivity(intent);
  }

  public static void showDubLearn(Activity activity, String unitGid, String dialogId, String articleName, String explain,int sort) {
    Intent intent = new Intent(activity, DubLearnActivity.class);
    // This overload always sends dubType 0 and adds the unit id and sort. It writes no "showDub"
    // or "userDubId", which the other overload supplies.
    intent.putExtra("dubType", 0);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("articleName", articleName);
    intent.putExtra("explain",explain);
    intent.putExtra("sort",sort);
    activity.startActivity(intent);
  }

   //上传
  public static void showDubUpload(Activity activity,boolean isShowRoleSelect,int dubType, String unitGid,String userDubId, String roleDubId, String dialogId, String mediaUrl,String explain,int sort, ArrayList<DubSrt> mSysData,ArrayList<DubUser> mDubUserList) {
    Intent intent = new Intent(activity, DubUploadActivity.class);
    // The two ArrayLists go in as Serializable extras, so every DubSrt and DubUser element must be
    // serializable when the intent is marshalled.
    intent.putExtra("isShowRoleSelect", isShowRoleSelect);
    intent.putExtra("dubType", dubType);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("userDubId", userDubId);
    intent.putExtra("roleDubId", roleDubId);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("mediaUrl", mediaUrl);
    intent.putExtra("explain", explain);
    intent.putExtra("sort", sort);
    intent.putExtra("mSysData",mSysData);
    intent.putExtra("mDubUserList",mDubUserList);
    activity.startActivity(intent);
  }

   //上传
  public static void showDubUpload(Activity activity,boolean isShowRoleSelect,int dubType,String unitGid, String userDubId, String roleDubId, String dialogId, String mediaUrl,String explain,ArrayList<DubSrt> mSysData,ArrayList<DubUser> mDubUserList) {
    Intent intent = new Intent(activity, DubUploadActivity.class);
    // Same key set as the overload above except "sort", which is absent here, so the upload screen
    // sees its default for it.
    intent.putExtra("isShowRoleSelect", isShowRoleSelect);
    intent.putExtra("dubType", dubType);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("userDubId", userDubId);
    intent.putExtra("roleDubId", roleDubId);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("mediaUrl", mediaUrl);
    intent.putExtra("explain", explain);
    intent.putExtra("mSysData",mSysData);
    intent.putExtra("mDubUserList",mDubUserList);
    activity.startActivity(intent);
  }


  public static void showTeaDubArticle(Activity activity,String unitGid,String dialogId,String roleDubId,String articleName) {
    // Passes the unit, dialog and role dub ids with the article title. No dubType is sent.
    Intent intent = new Intent(activity, TeaDubArticleActivity.class);
    intent.putExtra("unitGid", unitGid);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("roleDubId",roleDubId);
    intent.putExtra("articleName",articleName);
    activity.startActivity(intent);
  }

   //我的配音
  public static void showMineDubActivity(Activity activity,String roleDubId) {
    Intent intent = new Intent(activity, MineDubActivity.class);
    // roleDubId is the only extra, so the screen must load everything else itself.
    intent.putExtra("roleDubId",roleDubId);
    activity.startActivity(intent);
  }

  public static void showNurserySchoolActivity(Activity activity) {
    // Logs the same event as the Fragment overload but starts without a request code.
    MobclickAgent.onEvent(activity, "intoYouErYuanMainPage");
    Intent intent = new Intent(activity, NurserySchoolActivity.class);
    activity.startActivity(intent);
  }

  //幼儿园
  public static void showNurserySchoolActivity(Fragment f) {
    MobclickAgent.onEvent(f.getActivity(), "intoYouErYuanMainPage");
    Intent intent = new Intent(f.getActivity(), NurserySchoolActivity.class);
    // This overload expects a result, delivered to the fragment's onActivityResult as
    // REQUEST_NURSERY.
    f.startActivityForResult(intent, REQUEST_NURSERY);
  }

  public static void showNurseryListActivity(Activity activity, int gradeType) {
    Intent intent = new Intent(activity, NurseryListActivity.class);
    // gradeType is an int extra that selects which list the screen opens with.
    intent.putExtra("gradeType", gradeType);
    activity.startActivity(intent);
  }


  //显示多Item
  public static void showItemsAlertDialog(Activity context, String title, String[] repairTypes, DialogInterface.OnClickListener listener) {
    // setItems hands the listener the index of the tapped entry in repairTypes, for example 2 for
    // the third string, and the dialog closes after the tap. The context must be an Activity so
    // the dialog has a window to attach to.
    AlertDialog alertDialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setItems(repairTypes, listener)
        .create();
    alertDialog.show();
  }

  //意见反馈
  public static void showFeedbackActivity(Activity activity) {
    Intent intent = new Intent(activity, FeedbackActivity.class);
    activity.startActivity(intent);
  }


  //历史记录
  public static void showMineHistoryActivity(Activity activity) {
    Intent intent = new Intent(activity, MineHistoryActivity.class);
    activity.startActivity(intent);
  }

  //我的单词
  public static void showMineWord(Activity activity) {
    Intent intent = new Intent(activity, MineWordActivity.class);
    activity.startActivity(intent);
  }

//我的订单
  public static void showMineOrderActivity(Activity activity) {
    // Plain start with no extras, so the order screen decides its own initial content.
    Intent intent = new Intent(activity, MineOrderActivity.class);
    activity.startActivity(intent);
  }


  public static void showMineMessageActivity(Activity activity) {
    Intent intent = new Intent(activity, MineMessageActivity.class);
    activity.startActivity(intent);
  }

  public static void showEveryDubActivity(Activity activity, String dialogId, String articleName,String explain) {
    Intent intent = new Intent(activity, EveryDubActivity.class);
    intent.putExtra("dialogId", dialogId);
    intent.putExtra("articleName",articleName);
    intent.putExtra("explain", explain);
    activity.startActivity(intent);
  }

  //我的反馈
  public static void showMineFeeBackActivity(Activity activity) {
    Intent intent = new Intent(activity, MineFeeBackActivity.class);
    activity.startActivity(intent);
  }

  //我的代金卷
  public static void showMineCouponActivity(Activity activity) {
    // Opens the same MineVoucherActivity as showMineVoucherActivity, but with no "type" extra and
    // no request code.
    Intent intent = new Intent(activity, MineVoucherActivity.class);
    activity.startActivity(intent);
  }

  //通用WEB
  public static void showCommonWebActivity(Activity activity, String title, String loadUrl) {
    // The page address and its title travel as plain Strings under "loadUrl" and "title".
    Intent intent = new Intent(activity, CommonWebActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("loadUrl", loadUrl);
    activity.startActivity(intent);
  }

  //播放背景音乐
  public static void startMusicService(Activity activity, String musicUrl) {
    // An explicit service intent. If the service is already running, startService hands this new
    // intent, with its MusicPath, to the running instance instead of creating another.
    Intent startIntent = new Intent(activity, BgMusicService.class);
    startIntent.putExtra("MusicPath", musicUrl);
    activity.startService(startIntent);
  }

  //停止背景音乐
  public static void stopMusicService(Activity activity) {
    Intent stopIntent = new Intent(activity, BgMusicService.class);
    // stopService ends the service no matter how many times startService was called before.
    activity.stopService(stopIntent);
  }

  //播放短音效
  public static void startAudioService(Activity activity, int soundId) {
    // soundId is an int extra, and each call delivers one more start request to BtnAudioService.
    Intent startIntent = new Intent(activity, BtnAudioService.class);
    startIntent.putExtra("soundId", soundId);
    activity.startService(startIntent);
  }

  //优惠券界面
  public static void showMineVoucherActivity(Activity activity, int type) {
    Intent intent = new Intent(activity, MineVoucherActivity.class);
    intent.putExtra("type", type);
    // type is forwarded as an int, and the chosen voucher comes back to onActivityResult under
    // REQUEST_MINEVOUCHER.
    activity.startActivityForResult(intent, REQUEST_MINEVOUCHER);
  }


  /********************************
   * 跳转到点读界面
   ****************************************/
  public static void showBookReadActivity(Activity activity, BookInfo item) {
    // This overload sends only the book gid. The Fragment overload also sends the zip path under
    // "BookPath".
    MobclickAgent.onEvent(activity, "intoTapRead");
    Intent intent = new Intent(activity, BookReadActivity.class);
    intent.putExtra("gid", item.gid);
    activity.startActivityForResult(intent, REQUEST_BOOKRRAD);
  }

  public static void showBookReadActivity(Fragment f, BookInfo item) {
    MobclickAgent.onEvent(f.getActivity(), "intoTapRead");
    Intent intent = new Intent(f.getActivity(), BookReadActivity.class);
    intent.putExtra("gid", item.gid);
    // item.zip_path is stored under "BookPath", and the result returns to the fragment as
    // REQUEST_BOOKRRAD.
    intent.putExtra("BookPath", item.zip_path);
    f.startActivityForResult(intent, REQUEST_BOOKRRAD);
  }

  //显示奖励弹窗
  public static void showPrizeDialogActivity(Activity activity, int type) {
    // type is the only extra and selects what the prize screen shows.
    Intent intent = new Intent(activity, PrizeDialogActivity.class);
    intent.putExtra("type", type);
    activity.startActivity(intent);
  }

  /**
   * 清除app缓存
   *
   * @param activity 相关的界面
   */
  public static void clearAppCache(Activity activity) {
    // The application object, not the activity, is captured by both the handler and the worker
    // thread, so neither holds the calling screen.
    final AppContext ac = (AppContext) activity.getApplication();
    // A Handler built with no Looper argument binds to the calling thread's looper. This method
    // must therefore be called on a thread that has one, normally the main thread, where
    // handleMessage then runs.
    final Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        // what 1 means both clearing steps finished, and -1 (set in the catch) means one of them
        // threw.
        if (msg.what == 1) {
          ToastMessage(ac, "缓存清除成功");
        } else {
          ToastMessage(ac, "缓存清除失败");
        }
      }
    };
    // The file deletion runs off the calling thread. Only the outcome message crosses back through
    // the handler.
    new Thread() {
      public void run() {
        Message msg = new Message();
        try {
          ac.clearAppCache();
          // Runs only if ac.clearAppCache() returned normally. If that call throws, the dub files
          // are left in place and the failure message is sent.
          FileUtils.clearFileWithPath(DubFilePathUtils.getDubPath());
          msg.what = 1;
        } catch (Exception e) {
          e.printStackTrace();
          msg.what = -1;
        }
        // Sent in both the success and the failure path, so every call produces exactly one toast.
        handler.sendMessage(msg);
      }
    }.start();
  }

  /*****************************
   * 简单的一键分享
   ****************************/
  public static void showShareSDKImgCallback(Activity context, String title, String content, String imageUrl, String weburl) {
    // The share event is logged before the panel opens, so it counts attempts, not completed
    // shares.
    MobclickAgent.onEvent(context, "shareAction");
    OnekeyShare oks = new OnekeyShare();
    // text是分享文本，所有平台都需要这个字段
    oks.setText(content);
    oks.setTitle(title);
    oks.setTitleUrl(weburl);
    oks.setUrl(weburl);
    // Not silent, so the platform chooser is shown instead of sharing straight to one platform.
    oks.setSilent(false);
    // A null or empty imageUrl makes the launcher image path serve as both image and file path.
    // Otherwise only the remote image URL is set.
    if (TextUtils.isEmpty(imageUrl)) {
      oks.setImagePath(ImageUtils.getLauncherImage(context));
      oks.setFilePath(ImageUtils.getLauncherImage(context));
    } else {
      oks.setImageUrl(imageUrl);
    }
    oks.show(context);
  }

  //分享回调
  public static void showShareSDKImgCallback(Activity context, String platform, String title, String content, String imageUrl, String weburl, JsenOnekeyShare.ShareCompletedCallback callback) {
    MobclickAgent.onEvent(context, "shareAction");
    JsenOnekeyShare oks = new JsenOnekeyShare();
    oks.setText(content);
    oks.setTitle(title);
    oks.setTitleUrl(weburl);
    oks.setUrl(weburl);
    oks.setSilent(false);
    // 是否直接分享（true则直接分享）
    if (!TextUtils.isEmpty(platform)) {
      oks.setSilent(true);
      oks.setPlatform(platform);
    }
    // The caller's callback is attached before show, so it is in place when the share completes.
    oks.setShareCompletedCallback(callback);
    // Same image fallback as the plain share: the launcher image when imageUrl is null or empty,
    // otherwise the URL.
    if (TextUtils.isEmpty(imageUrl)) {
      oks.setImagePath(ImageUtils.getLauncherImage(context));
      oks.setFilePath(ImageUtils.getLauncherImage(context));
    } else {
      oks.setImageUrl(imageUrl);
    }
    oks.show(context);
  }

  public static LoadingDialog showLoadingDialog(Activity mActivity, String title) {
    LoadingDialog mDialog = new LoadingDialog(mActivity);
    mDialog.setLoadText(title);
    // Neither Back nor an outside touch closes the dialog, so the caller must keep the returned
    // instance and dismiss it.
    mDialog.setCancelable(false);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.show();
    return mDialog;
  }

  //绘本缩略图大小设置
  public static int[] getImagesPixels(Context mContext) {
    // Returns {width, height}. A null context leaves both at 0.
    int[] pixels = new int[2];
    // 取得窗口属性
    if (mContext != null) {
      Resources resources = mContext.getResources();
      DisplayMetrics dm = resources.getDisplayMetrics();
      int width = dm.widthPixels;
      // The total horizontal padding of a row comes from the dimension resource, converted to
      // whole pixels.
      int padding = resources.getDimensionPixelOffset(R.dimen.item_image_total_padding);
      // 每行三张图的宽度
      width = (width - padding) / 3;
      // 按宽高比 4:6 计算高度
      int height = width * 6 / 4;
      // Integer arithmetic: a 1080px wide screen with 60px padding gives (1080 - 60) / 3 = 340
      // wide and 340 * 6 / 4 = 510 high. Multiplying before dividing keeps precision: 341 gives
      // 2046 / 4 = 511, not 85 * 6 = 510.
      pixels[0] = width;
      pixels[1] = height;
    }
    return pixels;
  }

  //跳转到单词
  public static void showWordActivity(Activity activity, String unitgid, String wordGid) {
    Intent intent = new Intent(activity, WordActivity.class);
    // The word screens use the lowercase key "unitgid", unlike the "unitGid" key the other helpers
    // write, so a receiver must read this exact spelling.
    intent.putExtra("unitgid", unitgid);
    intent.putExtra("wordGid", wordGid);
    activity.startActivity(intent);
  }

  /**
   * The one-argument word entry opens the word screen that needs no unit or word: my words.
   */
  public static void showWordActivity(Activity activity) {
    showMineWord(activity);
  }

  /**
   * 配音单元列表
   */
  public static void showDubListActivity(Activity activity) {
    Intent intent = new Intent(activity, DubListActivity.class);
    activity.startActivity(intent);
  }

  /**
   * 配音: the dialog gid, its media url and its name, as DubUnitActivity reads them.
   */
  public static void showDubUnitActivity(Activity activity, DubUnitItem item) {
    // Both overloads write the same three keys, so DubUnitActivity cannot tell whether it was
    // opened from a DubUnitItem or a HomePart.
    Intent intent = new Intent(activity, DubUnitActivity.class);
    intent.putExtra("gid", item.gid);
    intent.putExtra("mediaUrl", item.path);
    intent.putExtra("name", item.name);
    activity.startActivity(intent);
  }

  /**
   * 配音, from a dialog part of the older home list.
   */
  public static void showDubUnitActivity(Activity activity, HomePart part) {
    // part must be non-null, since its gid, path and name are all read here.
    Intent intent = new Intent(activity, DubUnitActivity.class);
    intent.putExtra("gid", part.gid);
    intent.putExtra("mediaUrl", part.path);
    intent.putExtra("name", part.name);
    activity.startActivity(intent);
  }

  /**
   * 配音列表 of one dialog
   */
  public static void showDubLevelListActivity(Activity activity, String gid) {
    // gid is the only extra and identifies which dialog's list to show.
    Intent intent = new Intent(activity, DubLevelListActivity.class);
    intent.putExtra("gid", gid);
    activity.startActivity(intent);
  }

  /**
   * 简单的一键分享, the same as showShareSDKImgCallback.
   */
  public static void showShareSDK(Activity context, String title, String content, String imageUrl, String weburl) {
    showShareSDKImgCallback(context, title, content, imageUrl, weburl);
  }

  //跳转到单词测试
  public static void showWordExam(Activity activity, String unitgid, String wordGid) {
    // Uses the same lowercase "unitgid" and "wordGid" keys as showWordActivity.
    Intent intent = new Intent(activity, WordExamActivity.class);
    intent.putExtra("unitgid", unitgid);
    intent.putExtra("wordGid", wordGid);
    activity.startActivity(intent);
  }

  //提示框
  public static void showAlertDialog(Context mContext, String content) {
    // Both button callbacks are empty, so a tap does nothing beyond what SimpleAlertDialog itself
    // does. The cancel text is empty and the cancel button is hidden below.
    SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(mContext,
        new SimpleAlertDialog.onButtonClick() {
          @Override
          public void onNegBtnClick() {

          }

          @Override
          public void onPosBtnClick() {

          }
        }, content, "好的", "");
    exitAppDialog.hideCancelButton();
    // Back and outside touches are both disabled, so the single confirm button is the user's only
    // control.
    exitAppDialog.setCancelable(false);
    exitAppDialog.setCanceledOnTouchOutside(false);
    exitAppDialog.show();
  }

  //提示框
  public static void showAlertDialog(Context mContext, String content, String confirm, String cancel, SimpleAlertDialog.onButtonClick buttonClick) {
    // Same layout as the single-button version, but with caller-chosen texts and a caller-supplied
    // click handler.
    SimpleAlertDialog exitAppDialog = new SimpleAlertDialog(mContext, buttonClick, content, confirm, cancel);
    exitAppDialog.setCancelable(false);
    exitAppDialog.setCanceledOnTouchOutside(false);
    // A null or empty cancel text hides the cancel button and leaves only the confirm button. Any
    // other text shows both.
    if (TextUtils.isEmpty(cancel)) {
      exitAppDialog.hideCancelButton();
    }
    exitAppDialog.show();
  }

}
