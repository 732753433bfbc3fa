/*
 * Turns numeric status codes and plain strings into modal Android alert dialogs. Callers pick a
 * code family through showAlert, showMSVAlert or showMMOLAlert. Each of these switches maps a code
 * to a string resource or literal text and passes it to the showDialog overloads. Those build an
 * AlertDialog around the view from getDialogView, with a single OK button that can also finish the
 * owning activity. The class keeps no fields, so any instance behaves the same. Some numeric
 * values repeat across families, so the method a code is passed to decides which message appears.
 */
package com.pelvatix.ams.tesla.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

public class AlertUtil 
{
	/**
	 * Codes in this first group are read by the showAlert(int, ...) overloads; any value those
	 * switches do not list gets the general error text.
	 */
	public static final int ERROR_GENERAL = 100;
	public static final int ERROR_TIMEOUT = 200;
	public static final int ERROR_UNKNOWN_HOST = 300;
	public static final int ERROR_SERVICE_UNAVAILABLE = 503;
	/**
	 * showAlert recognises SIGN_IN_SUCCESS only to show nothing, so a sign-in success produces no
	 * dialog.
	 */
	public static final int SIGN_IN_SUCCESS = 1349;
	public static final int SIGN_OUT_SUCCESS = 1350;
	public static final int NETWORK_ERROR = 1351;
	public static final int UNKNOWN_ERROR = 1352;
	public static final int SSO_ERROR = 1353;
	public static final int EMPTY_LIST = 1347;
	public static final int INTERNET_UNAVAILABLE=1360;
	public static final int ERROR_AIRPLANE_MODE_ON=291;
	public static final int DRM_NOT_AVAILABLE=1936;
	
	/**
	 * showMSVAlert has cases for MOVIE_UNAVAILABLE and MEDIA_UNAVAILABLE_FOR_PURCHASE that break
	 * without a dialog, so these codes are silently absorbed rather than reaching its default
	 * message.
	 */
	public static final int MOVIE_UNAVAILABLE=1937;
	public static final int MEDIA_UNAVAILABLE_FOR_PURCHASE=1938;
	public static final int PREVIEW_UNAVAILABLE=1939;
	public static final int PURCHASE_ERROR=1940;
	public static final int RENT_ERROR=31045;
	public static final int DOWNLOAD_QUEUE_PURCHASE_ERROR=1941;
	public static final int DOWNLOAD_QUEUE_FULL=1942;
	public static final int DOWNLOAD_QUEUE_SDCARD_ERROR=1943;
	public static final int CANNOT_CHANGE_WATCH_NOW=1944;
	public static final int WATCH_LATER_LOCKED_AND_EXPIRED=1945;
	public static final int ALREADY_CHOSEN_WATCH_LATER=1929;
	
	
	/**
	 * License codes are read by showMSVAlert. The values 2048, 2049 and 2052 are reused by the
	 * MMOL constants below. For example, 2048 gives the purchase-list message in showMSVAlert but
	 * "No music albums found." in showMMOLAlert.
	 */
	public static final int ERROR_LICENSE_INSUFFICENT_PARAMETERS=2016;
	public static final int ERROR_LICENSE_ALREADY_DELIVERED=2037;
	public static final int ERROR_LICENSE_RENTAL_EXHAUSTED=2038;
	public static final int ERROR_LICENSE_BLACKOUTPERIOD=2052;
	public static final int PRODUCT_NOT_IN_PURCHASE_LIST=2048;
	public static final int RENTAL_WATCH_LATER_STREAMING_NOT_AVAILABLE=2049;


	//device registration errors
	public static final int DEVICE_REGISTRATION_FAILED = 257;
	/**
	 * showMSVAlert matches DEVICE_TRANSFER_FAILED and breaks, so it shows no dialog.
	 */
	public static final int DEVICE_TRANSFER_FAILED = 258;

