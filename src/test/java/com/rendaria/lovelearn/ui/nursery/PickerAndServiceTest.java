/*
 * Tests four separate pieces: the city picker's event, the search screen, the button-sound
 * service's sticky restart and the task reminder alarm. Events collects what the default EventBus
 * delivers while it is registered, so the picked city can be read back. The alarm test works from
 * the task time: the alarm is set three minutes before the task's minute, firing it posts a
 * notification, and a task less than three minutes away sets nothing.
 */
package com.rendaria.lovelearn.ui.nursery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.receiver.BtnAudioService;
import com.rendaria.lovelearn.receiver.TaskAlarmReceiver;
import com.rendaria.lovelearn.ui.LLCityActivity;
import com.rendaria.lovelearn.ui.SearchActivity;
import com.rendaria.lovelearn.ui.TinyDetailsActivty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class PickerAndServiceTest extends AppTestBase {

	/** Keeps the events posted while registered. */
	public static class Events {
		/**
		 * The list is filled on the main thread by the bus and read by the test afterwards.
		 */
		final List<AppActionEvent> seen = new ArrayList<AppActionEvent>();

		/**
		 * EventBus finds this handler by its public onEventMainThread name and its AppActionEvent
		 * parameter.
		 */
		public void onEventMainThread(AppActionEvent e) {
			seen.add(e);
		}
	}

	@Test
	public void cityPickerPostsThePickedCity() throws Exception {
		Events events = new Events();
		EventBus.getDefault().register(events);
		// Unregistering in finally keeps a failed assertion from leaving this subscriber on the
		// shared default bus for later tests.
		try {
			LLCityActivity a = Robolectric.buildActivity(LLCityActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LLCityActivity.class)).setup().get();
			ListView list = (ListView) a.findViewById(R.id.city_list);
			assertEquals("北京市", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
			clickRow(list, 1);
			// Only the first event is checked: the tap on row 1 posts it and starts finishing the
			// activity, and the later tap on row 0 is not asserted on.
			clickRow(list, 0);
			assertEquals(AppActionEvent.EventType.CityInfo, events.seen.get(0).eventType);
			assertEquals("上海市", events.seen.get(0).obj);
			assertTrue(a.isFinishing());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void searchFindsLessonsOfItsKindAndOpensOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// searchType 1 limits the search to one kind of lesson and comes back as isTinyOrEx on the
		// opened details screen.
		intent.putExtra("searchType", "1");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.edit_search)).setText("颜色");
		a.findViewById(R.id.tv_search).performClick();
		final ListView list = (ListView) a.findViewById(R.id.base_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// Three lessons match the term; the first row is the lesson with gid y02, which is also
		// the one opened below.
		assertEquals("优课2：颜色", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_name)).getText().toString());
		clickRow(list, 0);
		Intent i = nextStarted(a);
		assertEquals(TinyDetailsActivty.class.getName(), i.getComponent().getClassName());
		assertEquals("y02", i.getStringExtra("gid"));
		assertEquals(1, i.getIntExtra("isTinyOrEx", 0));
	}

	@Test
	public void buttonSoundServiceSurvivesStickyRestart() throws Exception {
		// As UIHelper.startAudioService builds it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BtnAudioService.class);
		intent.putExtra("soundId", 4);
		// The first start gets the real intent, with start id 1.
		ServiceController<BtnAudioService> c = Robolectric.buildService(BtnAudioService.class, intent).create().startCommand(0, 1);
		// A sticky restart hands the service a null intent: it stays sticky and sounds nothing.
		assertEquals(Service.START_STICKY, c.get().onStartCommand(null, 0, 2));
		c.destroy();
	}

	@Test
	public void taskAlarmIsScheduledAndPostsTheReminder() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		long task = System.currentTimeMillis() + 10 * 60 * 1000;
		// The task time is formatted to the minute, so its seconds are dropped before the receiver
		// sees it.
		TaskAlarmReceiver.setAlarmTime(a, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(task)));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Three minutes before the task's minute.
		assertEquals(task / 60000 * 60000 - 3 * 60 * 1000, alarm.triggerAtTime);
		// Sending the alarm's PendingIntent delivers the broadcast, and idling the main looper
		// lets the receiver post its notification with id 1001.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("你有个任务将在3分钟后开始",
				shadowOf(shadowOf(nm).getNotification(1001)).getContentText().toString());
		// A task less than three minutes away gets no alarm.
		TaskAlarmReceiver.setAlarmTime(a, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 60 * 1000)));
		// The count stays at one because the alarm for a task one minute away would already be in
		// the past.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
