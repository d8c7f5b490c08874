package com.ralteto.android.smsdeliverynotifier.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralteto.android.smsdeliverynotifier.ContactsMgr;
import com.ralteto.android.smsdeliverynotifier.NotificationsMgr;
import com.ralteto.android.smsdeliverynotifier.PreferencesMgr;
import com.ralteto.android.smsdeliverynotifier.ScheduleMgr;
import com.ralteto.android.smsdeliverynotifier.SentMsgMgr;
import com.ralteto.android.smsdeliverynotifier.observer.SmsSentObserver;
import com.ralteto.android.smsdeliverynotifier.tools.AsynchronousCallbackThread;
import com.ralteto.android.smsdeliverynotifier.tools.IAsynchronousCallback;
import com.ralteto.android.smsdeliverynotifier.tools.PreferencesHandler;

import de.greenrobot.event.EventBus;

public class LocalService extends Service {
	public static final String TAG = "SmsDeliveryNotifier";

	/**
	 * Set on the first onStartCommand once the managers exist; null until then and after onDestroy.
	 */
	private static Object instance = null;

	private SmsSentObserver m_smsSentObserver = null;
	private AsynchronousCallbackThread m_asynchronousCallbackThread = null;
	private EventBus m_eventBus = null;
	private SentMsgMgr m_sentMsgMgr = null;
	private PreferencesMgr m_preferencesMgr = null;
	private NotificationsMgr m_notificationsMgr = null;
	private ScheduleMgr m_scheduleMgr = null;
	private PreferencesHandler m_preferencesHandler = null;
	private ContactsMgr m_contactsMgr = null;

	protected static void create(Object object) {
		instance = object;
	}

	public static Object getInstance() {
		// Returns Object, so callers cast it to LocalService.
		return(instance);
	}

	// Class for clients to access.  Because we know this service always
	// runs in the same process as its clients, we don't need to deal with
	// IPC.
	public class LocalBinder extends Binder {
		public LocalService getService() {
			return(LocalService.this);
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start builds the managers; later starts of the sticky service reuse them.
		if (LocalService.getInstance() == null) {
			// The callback thread and event bus are created before any manager, so they are ready
			// when the managers are built.
			startThread();
			m_eventBus = new EventBus();
			m_preferencesMgr = new PreferencesMgr(this);
			m_scheduleMgr = new ScheduleMgr(this);
			m_contactsMgr = new ContactsMgr(this);
			m_sentMsgMgr = new SentMsgMgr(this);
			m_notificationsMgr = new NotificationsMgr(this);
			// Built after SentMsgMgr, because the observer registers at once and its onChange
			// calls getSentMsgMgr().
			m_smsSentObserver = new SmsSentObserver(new Handler(), this, this);
			// Published once the managers exist, and before the preferences handler, whose first
			// load schedules the alarm through getInstance.
			LocalService.create(this);
			m_preferencesHandler = new PreferencesHandler(this);
		}
		
		// START_STICKY asks the system to restart the service if its process is killed.
		return(START_STICKY);
	}

	@Override
	public void onDestroy() {
		// A later start in the same process builds a new service, and the SMS store no longer
		// calls this one.
		LocalService.create(null);
		if (m_smsSentObserver != null) {
			getContentResolver().unregisterContentObserver(m_smsSentObserver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return(mBinder);
	}
	
	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	// Stop the local service
   public void stop() {
  		// The thread is joined before stopSelf, so no callback is still running when the service
  		// stops.
  		m_asynchronousCallbackThread.stopThread();
  		try {
			m_asynchronousCallbackThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
  		stopSelf();
   }

	// Start the service execution thread
   private void startThread() {
  		m_asynchronousCallbackThread = new AsynchronousCallbackThread();
  		m_asynchronousCallbackThread.start();
  		// Waits for the thread start before the service goes on creating managers.
  		m_asynchronousCallbackThread.waitThreadStart();
   }

   // Call a callback in the service thread
   public void callAsyncCallback(IAsynchronousCallback callback, Object object) {
   	// A failure is printed and dropped, so the callback then never runs.
   	try {
			m_asynchronousCallbackThread.postMessage(callback, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
   }

   // Method to post events into the event bus from the service thread
   public void postAsyncEvent(Object object) {
       // The event is posted from the callback thread, not the caller's thread.
       callAsyncCallback(m_postEvent, object);
   }
   
   // Return the service event bus 
   public EventBus getEventBus() {
      return(m_eventBus);
   }
   
   // Return the sent message manager instance
   public SentMsgMgr getSentMsgMgr() {
      return(m_sentMsgMgr);
   }
   
   // Return the preferences manager instance
   public PreferencesMgr getPreferencesMgr() {
      return(m_preferencesMgr);
   }
   
   // Return the notifications manager instance
   public NotificationsMgr getNotificationsMgr() {
      return(m_notificationsMgr);
   }
   
   // Return the schedule manager instance
   public ScheduleMgr getScheduleMgr() {
      return(m_scheduleMgr);
   }
   
   // Return the preferences handler instance
   public PreferencesHandler getPreferencesHandler() {
      return(m_preferencesHandler);
   }
   
   // Return the contacts manager instance
   public ContactsMgr getContactsMgr() {
      return(m_contactsMgr);
   }
   
   // Post a new event into global event bus, from the service thread
   IAsynchronousCallback m_postEvent = new IAsynchronousCallback() {
       @Override
       public void callback(Object object) {
          // Runs on the callback thread, so subscribers called by post run there.
          m_eventBus.post(object);
       }
   };
}
