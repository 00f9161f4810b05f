/*
 * Reminds the user of a task three minutes before it starts. setAlarmTime parses the task time and
 * registers a one-shot RTC_WAKEUP alarm that broadcasts the BOOK_TASK_ALARM action. onReceive
 * answers that broadcast by posting a notification, so both sides depend on the same action
 * string.
 */
package com.rendaria.lovelearn.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rendaria.lovelearn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), "android.intent.action.BOOK_TASK_ALARM")) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText("你有个任务将在3分钟后开始")
					.setTicker("你有个任务将在3分钟后开始").setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher);

			Notification n = mBuilder.build();
			// The fixed id 1001 means a new reminder replaces one still showing.
			mNotificationManager.notify(1001, n);
		}
	}

	public static void setAlarmTime(Activity mActivity, String time) {
		// Expects year-month-day followed by 24-hour hour:minute.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, c keeps the current time, so trigger lands three minutes in the
			// past and no alarm is set.
			c.setTime(df.parse(time));
		} catch (ParseException e) {

		}
		// fire three minutes before the task starts
		long trigger = c.getTimeInMillis() - 1000 * 60 * 3;
		if (System.currentTimeMillis() < trigger) {
			AlarmManager am;
			am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setAction("android.intent.action.BOOK_TASK_ALARM");
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending alarm for this
			// action, so only the most recent task gets a reminder.
			PendingIntent sender = PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, trigger, sender);
		}
	}

}