	// MMOL errors codes
	public static final int EMPTY_MUSIC_ALBUM=2048;
	public static final int NO_TRACKS_FOUND=2049;
	public static final int NO_SPACE_TO_DOWNLOAD=2050;
	public static final int STORAGE_READ_ERROR = 2051;
	public static final int END_OF_QUEUE = 2052;
	public static final int CURRENTLY_PLAYING=2053;
	/**
	 * Success and confirmation codes such as this one go through showMMOLAlert as well as errors,
	 * so the same Info dialog shape is used for good news.
	 */
	public static final int CLEAR_CACHE_SUCCESS = 2070;


	public static final int EMPTY_PHOTO_ALBUM=2081;
	public static final int EMPTY_VIDEO_ALBUMS= 2089;
	public static final int QUEUE_UPLOAD_MESSAGE=2080;
	public static final int IMAGE_ROTATE_FAILED=2083;
	public static final int EXT_STORAGE_UNAVAILABLE=2084;
	public static final int FILE_SAVED=2085;
	public static final int FILE_ALREADY_EXISTS=2086;
	public static final int FILE_SAVE_FAILURE=2087;
	public static final int PHOTO_NOT_FOUND=2082;
	public static final int FILE_NAME_ERROR=2099;
	public static final int FILE_SETTING_ERROR = 2100;
	public static final int FILE_SHARE_ERROR = 2101;

	public static final int FEEDBACK_SENT=2069;
	public static final int FEEDBACK_ERROR=2098;

	
	/**
	 * These warnings are shown by showMMOLAlert using string resources, so their wording comes
	 * from the resource files.
	 */
	public static final int HIGH_BIT_RATE_WARNING = 2071;
	public static final int DATAUSAGE_WARNING = 2072;
	public static final int WIFI_ONLY_WARNING = 2073;

	public static final int STORAGE_SPACE_ERROR=2322;
	public static final int STORAGE_WRITE_ERROR = 2323;

	/**
	 * No switch lists UPLOAD_ERROR. Passing 2088 to showMMOLAlert shows nothing, to showAlert
	 * shows the general error, and to showMSVAlert shows the DRM failure text.
	 */
	public static final int UPLOAD_ERROR = 2088;

	public static final int VIDEO_NOT_FOUND=2096;
	public static final int VIDEO_UNAVAILABLE=2097;


	/**
	 * Shows an alert and finishes the activity when it is closed
	 * @param errMsg
	 * @param activity
	 */
	public void showAlertAndExit(String errMsg, Activity activity)
	{
		// Passing true makes the OK button call activity.finish() before dismissing.
		showDialog(errMsg, activity, true);
	}

	public void showAlert(String message, Activity activity)
	{
		// Goes to the two-argument showDialog, which supplies a null title (shown as "Info") and
		// never finishes the activity.
		showDialog(message, activity);
	}
	
	public void showAlert(String message, Activity activity, boolean exitOnClose)
	{
		showDialog(message, activity, exitOnClose);
	}


	public void showAlert(String message, String title, Activity activity)
	{
		// Uses the caller's title, but exitOnClose is fixed at false here.
		showDialog(message, title, activity, false);
	}


	public void showAlert(String message, String title, Activity activity, boolean exitOnClose, int iconResId) {
		// This is the only public route to the icon-taking dialog; an iconResId of zero or below
		// leaves the dialog without an icon.
		showDialog(message, title, activity, exitOnClose, iconResId);		
	}

