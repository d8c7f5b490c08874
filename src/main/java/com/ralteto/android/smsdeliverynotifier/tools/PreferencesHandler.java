/*
 * Binds the app's default SharedPreferences for a LocalService and reports every change on the
 * service's event bus as a PreferencesChangedEvent. The constructor binds the default preferences,
 * which registers the change listener and at once posts one event flagged as the first call.
 * Subscribers therefore receive the initial values before any edit, and each later edit posts an
 * event flagged false.
 */
package com.ralteto.android.smsdeliverynotifier.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralteto.android.smsdeliverynotifier.events.PreferencesChangedEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PreferencesHandler
{
    LocalService                m_service;
    SharedPreferences           m_sharedPreferences;
    SharedPreferences.OnSharedPreferenceChangeListener  m_sharedPreferencesChangeListener;

    boolean                     m_firstCalled;
    Lock                        m_firstCalledSync;

    public PreferencesHandler(LocalService service)
    {
        m_service = service;
        m_sharedPreferences = null;

        m_firstCalled = false;
        m_firstCalledSync = new ReentrantLock();

        // Kept in a field because SharedPreferences holds registered listeners only weakly; a
        // change to any key posts a full event.
        m_sharedPreferencesChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
            {
                callPreferencesClients(false);
            }
        };

        // callback every time the preferences change
        setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(service));
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences)
    {
        // Only the first binding takes effect and later calls are ignored, so the listener is
        // never registered twice.
        if (m_sharedPreferences == null)
        {
            m_sharedPreferences = sharedPreferences;

            m_sharedPreferences.registerOnSharedPreferenceChangeListener(m_sharedPreferencesChangeListener);

            // safety, be sure the interface is ready for the first calledback event

            m_firstCalledSync.lock();
            // Posted after registration, so subscribers get the current values once with firstCall
            // true.
            callPreferencesClients(true);
            m_firstCalled = true;
            m_firstCalledSync.unlock();
        }
    }

    public SharedPreferences getSharedPreferences()
    {
        return m_sharedPreferences;
    }

    public SharedPreferences.Editor getPreferencesEditor()
    {
        return (m_sharedPreferences == null) ? null : m_sharedPreferences.edit();
    }

    private void callPreferencesClients(boolean firstCall)
    {
        PreferencesChangedEvent preferencesChangedEvent = new PreferencesChangedEvent(m_sharedPreferences, firstCall);

        m_service.getEventBus().post(preferencesChangedEvent);
    }
}
