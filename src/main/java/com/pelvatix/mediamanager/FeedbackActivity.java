/*
 * Feedback form that checks the name, email and comment before sending. A valid send starts
 * SendTask, which shows a progress dialog and posts the text with the app version and a fixed app
 * id to a feedback service. Afterwards the dialog is dismissed and an alert reports success. On an
 * I/O failure, the alert reports airplane mode, a missing network or a general error, in that
 * order of checking.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.feedback.FeedbackService;
import com.pelvatix.sso.R;

import java.io.IOException;
import java.util.regex.Pattern;

public class FeedbackActivity extends Activity {
	private String message;
	private EditText nametext, emailtext, commenttext;
	private TextView error;
	private int FEEDBACK_APP_ID = 5;
	private String emailPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
	private static final int DIALOG_PROGRESS = 0;
	private AlertUtil alert=null;
	
	public static final String LOADING_FEEDBACK = "Loading Feedback Page...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		alert=new AlertUtil();
		nametext = (EditText) findViewById(R.id.name);
		emailtext = (EditText) findViewById(R.id.email);
		commenttext = (EditText) findViewById(R.id.comment);
		error = (TextView) findViewById(R.id.error);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			// Reached through showDialog(DIALOG_PROGRESS) in SendTask.
			return new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar,LOADING_FEEDBACK);
		}
		return null;
	}

	/**
	 * All failing fields add their messages to one text, so several errors show at once. Fields
	 * are trimmed first, so whitespace-only input counts as empty.
	 */
	private boolean validate() {
		boolean valid = true;
		message = "";
		String email = emailtext.getText().toString().trim();
		String name = nametext.getText().toString().trim();
		String comment = commenttext.getText().toString().trim();
		if (name.equals("")) {
			message += getString(R.string.requiredname);
		}
		if (email.equals("") || !Pattern.matches(emailPattern, email)) {
			message += getString(R.string.requiredemail);
		}
		if (comment.equals("")) {
			message += getString(R.string.requiredcomment);
		}
		if (!message.equals("")) {
			valid = false;
		}
		return valid;
	}

	public void clickSend(View v) {
		if (validate()) {
			new SendTask().execute();
			error.setVisibility(View.GONE);
		} else {
			error.setText(message);
			error.setVisibility(View.VISIBLE);
		}
	}

	public void clickCancel(View v) {
		finish();
	}

	private class SendTask extends AsyncWorker {

		private String name, email, comment, version;

		@Override
		public void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
			// Values are copied here untrimmed, so the text is sent as typed even though validate
			// checked trimmed copies.
			name = nametext.getText().toString();
			email = emailtext.getText().toString();
			comment = commenttext.getText().toString();
		}

		@Override
		public void doInBackground() throws Exception {
			// The version lookup runs in the background step, together with the send.
			version = FVApplication.getVersion(FeedbackActivity.this);
			FeedbackService.sendFeedback(getResources().getString(R.string.feedback_url), FEEDBACK_APP_ID,
					version, name, email, comment);
		}

		@Override
		public void onPostExecute() {
			dismissDialog(DIALOG_PROGRESS);
			alert.showAlert(AlertUtil.FEEDBACK_SENT,FeedbackActivity.this, true);
		}

		@Override
		public void onException(Exception ex) {
			// Both outcome paths dismiss the dialog before showing an alert.
			dismissDialog(DIALOG_PROGRESS);
			if(ex instanceof IOException){
				
				boolean airPlaneMode = SystemUtilities.isAirplaneModeON(getApplicationContext());
				boolean hasNetwork = SystemUtilities.isNetworkAvailable(getApplicationContext());
				// Airplane mode is checked before network availability, because either can explain
				// an IOException. If neither applies, the generic error is shown.
				if(airPlaneMode){
					alert.showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON, FeedbackActivity.this);	
				}else if(!hasNetwork){
					alert.showAlert(AlertUtil.ERROR_SERVICE_UNAVAILABLE, FeedbackActivity.this);	
				}else{
					alert.showAlert(AlertUtil.FEEDBACK_ERROR, FeedbackActivity.this);
				}
			}else{
				alert.showAlert(AlertUtil.FEEDBACK_ERROR, FeedbackActivity.this);	
			}
		}
	}
}
