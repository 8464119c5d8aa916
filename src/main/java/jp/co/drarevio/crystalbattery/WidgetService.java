package jp.co.drarevio.crystalbattery;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps one WidgetUpdateReceiver registered while it runs, so battery readings and screen-on
 * redraw both widget sizes.
 */
public class WidgetService extends Service {
	private final WidgetUpdateReceiver receiver = new WidgetUpdateReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery and screen-on broadcasts reach only receivers registered at run time, so this
		// filter stays registered for the service's lifetime.
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
