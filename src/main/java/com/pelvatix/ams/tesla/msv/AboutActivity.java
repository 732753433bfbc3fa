/*
 * Shows the about screen and fills its build label with "Build: ", then the application's version,
 * a space, and the configured device model.
 */
package com.pelvatix.ams.tesla.msv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;

public class AboutActivity extends FragmentActivity 
{
	private Button mfeedbackBtn;
	private TextView m_textView;
	private FVApplication m_app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msv_about);
		m_app = (FVApplication)getApplication();
		setTitle(R.string.app_proper_name);
		m_textView = (TextView) findViewById(R.id.aboutBuild);
		m_textView.setText("Build: " + m_app.GetAppVersion() + " " + FVApplication.getConfigDeviceModel());
	}
}
