/*
 * Asks whether a rental download is for this device only or for any device, using two checkboxes
 * that are kept mutually exclusive. The choice goes to the caller's Handler as a Message whose
 * arg1 is 1 for this device or 0 for any device. The viewing window passed to the constructor
 * picks the icons and wording, and the expiry date is formatted into the this-device text.
 */
package com.pelvatix.ams.tesla.msv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

/**
 * 
 * Dialog to choose whether a rental is downloaded to this device only or to any device
 *
 */
public class RentalOptionsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private CheckBox onThisDevice;
	private CheckBox onAnyDevice;
	
	private Button m_download;
	private Button m_btnCancel;
	
	/**
	 * Window, in hours, that switches both icons to the 24-hour images.
	 */
	private static int DEFAULT_RENTAL_VIEW_WINDOW = 24; 
	
	private Handler handler;
	private String productExpiryDate;
	private int m_viewingWindow = 24; // viewing window in hours (24 or 48 etc.)

	/**
	 * A viewWindow of 0 keeps the 24-hour default. The handler may be null, in which case Download
	 * only closes the dialog.
	 */
	public RentalOptionsDialog(Context context,Handler h, int viewWindow, String expiryDate) {
		super(context, R.style.Theme_MsvDialogTheme);
		handler = h;
		productExpiryDate = expiryDate;
		
		if (viewWindow != 0) {
			m_viewingWindow = viewWindow;
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		MsvLog.v("RentalOptionsDialog", "View ID: "+i);
		Message msg = Message.obtain();
		if(i == R.id.btn_download)
		{
			if (onThisDevice .isChecked()) {
				msg.arg1 = 1;
			} else if (onAnyDevice.isChecked()) {
				msg.arg1 = 0;
			}
			// Download with neither box checked does nothing and leaves the dialog open.
			if (onThisDevice .isChecked() || onAnyDevice.isChecked()) {
				if(handler != null) {
					handler.sendMessage(msg);
					dismiss();
				} else {
					dismiss();
				}
			}
		}
		else if(i == R.id.btn_Cancel)
		{
			dismiss();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Download Options");
		setContentView(R.layout.msv_rental_options_dialog);
		
		m_download = (Button) findViewById(R.id.btn_download);
		m_download.setOnClickListener(this);
		
		m_btnCancel = (Button) findViewById(R.id.btn_Cancel);
		m_btnCancel.setOnClickListener(this);
		
		onThisDevice = (CheckBox) findViewById(R.id.onThisDevice);
		onThisDevice.setOnCheckedChangeListener(this);
		
		onAnyDevice = (CheckBox) findViewById(R.id.onAnyDevice);
		onAnyDevice.setOnCheckedChangeListener(this);
		
				
		// If the layout starts with the any-device box checked, that box is disabled so it cannot
		// be unchecked into an empty selection.
		if (onAnyDevice.isChecked()) {
			onAnyDevice.setEnabled(false);
		}
		
		// Only a 24-hour window swaps both icons; any other window keeps the layout's icons and
		// uses the 48-hour wording.
		if (m_viewingWindow == DEFAULT_RENTAL_VIEW_WINDOW) { // if viewing window is 24-hours
			ImageView icon48hr1 = (ImageView) findViewById(R.id.icon48hrs1);
			icon48hr1.setImageResource(R.drawable.icon_24hours);
			ImageView icon48hr2 = (ImageView) findViewById(R.id.icon48hrs2);
			icon48hr2.setImageResource(R.drawable.icon_24hours);
			
			onAnyDevice.setText("Download this title to any device to enjoy within next 24 hours.");
			onThisDevice.setText("Download this title to only this device to enjoy anytime before "+getDate()+". This title will only be available on this device.");
		} else { // Default is 48-hours
			onAnyDevice.setText("Download this title to any device to enjoy within next 48 hours.");
			onThisDevice.setText("Download this title to only this device to enjoy anytime before "+getDate()+". This title will only be available on this device.");
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks are ignored, so the setChecked(false) calls below, which re-enter this
		// listener, have no effect. The checked box is disabled, so the user can only switch to
		// the other option and can never clear both.
		if (isChecked) {
			int id = buttonView.getId();
			
			if (id == R.id.onThisDevice) {
				onThisDevice.setChecked(true);
				onAnyDevice.setChecked(false);
				onThisDevice.setEnabled(false);
				onAnyDevice.setEnabled(true);
			} else if (id == R.id.onAnyDevice) {
				onThisDevice.setChecked(false);
				onAnyDevice.setChecked(true);
				onAnyDevice.setEnabled(false);
				onThisDevice.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Expiry date as converted by CommonUtils.ConvertDateToMDY, used in the this-device text.
	 */
	private String getDate(){
		return CommonUtils.ConvertDateToMDY(productExpiryDate);	
	}

	public static View getDialogView(Context ctx, String message) {
		return AlertUtil.getDialogView(ctx, message);
	}

}
