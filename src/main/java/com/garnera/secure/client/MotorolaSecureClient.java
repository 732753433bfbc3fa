/*
 * Wraps an SM Client handle, a jAgentHN handle, a local DecryptorD server and a CRMonitorT
 * clock-watch thread behind one object, so an app can register the device, check and acquire
 * playback rights, play local protected files, stream HLS manifests and run device capability
 * checks. Every public entry point except the two capability checks first runs initializeSM when
 * bInitialized is false. acquireRights turns a server rights answer into a local license that play
 * later reads back, checks against the clock and passes to a player through a local broadcast. The
 * streaming paths read the protected blob from a remote manifest on a background thread, which
 * reports through shared fields that the caller polls every 500 ms.
 */
package com.garnera.secure.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.garnera.iprm.jif.SMVODRules;
import com.garnera.iprm.jif.jAgentHN;
import com.garnera.secure.client.exceptions.CommunicationFailureMSCException;
import com.garnera.secure.client.exceptions.ContentFormatNotSupportedMSCException;
import com.garnera.secure.client.exceptions.DetectedRootedDeviceMSCException;
import com.garnera.secure.client.exceptions.FailureMSCException;
import com.garnera.secure.client.exceptions.IllegalXMLFormatRMQueryResponse;
import com.garnera.secure.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.garnera.secure.client.exceptions.InsufficientRightsMSCException;
import com.garnera.secure.client.exceptions.InvalidRegistrationMSCException;
import com.garnera.secure.client.exceptions.LocalPersistentRightsNotFoundMSCException;
import com.garnera.secure.client.exceptions.NoAccessRightsMSCException;
import com.garnera.secure.client.exceptions.PlayerNotFoundMSCException;
import com.garnera.secure.client.exceptions.SDCARDNotMountedMSCException;
import com.garnera.secure.client.exceptions.SecurityThreatMSCException;
import com.motorola.motobench;
import com.securemedia.android.Client;
import com.securemedia.android.SecureMediaException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlSerializer;

/**
*
*  This class is the public API to MSC functionality
*  Have the objects like SM handle, iprm handle, content decryptor handle
*  Applications to create an instance of this class and play encrypted content
*
*/
public class MotorolaSecureClient {
	
	/**
	 * Written into API log lines and returned by register. It also seeds logtitle, so the log tag
	 * equals this version string.
	 */
	private String MSC_VERSION = "MSC_V3.3.9";
	
	/**
	 * Becomes true only when initializeSM reaches its end without throwing. Each public method
	 * checks it and runs the lazy init when it is false.
	 */
	private boolean bInitialized = false;
	
	//smhandle for secure media
	private Client smHandle = null;
	
	//iprm handle for iprm functionality
	private jAgentHN iprmHandle = null;
	
	//local decryptor server handle for playback of local content
	private DecryptorD nh = null;
	
	//clock rollback detection thread
	CRMonitorT crMonitorThread = null;
	
	/**
	 * Used as the check argument to CheckOrSetCopy: SDCARD (true) reads check.dat, while !SDCARD
	 * (false) writes it.
	 */
	static private final boolean SDCARD = true;
	
	/**
	*
	* MSC type, "VOD" or "DVR2GO"
    *
	*/
	private String MSC_TYPE = "VOD";
	
	private long PBLOB_SIZE = 0x43; //67
	
	/** 5 mins, 300 seconds **/
	private long MINS_5 = 300;
	
	/** 20 mins, 1200 seconds **/
	private long MINS_20 = 1200;
	
	/**
	 * Placeholder device id until a method overwrites it with smHandle.SN(). It becomes part of
	 * every nonce and is sent in the streaming broadcasts. playStream resets it to null before
	 * reading the serial.
	 */
	private String android_id = "Droid_DEFAULT";	
	private String logtitle = MSC_VERSION ;
	/**
	 * Counter prefixed to the acquireRights nonce, so two calls in the same millisecond still send
	 * different nonces. initializeSM resets it to 0.
	 */
	private int tempCtr = 0;
	
    /**
     * Asset names copied into msc_home and then passed to SM Init. The chain file is given for
     * both -https.cert and -https.key, and the CA file for -https.cainfo.
     */
    private String MSC_CERT_CLIENT_FNAME  = "MSC_Client_chain.pem";
    private String MSC_CERT_CA_FNAME      = "MSC_Client_RootCA.pem";
    
    /**
     * Used for getDir, asset access and broadcasts. SMIsVODSupported replaces it with its own
     * argument, and the checkMainProfile threads read it from there.
     */
    private Context activityContext;
    String hlsVodLink;
    /**
     * Both paths stay "DEFAULT" until initializeSM fills them. proDirAbsPath is the IPRM license
     * directory: it is passed to iprm init and emptied by deActivate. mscHomeAbsPath is where
     * acquireRights saves the last known good time.
     */
    String mscHomeAbsPath = "DEFAULT";
    String proDirAbsPath  = "DEFAULT";
    
    /**
     * State shared with the manifest thread started by getPBLOBfromRemoteM3U8. bGetPblobDone is
     * the completion flag that callers poll. getPBLOBException is 0 for no error, 1 after a
     * malformed URL or unexpected exception, and 2 when the fetch retries run out.
     */
    String strPblob = null;
    boolean bGetPblobDone = false;
    int getPBLOBException = 0;
    
    /**
     * Set by the manifest thread whenever a line holds #EXT-X-KEY, even when no protected blob
     * token is found on it. playStream uses it to tell a keyed stream without a blob from an
     * unkeyed one.
     */
    boolean bEncrypted = false;
	/**
	 * Static, so one value is shared by every instance. While it is true, playStream returns at
	 * once, and every exit path of playStream sets it back to false.
	 */
	private static boolean bPlay = false;
	
	/**
	 * Written by the checkMainProfile threads and polled by SMIsVODSupported. bTestDone ends the
	 * wait, and bMainProfile carries the pass or fail result.
	 */
	private boolean bMainProfile = true;
	private boolean bTestDone = false;
	
	/**
	 * Text placed in the Version element of both capability XML responses.
	 */
	private String SMSUPPORT_VERSION = "1";

  /**
  *
  * Constructor.
  * 
  * @param applicationContext context of the activity that wants to communicate with the MSC framework
  * 
  */
	public MotorolaSecureClient(Context applicationContext) {
		// Only stores the context; no SM or IPRM work happens until the first API call triggers
		// initializeSM.
		this.activityContext = applicationContext;
    }

	/**
	 * Throws only for a rooted device. SM Init and IPRM init errors are logged inside the helpers,
	 * so bInitialized still becomes true after them.
	 */
	private void initializeSM() throws DetectedRootedDeviceMSCException 
	{
		/** 
  		*  copy the client cert and CA bundle to msc home, create the
  		*  sm and iprm directories, then init SM, IPRM and the clock monitor thread
  		*/
        this.tempCtr = 0;
        
        // The certs must be in place before initSM, because the Init option string points at these
        // two files inside msc_home.
        copyAssetToMscHomeInt(activityContext, MSC_CERT_CLIENT_FNAME);
        copyAssetToMscHomeInt(activityContext, MSC_CERT_CA_FNAME);
        
        Log.d(logtitle, "MSC CERTS to MSC HOME done");
        
        // getDir creates msc_home if it is absent. The cached path feeds initSM, initIPRM's
        // license directory and the time save in acquireRights.
        File mscHomeDir = this.activityContext.getDir("msc_home", Context.MODE_PRIVATE);
        mscHomeAbsPath = mscHomeDir.getAbsolutePath();
        proDirAbsPath = mscHomeAbsPath + "/iprm_pro_home";
        
        // mkdir returns false without error when the directory already exists, so repeated init is
        // harmless here.
        new File (mscHomeAbsPath + "/sm_home").mkdir();
        new File (mscHomeAbsPath + "/iprm_pro_home").mkdir();
        
        // The null checks keep a second initializeSM from replacing live handles, for example
        // after an earlier attempt threw before bInitialized was set.
        if (smHandle == null) {
    		try {
    			initSM(mscHomeAbsPath);
				} 
    		catch (DetectedRootedDeviceMSCException e) {
    			// Passes root detection up unchanged. bInitialized stays false, so the next API
    			// call tries init again.
    			throw e;
				}
        	}
        
        // Must run after proDirAbsPath is set, because initIPRM passes that path to iprm init as
        // the license directory.
        if (iprmHandle == null) {
        	initIPRM ();
        	}
        
        Log.d(logtitle, "before starting CRMonitorT");
        // Starts the thread only when the returned instance is not alive, since calling
        // Thread.start on a thread that is already running throws IllegalThreadStateException.
        crMonitorThread = CRMonitorT.getInstance(this.activityContext, this.smHandle);
        if(!crMonitorThread.isAlive())
        {
        Log.d(logtitle, "Done starting the thread");
        	crMonitorThread.start();
        }
        bInitialized = true;
        Log.d(logtitle, "END of initilizeSM");
	}
	
	/*
	 * helper function for copying CA bundles, client certs
	 */
	  private void copyAssetToMscHomeInt(Context appContext, String assetToCopy) {
	    	// Derives the msc_home path from the passed context instead of the field, because on
	    	// the first call initializeSM has not yet filled mscHomeAbsPath.
	    	File mscHomeDir = appContext.getDir("msc_home", Context.MODE_PRIVATE);
	    	String mscHomeAbsPath = mscHomeDir.getAbsolutePath();
	        Log.d(this.logtitle, "absolute path : " + mscHomeAbsPath);
	        
	    	File assetFile = new File(mscHomeAbsPath + "/" + assetToCopy);
	        try {
	    		// An existing copy is left untouched, so a changed asset does not replace a file
	    		// that was copied earlier.
	    		if (! assetFile.exists()) {
	        		//copy asset to msc home
	            	Log.d(this.logtitle, "asset does not exist in msc home, hence copying ");	        	
	        		InputStream is = appContext.getAssets().open(assetToCopy);
	            	OutputStream os = new FileOutputStream(assetFile);
	            	// The buffer is sized from available() and filled with a single read before
	            	// the bytes are written out in one go.
	            	byte[] data = new byte[is.available()];
	            	is.read(data);
	            	os.write(data);
	            	is.close();
	            	os.close();
	        		}
	        	else 
	            	Log.d(this.logtitle, "asset exists in msc home, NOT copying");
	        	} 
	        catch (FileNotFoundException e) { e.printStackTrace(); } 
	        catch (IOException e) { e.printStackTrace(); }
		}

	private void initSM(String internalMscHome) throws DetectedRootedDeviceMSCException 
	{
		// Starts at -1 so that when Init throws, the check after the try still logs an error.
		int retval = -1;
		String internalSmHome     = internalMscHome + "/sm_home";
		
		// The Client is created before the root check, so smHandle is already non-null when the
		// rooted exception is thrown.
		smHandle = new Client();
		
		Log.d(this.logtitle, "MSChome : " + internalMscHome);
		Log.d(this.logtitle, "SMhome : " + internalSmHome);
		
		try {
			Log.d(this.logtitle,"DeviceRooted: "+ (smHandle.DeviceRooted() ? "Rooted" : "Genuine"));
			if (smHandle.DeviceRooted()) {
				Log.d(this.logtitle, "NOT initing SM");
				throw new DetectedRootedDeviceMSCException ("Detected ROOTed device");
				}
			// Init gets one option string: log level 4, remote web API allowed on port 0, the CA,
			// cert and key paths inside msc_home, and sm_home as the persistent store directory.
			retval = smHandle.Init ( "-l 4 -webapi.allowremote"  
								   + " -webapi.port 0" 
					               + " -https.cainfo " + internalMscHome + "/" + MSC_CERT_CA_FNAME
					               + " -https.cert "   + internalMscHome + "/" + MSC_CERT_CLIENT_FNAME
					               + " -https.key "    + internalMscHome + "/" + MSC_CERT_CLIENT_FNAME
					               + " -ps.dirname " + internalSmHome);
			} 
		catch (SecureMediaException e) { 
			e.printStackTrace();
			Log.e(this.logtitle, "ERROR initing SM " + "\n" + e.getMessage());
			}
		
		// Any non-zero result, including the -1 left by an exception, is only logged and never
		// thrown.
		if (retval != 0) {
			Log.e(this.logtitle, "ERROR initing SM ");
			}
		else {
			Log.d(this.logtitle, "initing SM DONE GOOD");
			}
	}
	
