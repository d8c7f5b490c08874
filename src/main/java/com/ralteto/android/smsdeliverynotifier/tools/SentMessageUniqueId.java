/*
 * Builds string keys for sent messages by joining a type value and a message id with a dash. A
 * SentMessage and a ContentResolverMessage with the same type and id give equal keys.
 */
package com.ralteto.android.smsdeliverynotifier.tools;

import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverMms;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContentResolverSms;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessageType;

public class SentMessageUniqueId
{
    public static String get(SentMessage sentMessage)
    {
        // For example, a type value of 3 with message id 42 gives "3-42".
        return Integer.toString(sentMessage.getType().getValue()) + '-' + Long.toString(sentMessage.getMsgId());
    }

    public static String get(ContentResolverMessage cr_msg)
    {
        String uid = null;

        if (cr_msg instanceof ContentResolverSms)
        {
            uid = Integer.toString(SentMessageType.SMS.getValue()) + '-' + Long.toString(cr_msg.getMsgId());
        }
        else if (cr_msg instanceof ContentResolverMms)
        {
            uid = Integer.toString(SentMessageType.MMS.getValue()) + '-' + Long.toString(cr_msg.getMsgId());
        }

        // Stays null when cr_msg is neither an SMS nor an MMS row, and also when cr_msg is null,
        // since instanceof is false for null.
        return uid;
    }
}