	/**
	 * Method to show alert for web service errors
	 * @param code
	 */
	public void showAlert(int code, Activity activity)
	{
		// Any exception from the lookup or dialog building, for example a failing getString, is
		// swallowed here, so callers never see it; the three-argument overload has no such guard.
		try{
		showAlert(code, activity, false);
		}catch(Exception e){}
	}
	
	
	
	
	/**
	 * Method to show alert for web service errors
	 * @param code
	 * @param exitOnClose
	 */
	public void showAlert(int code, Activity activity, boolean exitOnClose)
	{
		// Unlisted codes fall to the default case, so every code gets some dialog except
		// SIGN_IN_SUCCESS.
		switch (code)
		{
			// Deliberately matched so sign-in success does not fall through to the general error
			// dialog.
			case SIGN_IN_SUCCESS:
				break;
			case SIGN_OUT_SUCCESS:
				showDialog(activity.getString(R.string.logoutmessage), activity, exitOnClose);
				break;
			case SSO_ERROR:
				showDialog(activity.getString(R.string.ssoerror), activity, exitOnClose);
				break;
			case NETWORK_ERROR:
				showDialog(activity.getString(R.string.networkerror), activity, exitOnClose);
				break;
			case UNKNOWN_ERROR:
				showDialog(activity.getString(R.string.unknownerror), activity, exitOnClose);
				break;
			case INTERNET_UNAVAILABLE:
				showDialog(activity.getString(R.string.IDS_ERROR_NETWORK_NOT_AVAILABLE), activity, exitOnClose);
				break;
			case ERROR_AIRPLANE_MODE_ON:
				showDialog(activity.getString(R.string.airplane_on_message), activity, exitOnClose);
				break;
			case DOWNLOAD_QUEUE_SDCARD_ERROR:
				showDialog(activity.getString(R.string.sd_card_error), activity, exitOnClose);
				break;
			case ERROR_GENERAL:
				showDialog(activity.getString(R.string.webutils_general_error), activity, exitOnClose);
				break;
			case ERROR_TIMEOUT:
				showDialog(activity.getString(R.string.webutils_timeout), activity, exitOnClose);
				break;
			case ERROR_UNKNOWN_HOST:
				showDialog(activity.getString(R.string.webutils_unknown_host), activity, exitOnClose);
				break;
			case ERROR_SERVICE_UNAVAILABLE:
				showDialog(activity.getString(R.string.webutils_service_unavailable), activity, exitOnClose);
				break;
			case EMPTY_LIST:
				showDialog(activity.getString(R.string.list_empty), activity, exitOnClose);
				break;
			case DRM_NOT_AVAILABLE:
				showDialog(activity.getString(R.string.no_drm_download_on_device), activity, exitOnClose);
				break;
			case FEEDBACK_SENT:
				// Unlike most cases, this message is literal text rather than a string resource.
				showDialog("Thank you for your feedback.  We appreciate your comments and will use them to enhance your Verizon Media Manager experience.  Please visit help at Verizon FIOSTV Central to find updates based on your feedback.", activity, exitOnClose);
				break;
			case FEEDBACK_ERROR:
				showDialog("There was an error sending your feedback.", activity, exitOnClose);
				break;
			default:
				showDialog(activity.getString(R.string.webutils_general_error), activity, exitOnClose);
				break;

		}

	}


	/**
	 * Method to display MSV error codes
	 * 
	 * @param code 
	 * @param activity
	 * 
	 */
	public void showMSVAlert(int code, Activity activity)
	{

		// Delegates with exitOnClose false, so the activity stays open after OK.
		showMSVAlert(code, activity, false);
	}
	



