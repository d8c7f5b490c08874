/*
 * Mutable record of one tracked outgoing message, mirroring one row of the sentmsg table managed
 * by SentMessagesDb. Fields start at 0, false or null; SentMessagesDb copies them into
 * ContentValues on insert and update and rebuilds them from a cursor on reads.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

import java.util.Date;

public class SentMessage
{
	/**
	 * Table row id; 0 until insertSentMessage stores the autoincrement id, and updateSentMessage
	 * matches rows on it.
	 */
	private long m_id = 0;
	/**
	 * Provider message id; getSentMessage(msgId, msgType) looks rows up by this together with the
	 * type value.
	 */
	private long m_msgId = 0;
	private boolean m_timedout = false;
	private boolean m_ignored = false;
	private boolean m_delivered = false;
	/**
	 * Null means not yet delivered: a null date is left out of the row, and getPendingSentMessages
	 * selects rows whose delivery_date is NULL.
	 */
	private Date m_deliveryDate = null;
	/**
	 * Must be set before insert or update, because setContentValues calls getType().getValue() on
	 * it.
	 */
	private SentMessageType m_type = null;
	private boolean m_deliveryReportRequested = false;
	private boolean m_notifiedForTimeout = false;
	private boolean m_notifiedForDeliveryStatus = false;
	private int m_status = 0;
	/**
	 * Empty destination and body strings are read back from the table as null.
	 */
	private String m_destination = null;
	private String m_body = null;
	private Date m_sentDate = null;
	
	public void setId(long id)
	{
		m_id = id;
	}
	
	public long getId()
	{
		return m_id;
	}
	
	public void setMsgId(long msgId)
	{
		m_msgId = msgId;
	}
	
	public long getMsgId()
	{
		return m_msgId;
	}
	
	public void setTimedout(boolean timedout)
	{
		m_timedout = timedout;
	}
	
	public boolean getTimedout()
	{
		return m_timedout;
	}
	
	public void setIgnored(boolean ignored)
	{
		m_ignored = ignored;
	}
	
	public boolean getIgnored()
	{
		return m_ignored;
	}
	
	public void setDelivered(boolean delivered)
	{
		m_delivered = delivered;
	}
	
	public boolean getDelivered()
	{
		return m_delivered;
	}
	
	public void setDeliveryDate(Date deliveryDate)
	{
		m_deliveryDate = deliveryDate;
	}
	
	public Date getDeliveryDate()
	{
		return m_deliveryDate;
	}
	
	public void setType(SentMessageType type)
	{
		m_type = type;
	}
	
	public SentMessageType getType()
	{
		return m_type;
	}
	
	public void setDeliveryReportRequested(boolean deliveryReportRequested)
	{
		m_deliveryReportRequested = deliveryReportRequested;
	}
	
	public boolean getDeliveryReportRequested()
	{
		return m_deliveryReportRequested;
	}
	
	public void setNotifiedForTimeout(boolean notifiedForTimeout)
	{
		m_notifiedForTimeout = notifiedForTimeout;
	}
	
	public boolean getNotifiedForTimeout()
	{
		return m_notifiedForTimeout;
	}
	
	public void setNotifiedForDeliveryStatus(boolean notifiedForDeliveryStatus)
	{
		m_notifiedForDeliveryStatus = notifiedForDeliveryStatus;
	}
	
	public boolean getNotifiedForDeliveryStatus()
	{
		return m_notifiedForDeliveryStatus;
	}
	
	public void setStatus(int status)
	{
		m_status = status;
	}
	
	public int getStatus()
	{
		return m_status;
	}
	
	public void setDestination(String destination)
	{
		m_destination = destination;
	}
	
	public String getDestination()
	{
		return m_destination;
	}
	
	public void setBody(String body)
	{
		m_body = body;
	}
	
	public String getBody()
	{
		return m_body;
	}
	
	public void setSentDate(Date sentDate)
	{
		m_sentDate = sentDate;
	}
	
	public Date getSentDate()
	{
		return m_sentDate;
	}
}
