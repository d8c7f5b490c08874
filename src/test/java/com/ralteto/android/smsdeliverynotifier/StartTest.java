/*
 * Checks what MainActivity shows right after LocalService starts: the title, whether the hints are
 * shown, and the tracked messages with the newest first. Host.screen renders the activity as lines
 * of text, and the assertions match against that text.
 */
package com.ralteto.android.smsdeliverynotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void stop() {
		// Host.service holds the service that the test started.
		Host.service.stop();
	}

	@Test
	public void startShowsTitleAndTrackedMessagesNewestFirst() throws Exception {
		LocalService service = Host.startService();
		assertNotNull(service.getPreferencesHandler());
		assertTrue(service.getPreferencesMgr().getPreferencesLoaded());
		Host.send("5550001", 32, "first");
		Host.send("5550002", 32, "second");

		MainActivity activity = Host.launch().get();

		String screen = Host.screen(activity);
		// 5550002 was sent last, so it is listed first.
		assertTrue(screen, screen.startsWith("title: SMS Delivery Notifier\nhints: hidden\n5550002 | second"));
		assertTrue(screen, screen.contains("5550001 | first | sent "));
		// The older message comes last, with an empty delivered field and the pending icon.
		assertTrue(screen, screen.endsWith("| delivered  | ic_action_pending\n"));
	}

	@Test
	public void hintsShowWhileNoMessageIsTracked() throws Exception {
		Host.startService();
		MainActivity activity = Host.launch().get();
		assertEquals("title: SMS Delivery Notifier\nhints: shown\n", Host.screen(activity));

		Host.send("5550001", 32, "first");
		// The hints are decided once, when the list is first built.
		assertTrue(Host.screen(activity).contains("hints: shown\n5550001 | first"));
	}
}
