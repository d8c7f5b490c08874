/*
 * Tracks sent SMS messages in a local database and reconciles them with the platform SMS content
 * provider, posting events when a message is delivered, fails, times out or is removed. New
 * provider rows enter through handleSentMessage, which inserts unknown messages or re-checks known
 * ones. Periodic checks go through the service's callAsyncCallback into checkMessagesSync, and
 * only once preferences are loaded. A check pass re-evaluates every stored message, prunes settled
 * ones, then refreshes a lock-guarded per-type cache read by getLatestMessage. NotifiedFor events
 * persist flags that stop the same timeout or delivery event from being posted again.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.database.Cursor;
import android.net.Uri;

import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverMms;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverSms;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessageType;
import com.ralteto.android.smsdeliverynotifier.db.SentMessagesDb;
import com.ralteto.android.smsdeliverynotifier.events.CheckMessagesEvent;
import com.ralteto.android.smsdeliverynotifier.events.CheckMessagesSyncEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeletedEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveredEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveryFailedEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.events.NewSentMessageEvent;
import com.ralteto.android.smsdeliverynotifier.events.NotifiedForDeliveryEvent;
import com.ralteto.android.smsdeliverynotifier.events.NotifiedForTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.events.PreferencesLoadedEvent;
import com.ralteto.android.smsdeliverynotifier.events.ScheduleMessageTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.tools.IAsynchronousCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class SentMsgMgr 
{
	private LocalService				m_service = null;
	private SentMessagesDb				m_sentMessagesDb = null;
	
	/**
	 * Every read and write of m_latestMessages below takes this lock.
	 */
	private ReentrantLock				m_latestMessagesLock = new ReentrantLock();
	/**
	 * Keyed by SentMessageType value, holding the stored message with the highest msg id of that
	 * type; only updateLatestMessages fills it.
	 */
	private HashMap<Integer, SentMessage> m_latestMessages = new HashMap<Integer, SentMessage>();
	
	/**
	 * Provider queried by row id in getSentSmsFromContentResolver.
	 */
	public static final Uri SMS_URI = Uri.parse("content://sms");
	
	/**
	 * Opens the database before registering on the event bus, so the onEvent handlers never run
	 * against an unopened database.
	 */
	public SentMsgMgr(LocalService service)
	{
		m_service = service;
		
		m_sentMessagesDb = new SentMessagesDb(m_service);
		m_sentMessagesDb.open();
		
		m_service.getEventBus().register(this);
	}

	/**
	 * Only adds or replaces entries and never removes them, so a message deleted from the database
	 * stays cached until a higher id of its type replaces it.
	 */
	private void updateLatestMessages()
	{
		ArrayList<SentMessage> messages = m_sentMessagesDb.getSentMessages();
		
		if(messages != null)
		{
			for(SentMessage sentMessage : messages)
			{
				m_latestMessagesLock.lock();
				// Example: with cached SMS id 40, a stored SMS with id 42 replaces it, while id 38
				// leaves it in place.
				if(!m_latestMessages.containsKey(sentMessage.getType().getValue()) || sentMessage.getMsgId() > m_latestMessages.get(sentMessage.getType().getValue()).getMsgId())
				{
					m_latestMessages.put(sentMessage.getType().getValue(), sentMessage);
				}
				m_latestMessagesLock.unlock();
			}
		}
	}
	
	/**
	 * Callback handed to callAsyncCallback by checkMessages; its data argument is ignored.
	 */
	IAsynchronousCallback		m_checkMessagesEvent = new IAsynchronousCallback()
											{
												@Override
												public void callback(Object data)
												{
													checkMessagesSync();
												}
											};
	
	public void onEvent(CheckMessagesEvent p_checkMessagesEvent)
	{
		checkMessages();
	}
	
	/**
	 * Order matters: status checks set delivery dates first, cleanOldMessages only prunes messages
	 * that have one, and the cache is rebuilt from what remains.
	 */
	private void checkMessagesSync()
	{
		if(m_service.getPreferencesMgr().getPreferencesLoaded())
		{
			checkMessagesTimeoutAndDelivery();
			cleanOldMessages();
			updateLatestMessages();
		}
	}
	
	/**
	 * Runs the pass directly rather than through callAsyncCallback.
	 */
	public void onEvent(CheckMessagesSyncEvent p_checkMessagesSyncEvent)
	{
		checkMessagesSync();
	}
	
	public void onEvent(PreferencesLoadedEvent preferencesLoadedEvent)
	{
		checkMessages();
	}
	
	/**
	 * Persisting the flag stops checkMessageTimeoutAndDelivery from posting MessageTimeoutEvent on
	 * later passes.
	 */
	public void onEvent(NotifiedForTimeoutEvent event)
	{
		event.m_sentMessage.setNotifiedForTimeout(true);
		m_sentMessagesDb.updateSentMessage(event.m_sentMessage);
	}
	
	/**
	 * Persisting the flag ends the re-announcement of settled timed-out messages in
	 * checkMessageTimeoutAndDelivery.
	 */
	public void onEvent(NotifiedForDeliveryEvent event)
	{
		event.m_sentMessage.setNotifiedForDeliveryStatus(true);
		m_sentMessagesDb.updateSentMessage(event.m_sentMessage);
	}
	
	/**
	 * Does nothing before preferences are loaded; the PreferencesLoadedEvent handler calls it
	 * again at that point.
	 */
	public void checkMessages()
	{
		if(m_service.getPreferencesMgr().getPreferencesLoaded())
		{
			m_service.callAsyncCallback(m_checkMessagesEvent, null);
		}
	}
	
	/**
	 * Returns null when no message of that type has been cached yet.
	 */
	public SentMessage getLatestMessage(SentMessageType type)
	{
		SentMessage sentMessage = null;
		m_latestMessagesLock.lock();
		if(m_latestMessages.containsKey(type.getValue()))
		{
			sentMessage = m_latestMessages.get(type.getValue());
		}
		m_latestMessagesLock.unlock();
		
		return sentMessage;
	}
	
	/**
	 * Considers only settled messages, those with a delivery date. Each is removed when its
	 * provider row is gone, or when the delete timeout has elapsed since delivery.
	 */
	private void cleanOldMessages()
	{
		ArrayList<SentMessage> messages = m_sentMessagesDb.getSentMessages();
		
		if(messages != null)
		{
			for(SentMessage sentMessage : messages)
			{
				if(sentMessage.getDeliveryDate() != null)
				{
					ContentResolverMessage foundMessage = getSentMessageFromContentResolver(sentMessage);
					if(foundMessage != null)
					{
						// The delete timeout is in seconds and 0 disables age-based removal;
						// example: delivered at T ms with timeout 3600, the message is removed
						// once now exceeds T + 3,600,000.
						if(m_service.getPreferencesMgr().getMessageDeleteTimeout() != 0 && sentMessage.getDeliveryDate().getTime() + m_service.getPreferencesMgr().getMessageDeleteTimeout()*1000 < System.currentTimeMillis())
						{
							m_sentMessagesDb.removeSentMsg(sentMessage.getId());
							m_service.getEventBus().post(new MessageDeletedEvent(sentMessage));
						}
					}
					else
					{
						m_sentMessagesDb.removeSentMsg(sentMessage.getId());
						m_service.getEventBus().post(new MessageDeletedEvent(sentMessage));
					}
				}
			}
		}
	}
	
	/**
	 * Removes unconditionally, without consulting the provider.
	 */
	public void deleteMessage(SentMessage sentMessage)
	{
		m_sentMessagesDb.removeSentMsg(sentMessage.getId());
		m_service.getEventBus().post(new MessageDeletedEvent(sentMessage));
	}
	
	/**
	 * Looks the message up by provider id and type; unknown messages take the insert path, known
	 * ones are re-evaluated against the provider row.
	 */
	public void handleSentMessage(ContentResolverMessage sentMessage)
	{
		SentMessage messageFromDb = m_sentMessagesDb.getSentMessage(sentMessage.getMsgId(), getSentMessageType(sentMessage));
	
		if(messageFromDb == null)
		{
			handleNewSentMessage(sentMessage);
		}
		else
		{
			checkMessageTimeoutAndDelivery(messageFromDb, sentMessage);
		}
	}
	
	/**
	 * Falls back to 0 when the message is neither SMS nor MMS.
	 */
	private int getSentMessageType(ContentResolverMessage message)
	{
		int type = 0;
		
		if(message instanceof ContentResolverSms)
		{
			type = SentMessageType.SMS.getValue();
		}
		else if(message instanceof ContentResolverMms)
		{
			type = SentMessageType.MMS.getValue();
		}
			
		return type;
	}
	
	/**
	 * Unsupported messages, and SMS with untracked statuses, yield null and are dropped. The
	 * insert must succeed before the event is posted and the first check runs. A timeout is
	 * scheduled only if the message is still pending after that check and a report was requested.
	 */
	public void handleNewSentMessage(ContentResolverMessage message)
	{
		SentMessage sentMessage = null;
		
		if(message instanceof ContentResolverSms)
		{	
			sentMessage = handleNewSentSms((ContentResolverSms)message);
		}
		else if(message instanceof ContentResolverMms)
		{
			sentMessage = handleNewSentMms((ContentResolverMms)message);
		}
		
		if(sentMessage != null)
		{
			if(m_sentMessagesDb.insertSentMessage(sentMessage))
			{
				m_service.postAsyncEvent(new NewSentMessageEvent(sentMessage));
				
				checkMessageTimeoutAndDelivery(sentMessage, message);
				
				if(!sentMessage.getTimedout() && !sentMessage.getDelivered() && sentMessage.getDeliveryDate() == null && sentMessage.getDeliveryReportRequested())
				{
					m_service.getEventBus().post(new ScheduleMessageTimeoutEvent(sentMessage));
				}
			}
		}
	}
	
	/**
	 * Every SMS that passes the status filter is marked as having requested a delivery report and
	 * starts with no delivery date, so it begins as pending.
	 */
	private SentMessage handleNewSentSms(ContentResolverSms message)
	{
		SentMessage sentMessage = null;
		
		// Messages with status 0, -1 or 128 are not tracked.
		if(message.getStatus() != ContentResolverSms.STATUS_COMPLETE && message.getStatus() != ContentResolverSms.STATUS_NONE && message.getStatus() != ContentResolverSms.STATUS_FAILED)
		{
			sentMessage = new SentMessage();
			sentMessage.setType(SentMessageType.SMS);
			sentMessage.setStatus(message.getStatus());
			sentMessage.setMsgId(message.getMsgId());
			sentMessage.setDeliveryReportRequested(true);
			sentMessage.setBody(message.getBody());
			sentMessage.setDestination(message.getAddress());
			sentMessage.setSentDate(new Date(message.getDate()));
			sentMessage.setDeliveryDate(null);
		}
		
		return sentMessage;
	}
	
	/**
	 * Only the type is set here.
	 */
	private SentMessage handleNewSentMms(ContentResolverMms message)
	{
		SentMessage sentMessage = new SentMessage();
		sentMessage.setType(SentMessageType.MMS);
		
		return sentMessage;
	}
	
	/**
	 * Branches are tried in order: provider status complete marks delivery, then any other status
	 * change except STATUS_PENDING_9 marks failure, then pending messages are checked for timeout.
	 * Last, a message that timed out and later settled is re-announced. Delivery dates record when
	 * this check saw the change, not a provider time.
	 */
	private void checkMessageTimeoutAndDelivery(SentMessage sentMessage, ContentResolverMessage foundMessage)
	{
		if(foundMessage instanceof ContentResolverSms && !sentMessage.getDelivered() && foundMessage.getStatus() == ContentResolverSms.STATUS_COMPLETE)
		{
			sentMessage.setDelivered(true);
			sentMessage.setDeliveryDate(new Date(System.currentTimeMillis()));
			sentMessage.setStatus(foundMessage.getStatus());
			m_sentMessagesDb.updateSentMessage(sentMessage);

			m_service.postAsyncEvent(new MessageDeliveredEvent(sentMessage));
		}
		else if(foundMessage instanceof ContentResolverSms && sentMessage.getDeliveryDate() == null && foundMessage.getStatus() != sentMessage.getStatus() && foundMessage.getStatus() != ContentResolverSms.STATUS_PENDING_9)
		{
			// If the message was not delivered, then it must have failed in some way.
			sentMessage.setDelivered(false);
			sentMessage.setDeliveryDate(new Date(System.currentTimeMillis()));
			sentMessage.setStatus(foundMessage.getStatus());
			m_sentMessagesDb.updateSentMessage(sentMessage);

			m_service.postAsyncEvent(new MessageDeliveryFailedEvent(sentMessage));
		}
		else if(!sentMessage.getDelivered() && sentMessage.getDeliveryDate() == null) // Hasn't been delivered
		{
			if(!sentMessage.getTimedout())	// If we haven't timed out of the wait for a delivery report
			{
				// The sent timeout is in seconds; example: provider date 1,000,000 ms with timeout
				// 60 times out once now exceeds 1,060,000.
				if(foundMessage.getDate() + m_service.getPreferencesMgr().getSentMessageTimeout() * 1000 < System.currentTimeMillis()) // Message has now finally timed out waiting for a delivery report
				{
					sentMessage.setTimedout(true);
					m_sentMessagesDb.updateSentMessage(sentMessage);
				}
				else
				{
					// Still inside the wait window, so there is nothing to announce yet.
					return;
				}
			}
			
			if(!sentMessage.getNotifiedForTimeout()) // Haven't notified the user that the message has timed out
			{
				// Message wasn't delivered, and it's timed out
				m_service.postAsyncEvent(new MessageTimeoutEvent(sentMessage));
			}
		}
		else if(sentMessage.getTimedout() && !sentMessage.getNotifiedForDeliveryStatus())
		{
			// A settled message that timed out is announced until NotifiedForDeliveryEvent sets the flag.
			if(sentMessage.getDelivered())
			{
				m_service.postAsyncEvent(new MessageDeliveredEvent(sentMessage));
			}
			else
			{
				m_service.postAsyncEvent(new MessageDeliveryFailedEvent(sentMessage));
			}
		}
	}
	
	/**
	 * Messages with no provider row are skipped, which includes every non-SMS type because only
	 * SMS are looked up.
	 */
	private void checkMessagesTimeoutAndDelivery()
	{
		ArrayList<SentMessage> messages = m_sentMessagesDb.getSentMessages();
		
		if(messages != null)
		{
			for(SentMessage sentMessage : messages)
			{
				ContentResolverMessage foundMessage = getSentMessageFromContentResolver(sentMessage);
				if(foundMessage != null)
				{
					checkMessageTimeoutAndDelivery(sentMessage, foundMessage);
				}
			}
		}
	}
	
	private ContentResolverMessage getSentMessageFromContentResolver(SentMessage sentMessage)
	{
		ContentResolverMessage foundMessage = null;
		
		if(sentMessage.getType() == SentMessageType.SMS)
		{
			foundMessage = getSentSmsFromContentResolver(sentMessage);
		}
		
		return foundMessage;
	}
	
	/**
	 * Binds the id as a selection argument and reads only the first matching row. The cursor is
	 * closed whether or not a row was found. Returns null for a null cursor or no match.
	 */
	private ContentResolverSms getSentSmsFromContentResolver(SentMessage sentMessage)
	{
		ContentResolverSms sms = null;
		// Query for row with matching id.
		String querySelection = "_id=?";
		String[] querySelectionArgs = {Long.toString(sentMessage.getMsgId())};
		
		Cursor cursor = m_service.getContentResolver().query(SMS_URI, null, querySelection, querySelectionArgs, null);

		if (cursor != null && cursor.moveToFirst()) 
		{
		    // cursor now points to the row with the provided ID
			sms = new ContentResolverSms(cursor);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return sms;
	}
	
	public SentMessagesDb getSentMessagesDb()
	{
		return m_sentMessagesDb;
	}
}
