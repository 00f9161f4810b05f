/*
 * Serves as the process-wide hub. onCreate sets the static instance, initialises the image loader,
 * xUtils and FileUtils, and restores the saved user, whose gid is passed on to ApiHttpClient. The
 * static preference helpers and caches all go through that instance, so they work only after
 * onCreate has run. Every backend method builds a field map with params and, for uploads, a
 * multipart body, then goes through the single post, which hands it to NetManager and relays each
 * outcome to the caller's OperationResponseHandler.
 */
package com.rendaria.lovelearn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.network.NetManager;
import com.rendaria.lovelearn.network.OnOkHttpResponseHandler;

import net.ixvetor.app.ApiHttpClient;
import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.common.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The Application: holds the logged-in user (kept in preferences), the shared caches and the
 * app's calls to its backend. Each call posts named form fields (and file parts) to its
 * api.ashx name; the field names are listed in stubs/server/README.md, which the backend
 * replacement follows.
 */
public class AppContext extends Application {

	/**
	 * Log tag for the onSuccess failures that post logs before rethrowing.
	 */
	private static final String TAG = "AppContext";
	private static final String PREFS_NAME = "lovelearn";
	private static final String PREF_USER = "user";
	private static final String PREF_LOGINID = "loginid";
	/**
	 * Every upload part is sent with this generic type, whatever the file holds.
	 */
	private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

	/**
	 * Set in onCreate; every static helper below dereferences it.
	 */
	private static AppContext instance;

	/** Grades of the profile (GradeGet), filled by the screens that need them. */
	public static ArrayList<GradeInfo> mGradeList = new ArrayList<GradeInfo>();

	/**
	 * Never reassigned: setGradeHomeList refills this object, so references handed out by
	 * getGradeHomeList stay current.
	 */
	private static ArrayList<GradeHome> gradeHomeList = new ArrayList<GradeHome>();
	/**
	 * A LinkedHashMap, so iteration follows the order of the list passed to setDubRolesMap.
	 */
	private static Map<String, DubUser> dubRolesMap = new LinkedHashMap<String, DubUser>();

	/**
	 * Null while logged out; assigned in onCreate from preferences and by setUser and keepUser,
	 * which also persist it.
	 */
	private LLUser mUser;

	/**
	 * Address prefixes that the backend's relative file paths are joined to.
	 */
	public static class BaseURLs {
		public String turl;
		public String chaturl;
		public String duburl;
		public String wordurl;
		public String uniturl;
		public String userurl;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so code run from the steps below can already reach
		// getInstance().
		instance = this;
		// The caches start empty with each start of the app.
		mGradeList.clear();
		gradeHomeList.clear();
		dubRolesMap.clear();
		// The loader is set up here, before any screen can ask it for an image or clearAppCache
		// can clear it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		org.xutils.x.Ext.init(this);
		FileUtils.init(this);
		// The user kept by an earlier run is read back, and the client sends its gid again.
		String json = getPrefs().getString(PREF_USER, "");
		if (!TextUtils.isEmpty(json)) {
			// The stored JSON is either reply text or a serialised LLUser, as kept by keepUser.
			mUser = JSON.parseObject(json, LLUser.class);
		}
		// With no saved user getGid gives "", so the client starts with an empty gid.
		ApiHttpClient.setUserGid(getGid());
	}

	public static AppContext getInstance() {
		return instance;
	}

	// ------------------------------------------------------------------ user

	/**
	 * The logged-in user, or null when logged out. (A getUser() of this kind cannot be declared
	 * here: ContextWrapper.getUser() of the Android classes compiled against returns a UserHandle,
	 * so callers use getUser_2().)
	 */
	public LLUser getUser_2() {
		// Returns the shared object itself; changes to it reach preferences only when
		// setUser(LLUser) is called.
		return mUser;
	}

	/** The user's gid, "" when logged out. */
	public String getGid() {
		// Both a missing user and a user without a gid map to "", so callers can pass the result
		// as a form field without a null check.
		if (mUser == null || mUser.gid == null) {
			return "";
		}
		return mUser.gid;
	}

