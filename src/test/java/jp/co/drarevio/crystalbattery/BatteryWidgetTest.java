/*
 * Robolectric tests that drive the two battery widget sizes through broadcasts and check the
 * alarms, service starts and stops, and widget views that result. Each test instance places one
 * widget of each size through the shadow widget manager. Each broadcast is followed by idling the
 * main looper, so receivers have run before any assertion reads the recorded alarms, services or
 * remote views.
 */
package jp.co.drarevio.crystalbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * LauncherAppWidgetManager makes an update addressed to a provider component reach every widget id
 * created for that provider here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherAppWidgetManager.class)
public class BatteryWidgetTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf(
			(AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	/**
	 * JUnit builds a fresh instance per test, so these ids are new for each test and every test
	 * starts with exactly one widget of each size.
	 */
	private final int widget1x1 = widgets.createWidget(BatteryWidget1x1.class, R.layout.main1x1);
	private final int widget2x2 = widgets.createWidget(BatteryWidget2x2.class, R.layout.main2x2);

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		// Without idling, registered receivers would not have run yet and the assertions would
		// read the state from before the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(String action, Class<?> provider) {
		broadcast(new Intent(context, provider).setAction(action));
	}

	private void reading(int level, int scale) {
		// Sent sticky, the way battery changes arrive on a device, so the last reading stays held
		// for receivers registered afterwards.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches on the class named in the alarm's saved PendingIntent; returns the first match, or
	 * null when that provider has no alarm.
	 */
	private ScheduledAlarm alarmFor(Class<?> provider) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
					.equals(provider.getName())) {
				return alarm;
			}
		}
		return null;
	}

	private void assertIsWidgetService(Intent service) {
		assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());
	}

	private void assertShows(int widget, String text, String color, int icon) {
		TextView textView = widgets.getViewFor(widget).findViewById(R.id.textView);
		assertEquals(text, textView.getText().toString());
		assertEquals(Color.parseColor(color), textView.getCurrentTextColor());
		ImageView image = widgets.getViewFor(widget).findViewById(R.id.image);
		// Compares the resource id the shown drawable was created from, since drawables cannot be
		// compared directly.
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void placingAWidgetSetsItsAlarmAndStartsTheService() {
		for (Class<?> provider : new Class<?>[] { BatteryWidget1x1.class, BatteryWidget2x2.class }) {
			long now = System.currentTimeMillis();
			broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, provider);
			ScheduledAlarm alarm = alarmFor(provider);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			// A whole second about ten minutes ahead: with now = 1000500 the trigger must lie in
			// (1599500, 1600501], and 1600000 is the only whole second there.
			assertEquals(0, alarm.triggerAtTime % 1000);
			assertTrue(alarm.triggerAtTime > now + 599000 && alarm.triggerAtTime <= now + 600001);
			assertIsWidgetService(shadowOf(context).getNextStartedService());
		}
	}

	@Test
	public void aNewReadingRedrawsBothByTensOfItsScale() {
		Robolectric.buildService(WidgetService.class).create();
		// Expected display: 5 of 10 is 50%, shown with the 50 icon; 100 of 100 and 3 of 100 expect
		// other colours and icons.
		reading(5, 10);
		assertShows(widget1x1, "50%", "#e9ff8f", R.drawable.img050);
		reading(100, 100);
		assertShows(widget2x2, "100%", "#ffffff", R.drawable.img100_2x2);
		reading(3, 100);
		assertShows(widget1x1, "3%", "#ff8e87", R.drawable.img001);
	}

	@Test
	public void aReadingWithNoScaleKeepsTheLastPercentage() {
		Robolectric.buildService(WidgetService.class).create();
		reading(57, 100);
		// This intent has no EXTRA_SCALE, and the widgets are expected to keep showing 57%.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42));
		assertShows(widget1x1, "57%", "#e9ff8f", R.drawable.img050);
		assertShows(widget2x2, "57%", "#e9ff8f", R.drawable.img050_2x2);
	}

	@Test
	public void screenOnRedrawsBothSizesWithTheLastReading() {
		Robolectric.buildService(WidgetService.class).create();
		reading(57, 100);
		// These widgets are placed after the reading, so only the screen-on redraw can fill their
		// views.
		int placed1x1 = widgets.createWidget(BatteryWidget1x1.class, R.layout.main1x1);
		int placed2x2 = widgets.createWidget(BatteryWidget2x2.class, R.layout.main2x2);
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertShows(placed1x1, "57%", "#e9ff8f", R.drawable.img050);
		assertShows(placed2x2, "57%", "#e9ff8f", R.drawable.img050_2x2);
	}

	@Test
	public void theFiredAlarmSetsTheNextAndStartsTheServiceAgain() {
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, BatteryWidget1x1.class);
		// Cleared so the next started service can only come from the fired alarm.
		shadowOf(context).clearStartedServices();
		alarms.fireAlarm(alarmFor(BatteryWidget1x1.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarmFor(BatteryWidget1x1.class));
		assertIsWidgetService(shadowOf(context).getNextStartedService());
	}

	@Test
	public void disablingCancelsThatAlarmAndStopsTheServiceWithTheLastWidget() {
		WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, BatteryWidget1x1.class);
		// Unbinding the id leaves the 1x1 size with no widgets before its DISABLED broadcast
		// arrives.
		widgets.bindAppWidgetId(widget1x1, null);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, BatteryWidget1x1.class);
		assertNull(alarmFor(BatteryWidget1x1.class));
		assertNotNull(alarmFor(BatteryWidget2x2.class));
		// The 2x2 widget still exists, so no stop is expected yet.
		assertNull(shadowOf(context).getNextStoppedService());
		widgets.bindAppWidgetId(widget2x2, null);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, BatteryWidget2x2.class);
		assertIsWidgetService(shadowOf(context).getNextStoppedService());
		// Only a recorded stop is checked above, so onDestroy is called here to check that it
		// unregisters the battery receiver.
		service.onDestroy();
		assertFalse(shadowOf(context).hasReceiverForIntent(
				new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}
}