	private void initIPRM() 
	{
    	iprmHandle = new jAgentHN ();
    	// The trailing slash is needed because CheckOrSetCopy and CheckAndCopyIDID append file
    	// names straight onto this path.
    	String iprmHomeAbsPath = this.activityContext.getDir("iprm_home", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        Log.d(this.logtitle, "IPRM init with iprm_home path: " + iprmHomeAbsPath);
        // Arguments are the role, user, an empty string, false, the license directory set in
        // initializeSM and iprm_home. A non-zero result is only logged, and the migration below is
        // then skipped.
        int initrc = iprmHandle.init ("Viewer", "SECURE_SESSION_USER", "", false, proDirAbsPath, iprmHomeAbsPath);
        if (initrc != 0) Log.e("------ Activity", "ERROR iprm.init failed with "+ initrc);
        else {
        	/* Passive Copy */
			if (!CheckOrSetCopy (iprmHomeAbsPath, SDCARD)) {
				if (CheckAndCopyIDID(iprmHomeAbsPath))
					DeleteFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/iprm_home"));
				CheckOrSetCopy(iprmHomeAbsPath, !SDCARD);
				}
        	Log.d("------ Activity", "iprm init DONE GOOD");
        	}
	}

/**
 * 
 * This methods checks the device integrity.
 * 	Applications can make call to this API to figure out if the device is ROOTed or not.
 * 
 * @throws DetectedRootedDeviceMSCException when device is rooted. 
 */
	public void checkDeviceIntegrity() throws DetectedRootedDeviceMSCException 
	{
		// Runs the lazy init first, because smHandle is null until initSM has run.
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try {
				this.initializeSM();
			} catch (DetectedRootedDeviceMSCException e) {
				throw e;
			}
		}
		// Checked again even right after init, so the device state is read fresh on every call.
		if (smHandle.DeviceRooted()) {
			throw new DetectedRootedDeviceMSCException ("Detected ROOTed device");
		}
	}
	
  /**
  * 
  * This method registers the device with registration server.  
  * 
  * @param regServerURL URL of the registration server on ESAM.
  * @param devIDregCode device identifier:registration code required to register device with registration server
  * @param checkRegFlag flag passed on to the SM registration. 
  * @return MSC framework version.
  *
  * @throws CommunicationFailureMSCException when cannot communicate with ESAM server.
  * @throws MalformedURLException when registration URL is not well formed.
  * @throws FailureMSCException when registration fails. 
  * @throws DetectedRootedDeviceMSCException when device is rooted. 
  */
	public String register(String regServerURL, String devIDregCode, boolean checkRegFlag)
	throws CommunicationFailureMSCException, MalformedURLException, FailureMSCException, DetectedRootedDeviceMSCException {
		// The registration code is not logged; only the URL and the flag are.
		Log.d(this.logtitle, "API " + MSC_VERSION +": register - START \nParams : " + regServerURL + " , " + checkRegFlag);

		//if init is not yet done then go and init SM
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try {
				this.initializeSM();
			} catch (DetectedRootedDeviceMSCException e) {
				throw e;
			}
		}
		
		// Splits on ':'. For example "DEV1:9876" gives devid "DEV1" and regCode "9876". Input
		// without a colon makes the second nextToken throw NoSuchElementException.
		StringTokenizer stoken = new StringTokenizer(devIDregCode, ":");
		String devid    = stoken.nextToken();
    	String regCode  = stoken.nextToken();
    	
    	Log.d(this.logtitle, "device id used for registration is ["+devid+"]");
		
		//strip off a trailing slash
		if (regServerURL.endsWith("/")) {
			regServerURL = regServerURL.substring(0, regServerURL.length() - 1); 
		}
		
		/* check that the registration URL is well formed */
		try {
			// The URL object is built only to validate the text. On failure a new
			// MalformedURLException without a message is thrown in place of the original.
			URL testURL = new URL (regServerURL);
		} 
		catch (MalformedURLException e) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : register - END");
			throw new MalformedURLException ();
		}
		
		// Repeats the root check after the URL checks and before any network call to SM.
		checkDeviceIntegrity();
		
		int ret = -1;
		
		try {
			// ret is only logged below; register reports success by returning the version string,
			// not the SM status.
			ret = smHandle.Register(devid, regServerURL, regCode, checkRegFlag);
		} catch (Exception e) {
			// Tells failures apart by message text. A message containing both "HTTP GET" and
			// "fail" becomes CommunicationFailureMSCException; any other message becomes
			// FailureMSCException.
			if ( (e.getMessage().contains("HTTP GET")) && (e.getMessage().contains("fail")) ) {
				Log.d(this.logtitle, "API " + MSC_VERSION + " : register - END");
				throw new CommunicationFailureMSCException("Cannot COMMUNICATE to ESAM service : "+regServerURL);
				}
			Log.e(this.logtitle, e.getMessage());
			Log.d(this.logtitle, "API " + MSC_VERSION +" : register - END");
			throw new FailureMSCException(e.getMessage());
			}
		Log.d(this.logtitle, "AFTER calling SM register with status :  " + ret +"\n\n\n");
		
		Log.d(this.logtitle, "API " + MSC_VERSION +" : register - END");
		return MSC_VERSION;
	}
	
	/**
    *
    * This methods stops the DecryptorD thread and unregisters from smHandle
    * also deletes all the locally stored persistent Rights. 
    * 
    * @return 0
    * 
    * @throws DetectedRootedDeviceMSCException when device is rooted.
	*/
	public int deActivate() throws DetectedRootedDeviceMSCException
	{
		//if init is not yet done then go and init SM
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try { this.initializeSM(); } 
			catch (DetectedRootedDeviceMSCException e) {
				throw e;
				}
			}
		
		// Stops and clears the decryptor server, so the next play obtains an instance again
		// through DecryptorD.getInstance.
		if (nh != null) { Log.d(this.logtitle, "stop decryptorD");
						  nh.stop();
						  nh = null; 
						}
		
		try {
			// An unregister failure is only printed; license deletion still goes ahead.
			smHandle.Unregister();
			} 
		catch (SecureMediaException e1) {
			e1.printStackTrace();
			}
		
		//////////////////////// Delete the iprm licenses ////////////////////
        String licDir = proDirAbsPath;
        File fLicDir = new File(licDir);
        
        // Deletes only the direct entries of the license directory. File.delete fails on a
        // non-empty subdirectory, so nested content would stay. The method returns 0 on every path
        // that does not throw.
        if (fLicDir.exists()) {
            File [] files = fLicDir.listFiles();
            for(int i=0; i<files.length; i++)
                {
                	files[i].delete();
                }
        	}
        //////////////////////////////////////////////////////////////////////
		return 0;
		}
	
