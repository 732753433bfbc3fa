/*
 * Builds a two-button dialog whose title, text, main-button label and function id depend on the
 * style passed to the constructor, and reports the user's choice to a Handler. Pressing the main
 * button posts event 11130000; pressing cancel or cancelling the dialog posts 11140000. Each post
 * has what 11110000 and carries the style's function id as obj. The owner constructs it and then
 * calls show(), and the dialog dismisses itself after a button press.
 */
package com.pelvatix.ams.tesla.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.utils.MsvLog;

/*
 * Events (sendEvtToHandler())
 * message 11110000 with the following codes:
 *    11130000 - authorization button clicked
 *    11140000 - cancel button clicked
 * The message object holds the function id of the authorization button.
 */

public class DeviceManagerPopup {
	private final static String CLASSTAG = DeviceManagerPopup.class.getSimpleName();
	private final static String LogPrefix = " " + CLASSTAG + ".";

//----------------------------------------------------
// Private Variable Definitions
//----------------------------------------------------
    private Context m_context;
    private Dialog m_dialog;

    private Button m_btnMgn;
    private Button m_btnCancel;
    /**
     * Function id tied to the style and sent as obj with every event; it stays 0 for an unknown
     * style.
     */
    private int m_btnFuncID;

    private Handler m_listenerHandler;
    
    public final static int STYLE_MANAGE_AUTH = 8446;
    public final static int STYLE_TRANSFER_AUTH = 8447;
    private int m_style = STYLE_MANAGE_AUTH; 
    
//----------------------------------------------------
// Public Methods
//----------------------------------------------------
    
    public DeviceManagerPopup(Context context, Handler handler, int style) {
        m_context = context;
        m_listenerHandler  = handler;
        m_style = style;
        
        String txtOnBtn = null;
        String desc = null;
        String title = null;
        // An unknown style leaves the title, text and label null and the function id 0.
        if (m_style == STYLE_MANAGE_AUTH) {
        	desc = m_context.getString(R.string.devicmgr_desc_mgn);
        	title = "Device Not Authorized";
        	txtOnBtn = "Manage Authorization";
            m_btnFuncID = 11130001;
        } else if (m_style == STYLE_TRANSFER_AUTH) {
        	desc = m_context.getString(R.string.devicmgr_desc_trf);
        	title = "Transfer Authorization?";
        	txtOnBtn = "Transfer Authorization";
            m_btnFuncID = 11130002;
        }
        
        m_dialog = new Dialog(m_context);
        
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setContentView(R.layout.msv_device_popup_dlg);
        // Closing with the back key or cancel() sends the cancel event, like the cancel button.
        m_dialog.setCancelable(true);
        m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                sendEvtToHandler(11140000);
            }
        });

        TextView titleId = (TextView) m_dialog.findViewById(R.id.title); 
        titleId.setText(title);
        
        TextView desctId = (TextView) m_dialog.findViewById(R.id.desc);
        desctId.setText(desc);

        m_btnMgn = (Button)m_dialog.findViewById(R.id.btn_mgn);
        m_btnMgn.setText(txtOnBtn);
        m_btnMgn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MsvLog.e("MSV", LogPrefix + "auth button clicked");
                // dismiss() after posting does not fire the cancel listener, so one press produces
                // exactly one event.
                sendEvtToHandler(11130000);
                dismiss();
            }
        });
        
        m_btnCancel = (Button)m_dialog.findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 MsvLog.e("MSV", LogPrefix + "Cancel button clicked");
            	 // As with the main button, dismissing here does not trigger onCancel, so only one
            	 // cancel event is posted.
            	 sendEvtToHandler(11140000);
            	 dismiss();
            }
        });

    }

    protected void sendEvtToHandler(int evt){
        if (m_listenerHandler != null) {
            // Message.obtain takes a message from the pool, and m_btnFuncID is boxed into an
            // Integer for obj; with no handler the event is dropped.
            Message msg = Message.obtain();
            msg.what = 11110000;
            msg.arg1 = evt;
            msg.obj = m_btnFuncID;
            m_listenerHandler.sendMessage(msg);            
        }
    }

    public void show() {
        try {
            // The isShowing check prevents showing twice. Any exception while showing is caught
            // and ignored, leaving no dialog and posting no event.
            if (m_dialog != null && !isShowing()) {
                m_dialog.show();
            }
        } catch (Exception e) {
            
        }
    }

    public void cancel() {
        if (m_dialog != null) {
            // Unlike dismiss(), cancel() fires the cancel listener and so posts 11140000.
            m_dialog.cancel();
        }
    }

    public boolean isShowing() {
        return (m_dialog != null ? m_dialog.isShowing() : false);
    }
    
    public void dismiss() {
        if (m_dialog != null && isShowing()) {
            m_dialog.dismiss();
        }
    }

}
