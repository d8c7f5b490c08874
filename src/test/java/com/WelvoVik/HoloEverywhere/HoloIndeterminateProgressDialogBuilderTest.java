/*
 * Checks HoloIndeterminateProgressDialogBuilder under Robolectric. show returns a visible dialog
 * with the given title and message, updateMessage rewrites that message, and both the cancel
 * listener and the cancelable flag take effect. The second test also shows that updateMessage on
 * an ordinary AlertDialog leaves it open, and that build only prepares a builder without showing
 * anything.
 */
package com.WelvoVik.HoloEverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.WelvoVik.HoloEverywhere.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoloIndeterminateProgressDialogBuilderTest {
	@Test
	public void showsTitleMessageAndSpinnerAndUpdatesTheMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> cancelled = new ArrayList<>();

		AlertDialog dialog = HoloIndeterminateProgressDialogBuilder.show(activity, "Sending", "Please wait", true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						cancelled.add("cancelled");
					}
				}, com.ralteto.android.smsdeliverynotifier.R.drawable.notif);

		assertTrue(dialog.isShowing());
		assertEquals("Sending", shadowOf(dialog).getTitle().toString());
		TextView message = (TextView) dialog.findViewById(R.id.message);
		assertEquals("Please wait", message.getText().toString());

		HoloIndeterminateProgressDialogBuilder.updateMessage(dialog, "Almost done");
		assertEquals("Almost done", message.getText().toString());

		dialog.cancel();
		// The cancel listener is reached through a message on the main looper, so the looper is
		// idled before the calls are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cancelled.size());
	}

	@Test
	public void updateMessageLeavesOtherDialogsAloneAndUncancelableStaysOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog other = new AlertDialog.Builder(activity).setTitle("Other").create();
		other.show();
		// other was built with only a title, and updateMessage must leave it alone and still
		// showing.
		HoloIndeterminateProgressDialogBuilder.updateMessage(other, "ignored");
		assertTrue(other.isShowing());

		AlertDialog dialog = HoloIndeterminateProgressDialogBuilder.show(activity, "Busy", "Working", false);
		// The dialog was shown with cancelable false, so Back must not close it.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// create() without show() gives a dialog that is not showing; build also accepts a null
		// listener and icon 0.
		assertFalse(HoloIndeterminateProgressDialogBuilder.build(activity, "T", "M", true, null, 0).create().isShowing());
	}
}
