/*
 * Supplies the wakeful alarm hooks: a repeating alarm whose period follows the sent-message
 * timeout preference, and whose firing hands the work to ScheduleService.
 */
package com.ralteto.android.smsdeliverynotifier.listener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.service.ScheduleService;

public class SentMessageAlarmListener implements WakefulIntentService.AlarmListener {
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt) {
		LocalService service;
		
		service = (LocalService)LocalService.getInstance();
		// With no running service, no alarm is set here.
		if (service == null) {
			Log.d(LocalService.TAG, "no service");
		} else {
			// The first firing is one second from now on elapsed time; the period is the timeout
			// plus ten seconds in milliseconds, so a timeout of 60 gives 70000 ms.
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, (service.getPreferencesMgr().getSentMessageTimeout() + 10) * 1000, pi);
		}
	}

	@Override
	public void sendWakefulWork(Context ctxt) {
		WakefulIntentService.sendWakefulWork(ctxt, ScheduleService.class);
	}

	@Override
	public long getMaxAge() {
		LocalService service;
		
		service = (LocalService)LocalService.getInstance();
		if (service == null) {
			// Without a service the maximum age is two days; otherwise it is twice the timeout, so
			// a timeout of 60 gives 120000 ms.
			return(AlarmManager.INTERVAL_DAY * 2);
		} else {
			return(service.getPreferencesMgr().getSentMessageTimeout() * 2000);
		}
	}
}
