/*
 * Plain mutable record of one message row read from the platform's message content provider, with
 * one private field per column and a setter and getter for each. Subclasses add the
 * source-specific part: ContentResolverSms fills every field from a cursor row, while
 * ContentResolverMms only inherits the fields. Nothing is validated; values are stored exactly as
 * given.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

public class ContentResolverMessage
{
	//common fields
	
	private long m_msgId;
	
    private long m_msgThreadId;
    
    /**
     * Read and seen are kept as booleans; the cursor constructor in ContentResolverSms maps any
     * non-zero column value to true.
     */
    private boolean m_read;
    
    private boolean m_seen;
    
    private String m_address;
    
    private String m_person;
    
    private long m_date;
    
    private String m_protocol;
    
    /**
     * Raw provider status code; compare it with ContentResolverSms.getStatusPending() and
     * getStatusFailed(), whose values depend on the SDK level.
     */
    private int m_status;
    
    /**
     * Provider box type, held as a long although the ContentResolverSms MESSAGE_TYPE_ constants
     * are ints, e.g. 2 for sent.
     */
    private long m_type;
    
    private boolean m_replyPathPresent;
    
    private String m_subject;
    
    private String m_body;
    
    private long m_errorCode;
    
    private boolean m_locked;
	
	/**
	 * Leaves every field at its Java default (0, false or null) until the setters run.
	 */
	public ContentResolverMessage()
	{
		
	}
	
	public void setMsgId(long msgId)
	{
		m_msgId = msgId;
	}
	
	public long getMsgId()
	{
		return m_msgId;
	}
    
    public void setMsgThreadId(long msgThreadId)
    {
    	m_msgThreadId = msgThreadId;
    }
    
    public long getMsgThreadId()
    {
    	return m_msgThreadId;
    }
    
    public void setProtocol(String protocol)
    {
    	m_protocol = protocol;
    }
    
    public String getProtocol()
    {
    	return m_protocol;
    }
    
    public void setAddress(String address)
    {
    	m_address = address;
    }
    
    public String getAddress()
    {
    	return m_address;
    }
    
    public void setPerson(String person)
    {
    	m_person = person;
    }
    
    public String getPerson()
    {
    	return m_person;
    }
    
    public void setDate(long date)
    {
    	m_date = date;
    }
    
    public long getDate()
    {
    	return m_date;
    }
    
    public void setRead(boolean read)
    {
    	m_read = read;
    }
    
    public boolean getRead()
    {
    	return m_read;
    }
    
    public void setStatus(int status)
    {
    	m_status = status;
    }
    
    public int getStatus()
    {
    	return m_status;
    }
    
    public void setType(long type)
    {
    	m_type = type;
    }
    
    public long getType()
    {
    	return m_type;
    }
    
    public void setReplyPathPresent(boolean replyPathPresent)
    {
    	m_replyPathPresent = replyPathPresent;
    }
    
    public boolean getReplyPathPresent()
    {
    	return m_replyPathPresent;
    }
    
    public void setSubject(String subject)
    {
    	m_subject = subject;
    }
    
    public String getSubject()
    {
    	return m_subject;
    }
    
    public void setBody(String body)
    {
    	m_body = body;
    }
    
    public String getBody()
    {
    	return m_body;
    }
    
    public void setErrorCode(long errorCode)
    {
    	m_errorCode = errorCode;
    }
    
    public long getErrorCode()
    {
    	return m_errorCode;
    }
    
    public void setLocked(boolean locked)
    {
    	m_locked = locked;
    }
    
    public boolean getLocked()
    {
    	return m_locked;
    }
    
    public void setSeen(boolean seen)
    {
    	m_seen = seen;
    }
    
    public boolean getSeen()
    {
    	return m_seen;
    }
}
