/*
 * MMS message record that adds nothing to the inherited fields and setters.
 */
package com.ralteto.android.smsdeliverynotifier.datatypes;

public class ContentResolverMms extends ContentResolverMessage
{
	public ContentResolverMms()
	{

	}
}
