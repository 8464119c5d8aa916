/*
 * Redraws both widget sizes from the most recent battery reading. When an ACTION_BATTERY_CHANGED
 * broadcast arrives, the level and percentage are saved in instance fields. Every broadcast,
 * whatever its action, rebuilds both layouts with the percentage text and the tens-band image and
 * text colour. The views are then pushed to all instances of each provider. Any other action
 * redraws using the values this instance last saved, which start at 100%.
 */
package jp.co.drarevio.crystalbattery;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.widget.RemoteViews;

final class WidgetUpdateReceiver extends BroadcastReceiver {
	/**
	 * There are 11 entries, picked by percent / 10. For example, 57% gives index 5, which is
	 * img050, and 100% gives index 10, which is img100.
	 */
	private int[] ICONS_1X1 = new int[] { R.drawable.img001, R.drawable.img010, R.drawable.img020,
			R.drawable.img030,
			R.drawable.img040,
			R.drawable.img050, R.drawable.img060, R.drawable.img070, R.drawable.img080,
			R.drawable.img090, R.drawable.img100 };
	private int[] ICONS_2X2 = new int[] { R.drawable.img001_2x2, R.drawable.img010_2x2,
			R.drawable.img020_2x2,
			R.drawable.img030_2x2, R.drawable.img040_2x2, R.drawable.img050_2x2,
			R.drawable.img060_2x2, R.drawable.img070_2x2, R.drawable.img080_2x2,
			R.drawable.img090_2x2, R.drawable.img100_2x2 };
	/**
	 * Text colour for each tens band, using the same index as the icon arrays.
	 */
	private int[] COLORS = new int[] { Color.parseColor("#ff8e87"), Color.parseColor("#ff8e87"),
			Color.parseColor("#ffc9b2"),
			Color.parseColor("#ffe3b2"), Color.parseColor("#fff175"), Color.parseColor("#e9ff8f"),
			Color.parseColor("#e3ffa9"), Color.parseColor("#c3ffa6"), Color.parseColor("#e8ffde"),
			Color.parseColor("#dbffff"), Color.parseColor("#ffffff") };

	/**
	 * Starts at 100, so a redraw before any battery data shows the full icon.
	 */
	private int batterypercent = 100;
	private int batterylevel = 0;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			// Get battery level
			int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			batterylevel = current;
			// A zero or missing EXTRA_SCALE keeps the last percentage. Example: level 57 of 100
			// gives 57.
			if (max != 0) {
				batterypercent = current * 100 / max;
			}
		}

		// Remote Views
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget1x1 = new ComponentName(context, BatteryWidget1x1.class);
		ComponentName thisWidget2x2 = new ComponentName(context, BatteryWidget2x2.class);

		RemoteViews remoteViews1x1 = new RemoteViews(context.getPackageName(), R.layout.main1x1);
		RemoteViews remoteViews2x2 = new RemoteViews(context.getPackageName(), R.layout.main2x2);
		// Set text
		remoteViews1x1.setTextViewText(R.id.textView, Integer.toString(batterypercent) + '%');
		// RemoteViews replays its actions in order, so the band colour set below replaces this
		// white.
		remoteViews1x1.setTextColor(R.id.textView, Color.parseColor("#ffffff"));
		remoteViews2x2.setTextViewText(R.id.textView, Integer.toString(batterypercent) + '%');
		remoteViews2x2.setTextColor(R.id.textView, Color.parseColor("#ffffff"));
		// Set figure and color
		int index = batterypercent / 10;
		remoteViews1x1.setImageViewResource(R.id.image, ICONS_1X1[index]);
		remoteViews1x1.setTextColor(R.id.textView, COLORS[index]);
		remoteViews2x2.setImageViewResource(R.id.image, ICONS_2X2[index]);
		remoteViews2x2.setTextColor(R.id.textView, COLORS[index]);
		// Update widget
		appWidgetManager.updateAppWidget(thisWidget1x1, remoteViews1x1);
		appWidgetManager.updateAppWidget(thisWidget2x2, remoteViews2x2);
	}
}
