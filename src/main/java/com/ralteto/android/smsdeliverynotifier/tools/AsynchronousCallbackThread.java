/*
 * Runs a dedicated looper thread that executes IAsynchronousCallback calls one at a time, away
 * from the caller's thread. run prepares the looper, builds the handler, signals waitThreadStart,
 * then loops. Callers must start the thread and wait for that signal before posting, because
 * m_handler is only set inside run. Each post wraps a callback and its argument in a CallbackData
 * message tagged in arg1, placed at the tail or the front of the queue. stopThread puts a stop
 * message at the front, so the looper quits before pending callbacks run.
 */
package com.ralteto.android.smsdeliverynotifier.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AsynchronousCallbackThread extends Thread
{
    /**
     * Tags carried in Message.arg1 that tell handleMessage whether to run a callback or quit the
     * looper.
     */
    private static final int HANDLE_CALLBACK = 0;
    private static final int HANDLE_STOP = 1;

    private Object m_threadStartedObject;
    /**
     * Turns true only after the handler exists; waitThreadStart loops on it, so a wake-up before
     * then keeps waiting.
     */
    private boolean m_ready;
    private Handler m_handler;

    public AsynchronousCallbackThread()
    {
        super();

        m_threadStartedObject = new Object();
        m_ready = false;
    }

    public void waitThreadStart()
    {
        try
        {
            synchronized(m_threadStartedObject)
            {
                while (!m_ready)
                {
                    m_threadStartedObject.wait();
                }
            }
        }
        catch(InterruptedException e)
        {
            // An interrupt ends the wait here, so the thread may not be ready when this method
            // returns.
            e.printStackTrace();
        }
    }

    private void threadStarted()
    {
        m_ready = true;
        synchronized(m_threadStartedObject)
        {
            m_threadStartedObject.notifyAll();
        }
    }
    
    public void run()
    {
        Looper.prepare();
        createHandler();
        
        // Signalled after createHandler so waiters never see a null m_handler, and before loop,
        // which blocks until quit.
        threadStarted();
        
        Looper.loop();
    }
    
    private void createHandler()
    {
        m_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // quit the thread
                if (msg.arg1 == HANDLE_STOP)
                {
                    // Quitting discards messages still queued, so callbacks posted behind a stop
                    // never run.
                    Looper.myLooper().quit();
                }
                // handle callback
                else if (msg.arg1 == HANDLE_CALLBACK)
                {
                    CallbackData callbackData = (CallbackData)msg.obj;
                    callbackData.callback.callback(callbackData.obj);
                }
            }
        };
    }

    public void stopThread()
    {
        postMessageFront(HANDLE_STOP, 0, null);
    }

    private void postMessageFront(int callback_type, int arg2, Object obj)
    {
        Message msg = m_handler.obtainMessage();

        msg.arg1 = callback_type;
        msg.arg2 = arg2;
        msg.obj = obj;

        m_handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Jumps ahead of all queued callbacks, so two front posts made in a row run newest first.
     */
    public void postMessageFront(IAsynchronousCallback callback, Object obj)
    {
        Message msg = m_handler.obtainMessage();

        msg.arg1 = HANDLE_CALLBACK;

        CallbackData callbackData = new CallbackData();
        callbackData.callback = callback;
        callbackData.obj = obj;
        msg.obj = callbackData;

        m_handler.sendMessageAtFrontOfQueue(msg);
    }

    public void postMessage(IAsynchronousCallback callback, Object obj)
    {
        Message msg = m_handler.obtainMessage();

        msg.arg1 = HANDLE_CALLBACK;

        CallbackData callbackData = new CallbackData();
        callbackData.callback = callback;
        callbackData.obj = obj;
        msg.obj = callbackData;

        m_handler.sendMessage(msg);
    }
    
    private class CallbackData
    {
        public IAsynchronousCallback callback;
        public Object obj;
    }
}
