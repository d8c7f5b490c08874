// Stand-in for the wakeful-intent-service library, which is not served: a repeating alarm that
// reaches AlarmReceiver, and an IntentService that does its work under a partial wake lock.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
	static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
	private static PowerManager.WakeLock lock;

	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge();
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	private static synchronized PowerManager.WakeLock getLock(Context ctxt) {
		if (lock == null) {
			PowerManager mgr = (PowerManager) ctxt.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
			lock.setReferenceCounted(true);
		}
		return lock;
	}

	public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
		getLock(ctxt).acquire();
		ctxt.startService(new Intent(ctxt, clsService));
	}

	/**
	 * This stub ignores force and never consults getMaxAge, so every call sets the alarms anew;
	 * the library schedules only when force is set or its stored time of the last alarm is older
	 * than getMaxAge.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
		Intent i = new Intent(ctxt, AlarmReceiver.class).putExtra(EXTRA_LISTENER, listener.getClass().getName());
		listener.scheduleAlarms(alarmManager(ctxt),
				PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_UPDATE_CURRENT), ctxt);
	}

	public static void cancelAlarms(Context ctxt) {
		alarmManager(ctxt).cancel(PendingIntent.getBroadcast(ctxt, 0, new Intent(ctxt, AlarmReceiver.class), 0));
	}

	private static AlarmManager alarmManager(Context ctxt) {
		return (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock wakeLock = getLock(this);
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
