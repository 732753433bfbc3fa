/*
 * Reaches the settings screen from the home menu before each test. One test checks the feedback
 * form's field checks and its post to the test server; the other checks that the version entry
 * opens the about screen. The send helper fills the three fields and presses send. When a refusal
 * string id is given, it also checks that message in the dialog and dismisses it; 0 means no
 * refusal is expected.
 */
package com.pelvatix.ams.tesla.msv;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.device.DeviceManagerActivityTest;
import com.pelvatix.ams.tesla.ui.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FeedbackActivityTest extends AppTest {

	private PreferenceActivity settings;

	@Before
	public void setUp() {
		eulaAccepted();
		// Clears the server's store so its feedback list starts empty and the single entry checked
		// below is the only one.
		server().store.reset();
		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSettings);
		// Kept in a field because both tests start from this settings screen.
		settings = follow();
	}

	private static void send(FeedbackActivity feedback, String email, String name, String comment, int refusal) {
		((TextView) feedback.findViewById(R.id.feedbackEmail)).setText(email);
		((TextView) feedback.findViewById(R.id.feedbackName)).setText(name);
		((TextView) feedback.findViewById(R.id.feedbackComment)).setText(comment);
		feedback.findViewById(R.id.FeedbackBtnSend).performClick();
		// Lets the click's work run, so any refusal dialog is showing before it is checked.
		idle();
		if (refusal != 0) {
			assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(refusal)));
			press(DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void feedbackIsCheckedThenPostedAndThanked() {
		DeviceManagerActivityTest.tap(settings, "feedBack");
		FeedbackActivity feedback = follow();
		// Each of these three sends breaks one field: an incomplete email, then an empty name,
		// then an empty comment. Each one expects its own refusal message.
		send(feedback, "ann@example", "Ann", "Nice", R.string.options_feedback_check_email_address);
		send(feedback, "ann@example.com", "", "Nice", R.string.options_feedback_check_name);
		send(feedback, "ann@example.com", "Ann", "", R.string.options_feedback_check_comment);
		// None of the refused sends reached the server.
		assertTrue(server().store.account.feedback().isEmpty());

		send(feedback, "ann@example.com", "Ann", "More westerns, please.", 0);
		await(() -> texts(dialog().getWindow().getDecorView()).contains("Thank you for your feedback."));
		List<String> received = server().store.account.feedback();
		assertEquals(1, received.size());
		// The posted body is matched as text. (?s) lets .* cross line breaks, and the escaped dot
		// keeps the comment's period literal.
		assertTrue(received.get(0), received.get(0).matches("(?s).*<opname>saveFeedback</opname><app>1</app><name>Ann</name>"
				+ "<email>ann@example.com</email><comment>More westerns, please\\..*</comment></brewPage>"));
		press(DialogInterface.BUTTON_NEUTRAL);
		// The neutral button on the thank-you dialog closes the feedback form.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void theVersionOpensAboutWithTheBuildAndModel() {
		DeviceManagerActivityTest.tap(settings, "version");
		AboutActivity about = follow();
		// The expected line joins the app's version and the configured device model with one space
		// after "Build: ".
		assertEquals("Build: " + FVApplication.getInstance().GetAppVersion() + " " + FVApplication.getConfigDeviceModel(),
				((TextView) about.findViewById(R.id.aboutBuild)).getText().toString());
	}
}
