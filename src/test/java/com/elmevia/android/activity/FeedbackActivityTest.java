/*
 * Covers the feedback form. The send action in the action bar is enabled only while the content
 * field holds text. A send posts the content, email, version, app identifier and ANDROID_ID to the
 * test server, shows a thank-you toast and finishes the activity, and the email is kept so the
 * next form starts with it filled in. The second case checks that clearing the text disables send
 * again and that a tap then posts nothing.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/** Drawer feedback: send is enabled by text, posts request 4, thanks the user and keeps the email. */
	@Test
	public void sendsFeedbackAndKeepsEmail() {
		Intent intent = AppTestSupport.tapDrawerRow(AppTestSupport.startMain(null).get(), R.id.drawer_feedback);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		View send = sendButton(feedback);
		assertFalse(send.isEnabled());
		((EditText) feedback.findViewById(R.id.feedback_email)).setText("ann@example.com");
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("More ciders, please");
		assertTrue(send.isEnabled());
		// The posted device id is read from Settings.Secure.ANDROID_ID, so that setting is given a
		// known value before the send.
		Settings.Secure.putString(feedback.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The server keeps every feedback post. Recording the count first lets the test find this
		// post by its index.
		int before = AppTestSupport.server().feedback().size();

		send.performClick();
		assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The post arrives after the activity has started finishing, so the test polls until the
		// server holds one more entry.
		AppTestSupport.waitFor("the feedback", () -> AppTestSupport.server().feedback().size() > before);
		Map<String, String> posted = AppTestSupport.server().feedback().get(before);
		assertEquals("More ciders, please", posted.get("content"));
		assertEquals("ann@example.com", posted.get("email"));
		assertEquals("1.0", posted.get("version"));
		assertEquals(feedback.getString(R.string.app_identifier), posted.get("app_identifier"));
		assertEquals("a1b2c3", posted.get("device_id"));

		// A new form built from the same intent must read back the stored email.
		FeedbackActivity next = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		assertEquals("ann@example.com", ((EditText) next.findViewById(R.id.feedback_email)).getText().toString());
	}

	/** Without text send stays disabled, also after the text is cleared, and a tap sends nothing. */
	@Test
	public void emptyTextSendsNothing() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View send = sendButton(feedback);
		EditText content = feedback.findViewById(R.id.feedback_content);
		content.setText("x");
		content.setText("");
		assertFalse(send.isEnabled());
		send.performClick();
		// Idling the main looper runs any posted work, so a late toast or finish would show up in
		// the checks that follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(feedback.isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}

	/** The send action as shown in the action bar. */
	private static View sendButton(FeedbackActivity activity) {
		// The looper is idled before the lookup so that the options menu has been built and the
		// send item has a view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.action_send);
	}
}
