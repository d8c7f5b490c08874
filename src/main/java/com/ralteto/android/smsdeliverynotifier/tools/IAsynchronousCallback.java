/*
 * Work run on AsynchronousCallbackThread's looper, given the object passed when posted.
 */
package com.ralteto.android.smsdeliverynotifier.tools;

public interface IAsynchronousCallback
{
    public void callback(Object obj);
}