	/**
	 * Keeps the user from the raw JSON of a UserLogin/UserGet reply; "" logs out.
	 */
	public void setUser(String json) {
		if (TextUtils.isEmpty(json)) {
			mUser = null;
			// loginid is overwritten with "" rather than removed, so a read with any default
			// returns "" after logout.
			getPrefs().edit().remove(PREF_USER).putString(PREF_LOGINID, "").commit();
			ApiHttpClient.setUserGid("");
			return;
		}
		// The raw text is stored unchanged, not re-serialised, so fields LLUser lacks still
		// survive in preferences.
		keepUser(JSON.parseObject(json, LLUser.class), json);
	}

	public void setUser(LLUser user) {
		if (user == null) {
			// A null user takes the logout path of setUser(String).
			setUser("");
			return;
		}
		// Here the object is serialised, so only its own fields are stored.
		keepUser(user, JSON.toJSONString(user));
	}

	private void keepUser(LLUser user, String json) {
		// mUser is set first because getGid, used below, reads it; commit writes the preferences
		// synchronously before the gid reaches ApiHttpClient.
		mUser = user;
		// The loginid is the key BookInitTask decrypts the book data with.
		getPrefs().edit().putString(PREF_USER, json)
				.putString(PREF_LOGINID, user.loginid == null ? "" : user.loginid).commit();
		ApiHttpClient.setUserGid(getGid());
	}

	// ------------------------------------------------------------------ preferences

