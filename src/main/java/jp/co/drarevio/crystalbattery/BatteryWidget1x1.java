/*
 * Gives the base widget provider an update broadcast addressed to this 1x1 provider. The chained
 * alarm that the base class schedules therefore comes back to this same class.
 */
package jp.co.drarevio.crystalbattery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class BatteryWidget1x1 extends BatteryWidgetBase {
	@Override
	protected final PendingIntent createUpdateIntent(Context context) {
		Intent intent = new Intent(context, BatteryWidget1x1.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
