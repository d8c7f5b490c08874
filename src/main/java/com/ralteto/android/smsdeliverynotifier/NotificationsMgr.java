/*
 * Turns delivery, delivery-failure and timeout events from the service's bus into status-bar
 * notifications, giving each message one notification id so a later status for the same message
 * replaces the earlier notification. For each event it first posts a matching NotifiedFor event,
 * then builds a notification only if PreferencesMgr has notifications enabled.
 * ClearNotificationsEvent cancels every tracked notification and forgets its id. The id map and
 * counter are shared between handlers and guarded by m_notificationsLock.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralteto.android.smsdeliverynotifier.datatypes.ContactInfo;
import com.ralteto.android.smsdeliverynotifier.datatypes.NotificationType;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.events.ClearNotificationsEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveredEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveryFailedEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.events.NotifiedForDeliveryEvent;
import com.ralteto.android.smsdeliverynotifier.events.NotifiedForTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.tools.SentMessageUniqueId;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationsMgr {
	private LocalService m_service;
	private NotificationManager m_notificationManager;
	/**
	 * Maps the string from SentMessageUniqueId to the notification id assigned to that message.
	 */
	private HashMap<String, Integer> m_notifications = new HashMap<>();
	/**
	 * Next id to hand out; starts at 1 and only grows, even across ClearNotificationsEvent.
	 */
	private int m_currentNotificationId = 1;
	private ReentrantLock m_notificationsLock = new ReentrantLock();
	
	public NotificationsMgr(LocalService service) {
		m_service = service;
		m_service.getEventBus().register(this);
		m_notificationManager = (NotificationManager)m_service.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void onEvent(ClearNotificationsEvent e) {
		m_notificationsLock.lock();
		
		for(Integer notificationId : m_notifications.values()) {
			cancelNotification(notificationId);
		}
		
		// After clearing, a new status for a message that had a notification is given a fresh id.
		m_notifications.clear();
		
		m_notificationsLock.unlock();
	}
	
	public void onEvent(MessageDeliveredEvent e) {
		// A delivery or failure is notified only for a message that already timed out and has not
		// yet had a delivery notification; messages settled before their timeout produce none.
		if(!e.m_sentMessage.getNotifiedForDeliveryStatus() && e.m_sentMessage.getTimedout()) {
			m_service.getEventBus().post(new NotifiedForDeliveryEvent(e.m_sentMessage));
			
			if(m_service.getPreferencesMgr().getNotificationEnabled()) {
				generateNotification(NotificationType.DELIVERY, e.m_sentMessage);
			}
		}
	}
	
	public void onEvent(MessageDeliveryFailedEvent e) {
		if(!e.m_sentMessage.getNotifiedForDeliveryStatus() && e.m_sentMessage.getTimedout()) {
			m_service.getEventBus().post(new NotifiedForDeliveryEvent(e.m_sentMessage));
			
			if(m_service.getPreferencesMgr().getNotificationEnabled()) {
				generateNotification(NotificationType.DELIVERY_FAILED, e.m_sentMessage);
			}
		}
	}
	
	public void onEvent(MessageTimeoutEvent e) {
		// The NotifiedForTimeoutEvent is posted whether or not notifications are enabled, so
		// disabling them does not leave the message unflagged.
		if(!e.m_sentMessage.getNotifiedForTimeout()) {
			m_service.getEventBus().post(new NotifiedForTimeoutEvent(e.m_sentMessage));
			
			if(m_service.getPreferencesMgr().getNotificationEnabled()) {
				generateNotification(NotificationType.TIMEOUT, e.m_sentMessage);
			}
		}
	}
	
	public void generateNotification(NotificationType notificationType, SentMessage sentMessage) {
		int notificationId;
		
		
		m_notificationsLock.lock();
		
		// Reuse the notification id already assigned to this message
		if(m_notifications.containsKey(SentMessageUniqueId.get(sentMessage))) {
			notificationId = m_notifications.get(SentMessageUniqueId.get(sentMessage));
		}
		else {
			notificationId = m_currentNotificationId;
			m_notifications.put(SentMessageUniqueId.get(sentMessage), m_currentNotificationId);
			++m_currentNotificationId;
		}
		
		// The lock is released before the contact lookup below, which queries the contacts
		// provider.
		m_notificationsLock.unlock();
		
		Notification notification = new Notification(R.drawable.notif, sentMessage.getBody(), System.currentTimeMillis());

		Intent notificationIntent = new Intent(m_service, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every notification shares this PendingIntent, which opens MainActivity the way the
		// launcher would.
		PendingIntent pendingIntent = PendingIntent.getActivity(m_service, 0, notificationIntent, 0);

		ContactInfo contactInfo = m_service.getContactsMgr().getContactFromNumber(sentMessage.getDestination());

		String strMessage;
		
		// Falls back to the raw destination when there is no contact or it has no display name,
		// giving text such as "<name or number>: <body>".
		if(contactInfo != null && contactInfo.getDisplayName() != null) {
			strMessage = contactInfo.getDisplayName();
		}
		else {
			strMessage = sentMessage.getDestination();
		}
		
		strMessage += ": " + sentMessage.getBody();
		
		// The notification title is picked from the notification type; the body text is the same
		// for all three types.
		if(notificationType == NotificationType.TIMEOUT) {
			notification.setLatestEventInfo(m_service, m_service.getString(R.string.message_timeout), strMessage, pendingIntent);
		}
		else if(notificationType == NotificationType.DELIVERY) {
			notification.setLatestEventInfo(m_service, m_service.getString(R.string.message_delivered), strMessage, pendingIntent);
		}
		else if(notificationType == NotificationType.DELIVERY_FAILED) {
			notification.setLatestEventInfo(m_service, m_service.getString(R.string.message_delivery_failed), strMessage, pendingIntent);
		}

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		// defaults is reset before the flags are added; each constant is added at most once, so +=
		// sets its bit just as |= would.
		notification.defaults = 0;
		
		if(m_service.getPreferencesMgr().getNotificationVibrateEnabled()) {
			notification.defaults += Notification.DEFAULT_VIBRATE;
		}
		
		if(m_service.getPreferencesMgr().getNotificationSoundEnabled()) {
			notification.defaults += Notification.DEFAULT_SOUND;
		}

		// Posting with an id already in use replaces that notification rather than adding another.
		m_notificationManager.notify(notificationId, notification);	
	}

	public void cancelNotification(int notificationId) {
		m_notificationManager.cancel(notificationId);
	}
	
}
