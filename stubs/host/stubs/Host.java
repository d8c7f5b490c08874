// Plays Android's part for the start and the tests (a stand-in for the phone): it registers the
// phone's two stores, creates LocalService as Android does, makes bindService hand over its
// binder, launches MainActivity from the launcher intent, and waits until the app has reacted.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralteto.android.smsdeliverynotifier.MainActivity;
import com.ralteto.android.smsdeliverynotifier.R;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.tools.IAsynchronousCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Host {
	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static LocalService service;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh process: no LocalService is running in it yet. */
	public static void newProcess() throws Exception {
		Field instance = LocalService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Registers the stores and starts LocalService in a fresh process. */
	public static LocalService startService() throws Exception {
		newProcess();
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), LocalService.class), service.onBind(null));
		settle();
		return service;
	}

	public static ActivityController<MainActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return controller;
	}

	/** The phone's messaging app records a sent SMS (type 2); the app reacts before this returns. */
	public static Uri send(String number, int status, String body) {
		return send(number, status, body, System.currentTimeMillis());
	}

	public static Uri send(String number, int status, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("status", status);
		values.put("body", body);
		values.put("type", 2);
		values.put("date", date);
		Uri uri = app().getContentResolver().insert(SMS_URI, values);
		settle();
		return uri;
	}

	/** A delivery report changes the status of a sent SMS. */
	public static void report(Uri sms, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		app().getContentResolver().update(SMS_URI, values, "_id=?", new String[] {sms.getLastPathSegment()});
		settle();
	}

	public static Uri addContact(String name, String number, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		values.put("photo", photo);
		return app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/** Runs the main looper and the service's callback thread until both are idle. */
	public static void settle() {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
			final CountDownLatch latch = new CountDownLatch(1);
			service.callAsyncCallback(new IAsynchronousCallback() {
				@Override
				public void callback(Object obj) {
					latch.countDown();
				}
			}, null);
			try {
				latch.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the main screen shows: title, hints, then a line a row. */
	public static String screen(MainActivity activity) {
		StringBuilder text = new StringBuilder();
		text.append("title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
		text.append("hints: ").append(activity.findViewById(R.id.TextViewDeliveryMessage).getVisibility() == View.VISIBLE
				? "shown" : "hidden").append('\n');
		ListView list = (ListView) activity.findViewById(R.id.ListViewSentMessages);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(field(row, R.id.RowTextViewDestination)).append(" | ")
					.append(field(row, R.id.RowTextViewBody)).append(" | sent ")
					.append(field(row, R.id.RowTextViewSentDate)).append(" | delivered ")
					.append(field(row, R.id.RowTextViewDeliveryDate)).append(" | ")
					.append(state(row)).append('\n');
		}
		return text.toString();
	}

	private static CharSequence field(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	/** The state image's resource name: ic_action_pending, ic_action_tick or ic_action_cancel. */
	public static String state(View row) {
		Drawable drawable = ((ImageView) row.findViewById(R.id.RowImageViewState)).getDrawable();
		return app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
