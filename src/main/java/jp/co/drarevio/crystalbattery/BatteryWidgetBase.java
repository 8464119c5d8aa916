/*
 * Keeps the battery widgets refreshed through a chain of one-shot alarms. Each
 * ACTION_APPWIDGET_UPDATE broadcast schedules the next one about ten minutes later, aligned to a
 * whole second, and starts WidgetService. When the last widget of a provider is removed,
 * onDisabled cancels that provider's pending alarm. It stops the service only when neither size
 * has a widget left. The other callbacks simply delegate to AppWidgetProvider.
 */
package jp.co.drarevio.crystalbattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BatteryWidgetBase extends AppWidgetProvider {
	private final long updateIntervalMillis = 60 * 1000 * 10; // 10 min

	/**
	 * Subclasses override this so that the alarm targets their own class. Request code 0 and flags
	 * 0 keep the PendingIntent identical between set and cancel.
	 */
	protected PendingIntent createUpdateIntent(Context context) {
		Intent intent = new Intent(context, BatteryWidgetBase.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Cancel
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Matches the alarm set in onReceive because the component, action and request code are
		// the same.
		alarms.cancel(createUpdateIntent(context));
		// WidgetService redraws both sizes, so it stops only once neither has a widget left.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager.getAppWidgetIds(new ComponentName(context, BatteryWidget1x1.class)).length
				+ manager.getAppWidgetIds(new ComponentName(context, BatteryWidget2x2.class)).length
				== 0) {
			context.stopService(new Intent(context, WidgetService.class));
		}
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Example: if currentTimeMillis is 12,345, nowMillis is 12,346 and its remainder is
			// 346, so the alarm fires at 612,000, a whole second 600 s later.
			long nowMillis = System.currentTimeMillis() + 1; // at next millisec
			// The alarm is one-shot, and the next update broadcast arms it again. RTC_WAKEUP fires
			// it even while the device sleeps.
			alarms.set(AlarmManager.RTC_WAKEUP, nowMillis + updateIntervalMillis
					- (nowMillis % 1000), createUpdateIntent(context));
			context.startService(new Intent(context, WidgetService.class));
		}
		// Lets AppWidgetProvider route the intent on to onUpdate, onDisabled and the other
		// callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