	/**
	 * Method to display MSV error codes
	 * 
	 * @param code 
	 * @param activity 
	 * @param exitOnClose
	 * 
	 */
	public void showMSVAlert(int code, Activity activity, boolean exitOnClose)
	{
		// The default shows the DRM failure resource, so any unlisted code reads as a DRM failure,
		// even one from another family such as ERROR_TIMEOUT (200).
		switch (code)
		{
			case DEVICE_REGISTRATION_FAILED:
				showDialog(activity.getString(R.string.failed_device_register), activity,exitOnClose);
				break;
			case DEVICE_TRANSFER_FAILED:
				// Matched only to suppress a dialog; without this case the code would reach the
				// default DRM failure message.
				break;
			case EMPTY_LIST:
				showDialog(activity.getString(R.string.list_empty), activity,exitOnClose);
				break;
			case DRM_NOT_AVAILABLE:
				showDialog(activity.getString(R.string.no_drm_download_on_device), activity, exitOnClose);
				break;
			case MOVIE_UNAVAILABLE:
				break;
			case MEDIA_UNAVAILABLE_FOR_PURCHASE:
				break;
			case PREVIEW_UNAVAILABLE:
				// activity.getResources().getString gives the same text as activity.getString used
				// elsewhere; both forms appear in this switch.
				showDialog(activity.getResources().getString(R.string.preview_unavailable), activity, exitOnClose);
				break;
			case PURCHASE_ERROR:
				showDialog("Error purchasing movie! Please try again", activity, exitOnClose);
				break;
			case DOWNLOAD_QUEUE_PURCHASE_ERROR:
				showDialog("Error occured while queueing your media for download.\n\nPlease go to the purchase list to select this media for download or play", activity, exitOnClose);
				break;
			case DOWNLOAD_QUEUE_FULL:
				showDialog("The Download Queue is currently full.  Please allow download(s) to complete, then try again.", activity, exitOnClose);
				break;
			case DOWNLOAD_QUEUE_SDCARD_ERROR:
				showDialog("Error occured while queueing your movie for download. Please make sure SD card is inserted and device is not in USB Mass Storage mode", activity, exitOnClose);
				break;
			case CANNOT_CHANGE_WATCH_NOW:
				showDialog("You have already chosen Watch Now for this title. This choice cannot be changed.", activity, exitOnClose);
				break;
			case WATCH_LATER_LOCKED_AND_EXPIRED:
				showDialog("This title is not available to download anymore.  The title will be removed from My Purchases after the full 30-day rental period has elapsed, at which time you can re-rent or purchase the title again.", activity, exitOnClose);
				break;
			case ALREADY_CHOSEN_WATCH_LATER:
				showDialog("You have already chosen Watch Later for this title on another device.", activity, exitOnClose);
				break;
			// RENT_ERROR is far outside the other MSV values, but only the exact value matters to
			// the switch.
			case RENT_ERROR:
				showDialog("Error renting movie! Please try again", activity, exitOnClose);
				break;	
			case ERROR_LICENSE_INSUFFICENT_PARAMETERS:
				showDialog(activity.getResources().getString(R.string.ids_failed_license_insufficient_parameters), activity, exitOnClose);
				break;
			case ERROR_LICENSE_ALREADY_DELIVERED:
				showDialog(activity.getResources().getString(R.string.IDS_ERROR_DRM_LICENSE_EXPIRED), activity,exitOnClose);
				break;
			case ERROR_LICENSE_RENTAL_EXHAUSTED:
				showDialog(activity.getResources().getString(R.string.IDS_ERROR_DRM_LICENSE_EXHAUSTED), activity, exitOnClose);
				break;
			case ERROR_LICENSE_BLACKOUTPERIOD:
				showDialog(activity.getResources().getString(R.string.ids_failed_license_blackoutperiod), activity, exitOnClose);
				break;
			case PRODUCT_NOT_IN_PURCHASE_LIST:
				showDialog("This title is not in your purchase list.  Please re-rent or buy the title to watch it again or refresh the purchase list if recently re-rented or purchased.", activity, exitOnClose);
				break;
			case RENTAL_WATCH_LATER_STREAMING_NOT_AVAILABLE:
				showDialog("You have selected the download only options for the asset. The streaming option is not available any more.", activity, exitOnClose);
				break;
			default:
				showDialog(activity.getResources().getString(R.string.IDS_ERROR_GET_DRM_FAILED), activity, exitOnClose);
				break;

		}

	}


	/**
	 * Method to show alert for errors related to MMOL
	 * @param code
	 * @param activity
	 */
	public void showMMOLAlert(int code, Activity activity)
	{
		showMMOLAlert(code, activity,false);
	}