	private SharedPreferences getPrefs() {
		// One private preferences file holds the user, the loginid and every key of the save and
		// get helpers below.
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Despite their names, the overloads store a String, a boolean or an int according to the
	 * value's type, each committed at once.
	 */
	public static void saveStringToSharePrefs(String key, String value) {
		instance.getPrefs().edit().putString(key, value).commit();
	}

	public static void saveStringToSharePrefs(String key, boolean value) {
		instance.getPrefs().edit().putBoolean(key, value).commit();
	}

	public static void saveStringToSharePrefs(String key, int value) {
		instance.getPrefs().edit().putInt(key, value).commit();
	}

	/**
	 * The get overloads pick the type by the default's type, so a key must be read with the type
	 * it was saved with; SharedPreferences throws ClassCastException otherwise.
	 */
	public static String getStringFromSharePrefs(String key, String def) {
		return instance.getPrefs().getString(key, def);
	}

	public static boolean getStringFromSharePrefs(String key, boolean def) {
		return instance.getPrefs().getBoolean(key, def);
	}

	public static int getStringFromSharePrefs(String key, int def) {
		return instance.getPrefs().getInt(key, def);
	}

	// ------------------------------------------------------------------ caches

	public static ArrayList<GradeHome> getGradeHomeList() {
		// The live list is returned, so callers see later setGradeHomeList refills without asking
		// again.
		return gradeHomeList;
	}

	public static void setGradeHomeList(List<GradeHome> list) {
		// The same list object is kept, since screens hold on to it.
		if (list != gradeHomeList) {
			// Clearing a list before copying it into itself would leave it empty, which is why the
			// same object is skipped.
			gradeHomeList.clear();
			gradeHomeList.addAll(list);
		}
	}

	/** Dialog roles keyed by the role's gid. */
	public static Map<String, DubUser> getDubRolesMap() {
		// The live map is returned, not a copy.
		return dubRolesMap;
	}

	public static void setDubRolesMap(List<DubUser> list) {
		// Entries not in the new list are dropped; with a duplicate gid the later role wins but
		// keeps the first one's place in the order.
		dubRolesMap.clear();
		for (DubUser e : list) {
			dubRolesMap.put(e.gid, e);
		}
	}

	// ------------------------------------------------------------------ device

	public int getScreenWidth() {
		// Pixels of the current configuration, so width and height swap on rotation.
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** Pixels of a dimen resource. */
	public static int getImagesPixels(int dimenRes) {
		// getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero size.
		return instance.getResources().getDimensionPixelSize(dimenRes);
	}

	/** Pixels of 60dp. */
	public static int getImagesPixels60() {
		// Converts through the display density: at density 2.0 this gives 120.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				instance.getResources().getDisplayMetrics());
	}

	public PackageInfo getPackageInfo() {
		try {
			// Flags 0 asks for no extra sections.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback is an empty PackageInfo, with versionName null and versionCode 0.
			return new PackageInfo();
		}
	}

	public boolean isNetWorkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as unavailable; a network still
		// connecting also gives false.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Size of the app's cache folders (image cache included), e.g. "1.25MB". */
	public static String countCacheSize(Context context) {
		// Either folder may be null, for instance when external storage is absent; dirSize counts
		// that as 0.
		long size = dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir());
		return formatSize(size);
	}

	/** Empties the image caches and the cache folders. */
	public void clearAppCache() {
		// The loader's memory and disk caches go first, then everything left under both cache
		// folders.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		clearDir(getCacheDir());
		clearDir(getExternalCacheDir());
	}

	private static long dirSize(File dir) {
		// A null or missing path counts 0 bytes, a plain file its length, and a folder the sum
		// over its entries.
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null when the folder can't be read, which adds nothing.
		if (files != null) {
			for (File f : files) {
				size += dirSize(f);
			}
		}
		return size;
	}

	private static void clearDir(File dir) {
		// Only the folder's contents are deleted; the folder itself remains.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// A subfolder is emptied first because File.delete fails on a non-empty
					// folder.
					clearDir(f);
				}
				// The result of delete is ignored, so a file that can't be deleted simply stays.
				f.delete();
			}
		}
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit applies below the next power of 1024: 1536 bytes gives "1.50KB", and 1310720
		// gives 1310720 / 1048576 = "1.25MB".
		if (size < 1024) {
			// Bytes are shown whole, without decimals.
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		// Sizes of 1024 MB and up all end in GB.
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** The weekday name of a date, e.g. "星期一". */
	public static String getWeekOfDate(Date date) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// The calendar uses the default time zone, so the weekday is that of the device's local
		// date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a Monday gives 2 - 1 = index 1,
		// "星期一".
		return weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** File address prefixes, under the backend address setting. */
	public BaseURLs getBaseURLs() {
		String base = ApiHttpClient.getBaseUrl();
		// A trailing slash is added once, so each prefix joins the base and "files/..." with
		// exactly one slash whether or not the setting ends in one.
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		// A new object is built on each call, so a change of the base address shows up at the next
		// call.
		BaseURLs urls = new BaseURLs();
		urls.turl = base + "files/tea/";
		urls.chaturl = base + "files/chat/";
		urls.duburl = base + "files/dub/";
		urls.wordurl = base + "files/word/";
		urls.uniturl = base + "files/unit/";
		urls.userurl = base + "files/user/";
		return urls;
	}

	// ------------------------------------------------------------------ backend calls

	/** Form fields from name/value pairs. */
	private static Map<String, String> params(String... nameValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs are read two at a time. An odd last name without a value is dropped, a null value
		// becomes "", and a repeated name keeps its last value.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			map.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
		}
		return map;
	}

	/** A multipart body holding the given files, each as a part named "file". */
	private static MultipartBody.Builder files(List<File> files) {
		MultipartBody.Builder body = new MultipartBody.Builder();
		// FORM makes the body multipart/form-data.
		body.setType(MultipartBody.FORM);
		for (File f : files) {
			// Null and missing files are skipped, so a list holding only those yields a form body
			// with no parts.
			if (f != null && f.exists()) {
				// Every upload part shares the name "file"; only the file name tells them apart.
				body.addFormDataPart("file", f.getName(), RequestBody.create(MEDIA_TYPE_STREAM, f));
			}
		}
		return body;
	}

	private static MultipartBody.Builder file(String path) {
		List<File> list = new ArrayList<File>();
		// An empty or null path adds no file, leaving the body without parts.
		if (!TextUtils.isEmpty(path)) {
			list.add(new File(path));
		}
		return files(list);
	}

	private void post(String partUrl, Map<String, String> params, OperationResponseHandler handler) {
		// Calls without uploads pass no body.
		post(partUrl, null, params, handler);
	}

	/**
	 * Hands the call to NetManager, which posts on a worker thread and dispatches the reply on
	 * the calling (main) thread: 200 to onSuccess, 300 logs out, other codes and network errors
	 * to onFailure (with a toast unless the handler shows no error messages); onFinish and the
	 * handler's loading dialog close in every case.
	 */
	private void post(final String partUrl, MultipartBody.Builder body, Map<String, String> params,
			final OperationResponseHandler handler) {
		// The handler's own context is preferred; without a handler or its context, the
		// Application stands in.
		Context ctx = handler != null && handler.getContext() != null ? handler.getContext() : this;
		// The reply handler is created for each call and holds that call's partUrl and handler.
		NetManager.onPost(ctx, partUrl, body, params, new OnOkHttpResponseHandler(ctx, false) {
			@Override
			public void onSuccess(String result) throws Exception {
				if (handler != null) {
					try {
						// The handler always sees code 200 here.
						handler.onSuccess(200, result);
					} catch (Exception e) {
						Log.e(TAG, "onSuccess of " + partUrl, e);
						// The failure is logged with the call's name and then rethrown, so
						// NetManager still sees it.
						throw e;
					}
				}
			}

			@Override
			public void onFailure(int code, String errorMessage) throws Exception {
				if (handler != null) {
					// The code and message are passed on unchanged.
					handler.onFailure(code, errorMessage);
				}
			}

			@Override
			public boolean isShowErrorMessage() {
				// No handler means errors are shown.
				return handler == null || handler.isShowErrorMessage();
			}

			@Override
			public void onFinish() throws Exception {
				// super.onFinish runs first, then the handler's onFinish, with dismissLoading in
				// finally so the loading dialog closes even when onFinish throws.
				super.onFinish();
				if (handler != null) {
					try {
						handler.onFinish();
					} finally {
						handler.dismissLoading();
					}
				}
			}
		});
	}

	private static String date(Date d) {
		// A fresh SimpleDateFormat is made per call, since its instances are not thread-safe; a
		// null date is sent as "".
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	public void AccRecAdd(String type, String gid, Date start, Date end, OperationResponseHandler h) {
		// Both times go through date, so an unset start or end is posted as an empty field.
		post(URLs.AccRecAdd, params("type", type, "gid", gid, "starttime", date(start), "endtime", date(end)), h);
	}

	public void AutoDub(String drgid, String gid, OperationResponseHandler h) {
		post(URLs.AutoDub, params("drgid", drgid, "gid", gid), h);
	}

	public void BookGet(int type, OperationResponseHandler h) {
		// Ints are sent as their decimal text, as with every number field here.
		post(URLs.BookGet, params("type", String.valueOf(type)), h);
	}

	public void BuyBook(String gid, OperationResponseHandler h) {
		post(URLs.BuyBook, params("gid", gid), h);
	}

	public void BuyRMB(String cardNo, OperationResponseHandler h) {
		post(URLs.BuyRMB, params("cardno", cardNo), h);
	}

	/** unitgid is a unit gid or a JSON array [{"unitgid":gid}, ...]. */
	public void BuyUnit(String unitgid, OperationResponseHandler h) {
		// The same field carries either form; the value is posted as given.
		post(URLs.BuyUnit, params("unitgid", unitgid), h);
	}

	public void ChatAdd(String ctype, String unitgid, OperationResponseHandler h) {
		post(URLs.ChatAdd, params("ctype", ctype, "unitgid", unitgid), h);
	}

	public void DRGet(String dlgid, OperationResponseHandler h) {
		post(URLs.DRGet, params("dlgid", dlgid), h);
	}

	public void DZAdd(String gid, OperationResponseHandler h) {
		post(URLs.DZAdd, params("gid", gid), h);
	}

	public void DialogDubAdd(String unitgid, String dlgid, String drgid, String srt, String filePath,
			OperationResponseHandler h) {
		// With no file path the call still posts, with a body holding no file part.
		post(URLs.DialogDubAdd, file(filePath),
				params("unitgid", unitgid, "dlgid", dlgid, "drgid", drgid, "srt", srt), h);
	}

	/** DialogDubAdd of a further role, linked to the first role's dub of the same upload (userdubid). */
	public void DialogDubAdd(String unitgid, String dlgid, String drgid, String srt, String filePath,
			String userdubid, OperationResponseHandler h) {
		post(URLs.DialogDubAdd, file(filePath),
				params("unitgid", unitgid, "dlgid", dlgid, "drgid", drgid, "srt", srt, "userdubid", userdubid), h);
	}

	public void DialogDubGet(String unitgid, String dlgid, OperationResponseHandler h) {
		post(URLs.DialogDubGet, params("unitgid", unitgid, "dlgid", dlgid), h);
	}

	public void DialogGet(String dlgid, OperationResponseHandler h) {
		post(URLs.DialogGet, params("dlgid", dlgid), h);
	}

	public void DialogListGet(String dlgid, OperationResponseHandler h) {
		post(URLs.DialogListGet, params("dlgid", dlgid), h);
	}

	public void DialogRoleGet(OperationResponseHandler h) {
		// params() with no arguments posts no form fields.
		post(URLs.DialogRoleGet, params(), h);
	}

	public void DubGet(String gid, OperationResponseHandler h) {
		post(URLs.DubGet, params("gid", gid), h);
	}

	public void DubGet(String dlgid, String page, OperationResponseHandler h) {
		// Same apiname as DubGet(gid), but with dlgid and page fields instead.
		post(URLs.DubGet, params("dlgid", dlgid, "page", page), h);
	}

	public void DubListAllGet(String dlgid, String page, OperationResponseHandler h) {
		// Paging follows the page text the caller passes; nothing here counts pages.
		post(URLs.DubListAllGet, params("dlgid", dlgid, "page", page), h);
	}

	public void DubListGet(String gid, String page, OperationResponseHandler h) {
		post(URLs.DubListGet, params("gid", gid, "page", page), h);
	}

	public void DubListOneGet(String dlgid, OperationResponseHandler h) {
		post(URLs.DubListOneGet, params("dlgid", dlgid), h);
	}

	public void DubListView(String gid, OperationResponseHandler h) {
		post(URLs.DubListView, params("gid", gid), h);
	}

	public void DubUserAdd(int type, String drgid, String gid, String dlgid, String srt, String filePath,
			OperationResponseHandler h) {
		// type is posted as String.valueOf(type); the other overload takes it as text and adds
		// userdubid.
		post(URLs.DubUserAdd, file(filePath), params("type", String.valueOf(type), "drgid", drgid, "gid", gid,
				"dlgid", dlgid, "srt", srt), h);
	}

	public void DubUserAdd(String type, String dlgid, String drgid, String srt, String filePath,
			String userdubid, OperationResponseHandler h) {
		// type is taken as text here, unlike the int overload above.
		post(URLs.DubUserAdd, file(filePath), params("type", type, "dlgid", dlgid, "drgid", drgid, "srt", srt,
				"userdubid", userdubid), h);
	}

	public void DubUserAllGet(String gid, OperationResponseHandler h) {
		post(URLs.DubUserAllGet, params("gid", gid), h);
	}

	public void FeedBackAdd(String content, String contact, List<File> images, OperationResponseHandler h) {
		// A null image list posts no file parts, and files skips any missing images in it.
		post(URLs.FeedBackAdd, files(images == null ? new ArrayList<File>() : images),
				params("content", content, "contact", contact), h);
	}

	public void FeedBackGet(String page, OperationResponseHandler h) {
		post(URLs.FeedBackGet, params("page", page), h);
	}

	public void GetClassDetail(OperationResponseHandler h) {
		post(URLs.GetClassDetail, params(), h);
	}

	public void GetSpeakList(String unitgid, String studentgid, OperationResponseHandler h) {
		post(URLs.GetSpeakList, params("unitgid", unitgid, "studentgid", studentgid), h);
	}

	/** The teacher of a class code (apiname getTeaByClassNo). */
	public void GetTeaDetail(String classno, OperationResponseHandler h) {
		post(URLs.getTeaByClassNo, params("classno", classno), h);
	}

	public void GetUnitItemOpen(String unitgid, OperationResponseHandler h) {
		post(URLs.GetUnitItemOpen, params("unitgid", unitgid), h);
	}

	public void GradeGet(OperationResponseHandler h) {
		post(URLs.GradeGet, params(), h);
	}

	public void INGTeacher(OperationResponseHandler h) {
		post(URLs.INGTeacher, params(), h);
	}

	public void JoinClass(String classno, OperationResponseHandler h) {
		post(URLs.JoinClass, params("classno", classno), h);
	}

	public void OpenUnitXY(String unitgid, int sort, OperationResponseHandler h) {
		// sort is sent as decimal text.
		post(URLs.OpenUnitXY, params("unitgid", unitgid, "sort", String.valueOf(sort)), h);
	}

	public void OrderAdd(String gid, String paytype, String couponno, String remark, OperationResponseHandler h) {
		// A null coupon or remark is sent as an empty field, not left out.
		post(URLs.OrderAdd, params("gid", gid, "paytype", paytype, "couponno", couponno, "remark", remark), h);
	}

	public void OrderGet(String page, OperationResponseHandler h) {
		post(URLs.OrderGet, params("page", page), h);
	}

	public void PWDGet(String account, String password, String code, OperationResponseHandler h) {
		post(URLs.PWDGet, params("account", account, "password", password, "code", code), h);
	}

	public void PictureGet(String name, OperationResponseHandler h) {
		post(URLs.PictureGet, params("name", name), h);
	}

	public void ProductGet(OperationResponseHandler h) {
		post(URLs.ProductGet, params(), h);
	}

	public void PushAdd(String regid, OperationResponseHandler h) {
		post(URLs.PushAdd, params("regid", regid), h);
	}

	public void PushDel(String regid, OperationResponseHandler h) {
		post(URLs.PushDel, params("regid", regid), h);
	}

	public void QBGet(String unitgid, OperationResponseHandler h) {
		post(URLs.QBGet, params("unitgid", unitgid), h);
	}

	/** The schools of one area (SchoolListActivity). */
	public void SchoolGet(String areacode, OperationResponseHandler h) {
		post(URLs.SchoolGet, params("areacode", areacode), h);
	}

	public void SMSCodeGet(String mobile, OperationResponseHandler h) {
		// mobile is posted as given; no format check is made here.
		post(URLs.SMSCodeGet, params("mobile", mobile), h);
	}

	public void SpeakToStudent(String studentgid, String replygid, String unitgid, String ctype, String timelen,
			String recordPath, OperationResponseHandler h) {
		// The recording goes as the single "file" part next to the reply fields; without a
		// recordPath the fields go alone.
		post(URLs.SpeakToStudent, file(recordPath), params("studentgid", studentgid, "replygid", replygid,
				"unitgid", unitgid, "ctype", ctype, "timelen", timelen), h);
	}

	public void StudentUnitGet(String studentgid, OperationResponseHandler h) {
		post(URLs.StudentUnitGet, params("studentgid", studentgid), h);
	}

	public void TAccountSel(String account, OperationResponseHandler h) {
		post(URLs.TAccountSel, params("account", account), h);
	}

	public void TGidSel(String tgid, OperationResponseHandler h) {
		post(URLs.TGidSel, params("tgid", tgid), h);
	}

	public void UTeacherGet(String type, String city, String page, OperationResponseHandler h) {
		post(URLs.UTeacherGet, params("type", type, "city", city, "page", page), h);
	}

	public void UWordGet(String gid, OperationResponseHandler h) {
		post(URLs.UWordGet, params("gid", gid), h);
	}

	public void UZSDGet(String gid, OperationResponseHandler h) {
		post(URLs.UZSDGet, params("gid", gid), h);
	}

	public void UnitApplyOpen(String unitgid, OperationResponseHandler h) {
		post(URLs.UnitApplyOpen, params("unitgid", unitgid), h);
	}

	public void UnitChat(OperationResponseHandler h) {
		post(URLs.UnitChat, params(), h);
	}

	/** gid is a unit gid, or a page number for the unit lists. */
	public void UnitGet(String gid, OperationResponseHandler h) {
		post(URLs.UnitGet, params("gid", gid), h);
	}

	public void UnitNameGet(OperationResponseHandler h) {
		post(URLs.UnitNameGet, params(), h);
	}

	public void UserDialogDubGet(String studentgid, String unitgid, OperationResponseHandler h) {
		post(URLs.UserDialogDubGet, params("studentgid", studentgid, "unitgid", unitgid), h);
	}

	public void UserDialogGet(OperationResponseHandler h) {
		post(URLs.UserDialogGet, params(), h);
	}

	/** gid is a dialog gid, or a page number for the dub-level list. */
	public void UserDubGet(String gid, OperationResponseHandler h) {
		post(URLs.UserDubGet, params("gid", gid), h);
	}

	public void UserDubListGet(String dlgid, String page, OperationResponseHandler h) {
		post(URLs.UserDubListGet, params("dlgid", dlgid, "page", page), h);
	}

	public void UserGet(OperationResponseHandler h) {
		post(URLs.UserGet, params(), h);
	}

	public void UserLogin(String account, String password, OperationResponseHandler h) {
		// Nothing is stored here; the handler gets the raw reply.
		post(URLs.UserLogin, params("account", account, "password", password), h);
	}

	public void UserPWDUp(String oldpwd, String newpwd, OperationResponseHandler h) {
		post(URLs.UserPWDUp, params("oldpwd", oldpwd, "newpwd", newpwd), h);
	}

	public void UserTeacherAdd(String tgid, OperationResponseHandler h) {
		post(URLs.UserTeacherAdd, params("tgid", tgid), h);
	}

	public void UserTeacherUP(String tgid, OperationResponseHandler h) {
		post(URLs.UserTeacherUP, params("tgid", tgid), h);
	}

	public void UserToUnitAdd(String unitgid, String allnum, String truenum, String type, String gid,
			OperationResponseHandler h) {
		// The counts go as the text the caller built; allnum and truenum are not checked against
		// each other.
		post(URLs.UserToUnitAdd, params("unitgid", unitgid, "allnum", allnum, "truenum", truenum, "type", type,
				"gid", gid), h);
	}

	public void UserUp(String grade, String sex, String nickname, String real_name, String mobile,
			String address, String picturePath, String nianji, String banji, String signature, String areacode,
			String schoolgid, OperationResponseHandler h) {
		MultipartBody.Builder body = new MultipartBody.Builder();
		// The body is built here because the picture part is named "picture", not the "file" that
		// files() gives.
		body.setType(MultipartBody.FORM);
		// The picture goes as its own part, as in NetManager.UserUp.
		if (!TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
			File f = new File(picturePath);
			body.addFormDataPart("picture", f.getName(), RequestBody.create(MEDIA_TYPE_STREAM, f));
		}
		post(URLs.UserUp, body, params("grade", grade, "sex", sex, "nickname", nickname, "real_name", real_name,
				"mobile", mobile, "address", address, "nianji", nianji, "banji", banji, "signature", signature,
				"areacode", areacode, "schoolgid", schoolgid), h);
	}

	public void UserWordDubGet(String studentgid, String unitgid, OperationResponseHandler h) {
		post(URLs.UserWordDubGet, params("studentgid", studentgid, "unitgid", unitgid), h);
	}

	public void WordDubAdd(String unitgid, String wordgid, File record, OperationResponseHandler h) {
		List<File> list = new ArrayList<File>();
		// files drops a null record, leaving only the two fields.
		list.add(record);
		post(URLs.WordDubAdd, files(list), params("unitgid", unitgid, "wordgid", wordgid), h);
	}

	public void WordDubGet(String unitgid, OperationResponseHandler h) {
		post(URLs.WordDubGet, params("unitgid", unitgid), h);
	}

	public void WordGet(String wordgid, OperationResponseHandler h) {
		post(URLs.WordGet, params("wordgid", wordgid), h);
	}

	public void WordUserADD(String wordgid, OperationResponseHandler h) {
		post(URLs.WordUserADD, params("wordgid", wordgid), h);
	}

	public void ZSDGet(String gid, OperationResponseHandler h) {
		post(URLs.ZSDGet, params("gid", gid), h);
	}

	public void addcollect(String type, String gid, String remark, OperationResponseHandler h) {
		post(URLs.addcollect, params("type", type, "gid", gid, "remark", remark), h);
	}

	public void addcollectmsjt(String type, String gid, String remark, OperationResponseHandler h) {
		// Same fields as addcollect, under its own apiname.
		post(URLs.addcollectmsjt, params("type", type, "gid", gid, "remark", remark), h);
	}

	public void addcomment(String lygid, String content, OperationResponseHandler h) {
		post(URLs.addcomment, params("lygid", lygid, "content", content), h);
	}

	public void cancelcollect(String gid, OperationResponseHandler h) {
		post(URLs.cancelcollect, params("gid", gid), h);
	}

	/** apiname getmyteacher. */
	public void getMyTeacher(String unitgid, OperationResponseHandler h) {
		post(URLs.getmyteacher, params("unitgid", unitgid), h);
	}

	/** apiname getRechargeList (URLs.RechargeGet). */
	public void getRechargeList(OperationResponseHandler h) {
		post(URLs.RechargeGet, params(), h);
	}

	public void getcollectlist(String type, String page, OperationResponseHandler h) {
		post(URLs.getcollectlist, params("type", type, "page", page), h);
	}

	public void getcommentlist(String lygid, String page, OperationResponseHandler h) {
		// lygid ties the list to the same item that addcomment posts to.
		post(URLs.getcommentlist, params("lygid", lygid, "page", page), h);
	}

	public void gethblist(String pgid, OperationResponseHandler h) {
		post(URLs.gethblist, params("pgid", pgid), h);
	}

	public void gethyplsp(String page, OperationResponseHandler h) {
		post(URLs.gethyplsp, params("page", page), h);
	}

	public void getlectureroomteacherlist(String classtype, String page, OperationResponseHandler h) {
		post(URLs.getlectureroomteacherlist, params("classtype", classtype, "page", page), h);
	}

	public void getmyteachernew(String grade, OperationResponseHandler h) {
		// grade is posted as given, unlike getMyTeacher, which takes a unitgid.
		post(URLs.getmyteachernew, params("grade", grade), h);
	}

	public void getqpypz(String gid, OperationResponseHandler h) {
		post(URLs.getqpypz, params("gid", gid), h);
	}

	public void getteachersplist(String gid, OperationResponseHandler h) {
		post(URLs.getteachersplist, params("gid", gid), h);
	}

	public void getvideodetail(String gid, OperationResponseHandler h) {
		post(URLs.getvideodetail, params("gid", gid), h);
	}

	public void getweikevideolist(String schooltype, String gradetype, String classtype, String page,
			OperationResponseHandler h) {
		// The three type fields and page pass through unchanged; getyoukevideolist below takes the
		// same four.
		post(URLs.getweikevideolist, params("schooltype", schooltype, "gradetype", gradetype, "classtype",
				classtype, "page", page), h);
	}

	public void getyoukevideolist(String schooltype, String gradetype, String classtype, String page,
			OperationResponseHandler h) {
		post(URLs.getyoukevideolist, params("schooltype", schooltype, "gradetype", gradetype, "classtype",
				classtype, "page", page), h);
	}

	public void getyey(OperationResponseHandler h) {
		// Posted with no form fields.
		post(URLs.getyey, params(), h);
	}

	public void getyhq(String type, String page, OperationResponseHandler h) {
		post(URLs.getyhq, params("type", type, "page", page), h);
	}

	public void getyouryuanaudiolist(String gradetype, String classtype, String page, OperationResponseHandler h) {
		// Like getyoukevideolist, without the schooltype field.
		post(URLs.getyouryuanaudiolist, params("gradetype", gradetype, "classtype", classtype, "page", page), h);
	}

	/** The video lessons of a type whose names hold the key words (SearchActivity). */
	public void searchvideolist(String type, String key, String page, OperationResponseHandler h) {
		// key is posted as typed; null becomes "" through params.
		post(URLs.searchvideolist, params("type", type, "key", key, "page", page), h);
	}
}
