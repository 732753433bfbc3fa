package com.pelvatix.ams.tesla.userrating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RatingBar;

import com.pelvatix.ams.tesla.R;

/**
 * 
 * The UserRatingPopup provides a pop-up dialog allowing user to rate 
 * media contents by clicking a 5-star bar.
 *
 */
public class UserRatingPopup {
	// Message definition
    public static final int USERRATING_POPUP_MSG = 31110000;
    /**
     * Sent in arg1 with what set to USERRATING_POPUP_MSG; obj carries the rating as a Float.
     */
    public static final int USERRATING_POPUP_CHANGE = 31110001; 
    public static final int USERRATING_POPUP_NOCHANGE = 31110002;
    
	// Maximum number of stars
    public static final int NumberOfStars = 5;
    
    // Private data members
    private Context m_context = null;
    private Handler m_listenerHandler;
    private Dialog  m_dialog;
    private RatingBar m_ratingBar;
    private float m_rating;
    /**
     * Step of 1 allows only whole stars.
     */
    private float m_stepSize = 1;  

    /**
     * Construct me and initialize myself
     *
     * @param context
     * @param handler
     * @param rating
     */
    public UserRatingPopup(Context context, Handler handler, float rating) {
        m_context = context;
        m_listenerHandler = handler;
        m_rating = rating;
        m_dialog = new Dialog(m_context);
        
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setContentView(R.layout.msv_userrating_popup_dlg);
        m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                processClickEvt(USERRATING_POPUP_NOCHANGE);
            }
        });
               
        // initialize 'large' RatingBar
        m_ratingBar = (RatingBar) m_dialog.findViewById(R.id.rating_bar_large);
        // Set before the listener is registered, so the starting value and the star and step
        // changes below post no message.
        m_ratingBar.setRating(m_rating);
        
        // adjust other properties, invoke to change 'large' RatingBar
        m_ratingBar.setNumStars(NumberOfStars);
        m_ratingBar.setStepSize(m_stepSize);
        
        // register for changes to 'large' RatingBar
        m_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Any change, from the user or not, posts CHANGE and closes the dialog, so one tap
            // both reports and dismisses.
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
            	m_rating = rating;
                processClickEvt(USERRATING_POPUP_CHANGE);
                dismiss();
            }
        });
    }
    
	 // Processing click event
    protected void processClickEvt(int evt) {

    	// Send message to the listener
        if(m_listenerHandler != null) {
    		Message msg = Message.obtain();
    		msg.what = USERRATING_POPUP_MSG;
    		msg.arg1 = evt;
    		msg.obj = m_rating;
       		m_listenerHandler.sendMessage(msg);
        }
    }
    
    /**
     * Shows the dialog if it is not already showing.
     */
    public void show() {
	    if (null != m_dialog) {
	    	m_dialog.show();
	    }
    }

    /**
     * Cancels the dialog (if it is showing). The Cancel listener is also called (if any).
     */
    public void cancel() {
	    if (null != m_dialog) {
	    	m_dialog.cancel();
	    }
    }

    /**
     * Checks if the dialog is showing.
     *
     * @return true if dialog is showing, false otherwise
     */
    public boolean isShowing() {
	    if (null != m_dialog) {
	    	return m_dialog.isShowing();
	    }
	    else {
	    	return false;
	    }
    }

    /**
     * Dismiss the dialog from the screen.
     */
    public void dismiss() {
	    if (null != m_dialog) {
	    	m_dialog.dismiss();
	    }
    }

}
