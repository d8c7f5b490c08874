/*
 * Immutable holder pairing a phone number with a display name and a photo bitmap, all set by the
 * constructor and exposed only through getters.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

import android.graphics.Bitmap;

public class ContactInfo
{
	private String m_number;
	private String m_displayName;
	private Bitmap m_photo;
	
	public ContactInfo(String number, String displayName, Bitmap photo)
	{
		m_number = number;
		m_displayName = displayName;
		m_photo = photo;
	}
	
	public String getNumber()
	{
		return m_number;
	}
	
	public String getDisplayName()
	{
		return m_displayName;
	}
	
	public Bitmap getPhoto()
	{
		return m_photo;
	}
}
