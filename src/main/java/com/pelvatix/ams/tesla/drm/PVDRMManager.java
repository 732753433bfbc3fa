/*
 * Fetches and checks content licenses through the PVWmdrmClient library, behind a single shared
 * manager. A license check can run inline, by reading a metadata flag through
 * MediaMetadataRetriever, or on a worker thread; a license fetch always runs on a WorkingThread.
 * Requests that arrive while the worker is alive are stored as DRMTask entries in taskQueue, and
 * the worker runs them in order before it exits. A fetch opens a client session, reads the header
 * block from the content file, gets a challenge, posts it as XML to the devices service, installs
 * the returned license, re-checks it and replies to the caller's Handler with a Message whose what
 * is 999. The lock mutableObj keeps a workflow and an inline check from running at once.
 */
package com.pelvatix.ams.tesla.drm;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.pv.PVWmdrmClient;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.DRMLicenseXMLHandler;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebFetcher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PVDRMManager extends DRMManager {

	/**
	 * Log tag built from the parent class's simple name rather than this class's.
	 */
	private static final String CLASSTAG = DRMManager.class.getSimpleName();

	static final String TAG = "PVWDRMSERVICE";

	/**
	 * The single instance handed out by getPVDRMManager, created on its first call.
	 */
	private static PVDRMManager managerObj = null;

	/**
	 * Static switch that picks the metadata key read by isLicenseValid(String); it flips whenever
	 * a read returns null and stays flipped for later calls.
	 */
	private static boolean newGoogleModel = false;

	/**
	 * Holds requests made while workingThread is alive, and also serves as the lock for the
	 * hand-off, so each request is either queued for a live worker or starts a new one.
	 */
	private Vector<DRMTask> taskQueue = null;

	/**
	 * The current worker; a new thread replaces it once the old one has died or, for fetches, has
	 * been marked stopped.
	 */
	private WorkingThread workingThread = null;

	/**
	 * Taken by the inline license check and by DRMWorkFlow, so metadata reads and DRM sessions
	 * guarded by it do not run at the same time.
	 */
	private Object mutableObj = new Object();

	/**
	 * Private, so instances come only from getPVDRMManager.
	 */
	private PVDRMManager() {
		if (taskQueue == null) {
			taskQueue = new Vector<DRMTask>();
		}
		MsvLog.v(CLASSTAG, "create DRM manager");
	}

	/**
	 * Any failure to load the native library is logged and turned into false instead of being
	 * passed to the caller.
	 */
	public static boolean checkPVAPIAvailable() {

		boolean reValue = false;
		try {
			System.loadLibrary("solopvwmdrm_jni");
			reValue = true;
		} catch (SecurityException e) {
			MsvLog.v(CLASSTAG, "Error to load library: " + e);

		} catch (UnsatisfiedLinkError e) {
			MsvLog.v(CLASSTAG, "PV Lib not linked");
		} catch (Exception e) {
			MsvLog.v(CLASSTAG, "Got Exception when check PV api available");
		}
		return reValue;
	}

	/**
	 * DRMType is set to 2 only when the instance is first created.
	 */
	public static PVDRMManager getPVDRMManager() {
		if (managerObj == null) {
			managerObj = new PVDRMManager();
			managerObj.DRMType = 2;
		}
		return managerObj;
	}

	/**
	 * Opens the content and treats the string "true" under the chosen metadata key as a valid
	 * license; any exception counts as invalid. Example: with newGoogleModel false, key 24 returns
	 * null, so the flag becomes true and the loop runs again with key 27, and that second result
	 * ends the loop.
	 */
	@Override
	public synchronized boolean isLicenseValid(final String contentName) {
		boolean reValue = false;
		synchronized (mutableObj) {
			boolean reTry = false;
			do {

				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(contentName);
					String value = null;
					// the metadata key differs between device models; switch and retry once when none is returned
					if (newGoogleModel) {
						value = retriever.extractMetadata(27);
					} else {
						value = retriever.extractMetadata(24);
					}

					// At most one retry per call: on the second pass reTry is already true, so
					// control reaches the else branch and the loop exits. An exception in
					// setDataSource skips this, so it causes no retry.
					if (value == null && !reTry) {
						if (newGoogleModel) {
							newGoogleModel = false;
						} else {
							newGoogleModel = true;
						}
						reTry = true;
					} else {
						reTry = false;
					}
					if ("true".equals(value)) {
						reValue = true;
					}
				} catch (Exception ex) {

					MsvLog.v(CLASSTAG, ">>>> is License Valid got exception ");
				} finally {
					// release runs on every path, so each pass frees its retriever before a
					// possible retry.
					if (retriever != null) {
						try {
							retriever.release();

						} catch (Exception ex) {

							MsvLog.v(CLASSTAG, ">>>> close meta data receiver got exception ");
						}
					}
					retriever = null;
				}
			} while (reTry);
		}
		return reValue;
	}

	/**
	 * The worker delivers the result to mHandler as arg1 0 for a valid license and 1000 otherwise.
	 */
	@Override
	public synchronized void isLicenseValid(final String contentName, final Handler mHandler) {

		if (taskQueue == null) {

			taskQueue = new Vector<DRMTask>();
		}

		synchronized (taskQueue) {
			// Unlike getLicense, this does not check the stop flag, so a live but stopped worker
			// still has the task added to its queue.
			if (workingThread != null && workingThread.isAlive()) {
				DRMTask newTask = this.new DRMTask(contentName, mHandler);
				if (taskQueue == null) {
					taskQueue = new Vector<DRMTask>();
				}
				taskQueue.addElement(newTask);

			} else {

				workingThread = this.new WorkingThread(contentName, mHandler);
				// The stop flag is cleared before start so the first workflow runs all of its
				// steps.
				workingThread.setStop(false);
				workingThread.start();
			}
		}
	}

	/**
	 * Sets the inherited resultCode to 1; only an accepted server reply sets it to 0. The outcome
	 * reaches mHandler as arg1 0 when the license is installed and valid, 1 when the re-check
	 * fails, 6 if the re-check throws, or the code carried by a DRMException.
	 */
	@Override
	public void getLicense(final String contentName, final String userId, final String domain, final String prodId,
			final String transactionId, final Handler mHandler, final String mediaID, final String packageTypeID,
			String rentalType, boolean isSub, String contentID) {
		resultCode = 1;

		MsvLog.v(CLASSTAG, ">>>> Fetching Rights for content : " + contentName + " prod=" + prodId + " trans="
				+ transactionId);

		if (taskQueue == null) {

			taskQueue = new Vector<DRMTask>();
		}

		synchronized (taskQueue) {
			// A stopped worker is given no new fetches; the reference is replaced and a fresh
			// thread started, even while the old thread may still be alive.
			if ((workingThread != null) && (workingThread.isAlive()) && (!workingThread.isStop())) {
				DRMTask newTask = this.new DRMTask(contentName, prodId, transactionId, mHandler, mediaID,
						packageTypeID, rentalType, isSub, contentID);
				if (taskQueue == null) {
					taskQueue = new Vector<DRMTask>();
				}
				taskQueue.addElement(newTask);

			} else {
				workingThread = null;
				workingThread = this.new WorkingThread(contentName, prodId, transactionId, mHandler, mediaID,
						packageTypeID, rentalType, isSub, contentID);
				workingThread.setStop(false);
				workingThread.start();

			}
		}
	}

	/**
	 * GetDRMWorkFlow checks this flag before each step, so a fetch in progress ends after its
	 * current step and sends no reply.
	 */
	public void setStop(boolean bStop) {
		if (workingThread != null) {
			workingThread.setStop(bStop);
		}
	}

	/**
	 * Runs the request passed to its constructor, then keeps taking DRMTask entries from taskQueue
	 * until the queue is empty. Its fields hold the current request; they are overwritten for each
	 * task and cleared by cleanParams, so they only mean something inside one workflow.
	 */
	private class WorkingThread extends Thread {
		private String mContentName;

		private String mProductId;

		private String mPurchaseId;

		private String mRentalType;

		private String mediaID;

		private String packageTypeID;

		private String mContentID;

		private boolean mSubscription;

		private boolean bStop;

		/**
		 * Chooses between CheckDRMWorkFlow and GetDRMWorkFlow in DRMWorkFlow.
		 */
		private int taskType;

		/**
		 * Obtained by queryInterface and released by closeLicense; cleanParams leaves it
		 * untouched.
		 */
		private PVWmdrmClient.PVWmdrmLicenseExtensionInterface drmLic;

		/**
		 * Challenge text set by getLicenseChanllenge and embedded in the server request.
		 */
		private String mLicenseChallenge;

		private PVWmdrmClient pvDrmClient;

		private Handler mRequestHandler = null;

		public WorkingThread(final String contentName, final Handler mHandler) {
			this.taskType = DRMTask.DRMTASK_TYPE_CHECKDRM;
			mContentName = contentName;
			mRequestHandler = mHandler;

		}

		public WorkingThread(final String contentName, final String prodId, final String transactionId,
				final Handler mHandler, String mediaID, String packageTypeID, String rentalType, boolean isSub,
				String contentID) {
			this.taskType = DRMTask.DRMTASK_TYPE_GETDRM;
			mContentName = contentName;
			mProductId = prodId;
			mPurchaseId = transactionId;
			mRequestHandler = mHandler;
			this.mediaID = mediaID;
			this.packageTypeID = packageTypeID;
			mRentalType = rentalType;
			this.mSubscription = isSub;
			this.mContentID = contentID;
		}

		@Override
		public void run() {

			// The first request came through the constructor, not the queue, so it runs before the
			// loop.
			DRMWorkFlow();
			// Cleared so that a failure while loading the next task is not reported to the handler
			// of the request that just finished.
			mRequestHandler = null;
			while (true) {
				// The queue lock is held only while a task is taken off, so callers can add tasks
				// while a workflow runs.
				synchronized (taskQueue) {
					try {
						if (taskQueue == null) {
							cleanParams();
							bStop = true;
							return;
						}
						// An empty queue ends the thread and marks it stopped, which makes the
						// next getLicense start a new thread.
						if (taskQueue.isEmpty()) {
							cleanParams();
							bStop = true;
							return;
						}
						// Tasks are taken from the front, in the order they were added.
						DRMTask task = taskQueue.elementAt(0);
						taskQueue.remove(0);

						this.taskType = task.taskType;
						switch (this.taskType) {
						case DRMTask.DRMTASK_TYPE_GETDRM:
							// The indices must match the order in which the DRMTask constructor
							// adds parameters; index 7 is a boxed Boolean and is unboxed here.
							mContentName = (String) task.taskParams.elementAt(0);
							mProductId = (String) task.taskParams.elementAt(1);
							mPurchaseId = (String) task.taskParams.elementAt(2);
							mRequestHandler = (Handler) task.taskParams.elementAt(3);
							mediaID = (String) task.taskParams.elementAt(4);
							packageTypeID = (String) task.taskParams.elementAt(5);
							mRentalType = (String) task.taskParams.elementAt(6);
							mSubscription = (Boolean) task.taskParams.elementAt(7);
							mContentID = (String) task.taskParams.elementAt(8);
							break;
						case DRMTask.DRMTASK_TYPE_CHECKDRM:
							mContentName = (String) task.taskParams.elementAt(0);
							mRequestHandler = (Handler) task.taskParams.elementAt(1);
							break;
						default:
							throw new DRMException("unknown task", 9000);
						}
					} catch (Exception ex) {
						try {
							if (mRequestHandler != null) {
								Message msgToDownloadMgr = Message.obtain();
								msgToDownloadMgr.what = 999;
								msgToDownloadMgr.arg1 = 13;
								msgToDownloadMgr.obj = ex.getMessage();
								mRequestHandler.sendMessage(msgToDownloadMgr);
							}
						} catch (Exception inEx) {

						} finally {
							cleanParams();
						}
					}
				}

				// A stopped worker still empties the queue, but the tasks it takes are loaded and
				// then dropped without running or replying.
				if (!bStop) {
					DRMWorkFlow();
				}
			}
		}

		public void setStop(boolean bStop) {
			this.bStop = bStop;
		}

		public boolean isStop() {
			return bStop;
		}

		/**
		 * Use to clean the parameter only, do not touch the drm related object in this function
		 */
		private void cleanParams() {
			mLicenseChallenge = null;
			mProductId = null;
			mPurchaseId = null;
			mRentalType = null;
			mContentName = null;
			mediaID = null;
			packageTypeID = null;
			mRequestHandler = null;
			pvDrmClient = null;
			mSubscription = false;
			mContentID = null;
		}

		/**
		 * Runs the chosen workflow while holding mutableObj. handleSucceed calls the outer
		 * isLicenseValid(String), which takes the same lock again on the same thread; Java
		 * monitors allow that.
		 */
		private synchronized void DRMWorkFlow() {
			synchronized (mutableObj) {
				switch (taskType) {
				case DRMTask.DRMTASK_TYPE_CHECKDRM:
					CheckDRMWorkFlow();
					break;
				case DRMTask.DRMTASK_TYPE_GETDRM:
					GetDRMWorkFlow();
					break;
				default:
					// Replies with arg1 13 and no message text when the type is not recognised.
					if (mRequestHandler != null) {
						Message msgToDownloadMgr = Message.obtain();
						msgToDownloadMgr.what = 999;
						msgToDownloadMgr.arg1 = 13;
						mRequestHandler.sendMessage(msgToDownloadMgr);
					}
					cleanParams();
					break;
				}
			}
		}

		/**
		 * Unlike the inline check, this reads only key 24 and neither reads nor changes
		 * newGoogleModel. It reports 0 when the value is "true", and 1000 for any other value, a
		 * null or an exception.
		 */
		private void CheckDRMWorkFlow() {

			int reValue = 1000;

			MediaMetadataRetriever retriever = null;
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(mContentName);
				String value = retriever.extractMetadata(24);
				if ("true".equals(value)) {
					reValue = 0;
				}

			} catch (Exception ex) {

				MsvLog.v(CLASSTAG, ">>>> is License Valid got exception ");
			} finally {
				if (retriever != null) {
					try {
						retriever.release();
					} catch (Exception ex) {
						MsvLog.v(CLASSTAG, ">>>> close meta data receiver got exception ");
					}
				}
				// The reply is sent from finally, so the caller hears back even when setDataSource
				// fails.
				Message msgToDownloadMgr = Message.obtain();
				msgToDownloadMgr.what = 999;
				msgToDownloadMgr.arg1 = reValue;
				mRequestHandler.sendMessage(msgToDownloadMgr);

				cleanParams();

				retriever = null;
			}
		}

		/**
		 * Each step uses state left by the one before (client, session, interface, header,
		 * challenge, license), so the order must stay as it is. Any exception closes the extension
		 * and the client, marks the worker stopped so that queued tasks are skipped, and replies
		 * through handleDRMException. A DRMException keeps its own code and any other exception is
		 * wrapped with 13. cleanParams runs last on every path.
		 */
		private void GetDRMWorkFlow() {
			byte[] mDrmHeader = null;
			byte[] license = null;
			try {
				if (!bStop) {
					getPVDRMClient();
				}
				if (!bStop) {

					connect();
				}
				if (!bStop) {

					queryInterface();
				}
				if (!bStop) {

					openLicenseExtension();
				}
				if (!bStop) {

					mDrmHeader = readWRMheader(mContentName);
				}
				if (!bStop) {

					getLicenseChanllenge(mDrmHeader);
				}
				if (!bStop) {

					license = getLicenseFromServer();
				}
				if (!bStop) {

					addLicense(license);
				}
				if (!bStop) {

					handleSucceed();
				}

			} catch (DRMException e1) {

				MsvLog.v(TAG, e1.getMessage());
				try {
					closeLicense();
				} catch (Exception inEx) {
					MsvLog.v(TAG, "got exception when close the license");
				}
				bStop = true;
				try {

					handleDRMException(e1);

				} catch (Exception e2) {

				}
			} catch (Exception e) {

				MsvLog.v(TAG, e.toString());
				try {
					closeLicense();
				} catch (Exception inEx) {

					MsvLog.v(TAG, "got exception when close the license");

				}
				bStop = true;
				try {

					handleDRMException(new DRMException("Unknow Exception -- " + e.toString(), 13));
				} catch (Exception e2) {

				}
			} finally {
				cleanParams();

			}
		}

		/**
		 * Closes the session first, then re-reads the license through isLicenseValid(String).
		 * reValue becomes 0 if that check passes and 1 if not, and stays 6 only if something in
		 * the try throws. The status update and the reply each have their own guard, so a failed
		 * update does not stop the reply.
		 */
		public void handleSucceed() {
			int reValue = 6;
			boolean installSucceed = false;

			try {
				try {
					closeLicense();
				} catch (Exception inEx) {
					MsvLog.v(TAG, "got exception when close the license");
				}

				if (isLicenseValid(mContentName)) {
					installSucceed = true;
					reValue = 0;
					MsvLog.e(CLASSTAG, "Success installing license");
				} else {
					installSucceed = false;
					reValue = 1;
					MsvLog.e(CLASSTAG, "New license is invalid");
				}
			} catch (Exception e) {
				MsvLog.e(CLASSTAG, "got exception handleSucceed" + e.toString());
			} finally {
				try {
					// The status update is sent only when both mediaID and packageTypeID were
					// given, even for subscriptions, whose body includes neither.
					if (mediaID != null && packageTypeID != null) {
						onHttpAfterLicenseInstallation(installSucceed);
					}
				} catch (Exception e) {
					MsvLog.e(CLASSTAG, "got exception onHttpAfterLicenseInstallation" + e.toString());
				}

				try {
					Message msgToDownloadMgr = Message.obtain();
					msgToDownloadMgr.what = 999;
					msgToDownloadMgr.arg1 = reValue;
					mRequestHandler.sendMessage(msgToDownloadMgr);
				} catch (Exception e) {
					MsvLog.e(CLASSTAG, "got exception when mRequestHandler handle success messsage" + e.toString());
				}
			}
		}

		/**
		 * Sends the exception's code as arg1 and its message as obj; for server errors the code is
		 * the server's own result code.
		 */
		private void handleDRMException(final DRMException inEx) {
			try {

				Message message = Message.obtain();
				message.what = 999;
				message.arg1 = inEx.getArg();
				message.obj = inEx.getMessage();
				mRequestHandler.sendMessage(message);
			} catch (Exception e) {
				MsvLog.e(CLASSTAG, "got exception when listener handle failed messsage" + e.toString());
			}
		}

		/**
		 * Any exception from creating the client, including one from the native layer, becomes a
		 * DRMException with code 13.
		 */
		private int getPVDRMClient() throws DRMException {
			int reValue = 0;
			try {
				pvDrmClient = new PVWmdrmClient();
				if (pvDrmClient != null) {
					return reValue;
				} else {
					throw new DRMException("EXCEPTION :Cannot Create DRM Client, Please check device OS version!",
							13);
				}

			} catch (DRMException dee) {
				throw dee;
			} catch (Exception e) {
				throw new DRMException(
						"EXCEPTION :Cannot find DRM API -- Constructor, Please check device OS version!", 13);
			}

		}

		/**
		 * A non-zero status from Connect counts as failure; like the other steps, every failure
		 * here, whether thrown or returned, ends as a DRMException with code 13.
		 */
		private int connect() throws DRMException {

			try {

				int iResult = pvDrmClient.Connect(false);

				if (iResult != 0) {
					throw new DRMException(
							"EXCEPTION :Cannot create a drm client session, Please check device OS version!", 13);
				}
				MsvLog.v(TAG, "connect done");
				return iResult;
			} catch (DRMException mee) {

				throw mee;
			} catch (Exception e) {

				throw new DRMException("EXCEPTION :Cannot find DRM API -- Connect, Please check device OS version!"
						+ e.toString(), 13);
			}

		}

		/**
		 * Asks the client for the license extension interface by its UUID; the result comes back
		 * in params.ifaceOut and is stored in drmLic for the steps that follow. A null result
		 * fails with code 13.
		 */
		private int queryInterface() throws DRMException {

			int reValue = 0;

			try {
				PVWmdrmClient.queryInterfaceParams params = new PVWmdrmClient.queryInterfaceParams(
						PVWmdrmClient.PVWmdrmLicenseExtensionInterface.PV_WMDRM_LICENSE_EXTENSION_INTERFACE_UUID);
				pvDrmClient.queryInterface(params);

				drmLic = (PVWmdrmClient.PVWmdrmLicenseExtensionInterface) params.ifaceOut;
				if (drmLic == null) {
					throw new DRMException(
							"Could not query interface PV_WMDRM_LICENSE_EXTENSION_INTERFACE_UUID", 13);
				}

				return reValue;
			} catch (DRMException mee) {

				throw mee;
			} catch (Exception e) {

				throw new DRMException(
						"EXCEPTION :Cannot find DRM API -- queryInterface, Please check device OS version!", 13);
			}
		}

		private int openLicenseExtension() throws DRMException {
			try {
				int iResult = drmLic.OpenLicenseExtension();
				if (iResult != 0) {
					throw new DRMException(
							"EXCEPTION :Cannot OpenLicensExtension, Please check device OS version!", 13);
				}
				return iResult;
			} catch (DRMException mee) {

				throw mee;
			} catch (Exception e) {

				throw new DRMException(
						"EXCEPTION :Cannot find DRM API -- OpenLicenseExtension, Please check device OS version!",
						13);
			}
		}

		/**
		 * The extension fills challenge from the header bytes; the text is made with the platform
		 * default charset and kept for getLicenseFromServer. The logging reads pbHeader[0] and
		 * pbHeader[1], so a null header ends in the generic DRMException with code 13.
		 */
		private int getLicenseChanllenge(final byte[] mData) throws DRMException {
			byte[] pbHeader = mData;

			try {
				StringBuffer strUrl = new StringBuffer();
				ByteArrayOutputStream challenge = new ByteArrayOutputStream();

				int iResult = drmLic.GetLicenseChallenge(pbHeader, strUrl, challenge);

				if (iResult != 0) {
					throw new DRMException("GetLicenseChanllenge failed", 13);
				}

				mLicenseChallenge = challenge.toString();
				MsvLog.v(TAG, "length - " + java.lang.Integer.toString(pbHeader.length));
				MsvLog.v(TAG, "First byte - " + java.lang.Integer.toHexString(pbHeader[0]));
				MsvLog.v(TAG, "Second byte - " + java.lang.Integer.toHexString(pbHeader[1]));
				MsvLog.v(TAG, "Challenge is  " + mLicenseChallenge);
				return iResult;
			} catch (DRMException mee) {

				throw mee;
			} catch (Exception e) {

				throw new DRMException(
						"EXCEPTION :Cannot find DRM API -- GetLicenseChallenge, Please check device OS version!",
						13);
			}
		}

		/**
		 * licenseData is null when the server reply carried no license text, and that null reaches
		 * AddLicense here unchanged.
		 */
		private int addLicense(final byte[] mData) throws DRMException {
			byte[] pbLicense = mData;

			try {
				int iResult = drmLic.AddLicense(pbLicense);

				if (iResult != 0) {
					throw new DRMException("addLicense failed", 13);
				}
				return iResult;
			} catch (DRMException mee) {

				throw mee;
			} catch (Exception e) {

				throw new DRMException(
						"EXCEPTION :Cannot find DRM API -- addLicense, Please check device OS version!", 13);
			}
		}

		/**
		 * Closes the extension and then the client, each in its own try, so a failure in the first
		 * still lets the second run. It returns -1 if either call threw and 0 otherwise.
		 */
		private int closeLicense() throws DRMException {
			int iResult = 0;

			try {
				if (drmLic != null) {
					drmLic.CloseLicenseExtension();
				}
			} catch (Exception e) {
				iResult = -1;
			}

			try {
				if (pvDrmClient != null) {
					pvDrmClient.Close();
				}

			} catch (Exception e) {
				iResult = -1;
			}
			return iResult;
		}

		/**
		 * Builds the XML request by joining strings and posts it. Subscriptions use
		 * GETSUBSCRIPTIONLICENSE, client_Info and contentItemID; purchases use GETPRODUCTLICENSE,
		 * clientInfo, productID and purchaseID. The reply is parsed with DRMLicenseXMLHandler, and
		 * a non-zero server result becomes a DRMException that carries that code.
		 */
		private byte[] getLicenseFromServer() throws DRMException {
			StringBuffer postContent = new StringBuffer("");
			byte[] licenseData = null;

			InputStream response = null;

			try {
				MSVAppData mAppData = FVApplication.GetMsvAppData();
				String m_URL = mAppData.getEnv().getUrlDevicesSrv();
				String userName = mAppData.getUserName();
				String deviceId = mAppData.getDeviceID();
				String strDomain = mAppData.getEnv().getDomain();
				String strTransactionID = mAppData.getEnv().getTransactionID();
				String mediaFormat = "HD2";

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
				postContent.append("<isChallengeKey>Y</isChallengeKey>");
				postContent.append("<mediaFormat>" + mediaFormat + "</mediaFormat>");
				if (mRentalType != null && mRentalType.length() > 0) {
					postContent.append("<eRentalLicenseType>" + mRentalType + "</eRentalLicenseType>");
				} else {
					postContent.append("<eRentalLicenseType>DEFAULT</eRentalLicenseType>");

				}
				postContent.append("</MSVApp>");
				// The whole body is sent as a single form field named strInputXML.
				String m_postContentStr = "strInputXML=" + postContent.toString();
				MsvLog.v(CLASSTAG, "MEDIAFORMAT: " + mediaFormat);
				MsvLog.v(CLASSTAG, "URL: " + m_URL);
				MsvLog.v(CLASSTAG, "Post Info: " + m_postContentStr);

				response = sendHttpPostRequest(m_URL, m_postContentStr, 60000, 60000, false, 717);
				if (response == null) {
					throw new DRMException("Network error, cannot connect to license server!", 13);
				}
				DRMLicenseXMLHandler drmLicXmlHandler = new DRMLicenseXMLHandler();

				parseXmlSax(response, drmLicXmlHandler, false);
				// A result code that is missing or not a number raises NumberFormatException,
				// which the catch below reports as code 13.
				int serverResultCode = Integer.parseInt(drmLicXmlHandler.getResultCode());
				if (serverResultCode != 0) {
					MsvLog.e(TAG, "ERROR: " + drmLicXmlHandler.getResultMsg());
					throw new DRMException(drmLicXmlHandler.getResultMsg(), serverResultCode);
				} else {
					// Marks the outer manager's resultCode as success as soon as the server
					// accepts, before the license is installed.
					resultCode = 0;
				}
				/*
				 * Extract the license from server response
				 */
				if (drmLicXmlHandler.getLicenseData() != null && drmLicXmlHandler.getLicenseData().length() > 0) {
					MsvLog.v(TAG, "LICENSE RECEIVED : length = " + drmLicXmlHandler.getLicenseData().length());
					// The license text arrives escaped or wrapped in CDATA, and the markers are
					// removed before conversion to bytes; for example "<![CDATA[abc]]>" becomes
					// "abc".
					licenseData = drmLicXmlHandler.getLicenseData().replace("&gt;", ">").replace("&lt;", "<")
							.replace("<![CDATA[", "").replace("]]>", "").getBytes();
				}
			} catch (DRMException e) {

				throw e;
			} catch (NumberFormatException e) {
				throw new DRMException("EXCEPTION :License server returned unknown error code!", 13);
			} catch (Exception e) {

				throw new DRMException("EXCEPTION :Problem parsing license data!", 13);
			} finally {
				// The response stream is closed on every path, including after a server error
				// code.
				if (response != null) {
					try {
						response.close();
					} catch (Exception e) {
						response = null;
					}
				}
			}

			return licenseData;
		}

		/**
		 * Returns the response body, wrapped in a gzip reader when the server declares
		 * Content-Encoding gzip, or null on any failure, which callers treat as a network error.
		 * Failures are only logged: 300 for an unknown host, 200 for a timeout and 100 for
		 * anything else.
		 */
		private InputStream sendHttpPostRequest(String url, String body, int connectionTimeout, int socketTimeout,
				boolean requestZipped, int taskID) {
			InputStream responseHttpPost = null;

			WebFetcher web = new WebFetcher();
			web.UseProxy(false);
			try {
				HttpResponse response = web.HTTPPost(url, body, connectionTimeout, socketTimeout, requestZipped);

				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					responseHttpPost = new GZIPInputStream(response.getEntity().getContent());
				} else {
					responseHttpPost = response.getEntity().getContent();
				}
				MsvLog.v("MSV", " PVWDRMSERVICE finished http post call");
			} catch (UnknownHostException ex) {
				MsvLog.v("MSV", " " + CLASSTAG + " " + "errorCode:300");

			} catch (SocketTimeoutException ex) {
				MsvLog.v("MSV", " " + CLASSTAG + " " + "errorCode:200");

			} catch (Exception ex) {
				MsvLog.v("MSV", " " + CLASSTAG + " " + "errorCode:100");

			}

			return responseHttpPost;
		}

		/**
		 * Sends an Http Post to the devices service URL to update license installation status.
		 * 
		 * @param installSucceed
		 */
		private void onHttpAfterLicenseInstallation(boolean installSucceed) {
			// The server is told Y or N; the reply body is closed unread, and a failed post is not
			// reported to the caller.
			String strIsLicenseStored = "Y";
			if (!installSucceed) {
				strIsLicenseStored = "N";
			}
			StringBuffer postContent = new StringBuffer("");
			MSVAppData mAppData = FVApplication.GetMsvAppData();
			String m_URL = mAppData.getEnv().getUrlDevicesSrv();
			String userName = mAppData.getUserName();
			String deviceId = mAppData.getDeviceID();
			String strDomain = mAppData.getEnv().getDomain();
			String strTransactionID = mAppData.getEnv().getTransactionID();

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
				postContent.append("<mediaID>" + mediaID + "</mediaID>");
				postContent.append("<strPackageTypeID>" + packageTypeID + "</strPackageTypeID>");
			}
			postContent.append("<strIsLicenseStored>" + strIsLicenseStored + "</strIsLicenseStored>");

			if (mRentalType != null && mRentalType.length() > 0) {
				postContent.append("<eRentalLicenseType>" + mRentalType + "</eRentalLicenseType>");
			} else {
				postContent.append("<eRentalLicenseType>DEFAULT</eRentalLicenseType>");
			}
			postContent.append("</CatalogLicenseDetails></MSVApp>");
			String postContentStr = "strInputXML=" + postContent.toString();
			MsvLog.v(CLASSTAG, "SERVER Update: url:" + m_URL);
			MsvLog.v(CLASSTAG, "SERVER Update: postdata:" + postContentStr);
			InputStream reply = sendHttpPostRequest(m_URL, postContentStr, 60000, 60000, false, 717);
			if (reply != null) {
				try {
					reply.close();
				} catch (Exception e) {
					reply = null;
				}
			}
		}
		
		/**
		 * Returns without parsing when either argument is null. Parse errors are logged and
		 * rethrown, so getLicenseFromServer maps them to its own error.
		 */
		public void parseXmlSax(final InputStream inputStream, final ContentHandler parseHandler, boolean isZipped)
				throws Exception {
			if (inputStream == null) {
				MsvLog.v("MSV", " " + CLASSTAG + " " + "XML is empty");
				return;
			}
			if (parseHandler == null) {
				MsvLog.v("MSV", " " + CLASSTAG + " " + "Hanlder is invalid");
				return;
			}

			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off loading of external entities where the parser supports it; a
					// parser that rejects these features keeps its defaults and parsing goes on.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception featureEx) {
					// parser does not support these features
				}

				xr.setContentHandler(parseHandler);
				if (isZipped) {
					xr.parse(new InputSource(new GZIPInputStream(inputStream)));
				} else {
					xr.parse(new InputSource(inputStream));
				}
			} catch (Exception e) {
				MsvLog.e("MSV", " " + CLASSTAG + " " + "parseXmlSax failed:", e);
				throw e;
			}
		}

		/**
		 * Reads the first number bytes of filename
		 * 
		 * 
		 * @param filename
		 * @return
		 * @throws IOException
		 */
		private byte[] readBytes(String filename, int number) throws IOException {
			// A single read call fills a buffer of exactly number bytes; a shorter file or short
			// read leaves the rest zero, and the whole buffer is returned either way.
			byte[] buffer = new byte[number];

			FileInputStream fileIn = null;
			FileChannel fc = null;

			boolean hasChannelClosed = false;

			try {
				fileIn = new FileInputStream(filename);

				fileIn.read(buffer);
			} catch (IOException e) {
				MsvLog.e(TAG, "Could not open file. " + e.getMessage());
				e.printStackTrace();
				throw e;
			} finally {
				try {
					if (hasChannelClosed) {
						fc.close();
					}
					if (fileIn != null) {
						fileIn.close();
					}
				} catch (Exception ex) {

				}
			}
			return buffer;
		}

		/**
		 * Search the data byte array for the first occurrence of the byte array pattern.
		 */
		private int searchBytePattern(byte[] data, byte[] pattern, int from) {
			// Scans from index from and compares in full only at positions whose byte equals
			// pattern[0]; pattern must not be empty. It returns -1 at the first such position too
			// near the end, because no later position can fit the pattern either. Example: data of
			// length 10, pattern of length 4 and a first-byte match at index 7 leave 3 bytes, so
			// the result is -1.
			int patternLength = pattern.length;
			int totalLength = data.length;
			byte firstByteOfPattern = pattern[0];

			for (int indexOfData = from; indexOfData < totalLength; indexOfData++) {

				if (firstByteOfPattern != data[indexOfData]) {
					// first byte does not match, continue with the next
					continue;
				}
				if ((totalLength - indexOfData) < patternLength) {
					// first byte matches but not enough bytes left, the pattern cannot be found any more
					return -1;
				}
				byte[] subarray = new byte[patternLength];

				System.arraycopy(data, indexOfData, subarray, 0, subarray.length);

				if (Arrays.equals(pattern, subarray)) {
					return indexOfData;
				}
			}

			// Pattern cannot be found
			return -1;
		}

		/**
		 * Reads the WRMheader from filename
		 */
		protected byte[] readWRMheader(String filename) throws DRMException {
			byte[] retValue = null;
			byte[] content = null;
			try {
				// Only the first 10000 bytes are searched, so a header that starts later, or is
				// cut off by this limit, is not found.
				int byteLen = 10000;
				try {
					content = readBytes(filename, byteLen);
					// "<WRMHEADER" in UTF-16LE
					byte[] TAG_OPEN = { 0x3c, 0x00, 0x57, 0x00, 0x52, 0x00, 0x4d, 0x00, 0x48, 0x00, 0x45, 0x00, 0x41, 0x00, 0x44,
							0x00, 0x45, 0x00, 0x52, 0x00 };

					// "/WRMHEADER>" in UTF-16LE
					byte[] TAG_CLOSE = { 0x2f, 0x00, 0x57, 0x00, 0x52, 0x00, 0x4d, 0x00, 0x48, 0x00, 0x45, 0x00, 0x41, 0x00, 0x44,
							0x00, 0x45, 0x00, 0x52, 0x00, 0x3e, 0x00 };

					// Figure out where WRMHEADER starts
					int startIndex = searchBytePattern(content, TAG_OPEN, 0);

					// And also need to find out where ends
					int endIndex = searchBytePattern(content, TAG_CLOSE, 0);

					// Returns null when a tag is missing or the close tag comes before the open
					// tag.
					if (startIndex < 0 || endIndex < startIndex) {
						return retValue;
					}
					// Spans from the open tag through the end of the close tag; for example, start
					// 100, end 900 and the 22-byte close tag give 900 + 22 - 100 = 822 bytes.
					retValue = new byte[endIndex + TAG_CLOSE.length - startIndex];
					System.arraycopy(content, startIndex, retValue, 0, retValue.length);

				} catch (IOException e) {
					MsvLog.e(TAG, "IOException " + e.getMessage());
					e.printStackTrace();
					throw new DRMException("readWRMheader error --" + e.getMessage(), 13);
				}
			} finally {
				content = null;
			}
			return retValue;
		}

		/**
		 * Carries a status code with its message; the code becomes arg1 of the reply Message.
		 */
		private final class DRMException extends Exception {

			private static final long serialVersionUID = 1387848056545851722L;

			public DRMException(final String msg, final int arg) {
				super(msg);
				this.arg1 = arg;
			}

			public int getArg() {
				return arg1;
			}

			private int arg1;
		}
	}

	/**
	 * Stores a queued request: taskType picks the workflow, and taskParams holds the arguments by
	 * position, which run reads back with the same indices.
	 */
	private class DRMTask {

		static final int DRMTASK_TYPE_GETDRM = 0x10;

		static final int DRMTASK_TYPE_CHECKDRM = 0x100;

		int taskType;

		Vector<Object> taskParams;

		public DRMTask(final String contentName, final String prodId, final String transactionId, final Handler mHandler,
				String mediaID, String packageTypeID, String rentalType, boolean isSub, String contentID) {
			this.taskType = DRMTask.DRMTASK_TYPE_GETDRM;
			this.taskParams = new Vector<Object>();
			this.taskParams.addElement(contentName);
			this.taskParams.addElement(prodId);
			this.taskParams.addElement(transactionId);
			this.taskParams.addElement(mHandler);
			this.taskParams.addElement(mediaID);
			this.taskParams.addElement(packageTypeID);
			this.taskParams.addElement(rentalType);
			this.taskParams.add(isSub);
			this.taskParams.add(contentID);
		}
		

		public DRMTask(final String contentName, final Handler mHandler) {
			this.taskType = DRMTask.DRMTASK_TYPE_CHECKDRM;
			this.taskParams = new Vector<Object>();
			this.taskParams.addElement(contentName);
			this.taskParams.addElement(mHandler);
		}
	}
}
