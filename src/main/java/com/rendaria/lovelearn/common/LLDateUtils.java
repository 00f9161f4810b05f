/*
 * Formats date strings and Date values into Chinese year-month and day labels, and builds a task
 * range label such as "03号-09号". That label gets a colored "(当前周)" suffix when its start date
 * falls in the current week. String inputs go through the inherited toDate parser. Every method
 * catches its own exceptions: the plain formatters then return null and the range builders return
 * an empty builder.
 */
package com.rendaria.lovelearn.common;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.ixvetor.app.common.BaseStringUtils;

public class LLDateUtils extends BaseStringUtils {

    private static SimpleDateFormat dateYM = new SimpleDateFormat("yyyy年MM月");
    private static SimpleDateFormat dateMD = new SimpleDateFormat("dd号");

    public static String getTimeFormater(String sdate) {
        String time = null;
        try {
            Date mTime = toDate(sdate);
            time = dateYM.format(mTime);
        } catch (Exception e) {
        }
        return time;
    }

    public static String getTimeFormater2(String sdate) {
        String time = null;
        try {
            Date mTime = toDate(sdate);
            time = dateMD.format(mTime);
        } catch (Exception e) {
        }
        return time;
    }

    public static String getTimeFormater2(Date mTime) {
        String time = null;
        try {
            time = dateMD.format(mTime);
        } catch (Exception e) {
        }
        return time;
    }

    public static SpannableStringBuilder getTaskTimeName(String startdate, String enddate) {
        SpannableStringBuilder date = new SpannableStringBuilder("");
        try {
            Date sTime = toDate(startdate);
            Date eTime = toDate(enddate);
            // For a start on the 3rd and an end on the 9th this gives "03号-09号", seven characters
            // long.
            date = new SpannableStringBuilder(String.format("%s-%s", getTimeFormater2(sTime), getTimeFormater2(eTime)));
            if (isCurrentWeek(sTime)) {
                date = timeBuilder(date, "(当前周)");
            }
        } catch (Exception e) {
        }
        return date;
    }

    public static SpannableStringBuilder getTaskTimeName(Date sTime, Date eTime) {
        SpannableStringBuilder date = new SpannableStringBuilder("");
        try {
            date = new SpannableStringBuilder(String.format("%s-%s", getTimeFormater2(sTime), getTimeFormater2(eTime)));
            if (isCurrentWeek(sTime)) {
                date = timeBuilder(date, "(当前周)");
            }
        } catch (Exception e) {
        }
        return date;
    }

    private static SpannableStringBuilder timeBuilder(SpannableStringBuilder title, String curr) {
        String titlecon = title + curr;
        SpannableStringBuilder titleSb = new SpannableStringBuilder(titlecon);
        ForegroundColorSpan mSpan = new ForegroundColorSpan(Color.parseColor("#ff736d"));
        // The span covers only the appended suffix. After "03号-09号" (length 7) plus "(当前周)"
        // (length 5), it runs from index 7 to 12 and leaves the date range in its normal color.
        titleSb.setSpan(mSpan, title.length(), titlecon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleSb;
    }


    /**
     * Only the week number is compared, not the year, so a date in the same numbered week of
     * another year also counts as current.
     */
    public static boolean isCurrentWeek(Date time) {
        int currentWeek;
        int paramWeek;

        Calendar calendar = Calendar.getInstance();

        //Java默认星期天是一周的第一天
        currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        // The same Calendar is reused, so the current week must be read before setTime replaces
        // the instant.
        calendar.setTime(time);
        paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        return paramWeek == currentWeek;
    }
}