	/**
	 * Method to show alert for status related to MMOL
	 * 
	 * @param status
	 * @param activity
	 * @param exitOnClose
	 */
	public void showMMOLAlert(int status, Activity activity, boolean exitOnClose)
	{
		// This switch has no default, so an unlisted status returns without any dialog, and
		// exitOnClose then has no effect because no OK button exists to finish the activity.
		switch (status)
		{
			// Because this value equals PRODUCT_NOT_IN_PURCHASE_LIST, the music-album message
			// appears only when the code is sent through this method.
			case EMPTY_MUSIC_ALBUM:
				showDialog("No music albums found." , activity, exitOnClose);
				break;
			case EMPTY_PHOTO_ALBUM:
				showDialog("No photo albums found", activity, exitOnClose );
				break;
				
			case EMPTY_VIDEO_ALBUMS:
				showDialog("No video albums found", activity,  exitOnClose);
				break;
				
			case NO_TRACKS_FOUND:
				showDialog("No tracks found in playlist.", activity, exitOnClose );
				break;
				
			case VIDEO_NOT_FOUND:
				showDialog("No videos found in playlist", activity,  exitOnClose );
				break;
				
			case PHOTO_NOT_FOUND:
				showDialog("No photos found in album", activity,  exitOnClose);
				break;
				
			case  VIDEO_UNAVAILABLE:
				showDialog("This video is not available for your device", activity,  exitOnClose);
				break;
				
			case NO_SPACE_TO_DOWNLOAD:
				showDialog( "No space left on your device to downlaod your requested items.", activity,  exitOnClose);
				break;
				
			case EXT_STORAGE_UNAVAILABLE:
				showDialog("No external storage is available.", activity,  exitOnClose);
				break;
				
				
			case IMAGE_ROTATE_FAILED:
				showDialog("Couldn't rotate image. ", activity, exitOnClose);
				break;
				
			case STORAGE_READ_ERROR:
				showDialog( activity.getString(R.string.storagereaderror), activity, exitOnClose);
				break;
				
			case STORAGE_SPACE_ERROR:
				showDialog( activity.getString(R.string.storagespaceerror), activity, exitOnClose);
				break;
				
			case FILE_SAVED:
				showDialog("File saved.", activity,  exitOnClose);
				break;
				
			case FILE_ALREADY_EXISTS:
				showDialog("This file already exists.", activity,  exitOnClose);
				break;
			
			case END_OF_QUEUE:
				showDialog( activity.getString(R.string.endofqueue), activity,  exitOnClose);
				break;
					
			case CURRENTLY_PLAYING:
				showDialog( "You cannot remove the currently playing item", activity, exitOnClose);
				break;
				
			case FILE_SAVE_FAILURE:
				showDialog( "Error saving photo to phone", activity, exitOnClose);
				break;

			case STORAGE_WRITE_ERROR:
				showDialog(activity.getString(R.string.storagewriteerror), activity, exitOnClose);
				break;

			case CLEAR_CACHE_SUCCESS:
				showDialog(activity.getString(R.string.clear_cache_success_message), activity, exitOnClose);
				break;

			case HIGH_BIT_RATE_WARNING:
				showDialog(activity.getString(R.string.hightbitrate_warning), activity, exitOnClose);
				break;

			case DATAUSAGE_WARNING:
				showDialog(activity.getString(R.string.userpreference_warning_data_usage), activity, exitOnClose);
				break;

			case WIFI_ONLY_WARNING:
				showDialog(activity.getString(R.string.userpreference_warning_wifi_only), activity, exitOnClose);
				break;

			case FILE_NAME_ERROR:
				showDialog( activity.getString(R.string.filenameerror), activity, exitOnClose);
				break;

			case QUEUE_UPLOAD_MESSAGE:
				showDialog(  activity.getString(R.string.queue_uploadmsg), activity, exitOnClose);
				break;

			case FILE_SETTING_ERROR:
				showDialog("There was an error setting the file as requested.", activity, exitOnClose);
				break;

			case FILE_SHARE_ERROR:
				showDialog("There was an error sharing the file.", activity, exitOnClose);
				break;

		}

	}


	/**
	 * showDialog
	 *  
	 * @param msg 
	 * @param activity 
	 * 
	 */
	private void showDialog(String msg, Activity activity)
	{
		// Fills in a null title, which later becomes "Info", and exitOnClose false.
		showDialog(msg, null, activity, false);
	}

