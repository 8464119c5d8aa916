package jp.co.drarevio.crystalbattery;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Test stand-in for the launcher's widget service: an update by provider reaches its widgets. */
@Implements(AppWidgetManager.class)
public class LauncherAppWidgetManager extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// An update by provider is passed on to every widget ID of that provider, so test views
		// change.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
