/*
 * Runs when the repeating alarm fires: if LocalService is not running it is started, otherwise a
 * CheckMessagesSyncEvent is posted on its event bus from this worker thread.
 */
package com.ralteto.android.smsdeliverynotifier.service;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.ralteto.android.smsdeliverynotifier.events.CheckMessagesSyncEvent;

public class ScheduleService extends WakefulIntentService {
	public ScheduleService() {
		super("ScheduleService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		LocalService localService;
		
		localService = (LocalService)LocalService.getInstance();
		if (localService == null) {
			startService(new Intent(this, LocalService.class));
		} else {
			localService.getEventBus().post(new CheckMessagesSyncEvent());
		}
  }
}