	/**
	 * showDialog 
	 * @param msg 
	 * @param activity
	 * @param exitOnClose
	 *
	 */
	private void showDialog(String msg, Activity activity, boolean exitOnClose)
	{
		// All the code-based switches end here, so their dialogs always carry the "Info" title.
		showDialog(msg, null, activity, exitOnClose);
	}

	/**
	 * showDialog
	 * @param msg
	 * @param title
	 * @param activity 
	 * @param exitOnClose
	 * 
	 */
	private void showDialog(String msg, String title, final Activity activity, final boolean exitOnClose)
	{
		// The builder is tied to the activity, which must still be able to host a window when show
		// is called below.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		// The message goes into the inflated custom layout rather than setMessage, so the layout
		// controls how the text looks.
		alert.setView(getDialogView(activity, msg));
		if (title != null)
			alert.setTitle(title);
		else
			alert.setTitle("Info");
		// The listener captures the final activity and exitOnClose, which is why both parameters
		// are declared final.
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Finishing happens before dismissal; the dialog is still closed either way.
				if (exitOnClose)
				{
					activity.finish();
				}
				dialog.dismiss();
				dialog.cancel();
			}
		});
		// Exceptions from show are discarded, so on failure the caller carries on with no dialog
		// and no error.
		try{
			alert.show();
		}catch(Exception e)
		{}
	}
	
	
	/**
	 * Same steps as the four-argument overload, plus an optional icon.
	 */
	private void showDialog(String msg, String title, final Activity activity, final boolean exitOnClose, int iconResId)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setView(getDialogView(activity, msg));
		if (title != null)
			alert.setTitle(title);
		else
			alert.setTitle("Info");
		// Only positive ids are treated as real resources; 0 means no icon.
		if(iconResId>0)
			alert.setIcon(iconResId);
		
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (exitOnClose)
				{
					activity.finish();
				}
				dialog.dismiss();
				dialog.cancel();
			}
		});
		try{
			alert.show();
		}catch(Exception e)
		{}
	}
	
	
	
	/**
	 * showDialog
	 *
	 * @param msg
	 * @param title
	 * @param activity
	 * @param dListener
	 */
	public void showDialog(String msg, String title, final Activity activity, DialogInterface.OnClickListener dListener)
	{
		// Public variant where the caller supplies the OK behaviour. Unlike the private overloads,
		// it does not finish the activity itself and does not catch exceptions from show.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setView(getDialogView(activity, msg));
		if (title != null)
			alert.setTitle(title);
		else
			alert.setTitle("Info");
		alert.setNeutralButton("OK", dListener);
		alert.show();
	}

	/**
	 * getDialogView
	 *  
	 * @param ctx
	 * @param msg 
	 * @return
	 * View 
	 * 
	 */
	public static View getDialogView(Context ctx,String msg)
	{
		// Inflating with a null root returns an unattached view that the builder's setView
		// attaches later. The layout's root layout parameters are not applied.
		View dView = LayoutInflater.from(ctx).inflate(R.layout.msv_alert_dlg, null);

		// Relies on the layout containing a TextView with id msv_dlg_msg; if findViewById found
		// none, setText would throw a NullPointerException.
		TextView tv = (TextView) dView.findViewById(R.id.msv_dlg_msg);
		tv.setText(msg);

		return dView;
	}

	/**
	 * getDialogView
	 *  
	 * @param ctx
	 * @param msgId 
	 * @return
	 * View 
	 * 
	 */
	public static View getDialogView(Context ctx,int msgId)
	{
		// Same layout as the String overload, but setText(int) resolves msgId as a string
		// resource, so it must be a valid resource id.
		View dView = LayoutInflater.from(ctx).inflate(R.layout.msv_alert_dlg, null);

		TextView tv = (TextView) dView.findViewById(R.id.msv_dlg_msg);
		tv.setText(msgId);

		return dView;
	}


}
