/*
 * Obtains a DRM license for a media file by combining the device DRM service with a remote license
 * server, and reports each outcome to the caller as a Handler message whose what is 999.
 * getLicense stores the request in fields of the single shared instance and starts a
 * WorkingThread. That thread extracts the DRM header from the media file, has the service build a
 * license challenge, and posts it in an XML request. It then feeds the returned license back to
 * the service and checks that the license is valid. Finally it replies to the caller and tells the
 * server whether the license was stored.
 */
package com.pelvatix.ams.tesla.drm;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.motorola.android.wmdrm.IWmdrmService;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.DRMLicenseXMLHandler;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebFetcher;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MOTDRMManager extends DRMManager {

	/**
	 * Holds the one instance that getMOTDRMManager creates on first use; the private constructor
	 * stops other code from making more.
	 */
	private static MOTDRMManager managerObj;

	/**
	 * These request fields are filled by getLicense and read later by the worker thread while it
	 * builds both server payloads, so they hold the values of the most recent call.
	 */
	private String mProductId = "";
	private String mPurchaseId = "";
	private String mMediaID = "";
	private String mPackageTypeID = "";
	private String mRentalType = "";
	private String mContentName;
	/**
	 * Chooses the subscription or product form of both payloads: contentItemID on one side,
	 * productID and purchaseID on the other.
	 */
	private boolean mSubscription = false;
	private String mContentID = "";

	// request manager to receive the result and pass it to caller
	private Handler mRequestHandler = null;

	/**
	 * The worker started by the latest getLicense call; the manager's setStop reaches only this
	 * thread.
	 */
	private WorkingThread workingThread;

	/**
	 * Taken from the parent DRMManager class, so log lines carry that class's simple name.
	 */
	private final static String CLASSTAG = DRMManager.class.getSimpleName();

	private final MSVAppData mAppData = FVApplication.GetMsvAppData();

	static final String TAG = "MOTOWDRMSERVICE";

	/**
	 * On first use this builds the instance and sets the inherited DRMType to 2; later calls
	 * return the same object unchanged.
	 */
	public static MOTDRMManager getMOTDRMManager() {
		if (managerObj == null) {
			managerObj = new MOTDRMManager();
			managerObj.DRMType = 2;
		}
		return managerObj;
	}

	/**
	 * Fetched once in the constructor; every service call below goes through this reference.
	 */
	IWmdrmService mService = null;

	private MOTDRMManager() {

		mService = FVApplication.GetMsvAppData().getDRMService();

		MsvLog.v(CLASSTAG, "initializing DRM manager");

	}

	@Override
	public boolean isLicenseValid(String mediaFile) {

		// Stays false unless the service answers, so a RemoteException or any other exception
		// yields "not valid" instead of propagating.
		boolean ret = false;

		try
		{
		    ret = mService.isLicenseValid(mediaFile);
		}
		catch (RemoteException rex)
		{
		    String msg = "Remote Exeption : " + rex.getMessage();
		    MsvLog.e(MOTDRMManager.TAG, "Could not check license validity " + msg);

		}
		catch (Exception ex)
		{
		    String msg = "Generic Exeption : " + ex.getMessage();
		    MsvLog.e(MOTDRMManager.TAG, "Could not check license validity " + msg);
		}

		return ret;
	}

	@Override
	public void isLicenseValid(String mediaFile, Handler mHandler) {
		// Runs the same check on the calling thread and posts the answer with what 999: arg1 is 0
		// when valid and 13 otherwise. Only RemoteException is caught here, so other exceptions
		// reach the caller and no message is sent.
		boolean ret = false;

		try {
			ret = mService.isLicenseValid(mediaFile);
		} catch (RemoteException rex) {
			String msg = "EXCEPTION : " + rex.getMessage();
			MsvLog.e(MOTDRMManager.TAG, "Could not check license validity " + msg);
		}

		Message msg = Message.obtain();
		msg.what = 999;

		if (ret) {
			msg.arg1 = 0;
			msg.obj = "License is valid";
		} else {
			msg.arg1 = 13;
			msg.obj = "License is invalid";
		}

		mHandler.sendMessage(msg);
	}

	@Override
	public void getLicense(String contentName, String userId, String domain, String prodId, String transactionId,
			Handler mHandler, String mediaID, String packageTypeID, String rentalType, boolean isSub, String contentID) {

		// Marks the request as pending; getLicenseFromServer resets it to 0 once the server
		// returns result code 0.
		resultCode = 1;
		MsvLog.v(CLASSTAG, ">>>> Fetching License for: " + contentName + " prod=" + prodId
				+ " trans=" + transactionId + " mediaId:" + mediaID + " packageType:" + packageTypeID
				+ "rentalType: " + rentalType);

		mContentName = contentName;
		mProductId = prodId;
		mPurchaseId = transactionId;

		mMediaID = mediaID;
		mPackageTypeID = packageTypeID;
		mRentalType = rentalType;

		mSubscription = isSub;
		mContentID = contentID;

		// Every reply for this request goes to this handler, including those from the worker
		// thread and from its uncaught-exception handler.
		mRequestHandler = mHandler;

		// try to connect to drm service
		if (mService == null) {
			MsvLog.v(TAG, "Janus DRM Service not available...");

			// Reply to sender so they don't hang waiting for response
			Message msg = Message.obtain();
			// Uses the same what 999 and arg1 13 as the worker's local failure replies, so the
			// caller handles both the same way.
			msg.what = 999;
			msg.arg1 = 13;
			msg.obj = "IWmdrmService not available";

			mRequestHandler.sendMessage(msg);
		}

		// When we finish getting the license, we send a message
		// to the handler

		workingThread = new WorkingThread();
		// Clears the stop flag before start, so DRMWorkFlow runs every step unless setStop(true)
		// arrives later.
		workingThread.setStop(false);
		workingThread.start();

	}

	/**
	 * Forwards the flag to the current worker; before any getLicense call it does nothing.
	 */
	public void setStop(boolean bStop) {
		if (workingThread != null) {
			workingThread.setStop(bStop);
		}

	}

	private class WorkingThread extends Thread {

		/**
		 * Checked by DRMWorkFlow before each step; setting it stops only steps that have not
		 * begun, so a service or network call already running still finishes.
		 */
		private boolean bStop;
		/**
		 * Filled by getDRMHeader and required to be non-empty by getLicenseChallenge, whose result
		 * is embedded in the license request.
		 */
		private String mDrmHeader = "";
		private String mLicenseChallenge = "";

		public WorkingThread() {
			// Installed before start, so failures that escape DRMWorkFlow's catch blocks still
			// produce a reply.
			this.setUncaughtExceptionHandler(new ThreadExceptionHandler());
		}

		public void run() {
			DRMWorkFlow();
		}

		public void setStop(boolean bStop) {
			this.bStop = bStop;

		}

		private void DRMWorkFlow() {
			String licdata = null;

			try {
				// The steps run in this order because each one consumes the previous one's output.
				// If bStop turns true partway through, the remaining steps are skipped and no
				// reply is sent unless a step has already thrown.
				if (bStop == false) {
					getDRMHeader();
				}
				if (bStop == false) {
					getLicenseChallenge();
				}
				if (bStop == false) {
					licdata = getLicenseFromServer();
				}
				if (bStop == false) {
					processLicense(licdata);
				}
				if (bStop == false) {
					// if succeed, call back to send message
					handleSucceed();
				}

			} catch (DRMException dex) {
				// A DRMException keeps its own code, for example a nonzero server result code,
				// which reaches the caller unchanged; any other exception is wrapped with code 13.
				handleDRMException(dex);
			} catch (Exception dex) {
				DRMException dex1 = new DRMException("Unknow Exception -- " + dex.toString(), 13);
				handleDRMException(dex1);
			}

			return;
		}

		// Checks the installed license, always reports the result to the
		// caller and updates the server.
		public void handleSucceed() {

			Message msgToDownloadMgr = Message.obtain();
			msgToDownloadMgr.what = 999;
			msgToDownloadMgr.arg1 = 0;
			// kept if the license check itself fails
			msgToDownloadMgr.arg1 = 6;

			boolean isLicenseStored = false;
			try {
				// Checks the same media file the header was read from; true gives arg1 0 and marks
				// the license as stored for the server report.
				final boolean isValid = MOTDRMManager.this.isLicenseValid(mContentName);

				if (isValid == true) {
					msgToDownloadMgr.arg1 = 0;
					isLicenseStored = true;
					MsvLog.e(CLASSTAG, "Success installing license");

				} else {
					msgToDownloadMgr.arg1 = 1;
					MsvLog.e(CLASSTAG, "New license is invalid");
				}
			} catch (Exception e) {

				MsvLog.e(CLASSTAG, "got exception handleSucceed" + e.toString());
			} finally {

				// Sent from finally so the caller gets exactly one reply even if the check throws,
				// and before the report so the caller does not wait on that network call.
				mRequestHandler.sendMessage(msgToDownloadMgr);

				try {
					// http call to the server to report whether the license
					// was stored
					if (mMediaID != null && mPackageTypeID != null) {
						onHttpAfterLicenseInstallation(isLicenseStored);
					}
				} catch (Exception e) {

					MsvLog.e(CLASSTAG, "got exception onHttpAfterLicenseInstallation" + e.toString());
				}
			}
		}

		private void handleDRMException(DRMException dex) {
			Message msg = Message.obtain();
			msg.what = 999;
			msg.arg1 = dex.getArg();
			// The exception text becomes msg.obj, so a rejected request carries the server's own
			// result message.
			msg.obj = dex.getMessage();

			mRequestHandler.sendMessage(msg);
		}

		private void getDRMHeader() throws DRMException {
			try {

				// Reads the header from the media file; a null or empty header is treated as
				// failure because no challenge can be built without it.
				mDrmHeader = mService.extractDRMHeader(mContentName);
				if (mDrmHeader != null) {
					MsvLog.v(TAG, "Drm header length: " + mDrmHeader.length());
				} else {
					MsvLog.v(TAG, "Drm header null");
				}
				if (mDrmHeader == null || mDrmHeader.length() <= 0) {
					throw new DRMException("EXCEPTION :DRM Header is empty!", 13);
				}
				return;

			} catch (DRMException ex1) {
				// Rethrown as is so the generic catch below does not replace its message and code.
				throw ex1;
			} catch (RemoteException ex) {
				throw new DRMException("EXCEPTION :Service error in reading DRMHeader from media file!",
						13);
			} catch (Exception ex) {
				throw new DRMException("EXCEPTION :Unknown error in reading DRMHeader from media file!",
						13);
			}
		}

		private void getLicenseChallenge() throws DRMException {
			try {
				if (mDrmHeader != null && mDrmHeader.length() > 0) {

					// generateLicenseChallenge must run first; getLicenseChallenge then returns
					// the challenge the service built for this header.
					mService.generateLicenseChallenge(mDrmHeader);
					mLicenseChallenge = mService.getLicenseChallenge();

					MsvLog.v(TAG, "mLicenseChallenge length is: " + mLicenseChallenge.length());

					if (mLicenseChallenge == null || mLicenseChallenge.length() <= 0) {
						throw new DRMException("GetLicenseChanllenge failed", 13);
					} else {
						MsvLog.v(TAG, "mLicenseChallenge length is: " + mLicenseChallenge.length());
					}

				} else {
					// Reached when the header step was skipped, for example when stop was set
					// before it ran and cleared before this check, leaving mDrmHeader at its
					// initial "".
					throw new DRMException("EXCEPTION :DRM Header is empty!", 13);
				}

			} catch (DRMException ex1) {
				throw ex1;
			} catch (RemoteException ex) {
				throw new DRMException("EXCEPTION :Service error in preparing challenge for media file!",
						13);
			} catch (Exception ex) {
				throw new DRMException("EXCEPTION :Unknown error in preparing challenge for media file!",
						13);
			}
		}

		private void processLicense(String licdata) throws DRMException {
			try {
				// licdata is passed as is, including null when the server answered with code 0 but
				// sent no license data.
				mService.processLicenseResponse(licdata);

			} catch (RemoteException ex) {
				throw new DRMException("EXCEPTION :service error in processing DRM Lic!", 13);
			} catch (Exception ex) {
				throw new DRMException("EXCEPTION :unknown error in processing DRM Lic!", 13);
			}
		}

		private String getLicenseFromServer() throws DRMException {
			// Fixed to true, so every license request carries isChallengeKey Y.
			boolean isChallengeKey = true;

			StringBuffer postContent = new StringBuffer("");
			String m_URL = null;
			DRMLicenseXMLHandler drmLicXmlHandler = null;
			InputStream response = null;

			String licenseData = null;

			try {
				m_URL = mAppData.getEnv().getUrlDevicesSrv();

				final String userName = mAppData.getUserName();
				final String deviceId = mAppData.getDeviceID();
				final String strDomain = mAppData.getEnv().getDomain();
				final String strTransactionID = mAppData.getEnv().getTransactionID();

				// The same media format is sent in every license request.
				String mediaFormat = "HD2";

				// For a product request the payload reads: GETPRODUCTLICENSE event, User,
				// TransactionInfo, clientInfo holding the challenge, productID, purchaseID,
				// deviceID, isChallengeKey, mediaFormat and eRentalLicenseType. A subscription
				// request uses the GETSUBSCRIPTIONLICENSE event, client_Info and contentItemID
				// instead.
				if (mSubscription) {

					postContent.append("<MSVApp><Event>GETSUBSCRIPTIONLICENSE</Event><tokenID />");

				} else {
					postContent.append("<MSVApp><Event>GETPRODUCTLICENSE</Event><tokenID />");
				}

				postContent.append("<User><strUserID>" + userName + "</strUserID><strDomain>" + strDomain
						+ "</strDomain></User>");
				postContent.append("<TransactionInfo><strTransactionID>" + strTransactionID
						+ "</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>");

				MsvLog.v(CLASSTAG, "Payload length without challenge = " + postContent.length());

				if (mSubscription) {

					postContent.append("<client_Info>" + mLicenseChallenge + "</client_Info>");
				} else {

					postContent.append("<clientInfo>" + mLicenseChallenge + "</clientInfo>");
				}

				MsvLog.v(CLASSTAG, "Payload length without challenge = " + postContent.length());

				if (mSubscription) {
					postContent.append("<contentItemID>" + mContentID + "</contentItemID>");

				} else {
					postContent.append("<productID>" + mProductId + "</productID>");
					MsvLog.v(CLASSTAG, "Payload product ID = " + mPurchaseId);
					postContent.append("<purchaseID>" + mPurchaseId + "</purchaseID>");
				}

				postContent.append("<deviceID>" + deviceId + "</deviceID>");

				if (isChallengeKey) {
					postContent.append("<isChallengeKey>Y</isChallengeKey>");
				} else {
					postContent.append("<isChallengeKey>N</isChallengeKey>");
				}

				postContent.append("<mediaFormat>" + mediaFormat + "</mediaFormat>");

				// A null or empty rental type is sent as DEFAULT, so "" gives
				// <eRentalLicenseType>DEFAULT</eRentalLicenseType>.
				if (mRentalType != null && mRentalType.length() > 0) {

					postContent.append("<eRentalLicenseType>" + mRentalType + "</eRentalLicenseType>");

				} else {
					postContent.append("<eRentalLicenseType>DEFAULT</eRentalLicenseType>");
				}

				postContent.append("</MSVApp>");

				// The whole XML goes as the value of a single form field named strInputXML, posted
				// with 60000 ms connect and socket timeouts.
				final String m_postContentStr = "strInputXML=" + postContent.toString();

				MsvLog.v(CLASSTAG, "MEDIAFORMAT: " + mediaFormat);
				MsvLog.v(CLASSTAG, "URL: " + m_URL);
				MsvLog.v(CLASSTAG, "Post Info: " + m_postContentStr);

				response = sendHttpPostRequest(m_URL, m_postContentStr, 60000, 60000, false, 717);

				// sendHttpPostRequest returns null on any network exception instead of throwing,
				// so null is the only failure signal here.
				if (response == null) {
					throw new DRMException("Network error, cannot connect to license server!",
							13);
				}

				drmLicXmlHandler = new DRMLicenseXMLHandler();

				// isZipped is false because sendHttpPostRequest has already wrapped a gzip-encoded
				// response in a GZIPInputStream.
				parseXmlSax(response, drmLicXmlHandler, false);

				// A missing or non-numeric result code makes parseInt throw NumberFormatException,
				// which is mapped below to code 13; a nonzero code is passed to the caller as arg1
				// with the server's message.
				final int serverResultCode = Integer.parseInt(drmLicXmlHandler.getResultCode());

				if (serverResultCode != 0) {

					MsvLog.e(TAG, "ERROR: " + drmLicXmlHandler.getResultMsg());
					throw new DRMException(drmLicXmlHandler.getResultMsg(), serverResultCode);
				}

				// Set before the license data check, so resultCode reads 0 even when the reply
				// holds no license data and licenseData stays null.
				resultCode = 0; // indicate license OK

				if (drmLicXmlHandler.getLicenseData() != null && drmLicXmlHandler.getLicenseData().length() > 0) {
					MsvLog.v(TAG, "LICENSE RECEIVED : length = " + drmLicXmlHandler.getLicenseData().length());

					// Entities are decoded before the CDATA markers are stripped, so an escaped
					// wrapper is removed too. For example, "&lt;![CDATA[abc]]&gt;" becomes
					// "<![CDATA[abc]]>", then "abc".
					licenseData = drmLicXmlHandler.getLicenseData().replace("&gt;", ">").replace("&lt;", "<")
							.replace("<![CDATA[", "").replace("]]>", "");
				}

			} catch (DRMException ex) {
				// DRMException is caught first so server codes survive, and NumberFormatException
				// before Exception so a bad result code gets its own message.
				throw ex;
			} catch (NumberFormatException ex) {
				throw new DRMException("EXCEPTION :License server returned unknown error code!",
						13);
			} catch (Exception ex) {
				throw new DRMException("EXCEPTION :Problem parsing license data!", 13);
			} finally {
				// Only the extracted string leaves this method, so the stream is closed here
				// whether parsing succeeded or failed.
				if (response != null) {
					try {
						response.close();
					} catch (Exception e) {
						MsvLog.e(TAG, "ERROR: " + e.toString());
					}
				}
			}

			return licenseData;
		}

		private InputStream sendHttpPostRequest(String httpUrl, String httpData, int connTO, int soTO,
				boolean isZipped, int task) {
			InputStream responseHttpPost = null;
			// Set to 300 for an unknown host, 200 for a timeout and 100 for other failures; it
			// appears only in the log line.
			int responseCode = -1;

			WebFetcher webFetcher = new WebFetcher();
			// Every post from this class bypasses the proxy.
			webFetcher.UseProxy(false);

			try {
				final HttpResponse response = webFetcher.HTTPPost(httpUrl, httpData, connTO, soTO, isZipped);

				final Header contentEncoding = response.getFirstHeader("Content-Encoding");

				// The response is decompressed only when the server declares gzip content
				// encoding; otherwise the raw entity stream is returned.
				if ((contentEncoding != null) && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					responseHttpPost = new GZIPInputStream(response.getEntity().getContent());
				} else {
					responseHttpPost = response.getEntity().getContent();
				}

				MsvLog.v("MSV", " MOTOWDRMSERVICE finished http post call");

			} catch (UnknownHostException e) {
				responseCode = 300;
				MsvLog.v("MSV", " " + MOTDRMManager.CLASSTAG + " errorCode:" + responseCode);
			} catch (SocketTimeoutException e) {
				responseCode = 200;
				MsvLog.v("MSV", " " + MOTDRMManager.CLASSTAG + " errorCode:" + responseCode);
			} catch (Exception e) {
				responseCode = 100;
				MsvLog.v("MSV", " " + MOTDRMManager.CLASSTAG + " errorCode:" + responseCode);
			}

			return responseHttpPost;
		}

		private void onHttpAfterLicenseInstallation(boolean isLicenseStored) {

			// The server receives Y or N according to the validity check in handleSucceed.
			String strIsLicenseStored = "Y";

			if (isLicenseStored == false) {
				strIsLicenseStored = "N";
			}

			// we will not handling the error code as the purpose is to update
			// server

			StringBuffer postContent = new StringBuffer("");
			MSVAppData mAppData= FVApplication.GetMsvAppData();
			final String m_URL = mAppData.getEnv().getUrlDevicesSrv();
			final String userName = mAppData.getUserName();
			final String deviceId = mAppData.getDeviceID();
			final String strDomain = mAppData.getEnv().getDomain();
			final String strTransactionID = mAppData.getEnv().getTransactionID();

			// Repeats the User and TransactionInfo blocks of the license request under the
			// SETUSERCATALOGLICENSEDETAILS event. A subscription sends only the content item ID,
			// while a product request sends the product, purchase, media and package type IDs.
			postContent.append("<MSVApp><Event>SETUSERCATALOGLICENSEDETAILS</Event><tokenID />");
			postContent.append("<User><strUserID>" + userName + "</strUserID><strDomain>" + strDomain
					+ "</strDomain></User>");
			postContent.append("<TransactionInfo><strTransactionID>" + strTransactionID
					+ "</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>");
			postContent.append("<CatalogLicenseDetails><deviceID>" + deviceId + "</deviceID>");

			if (mSubscription) {
				postContent.append("<strContentItemID>" + mContentID + "</strContentItemID>");

			} else {

				postContent.append("<productID>" + mProductId + "</productID>");
				postContent.append("<purchaseID>" + mPurchaseId + "</purchaseID>");
				postContent.append("<mediaID>" + mMediaID + "</mediaID>");
				postContent.append("<strPackageTypeID>" + mPackageTypeID + "</strPackageTypeID>");
			}

			if (mRentalType != null && mRentalType.length() > 0) {

				postContent.append("<eRentalLicenseType>" + mRentalType + "</eRentalLicenseType>");

			} else {
				postContent.append("<eRentalLicenseType>DEFAULT</eRentalLicenseType>");
			}

			postContent.append("<strIsLicenseStored>" + strIsLicenseStored + "</strIsLicenseStored>");
			postContent.append("</CatalogLicenseDetails></MSVApp>");

			final String postContentStr = "strInputXML=" + postContent.toString();

			MsvLog.v(CLASSTAG, "SERVER Update: url:" + m_URL);
			MsvLog.v(CLASSTAG, "SERVER Update: postdata:" + postContentStr);

			// The reply is closed without being read, so the server's answer has no effect on the
			// caller.
			InputStream reply = sendHttpPostRequest(m_URL, postContentStr, 60000, 60000, false, 717);
			if (reply != null) {
				try {
					reply.close();
				} catch (Exception e) {
					MsvLog.e(TAG, "ERROR: " + e.toString());
				}
			}

		}

		/**
		 * Parse XML data using SAX
		 */
		public void parseXmlSax(InputStream xmlData, ContentHandler parseHandler, boolean isZipped) throws Exception {

			// A null stream or handler returns without parsing, which leaves the handler's values
			// unset.
			if (xmlData == null) {
				MsvLog.v("MSV", " " + CLASSTAG + " XML is empty");
				return;
			}

			if (parseHandler == null) {
				MsvLog.v("MSV", " " + CLASSTAG + " Hanlder is invalid");
				return;
			}

			try {
				// Get a SAXParser from the SAXPArserFactory
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();

				// do not resolve external entities where the parser allows it
				try {
					// If the parser does not support these features it throws SAXException; that
					// is logged and parsing goes on with the parser's defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException fe) {
					MsvLog.v("MSV", " " + CLASSTAG + " external entity features not supported");
				}

				xr.setContentHandler(parseHandler);

				// Parse the xml
				if (isZipped) {
					xr.parse(new InputSource(new GZIPInputStream(xmlData)));
				} else {
					xr.parse(new InputSource(xmlData));
				}

			} catch (Exception e) {
				// Logged and rethrown, so getLicenseFromServer reports it with code 13 and its
				// parsing message.
				MsvLog.e("MSV", " " + CLASSTAG + " parseXmlSax failed:", e);

				throw e;

			}
		}

		// Inner class, does not need to be called from outside
		private final class DRMException extends Exception {

			private static final long serialVersionUID = 1387848056545851722L;
			/**
			 * Holds the status code that handleDRMException copies into Message.arg1.
			 */
			private int arg1;

			public DRMException(String msg, int arg) {
				super(msg);
				arg1 = arg;
			}

			public int getArg() {
				return arg1;
			}
		}
		
		private class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

			public void uncaughtException(Thread t, Throwable e) {
				// Reached for anything that escapes run, such as an Error or an exception thrown
				// while sending a failure reply.
				String message = "Unknown failure in DRM manager.";
			
		        MsvLog.v(TAG, message);
				
		        Message msg = Message.obtain();
				msg.what = 999;
				// Uses arg1 1, unlike the 13 of the caught failures, so the caller can tell this
				// path apart.
				msg.arg1 = 1;
				msg.obj = message;
				
				if (mRequestHandler != null)
				    mRequestHandler.sendMessage(msg);
				// This resolves to the stop flag of the worker thread.
				setStop(true);
				
			}
		}
	}
	
}