/**
 * 
 * Helper method just to check if the device is registered or not.
 * 
 * @return the status of device registration. 
*/
	private boolean hasRegistration() {
		// Reads registration state straight from the SM handle. smHandle must already be set,
		// which none of the code here checks before the call.
		boolean status = smHandle.HasRegistration();
		Log.d(this.logtitle, "Returning registration status as : " + status);
		return status;
		}
 
 /**
 * 
 * Method that populates the SMVODRules object based on contentname handed in
 * <p><b>NOTE:</b> This method determines the rights information from local file system
 * </p>
 * 
 * @param contentName - the content for which rights information is needed (any URI schemes are not supported here)
 * @return returns a SMVODRules object carrying the details for the content name, or null if the rights are not accessible
 * 
 * @throws FileNotFoundException
 */
	private SMVODRules getRemainingRightsFromLocal (String contentName) throws FileNotFoundException {
		Log.d(this.logtitle, "getRemainingRights for :" + contentName);
		int ret = -1;
		SMVODRules myrules = new SMVODRules();
		
		// The content id is the last path segment: "/sdcard/v/abc.mp4" gives "abc.mp4".
		// acquireRights, play and releaseRights derive it the same way, so licenses are keyed by
		// file name alone.
		String contentid = contentName.substring(contentName.lastIndexOf("/") + 1);
		
		Log.d(this.logtitle, "BEFORE calling iprmHandle.getSMVODRule for content: " + contentid);
	    // getSMVODRule fills the passed object in place. The values are logged before the status
	    // check, so a failed lookup still logs whatever the object holds.
	    ret = iprmHandle.getSMVODRule (contentid, myrules);
        Log.d(this.logtitle, "AFTER getSMVODRule");
        Log.d(this.logtitle, "rentalflag  = " + myrules.rentalFlag);
        Log.d(this.logtitle, "start time  = " + myrules.playStartTime);
        Log.d(this.logtitle, "play window = " + myrules.playWindow);
        Log.d(this.logtitle, "expiry time = " + myrules.expiryTime);
		// A non-zero status turns the result into null, which the callers map to their own "rights
		// not accessible" exceptions.
		if (ret != 0) myrules = null;
		return myrules;
	}
 
 /**
  * 
  * Method that populates the SMVODRules object based on contentname handed in
  * <p><b>NOTE:</b> This method determines the rights information from remote ESAM
  * </p>
  * 
  * @param contentName - the content for which rights information is needed
  * @return returns a SMVODRules object carrying the details for the content name
  * @throws CommunicationFailureMSCException when cannot communicate with ESAM server.
  */
	private SMVODRules getRemainingRightsFromRemote (String contentName) throws CommunicationFailureMSCException {
		SMVODRules myrules = new SMVODRules();
		
    	String keyid1 = "";
    	String appData = "";
    	
		try {
			// The flags are reset before the background fetch starts, and the loop then polls
			// every 500 ms until the thread sets bGetPblobDone at its end.
			bGetPblobDone = false;
			bEncrypted = false;
			getPBLOBfromRemoteM3U8(contentName);
			while (bGetPblobDone == false) 
				Thread.sleep(500);
		}
		catch (InterruptedException e) { 
			Log.d(this.logtitle, "Thread.sleep exception: " + e.getMessage());
			e.printStackTrace();
			}
		catch (Exception e) { 
			Log.d(this.logtitle, "pBlob NOT found");
			throw new CommunicationFailureMSCException ("URL is not valid MotoEncrypted HLS content");
			}
		
		Log.d(this.logtitle, "get pblob is done");
		// Maps the thread's codes: 1 (bad URL or unexpected error) is reported as invalid content,
		// and 2 (retries exhausted) as a communication failure with an empty message.
		if (getPBLOBException == 1) {
			Log.d(this.logtitle, "pBlob NOT found");
			throw new CommunicationFailureMSCException ("URL is not valid MotoEncrypted HLS content");
		}
		else if (getPBLOBException == 2) {
			Log.d(this.logtitle, "throwing CommunicationFailureMSCException");
			throw new CommunicationFailureMSCException ("");
		}
				
		// A null blob means the final manifest had no #EXT-X-KEY line or no hlskey?pcw token on
		// it.
		if (strPblob == null)
			throw new CommunicationFailureMSCException ("URL is not valid MotoEncrypted HLS content");
		
		/*	get key id 	*/
		byte[] protected_blob = new byte[100];
		// TextDecode returns a new array that replaces the 100-byte one allocated on the line
		// before.
		protected_blob = smHandle.TextDecode(strPblob);
		
		try {
			// If key id extraction fails, keyid1 stays "" and the rights query is still sent with
			// an empty m= value.
			keyid1 = smHandle.ProtectedControlWordKid(protected_blob);
	    	Log.d(this.logtitle, "keyID : " + keyid1);
		} catch (SecureMediaException e1) { e1.printStackTrace(); }
		
		long now1 = System.currentTimeMillis();
    	// Nonce is the device id followed by epoch milliseconds, for example "DEV1" +
    	// 1700000000000 gives "DEV11700000000000".
    	String nonce = this.android_id  + (now1);
		
		RMQueryReportResponseProcessor respFromSrvr = null;
		try {
			/* RM interaction, to check if the 
			 * content can be played back or not ***/
			respFromSrvr = getRightsFromRM (keyid1, appData, nonce);
			} 
		catch (InsufficientPlaybackRightsMSCException e) { e.printStackTrace(); }
		
		if(respFromSrvr.contentAccessModel == 12 ) {
			myrules.rentalFlag = false;
			}
		else {
			myrules.rentalFlag = false;
			}
		// Only the expiry comes from the server; start time and play window are reported as 0 for
		// remote content.
		myrules.expiryTime = respFromSrvr.getExpiryTime();
		myrules.playStartTime = 0;
	    myrules.playWindow = 0;
		
		Log.d(this.logtitle, "AFTER getSMVODRule");
        Log.d(this.logtitle, "rentalflag  = " + myrules.rentalFlag);
        Log.d(this.logtitle, "start time  = " + myrules.playStartTime);
        Log.d(this.logtitle, "play window = " + myrules.playWindow);
        Log.d(this.logtitle, "expiry time = " + myrules.expiryTime);
        
		return myrules;
	}
	
  /**
  * Method gets the rights information on the content prior to playback
  * Method acts as a pre-processor for rights-check, prior to playback
  * <p><b>NOTE:</b> Supports local paths and http/https m3u8 URLs
  * </p>
  * 
  * @param contentName contentName key or path or URL on&offline information
  * @return RightsInfo object that has the rights information
  * @throws FileNotFoundException when cannot find a file of the given name.
  * @throws LocalPersistentRightsNotFoundMSCException when the local persistent rights are not accessible.
  * @throws CommunicationFailureMSCException when cannot communicate with ESAM server.
  * @throws InvalidRegistrationMSCException when the device is not registered.
  * @throws DetectedRootedDeviceMSCException when device is rooted.
  * @throws SDCARDNotMountedMSCException when external storage is not available. 
  */
	public RightsInfo getRemainingRightsInfo (String contentName) 
	throws FileNotFoundException, LocalPersistentRightsNotFoundMSCException, CommunicationFailureMSCException, InvalidRegistrationMSCException, DetectedRootedDeviceMSCException, SDCARDNotMountedMSCException
	{
		Log.d(this.logtitle, "API " + MSC_VERSION + " : getRemainingRightsInfo - START");
		SMVODRules rulesFromLic;
		
		RightsInfo retRI = null;
		
		//if init is not yet done then go and init SM
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try {
				this.initializeSM();
			} catch (DetectedRootedDeviceMSCException e) {
				throw e;
			}
		}
		
		/* check SD card access status */
		String state = Environment.getExternalStorageState();
		// External storage must be mounted and writable on both the local and the remote branch,
		// even though the remote branch reads no files.
		if ( !  Environment.MEDIA_MOUNTED.equals(state) ) throw new SDCARDNotMountedMSCException ("SDCARD not mounted.");
		File root = Environment.getExternalStorageDirectory();
		if ( ! root.canWrite() ) throw new SDCARDNotMountedMSCException ("Cannot write to SDCARD.");

		// Covers the case where init ran but the IPRM handle is still null.
		if (iprmHandle== null) {
			Log.d(this.logtitle, "IPRM handle is null hance INITing");
			initIPRM ();          
			}
		
		try {
			// The SM serial stands for registration. If SN throws, android_id keeps its previous
			// value, which the check below then tests.
			android_id = smHandle.SN();
			} 
		catch (SecureMediaException e1) { e1.printStackTrace(); }
		
		Log.d(this.logtitle, "device id : " + android_id);
		
		if (android_id == null || android_id.length() == 0) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : getRemainingRightsInfo - END");
			throw new InvalidRegistrationMSCException ("Invalid registration");
		}
		
		rulesFromLic = new SMVODRules();

		if (((! contentName.toLowerCase().contains ("http://")) && (! contentName.toLowerCase().contains ("https://")))
				|| (! contentName.toLowerCase().contains (".m3u8")) ) {
			Log.d(this.logtitle, "Getting Rights info from LOCAL for : " + contentName);
			File fp = new File (contentName);
			if (! fp.exists()) {
				Log.d (this.logtitle, "API " + MSC_VERSION + " : getRightsInfo - END");
				throw new FileNotFoundException ("content file not found :" + contentName);
				}
			retRI = new RightsInfo ();
			rulesFromLic = this.getRemainingRightsFromLocal (contentName);
			if (rulesFromLic == null) {
			  Log.d (this.logtitle, "local PERSISTENT RIGHTS file not accessible");
			  Log.d (this.logtitle, "API " + MSC_VERSION + " : getRemainingRightsInfo - END");
			  throw new LocalPersistentRightsNotFoundMSCException ("LOCAL PERSISTENT RIGHTS NOT ACCESSIBLE");
			}
			retRI.setInfo(rulesFromLic);
			Log.d(this.logtitle, "returning RightsInfo");
			Log.d(this.logtitle, "API " + MSC_VERSION +  " : getRemainingRightsInfo - END");
		}
		else {
			Log.d(this.logtitle, "Getting Rights info from REMOTE for : " + contentName);
			retRI = new RightsInfo ();

			// Remote errors are printed and swallowed, so the returned RightsInfo carries the
			// blank SMVODRules created before the branch.
			try {
				rulesFromLic = this.getRemainingRightsFromRemote(contentName);
			} 
			catch (Exception e) { e.printStackTrace(); }
			retRI.setInfo(rulesFromLic);
			Log.d(this.logtitle, "returning RightsInfo");
			Log.d(this.logtitle, "API " + MSC_VERSION + " : getRemainingRightsInfo - END");
		}
		return retRI;
	}
	
	/**
    *
	* Method that acquires rights for playback of given content
	* 
    * @param contentName the content for which rights are acquired
    * @param appData the data (base64 encoded) that would be sent to the rights server
    * @param isVod as to be VOD or DRMnGO
    * @return application response from the rights server
    * 
    * @throws FileNotFoundException when cannot find a file of the given name.
    * @throws CommunicationFailureMSCException when cannot communicate with ESAM server.
    * @throws InvalidRegistrationMSCException when the device is not registered.
	* @throws InsufficientRightsMSCException when device does not have enough rights to play back the content.
    * @throws FailureMSCException when PRO cannot be created locally.
    * @throws SecurityThreatMSCException when the device's system clock is not within the required limits.
    * @throws DetectedRootedDeviceMSCException when device is rooted.
    * @throws SDCARDNotMountedMSCException when external storage is not available. 
	*/
	public synchronized String acquireRights (String contentName, String appData, boolean isVod)
	throws FileNotFoundException, CommunicationFailureMSCException, InvalidRegistrationMSCException, InsufficientRightsMSCException, NoAccessRightsMSCException, FailureMSCException, SecurityThreatMSCException, DetectedRootedDeviceMSCException, SDCARDNotMountedMSCException, ContentFormatNotSupportedMSCException
	{

		// synchronized means that on one instance only one acquireRights runs at a time, which
		// serializes the updates to tempCtr and android_id here.
		Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - START \nParams : " + contentName);
		String retString = null;

		//if init is not yet done then go and init SM
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try {
				this.initializeSM();
			} catch (DetectedRootedDeviceMSCException e) {
				throw e;
			}
		}
		
		/* check SD card access status */
		String state = Environment.getExternalStorageState();
		if ( !  Environment.MEDIA_MOUNTED.equals(state) ) throw new SDCARDNotMountedMSCException ("SDCARD not mounted.");
		File root = Environment.getExternalStorageDirectory();
		if ( ! root.canWrite() ) throw new SDCARDNotMountedMSCException ("Cannot write to SDCARD.");
		
		if (iprmHandle== null) {
			Log.d(this.logtitle, "IPRM handle is null hance INITing");
			initIPRM ();          
			}
		
		try {
		    android_id = smHandle.SN();
			} 
		catch (SecureMediaException e1) { e1.printStackTrace(); }
		
		Log.d(this.logtitle, "device id : " + android_id);
		
		if (android_id == null || android_id.length() == 0) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw new InvalidRegistrationMSCException ("Invalid registration");
			}
		
		// Only existing local paths are accepted. A URL fails here with FileNotFoundException.
		File fp = new File (contentName);
		if (! fp.exists()) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw new FileNotFoundException ("content file not found :" + contentName);
			}

		//Add .nomedia file to the same directory of the contentName
		try {
		    // Places .nomedia in the content's directory: "/sdcard/v/a.mp4" gives
		    // "/sdcard/v/.nomedia". The file holds a single byte, 32, and Android's media scanner
		    // skips folders that contain such a file. Failures are only logged.
		    String noMediaFile = contentName.substring(0, (contentName.lastIndexOf("/")+1));
		    noMediaFile += ".nomedia";
		    File noMediaFileObj = new File(noMediaFile);
		    if(!noMediaFileObj.exists())
		    {
			    OutputStream os = new FileOutputStream(noMediaFileObj);
			    os.write(32);
			    os.close();
		    }
		}
		catch(Exception e) {
		  Log.d(this.logtitle,"Error creating nomedia file: " + e.getMessage());
		}				
		
		try {
	    	// Fixed 100-byte buffers. getSMProtectedBlobFromMP4 fills protectedBlob, and iprmCK is
	    	// replaced later by the result of ProcessProtectedControlWord.
	    	byte[] protectedBlob = new byte [100];
	    	byte[] iprmCK = new byte [100];
	    	
			/* retrieve pBlob from the local content file */
	    	Log.d(this.logtitle, "Getting pblob from LOCAL file system");
	    	int ret;
	    	ret = iprmHandle.getSMProtectedBlobFromMP4 (contentName, protectedBlob);
	    	if (ret != 0) {
	    		Log.e(this.logtitle, "Error getting pBlob, rc:"+ret);
	    		throw new ContentFormatNotSupportedMSCException("Not valid MSC Encrypted Content. Error retrieving pBlob");
	    	}
	    	Log.d(this.logtitle, "protected blob len : " + protectedBlob.length);
	    	// All 100 bytes of the buffer are turned into the string, whatever length the stored
	    	// blob has.
	    	String strPBlob = new String (protectedBlob);
	    	Log.d(this.logtitle, "protected blob : " + strPBlob);
	    	
	    	/*	get key id 	*/
			byte[] protected_blob = new byte[100];
			protected_blob = smHandle.TextDecode(strPBlob);
			
			String keyid1Str = new String (protected_blob);

	    	// Takes characters 1 through 8 of the decoded blob as the key id: "Xabcdefgh..." gives
	    	// "abcdefgh". A decoded string shorter than 9 characters throws
	    	// StringIndexOutOfBoundsException, which the final catch turns into
	    	// InsufficientRightsMSCException.
	    	keyid1Str = keyid1Str.substring(1, 9);
	    	long now1 = System.currentTimeMillis();
			tempCtr++;
	    	// Counter, device id, then milliseconds. With tempCtr 3, id "DEV1" and time 1000 the
	    	// nonce is "3DEV11000".
	    	String nonce = tempCtr + this.android_id  + (now1);
	    	
	    	String odssError="";
	    	boolean odssErrorFlag = false;
	    	
	    	try {
	    		// ODSS is requested first and the content key is then taken from the protected
	    		// blob. A failure here is recorded, not thrown, so the rights query still runs and
	    		// its errors take precedence. The ODSS error is raised only after those checks and
	    		// before the license is written.
	    		String odssService = "service=ODSS&m=" + keyid1Str + "&appdata=" + appData + "&nonce=" + nonce;	        	
	    		smHandle.RequestService(odssService);
				iprmCK = smHandle.ProcessProtectedControlWord(protected_blob);
				}
	    	catch (Exception e) {
				//ODSS failed, reported after the rights query
				odssErrorFlag = true;
				odssError = e.getMessage();
				Log.d(this.logtitle, "ODSS ERROR: " +  odssError);
				e.printStackTrace(); 
				}
					
			 /**
			  * query the rights server; the response gives rentalflag, starttime, playwindow and expiry,
			  * which are used to create the local iprm license
			  */
			 
				 boolean rentalFlag = true;
				 // Epoch seconds. Every time comparison in this method uses seconds, matching the
				 // server fields.
				 long now = (long)((System.currentTimeMillis())/1000);
				 long playStartTime = 0;
				 long playWindow = 0;
				 long expiryTime = 0;
			
				// MSC_TYPE starts as "VOD" and is not changed in the code shown, so this branch is
				// the one taken.
				if (MSC_TYPE == "VOD") {
					
					Log.d(this.logtitle, "Entering MSC_TYPE=VOD");
					
					String RMServiceName = "RIGHTSINFOINT";
					String rightsinfoService = "service=" + RMServiceName + "&ver=1.0&scmd=query&m=" + keyid1Str + "&appdata=" + appData + "&nonce=" + nonce;
		        	String serviceResponse1 = "DEFAULT_NOTHING";
		        	try {
		        		Log.d(this.logtitle, "INVOKE smHandle.RequestService(serviceStr1),\n params : " + rightsinfoService);
		        		// If the request throws, serviceResponse1 keeps its "DEFAULT_NOTHING"
		        		// placeholder, and that text is what gets handed to the parser.
		        		serviceResponse1 = smHandle.RequestService(rightsinfoService);	
		        		Log.d(this.logtitle, "service RESPONSE : " + serviceResponse1 + "\n");
		        	} catch (Exception e){ 
		        		Log.e(this.logtitle, serviceResponse1);
		        		Log.e(this.logtitle, e.getMessage());
		        		e.printStackTrace(); 
		        		}
		        	Log.d(this.logtitle, "-------- RM proto END");
		        	RMQueryReportResponseProcessor respFromSrvr = new RMQueryReportResponseProcessor (serviceResponse1);
		        	
		        	long l = (long) (System.currentTimeMillis()/1000);
		        	
		        	// On a non-zero rc, any existing local license for this file is deleted before
		        	// the throw, so a failed query does not leave old rights behind for play.
		        	if (respFromSrvr.getrc() != 0) {
		        		Log.d(this.logtitle, "RETURN CODE rc from xml is NOT 0");
		        		Log.d(this.logtitle, "releasing rights, if any");
		    			releaseRights (contentName);
		        		throw new InsufficientRightsMSCException("FAILED to get RIGHTS from Server");
		        		}
		        	
		        	long servclk = respFromSrvr.getCurrentTime();
		        	//Save the last known good time
	        		Log.d(this.logtitle, "SAVIG lkst");
		        	// The server time is saved as the last known good time in msc_home, and the
		        	// clock thread is interrupted after the save. play later compares the device
		        	// clock with getLKGT from that thread.
		        	MyUtils.saveLKGT(mscHomeAbsPath, servclk);
		        	crMonitorThread.interrupt();
		        	long loclclk = System.currentTimeMillis()/1000;
		        	Log.d(this.logtitle, "SECURITY CHECKING for sys clock... \n servclk : " + servclk + "\n loclclk : " + loclclk);
		        	
		        	// Allows 1200 s of drift either way. With server 10000 and local 11300 the
		        	// difference is 1300, so rights are released and SecurityThreatMSCException is
		        	// thrown; with local 11200 the difference is 1200, which passes.
		        	if ( Math.abs(servclk - loclclk) > MINS_20 ) {
		        		Log.d(this.logtitle, "releasing rights, if any");
		    			releaseRights (contentName);
		        		Log.d(this.logtitle, "Throwing SecurityThreatMSCException. local clock time is BEYOND security tolerance.");
		        		throw new SecurityThreatMSCException ("LOCAL System time out of sync with servers, BEYOND SECURITY TOLERANCE");
		        		}
		        	else {
		        		Log.d(this.logtitle, "local clk is WITHIN security tolerance.");
		        		}
		        				        	
		        	// The server's app response is returned on success and is also attached to
		        	// each NoAccessRightsMSCException below.
		        	String appResp = respFromSrvr.getAppResp();
		        	
		        	retString = appResp;
		        	   	
		        	// Access model 11 denies access, 12 is non-rental with expiry only, 13 is a
		        	// rental whose window is still unused and must be non-zero, and 14 is a rental
		        	// already started. Any other value keeps the defaults: rental true and all
		        	// three times 0.
		        	switch (respFromSrvr.getContentAccessModel()) {
		        	
		        	case 11: // CAM_NO_ACCESS
		        			Log.d(this.logtitle, "releasing rights, if any");
			    			releaseRights (contentName);
		        			Log.d(this.logtitle, "setting for CAM_NO_ACCESS");
		        			Log.d(this.logtitle, "throwing NoAccessRightsMSCException");
		        			throw new NoAccessRightsMSCException("NO_ACCESS", appResp);
		        			
		        	case 12: // CAM_NON_RENTAL
		        			Log.d(this.logtitle, "setting for CAM_NON_RENTAL");
		        			rentalFlag = false;
		        			playStartTime = 0;
		        			playWindow = 0;
		        			expiryTime = respFromSrvr.getExpiryTime();
		        			break;
		        			
		        	case 13: // CAM_RENTAL_PLAY_NOT_STARTED
		        			Log.d(this.logtitle, "setting for CAM_RENTAL_PLAY_NOT_STARTED");
		        			rentalFlag = true;
		        			playStartTime = 0;
		        			playWindow = respFromSrvr.getPlayWindowDuration();
		        			expiryTime = respFromSrvr.getExpiryTime();
		        			if (playWindow == 0) {
		        				
		        				Log.d(this.logtitle, "playWindow is 0 hence reporting NO playback rights");
		        				Log.d(this.logtitle, "releasing rights, if any");
		    			        releaseRights (contentName);
		        				Log.d(this.logtitle, "throwing NoAccessRightsMSCException");
		                        throw new NoAccessRightsMSCException("Rights indicate PlayWindow Duration is 0", appResp);
			        			}
		        			break;
		        			
		        	/** for CAM_RENTAL_PLAY_STARTED the license is re-created with
		        	**   playStartTime and playWindow set to 0
		        	**/
		        	case 14: // CAM_RENTAL_PLAY_STARTED
		        			Log.d(this.logtitle, "setting for CAM_RENTAL_PLAY_STARTED");
		        			rentalFlag = true;
		        			playStartTime = 0;
		        			playWindow = 0;
		        			expiryTime = respFromSrvr.getExpiryTime();
		        			break;
		        			
		        	default:
		    				break;
		        		}
		        	
		        	now = (long)((System.currentTimeMillis())/1000);
		            
		        	// An expiry of 0 means no expiry. Otherwise expiry equal to now already counts
		        	// as expired: with expiry 1000 and now 1000 the license is released and access
		        	// denied.
		        	if ((expiryTime != 0) && (expiryTime <= now)) {
		        			Log.d(this.logtitle, "content rights have EXPIRED");
		        			Log.d(this.logtitle, "releasing rights, if any");
			    			releaseRights (contentName);
		        			Log.d(this.logtitle, "throwing NoAccessRightsMSCException");
		        			throw new NoAccessRightsMSCException("content rights are EXPIRED", appResp);
		        			}

		        	Log.d(this.logtitle, "-------- RM proto END");
					}	
				else if (MSC_TYPE == "DVR2GO") {
					/** for dvr2go set the playWindow as 24 hours(86400 sec) and expiry 10 years ahead **/
					Log.e(this.logtitle, "DVR2GO - using defaults for rentalflag, expiry time...");
					// Fixed values for this type: the expiry is now + 315360000 s (86400 × 365 ×
					// 10) and the play window is 86400 s.
					rentalFlag = false;
					playStartTime = 0;
					playWindow = 86400;
					expiryTime = now + (86400 * 365 * 10);
					}
				// Raised only after the rights checks, so a server denial or clock error is
				// reported ahead of an ODSS failure.
				if(odssErrorFlag)
				{
					Log.d(this.logtitle, "odssError, hence exception");
					throw new InsufficientRightsMSCException(odssError);					
				}
				
				String contentid = contentName.substring(contentName.lastIndexOf("/")+1);
				Log.d(this.logtitle, "BEFORE calling iprm.createLicense for content: " + contentid);
	            Log.d(this.logtitle, "BEFORE createLicense");
	            Log.d(this.logtitle, "rentalflag  = " + rentalFlag);
	            Log.d(this.logtitle, "start time  = " + playStartTime);
	            Log.d(this.logtitle, "play window = " + playWindow);
	            Log.d(this.logtitle, "expiry time = " + expiryTime);
	            Log.d(this.logtitle, "expiry time = " + MyUtils.getTimeInMYISO8601FromSec(expiryTime));
	            Log.d(this.logtitle, "NOW time = " + MyUtils.getTimeInMYISO8601FromSec(now));
	            // Writes the license under the file-name id with the key from
	            // ProcessProtectedControlWord and the rental values chosen above. The final flag
	            // is false here, while play passes true.
	            String tempssid = iprmHandle.createLicense (contentid, iprmCK, contentid, "IPRM_Crypt_AES_CTR", "IPRM_Auth_None", "IPRM_MP4FF", rentalFlag, playStartTime, playWindow, expiryTime, false);

	            // The session opened by createLicense is closed at once. A null id means no
	            // license was written, which is reported as FailureMSCException.
	            if (tempssid != null) {
	            	Log.d(this.logtitle, "Create PRO : SUCCESS \nreturn = " + tempssid +"\n for content :" + contentid); 
	  	            iprmHandle.terminateSession (tempssid);
		        	}
		        else {
		        	Log.e(this.logtitle, "Create PRO : ERROR \nreturn = " + tempssid +"\n for content :" + contentid); 
		        	throw new FailureMSCException("FAILED to create local Persistent Rights Object");
		        	}
			
		} 
		catch (SecurityThreatMSCException e) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw e;
		} 
		catch (FailureMSCException e) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw e;
			}
		catch (IllegalXMLFormatRMQueryResponse response) {
			Log.d(this.logtitle, "xmlformat illegal");
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw new InsufficientRightsMSCException("FAILED to parse response from server");
			}
		catch (NoAccessRightsMSCException e) {
			Log.d(this.logtitle, "NO ACCESS for content");
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw e;
			}
		catch (InsufficientRightsMSCException e) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw e;
			} 
		catch (ContentFormatNotSupportedMSCException e) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
			throw e;
		}
		
		catch (Exception e) { 
			// Remaps by message text: "HTTP GET" together with "fail" becomes a communication
			// failure, "Invalid registration" becomes InvalidRegistrationMSCException, and
			// anything else becomes InsufficientRightsMSCException carrying the original message.
			if ( (e.getMessage().contains("HTTP GET")) && (e.getMessage().contains("fail")) ) {
				Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
				throw new CommunicationFailureMSCException("Cannot COMMUNICATE to ESAM Server");
				}
			if (e.getMessage().contains("Invalid registration")) {
				Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
				throw new InvalidRegistrationMSCException("Invalid registration");
			}
			Log.d(this.logtitle, "API " + MSC_VERSION +" : acquireRights - END");
			throw new InsufficientRightsMSCException(e.getMessage());
		}
		
		Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
		return retString;
	}
	
	/**
    *
	* Play API
	* 
    * This API is used to play a local encrypted content through the local decryptor server
    * 
    * @param contentName path of the local content
    * @param contextToPlay The context of the activity that will play this content
    * @throws IOException
    * @throws InvalidRegistrationMSCException happens when the device is not registered
    * @throws InsufficientPlaybackRightsMSCException happens when the local rights 
    * 		are not accessible or have expired
    * @throws DetectedRootedDeviceMSCException happens when device is rooted
    * @throws SecurityThreatMSCException case is caught when local time is 
    * 		beyond range of LKGT as per the ruleset 
    * @throws SDCARDNotMountedMSCException if external storage is not available.
	*/
	public void play (String contentName, Context contextToPlay) 
	throws IOException, InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, DetectedRootedDeviceMSCException, SecurityThreatMSCException, SDCARDNotMountedMSCException
	{
		Log.d(this.logtitle, "API " + MSC_VERSION + " play - START \nParams : " + contentName);
		// Device time in epoch seconds, taken once and used for both clock checks and the first
		// expiry test.
		long CDT = 0;
		
		//if init is not yet done then go and init SM
		if (! bInitialized) {
			Log.d(this.logtitle, "initialize sm.");
			try {
				this.initializeSM();
			} catch (DetectedRootedDeviceMSCException e) {
				throw e;
			}
		}
		
		/* check SD card access status */
		String state = Environment.getExternalStorageState();
		if ( !  Environment.MEDIA_MOUNTED.equals(state) ) throw new SDCARDNotMountedMSCException ("SDCARD not mounted.");
		File root = Environment.getExternalStorageDirectory();
		if ( ! root.canWrite() ) throw new SDCARDNotMountedMSCException ("Cannot write to SDCARD.");

		//////////////// Initialize iprm handle if needed /////////////////
		if (iprmHandle== null) {
			Log.d(this.logtitle, "IPRM handle is null hance INITing");
			initIPRM ();          
			}
		
		//////////////// Get the DeviceID /////////////////
		try {
		   android_id = smHandle.SN();
			} 
		catch (SecureMediaException e1) { e1.printStackTrace(); }
		
		Log.d(this.logtitle, "device id : " + android_id);
		
		if (android_id == null || android_id.length() == 0) {
			Log.d(this.logtitle, "API " + MSC_VERSION + " : play - END");
			throw new InvalidRegistrationMSCException ("Invalid registration");
			}
		
		SMVODRules rulesFromLic = new SMVODRules();
		
		// Playback depends entirely on the local license written by acquireRights. With no
		// readable license, play stops here.
		rulesFromLic = this.getRemainingRightsFromLocal (contentName);
		if (rulesFromLic == null) {
			Log.d(this.logtitle, "local PERSISTENT RIGHTS file not accessible");
			Log.d(this.logtitle, "API " + MSC_VERSION + " : play - END");
			throw new InsufficientPlaybackRightsMSCException("Local PERSISTENT RIGHTS NOT Accessible");
			}
		
		CDT = (long)((System.currentTimeMillis())/1000);
		
		/** clock manipulation checks for expiring rights: the suspicious time counter 
		* and the last known good time kept by the clock monitor thread
		*/
		
		if (rulesFromLic.expiryTime != 0) { 
			// Clock checks run only for licenses with an expiry. A suspicious-time counter above 2
			// fails at once. Otherwise a device clock more than 1200 s behind the last known good
			// time fails: lkgt 5000 with cdt 3700 gives 1300 and throws.
			long stc = crMonitorThread.getSTC();
			Log.d(this.logtitle, "STC info from CRM thread : " + stc);
			if (stc > 2) {
				throw new SecurityThreatMSCException ("SuspiciousTimeCounter is beyond tolerance");
				}
			else {
				long lkgt = crMonitorThread.getLKGT();
				
				Log.d(this.logtitle, " cdt : " + CDT + "\n lkgt: " + lkgt);
				
				if ((lkgt - CDT) > MINS_20) {
					Log.e(this.logtitle, "CDT is less than LKGT, throwing SecurityThreatMSCException");
					throw new SecurityThreatMSCException ("Incorrect local system clock");
					}
				}
			}
		
		rulesFromLic.display();
		
		long now = CDT;

		Log.d(this.logtitle, "now    : " + now);
		Log.d(this.logtitle, "expiry : " + rulesFromLic.expiryTime);
		
		if (rulesFromLic.expiryTime != 0) { 
			// Equality counts as expired: with now equal to expiryTime, playback is refused.
			if (now >= rulesFromLic.expiryTime) {
				Log.e(this.logtitle, "local PERSISTENT RIGHTS have EXPIRED");
				Log.e(this.logtitle, "API " + MSC_VERSION + " : play - END");
				throw new InsufficientPlaybackRightsMSCException("PLAYBACK RIGHTS have EXPIRED");
				}
			}

		Log.d(this.logtitle, "local PRO NOT expired");
		
		// A non-zero play window on a rental means the window has not started yet (access model 13
		// in acquireRights). The first play starts it by rewriting the license with start time
		// now, window 0 and a shorter expiry. Later plays see window 0 and leave the license
		// unchanged.
		if (rulesFromLic.rentalFlag == false) {
			Log.d(this.logtitle, "NOT rental content, so do nothing during playback");
			}
		else {
			Log.d(this.logtitle, "Its rental content");
			if (rulesFromLic.playWindow == 0) {
				Log.d(this.logtitle, "Playwindow has started. PRO untouched");
				Log.d(this.logtitle, "RENTAL_WATCH_NOW");
				}
			else { 
				Log.d(this.logtitle, "Playwindow had NOT started. PRO updating");
				Log.d(this.logtitle, "RENTAL_WATCH_LATER ");
				
				boolean rentalFlag = true;
				now = (long)((System.currentTimeMillis())/1000);
				long playStartTime = now;
				
				Log.d(this.logtitle, "RULES from license :");
				Log.d(this.logtitle, "expiry     : " + rulesFromLic.expiryTime);
				Log.d(this.logtitle, "playwindow : " + rulesFromLic.playWindow);
				
				long lkgt = crMonitorThread.getLKGT();
				Log.d(this.logtitle, " cdt : " + CDT + "\n lkgt: " + lkgt);
				// If the device clock differs from the last known good time by more than 1200 s in
				// either direction, the start time and expiry are computed from lkgt instead of
				// the device clock.
				if ((lkgt - CDT) > MINS_20 || (CDT - lkgt) > MINS_20) {
					now = lkgt;
					playStartTime = now;
					}
				
				long playWindow = 0;
				// The new expiry is the earlier of the old expiry and now plus the window. With
				// expiry 100000, window 3600 and now 50000 it becomes 53600; with window 80000 it
				// stays 100000.
				long expiryTime = Math.min(rulesFromLic.expiryTime, rulesFromLic.playWindow+now);
				
				// A fresh 16-byte array is passed as the key argument, and the final flag is true
				// where acquireRights passes false.
				byte[] iprmCK = new byte[16];
				String contentid = contentName.substring(contentName.lastIndexOf("/")+1);
				Log.d(this.logtitle, "BEFORE calling iprm.createLicense for content: " + contentid);
	            Log.d(this.logtitle, "BEFORE createLicense");
	            Log.d(this.logtitle, "rentalflag  = " + rentalFlag);
	            Log.d(this.logtitle, "start time  = " + playStartTime);
	            Log.d(this.logtitle, "play window = " + playWindow);
	            Log.d(this.logtitle, "expiry time = " + MyUtils.getTimeInMYISO8601FromSec(expiryTime));
	            Log.d(this.logtitle, "NOW time = " + MyUtils.getTimeInMYISO8601FromSec(now));
	            String tempssid = iprmHandle.createLicense (contentid, iprmCK, contentid, "IPRM_Crypt_AES_CTR", "IPRM_Auth_None", "IPRM_MP4FF", rentalFlag, playStartTime, playWindow, expiryTime, true);

		        // A failed rewrite is only logged, and playback goes ahead under the old license.
		        if (tempssid == null) {
		        	Log.e(this.logtitle, "Create PRO : ERROR \nreturn = " + tempssid +"\n for content :" + contentid); 
		        }
		        else{
		        	Log.d(this.logtitle, "Create PRO : SUCCESS \nreturn = " + tempssid +"\n for content :" + contentid); 
	  	            iprmHandle.terminateSession (tempssid); }
		        
				// on-the-fly expiry check
				if( ((long)((System.currentTimeMillis())/1000) >= expiryTime ))
				{
					Log.e(this.logtitle, "local PERSISTENT RIGHTS have EXPIRED");
					Log.e(this.logtitle, "API " + MSC_VERSION + " : play - END");
					throw new InsufficientPlaybackRightsMSCException("PLAYBACK RIGHTS have EXPIRED");
				}
				
				Log.d(this.logtitle, "handling RENTAL_WATCH_LATER - DONE");
				}
			}
		
		String strLocalHost = "127.0.0.1";
		// Keeps the server handle in nh, so deActivate can stop it later.
		nh = DecryptorD.getInstance( strLocalHost, iprmHandle);
        int serverPort = nh.getPort();
        
        Uri uri = Uri.parse("http://"+strLocalHost+":"+serverPort + "/" + contentName);
        Log.d(this.logtitle, "INVOKE player : ");
        Log.d(this.logtitle, "contentname \t- " + uri.toString());
        
        Intent playIntent = new Intent();	//create a new intent 
  	    playIntent.setAction("mmi.Player");		//set the intent action to play
  	    playIntent.putExtra("DISABLE_HDMI", true);
  		playIntent.putExtra("fileName", uri.toString());   // send the file name
  		// LocalBroadcastManager delivers only to receivers registered inside this app's process,
  		// so a player must listen for "mmi.Player" in-process.
  		LocalBroadcastManager.getInstance(contextToPlay).sendBroadcast(playIntent);
  		
		Log.d(this.logtitle, "API " + MSC_VERSION + " : play - END");
		}
	
