/*
 * Drives the user-facing steps for streaming, downloading, renewing, retrying and playing a
 * library product. The main entry points store the product and mode in fields and run local checks
 * such as storage directories, DRM availability, blackout and connectivity. They then ask
 * SSOWebUtils to prepare a session, passing one of several Handlers as the callback. Each Handler
 * reads a result code from arg1 and either shows an alert or continues the chain: subscription and
 * rating checks, the rental-window choice, device registration through DeviceManager, DRM
 * registration, and finally streaming through StreamingManager or queuing through DownloadManager.
 * Because product, isStreaming and isSubcription are shared fields read later by asynchronous
 * callbacks, a new call made before a callback arrives changes what that callback acts on.
 */
package com.pelvatix.ams.tesla.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.device.DeviceManager;
import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.ams.tesla.device.DeviceManagerPopup;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.PreviewActivity;
import com.pelvatix.ams.tesla.msv.RentalOptionsDialog;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.details.UICallbackListener;
import com.pelvatix.ams.tesla.service.download.DownloadItem;
import com.pelvatix.ams.tesla.service.download.DownloadManager;
import com.pelvatix.ams.tesla.service.streaming.StreamingItem;
import com.pelvatix.ams.tesla.service.streaming.StreamingManager;
import com.pelvatix.android.analytics.AnalyticsReceiver;

/**
 *  Class containing methods which provide various services pertaining to Download & 
 *  streaming like DRM validation, Video Playback from SD card and providing top-level 
 *  helps for initiating DRM flows. 
 */
public class MediaLib {

	/**
	 * Used as the log tag and as the event category passed to AnalyticsReceiver.trackEvent.
	 */
	private static final String mCLASSTAG = MediaLib.class.getSimpleName();
	/**
	 * onActivityResultForDeviceManager declares a local with the same name and value, which hides
	 * this field inside that method.
	 */
	private static final String LogPrefix = " " + mCLASSTAG + ".";

	/**
	 * Taken from the application at construction. Every SSO preparation goes through it with a
	 * Handler that is expected to receive a message whose what is 999.
	 */
	private SSOWebUtils ssoWebUtils;
	
	/**
	 * Created lazily by showProgressDialog and reused for every later progress message.
	 * hideProgressDialog closes it but keeps the instance.
	 */
	protected ProgressDialog mProgDialog;

	/**
	 * May be a plain Context, but almost every alert path casts it to Activity, so those paths
	 * need an Activity here.
	 */
	private Context context;

	/**
	 * Replaced by each entry point and read later by the Handlers, so it always refers to the
	 * product of the most recent call.
	 */
	private MyLibraryProduct product;

	private AlertUtil alerts;
	/**
	 * Created once by checkAndRegisterDevice and reused for the lifetime of this object, always
	 * reporting to handlerDeviceMgr.
	 */
	private DeviceManager m_deviceMgr;
	/**
	 * Overwritten by each DRM step with the manager for the type it needs; no step relies on an
	 * earlier value.
	 */
	private DRMManager m_drmMgr;
	
	/**
	 * Set only by consumeMedia and consumeSubscriptionMedia. invokeMediaPlayer, consumeItem and
	 * invokeConsume read whatever value the last such call left, which is false on a fresh
	 * instance.
	 */
	private boolean isStreaming;

	/**
	 * Receives DownloadComplete, RefreshUI and DownloadItemQueued; it is not null-checked before
	 * use.
	 */
	protected UICallbackListener uiListener = null;
	/**
	 * Chooses whether the Pause button of the in-progress dialog resumes the subscription flow or
	 * the ordinary purchase flow.
	 */
	private boolean isSubcription = false;

