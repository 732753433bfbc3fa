/*
 * Shows a dialog with four text fields for a Device's id, description, location and type, and
 * reports the user's choice to a Handler. The constructor builds the whole dialog and wires both
 * buttons, so the caller only needs to call show(). OK copies the fields into m_device and Cancel
 * leaves it alone. Each button then sends one message carrying m_device and closes the dialog.
 */
package com.pelvatix.ams.tesla.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Device;
import com.pelvatix.ams.tesla.utils.MsvLog;

public class DeviceEditPopup {

    private static final String CLASSTAG = DeviceEditPopup.class.getSimpleName();
    private static final String LogPrefix = " " + CLASSTAG + ".";

    private Handler             m_listenerHandler;

    private Dialog              m_dialog;
    private Button              m_btnOk;

    private Button              m_btnCancel;

    private Context             m_context;

    private Device              m_device;

    public DeviceEditPopup(Context context, Handler listenerHandler) {
        m_context = context;
        m_listenerHandler = listenerHandler;
        // This single instance is sent as msg.obj for both OK and Cancel, so the receiver holds a
        // reference to the popup's own Device.
        m_device = new Device();
        m_dialog = new Dialog(m_context);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setContentView(R.layout.msv_device_edit_dlg);
        
        
		// The fields start with the values of a newly constructed Device, whatever its getters
		// return by default.
		final EditText editDeviceId = (EditText) m_dialog
				.findViewById(R.id.device_edit_id);
		editDeviceId.setText(m_device.getDeviceId());
		final EditText editDeviceDesc = (EditText) m_dialog
				.findViewById(R.id.device_edit_desc);
		editDeviceDesc.setText(m_device.getDescription());
		final EditText editDeviceLoc = (EditText) m_dialog
				.findViewById(R.id.device_edit_loc);
		editDeviceLoc.setText(m_device.getLoc());
		final EditText editDeviceType = (EditText) m_dialog
				.findViewById(R.id.device_edit_type);
		editDeviceType.setText(m_device.getType());

        m_btnOk = (Button) m_dialog.findViewById(R.id.device_btn_ok);
        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsvLog.e( "MSV", 
                        new StringBuilder(LogPrefix).append("Ok button clicked").toString());
                
                // The text is copied in before the event is sent, so the handler reads the edited
                // values from msg.obj.
                m_device.setDeviceId(editDeviceId.getText().toString());
                m_device.setDescription(editDeviceDesc.getText().toString());
                m_device.setType(editDeviceType.getText().toString());
                m_device.setLoc(editDeviceLoc.getText().toString());
                
                // sendMessage only queues the event, so the handler runs after this click returns
                // and the dismiss below has run.
                sendEvtToHandler(DeviceManager.DEVICEMGR_EDIT_DONE);
                dismiss();
            }
        });

        m_btnCancel = (Button) m_dialog.findViewById(R.id.device_btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsvLog.e( "MSV", 
                        new StringBuilder(LogPrefix).append("Cancel button clicked").toString());
                // The Device sent here keeps its earlier values, such as edits from a previous OK
                // on the same popup.
                sendEvtToHandler(DeviceManager.DEVICEMGR_CANCEL);
                dismiss();
            }
        });

    }

    protected void sendEvtToHandler(int evt) {
        // With a null handler both events are dropped, but the buttons still close the dialog.
        if (m_listenerHandler != null) { 
            Message msg = Message.obtain();
            // Every event shares this what code, and arg1 tells EDIT_DONE from CANCEL.
            msg.what = DeviceManager.DEVICEMGR_MESSAGE;
            msg.arg1 = evt;
            msg.obj = m_device;
            m_listenerHandler.sendMessage(msg);
        }
    }

    public void show() {
        try {
            m_dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Unlike the buttons, this sends no event, and its exceptions are not caught.
     */
    public void cancel() {
        m_dialog.cancel();
    }

    public boolean isShowing() {
        boolean status = false;
        // Any exception leaves status false, so a failing dialog reads as not showing.
        try {
            status = m_dialog.isShowing();
        } catch (Exception e) {}
        return status;
    }

    public void dismiss() {
        try {
            m_dialog.dismiss();
        } catch (Exception e) {}
    }

}