/**
 * Broadcast SMVideoInfo to MMP player
 * @param contentUrl source video URL
 * @param startTime start time
 * @param appData appData content parameter (base64 encoded) that would be sent to the rights server
 * @param vodFlag flag to pre-judging VOD or NON-VOD
 * @throws InvalidRegistrationMSCException happens when the device is not registered
 * @throws InsufficientPlaybackRightsMSCException happens when rights cannot be obtained for the content
 * @throws NoAccessRightsMSCException happens when the server gives no access or the rights have expired
 * @throws DetectedRootedDeviceMSCException happens when device is rooted
 * @throws SecurityThreatMSCException happens when the local clock is out of sync with the server
 * @throws ContentFormatNotSupportedMSCException content does not support streaming
 * @throws CommunicationFailureMSCException when the manifest cannot be fetched
 *
 */
public void playStream (String contentUrl, long startTime, String appData, boolean vodFlag) 
throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, NoAccessRightsMSCException, ContentFormatNotSupportedMSCException, PlayerNotFoundMSCException, CommunicationFailureMSCException, SecurityThreatMSCException, DetectedRootedDeviceMSCException{
	// Because bPlay is static, an overlapping call from any instance returns silently with no
	// broadcast. The flag is set only after init, so a rooted-device throw from init never leaves
	// it true.
	if (bPlay) {
		return;
	}

	Log.d(this.logtitle, "ENTER API playStream" + " , params : " + contentUrl);
	
	//if init is not yet done then go and init SM
	if (! bInitialized) {
		Log.d(this.logtitle, "initialize sm.");
		try {
			this.initializeSM();
		} catch (DetectedRootedDeviceMSCException e) {
			throw e;
		}
	}

	bPlay = true;
	// Cleared first, so a failing SN() call ends in InvalidRegistrationMSCException instead of
	// reusing an old id.
	this.android_id = null;
	try {
		android_id = smHandle.SN();
		} 
	catch (SecureMediaException e1) { e1.printStackTrace(); }
	
	if (android_id == null || android_id.length() == 0) {
		Log.d(this.logtitle, "API " + MSC_VERSION + " : acquireRights - END");
		bPlay = false;
		throw new InvalidRegistrationMSCException ("Invalid registration");
		}

	if (smHandle.DeviceRooted()) {
		bPlay = false;
		throw new DetectedRootedDeviceMSCException ("Detected ROOTed device");
	}
	
	if (((! contentUrl.toLowerCase().contains ("http://")) && (! contentUrl.toLowerCase().contains ("https://")) )
						|| (! contentUrl.toLowerCase().contains (".m3u8")) ) {
		bPlay = false;
		throw new ContentFormatNotSupportedMSCException ("This API can stream(play) m3u8 URLs ONLY");
	}

	try {
		bGetPblobDone = false;
		bEncrypted = false;
		// The manifest walk runs on its own thread, and this thread blocks in 500 ms sleeps until
		// bGetPblobDone turns true.
		getPBLOBfromRemoteM3U8(contentUrl);
		while (bGetPblobDone == false) Thread.sleep(500);
	}
	catch (InterruptedException e) { 
		Log.d(this.logtitle, "Thread.sleep exception: " + e.getMessage());
		e.printStackTrace();
		}
	catch (Exception e) { 
		Log.d(this.logtitle, "pBlob NOT found");
		bPlay = false;
		throw new ContentFormatNotSupportedMSCException ("URL is not valid MotoEncrypted HLS content");
	}
	
	Log.d(this.logtitle, "get pblob is done.");
	if (getPBLOBException == 1) {
		Log.d(this.logtitle, "pBlob NOT found");
		bPlay = false;
		throw new ContentFormatNotSupportedMSCException ("URL is not valid MotoEncrypted HLS content");
	}
	
	else if (getPBLOBException == 2) {
		Log.d(this.logtitle, "throwing CommunicationFailureMSCException");
		bPlay = false;
		throw new CommunicationFailureMSCException ("");
	}
	
	// With no blob, an unkeyed manifest is rejected. A keyed manifest without a pcw blob is
	// broadcast as-is with EncryptedNonSM true, and no rights query is made.
	if (strPblob == null) {
		Log.d(this.logtitle, "pBlob is null for content " + contentUrl);
		if (! bEncrypted) {
			Log.d(this.logtitle, "URL is not valid MotoEncrypted HLS content.");
			bPlay = false;
			throw new ContentFormatNotSupportedMSCException ("URL is not valid MotoEncrypted HLS content");
		}
        Log.d(this.logtitle, "Broadcast video info: ");
		Log.d(this.logtitle, "SDK:VideoURL " + contentUrl);
		Log.d(this.logtitle, "SDK:DeviceID " + android_id);
		Log.d(this.logtitle, "SDK:StartTime " + startTime);
		Log.d(this.logtitle, "SDK:EncryptedNonSM "+ bEncrypted);
		Intent playIntent = new Intent();	//create a new intent
  	    playIntent.setAction("SMVIDEOINFO");		//set the intent action to play
  		playIntent.putExtra("fileName", contentUrl);   // send the file name
  		playIntent.putExtra("deviceId", android_id);
  		playIntent.putExtra("startTime", startTime);
  		playIntent.putExtra("EncryptedNonSM", bEncrypted);
  		LocalBroadcastManager.getInstance(activityContext).sendBroadcast(playIntent);
  		bPlay = false;
	}
	else {
		String keyid1 = "";
		byte[] protected_blob = new byte[100];
		try {
			// On failure keyid1 stays "" and protected_blob keeps the empty 100-byte array, and
			// the rights steps below still run with them.
			protected_blob = smHandle.TextDecode(strPblob);
			keyid1 = smHandle.ProtectedControlWordKid(protected_blob);
		} catch (SecureMediaException e) {
			Log.e(this.logtitle, "FAIL to extract kid from pBlobl");
		}
		
		// The two rights paths: when vodFlag is false, the SM handle synchronizes rights and
		// processes the control word, and any failure is thrown. When it is true, an ODSS request
		// is sent (failure only logged) and then talkToRMforHlsVod checks rc, clock, access model
		// and expiry.
		if(!vodFlag) {
			try {
				Log.d(this.logtitle, "synchronizing band stuff");
				smHandle.SynchronizeRights();
				smHandle.ProcessProtectedControlWord(protected_blob);
			}
			catch (SecureMediaException e) { 
				e.printStackTrace();
				bPlay = false;
				throw new InsufficientPlaybackRightsMSCException ("NoAccess to play this content");
			}
		}

		else {
			long now1 = System.currentTimeMillis();
	    	String nonce = this.android_id  + (now1);
			try {
				String odssService = "service=ODSS&m=" + keyid1 + "&appdata=" + appData + "&nonce=" + nonce;
	    		smHandle.RequestService(odssService);
	    	}
	    	catch (SecureMediaException sme) {
				Log.e(this.logtitle, sme.getMessage());
                bPlay = false;
				sme.printStackTrace();
				}

			//RIGHTSINFOINT query
        	try {
        		talkToRMforHlsVod(keyid1, appData, nonce);
        		}
        	catch (NoAccessRightsMSCException e) {
                bPlay = false;
        		throw e;
        		}
        	}
		int MSCport = smHandle.WebApiPort();
		Uri uri = Uri.parse(contentUrl+"?msc_r_port="+MSCport);
        Log.d(this.logtitle, "Broadcast video info: " + uri.toString());
		Log.d(this.logtitle, "SDK:VideoURL " + contentUrl);
		Log.d(this.logtitle, "SDK:DeviceID " + android_id);
		Log.d(this.logtitle, "SDK:StartTime " + startTime);
		Log.d(this.logtitle, "SDK:EncryptedNonSM false");
		Intent playIntent = new Intent();	//create a new intent 
  	    playIntent.setAction("SMVIDEOINFO");		//set the intent action to play
  		playIntent.putExtra("fileName", contentUrl+"?msc_r_port="+MSCport);   // send the file name
  		playIntent.putExtra("deviceId", android_id);
  		playIntent.putExtra("startTime", startTime);
  		playIntent.putExtra("EncryptedNonSM", false);
  		LocalBroadcastManager.getInstance(activityContext).sendBroadcast(playIntent);
  		// Cleared only after the broadcast, so another playStream can run once this one has handed
  		// off to the player.
  		bPlay = false;
	}
	}

