// Stand-in for the wakeful-intent-service library's alarm receiver: it hands the fired alarm to
// the listener named in the alarm's intent.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		try {
			String listener = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
			((WakefulIntentService.AlarmListener) Class.forName(listener).newInstance()).sendWakefulWork(ctxt);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
