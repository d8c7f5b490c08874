/*
 * Drives the app's screens end to end through the stubs.Host helper, with a LocalService started
 * before each test and stopped after it. A sent SMS is put in the store and MainActivity is
 * launched; then the list row's drop-down menu is opened to reach Delete and its confirmation
 * dialog. Other tests open Preferences from the options menu and check that toggling notifications
 * and picking a timeout reach the service's preferences and its repeating alarm.
 */
package com.ralteto.android.smsdeliverynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private LocalService service;

	@Before
	public void start() throws Exception {
		service = Host.startService();
	}

	@After
	public void stop() {
		service.stop();
	}

	private static void idle() {
		// One second of looper time lets the menu animations and any posted work finish.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** The row's parts as DropDownMenu lays them out: the row with its button, then the menu. */
	private static ViewGroup menuOf(View row) {
		return (ViewGroup) ((ViewGroup) row).getChildAt(1);
	}

	private static View buttonOf(View row) {
		return ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1);
	}

	private static View row(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.ListViewSentMessages);
		// ListView creates its row views only during layout, so a 480 by 800 pass is forced before
		// a child is requested.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private int rowCount() {
		List<SentMessage> rows = service.getSentMsgMgr().getSentMessagesDb().getSentMessages();
		// A null list from the table counts as zero rows.
		return rows == null ? 0 : rows.size();
	}

	private MainActivity openDeleteDialog() {
		// A message sent with status 32 is tracked, so it gets a row in the list.
		Host.send("5550001", 32, "hello");
		MainActivity activity = Host.launch().get();
		View row = row(activity, 0);

		buttonOf(row).performClick();
		idle();
		assertTrue(menuOf(row).getLayoutParams().height > 0);
		// Delete is the first menu slot of a tracked row.
		View delete = menuOf(row).getChildAt(0);
		assertEquals("Delete", ((TextView) delete.findViewById(R.id.DropDownItemTextView)).getText().toString());
		delete.performClick();
		return activity;
	}

	@Test
	public void deleteYesRemovesTheMessageFromTableAndList() {
		MainActivity activity = openDeleteDialog();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, rowCount());
		// The list's adapter shrinks as well, not only the table.
		assertEquals(0, ((ListView) activity.findViewById(R.id.ListViewSentMessages)).getAdapter().getCount());
	}

	@Test
	public void deleteNoKeepsTheMessage() {
		MainActivity activity = openDeleteDialog();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(1, rowCount());
		// Host.screen renders each row as "number | body", so the kept message is still on screen.
		assertTrue(Host.screen(activity).contains("5550001 | hello"));
	}

	@Test
	public void secondClickClosesTheMenuAndAStalePositionAsksNothing() {
		Host.send("5550001", 32, "hello");
		MainActivity activity = Host.launch().get();
		View row = row(activity, 0);

		buttonOf(row).performClick();
		idle();
		buttonOf(row).performClick();
		idle();
		// The second click closes the menu back to height 0.
		assertEquals(0, menuOf(row).getLayoutParams().height);

		// The list only has position 0, so selecting Delete for position 1 must open no dialog.
		activity.onDropDownItemSelected(row, activity.getResources().getInteger(R.integer.action_delete), 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsOpenPreferencesWhoseChangesReachTheService() {
		Host.send("5550001", 32, "hello");
		MainActivity activity = Host.launch().get();

		// The settings action starts Preferences by an intent, and the test builds that activity
		// itself from the recorded intent.
		shadowOf(activity).clickMenuItem(activity.getResources().getInteger(R.integer.action_settings));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();

		ListView list = preferences.getListView();
		// Notifications, the first row: a click turns them off.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(!((CheckBoxPreference) preferences.findPreference(preferences.getString(R.string.preferences_notification_enabled))).isChecked());
		// The service's view of the preference is read only after Host.settle.
		Host.settle();
		assertTrue(!service.getPreferencesMgr().getNotificationEnabled());

		// The sent-message timeout, the fourth row: pick 1:30.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// The content view of the TimePreference dialog is the TimePicker itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Host.settle();

		// The value is stored as "h:mm", with the minutes zero-padded.
		assertEquals("1:30", PreferenceManager.getDefaultSharedPreferences(Host.app())
				.getString(preferences.getString(R.string.preferences_sent_message_timeout), null));
		// 1 h 30 min is 1 × 3600 + 30 × 60 = 5400 seconds.
		assertEquals(5400, service.getPreferencesMgr().getSentMessageTimeout());
		// The repeating interval is the timeout plus 10 seconds, in milliseconds: (5400 + 10) ×
		// 1000 = 5,410,000.
		assertEquals((5400 + 10) * 1000, shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void sentMessageTimeoutIsAtLeastOneMinuteAndFifteenWhenUnset() {
		// When unset, the timeout is 15 minutes, which is 900 seconds.
		assertEquals(900, service.getPreferencesMgr().getSentMessageTimeout());
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString(Host.app().getString(R.string.preferences_sent_message_timeout), "0:00").commit();
		Host.settle();
		// "0:00" would be zero seconds, but the service raises it to the 60-second floor.
		assertEquals(60, service.getPreferencesMgr().getSentMessageTimeout());
	}
}