public String SMIsVODSupported(Context appContext) 
	throws IOException,SDCARDNotMountedMSCException
	{
		Log.d(this.logtitle, "API " + MSC_VERSION + " SMIsVODSupported - Start");
		
		String strSMSupported = "Pass";
		// Replaces the stored context, because the checker threads read activityContext for assets
		// and, in the second check, to build a dialog.
		this.activityContext = appContext;
		this.bMainProfile = true;
		this.bTestDone = false;
		String strMainProfileRepsonse = "Pass";
		// First check: a MediaPlayer thread plays qualify.mp4 from msc_home. This thread polls
		// bTestDone every 500 ms, and on failure the second check uses a VideoView and a copy on
		// external storage, which is why mounted, writable storage is required only at that point.
		new checkMainProfile().start();
		while(bTestDone == false)  {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (this.bMainProfile == false) {
			Log.d(this.logtitle, "main profile failed! try check main profile using vw.");
			String state = Environment.getExternalStorageState();
			if ( !  Environment.MEDIA_MOUNTED.equals(state) ) throw new SDCARDNotMountedMSCException ("SDCARD not mounted.");
			File root = Environment.getExternalStorageDirectory();
			if ( ! root.canWrite() ) throw new SDCARDNotMountedMSCException ("Cannot write to SDCARD.");
			this.bMainProfile = true;
			this.bTestDone = false;
			new checkMainProfile2().start();
			while(bTestDone == false)  {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (this.bMainProfile == false) {
				Log.d(this.logtitle, "main profile failed again!");
				strSMSupported = "Fail";
				strMainProfileRepsonse = "Fail";
			} else
				Log.d(this.logtitle, "main profile passed!");
		} else
			Log.d(this.logtitle, "main profile passed!");
	    
	    //Memory
		long lMem = getMemory();
		// Memory below 300 MB or a CPU score below 250 each mark their own section and the overall
		// Response as "Fail". The main profile result was already folded in above.
		String strMemory = String.valueOf(lMem)+"MB";
		String strMemoryResponse = "Pass";
		if(lMem  < 300) {
			strSMSupported = "Fail";
			strMemoryResponse = "Fail";
		}
	    
	    //CPU
		long cpuScore =(long)( (new motobench().GetNumSort()) );
		Log.d(this.logtitle, "CPU Score: " + cpuScore);
		String strCPUResponse = "Pass";
		String strCPUScore = String.valueOf(cpuScore);
		if(cpuScore < 250) {
			strSMSupported = "Fail";
			strCPUResponse = "Fail";
		}
		
		// Builds <SMIsVODSupportedResponse> with Version, Response, Device (Manufacturer, Model,
		// OSVersion), CPUSupported, MemorySupported and MainProfileSupported, each preceded by a
		// newline text node. No XML declaration is written, and a serializer error returns the
		// text "exception in xml: " plus the message instead.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String strResponse;
		 try {
		        serializer.setOutput(writer);
		        
		        serializer.startTag("", "SMIsVODSupportedResponse");
		        
		        

		        serializer.text("\n");
		        ////Version
		        serializer.startTag("", "Version");
		        serializer.text(SMSUPPORT_VERSION);
		        serializer.endTag("", "Version");
		        serializer.text("\n");
		        ////Response
		        serializer.startTag("", "Response");
		        serializer.text(strSMSupported);
		        serializer.endTag("", "Response");
		        
		        ////Device
		        serializer.text("\n");
		        serializer.startTag("", "Device");
		        ////Device/Manufacturer
		        serializer.startTag("", "Manufacturer");
		        String strManu = android.os.Build.MANUFACTURER;
		        serializer.text(strManu);
		        serializer.endTag("", "Manufacturer");
		        ////Device/Model
		        serializer.startTag("", "Model");
		        String strModel = android.os.Build.MODEL;
		        serializer.text(strModel);
		        serializer.endTag("", "Model");
		        ////Device/OSVersion
		        serializer.startTag("", "OSVersion");
		        serializer.text(android.os.Build.VERSION.RELEASE);
		        serializer.endTag("", "OSVersion");
		        
		        serializer.endTag("", "Device");
		        
		        ////CPU
		        serializer.text("\n");
		        serializer.startTag("", "CPUSupported");
		        ////CPUResponse
		        serializer.startTag("", "Response");
		        serializer.text(strCPUResponse);
		        serializer.endTag("", "Response");
		        ////CPUScore
		        serializer.startTag("", "CPUScore");
		        serializer.text(strCPUScore);
		        serializer.endTag("", "CPUScore");
		        
		        serializer.endTag("", "CPUSupported");
		        
		        ////Memory
		        serializer.text("\n");
		        serializer.startTag("", "MemorySupported");
		        ////MemoryResponse
		        serializer.startTag("", "Response");
		        serializer.text(strMemoryResponse);
		        serializer.endTag("", "Response");
		        ////AvailableMemory
		        serializer.startTag("", "AvailableMemory");
		        serializer.text(strMemory);
		        serializer.endTag("", "AvailableMemory");
		        
		        serializer.endTag("", "MemorySupported");
		        
		        ////MainProfile
		        serializer.text("\n");
		        serializer.startTag("", "MainProfileSupported");
		        ////Response
		        serializer.startTag("", "Response");
		        serializer.text(strMainProfileRepsonse);
		        serializer.endTag("", "Response");
		        

		        serializer.endTag("", "MainProfileSupported");
		        
		       
		        serializer.text("\n");  
		        serializer.endTag("", "SMIsVODSupportedResponse");
		        // endDocument closes any open tags and flushes the serializer, so the writer holds
		        // the complete text when it is read.
		        serializer.endDocument();
		        strResponse = writer.toString();
		        
		        } 
		 catch (Exception e) {
					 strResponse = "exception in xml: " + e.getMessage();
		      }
		 Log.d(this.logtitle, "API " + MSC_VERSION + " : SMIsVODSupported - END");

		return strResponse;
	}

public String SMIsHLSSupported(Context appContext) 
throws IOException
{
	// The same report as SMIsVODSupported minus the main profile playback test, with lower limits:
	// memory below 200 MB or a CPU score below 220 fails.
	Log.d(this.logtitle, "API " + MSC_VERSION + " SMIsHLSSupported - Start");
	
	String strSMSupported = "Pass";

	//Memory
	long lMem = getMemory();
	String strMemory = String.valueOf(lMem)+"MB";
	String strMemoryResponse = "Pass";
	if(lMem  < 200) {
		strSMSupported = "Fail";
		strMemoryResponse = "Fail";
	}
    
    //CPU
	long cpuScore =(long)( (new motobench().GetNumSort()) );
	Log.d(this.logtitle, "CPU Score: " + cpuScore);
	String strCPUResponse = "Pass";
	String strCPUScore = String.valueOf(cpuScore);
	if(cpuScore < 220) {
		strSMSupported = "Fail";
		strCPUResponse = "Fail";
	}
	
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	String strResponse;
	try {
	        serializer.setOutput(writer);
	        
	        // The root element differs from the VOD response, and no MainProfileSupported section
	        // is written.
	        serializer.startTag("", "SMIsHLSSupportedResponse");	
	        serializer.text("\n");
	        ////Version
	        serializer.startTag("", "Version");
	        serializer.text(SMSUPPORT_VERSION);
	        serializer.endTag("", "Version");
	        serializer.text("\n");
	        ////Response
	        serializer.startTag("", "Response");
	        serializer.text(strSMSupported);
	        serializer.endTag("", "Response");
	        
	        ////Device
	        serializer.text("\n");
	        serializer.startTag("", "Device");
	        ////Device/Manufacturer
	        serializer.startTag("", "Manufacturer");
	        String strManu = android.os.Build.MANUFACTURER;
	        serializer.text(strManu);
	        serializer.endTag("", "Manufacturer");
	        ////Device/Model
	        serializer.startTag("", "Model");
	        String strModel = android.os.Build.MODEL;
	        serializer.text(strModel);
	        serializer.endTag("", "Model");
	        ////Device/OSVersion
	        serializer.startTag("", "OSVersion");
	        serializer.text(android.os.Build.VERSION.RELEASE);
	        serializer.endTag("", "OSVersion");
	        
	        serializer.endTag("", "Device");
	        
	        ////CPU
	        serializer.text("\n");
	        serializer.startTag("", "CPUSupported");
	        ////CPUResponse
	        serializer.startTag("", "Response");
	        serializer.text(strCPUResponse);
	        serializer.endTag("", "Response");
	        ////CPUScore
	        serializer.startTag("", "CPUScore");
	        serializer.text(strCPUScore);
	        serializer.endTag("", "CPUScore");
	        
	        serializer.endTag("", "CPUSupported");
	        
	        ////Memory
	        serializer.text("\n");
	        serializer.startTag("", "MemorySupported");
	        ////MemoryResponse
	        serializer.startTag("", "Response");
	        serializer.text(strMemoryResponse);
	        serializer.endTag("", "Response");
	        ////AvailableMemory
	        serializer.startTag("", "AvailableMemory");
	        serializer.text(strMemory);
	        serializer.endTag("", "AvailableMemory");
	        
	        serializer.endTag("", "MemorySupported");
	        
	        serializer.text("\n");
	        
  
	        serializer.endTag("", "SMIsHLSSupportedResponse");
	        serializer.endDocument();
	        strResponse = writer.toString();
	        
	        } 
	 catch (Exception e) {
				 strResponse = "exception in xml: " + e.getMessage();
	      }
	 Log.d(this.logtitle, "API " + MSC_VERSION + " : SMIsHLSSupported - END");

	return strResponse;
}

    /**
     * Returns 0 when /proc/meminfo cannot be read, has no MemTotal line or gives a unit other than
     * kb.
     */
    private long getMemory() {
    	long lMem = 0;
    	try {
            BufferedReader reader = new BufferedReader(new InputStreamReader
                    (new FileInputStream("/proc/meminfo")), 1000);
            String load = reader.readLine();
            while(load != null){
            	// Lower-cased so that "MemTotal" and the "kB" unit match the tests. "memtotal:
            	// 2048000 kb" splits to "  2048000 kb", trims to "2048000 kb", drops the last
            	// three characters " kb", and 2048000 / 1024 gives 2000 MB.
            	load = load.toLowerCase();
            	if(load.contains("memtotal")){
            		
            		String[] toks = load.split(":");
            		if(toks[1].endsWith("kb")){
            			String memTotal = toks[1].trim();
            			Log.d(this.logtitle, "MemTotal: " + memTotal);
            			lMem = Long.parseLong(memTotal.substring(0, memTotal.length() - 3));
            			lMem /= 1024;
                    }
            	    // Stops at the first MemTotal line, whether or not its unit matched.
            	    break;
            	}
            	
                load = reader.readLine();
            }
            reader.close();
    	} 
    	catch (FileNotFoundException e) { e.printStackTrace(); } 
    	catch (IOException e) { e.printStackTrace(); }
    	return lMem;
    }
    
    /**
     * Maps Build.MANUFACTURER, plus Build.MODEL in one case, to a candidate player package, with
     * fallbacks inside some branches. Any other manufacturer keeps "". The final candidate is
     * returned only if it is installed, otherwise "".
     */
    private String getPlayerPackage (Context contextToPlay) {
    	
    	String playerPackageID = "";
    	
    	String devManu = android.os.Build.MANUFACTURER;
    	String devModel = android.os.Build.MODEL;
    	
    	Log.d(this.logtitle, "checking native player...");
    	Log.d(this.logtitle, "device Manufacture : " + devManu);
    	
    	if (devManu.equalsIgnoreCase("motorola")) {
    		playerPackageID = "com.motorola.videoplayer";
    		// Each fallback replaces the candidate only when the one before it is not installed,
    		// so the first installed package in the chain wins.
    		if (! isPackageAvail(playerPackageID, contextToPlay)) playerPackageID = "com.android.gallery3d";
    		if (! isPackageAvail(playerPackageID, contextToPlay)) playerPackageID = "com.google.android.gallery3d";
    		}
    	else if (devManu.equalsIgnoreCase("samsung")) {
    		playerPackageID = "com.sec.android.app.videoplayer";
    		if (! isPackageAvail(playerPackageID, contextToPlay)) playerPackageID = "com.android.sec.gallery3d";
    		}
    	else if (devManu.equalsIgnoreCase("htc")) {
    		playerPackageID = "com.htc.streamplayer";
    	}
    	else if (devManu.equalsIgnoreCase("lge")) {
    		playerPackageID = "com.wise.movie_player";
    	}
    	else if (devManu.equalsIgnoreCase("casio")) {
    		playerPackageID = "com.cooliris.media";
    	}
    	else if (devManu.equalsIgnoreCase("sony ericsson")) {
    		playerPackageID = "com.sonyericsson.gallery";
    		}
    	else if (devManu.equalsIgnoreCase("amazon")) {
    		playerPackageID = "com.cooliris.media";
    		}
    	 else if (devManu.equalsIgnoreCase("unknown") && devModel.equalsIgnoreCase("internet tv")) {
    		playerPackageID = "com.google.tv.mediabrowser";
    	}
    	else if (devManu.equalsIgnoreCase("barnes&noble")) {
    		playerPackageID = "com.bn.nook.gallery";
    	} 
    	
    	if (isPackageAvail(playerPackageID, contextToPlay)) {
    		Log.d(this.logtitle, "PLAYER for device manufacturer is ok: " + playerPackageID);
    		}
    	else {
    		Log.d(this.logtitle, "NO SUPPORTED PLAYER for device manufacturer:" + devManu);
    		playerPackageID = "";
    		}
    	return playerPackageID;
    	}
    
	/**
	 * Deletes the license stored under the file-name id. The rc is returned, but the callers in
	 * acquireRights do not look at it.
	 */
	private int releaseRights(String contentName) {
		String contentid = contentName.substring(contentName.lastIndexOf("/")+1);
		Log.d("------ Activity", "BEFORE calling iprm.deleteLicense contentid : " + contentid);
		int rc = iprmHandle.deleteLicense(contentid);
		if (rc != 0) { Log.d("------ Activity", ">> iprm.deleteLicense BAD with return = " + rc); }
		else { Log.d("------ Activity", ">> iprm.deleteLicense GOOD with return = " + rc);}
			
		return rc;

		}
    
	/**
    *
	* Unregisters from SM
    * 
    * @return 0 if unregistration from SM was OK, -1 otherwise
	*/
	    
	   private int Unregister() 
	   {
		   // Unlike deActivate, reports a failure to the caller by returning -1 instead of only
		   // printing it.
		   try {
			   smHandle.Unregister();
			   } 
		   catch (SecureMediaException e) { e.printStackTrace();
					return -1;
				}
		return 0;
	   }
    
    /**
     * Masks with 0xff so negative bytes print as two digits, and pads values below 16 with '0':
     * {0x0A, (byte)0xFF} becomes "0AFF".
     */
    private static String byteArrayToHexString(byte[] bytes) {
    	StringBuffer sb = new StringBuffer(bytes.length * 2);
    	for (int i = 0; i < bytes.length; i++) {
    		int v = bytes[i] & 0xff;
    		if (v < 16) sb.append('0');
    		sb.append(Integer.toHexString(v));
    		}
    	return sb.toString().toUpperCase();
    	}

    private void getPBLOBfromRemoteM3U8 (final String m3u8url) throws IOException, Exception {
    	// Returns at once; all results come back through strPblob, bEncrypted, getPBLOBException
    	// and the final bGetPblobDone = true, which is set on every way out of the walk loop.
    	new Thread() {
    		String nextUrl = null;
    		
		    public void run() {
			    String keyForHasKeyurl          = "#EXT-X-KEY";
		    	String keyForIsParentManifest   = "#EXT-X-STREAM-INF";
		    	boolean gotoNextUrlFlag = true;
		    	int depth = 0;
		    	nextUrl = m3u8url;
		    	getPBLOBException = 0;
		    	while (gotoNextUrlFlag) {
			    	strPblob = null;
			    	// depth is raised before the check, so at most three manifest levels are
			    	// fetched: the URL given plus two variant hops.
			    	depth++;
			    	if (depth >= 4){
			    		strPblob = null;
			    		Log.d(logtitle, "pBlob NOT found, depth = " + 4);
			    		break;
			    	}
			    	Log.d(logtitle, "getting pBlob from :" + nextUrl);
			        /////////////////////////// GET M3U8 /////////////////////////
			    	boolean bReadOk = false;
			    	byte[] buff = new byte[4096];
			    	int retry_count = 0;
			    	while(!bReadOk ) {
			    		// Up to ten fetch attempts per level, each with 2.5 s connect and read
			    		// timeouts. When the counter passes 9, the walk stops with code 2.
			    		if (retry_count > 9)
			    			break;
			    		retry_count++;
				    	try {
						    HttpURLConnection connection = (HttpURLConnection)(new URL(nextUrl).openConnection());
						    connection.setConnectTimeout(2500);
						    connection.setReadTimeout(2500);
						    connection.connect();
						    int contentLength = connection.getContentLength();
						    Log.d(logtitle, "ContentLength: " + contentLength);
						    BufferedInputStream bis = new BufferedInputStream(connection.getInputStream(), 4096);
						    ByteArrayOutputStream bos = new ByteArrayOutputStream();
						    byte[] chunk = new byte[4096];
						    int n;
						    try {
						    	while ((n = bis.read(chunk, 0, 4096)) != -1) bos.write(chunk, 0, n);
						    } finally {
						    	bis.close();
						    }
						    // The whole body is read into memory, so buff always holds the
						    // complete manifest, whatever the reported content length.
						    buff = bos.toByteArray();
						    bReadOk = true;
				        } catch (MalformedURLException e) {
				        	Log.d(logtitle,"MalformedURLException");
				        	e.printStackTrace();
				        	getPBLOBException = 1;
				        }catch (IOException ioe) {
				        	Log.d(logtitle, "IOException: " + ioe.getMessage());
				        }catch (Exception ioe) {
				        	Log.d(logtitle, "Exception: " + ioe.toString());
				            ioe.printStackTrace();
							getPBLOBException = 1;
				        }
			    	}

			    	if (retry_count > 9)
			    	{
						getPBLOBException = 2;
				    	break;
			    	}
			        //////////////////////////////////////////////////////////////
			    	
					String strM3U8 = new String(buff);
					StringTokenizer tokenM3U8 = new StringTokenizer(strM3U8, "\n");
					while (tokenM3U8.hasMoreElements()) {
						String inputLine = tokenM3U8.nextToken();
						if (inputLine.contains(keyForHasKeyurl)) {
							Log.d(logtitle, "this is manifest file HAS the key uri ");
							bEncrypted = true;
							StringTokenizer token1 = new StringTokenizer(inputLine, "=\",");
							while (token1.hasMoreElements()) {
								String tempToken = token1.nextToken();
								if (tempToken.contains("hlskey?pcw") && token1.hasMoreElements()) {
									strPblob = token1.nextToken();
									Log.d(logtitle, "THE PBLOB.... IS : " + strPblob);
								}
							}
	                        gotoNextUrlFlag = false;
							break;
							}
						else if (inputLine.contains(keyForIsParentManifest) && tokenM3U8.hasMoreElements()) {
							String tempurl = nextUrl;
							
							nextUrl = tokenM3U8.nextToken();
							if ((! nextUrl.contains("http://")) && (! nextUrl.contains("https://")) ) {
								nextUrl = tempurl.substring(0, ((tempurl.lastIndexOf('/') + 1))) + nextUrl; 
							}
							Log.d(logtitle, "JUMPING DEEPER... TO url : " + nextUrl);
							gotoNextUrlFlag = true;
							break;
							}
						}
						
		    	}
		    	// A playlist with neither tag leaves gotoNextUrlFlag true, so the same URL is
		    	// fetched again until the depth limit ends the walk.
		    	bGetPblobDone = true;
			}
		}.start();
	}
    
private RMQueryReportResponseProcessor getRightsFromRM (String keyid1, String appData, String nonce) throws InsufficientPlaybackRightsMSCException {
	// Same query format as acquireRights, but with the full key id from ProtectedControlWordKid in
	// m=.
	String rightsinfoService = "service=RIGHTSINFOINT&ver=1.0&scmd=query&m=" + keyid1 + "&appdata=" + appData + "&nonce=" + nonce;
    	RMQueryReportResponseProcessor respFromSrvr = null;
    try {
		String serviceResp = smHandle.RequestService(rightsinfoService);
		Log.d(this.logtitle, "service RESPONSE : " + serviceResp + "\n");
    	respFromSrvr = new RMQueryReportResponseProcessor (serviceResp);
    	}
    catch (SecureMediaException sme) {
		Log.e(this.logtitle, sme.getMessage());
        bPlay = false;
		throw new InsufficientPlaybackRightsMSCException ("FAILED to get RIGHTS from Server");
		}
	catch (IllegalXMLFormatRMQueryResponse e) {
		e.printStackTrace();
		bPlay = false;
		throw new InsufficientPlaybackRightsMSCException ("FAILED to parse response from server");
		}
	return respFromSrvr;
}
    
/**
 * The streaming counterpart of the VOD checks in acquireRights. It checks rc, 1200 s clock drift,
 * access model 11 and expiry, but deletes no local license and does not save the server time.
 */
private void talkToRMforHlsVod (String keyid1, String appData, String nonce) throws InsufficientPlaybackRightsMSCException, SecurityThreatMSCException, NoAccessRightsMSCException{
    RMQueryReportResponseProcessor respFromSrvr = this.getRightsFromRM(keyid1, appData, nonce);
	long l = (long)((System.currentTimeMillis())/1000);
    if (respFromSrvr.getrc() != 0) {
    	Log.d(this.logtitle, "RETURN CODE rc from xml is NOT 0");
        bPlay = false;
    	throw new InsufficientPlaybackRightsMSCException("FAILED to get RIGHTS from Server");
    }
    
    long servclk = respFromSrvr.getCurrentTime();
    
    long loclclk = System.currentTimeMillis()/1000;
    Log.d(this.logtitle, "SECURITY CHECKING for sys clock... \n servclk : " + servclk + "\n loclclk : " + loclclk);
    if ( Math.abs(servclk - loclclk) > MINS_20 ) {
    	Log.d(this.logtitle, "Throwing SecurityThreatMSCException. local clock time is BEYOND security tolerance.");
        bPlay = false;
    	throw new SecurityThreatMSCException ("LOCAL System time out of sync with servers, BEYOND SECURITY TOLERANCE");
        }
    else {
    	Log.d(this.logtitle, "local clk is WITHIN security tolerance.");
    	}
    
    String appResp = respFromSrvr.getAppResp();	        	
    switch (respFromSrvr.getContentAccessModel()) {
    case 11: // CAM_NO_ACCESS
        Log.d(this.logtitle, "setting for CAM_NO_ACCESS");
        Log.d(this.logtitle, "throwing NoAccessRightsMSCException");
       bPlay = false;
        throw new NoAccessRightsMSCException("NO_ACCESS", appResp);
    default:
    	long expiryTime = respFromSrvr.getExpiryTime();
    	long now = (long)((System.currentTimeMillis())/1000);
        Log.d(this.logtitle, "Checking for content EXPIRY \n       now = " + now + " \nexpiryTime = " + expiryTime);  
        
    	// An expiry of 0 means unlimited, and expiry equal to now counts as expired, the same rule
    	// as acquireRights.
    	if ((expiryTime != 0) && (expiryTime <= now)) {
    		Log.d(this.logtitle, "content rights have EXPIRED");
			bPlay = false;
			Log.d(this.logtitle, "throwing NoAccessRightsMSCException");
			throw new NoAccessRightsMSCException("content rights are EXPIRED", appResp);
			}
    }
}
    
    /**
     * True only when PackageManager returns info for the name. NameNotFoundException means the
     * package is not installed and gives false.
     */
    private boolean isPackageAvail (String strPackage, Context context) {
    	boolean found = true;
    	try {
    		PackageInfo pi = context.getPackageManager().getPackageInfo(strPackage, PackageManager.GET_ACTIVITIES);
    		if (pi != null) {
    			return found;
    			}
    	} 
    	catch(PackageManager.NameNotFoundException e) { return false; }
    	return false;
    }
    
    /**
     * Returns true only when iDID.txt was copied into strDestDir, which already ends with a slash.
     * The copy is skipped when the contents start with either listed prefix or the certificate
     * file exists, and IO errors are swallowed with false returned.
     */
    private boolean CheckAndCopyIDID(String strDestDir) 
	{
		boolean ret = false;
		String strSrcIDID  = Environment.getExternalStorageDirectory().getAbsolutePath() +"/iprm_home/iDID.txt";
		String strDestIDID = strDestDir + "iDID.txt";
		
		File srcIDID = new File(strSrcIDID);
		byte[] bIDID;
		String strIDID;
		
		FileInputStream fis;
		FileOutputStream fos;
		
		if(srcIDID.exists()) {
			int IDIDSize;
			try {
				fis = new FileInputStream(srcIDID);
				IDIDSize = fis.available();
				bIDID = new byte[IDIDSize];
				// A single read of the size reported by available(), and exactly those bytes are
				// written to the destination.
				fis.read(bIDID, 0, IDIDSize);
				fis.close();
				strIDID = new String(bIDID);
				File cert = new File("/sdcard/iprm_home/certificate/GenericDevices_ClassCert_Android.cer");
				if (strIDID.startsWith("01010101010") || strIDID.startsWith("DEFAULT") || cert.exists()) return ret;
				
				File dstIDID = new File(strDestIDID);
				// Deletes an existing destination first, so the external copy replaces it.
				if (dstIDID.exists()) {
					dstIDID.delete();
				}
				fos = new FileOutputStream(dstIDID); 
				fos.write(bIDID, 0, IDIDSize);
				fos.flush();
				fos.close();
				ret = true;
				
				} 
			catch (IOException e1) { }
			}
		return ret;
	}
	    
	/**
	 * Depth first: children go before their directory, because File.delete removes only empty
	 * directories.
	 */
	private void DeleteFile(File file) 
	{
		if(file.exists()){
			if(file.isDirectory()){
				File dirlist[] = file.listFiles();
				for(File dc: dirlist) {
					DeleteFile(dc);
					}
				}
			file.delete();
			}
	}
	
	/**
	 * Check mode returns true when check.dat's first line is exactly "1". Set mode writes "1" only
	 * when the file is absent and returns true if that write worked, and false when the file
	 * already exists.
	 */
	private boolean CheckOrSetCopy(String path, boolean check) 
	{
		boolean ret = false;
		String strCheckFile = path + "check.dat";
		File fCheck = new File(strCheckFile);

		if(check) {
			if(fCheck.exists()) {
				BufferedReader buf;
				try {
					buf = new BufferedReader(new FileReader(strCheckFile));
					if("1".equals(buf.readLine())) {
						ret = true;
					}
					buf.close();
				} catch (IOException e) {}
			}
		} else {
			if(!fCheck.exists()) {
				BufferedWriter buf;
				try {
					buf = new BufferedWriter(new FileWriter(strCheckFile));
					buf.write("1");
					buf.flush();
					buf.close();
					ret = true;
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Plays qualify.mp4 with MediaPlayer on its own thread. Either callback sets bTestDone and
	 * quits the looper, which ends run(); an error also sets bMainProfile false.
	 */
	private class checkMainProfile extends Thread {
		public void run() {
			Context context = activityContext;
	        Context context1 = activityContext;
	        File mscHomeDir = context.getDir("msc_home", Context.MODE_PRIVATE);
	    	String mscHomeAbsPath = mscHomeDir.getAbsolutePath();
	    	
		    String testFilePath = mscHomeAbsPath + "/qualify.mp4";
			Log.d(logtitle, "quilify video path : " + testFilePath);
		    File testFile = new File(testFilePath);
		    try {
			    // Copies the asset into msc_home once. Later runs reuse whatever file is already
			    // there.
			    if (! testFile.exists()) {
			    	Log.d(logtitle, "test movie file does not exist, copying ");
			    	InputStream is = activityContext.getAssets().open("qualify.mp4");
					OutputStream os = new FileOutputStream(testFile);
			    	byte[] data = new byte[is.available()];
			    	is.read(data);
			    	os.write(data);
			    	is.close();
			    	os.close();
			    }
		    } catch (FileNotFoundException e) { e.printStackTrace(); } 
		    catch (IOException e) { e.printStackTrace(); }
		    
		    try {  
		    	// Gives this thread a Looper, so MediaPlayer callbacks are delivered here and
		    	// Looper.loop can block until a callback quits it.
		    	Looper.prepare();
		    	MediaPlayer mp = new MediaPlayer();
		    
		        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.d(logtitle, "mediaPlayer onError--->   what:" + what + "    extra:" + extra);
						bMainProfile = false;
						bTestDone = true;
						mp.release();
						Looper.myLooper().quit();
						return true;
					}
		        });
		        
		        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        	
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d(logtitle, "Completion!");
						bTestDone = true;
						mp.release();
						Looper.myLooper().quit();
					}
				});
		        
		        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						Log.d(logtitle, "onPrepared!");
						mediaPlayer.start();
					}
				});
		        FileInputStream fileInputStream = new FileInputStream(testFilePath);
		        try {
		        	mp.setDataSource(fileInputStream.getFD());
		        	// prepare() is synchronous here. On failure the player is released and the
		        	// exception rethrown to the outer catch, which marks the test failed and done.
		        	mp.prepare();
		        } catch (Exception ex) {
		        	mp.release();
		        	throw ex;
		        } finally {
		        	fileInputStream.close();
		        }
		        mp.start();
		        Looper.loop();
		    }
		    catch (Exception e) {
		    	Log.d(logtitle, "Cannot finish playing, failed, Exception:" + e.getMessage());
				bMainProfile = false;
				bTestDone = true;
		    }
		}		 
	}
	
	/**
	 * Fallback test: plays an external copy of qualify.mp4 in a VideoView inside a 10×10 pixel
	 * dialog at the bottom of the screen, reporting through the same two flags.
	 */
	private class checkMainProfile2 extends Thread {
		public void run() {
		    String testFilePath = Environment.getExternalStorageDirectory().toString() + "/mmi/smtest/";
		    File testFileDirectory = new File(testFilePath);
		    // Creates mmi/smtest on external storage, which is why SMIsVODSupported checks for
		    // mounted, writable storage before starting this thread.
		    testFileDirectory.mkdirs();
		    testFilePath += "qualify.mp4";

			Log.d(logtitle, "quilify video path : " + testFilePath);
		    File testFile = new File(testFilePath);
		    try {
			    if (! testFile.exists()) {
			    	Log.d(logtitle, "test movie file does not exist, copying ");
			    	InputStream is = activityContext.getAssets().open("qualify.mp4");
					OutputStream os = new FileOutputStream(testFile);
			    	byte[] data = new byte[is.available()];
			    	is.read(data);
			    	os.write(data);
			    	is.close();
			    	os.close();
			    }
		    } catch (FileNotFoundException e) { e.printStackTrace(); } 
		    catch (IOException e) { e.printStackTrace(); }
		    
		    // Prepared before any view or dialog is built, because Android dialogs need a Looper
		    // on the creating thread.
		    Looper.prepare();
		    try {  
		    	LinearLayout layout = new LinearLayout(activityContext);
		    	VideoView vw = new VideoView(activityContext);
		    	layout.addView(vw);
		    	final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setCancelable(true);
				final AlertDialog dlg = builder.create();
	    		dlg.show();
	    		dlg.setContentView(layout);
	    		// The window is cut to 10×10 after show() and setContentView, leaving the video
	    		// surface barely visible on screen.
	    		dlg.getWindow().setLayout(10, 10);
	    		dlg.getWindow().setGravity(Gravity.BOTTOM);
	    		
	    		Uri uri = Uri.parse("file://" + testFilePath);
	    		vw.setVideoURI(uri);
	    		
	    		vw.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.d(logtitle, "mediaPlayer onError--->   what:" + what + "    extra:" + extra);
						bMainProfile = false;
						bTestDone = true;
						if (dlg != null) dlg.dismiss();
						Looper.myLooper().quit();
						return true;
					}
		        });
		        
		        vw.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        	
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d(logtitle, "Completion!");
						bTestDone = true;
						if (dlg != null) dlg.dismiss();
						Looper.myLooper().quit();
					}
				});
		        
		        vw.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						Log.d(logtitle, "onPrepared!");
						mediaPlayer.start();
					}
				});
		        vw.requestFocus();
		        vw.start();
		    }
		    catch (Exception e) {
		    	Log.d(logtitle, "Cannot finish playing, failed, Exception:" + e.getMessage());
				bMainProfile = false;
				bTestDone = true;
				// Quits the looper before loop() is entered, so the Looper.loop call after the try
				// returns instead of blocking and the thread ends.
				Looper.myLooper().quit();
		    }
	    	Looper.loop();
		}		 
	}
}
