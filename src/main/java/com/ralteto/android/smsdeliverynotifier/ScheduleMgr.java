/*
 * Keeps the wakeful alarm in step with the number of pending sent messages. It rechecks on
 * ScheduleMessageTimeoutEvent, delivery and delivery-failure events from the service's bus, and
 * when PreferencesMgr calls scheduleAlarm after loading settings. Each check reads the pending
 * count from the sent-messages database and either cancels the WakefulIntentService alarms or
 * schedules them through SentMessageAlarmListener.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveredEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveryFailedEvent;
import com.ralteto.android.smsdeliverynotifier.events.ScheduleMessageTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.listener.SentMessageAlarmListener;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

public class ScheduleMgr {
	private LocalService m_service;
	
	public ScheduleMgr(LocalService service) {
		m_service = service;
		m_service.getEventBus().register(this);
	}

	public void onEvent(ScheduleMessageTimeoutEvent e) {
		scheduleAlarm();
	}

	public void onEvent(MessageDeliveredEvent e) {
		scheduleAlarm();
	}
	
	public void onEvent(MessageDeliveryFailedEvent e) {
		scheduleAlarm();
	}
	
	// The alarm only runs while sent messages are still pending
	public void scheduleAlarm() {
		if (m_service.getSentMsgMgr().getSentMessagesDb().getPendingSentMessagesCount() == 0) {
			WakefulIntentService.cancelAlarms(m_service);
			
			Log.d(LocalService.TAG, "alarm canceled");
		}
		else {
			// The alarm's timing is defined by SentMessageAlarmListener, not here.
			WakefulIntentService.scheduleAlarms(new SentMessageAlarmListener(), m_service, false);
			
			Log.d(LocalService.TAG, "alarm set");
		}
	}

}
