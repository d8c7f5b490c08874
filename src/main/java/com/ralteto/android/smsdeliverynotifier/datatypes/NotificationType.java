/*
 * Kinds of notification, each tied to a fixed integer code; fromValue maps a code back by scanning
 * values() and returns null for an unknown code such as 0.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

public enum NotificationType
{
	TIMEOUT			(1),
	DELIVERY		(2),
	DELIVERY_FAILED	(3);
	
	private int m_value;
	
	NotificationType(int value)
	{
		this.m_value = value;
	}
	
	public int getValue()
	{
		return m_value;
	}
	
	public static NotificationType fromValue(int value)
	{
		for (NotificationType notificationType : NotificationType.values())
		{
			if (notificationType.m_value == value)
				return notificationType;
		}
		
		return null;
	}
};
