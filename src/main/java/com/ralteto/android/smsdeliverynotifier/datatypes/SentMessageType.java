/*
 * SMS and MMS message kinds stored as integer codes 1 and 2; fromValue scans the constants and
 * returns null for any other code.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

public enum SentMessageType
{
	SMS	(1),
	MMS	(2);
	
	private int m_value;
	
	SentMessageType(int value)
	{
		this.m_value = value;
	}
	
	public int getValue()
	{
		return m_value;
	}
	
	public static SentMessageType fromValue(int value)
	{
		for (SentMessageType status : SentMessageType.values())
		{
			if (status.m_value == value)
				return status;
		}
		
		return null;
	}
}
