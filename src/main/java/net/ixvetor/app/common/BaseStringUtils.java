/*
 * Reads backend time text into Date objects by trying a fixed list of patterns, then turns those
 * dates into display text: a clock time, a relative time in Chinese, or a date. getHH_mm and
 * getTimeFormater both go through toDate and share how it treats unreadable text. A separate check
 * tests mobile number text.
 */
package net.ixvetor.app.common;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Date and text helpers. The backend's times read "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd").
 */
public class BaseStringUtils {

	/**
	 * Tried in order; since a pattern must consume the whole text, order matters only where two
	 * patterns could read the same text.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * The date in a backend time text, or null when it cannot be read.
	 */
	public static Date toDate(String sdate) {
		if (TextUtils.isEmpty(sdate)) {
			return null;
		}
		String s = sdate.trim();
		for (String p : DATE_PATTERNS) {
			// Strict reading of the whole text, so each pattern takes only its own form.
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(s, pos);
			// Example: text with hours and minutes but no seconds fails the first pattern at
			// ":ss", which returns null, and then passes the second.
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The hour and minute ("HH:mm") of a time text, or "" when it cannot be read.
	 */
	public static String getHH_mm(String datetime) {
		Date d = toDate(datetime);
		if (d == null) {
			return "";
		}
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
	}

	/**
	 * A time shown relative to now: "刚刚" within a minute, "N分钟前" within the hour, "N小时前"
	 * on the same day, "昨天 HH:mm" the day before, else "yyyy-MM-dd". The text is returned as
	 * it is when it cannot be read.
	 */
	public static String getTimeFormater(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		// Negative when the time lies in the future; such times skip the same-day branch and fall
		// through to the later checks.
		long diff = now.getTimeInMillis() - cal.getTimeInMillis();
		boolean sameDay = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
		if (sameDay && diff >= 0) {
			if (diff < 60 * 1000L) {
				return "刚刚";
			}
			if (diff < 60 * 60 * 1000L) {
				// Integer division: 150000 ms gives 2 minutes, and 7500000 ms gives 2 hours on the
				// next return.
				return (diff / (60 * 1000L)) + "分钟前";
			}
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add rolls the year back as well, so on the first day of a year the last day of
		// the previous year counts as yesterday.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	public static boolean checkPhoneNum(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		}
		// Spaces around the number are ignored.
		return PHONE.matcher(phoneNum.trim()).matches();
	}
}
