// The start: runs the app under Robolectric, its host here. Given a file of sent messages (one a
// line: number, status, body), it first has the phone record each one, then shows the main screen.
package stubs;

import com.ralteto.android.smsdeliverynotifier.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.sms", args.length > 0 ? args[0] : "");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host.startService();
		String file = System.getProperty("start.sms", "");
		if (!file.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(file))) {
				String[] fields = line.split(",", 3);
				if (fields.length == 3) {
					Host.send(fields[0].trim(), Integer.parseInt(fields[1].trim()), fields[2].trim());
				}
			}
		}
		MainActivity activity = Host.launch().get();
		System.out.print(Host.screen(activity));
	}
}