	/**
	 * Receives the replies to StreamingManager.playStream started in streamItem.
	 */
	final Handler streamHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the code checks, so the "Starting Playback" dialog closes for every
			// reply, including ones this handler otherwise ignores.
			hideProgressDialog();
			// Only code 111 is handled. In arg1, 1 and 2 show failure alerts, 0 may start a sync,
			// and 3 only logs.
			if (msg.what == 111) {
				if (msg.arg1 == 1)
					new AlertUtil().showAlert(context.getString(R.string.failed_to_fetch_playback_url),(Activity)context);
				else if (msg.arg1 == 2)
					new AlertUtil().showAlert(context.getString(R.string.failed_to_play_media_stream),(Activity)context);
				else if (msg.arg1 == 0) {
					// The sync runs only for purchase type 1 products. setPackage limits the
					// service intent to this app's own package.
					MsvLog.d(mCLASSTAG, " ----- streamHandler handleMessage, STREAM_SUCCESS received.");
					// Trigger the purchase history sync
					if (product.getPurchaseType() == 1)
					{
						MsvLog.d(mCLASSTAG, " ----- streamHandler handleMessage, ACTION_PURCHASE_HISTORY_SYNC call");
						Intent mIntent = new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync").setPackage(context.getPackageName());	
						context.startService(mIntent);
					}
				}
				else if (msg.arg1 == 3)
				{
					MsvLog.d(mCLASSTAG, " ----- streamHandler handleMessage, STREAM_LAUNCHED received.");
				}
			}	
		}
	};

	/**
	 * Handler for device registration
	 */
	final Handler handlerDeviceMgr = new Handler() {
	  // Only outer code 11110000 is handled. Values 11110007 and 11110009 continue to DRM
	  // registration, 11110008 shows the failure popup with the bundle's "retMsg", and 11130000
	  // opens the device manager activity when its obj is 11130001.
	  public void handleMessage(Message msg) {
	    if (msg.what == 11110000){
	    	switch(msg.arg1) 
	    	{
	    	  case 11110007:
	    	  case 11110009:

	    		// The DRM type comes from the downloaded file when the asset is on the file
	    		// system, otherwise from the device. onActivityResultForDeviceManager repeats this
	    		// selection, so the two must be changed together.
	    		int drmType = -1;
	    		if (product.isAssetOnFS()) {
	    			// Get DRM type from asset
	    			drmType = DRMManager.getDRMType(product.getLocalMediaPath());
	    		} else {
	    			// Get DRM type from device
	    			drmType = DRMManager.getDeviceDRM(context);
	    		}
	    		
	    		// Use Device DRM to determine which DRM to register
	    		if (1 == drmType) {
				  // Type 1 needs a separate asynchronous DRM registration whose result arrives in
				  // drmRegisterDeviceHandler, which then calls consumeItem(1). Type 2 goes
				  // straight to consumeItem(2). Any other value shows alert 1936.
				  MsvLog.i(mCLASSTAG,">>>>>> DEVICE REGISTERED TO MSV >> NOW REGISTERING WITH SECURE MEDIA....");
				  showProgressDialog("DRM Device Registration ...");
	              	m_drmMgr = DRMManager.getDRMManager(FVApplication.getAppContext(), 1);
				  ((SMDRMManager)m_drmMgr).registerDevice(drmRegisterDeviceHandler);
	    		}
				else if (2 == drmType) {
				  	consumeItem(2);
				}
				else
				{
				  MsvLog.v(mCLASSTAG, " >>>>> DRM not supported on this device  <<<<<");
                  alerts.showAlert(1936,(Activity)context);
				}

		    	MsvLog.v("MSV", LogPrefix + "handlerDeviceMgr(): Device registration succeeds");
		    	break;
		      
		    case 11110008:
			   	Bundle b = msg.getData();
			   	String retMsg = b.getString("retMsg");
			   	showDeviceRegistrationFailedDialog(retMsg);
			   	break;

			case 11130000:
			    // obj must be an Integer here; a null obj would throw when unboxed.
			    Integer value = (Integer)msg.obj;
				if (value.intValue() == 11130001)
					 launchDeviceManagerActivity();
	            break;
		      	    		  
	      default:
	    	break;
	    	}
	    }
	  }
	};
	
	/**
	 * Receives the SSO result for renewLicense. For arg1 0 the device is registered again, which
	 * ends in consumeItem and so streams or downloads according to isStreaming.
	 */
	private final Handler renewHandler = new Handler(){

		public void handleMessage(Message msg) 
		{
			if(msg.what == 999){
				
				String errorMessageFromRequest = null;
		
				if(msg.obj!=null && msg.obj instanceof String){
					
					errorMessageFromRequest = (String) msg.obj;
				}	
				switch(msg.arg1){

					case 0:
						checkAndRegisterDevice();
						break;
		
					case 1 :
						// With no obj a generic message is shown. An obj equal to "CANCEL", in any
						// case, is treated as a user cancel and produces no alert.
						if(msg.obj == null)
							alerts.showAlert("There is a problem in processing your request. Please try again later", (Activity)context);
						else
						{
							String mesg = (String) msg.obj;	
							if(!mesg.equalsIgnoreCase("CANCEL"))
								alerts.showAlert(mesg, (Activity)context);
						}
						break;
		
					// errorMessageFromRequest is only set when obj is a String, so for these codes
					// the alert text is whatever obj carried.
					case 564 :
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
						
					case 565 : 
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
					
					default :
						break;
				}
			
			}
		
		}
	
	};

	/**
	 * Receives the SSO result started by consumeMediaContent and consumeSubscriptionMediaContent;
	 * only arg1 0 can lead on to invokeConsume.
	 */
	private final Handler consumeHandler = new Handler(){

		public void handleMessage(Message msg) 
		{
			if(msg.what == 999)
			{
				
				String errorMessageFromRequest = null;
		
				if(msg.obj!=null && msg.obj instanceof String)
					errorMessageFromRequest = (String) msg.obj;
				
				switch(msg.arg1)
				{
					case 0:
						boolean blnValidSubscription =true;
				    	// Subscription items need an active subscription and then a passing rating
				    	// check. checkUserTitleRating shows its own alert on failure, so a false
				    	// result simply ends the flow here.
				    	if(product.isSubscriptionItem())
				    	{
					    	blnValidSubscription = isValidSubscription();
					    	if(!blnValidSubscription)
					    	{ 
				    			alerts.showAlert( FVApplication.getAppContext().getString(R.string.no_starz_subscription),"Subscription Alert",(Activity)context);
				    			// This break leaves the switch, so no rating check or consume
				    			// follows a missing subscription.
				    			break;
					    	}
					    	if(checkUserTitleRating())
					    	{
					    		// Streaming goes straight on. A download on the network type
					    		// reported by ConnectivityMgr only shows an information dialog
					    		// whose OK button does nothing, so no download is started in that
					    		// case.
					    		if(isStreaming)
					    		{
					    			invokeConsume();
					    		}
					    		else if(ConnectivityMgr.isVerizon3GNetwork(context))
					    		{
					    			 AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					                 alertbox.setTitle("Info");
					                 alertbox.setCancelable(false);
					                 alertbox.setView(AlertUtil.getDialogView(context, R.string.network_msg_in_video_download));
					                 alertbox.setNeutralButton("OK",new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int arg1) {
					                  }   
					                  
					                  });
					                
					                alertbox.show();
					                
					    		}
					    		else
					    		{
					    			invokeConsume();
					    		}
					        }
				    	}
				    	else if(product.getOfferType()== 1)
						{
							if(!MSVDatabaseAccessLayer.getInstance().isProductInPurchaseList(product))
							{
	                            alerts.showMSVAlert(2048,(Activity)context);
							}
					    	else if(checkUserTitleRating())
					    	{
					    		invokeConsume();
					    	}
						}
							
						break;
		
					case 1 :
						if(msg.obj == null)
							alerts.showAlert("There is a problem in processing your request. Please try again later", (Activity)context);
						else
						{
							String mesg = (String) msg.obj;
							if(!mesg.equalsIgnoreCase("CANCEL"))
								alerts.showAlert(mesg, (Activity)context);
						}
						break;
		
					case 564 : 	
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
						
					case 565 : 
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
							
					default :
						break;
				}

			}
		
		}
	
	};
	
	/**
	 * Receives the SSO result for retry. Its arg1 0 gating matches consumeHandler's but has no
	 * network-type check and ends in invokeRetry instead of invokeConsume.
	 */
	private final Handler retryHandler = new Handler(){

		public void handleMessage(Message msg) 
		{
			if(msg.what == 999){
				
				String errorMessageFromRequest = null;
		
				if(msg.obj!=null && msg.obj instanceof String){
					
					errorMessageFromRequest = (String) msg.obj;
				}	
				switch(msg.arg1){

					case 0:
						boolean blnValidSubscription =true;
				    	if(product.isSubscriptionItem())
				    	{
					    	blnValidSubscription = isValidSubscription();
					    	if(!blnValidSubscription)
					    	{ 
				    			alerts.showAlert( FVApplication.getAppContext().getString(R.string.no_starz_subscription),"Subscription Alert",(Activity)context);
				    			break;
					    	}
					    	if(checkUserTitleRating())
					    	{
					    		invokeRetry();
					        }
				    	}
				    	else if(product.getOfferType()== 1)
						{
							if(!MSVDatabaseAccessLayer.getInstance().isProductInPurchaseList(product))
							{
	                            alerts.showMSVAlert(2048,(Activity)context);
							}
					    	else if(checkUserTitleRating())
					    	{
					    		invokeRetry();
					    	}
						}
						break;
		
					case 1 :
						if(msg.obj == null)
							alerts.showAlert("There is a problem in processing your request. Please try again later", (Activity)context);
						else
						{
							String mesg = (String) msg.obj;	
							if(!mesg.equalsIgnoreCase("CANCEL"))
								alerts.showAlert(mesg, (Activity)context);
						}
						break;
		
					case 564 :
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
						
					case 565 : 
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
					
					default :
						break;
				}
			
			}
		
		}
	
	};
	
	/**
	 * Receives the RentalOptionsDialog choice. msg.what is not checked; arg1 0 picks watch now and
	 * 1 picks watch later, and any other value is ignored.
	 */
	private final Handler rentalOptionsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				onWatchNowSelection();
				break;
			case 1:
				onWatchLaterSelection();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handler for Secure Media(BBY) DRM Device Registration
	 */
	private final Handler drmRegisterDeviceHandler = new Handler() {
		// Result of the asynchronous DRM device registration started with
		// drmRegisterDeviceHandler. Only code 19 is handled.
		public void handleMessage(Message msg) {
			MsvLog.v(mCLASSTAG, ">>>> DRM registerDeviceHandler <<<<<<");
			if (msg.what == 19) {
				// Closes the "DRM Device Registration" dialog shown when registration began.
				hideProgressDialog();
				switch (msg.arg1) {
				// Only 20 continues to consumeItem(1). Codes 21, 23, 26 and any other value all
				// show the same failure alert and differ only in their log line.
				case 20:
					MsvLog.v(mCLASSTAG, ">>>>> SECUREMEDIA::SUCCESS REGISTRATION >> Going to DOWNLOAD Movie....");
					consumeItem(1);
					break;

				case 21:
					MsvLog.v(mCLASSTAG, ">>>>> DRM Device Registration:: Communicate Failure ....");
					alerts.showAlert("DRM Device Registration Failed",
							(Activity)context);
					break;

				case 23:
					MsvLog.v(mCLASSTAG, ">>>>> DRM Device Registration:: Malformed URL ....");
					alerts.showAlert("DRM Device Registration Failed", (Activity)context);
					break;

				case 26:
					MsvLog.v(mCLASSTAG, ">>>>> DRM Device Registration:: General Error ....");
					alerts.showAlert("DRM Device Registration Failed", (Activity)context);
					break;

				default:
					alerts.showAlert("DRM Device Registration Failed", (Activity)context);
					break;
				}
			}
		}
	};
	
	/**
	 * Yes button of showLicenseExpiredDialog; it renews whatever product the field holds when the
	 * button is pressed.
	 */
	private final DialogInterface.OnClickListener mRenewButtonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			renewLicense(product);
		}
	};
	
	/**
	 * Pause button of the in-progress dialog. It pauses the whole download queue and then resumes
	 * the consume flow directly, bypassing the in-progress check that raised the dialog.
	 */
	private final DialogInterface.OnClickListener mStartStreamListener = new DialogInterface.OnClickListener(){

		public void onClick(DialogInterface dialog, int which) {
			 // pause the download queue if already started
			DownloadManager.getInstance().pauseQueue();
			if(isSubcription)
				consumeSubscriptionMediaContent();
			else
				consumeMediaContent();
		}
		
	};
	
	/**
	 * Receives the SSO result for a subscription item whose local licence was not valid. For arg1
	 * 0, invokePlayer checks the subscription again before playing.
	 */
	private final Handler invokePlayerHandler = new Handler(){

		public void handleMessage(Message msg) 
		{
			if(msg.what == 999)
			{
				
				String errorMessageFromRequest = null;
		
				if(msg.obj!=null && msg.obj instanceof String)
					errorMessageFromRequest = (String) msg.obj;
				
				switch(msg.arg1)
				{
					case 0:
						invokePlayer ();
						break;
						
					case 1 :
						if(msg.obj == null)
							alerts.showAlert("There is a problem in processing your request. Please try again later", (Activity)context);
						else
						{
							String mesg = (String) msg.obj;	
							if(!mesg.equalsIgnoreCase("CANCEL"))
								alerts.showAlert(mesg, (Activity)context);
						}
						break;
		
					case 564 :
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
						
					case 565 : 
						alerts.showAlert(errorMessageFromRequest, (Activity)context);
						break;
					default :
						break;
				}
			}
		
		}
	
	};

	/**
	 * The two constructors have the same body; the Activity overload is chosen at compile time for
	 * Activity arguments. Neither sets product, so invokeConsume and the Handlers need an entry
	 * point to set it first.
	 */
	public MediaLib(Activity context, UICallbackListener uiListener) {
		this.context = context;
		alerts = new AlertUtil();
		this.ssoWebUtils = FVApplication.getInstance().getSSOWebUtils();
		this.uiListener = uiListener;
	}
	
	public MediaLib(Context context, UICallbackListener uiListener) {
		this.context = context;
		alerts = new AlertUtil();
		this.ssoWebUtils = FVApplication.getInstance().getSSOWebUtils();

		this.uiListener = uiListener;
	}

	/**
	 * The method initializes the member variables and launches the SSO, if needed.
	 * @param product - Product purchased
	 * @param streaming - If product is being requested for streaming
	 */
	public void consumeMedia(MyLibraryProduct product, boolean streaming) {
		
		// Fields are set before any check, because the Handlers reached later read them.
		isStreaming = streaming;
		this.product = product;
		isSubcription = false;
		
		if (isStreaming == true){
			// When streaming while the DownloadManager holds an item in state 8, the user is asked
			// through a dialog instead of continuing. Only its Pause button continues, through
			// mStartStreamListener.
			DownloadItem d_item = DownloadManager.getInstance().getItemForState(8);
			if (d_item != null){
				showDownloadProgressDialog();
				
			}else{
				consumeMediaContent();
			}
		}else{
			consumeMediaContent();
		}

		
	}

	/**
	 * The method launches the SSO, if needed.
	 */
	private void consumeMediaContent() {

		// A streaming request passes even when the video storage directories are missing;
		// downloads need them.
		if ((CommonUtils.checkVideoStorageDirsExist() == true) || (isStreaming == true)) {

			if( DRMManager.getDRMAvailability(FVApplication.getAppContext()) )
			{	
				if (product.isBlackOutActive() == true)
				{
					String boMessage;
					// The alert includes the end date when it is non-empty, formatted into the
					// with-end-date string resource; otherwise the plain blackout text is used.
					if (product != null && product.getBlackOutEndDate() != null && product.getBlackOutEndDate().length() > 0)
					{
						boMessage = String.format(FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download_withenddate),
												  product.getBlackOutEndDate());
					}
					else
					{
						boMessage = FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download);
					}
					
					alerts.showAlert(boMessage,
						"Movie Currently Unavailable",
						(Activity) context, false,
						R.drawable.alert_dialog_icon);
				}
				else
				{
					if (CommonUtils.isConnectedToInternet((Activity) context) == true)
					{
						// The SSO result, including any failure or cancel, reaches consumeHandler.
						ssoWebUtils.prepareSSOWithTOS(consumeHandler, FVApplication.getInstance(), context, true, 0);
					}
					else
					{
						alerts.showAlert(1360,
		                        (Activity)context);
					}
				}
			}
			else
			{
				MsvLog.e("FVApplication", "DRM NOT AVAILABLE");
				alerts.showAlert(1936, (Activity) context);
			}
		}
		else
		{
			MsvLog.v(mCLASSTAG, " >>>>> Download not queued. Phone may be connected in MTP mode. <<<<<");
			alerts.showAlert(1943, (Activity) context);
		}
	
	}

	/**
	 * Same as consumeMedia except that isSubcription is set, which routes both the direct path and
	 * the Pause button to consumeSubscriptionMediaContent.
	 */
	public void consumeSubscriptionMedia(MyLibraryProduct product, boolean streaming) {
		
		 isStreaming = streaming;
		 this.product = product;
		isSubcription = true;
		
		if (isStreaming == true){
			DownloadItem d_item = DownloadManager.getInstance().getItemForState(8);
			if (d_item != null)
				showDownloadProgressDialog();
			else
				consumeSubscriptionMediaContent();
		}else{
			consumeSubscriptionMediaContent();
		}
		
	}

	/**
	 * Unlike consumeMediaContent, this path has no blackout or connectivity check and uses
	 * prepareSSO rather than prepareSSOWithTOS.
	 */
	public void consumeSubscriptionMediaContent() {

		if ((CommonUtils.checkVideoStorageDirsExist() == true) || (isStreaming == true)) {

			if( DRMManager.getDRMAvailability(FVApplication.getAppContext()) )
			{
				MsvLog.e("FVApplication", "DRM AVAILABLE");
				ssoWebUtils.prepareSSO(consumeHandler, FVApplication.getInstance(), context, true);
			}
			else
			{
				MsvLog.e("FVApplication", "DRM NOT AVAILABLE");
				alerts.showAlert(1936, (Activity) context);
			}
		}
		else
		{
			MsvLog.v(mCLASSTAG, " >>>>> Download not queued. Phone may be connected in MTP mode. <<<<<");
			alerts.showAlert(1943, (Activity) context);
		}

	}

	/**
	 * The method launches the SSO, if needed.
	 */
	public void renewLicense(MyLibraryProduct selectedProduct) 
	{
		// For purchase type 1, a product missing from the purchase list stops with alert 2048.
		// View type 1 shows an alert chosen by comparing the product's device id with this
		// device's, view type 2 goes to SSO, and any other view type opens the rental options.
		// getDeviceId must be non-null for the comparison.
		product = selectedProduct;

		if(product.getPurchaseType() == 1)
		{
			if(!MSVDatabaseAccessLayer.getInstance().isProductInPurchaseList(product))
			{   
				alerts.showMSVAlert(2048,(Activity)context);
				return;
			}
			else if(product.getRentalViewType()== 1)
			{
				// See if the device is registered.
	    		if ( product.getDeviceId().equals(FVApplication.GetMsvAppData().getDeviceID()) )
	    		{
					alerts.showMSVAlert(1945,(Activity)context);
				}
				else
				{
					// Device is not the same.
					alerts.showMSVAlert(1929,(Activity)context);
				}
			}
			else if(product.getRentalViewType()== 2)
			{
				ssoWebUtils.prepareSSO(renewHandler, FVApplication.getInstance(), context, true);
			}
			else
			{
				showRentalOptionsDialog();
			}
		}
		else if (product.getPurchaseType() == 2)
		{
			MsvLog.v(mCLASSTAG, "yes..Renew license for purchase: "+product.getContentFileName()+" "+product.getTargetPurchaseProductId()+" "+product.getTransactionId());
			
			// Resetting the view type to 0 before SSO means that a later streamItem or rental
			// check sees this product as having no rental window.
			product.setRentalViewType(0);
			
			ssoWebUtils.prepareSSO(renewHandler, FVApplication.getInstance(), context, true);
		}
		else if(product.isSubscriptionItem())
		{
			MsvLog.v(mCLASSTAG, "yes..Renew license for subscription: "+product.getContentFileName());
			
			// The SSO result in renewHandler leads, for arg1 0, to checkAndRegisterDevice and then
			// to consumeItem.
			ssoWebUtils.prepareSSO(renewHandler, FVApplication.getInstance(), context, true);
		}
		else
		{
			alerts.showMSVAlert(2048,(Activity)context);
			return;
		}
	
	}
	
	public void retry(MyLibraryProduct selectedProduct)
	{
		product = selectedProduct;
		// Unlike the consume paths, retry never skips the storage check for streaming.
		if (CommonUtils.checkVideoStorageDirsExist() == false)
		{
			MsvLog.v(mCLASSTAG, " >>>>> Download not queued. Phone may be connected in MTP mode. <<<<<");
			alerts.showAlert(1943, (Activity) context);
			return;
		}
		else
		{
			if( DRMManager.getDRMAvailability(FVApplication.getAppContext()) )
			{
				MsvLog.e("FVApplication", "DRM AVAILABLE");
				if (product.isBlackOutActive() == true)
				{
					String boMessage;
					if (product != null && product.getBlackOutEndDate() != null && product.getBlackOutEndDate().length() > 0)
					{
						boMessage = String.format(FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download_withenddate),
												  product.getBlackOutEndDate());
					}
					else
					{
						boMessage = FVApplication.getAppContext().getResources().getString(R.string.msv_blackout_active_on_download);
					}
					
					alerts.showAlert(boMessage,
						"Movie Currently Unavailable",
						(Activity) context, false,
						R.drawable.alert_dialog_icon);
				}
				else
				{
					if (CommonUtils.isConnectedToInternet((Activity) context) == true)
					{
						// The result reaches retryHandler, which applies the subscription,
						// purchase-list and rating gates before invokeRetry.
						ssoWebUtils.prepareSSO(retryHandler, FVApplication.getInstance(), context, true);
					}
					else
					{
						alerts.showAlert(1360,
			                        (Activity)context);
					}
				}
			}
			else
			{
				MsvLog.e("FVApplication", "DRM NOT AVAILABLE");
				alerts.showAlert(1936, (Activity) context);
			}
		}
	
	}
	
	public void onDownloadComplete()
	{
	   // Forwards directly to the listener given at construction.
	   uiListener.DownloadComplete();
	}
	
	private boolean checkUserTitleRating()
	{
		// Starts true, so a user who is not a sub-user always passes.
		boolean agerestrictionflag = true ;

		MsvUserProfile mMsvUserProfile = FVApplication.getInstance().getMsvUserProfile();

		boolean subuserflag = mMsvUserProfile.getSubUserFlag();

		if( subuserflag ==true)
		{
			// Passes the sub-user's MPAA and TV ratings, the constant 1 and the product's MPAA
			// type to CommonUtils. A false result shows the restriction alert here, so callers
			// only need to stop.
			agerestrictionflag =CommonUtils.checkUserTitleRating(mMsvUserProfile.getSubUserMPAARating(),mMsvUserProfile.getSubUserTVRating(), 1, product.getMpaaType() );

			if(agerestrictionflag == false){
				new AlertUtil().showAlert("The video title with this rating is restricted for your sub-account.",(Activity)context);
			}

		}

		return agerestrictionflag;
	}

	public boolean isDRMValid(MyLibraryProduct product) 
	{
		// The DRM type is read from the local file. Types 1 and 2 ask the matching manager, which
		// also replaces m_drmMgr; any other type, including an unreadable file, returns false.
		boolean resValue = false;
		
		if ( 1 == DRMManager.getDRMType(product.getLocalMediaPath()) )
		{
			m_drmMgr = DRMManager.getDRMManager(context, 1);
			resValue = m_drmMgr.isLicenseValid(product.getLocalMediaPath());
		}
		else if ( 2 == DRMManager.getDRMType(product.getLocalMediaPath()) )
		{
			m_drmMgr = DRMManager.getDRMManager(context, 2);
			resValue = m_drmMgr.isLicenseValid(product.getLocalMediaPath());
		}
		
		return resValue;
	}

	/**
	 * The method invokes media player. If request is for streaming,
	 * it would skip checking for the video storage directories.
	 * 
	 * @param selectedProduct
	 */
	public void invokeMediaPlayer( MyLibraryProduct selectedProduct) {
		
		product = selectedProduct;
		
		// isStreaming is not reset here, so the storage check is skipped when the last consume
		// call was for streaming.
		if ((CommonUtils.checkVideoStorageDirsExist() == true) || (isStreaming == true)) {

			if(isDRMValid(product) == true)
			{
				// playContent's player methods check the licence again and call renewLicense if it
				// has expired meanwhile.
				playContent();
			}
			else
			{
				if(product.isSubscriptionItem())
				{
					// The SSO result goes to invokePlayerHandler, whose arg1 0 case calls
					// invokePlayer.
					ssoWebUtils.prepareSSO(invokePlayerHandler, FVApplication.getInstance(), context, true);
				}
				else
				{
					// Non-subscription items with an invalid licence still go on to the player,
					// where the player's own licence check leads to renewLicense.
					invokePlayer();
				}
			}
		}
		else
		{
			MsvLog.v(mCLASSTAG, " >>>>> Download not queued. Phone may be connected in MTP mode. <<<<<");
			alerts.showAlert(1943, (Activity) context);
		}
	}

	private void playContent() {
		// The choice follows the file's DRM type, not the device's: 1 uses the SMDRMManager
		// player, 2 the preview activity, and anything else shows an alert.
		if ( 1 == DRMManager.getDRMType(product.getLocalMediaPath()) )
		{
			invokeMediaPlayerSM();
		}
		else if ( 2 == DRMManager.getDRMType(product.getLocalMediaPath()) )
		{
			invokeMediaPlayerWMDRM();
		}
		else
		{
			alerts.showAlert("DRM not supported on this device",(Activity)context);
		}
	}
	
	private void invokePlayer() {
		
		if(product.isSubscriptionItem())
		{
			if(isValidSubscription())
			{ 
				playContent();
		    }
		    else
		    {
    			alerts.showAlert(FVApplication.getAppContext().getString(R.string.no_starz_subscription),"Subscription Alert",(Activity)context);
		    }
		}
		else
		{
			playContent();
		}
	}

	/*
	 * invoke secure media player
	 */
	private void invokeMediaPlayerSM() {
		
		// An empty or null local path ends silently with no alert.
		if( (product.getLocalMediaPath()!=null) && (product.getLocalMediaPath().length()!=0) ){
			try{
				m_drmMgr = DRMManager.getDRMManager(context, 1);
	  				if( m_drmMgr.isLicenseValid(product.getLocalMediaPath()) )
					{
	  					// Launch Secure Media player
	  					AnalyticsReceiver.getInstance(context).
                        trackEvent(mCLASSTAG, MSVEvents.WATCH_MEDIA,product.getTitle());

						// A status of 30 is treated as success; any other status is turned into a
						// message by SMDRMManager.getErrorReasonMsgStr.
						int resStatus = ((SMDRMManager)m_drmMgr).play(product.getLocalMediaPath(),(Activity)context);
						if( resStatus != 30 ){
							alerts.showAlert(SMDRMManager.getErrorReasonMsgStr( resStatus ),
									(Activity)context);
						}
					}
					else{
						// The renewal restarts the whole renewLicense flow for this product.
						renewLicense(product); // License expired, invoke renew license logic
					}
			}catch(Exception e){
				// Any exception, from the manager lookup or from play, is shown as a toast and
				// ends the attempt.
				Toast.makeText(context,"Exception while playing ::"+e.getMessage(),2000).show();
				return;
			}	
		}
	}
	
	/*
	 * invoke windows media player
	 */
	private void invokeMediaPlayerWMDRM() {
		invokeMediaPlayer(true);
		
	}
	
	/**
	 * With false the preview is launched without a licence check; invokeMediaPlayerWMDRM always
	 * passes true.
	 */
	private void invokeMediaPlayer(boolean testLicValidity) {

		if(testLicValidity){

			m_drmMgr = DRMManager.getDRMManager(context, 2);
			
			try{
				// check DRM here
				if(m_drmMgr.isLicenseValid(product.getLocalMediaPath()) ){
					
					launchPreview();
				}
					else{
					// license check failed
					MsvLog.v(mCLASSTAG, "License check failed for: "+product.getLocalMediaPath());
					// A failed licence check leads into renewLicense rather than an error, the
					// same as the type 1 player.
					renewLicense(product);
				}
			}catch(Exception e){
				Toast.makeText(context,"LICENSE CHECK FAILED",2000).show();
				MsvLog.v(mCLASSTAG, "License check....FAILED");
			}
		}
		else
		{
			launchPreview();
		}
	}
	
	private void launchPreview() 
	{
		// The local file path is passed in the "url" extra, so PreviewActivity opens the
		// downloaded file.
		Intent intent = new Intent(context, PreviewActivity.class);	
		intent.putExtra("url", product.getLocalMediaPath());
		context.startActivity(intent);		
		
		AnalyticsReceiver.getInstance(context).
		trackEvent(mCLASSTAG, MSVEvents.VIEW_MOVIE_PREVIEW, product.getTitle());

	}
	
	private boolean isValidSubscription()
	{
		// Returns false when no user profile is loaded, so a subscription item is then refused.
		boolean booReturn = false;
		MsvUserProfile mMsvUserProfile  = FVApplication.getInstance().getMsvUserProfile();
		if(mMsvUserProfile!= null)
		{
			booReturn = mMsvUserProfile.IsSubscriptionAvailable();
		}
		return booReturn;
		
	}

	// The following are the DRM handling logic

	/**
	 * Callback for rentalOptionsHandler
	 */
	private void onWatchNowSelection() {
		// Watch now sets view type 2 and watch later sets type 1. Each refuses with an alert when
		// the product already has the other type; otherwise it sets the type and goes to device
		// registration.
		if ( product.getRentalViewType() == 1 ){
			
			alerts.showAlert(1929, (Activity)context);
			
		}else{
			
			product.setRentalViewType(2);
			checkAndRegisterDevice();
		}
	}
	private void onWatchLaterSelection() {	
		if ( product.getRentalViewType() == 2 ){
			
			alerts.showAlert(1944, (Activity)context);
		}else{
		
			product.setRentalViewType(1);
			checkAndRegisterDevice();
		}
	}
	
	private void checkAndRegisterDevice() 
	{
		// The manager is built only on first use, with the registration popup enabled, and later
		// calls reuse it. Its replies come back through handlerDeviceMgr.
		if(m_deviceMgr==null) 
		{
			m_deviceMgr = new DeviceManager(context, handlerDeviceMgr);
			if(m_deviceMgr==null)
			{
				MsvLog.v("MSV", LogPrefix + "Failed to allow DeviceManager object");
				return;
			}
			m_deviceMgr.enablePopup(true); // enable device manager popup
		}

		m_deviceMgr.checkAndRegisterDevice();
	}
	
	/**
	 * Streams the item or queues it for download, depending on the request
	 */
	private void consumeItem(int drmType) {

    	// See if this item is for streaming
    	if (isStreaming == true) {
    		// The choice follows isStreaming from the last consume call.
    		streamItem(drmType);
    	}
    	else {
			queueItemDownload(drmType);
    	}
    	
	}
	
	/**
	 * Streams item
	 */
	private void streamItem(int drmType) {
		
		String packageId;
		
		// Purchase type 1 becomes view type 2 with package "R"; every other purchase type becomes
		// view type 0 with package "P".
		if (product.getPurchaseType() == 1)
		{
			product.setRentalViewType(2);
			packageId = "R";
		}
		else
		{
			product.setRentalViewType (0);
			packageId = "P";
		}

		
   	    // The stream starts only when the device DRM type is 1; for any other device type nothing
   	    // happens and no alert is shown.
   	    if (1 == DRMManager.getDeviceDRM(FVApplication.getAppContext()))
        {
			StreamingManager sMgr = StreamingManager.getInstance();
			StreamingItem m_streamingItem = new StreamingItem( product.getTitle(),product.getProductId(),product.getPurchaseSDProductId(),
			product.getTransactionId(), product.getMediaId(), packageId,
					product.isSubscriptionItem(),product.getContentItemId(),FVApplication.GetMsvAppData().getDeviceID(),product.getContentType());
			
			// The dialog is closed by streamHandler on any reply.
			showProgressDialog("Starting Playback ...");
			sMgr.playStream(context, m_streamingItem, streamHandler);
        }
	}
	
	/**
	 * Queues item for download
	 */
	private void queueItemDownload(int drmType) {
		
		DownloadItem    m_downloadItem;
        int             i = DownloadManager.DOWNLOAD_MGR_SUCCESS;
        String          mAssetFileName = product.getContentFileName();
        String			packageId;
        
		if (product.getPurchaseType() == 1)
		{
			packageId = "R";
		}
		else
		{
			packageId = "P";
		}
		
        String transactionId = product.getTransactionId();
        // A failure building the item shows alert 1941 and returns before the product's file name
        // or path is touched.
        try {
        	// New Download item
        	m_downloadItem = new DownloadItem
        		(FVApplication.getInstance().getMsvUserProfile().getUserId(),
    				FVApplication.getInstance().getMsvUserProfile().getDomain(),
	                    product.getTargetPurchaseProductId(),
	                    transactionId,
	                    product.getMediaId(),
	                    packageId,
                    product.getRentalLicenseType(), 
                    product.isSubscriptionItem(),
                    product.getSubscriptionChannelEmu(),
                    product.getContentItemId(),
                    drmType);

        } 
        catch (Exception e)
        {
			MsvLog.v(mCLASSTAG, " >>>>> ERROR QUEUEING DOWNLOAD <<<<<");
			alerts.showMSVAlert
			(1941,
					(Activity)context);
            return;
        }
       
        // Generate the asset file name from asset title + media id, if none is set yet
        if(mAssetFileName == null || mAssetFileName.length()==0){
        	
        	// When the product has no file name yet, one is generated from its title and media id
        	// and stored back on the product.
        	mAssetFileName = CommonUtils.GenerateAssetFileName(product.getTitle(), product.getMediaId() );
        	product.setContentFileName(mAssetFileName);
        }
        
		// The name is appended directly to the storage path, so any separator has to come from
		// getExternalStoragePath. The product's path is set even if the enqueue below fails; only
		// the database writes depend on success.
		String myFile = CommonUtils.getExternalStoragePath() + mAssetFileName;
		product.setLocalMediaPath(myFile);
		
		MsvLog.v(mCLASSTAG, "AssetFileName = " + mAssetFileName);

		m_downloadItem.setDestFilename(mAssetFileName);
        // Setting Display name
        m_downloadItem.setDisplayFilename(product.getTitle());
      
        MsvLog.v("DOWNLOADITEM","ENQUEUE  " +"Prod_ID= "+product.getTargetPurchaseProductId()+
        		" "+"transID= "+transactionId+
	  			"Media Id="+product.getMediaId()+
	  			"Package Id="+packageId+
	  			"Rental Type="+product.getRentalLicenseType());
        
        // Now we can queue the Download
        i = DownloadManager.getInstance().enqueue(m_downloadItem);
        // Status 3 and the database writes happen only after a successful enqueue. Offer type 2
        // saves the whole product together with the queued item's state, looked up by content id;
        // other offer types update only the status and path columns.
        if(DownloadManager.DOWNLOAD_MGR_SUCCESS == i)
        {
			// set product status only if queued successfully
			product.setProductStatus(3);
            if(product.getOfferType()==2)
			{
                DownloadItem d_item = DownloadManager.getInstance().getItemForContentId(product.getContentItemId());
                product.setDownloadState(d_item.getStateID());
                MSVDatabaseAccessLayer.getInstance().saveMyLibraryProduct(product);
			}
			else
			{
				MSVDatabaseAccessLayer.getInstance().updateProductStatus(product.getContentItemId(), product.getProductStatus());
				MSVDatabaseAccessLayer.getInstance().updateProductLocalMediaPath(product.getContentItemId(), product.getLocalMediaPath());
			}
			
			// Send user to DOWNLOAD LIST after download queued ...
			launchDownloadListActivity();
			
			// Subscription items are tracked as premium and content type "MOV" as a movie.
			// Everything else, including a null content type, is tracked as a TV show.
			if (product.isSubscriptionItem() == true)
			{
				AnalyticsReceiver.getInstance(context).
                trackEvent(mCLASSTAG, MSVEvents.DOWNLOAD_PREMIUM,product.getTitle());
			}
			else if (product.getContentType() != null && product.getContentType().equals("MOV"))
			{
				AnalyticsReceiver.getInstance(context).
                trackEvent(mCLASSTAG, MSVEvents.DOWNLOAD_MOVIE,product.getTitle());
			}
			else
			{
				AnalyticsReceiver.getInstance(context).
                trackEvent(mCLASSTAG, MSVEvents.DOWNLOAD_TVSHOW,product.getTitle());
			}
		}
		else 
		{
       		// Only a full queue produces an alert; any other failure code ends silently.
       		if (DownloadManager.DOWNLOAD_MGR_ERROR_QUEUE_FULL == i)
			{
               	MsvLog.v(mCLASSTAG, " >>>>> Download not queued. Queue is full. <<<<<");
               	alerts.showMSVAlert(1942,(Activity)context);
	    	}
		}
	}
	
	public void invokeConsume(){
		 	// Purchase type 1 with view type 1 ends in an alert, chosen by device match and then
		 	// by streaming versus download. View type 2, or any streaming request, goes to
		 	// registration, and a download with no view type opens the rental options. Other
		 	// purchase types register directly.
		 	if (product.getPurchaseType() == 1)
			{
				if(product.getRentalViewType() == 1)
				{
					// See if the device is registered.
	    			if ( product.getDeviceId().equals(FVApplication.GetMsvAppData().getDeviceID()) )
	    			{
						if (isStreaming == true)
						{
	    						alerts.showMSVAlert(2049,(Activity)context);
						}
						else
						{
							alerts.showMSVAlert(1945,(Activity)context);
						}
					}
					else
					{
						// Device is not the same.
						alerts.showMSVAlert(1929,(Activity)context);
					}
				}
				else if(product.getRentalViewType() == 2)
				{
					checkAndRegisterDevice();
				}
				else if (isStreaming == true)
				{
	    				checkAndRegisterDevice();
				}
				else
				{
	    				showRentalOptionsDialog();
				}
			}
			else
			{
				checkAndRegisterDevice();
			}
	}
	
	/**
	 * Retry process download.
	 */
	private void invokeRetry() 
	{	
	   	// Retry needs no registration step; the DownloadManager handles the existing item.
	   	processDownloadItem();
	}
	
	
	/**
	 * Processes the download item 
	 */
	private void processDownloadItem() 
	{
		boolean resVal = false;
		
		DownloadManager dMgr = DownloadManager.getInstance();
		
		// The item must already exist for this content id; a missing item fails at getStateID.
		DownloadItem item = dMgr.getItemForContentId(product.getContentItemId());
		// Only state 6 with error status 212 goes to the device manager, using the item's own
		// handler. resVal then stays false, so no refresh is requested here.
		if (6 == item.getStateID()){
			
			switch(item.getErrorStatus()){

			   case 212:	
				   showDeviceManager(item.m_deviceMgrHandler);
					break;
					
				default:
					resVal = dMgr.processClickEvent(item);
					break;
			}
			
		}else{
			
			resVal = dMgr.processClickEvent(item);
		}
		
	
		// The UI is refreshed only when processClickEvent reports that it acted.
		if(resVal)
		{
		  uiListener.RefreshUI();
		}
		
	}
	
	private void showDeviceManager(Handler deviceHandler){
		// A new DeviceManager is built for each call, with the caller's handler and without
		// enabling its popup, unlike the one cached in checkAndRegisterDevice.
		DeviceManager m_deviceManager = new DeviceManager(context, deviceHandler);
		if(m_deviceManager!=null){
			m_deviceManager.checkAndRegisterDevice();
		}
	}

	/**
	 * Presents Rental Options Dialog
	 */
	private void showRentalOptionsDialog() {
		
		// Show rental options dialog
		RentalOptionsDialog dialog = new RentalOptionsDialog(context, rentalOptionsHandler, product.getRentalViewingWindow(), product.getExpiryDate());
		// The dialog reports the user's choice to rentalOptionsHandler, whose arg1 0 and 1 lead to
		// onWatchNowSelection and onWatchLaterSelection.
		dialog.show();
	}
	
	private void showLicenseExpiredDialog() {
		
		AlertDialog alert = null;
		AlertDialog.Builder builder = null;
		
	    // Yes renews the product currently held in the field; No closes the dialog and nothing
	    // else happens.
	    String msg = "License needs to be renewed, do you want to proceed with renewal?";
		builder = new AlertDialog.Builder(context);
		
	    builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle("Alert");
		
		builder.setView(AlertUtil.getDialogView(context, msg));
		builder.setPositiveButton("Yes", mRenewButtonListener);
		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		
		alert = builder.create();
		alert.show();
        
	}
	
	private void showDownloadProgressDialog() {
		
		AlertDialog alert = null;
		AlertDialog.Builder builder = null;
		
	    String msg = FVApplication.getAppContext().getString(R.string.IDS_DOWNLOAD_IN_PROGRESS);
		builder = new AlertDialog.Builder(context);
		
	    builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle("Alert");
		
		builder.setView(AlertUtil.getDialogView(context, msg));
		
		// Pause continues through mStartStreamListener; Cancel has an empty listener, so the
		// consume request is simply dropped.
		builder.setPositiveButton("Pause", mStartStreamListener);
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		
		alert = builder.create();
		alert.show();
        
	}
	
	/**
	 * Displays device registration failed popup
	 */
	public void showDeviceRegistrationFailedDialog(String msg) {
		
    	// The popup reports back to handlerDeviceMgr with code 8446, so a retry from it re-enters
    	// the registration chain. Without a connection, only the network message is shown.
    	DeviceManagerPopup  popdlg = 
    			new DeviceManagerPopup(context, handlerDeviceMgr, 8446);
    	
    	if (popdlg != null && CommonUtils.isConnectedToInternet(FVApplication.getAppContext()) == true)
    		popdlg.show();
    	else
    		CommonUtils.displayNetworkMsg((Activity)context);
	}
	
	// --------- PROGRESS DIALOG METHODS ------------- 
	/*
	 * Method shows progress dialog
	 */
	private void showProgressDialog(String message) {

		// The dialog is created once as indeterminate and cancelable; later calls only change its
		// message and show it again. Any exception is ignored, so a failure to show it never stops
		// the flow.
		try {
			// Already exists?
			if (mProgDialog == null) {

				mProgDialog = new ProgressDialog(context);
				mProgDialog.setIndeterminate(true);
				mProgDialog.setCancelable(true);
			}

			mProgDialog.setMessage(message);
			mProgDialog.show();
		} catch (Exception e) {
		}

	}

	// Helper method to cleanup progress dialog
	private void hideProgressDialog() {

		// Cancel and dismiss run only while the dialog is showing. The instance is kept so
		// showProgressDialog can reuse it.
		try {
			if (mProgDialog != null) {
				if (mProgDialog.isShowing()) {
					mProgDialog.cancel();
					mProgDialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}
	
   private void launchDownloadListActivity()
   {
		// Only notifies the listener; any navigation to the download list is up to the listener.
		uiListener.DownloadItemQueued();
	}


		/**
		 *  Launches device manager activity
		 */
	private void launchDeviceManagerActivity() 
	{
		// Request code 1234 is the one onActivityResultForDeviceManager checks, so the hosting
		// Activity must pass its onActivityResult to that method.
		Intent intent = new Intent(context, DeviceManagerActivity.class); 
		intent.setAction(Intent.ACTION_CHOOSER);		

		// we need result back from device manager activity
		((Activity)context).startActivityForResult(intent, 1234);	
	}
	
	/*
	  * Evaluates the result received from DeviceManagerActivity
	  */
	public void onActivityResultForDeviceManager(MyLibraryProduct selectedProduct,int requestCode, int resultCode, Intent data) 
	{
		// The product comes from the caller because the registration chain continues from here
		// with consumeItem.
		this.product = selectedProduct;
		String LogPrefix = " " + mCLASSTAG + ".";

		if ( requestCode == 1234)
		{
			// Result 11110009 repeats handlerDeviceMgr's DRM branch. Result 11110010 shows the
			// "retMsg" extra, so data must be non-null then; any other result code is ignored.
			if	(resultCode == 11110009)
			{
				int drmType = -1;
	    		if (product.isAssetOnFS()) {
	    			// Get DRM type from asset
	    			drmType = DRMManager.getDRMType(product.getLocalMediaPath());
	    		} else {
	    			// Get DRM type from device
	    			drmType = DRMManager.getDeviceDRM(context);
	    		}
	    		
	    		// Use Device DRM to determine which DRM to register
	    		if (1 == drmType) {
					  MsvLog.i(mCLASSTAG,">>>>>> DEVICE REGISTERED TO MSV >> NOW REGISTERING WITH SECURE MEDIA....");
				      showProgressDialog("DRM Device Registration ...");
			              m_drmMgr = DRMManager.getDRMManager(context, 1);
					  ((SMDRMManager)m_drmMgr).registerDevice(drmRegisterDeviceHandler);
	    		}
				else if (2 == drmType) {
				  	consumeItem(2);
				}
				else
				{
				  MsvLog.v(mCLASSTAG, " >>>>> DRM not supported on this device  <<<<<");
                  alerts.showAlert(1936,(Activity)context);
				}
				
		    	MsvLog.v("MSV", LogPrefix + "onActivityResult(): Device transfer succeeds");
			}
			else if	(resultCode == 11110010)
			{
		    	MsvLog.v("MSV", LogPrefix + "onActivityResult(): Device transfer fails");
		    	
            alerts.showAlert(data.getStringExtra("retMsg"),(Activity)context);
		    }
		  }
	}
	
	
	
}
