/*
 * Caches the user's settings from SharedPreferences in fields guarded by a lock, reloaded whenever
 * a PreferencesChangedEvent arrives on the service's bus. handlePreferences reads every value,
 * marks the preferences as loaded, and only after releasing the lock reschedules the alarm through
 * ScheduleMgr and posts PreferencesLoadedEvent. Each getter reads one field under the lock; before
 * the first event they return false or 0.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.content.SharedPreferences;

import com.ralteto.android.smsdeliverynotifier.events.PreferencesChangedEvent;
import com.ralteto.android.smsdeliverynotifier.events.PreferencesLoadedEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.tools.TimePreference;

import java.util.concurrent.locks.ReentrantLock;

public class PreferencesMgr {
	private LocalService m_service;
	private boolean m_preferencesLoaded;
	private ReentrantLock m_preferencesLock;
	private boolean m_notificationEnabled;
	private boolean m_notificationSoundEnabled;
	private boolean m_notificationVibrateEnabled;
	private int m_sentMessageTimeout;
	private int m_messageDeleteTimeout;
	
	public PreferencesMgr(LocalService service) {
		m_preferencesLoaded = false;
		m_service = service;
		m_preferencesLock = new ReentrantLock();
		m_service.getEventBus().register(this);
	}
	
	public void onEvent(PreferencesChangedEvent e) {
		handlePreferences(e.m_sharedPreferences, e.m_firstCall);
	}

	private void handlePreferences(SharedPreferences sharedPreferences, boolean firstCall) {
		// A null SharedPreferences leaves every cached value and the loaded flag unchanged.
		if(sharedPreferences != null) {
			m_preferencesLock.lock();

			// Defaults when a key is absent: notifications on, sound off, vibration on, and a
			// sent-message timeout of 15*60 = 900 seconds.
			m_notificationEnabled = sharedPreferences.getBoolean(m_service.getString(R.string.preferences_notification_enabled), true);
			m_notificationSoundEnabled = sharedPreferences.getBoolean(m_service.getString(R.string.preferences_notification_sound_enabled), false);
			m_notificationVibrateEnabled = sharedPreferences.getBoolean(m_service.getString(R.string.preferences_notification_vibrate_enabled), true);
			m_sentMessageTimeout = getDuration(sharedPreferences, R.string.preferences_sent_message_timeout, 15*60);

			// Stored as a string and parsed with Integer.parseInt, with "86400" used when the key
			// is absent.
			m_messageDeleteTimeout = Integer.parseInt(sharedPreferences.getString(m_service.getString(R.string.preferences_message_delete_timeout), "86400"));
			
			m_preferencesLoaded = true;
			
			m_preferencesLock.unlock();

			// Run after the unlock; the rescheduled alarm depends on the pending message count,
			// not on these fields.
			m_service.getScheduleMgr().scheduleAlarm();
			m_service.getEventBus().post(new PreferencesLoadedEvent());
		}
	}

	// Returns the stored time preference in seconds, at least one minute
	private int getDuration(SharedPreferences sharedPreferences, int stringId, int def) {
		String value = sharedPreferences.getString(m_service.getString(stringId), null);
		
		if(value != null) {
			int ret = 0;
			// For example a value read as 1 hour 30 minutes gives 3600 + 1800 = 5400 seconds, and
			// 0 hours 0 minutes becomes 60.
			ret += (TimePreference.getHour(value) * 3600);
			ret += (TimePreference.getMinute(value) * 60);
			
			if(ret == 0) {
				ret = 60;
			}
			
			return ret;
		}
		
		return def;
	}
	
	/**
	 * Lets callers tell a real setting apart from the false and 0 defaults held before the first
	 * load.
	 */
	public boolean getPreferencesLoaded() {
		boolean preferencesLoaded;
		
		m_preferencesLock.lock();
		preferencesLoaded = m_preferencesLoaded;
		m_preferencesLock.unlock();
		
		return preferencesLoaded;
	}

	public int getSentMessageTimeout() {
		int sentMessageTimeout;
		
		m_preferencesLock.lock();
		sentMessageTimeout = m_sentMessageTimeout;
		m_preferencesLock.unlock();
		
		return sentMessageTimeout;
	}

	public int getMessageDeleteTimeout() {
		int messageDeleteTimeout;
		
		m_preferencesLock.lock();
		messageDeleteTimeout = m_messageDeleteTimeout;
		m_preferencesLock.unlock();
		
		return messageDeleteTimeout;
	}

	public boolean getNotificationEnabled() {
		boolean notificationEnabled;
		
		m_preferencesLock.lock();
		notificationEnabled = m_notificationEnabled;
		m_preferencesLock.unlock();
		
		return notificationEnabled;
	}

	public boolean getNotificationSoundEnabled() {
		boolean notificationSoundEnabled;
		
		m_preferencesLock.lock();
		notificationSoundEnabled = m_notificationSoundEnabled;
		m_preferencesLock.unlock();
		
		return notificationSoundEnabled;
	}

	public boolean getNotificationVibrateEnabled() {
		boolean notificationVibrateEnabled;
		
		m_preferencesLock.lock();
		notificationVibrateEnabled = m_notificationVibrateEnabled;
		m_preferencesLock.unlock();
		
		return notificationVibrateEnabled;
	}

}
