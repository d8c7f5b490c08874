/*
 * Resolves a phone number to a contact's display name and photo by querying the contacts provider,
 * and caches each match in a map guarded by a lock. getContactFromNumber checks the cache first,
 * then tries the number as given, then its national significant number as parsed by
 * libphonenumber, then the same parse after prefixing "+". Each successful query stores its result
 * under the caller's original string, so a later call with that exact string hits the cache.
 * Misses are never cached, so an unknown number is queried again on every call.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContactInfo;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ContactsMgr {
	private LocalService m_service;
	/**
	 * Guards m_resolvedContacts, which is read here and written from getContactInfoFromNumber.
	 */
	private ReentrantLock m_resolvedContactsLock = new ReentrantLock();
	/**
	 * Keyed by the number exactly as the caller passed it, not by the normalized form that
	 * matched.
	 */
	private HashMap<String, ContactInfo> m_resolvedContacts = new HashMap<>();
		
	public ContactsMgr(LocalService service) {
		m_service = service;
	}
		
	public ContactInfo getContactFromNumber(String num) {
		ContactInfo contactInfo = null;
		
		if (num != null) {
			m_resolvedContactsLock.lock();
			if (m_resolvedContacts.containsKey(num)) {
				contactInfo = m_resolvedContacts.get(num);
				m_resolvedContactsLock.unlock();
			}
			else {
				// The lock is released before the provider query so other callers are not blocked
				// during I/O; two threads can then miss together and both query, and the later put
				// wins.
				m_resolvedContactsLock.unlock();
				
				contactInfo = getContactInfoFromNumber(num, num);

				if (contactInfo == null) {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					Phonenumber.PhoneNumber phoneUtilNumber = null;
					
					try {
						// With a null default region, parse only accepts numbers that carry a
						// country code, so a number without a leading "+" throws here and the
						// empty catch falls through to the retry below.
						phoneUtilNumber = phoneUtil.parse(num, null);
	
						contactInfo = getContactInfoFromNumber(phoneUtil.getNationalSignificantNumber(phoneUtilNumber), num);
						
						if (contactInfo != null) {
							// Returning here skips the "+" retry; the result is already cached by
							// getContactInfoFromNumber.
							return contactInfo;
						}
					} catch (Exception e) {
					}
					
					// Retry as an international number
					try {
						// For example "15551234567" becomes "+15551234567", whose national
						// significant number "5551234567" is then looked up.
						phoneUtilNumber = phoneUtil.parse("+" + num, null);
	
						contactInfo = getContactInfoFromNumber(phoneUtil.getNationalSignificantNumber(phoneUtilNumber), num);
					} catch (Exception e) {
					}
				}
			}
		}
		
		return contactInfo;
	}
	
	/**
	 * num is the form sent to the provider and stored in the ContactInfo; originalNum is only the
	 * cache key.
	 */
	private ContactInfo getContactInfoFromNumber(String num, String originalNum) {
		ContactInfo contactInfo = null;
		
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        
        Cursor cursor = m_service.getContentResolver().query(uri, null, null, null, null);

        // Only the first matching row is used when several contacts share the number.
        if (cursor != null && cursor.moveToFirst()) {
        	String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            Bitmap photoBitmap = loadContactPhoto(cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
            
            contactInfo = new ContactInfo(num, displayName, photoBitmap);
            
            m_resolvedContactsLock.lock();
            m_resolvedContacts.put(originalNum, contactInfo);
            m_resolvedContactsLock.unlock();
        }
        
        if (cursor != null) {
        	cursor.close();
        }
        
        return contactInfo;
	}
	
	/**
	 * Returns null when the contact has no photo stream; otherwise decodes it at full size as
	 * ARGB_8888, without density scaling, using a 256 KB scratch buffer.
	 */
	public Bitmap loadContactPhoto(long contactId) {
        Bitmap bitmap = null;
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(m_service.getContentResolver(), uri);
        
        if (input != null) {
        	BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inScaled = false;
            myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            myOptions.inPurgeable = true;
            
            myOptions.inDither = true;
            myOptions.inInputShareable=true;
            myOptions.inTempStorage = new byte[256 * 1024];
            
            bitmap = BitmapFactory.decodeStream(input, null, myOptions);
            try {
            	input.close();
            } catch (IOException e) {
            }
        }

        return bitmap;
	}
	
}
