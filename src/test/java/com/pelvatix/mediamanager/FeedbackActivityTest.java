/*
 * Fills the feedback form and sends it once with fields missing to see the validation messages. It
 * then sends it complete and reads the XML element the local server recorded.
 */
package com.pelvatix.mediamanager;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

import org.junit.Test;
import org.w3c.dom.Element;

public class FeedbackActivityTest extends MediaTest {

	private static void type(FeedbackActivity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void feedbackIsCheckedThenPostedWithTheAppVersion() {
		FeedbackActivity screen = launch(new Intent(app(), FeedbackActivity.class));
		type(screen, R.id.name, "Ann");
		type(screen, R.id.email, "ann@example");
		// With an email lacking a domain suffix and no comment, the error view shows both required
		// messages joined, email first.
		screen.clickSend(null);
		assertEquals(app().getString(R.string.requiredemail) + app().getString(R.string.requiredcomment),
				((TextView) screen.findViewById(R.id.error)).getText().toString());

		type(screen, R.id.email, "ann@example.com");
		type(screen, R.id.comment, "More albums, please");
		// The count before sending gives the index of the new feedback element in the server's
		// list.
		int before = server().media.feedback().size();
		screen.clickSend(null);
		await(() -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("Thank you for your feedback."));
		Element sent = server().media.feedback().get(before);
		// The element's app, name, email and comment texts are joined with spaces; the comment
		// carries the prefix MMO::ANDROID::1.0:: ahead of the user's text.
		assertEquals("5 Ann ann@example.com MMO::ANDROID::1.0::More albums, please", String.join(" ", text(sent, "app"),
				text(sent, "name"), text(sent, "email"), text(sent, "comment")));
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}
}
