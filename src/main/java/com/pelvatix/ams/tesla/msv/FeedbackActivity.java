/*
 * Collects an email address, name and comment from the feedback screen, checks them, and posts
 * them as a small XML document through WebUtils. The reply comes back on the handler, which closes
 * the progress dialog and shows a result alert. Failed checks go through showDialog, whose dialogs
 * are built in onCreateDialog. onPause cancels the request in flight held in task and closes the
 * progress dialog.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.android.analytics.Event;

import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {
	
    private static final String 	CLASSTAG = "PasswordDialog";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, one for each check that can
	 * fail in onClick.
	 */
	private static final int 	INVALID_EMAILADDRESS = 10;
	private static final int 	EMPTY_NAME = 11;
	private static final int 	EMPTY_COMMENT = 12;
	
	private Button 		m_SendBtn;
	private WebUtils 	webUtils;
	private AlertUtil 	alert;
	private FVApplication 		application;

	private ProgressDialog 		progressDialog;
	
	/**
	 * Future returned by sendHttpPostRequest, kept so onPause can cancel a request still running;
	 * it stays null until the first send.
	 */
	private FutureTask<Object> 	task;
	
	/**
	 * Created on the UI thread, so results posted to it run there and may touch views. A nonzero
	 * arg1 is passed to AlertUtil.showAlert as an alert code; zero means success and shows
	 * FEEDBACK_SENT.
	 */
	private final Handler handler = new Handler() 
	{
		@Override			
		public void handleMessage(Message msg) 
		{
			MsvLog.v("MSV",  " " + CLASSTAG + " msg:" + msg.what + msg.arg1);
			if( progressDialog != null) {
				progressDialog.dismiss();
			}			
			if(msg.arg1!=0)
			{
				alert.showAlert(msg.arg1 , FeedbackActivity.this);
			} else {
				alert.showAlert(AlertUtil.FEEDBACK_SENT, FeedbackActivity.this,true);
			}
		}			
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msv_feedback);
		application = (FVApplication)getApplication();
		webUtils = application.getWebUtils();
		alert = new AlertUtil();
		((TextView) findViewById(R.id.feedbackEmail)).requestFocus();
		
		m_SendBtn = (Button)findViewById(R.id.FeedbackBtnSend);
		m_SendBtn.setOnClickListener(this);
	}
	
	private boolean checkEmail(String inputEmailID){
	    String regExp = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
	    Pattern pattern = Pattern.compile(regExp);
	    Matcher matcher = pattern.matcher(inputEmailID);
	    return matcher.find();
   }
	
	 @Override
	 public void onClick(View v) 
	 {
		 // Checks run in the order email, name, comment; the first failure focuses that field,
		 // shows its dialog and sends nothing. Name and comment are only checked for length, so
		 // spaces alone pass.
		 if(v.getId() == R.id.FeedbackBtnSend) 	// SEND
		 {
			 String feedbackEmailID = 	((TextView) findViewById(R.id.feedbackEmail)).getText().toString();
			 String feedbackUserName = ((TextView) findViewById(R.id.feedbackName)).getText().toString();
			 String feedbackComment = 	((TextView) findViewById(R.id.feedbackComment)).getText().toString();
			 
			 if ( !checkEmail(feedbackEmailID) ) {	// Email check
				 ((TextView) findViewById(R.id.feedbackEmail)).requestFocus();		 
				 showDialog(INVALID_EMAILADDRESS);
			 } else if ( feedbackUserName.length() <= 0 ) { // Name check
				 ((TextView) findViewById(R.id.feedbackName)).requestFocus();
				 showDialog(EMPTY_NAME);
			 } else if ( feedbackComment.length() <= 0 ) { // Comment check
				 ((TextView) findViewById(R.id.feedbackComment)).requestFocus();
				 showDialog(EMPTY_COMMENT);
			 } else {
					// Builds a brewPage document with opname saveFeedback, app 1, and the user's
					// name, email and comment. The serializer escapes markup characters in text,
					// so user input cannot break the XML structure.
					XmlSerializer serializer = Xml.newSerializer();
					StringWriter writer = new StringWriter();
					try {
						serializer.setOutput(writer);
						serializer.startDocument("UTF-8", true);
						serializer.startTag("", "brewPage");
						serializer.startTag("", "opname");
						serializer.text("saveFeedback");
						serializer.endTag("", "opname");
						serializer.startTag("", "app");
						serializer.text("1");
						serializer.endTag("", "app");
						serializer.startTag("", "name");
						serializer.text(feedbackUserName);
						serializer.endTag("", "name");
						serializer.startTag("", "email");
						serializer.text(feedbackEmailID);
						serializer.endTag("", "email");
						serializer.startTag("", "comment");
						// Device and user details are appended to the typed comment, not sent as a
						// separate element.
						serializer.text(feedbackComment + CommonUtils.getDeviceAndUserInfo());
						serializer.endTag("", "comment");
						serializer.endTag("", "brewPage");
						serializer.endDocument();
					}catch (IllegalArgumentException e) {				
						e.printStackTrace();
						return;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	
					// The handler is passed so the result arrives through handleMessage. The
					// progress dialog is shown after the request starts and is cancelable, but
					// cancelling it only hides it and does not stop the task.
					task = webUtils.sendHttpPostRequest(FVApplication.GetMsvAppData().getEnv().getUrlFeedback(),
					              writer.toString(), handler);
			 		progressDialog = new ProgressDialog(this); 
			 		progressDialog.setMessage("Sending feedback.."); 
			 		progressDialog.setIndeterminate(true); 
			 		progressDialog.setCancelable(true); 
			 		// call dismiss() on progressDialog to kill it.
			 		progressDialog.show();
			 }
		 }
	 }	
	 
	@SuppressWarnings("deprecation")		
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog alert;

        switch (id) {
	        case INVALID_EMAILADDRESS:
	            alert = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle("Alert")
	                .setView(AlertUtil.getDialogView(this,R.string.options_feedback_check_email_address))
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                }).create();
	            break;
	        case EMPTY_NAME:
	            alert = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle("Alert")
	                .setView(AlertUtil.getDialogView(this,R.string.options_feedback_check_name))
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                }).create();
	            break;
	        case EMPTY_COMMENT:
	            alert = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.alert_dialog_icon)
	                .setTitle("Alert")
	                .setView(AlertUtil.getDialogView(this,R.string.options_feedback_check_comment))
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                }).create();
	            break;
        	default:
        		alert = super.onCreateDialog(id);
        		break;
        }
        return alert;
    }
	
	@Override
	protected void onPause() {
		// Stops the pending request and hides the spinner so none is left showing when the screen
		// goes to the background.
		webUtils.cancelHttpRequest(task);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen's start and stop to analytics, paired with onStop.
		AnalyticsReceiver.getInstance(this).trackView(this, Event.ACTION_START);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsReceiver.getInstance(this).trackView(this, Event.ACTION_STOP);
	}
}
