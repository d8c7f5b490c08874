/*
 * Tests how LocalService tracks sent SMS through the stub SMS store and contacts in stubs.Host. It
 * covers which delivery statuses start tracking, how status reports change a row, when timeout and
 * delivery notifications appear, how the repeating alarm and ScheduleService drive checks, and how
 * rows are dropped. Each test starts a service and stops it afterwards. The helpers read the
 * sent-message table and the shadowed alarm and notification managers, and they write preferences
 * followed by Host.settle.
 */
package com.ralteto.android.smsdeliverynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralteto.android.smsdeliverynotifier.datatypes.ContactInfo;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessageType;
import com.ralteto.android.smsdeliverynotifier.events.ClearNotificationsEvent;
import com.ralteto.android.smsdeliverynotifier.events.CheckMessagesSyncEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;
import com.ralteto.android.smsdeliverynotifier.service.ScheduleService;
import com.ralteto.android.smsdeliverynotifier.tools.IAsynchronousCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.SmsStore;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	/**
	 * This is one minute past the default 15-minute timeout (16 × 60 × 1000 = 960,000 ms back), so
	 * a message dated here times out at its first check.
	 */
	private static final long SIXTEEN_MINUTES_AGO = System.currentTimeMillis() - 16 * 60 * 1000;
	private LocalService service;

	@Before
	public void start() throws Exception {
		service = Host.startService();
	}

	@After
	public void stop() {
		service.stop();
	}

	private List<SentMessage> rows() {
		ArrayList<SentMessage> rows = service.getSentMsgMgr().getSentMessagesDb().getSentMessages();
		// A null list from the table counts as empty.
		return rows == null ? new ArrayList<SentMessage>() : rows;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification notification, String key) {
		// Reads a text extra that the notification carries, such as its title or its body.
		return notification.extras.getCharSequence(key).toString();
	}

	private void setPreference(int key, Object value) {
		String name = Host.app().getString(key);
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(name, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(name, (String) value).commit();
		}
		// Each write is committed synchronously before Host.settle runs.
		Host.settle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms each, about five seconds, for work done on other threads,
		// then asserts the final state.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static byte[] photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a real 4 by 4 PNG, so the contact gets decodable photo bytes.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Test
	public void newSentSmsIsTrackedListedWithItsContactAndAlarmed() {
		Host.addContact("Alice", "5550001", photo());
		MainActivity activity = Host.launch().get();

		Host.send("5550001", 32, "hello");

		SentMessage message = rows().get(0);
		assertEquals("hello", message.getBody());
		assertNull(message.getDeliveryDate());
		assertTrue(Host.screen(activity).contains("\nAlice | hello | sent "));
		// The default 15-minute timeout plus 10 s gives (900 + 10) × 1000 = 910,000 ms.
		assertEquals((15 * 60 + 10) * 1000, alarms().getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void statusesZeroMinusOneAnd128AreNotTracked() {
		Host.send("5550001", 0, "delivered already");
		Host.send("5550002", -1, "no report asked");
		Host.send("5550003", 128, "failed already");

		assertTrue(rows().isEmpty());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void statusZeroMarksDeliveredAndCancelsTheAlarm() {
		MainActivity activity = Host.launch().get();
		Uri sms = Host.send("5550001", 32, "hello");

		Host.report(sms, 0);

		SentMessage message = rows().get(0);
		assertTrue(message.getDelivered());
		assertNotNull(message.getDeliveryDate());
		assertTrue(Host.screen(activity).endsWith("| ic_action_tick\n"));
		// A delivered row no longer shows the empty delivered field.
		assertFalse(Host.screen(activity).contains("| delivered  |"));
		// With nothing left pending, no alarm remains scheduled.
		assertNull(alarms().getNextScheduledAlarm());
		// Delivered before its timeout: nothing to notify.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void otherStatusChangeMarksFailedButAChangeTo32DoesNot() {
		MainActivity activity = Host.launch().get();
		// A change from 32 to 64 marks the message as failed, while a change from 64 to 32 leaves
		// it pending.
		Host.report(Host.send("5550001", 32, "failing"), 64);
		Host.report(Host.send("5550002", 64, "waiting"), 32);

		assertTrue(Host.screen(activity).contains("5550002 | waiting | sent "));
		// The pending 5550002 row is listed above the failed 5550001 row, newest first.
		assertTrue(Host.screen(activity).contains(" | ic_action_pending\n5550001 | failing | sent "));
		assertTrue(Host.screen(activity).endsWith(" | ic_action_cancel\n"));
		// A pending row keeps the alarm scheduled.
		assertNotNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void timeoutIsNotifiedOnceThenItsDeliveryReplacesTheNotification() {
		Host.addContact("Alice", "5550001", null);
		Uri sms = Host.send("5550001", 32, "hello", SIXTEEN_MINUTES_AGO);

		// Sent sixteen minutes ago, the message times out at its first check and is notified at
		// once.
		assertTrue(rows().get(0).getTimedout());
		assertTrue(rows().get(0).getNotifiedForTimeout());
		assertEquals(1, notifications().size());
		Notification timeout = notifications().get(0);
		assertEquals(Host.app().getString(R.string.message_timeout), text(timeout, Notification.EXTRA_TITLE));
		assertEquals("Alice: hello", text(timeout, Notification.EXTRA_TEXT));
		// With the default preferences, the notification vibrates and plays no sound.
		assertEquals(Notification.DEFAULT_VIBRATE, timeout.defaults);

		Host.report(sms, 0);

		// The delivered notification takes the place of the timeout notification, so the count
		// stays at 1.
		assertEquals(1, notifications().size());
		assertEquals(Host.app().getString(R.string.message_delivered), text(notifications().get(0), Notification.EXTRA_TITLE));

		// The flags persist: after clearing, a later check notifies nothing again.
		service.getEventBus().post(new ClearNotificationsEvent());
		service.getEventBus().post(new CheckMessagesSyncEvent());
		Host.settle();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aTimedOutOutcomeNotYetAnnouncedIsAnnouncedOnTheNextCheck() {
		// The table holds a timed-out SMS as delivered, but its delivery has not been notified yet.
		Uri sms = Host.send("5550001", 0, "hello", SIXTEEN_MINUTES_AGO);
		// A row for the same store id is inserted by hand, with the timeout already notified but
		// the delivery not yet notified.
		SentMessage message = new SentMessage();
		message.setType(SentMessageType.SMS);
		message.setMsgId(Long.parseLong(sms.getLastPathSegment()));
		message.setDestination("5550001");
		message.setBody("hello");
		message.setDelivered(true);
		message.setDeliveryDate(new Date());
		message.setTimedout(true);
		message.setNotifiedForTimeout(true);
		service.getSentMsgMgr().getSentMessagesDb().insertSentMessage(message);

		service.getEventBus().post(new CheckMessagesSyncEvent());
		Host.settle();

		// The check posts the delivered notification and records it in the row's flag.
		assertEquals(1, notifications().size());
		assertEquals(Host.app().getString(R.string.message_delivered), text(notifications().get(0), Notification.EXTRA_TITLE));
		assertTrue(rows().get(0).getNotifiedForDeliveryStatus());
	}

	/** The phone's SMS store, keeping each cursor it hands out. */
	public static class CountingSmsStore extends SmsStore {
		/**
		 * The list is static so the test can read the cursors of whichever store instance
		 * Robolectric creates.
		 */
		static final List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Every cursor handed out is kept, so the test can check that each one was closed.
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void everyCursorTakenFromTheSmsStoreIsClosed() {
		CountingSmsStore.cursors.clear();
		// Registers the counting store under the "sms" authority for the rest of the test.
		Robolectric.setupContentProvider(CountingSmsStore.class, "sms");

		// The send, the status change to 64 and the full check below all query the store.
		Host.report(Host.send("5550001", 32, "hello"), 64);
		service.getEventBus().post(new CheckMessagesSyncEvent());
		Host.settle();

		assertEquals(1, rows().size());
		for (Cursor cursor : CountingSmsStore.cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void notificationsFollowThePreferencesAndTheMainScreenClearsThem() {
		// With notifications off, the timeout is still marked as notified, but nothing is posted.
		setPreference(R.string.preferences_notification_enabled, false);
		Host.send("5550001", 32, "silent", SIXTEEN_MINUTES_AGO);
		assertTrue(rows().get(0).getNotifiedForTimeout());
		assertTrue(notifications().isEmpty());

		setPreference(R.string.preferences_notification_enabled, true);
		setPreference(R.string.preferences_notification_sound_enabled, true);
		setPreference(R.string.preferences_notification_vibrate_enabled, false);
		// Dated one second after the first message, it is still past the timeout.
		Host.send("5550002", 32, "loud", SIXTEEN_MINUTES_AGO + 1000);
		// Sound on and vibration off leave only DEFAULT_SOUND.
		assertEquals(Notification.DEFAULT_SOUND, notifications().get(0).defaults);
		assertEquals("5550002: loud", text(notifications().get(0), Notification.EXTRA_TEXT));

		// Launching the main screen clears every notification.
		Host.launch();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void firedAlarmChecksThroughScheduleServiceAndDropsRowsWhoseSmsIsGone() throws Exception {
		Host.send("5550001", 32, "pending");
		Uri gone = Host.send("5550002", 32, "delivered");
		Host.report(gone, 0);
		// The delivered SMS is deleted from the store while its row stays in the table.
		Host.app().getContentResolver().delete(Host.SMS_URI, "_id=?", new String[] {gone.getLastPathSegment()});
		Host.settle();
		assertEquals(2, rows().size());

		// Fires the alarm's PendingIntent by hand; the recorded start request shows that it
		// targets ScheduleService.
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(Host.app()).getNextStartedService();
		assertEquals(ScheduleService.class.getName(), work.getComponent().getClassName());
		// Robolectric records a started service without running it, so the service is built and
		// started from the recorded intent.
		Robolectric.buildService(ScheduleService.class, work).create().startCommand(0, 1);

		// The row of the deleted SMS must go, and the test waits for this by polling.
		await(() -> rows().size() == 1);
		assertEquals("pending", rows().get(0).getBody());
	}

	@Test
	public void withNoServiceRunningScheduleServiceStartsLocalService() throws Exception {
		Host.newProcess();

		Robolectric.buildService(ScheduleService.class, new Intent(Host.app(), ScheduleService.class)).create().startCommand(0, 1);

		// ScheduleService responds by starting LocalService, which appears as a recorded start
		// request.
		await(() -> shadowOf(Host.app()).peekNextStartedService() != null);
		assertEquals(LocalService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settledRowsGoAfterTheDeleteTimeoutUnlessItIsZero() throws Exception {
		// A delete timeout of "0" keeps settled rows.
		setPreference(R.string.preferences_message_delete_timeout, "0");
		Host.report(Host.send("5550001", 32, "hello"), 0);
		// The wait of 1.1 s makes the delivered row older than the timeout of "1" that is set
		// below.
		Thread.sleep(1100);

		service.getEventBus().post(new CheckMessagesSyncEvent());
		Host.settle();
		assertEquals(1, rows().size());

		setPreference(R.string.preferences_message_delete_timeout, "1");
		// Changing the preference and settling is enough to remove the row; no check event is
		// posted here.
		assertTrue(rows().isEmpty());
	}

	@Test
	public void contactIsFoundAsGivenAsNationalNumberOrWithALeadingPlus() {
		Host.addContact("Alice", "5550001", photo());
		Host.addContact("Bob", "612345678", null);
		ContactsMgr contacts = service.getContactsMgr();

		ContactInfo alice = contacts.getContactFromNumber("5550001");
		assertEquals("Alice", alice.getDisplayName());
		assertNotNull(alice.getPhoto());
		// Bob is stored as 612345678, and both "+33612345678" and "33612345678" end in that number
		// and still find him.
		assertEquals("Bob", contacts.getContactFromNumber("+33612345678").getDisplayName());
		assertEquals("Bob", contacts.getContactFromNumber("33612345678").getDisplayName());
		assertNull(contacts.getContactFromNumber("5559999"));
		// Both an unknown number and null give null rather than an exception.
		assertNull(contacts.getContactFromNumber(null));
	}

	@Test
	public void stopEndsTheCallbackThreadThenTheService() throws Exception {
		service.stop();

		// stop ends the service through stopSelf.
		assertTrue(shadowOf(service).isStoppedBySelf());
		final CountDownLatch ran = new CountDownLatch(1);
		service.callAsyncCallback(new IAsynchronousCallback() {
			@Override
			public void callback(Object obj) {
				ran.countDown();
			}
		}, null);
		// After stop, a posted callback does not run within 300 ms.
		assertFalse(ran.await(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void destroyedServiceLeavesTheSmsStoreAndANewStartBuildsItsManagers() {
		service.stop();
		service.onDestroy();
		// onDestroy clears the static instance.
		assertNull(LocalService.getInstance());

		// The new service replaces the old one in both this field and Host.service.
		service = Host.service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
		assertSame(service, LocalService.getInstance());
		Host.send("5550001", 32, "hello");

		assertEquals("hello", rows().get(0).getBody());
		// Exactly one observer remains on the SMS URI: the one registered by the new service.
		assertEquals(1, shadowOf(Host.app().getContentResolver()).getContentObservers(Host.SMS_URI).size());
	}
}
