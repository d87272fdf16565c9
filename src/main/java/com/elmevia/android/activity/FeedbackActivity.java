/*
 * Collects a feedback message and an email address and sends them as one background request.
 * onCreate prefills the email from saved storage, watches the message field and creates the result
 * receiver. The send item starts enabled only when the message already has text. sendFeedback
 * packs the fields, app identity and receiver into a bundle for DataLoader, then saves the email
 * and closes the screen.
 */
package com.elmevia.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.LastLocationProvider;

public class FeedbackActivity extends AppCompatActivity {

	private EditText emailField, contentField;
	private ServiceReceiver receiver;
	private DataLoader dataLoader;
	MenuItem sendItem;

	private TextWatcher textWatcher = new FeedbackTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		getWindow().setBackgroundDrawable(null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		emailField = (EditText) findViewById(R.id.feedback_email);
		contentField = (EditText) findViewById(R.id.feedback_content);
		contentField.addTextChangedListener(textWatcher);

		// Prefill the email if one is saved
		String email = LastLocationProvider.getSavedEmail(this);

		emailField.setText(email);

		// Calls length() on the saved value, so getSavedEmail must not return null. When an
		// address is saved, the cursor starts in the message field instead.
		if (email.length() > 0) {
			contentField.requestFocus();
		}

		receiver = new ServiceReceiver(new Handler());
		dataLoader = DataLoader.getInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback_main, menu);

		sendItem = menu.findItem(R.id.action_send);
		// Reads the field when the menu is built, so an empty message at that moment leaves Send
		// disabled.
		sendItem.setEnabled(contentField.getText().length() > 0);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_send:
			sendFeedback();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fires request code 4 and does not wait for it. The thank-you toast and finish() happen right
	 * away, whatever the request's outcome.
	 */
	public void sendFeedback() {
		Bundle extras = new Bundle();
		extras.putString("content", contentField.getText().toString());
		extras.putString("email", emailField.getText().toString());
		extras.putString("version", FtbApplication.versionName);
		extras.putString("app_identifier", FtbApplication.appIdentifier);
		extras.putString("device_id", AppUtils.getAndroidId(this));
		extras.putParcelable("receiver", receiver);

		dataLoader.load(this, 4, extras);

		Toast.makeText(this, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();

		// Save the email for future use
		LastLocationProvider.saveEmail(this, emailField.getText().toString());
		// Whatever is in the email field, including an empty string, was passed to saveEmail
		// before the screen closes.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("FeedbackScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}
}
