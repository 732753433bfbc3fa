/*
 * Wraps a secure-media DRM client as a process-wide singleton for device checks, registration,
 * rights acquisition, rights lookup, local playback, HLS streaming and deactivation. Registration
 * and licence acquisition run on a private one-thread executor, so they complete in submission
 * order and report back through an Android Handler message whose arg1 holds a numeric outcome
 * code. Streaming starts a player activity and then calls the client on a separate thread,
 * reporting success through the stored stream handler and failure through a local broadcast. The
 * numeric codes produced by every path feed two lookup tables, one for user-facing text and one
 * for analytics and logs.
 */
package com.pelvatix.ams.tesla.drm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;

import com.garnera.secure.client.MotorolaSecureClient;
import com.garnera.secure.client.RightsInfo;
import com.garnera.secure.client.exceptions.CommunicationFailureMSCException;
import com.garnera.secure.client.exceptions.ContentFormatNotSupportedMSCException;
import com.garnera.secure.client.exceptions.DetectedRootedDeviceMSCException;
import com.garnera.secure.client.exceptions.FailureMSCException;
import com.garnera.secure.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.garnera.secure.client.exceptions.InsufficientRightsMSCException;
import com.garnera.secure.client.exceptions.InvalidRegistrationMSCException;
import com.garnera.secure.client.exceptions.LocalPersistentRightsNotFoundMSCException;
import com.garnera.secure.client.exceptions.NoAccessRightsMSCException;
import com.garnera.secure.client.exceptions.PlayerNotFoundMSCException;
import com.garnera.secure.client.exceptions.SDCARDNotMountedMSCException;
import com.garnera.secure.client.exceptions.SecurityThreatMSCException;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.service.streaming.StreamingItem;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.telvinex.player.Player;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Singleton DRM manager; the instance lives in the inherited static field smDRMMgr, so all callers
 * share one client, one executor and the per-request fields written by getSMDRMLicense and
 * playStream.
 */
public class SMDRMManager extends DRMManager {
	private final static String CLASSTAG = SMDRMManager.class.getSimpleName();
	private final static String TAG = "SMDRMSERVICE";
	/**
	 * Stays null if construction fails; registration, playback and deactivation then report their
	 * "uninitialized" codes, while the root check and the streaming thread create it lazily.
	 */
	private MotorolaSecureClient motoSecureClient = null;
	/**
	 * One worker thread, so a licence request queued behind a registration waits for the
	 * registration to finish.
	 */
	private ExecutorService taskExecutor = null;
	/**
	 * Tri-state root result; Uknown covers both "not checked yet" and "check threw something other
	 * than the rooted-device exception".
	 */
	private enum RootedMode {
		False, Uknown, True
	};

	/**
	 * Cached result of checkIfDeviceIsRooted; only True is sticky, False and Uknown are recomputed
	 * on the next check.
	 */
	private RootedMode isRooted = RootedMode.Uknown;
	private final MSVAppData mAppData = FVApplication.GetMsvAppData();
	/**
	 * Set by playStream and read later by the streaming thread in playVideo, so a newer playStream
	 * call redirects the success message of an earlier stream still in progress.
	 */
	private Handler streamHandler;
	private Message streamSuccessMessage;

	private String mContentName;
	private FutureTask<Object> futureTask;
	/**
	 * Static but assigned only in the constructor; until an instance exists, string concatenation
	 * renders it as the text null in every logging string.
	 */
	private static String LoggingStingPrefix;

	/**
	 * Private; instances come only from getSMDRMManagerInstance. A client construction failure is
	 * only logged, leaving the client null rather than failing the singleton.
	 */
	private SMDRMManager(Context mCurActivity) {
		taskExecutor = Executors.newFixedThreadPool(1);
		try {
			if (motoSecureClient == null)
				motoSecureClient = new MotorolaSecureClient(mCurActivity);
		} catch (Exception ex) {
			MsvLog.e(CLASSTAG, "Excepion :: " + ex.getMessage());
		}
		// Device ID prefix added to every string returned by getErrorMsgStrForLogging, so
		// analytics events can be tied to the device.
		LoggingStingPrefix = "ID: " + mAppData.getDeviceID() + " ";

	}

	/**
	 * Re-runs the integrity check unless a rooted result is already cached; returns true only for
	 * True, so an Uknown result (check failed for another reason) reads as not rooted here.
	 */
	public boolean getDeviceRootedMode(Context mCurActivity) {

		checkIfDeviceIsRooted(mCurActivity);
		if (isRooted == RootedMode.False) {
			return false;
		} else {

			if (isRooted == RootedMode.True) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Stricter than getDeviceRootedMode: only a confirmed False counts as available, so Uknown
	 * makes DRM unavailable while also reporting the device as not rooted.
	 */
	public boolean isSecurieMediaDRMAvailable(Context mCurActivity) {
		checkIfDeviceIsRooted(mCurActivity);
		if (isRooted == RootedMode.False) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The client signals a rooted device by throwing DetectedRootedDeviceMSCException from
	 * checkDeviceIntegrity; a normal return means not rooted, and any other exception leaves the
	 * state Uknown so a later call tries again.
	 */
	private RootedMode checkIfDeviceIsRooted(Context mCurActivity) {
		// Short-circuit once rooted; the device is never re-checked back to False during this
		// process.
		if (isRooted == RootedMode.True) {
			return isRooted;
		}
		try {

			if (motoSecureClient == null) {
				motoSecureClient = new MotorolaSecureClient(mCurActivity);

			}
			// Must complete before isRooted becomes False; if it throws, the assignment on the
			// next line is skipped and the catch blocks decide the state.
			motoSecureClient.checkDeviceIntegrity();
			isRooted = RootedMode.False;
		} catch (DetectedRootedDeviceMSCException rootedDevExp) {
			// If exception is thrown, then it means that the device is rooted.
			MsvLog.d(CLASSTAG, rootedDevExp.getMessage());
			isRooted = RootedMode.True;
		} catch (Exception ex) {
			MsvLog.d(CLASSTAG, ex.getMessage());
			isRooted = RootedMode.Uknown;
		}

		return isRooted;

	}

	/**
	 * Lazy, unsynchronized creation on first call; later calls ignore the Context they pass and
	 * reuse the first instance and its client.
	 */
	public static SMDRMManager getSMDRMManagerInstance(Context mContext) {
		if (smDRMMgr == null) {
			smDRMMgr = new SMDRMManager(mContext);
			smDRMMgr.DRMType = 1;
		}
		return (SMDRMManager) smDRMMgr;
	}

	/**
	 * Registers the device asynchronously and returns the queued task so the caller can wait on or
	 * cancel it; the result arrives as a Message with what 19 and arg1 20 on success or 21, 22,
	 * 23, 24 or 26 on failure, plus a status string in obj.
	 */
	public FutureTask<Object> registerDevice(Handler handler) {

		// The request body is the user id and domain from the profile; the device ID plus a colon
		// is prefixed to it at call time.
		String reqXML = String
				.format("<user><id>%s</id><domain>%s</domain></user>",
						mAppData.getMsvProfile().getUserId(), mAppData
								.getMsvProfile().getDomain());
		// Final so the anonymous Runnable can fill in arg1 and obj before sending it.
		final Message msg = Message.obtain();
		msg.what = 19;

		// Also stored in the shared futureTask field, which each registration or licence call
		// overwrites.
		futureTask = new FutureTask<Object>(new Runnable() {
			public void run() {
				boolean bSuccess = false;
				try {
					if (motoSecureClient != null) {
						String sdkver = motoSecureClient
								.register(
										Environments.SECURE_MEDIA_SERVER_URL,
										mAppData.getDeviceID() + ":" + reqXML,
										true);
						bSuccess = true;
						MsvLog.d(CLASSTAG, "SM SDK VERSION ::" + sdkver);
					} else {
						msg.arg1 = 26;
					}
				} catch (CommunicationFailureMSCException cfmscex) {
					MsvLog.e(CLASSTAG,
							"registerDevice caught CommunicationFailureMSCException \n\n\n");
					msg.arg1 = 21;
				} catch (DetectedRootedDeviceMSCException drdmscex) {
					MsvLog.e(CLASSTAG,
							"registerDevice caught DetectedRootedDeviceMSCException \n\n\n");
					msg.arg1 = 22;
				} catch (MalformedURLException mfurlex) {
					MsvLog.e(CLASSTAG,
							"registerDevice caught MalformedURLException \n\n\n");
					msg.arg1 = 23;
				} catch (FailureMSCException fmscex) {
					MsvLog.e(CLASSTAG,
							"registerDevice caught FailureMSCException \n\n\n");
					msg.arg1 = 24;
				} catch (Exception e) {
					MsvLog.e(CLASSTAG,
							"registerDevice caught general Exception "
									+ e.getMessage() + "\n\n");
					msg.arg1 = 26;
				}

				String errMsg = "";
				// bSuccess is set only after register returns, so every caught exception falls to
				// the failure branch with the arg1 picked by its catch; a null client gives 26
				// without any call.
				if (bSuccess) {
					msg.arg1 = 20;

					errMsg = "DEVICE REGISTRATION SUCCESS";
					msg.obj = errMsg;

					AnalyticsReceiver.getInstance(FVApplication.getAppContext())
							.trackEvent(CLASSTAG,
									MSVEvents.SM_DEVICE_REGISTRATION_SUCCESS,
									getErrorMsgStrForLogging(msg.arg1));

				} else {
					errMsg = "DEVICE REGISTRATION FAILED";
					msg.obj = errMsg;

					AnalyticsReceiver.getInstance(FVApplication.getAppContext())
							.trackEvent(CLASSTAG,
									MSVEvents.SM_DEVICE_REGISTRATION_ERROR,
									getErrorMsgStrForLogging(msg.arg1));

				}
				// sendMessage queues the message to the handler's own looper, so the caller's
				// handleMessage runs on that thread, not on the executor thread.
				if (handler != null)
					handler.sendMessage(msg);
			}
		}, null);
		// Returns immediately; with a single worker thread, this job waits for any earlier queued
		// registration or licence job.
		taskExecutor.submit(futureTask);
		return futureTask;
	}

	/**
	 * Queues getSMDRMLicense on the single executor and returns without a result; the outcome
	 * reaches the caller only through the handler message.
	 */
	@Override
	public void getLicense(final String contentName, final String userId,
			final String domain, final String prodId,
			final String transactionId, final Handler handler,
			final String mediaID, final String packageTypeID,
			final String rentalType, final boolean isSub,
			final String contentID) {

		futureTask = new FutureTask<Object>(new Runnable() {
			public void run() {
				getSMDRMLicense(contentName, userId, domain, prodId,
						transactionId, handler, mediaID, packageTypeID,
						rentalType, isSub, contentID);
			}
		}, null);
		taskExecutor.submit(futureTask);

	}

	/**
	 * Acquires rights for one content item unless valid rights already exist locally, then sends a
	 * Message with what 999 and arg1 0 on success or an error code; obj carries the status or
	 * error text. Runs on the executor thread.
	 */
	private void getSMDRMLicense(String contentName, String userId,
			String domain, String prodId, String transactionId, Handler handler,
			String mediaID, String packageTypeID, String rentalType,
			boolean isSub, String contentID) {
		MsvLog.v(CLASSTAG, "Acquiring Rights for content :: " + contentName);
		mContentName = contentName;
		String appData;
		final Message msg = Message.obtain();
		msg.what = 999;
		msg.arg1 = 2;

		mContentName = contentName;
		// User id and domain come from the stored profile, not from the userId and domain
		// arguments, which are not used here.
		mUserId = mAppData.getMsvProfile().getUserId();
		mDomain = mAppData.getMsvProfile().getDomain();
		mProductId = prodId;
		mPurchaseId = transactionId;
		mMediaID = mediaID;
		mPackageTypeID = packageTypeID;
		mRentalType = rentalType;
		mIsSub = isSub;
		mContentId = contentID;
		String errMsg = "Get Licnese Exception: ";
		String response = "";
		String reqSubXML = "<MSVApp>"
				+ "<user>%s</user>"
				+ "<domain>%s</domain>"
				+ "<accessPoint>%s</accessPoint>"
				+ "<OfferType>SUB</OfferType>"
				+ "<contentItemID>%s</contentItemID>"
				+ "<deviceID>%s</deviceID>"
				+ "<format>SMSD</format>"
				+ "</MSVApp>";

		String reqXML = "<MSVApp>" + "<user>%s</user>" + "<domain>%s</domain>"
				+ "<accessPoint>%s</accessPoint>" + "<prodID>%s</prodID>"
				+ "<purchaseID>%s</purchaseID>" + "<deviceID>%s</deviceID>"
				+ "<format>SMSD</format>" + "<rentType>%s</rentType>"
				+ "</MSVApp>";

		// Subscription requests identify content by contentItemID, while purchases send product
		// and purchase ids plus the rental type; both use the access point from UrlComposer and
		// the SMSD format.
		if (mIsSub) {
			appData = String.format(reqSubXML, mUserId, mDomain,
					UrlComposer.sm_accesspoint, mContentId,
					mAppData.getDeviceID(), mRentalType);
		} else {
			appData = String.format(reqXML, mUserId, mDomain,
					UrlComposer.sm_accesspoint, mProductId, mPurchaseId,
					mAppData.getDeviceID(), mRentalType);
		}

		try {
			MsvLog.i(CLASSTAG, "SECUREMEDiA :: AppData = " + appData);

			// isLicenseValid is true whenever stored rights info exists, so in that case no
			// network call is made and response stays empty.
			if (isLicenseValid(contentName) == false) {
				response = motoSecureClient.acquireRights(mContentName,
						URLEncoder.encode(appData), true);
			} else {
				MsvLog.i(CLASSTAG,
						"SECUREMEDiA VALID LICENSE ALREADY EXISTS:: ContentName = "
								+ contentName);
			}

			// Reached both after a successful acquireRights and when a valid licence already
			// existed, so both are reported as success and both trigger
			// onHttpAfterLicenseInstallation(true).
			msg.arg1 = 0;
			errMsg = "acquireRights Success";
			// Successfully called acquireRights
			MsvLog.v(CLASSTAG, ">>>> SM acquireRight succeess :: " + response);
			onHttpAfterLicenseInstallation(true);
		} catch (FileNotFoundException fnfmscex) {
			errMsg += fnfmscex.getMessage();
			msg.arg1 = 2;
		} catch (ContentFormatNotSupportedMSCException cfnsmscex) {
			errMsg += cfnsmscex.getMessage();
			msg.arg1 = 3;
		} catch (DetectedRootedDeviceMSCException drdmscex) {
			errMsg += drdmscex.getMessage();
			msg.arg1 = 4;
		} catch (InsufficientRightsMSCException insrigtsex) {
			errMsg += insrigtsex.getMessage();
			msg.arg1 = 5;
		} catch (CommunicationFailureMSCException cfmscex) {
			errMsg += cfmscex.getMessage();
			msg.arg1 = 6;
		} catch (InvalidRegistrationMSCException invRegExp) {
			errMsg += invRegExp.getMessage();
			msg.arg1 = 7;
		} catch (FailureMSCException fmscexp) {
			errMsg += fmscexp.getMessage();
			msg.arg1 = 8;
		} catch (SDCARDNotMountedMSCException sdcardnomountex) {
			errMsg += sdcardnomountex.getMessage();
			msg.arg1 = 9;
		} catch (NoAccessRightsMSCException noAccRightsException) {
			// The server's application response supplies the code. For example "2040-..." gives
			// 2040, while a response without a usable leading number gives -1, which is mapped to
			// 10 below.
			response = noAccRightsException.getAppResp();
			errMsg += response;
			int msvcode = getMSVErrorCodefromAppResponse(response);
			if (msvcode <= 0) {
				// UNKNOWN MSV ERROR
				msvcode = 10;
			}
			msg.arg1 = msvcode;
		} catch (SecurityThreatMSCException sre) {
			errMsg += sre.getMessage();
			msg.arg1 = 11;
		} catch (Exception e) {
			errMsg += e.getMessage();
			msg.arg1 = 13;
		}

		msg.obj = errMsg;

		// Any non-zero arg1 is logged and tracked as an acquire-rights error; 0 is tracked as
		// success, and getErrorMsgStrForLogging maps it to SUCCESS.
		if (msg.arg1 != 0) {
			MsvLog.e(CLASSTAG, "Get License Error code:: " + msg.arg1
					+ " error msg" + errMsg);
			AnalyticsReceiver.getInstance(FVApplication.getAppContext())
					.trackEvent(
							CLASSTAG,
							MSVEvents.ACQUIRE_RIGHTS_ERROR,
							contentName
									+ getErrorMsgStrForLogging(msg.arg1));
		} else {
			MsvLog.e(CLASSTAG, "Get License Success:: " + msg.arg1);
			AnalyticsReceiver.getInstance(FVApplication.getAppContext())
					.trackEvent(
							CLASSTAG,
							MSVEvents.ACQUIRE_RIGHTS_SUCCESS,
							contentName
									+ getErrorMsgStrForLogging(msg.arg1));
		}

		// A null handler is allowed; the result is then only logged and tracked.
		if (handler != null)
			handler.sendMessage(msg);

	}

	/**
	 * Parses the integer before the first dash of a server response. For example "2052-restricted"
	 * yields 2052. No dash, a non-numeric prefix, a value of zero or below, or a null response
	 * (its exception is caught) all yield -1.
	 */
	private int getMSVErrorCodefromAppResponse(String appres) {
		int code = -1;
		try {
			int dashIndex = appres.indexOf("-");
			if (dashIndex >= 0) {
				int rcode = Integer.parseInt(appres.substring(0, dashIndex));
				if (rcode > 0)
					code = rcode;
			}
		} catch (Exception ex) {
			code = -1;
		}
		return code;
	}

	/**
	 * Prepares and launches HLS streaming and returns at once: 40 means the player was started and
	 * the stream call handed to a background thread, not that playback succeeded; 50 means no
	 * client; 60 means an exception while preparing. The actual stream outcome is reported later
	 * by playVideo.
	 */
	public int playStream(Context mCurActivity, StreamingItem item,
			String contentURL, long startTime, Handler handler) {

		mContentName = item.contentName;
		mUserId = mAppData.getMsvProfile().getUserId();
		mDomain = mAppData.getMsvProfile().getDomain();
		mContentId = item.contentID;

		mProductId = item.mProductId;
		mPurchaseId = item.mTransId;
		mMediaID = item.mMediaID;
		mPackageTypeID = item.mPackageTypeID;
		mRentalType = item.mRentalType;
		mIsSub = item.mIsSub;
		mContentId = item.contentID;
		boolean vodFlag = true;
		String deviceId = item.deviceID;

		String rentalType = item.mRentalType;
		streamHandler = handler;

		int playresult;
		try {
			String reqXML = "<MSVApp>"
					+ "<user>%s</user>"
					+ "<domain>%s</domain>"
					+ "<accessPoint>AND001</accessPoint>"
					+ "<prodID>%s</prodID>"
					+ "<purchaseID>%s</purchaseID>"
					+ "<deviceID>%s</deviceID>"
					+ "<format>HLS_SM_SD</format>"
					+ "<rentType>%s</rentType>"
					+ "</MSVApp>";
			String reqSubXML = "<MSVApp>" + "<user>%s</user>"
					+ "<domain>%s</domain>"
					+ "<accessPoint>AND001</accessPoint>"
					+ "<contentItemID>%s</contentItemID>"
					+ "<deviceID>%s</deviceID>"
					+ "<OfferType>SUB</OfferType>"
					+ "<format>HLS_SM_SD</format>"
					+ "</MSVApp>";

			String appData = "";
			// Sends an explicit-package service intent asking the app's media manager to pause
			// audio before video starts.
			mCurActivity.startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_pause").setPackage(mCurActivity.getPackageName()));

			if (mIsSub) {
				appData = String.format(reqSubXML, mUserId, mDomain, mContentId,
						deviceId);
			} else {
				appData = String.format(reqXML, mUserId, mDomain, mProductId,
						mPurchaseId, deviceId, rentalType);
			}

			MsvLog.d(CLASSTAG,
					"Invoking PlayStream() of Secure Media :: Content = "
							+ appData);

			// Context must be an Activity; otherwise the cast throws, the catch below turns it
			// into 60. The passed startTime is forwarded as nptValue, while playVideo's int
			// startTime argument is fixed at 0 and only logged.
			if (motoSecureClient != null) {
				playVideo(((Activity) mCurActivity), contentURL,
						0, appData, vodFlag, startTime, mContentName);
				playresult = 40;
			} else {
				playresult = 50;
			}
		} catch (Exception e) {
			MsvLog.v(CLASSTAG, "General Exception :: play()::" + e.getMessage());
			playresult = 60;
		}
		// Only the failure codes 50 and 60 are tracked here; the success event for code 40 is
		// tracked by the streaming thread once playStream returns.
		if (playresult != 40) {
			if (playresult == 50) {
				AnalyticsReceiver
						.getInstance(FVApplication.getAppContext())
						.trackEvent(
								CLASSTAG,
								MSVEvents.STREAMING_ERROR,
								mContentName
										+ " "
										+ getErrorMsgStrForLogging(playresult));

			} else if (playresult == 60) {
				AnalyticsReceiver
						.getInstance(FVApplication.getAppContext())
						.trackEvent(
								CLASSTAG,
								MSVEvents.STREAMING_ERROR,
								mContentName
										+ " "
										+ getErrorMsgStrForLogging(playresult));
			}

		}
		return playresult;
	}

	/**
	 * Plays downloaded protected content through the client synchronously and returns 30 on
	 * success, 31 when no client exists, or 32 to 37 for the caught exception types; every outcome
	 * is tracked as a playback success or error event.
	 */
	public int play(String contentName, Context mCurActivity) {
		mContentName = contentName;
		int playresult;
		try {
			mCurActivity.startService(new Intent("com.pelvatix.flexview.mediamanager.action_audio_pause").setPackage(mCurActivity.getPackageName()));

			MsvLog.d(CLASSTAG,
					"Invoking Play() of Secure Media :: Content = "
							+ mContentName);

			// Unlike the root check, this path does not create a missing client and reports 31
			// instead.
			if (motoSecureClient != null) {
				motoSecureClient.play(mContentName, mCurActivity);
				playresult = 30;
			} else {
				playresult = 31;
			}
		} catch (IOException iexp) {
			MsvLog.v(CLASSTAG, "IOException :: play()::" + iexp.getMessage());
			playresult = 32;
		} catch (InsufficientPlaybackRightsMSCException ipmscexp) {
			MsvLog.v(CLASSTAG,
					"InsufficientPlaybackRightsMSCException :: play()::"
							+ ipmscexp.getMessage());
			playresult = 33;
		} catch (DetectedRootedDeviceMSCException drmscexp) {
			MsvLog.v(CLASSTAG,
					"DetectedRootedDeviceMSCException :: play()::"
							+ drmscexp.getMessage());
			playresult = 34;
		} catch (SDCARDNotMountedMSCException sdexp) {
			MsvLog.v(CLASSTAG,
					"SDCARDNotMountedMSCException :: play()::"
							+ sdexp.getMessage());
			playresult = 35;
		} catch (SecurityThreatMSCException se) {
			MsvLog.v(CLASSTAG,
					"SecurityThreatMSCException :: play()::" + se.getMessage());
			playresult = 36;
		} catch (Exception e) {
			MsvLog.v(CLASSTAG, "General Exception :: play()::" + e.getMessage());
			playresult = 37;
		}
		if (playresult == 30) {
			AnalyticsReceiver.getInstance(FVApplication.getAppContext())
					.trackEvent(
							CLASSTAG,
							MSVEvents.SM_PLAYBACK_SUCCESS,
							contentName + " "
									+ getErrorMsgStrForLogging(playresult));

		} else {
			AnalyticsReceiver.getInstance(FVApplication.getAppContext())
					.trackEvent(
							CLASSTAG,
							MSVEvents.SM_PLAYBACK_ERROR,
							contentName + " "
									+ getErrorMsgStrForLogging(playresult));
		}
		return playresult;
	}

	/**
	 * Turns any outcome code from this class, or a parsed server code, into user-facing text;
	 * several codes share one message, such as 22, 34 and 56 for a rooted device, and unknown
	 * codes fall to a generic message.
	 */
	public static String getErrorReasonMsgStr(int errorReason) {
		String errorMsg;
		switch (errorReason) {
		case 2:
			errorMsg = "The content rights cannot be retrieved because the video file to this title no longer exists.";
			break;
		case 3:
			errorMsg = "The content rights cannot be retrieved because the video format is not correct.";
			break;
		case 4:
			errorMsg = "We have detected that your device has been modified in a manner that doesn't comply"
					+ " with content protection requirements. Please restore the device to its original settings in order " +
					" to watch Flex View commercial content."	;
			break;
		case 5:
			errorMsg = "Your request could not be processed at this time because the rights is not sufficient. Please try again later.";
			break;
		case 6:
			errorMsg = "Your request could not be processed at this time. Please try again later.";
			break;
		case 7:
		case 51:
			errorMsg = "There is a device registration error. Please try again later.";
			break;
		case 8:
			errorMsg = "Your request could not be processed now.  Please try again later.";
			break;
		case 9:
			errorMsg = "Your request could not be processed because the SD card cannot be detected. Please check the SD card and try again.";
			break;
		case 10:
			errorMsg = "Your request could not be processed at this moment.  Please try again later.";
			break;
		case 11:
			errorMsg = "The device clock is more than twenty minutes out of sync within the device time zone. Please  make the necessary changes and try again.";
			break;
		case 12:
			errorMsg = "Your request could not be processed by backend system at this moment. Please try again later.";
			break;
		case 13:
			errorMsg = "Your request could not be processed at this stage. Please try again later.";
			break;
		case 1000:
			errorMsg = "Your request could not be processed due to an unspecified error.  Please try again later";
			break;
		case 205401:
			errorMsg = "The content URL is not the latest to support the streaming playback. Please try again later.";
			break;
		case 5057:
			errorMsg = "This title is for subscription service only and cannot be purchased.";
			break;
		case 2052:
			errorMsg = "Due to a content provider licensing restriction, this movie is currently unavailable for viewing on FiOS TV and web playback,"
					+ " and for downloading to your computer, mobile or any other Consumer Electronic (CE) devices.   "
					+ " If you already downloaded this movie to a computer or CE device, then you can continue to watch as often as you like; "
					+ " otherwise, this movie will not be available for downloading or viewing from FiOS TV or web playback until the restricted"
					+ " period ends, which could last up to 18 months.";
			break;
		case 2054:
			errorMsg = "There is a newer version of the video with enhanced view quality. Please delete the existing file and re-download the updated version to play.";
			break;
		case 4013:
			errorMsg = "This title has expired in the subscription catalog. It is no longer available.";
			break;
		case 2040:
			errorMsg = "The rental period for this title has been expired. If you purchased or re-rented the title recently, please refresh the purchase list and try again.";
			break;
		case 2048:
			errorMsg = "The rental period for this title has expired. If you already purchased or re-rented the title again, please refresh the purchase list and try again.";
			break;
		case 2038:
			errorMsg = "The rights to this rental title has been stored. It is no longer available on this device.";
			break;
		case 2047:
			errorMsg = "The rights to this title are not available any longer.  The title will be removed from My Purchases after the full 30-day rental period has elapsed,"
					+ " at which time you can acquire it again.";
			break;
		case 2049:
			errorMsg = "The rental play rights for this video has already been issued for this device. The rental rights is no longer available for this device.";
			break;
		case 2045:
			errorMsg = "The Watch Later rental content rights for this video has already been issued and stored on this device."
					+ " The rights is no longer available for this device.";
			break;
		case 2044:
			errorMsg = "The viewing option for this title has already been selected. The choice cannot be changed.";
			break;
		case 2046:
			errorMsg = "This rental video has been selected to be viewed only on another device. Please watch the video on the selected device.";
			break;
		case 2065:
			errorMsg = "You have not subscribed the service. Please subscribe the service to view the title.";
			break;
		case 2066:
			errorMsg = "This title has been restricted by your primary account holder. Please check your account settings and try again.";
			break;
		case 24:
		case 26:
		case 23:
		case 21:
			errorMsg = "Your device could not be registsred at this time. Please try again later.";
			break;
		case 22:
		case 56:
		case 34:
			errorMsg = "We have detected that your device has been modified in a manner that doesn't comply"
					+ " with content protection requirements. Please restore the device to its original settings in order "
					+ " to watch Flex View commercial content.";
			break;
		case 25:
		case 83:
			errorMsg = "The SD card cannot be detected. Please check the SD card and try again.";
			break;
		case 31:
			errorMsg = "The playback process cannot be started. Please try again later.";
			break;
		case 32:
			errorMsg = "The video file does not exit or cannot be opened. Please check the file and try again.";
			break;
		case 33:
			errorMsg = "The content rights to playback have expired.";
			break;
		case 35:
			errorMsg = "The SD card cannot be detected. Please check the SD card and try again.";
			break;
		case 37:
			errorMsg = "The video playback cannot be performed at this time. If the content rights have not expired, please try again later.";
			break;
		case 36:
		case 55:
			errorMsg = "The video playback cannot be performed right now. If the device setting has been updated recently,"
					+ " please make sure the device clock is accurate within twenty minutes range and try again.";
			break;
		case 81:
		case 82:
		case 84:
			errorMsg = "The device cannot be deauthorized at this time. Please try again later.";
			break;
		case 54:
			errorMsg = "There is a communication error. Please try again later.";
			break;
		case 52:
			errorMsg = "There player cannot be located. Please try again later.";
			break;
		case 57:
			errorMsg = "The content format is not supported. Please try again later.";
			break;
		case 58:
			errorMsg = "The content cannot be accessed to playback. Please try again later.";
			break;
		case 53:
			errorMsg = "The content rights is not enought to playback the video";
			break;
		default:
			errorMsg = "The operation cannot be performed at this time.";
			break;
		}
		String combined = errorMsg;
		return combined;
	}

	/**
	 * Turns an outcome code into a short analytics tag prefixed with the device ID. Codes 0, 20
	 * and 80 all map to SUCCESS; unlisted codes become DEFAULT_CODE plus the number. For example
	 * 51 becomes "ID: <device> Msg:PLAY_HLS_INVALID_REGISTRATION".
	 */
	public static String getErrorMsgStrForLogging(int errorReason) {
		String errorMsg;
		switch (errorReason) {
		case 0:
			errorMsg = "SUCCESS";
			break;
		case 2:
			errorMsg = "GET_LICENSE_FILENOTFOUND";
			break;
		case 3:
			errorMsg = "GET_LICENSE_CONTENT_FORMAT_NOT_SUPPORTED";
			break;
		case 4:
			errorMsg = "GET_LICENSE_DETECT_ROOTED_DEVICE";
			break;
		case 5:
			errorMsg = "GET_LICENSE_INSUFFICIENT_RIGHTS";
			break;
		case 6:
			errorMsg = "GET_LICENSE_COMMUNICATE_FAILURE";
			break;
		case 7:
			errorMsg = "GET_LICENSE_INVALID_REGISTRATION";
			break;
		case 12:
			errorMsg = "GET_LICENSE_SERVER_ERROR";
			break;
		case 8:
			errorMsg = "GET_FAILURE_MSC_EXCEPTION";
			break;
		case 9:
			errorMsg = "GET_SD_CARD_NOT_MOUNTED";
			break;
		case 10:
			errorMsg = "GET_LICENSE_NO_ACCESS_RIGHTS";
			break;
		case 11:
			errorMsg = "GET_LICENSE_SECURITY_THREAT";
			break;
		case 13:
			errorMsg = "GET_LICENSE_GENERAL_ERROR ";
			break;
		case 1000:
			errorMsg = "GET_LICENSE_SM_MSV_UNKNOWN";
			break;
		case 205401:
			errorMsg = "GET_LICENSE_SM_MSV_2054_HLS";
			break;
		case 5057:
			errorMsg = "GET_LICENSE_SM_MSV_5057";
			break;
		case 2052:
			errorMsg = "GET_LICENSE_SM_MSV_2052";
			break;
		case 2054:
			errorMsg = "GET_LICENSE_SM_MSV_2054";
			break;
		case 4013:
			errorMsg = "GET_LICENSE_SM_MSV_4013";
			break;
		case 2040:
			errorMsg = "GET_LICENSE_SM_MSV_2040";
			break;
		case 2048:
			errorMsg = "GET_LICENSE_SM_MSV_2048";
			break;
		case 2038:
			errorMsg = "GET_LICENSE_SM_MSV_2038";
			break;
		case 2047:
			errorMsg = "GET_LICENSE_SM_MSV_2047";
			break;
		case 2049:
			errorMsg = "GET_LICENSE_SM_MSV_2049";
			break;
		case 2045:
			errorMsg = "GET_LICENSE_SM_MSV_2045";
			break;
		case 2044:
			errorMsg = "GET_LICENSE_SM_MSV_2044";
			break;
		case 2046:
			errorMsg = "GET_LICENSE_SM_MSV_2046";
			break;
		case 2065:
			errorMsg = "GET_LICENSE_SM_MSV_2065";
			break;
		case 2066:
			errorMsg = "GET_LICENSE_SM_MSV_2066";
			break;
		case 20:
			errorMsg = "SUCCESS";
			break;
		case 24:
			errorMsg = "REGISTER_DEVICE_FAILURE_MSC";
			break;
		case 26:
			errorMsg = "REGISTER_DEVICE_GENERAL_ERROR";
			break;
		case 23:
			errorMsg = "REGISTER_DEVICE_MALFORMEDURL";
			break;
		case 21:
			errorMsg = "REGISTER_DEVICE_COMMUNICATION_FAILURE";
			break;
		case 22:
			errorMsg = "REGISTER_DEVICE_DETECT_ROOTED_DEVICE";
			break;
		case 25:
			errorMsg = "REGISTER_DEVICE_SD_CARD_NOT_MOUNTED";
			break;
		case 40:
			errorMsg = "PLAY_HLS_SUCCESS";
			break;
		case 50:
			errorMsg = "PLAY_HLS_UNINITIALIZED";
			break;
		case 51:
			errorMsg = "PLAY_HLS_INVALID_REGISTRATION";
			break;
		case 52:
			errorMsg = "PLAY_HLS_PLAYER_NOT_FOUND_EXCEPTION";
			break;
		case 53:
			errorMsg = "PLAY_HLS_INSUFFICIENT_PLAYBACK_RIGHT";
			break;
		case 54:
			errorMsg = "PLAY_HLS_COMMUNICATION_MSC_EXCEPTION";
			break;
		case 55:
			errorMsg = "PLAY_HLS_SECURITY_THREAT";
			break;
		case 56:
			errorMsg = "PLAY_HLS_DETECT_ROOTED_DEVICE";
			break;
		case 57:
			errorMsg = "PLAY_HLS_CONTENT_FORMAT_NOT_SUPPORTED";
			break;
		case 58:
			errorMsg = "PLAY_HLS_NO_ACCESS_RIGHTS_EXCEPTION";
			break;
		case 60:
			errorMsg = "PLAY_HLS_GENERAL_EXCEPTION";
			break;
		case 30:
			errorMsg = "PLAY_SUCCESS";
			break;
		case 31:
			errorMsg = "PLAY_UNINITIALIZED";
			break;
		case 32:
			errorMsg = "PLAY_IO_EXCEPTION";
			break;
		case 33:
			errorMsg = "PLAY_INSUFFICIENT_PLAYBACK_RIGHTS";
			break;
		case 34:
			errorMsg = "PLAY_DETECT_ROOTED_DEVICE";
			break;
		case 35:
			errorMsg = "PLAY_SD_CARD_NOT_MOUNTED";
			break;
		case 36:
			errorMsg = "SM_PLAY_SECURITY_THREAT";
			break;
		case 37:
			errorMsg = "SM_PLAY_GENERAL_EXCEPTION";
			break;
		case 80:
			errorMsg = "SUCCESS";
			break;
		case 81:
			errorMsg = "DEACTIVATE_DEVICE_UNINITIALIZED";
			break;
		case 82:
			errorMsg = "DEACTIVATE_DEVICE_FAILURE";
			break;
		case 83:
			errorMsg = "DEACTIVATE_DEVICE_SD_CARD_NOT_MOUNTED";
			break;
		case 84:
			errorMsg = "DEACTIVATE_DEVICE_GENERAL_EXCEPTION";
			break;
		default: {
			errorMsg = "DEFAULT_CODE:" + errorReason;
		}
		}
		String combined = errorMsg;
		// Uses the static prefix set by the constructor, so tags logged before the singleton
		// exists start with the text null.
		combined = LoggingStingPrefix + " Msg:" + combined;
		return combined;
	}

	/**
	 * Returns true whenever the client reports remaining rights info and false when none is found
	 * or the lookup fails; the expiry and access-type branches only log details and do not change
	 * the result.
	 */
	@Override
	public boolean isLicenseValid(String contentName) {
		boolean isValid = false;

		RightsInfo rightsInfo = getLicenseInfo(contentName);
		String msg = null;
		if (rightsInfo != null) {
			// An expiry of 0 is treated as valid without logging further detail.
			if (rightsInfo.getExpiryTime() == 0L) {
				isValid = true;
			} else {
				int accesstype = rightsInfo.getContentAccessType();
				if (accesstype == 100) {

					MsvLog.d(CLASSTAG, "AccessType : NON_RENTAL");
					msg += "\n AccessType : NON_RENTAL ";
				} else if (accesstype == 104) {
					MsvLog.d(CLASSTAG, "AccessType : RENTAL_PLAY_NOT_STARTED");
					msg += "\n AccessType : RENTAL_PLAY_NOT_STARTED";
				} else if (accesstype == 103) {
					MsvLog.d(CLASSTAG, "AccessType : RENTAL_PLAY_STARTED");
					msg += "\n AccessType : RENTAL_PLAY_STARTED";
				}
				Time myTime = new Time();
				// Expiry is in seconds and Time.set takes milliseconds, so 1,700,000,000 seconds
				// becomes 1,700,000,000,000 ms for the RFC 3339 log output.
				myTime.set(rightsInfo.getExpiryTime() * 1000L);

				MsvLog.d(CLASSTAG,
						"ExpiryTime : " + rightsInfo.getExpiryTime());
				msg += "\n ExpiryTime : " + myTime.format3339(false);

				if (accesstype == 104) {
					MsvLog.d(CLASSTAG,
							"RENTAL PLAY WINDOW :"
									+ rightsInfo.getRentalPlayWindowDuration());
					msg += "\n RENTAL PLAY WINDOW :"
							+ rightsInfo.getRentalPlayWindowDuration();
				} else {
					MsvLog.d(CLASSTAG, "RENTAL PLAY WINDOW : NOT CHECKING ");
					msg += "\n RENTAL PLAY WINDOW : NOT CHECKING ";
				}

				// Rights with a non-zero expiry are still reported valid here; no comparison with
				// the current time is made.
				isValid = true;
			}
		}
		return isValid;
	}

	@Override
	public void isLicenseValid(String contentName, Handler mHandler) {

	}

	/**
	 * Returns the rights expiry in milliseconds, or -1 when no rights info is found; an expiry of
	 * 0 stays 0, which isLicenseValid treats as valid.
	 */
	public long getLicenseExpirationDateLong(String contentName) {
		long result = -1L;
		RightsInfo rightsInfo = getLicenseInfo(contentName);
		if (rightsInfo != null) {
			result = rightsInfo.getExpiryTime() * 1000L;
		}
		return result;
	}

	/**
	 * Asks the client for the remaining rights of one content item; every caught exception, as
	 * well as a null client, yields null, so callers treat failure the same as absent rights.
	 */
	private RightsInfo getLicenseInfo(String sContentName) {
		RightsInfo rightsInfo = null;
		if (motoSecureClient != null) {
			try {
				rightsInfo = motoSecureClient
						.getRemainingRightsInfo(sContentName);
			} catch (FileNotFoundException e1) {
				String msg = e1.getMessage();
				MsvLog.v(CLASSTAG, "getRemainingRightsInfo() FAIL" + msg);
				rightsInfo = null;
			} catch (LocalPersistentRightsNotFoundMSCException notFoundMscExp) {
				String msg = notFoundMscExp.getMessage();
				MsvLog.v(CLASSTAG, "getRemainingRightsInfo() FAIL" + msg);
				rightsInfo = null;
			} catch (InvalidRegistrationMSCException invRegExp) {
				String msg = invRegExp.getMessage();
				MsvLog.v(CLASSTAG, "getRemainingRightsInfo() FAIL" + msg);
				rightsInfo = null;
			} catch (DetectedRootedDeviceMSCException drdmscExp) {
				String msg = drdmscExp.getMessage();
				MsvLog.v(CLASSTAG, "getRemainingRightsInfo() FAIL" + msg);
				rightsInfo = null;
			} catch (SDCARDNotMountedMSCException sdcardnomountexp) {
				String msg = sdcardnomountexp.getMessage();
				MsvLog.v(CLASSTAG,
						"getRemainingRightsInfo() FAIL no SD Card:" + msg);
				rightsInfo = null;
			} catch (Exception e) {
				String msg = e.getMessage();
				MsvLog.v(CLASSTAG,
						"getRemainingRightsInfo() FAIL General Exception:"
								+ msg);
				rightsInfo = null;
			}
		}
		return rightsInfo;
	}

	/**
	 * Deactivates the device synchronously on the caller's thread and returns 80 when deActivate
	 * returns 0, 82 for any other return, 81 with no client, or 84 on an exception.
	 */
	public int unregisterDevice() {
		int bSuccess = 81;
		try {
			if (motoSecureClient != null) {
				int rcode = motoSecureClient.deActivate();
				if (rcode == 0) {
					bSuccess = 80;
					MsvLog.v(CLASSTAG, "unregisterDevice success");
				} else {
					bSuccess = 82;
					MsvLog.v(CLASSTAG, "unregisterDevice failure");
				}
			} else {
				bSuccess = 81;
				MsvLog.v(CLASSTAG, "unregisterDevice cannot be initialize");
			}
		} catch (Exception e) {
			String msg = " caught unhandled Exception " + e.getMessage()
					+ "\n\n";
			MsvLog.v(CLASSTAG, msg);
			bSuccess = 84;

		}
		return bSuccess;
	}

	/**
	 * Starts the player activity, then calls the client's playStream on a new thread; success
	 * dispatches message 111 to the stream handler, failure broadcasts a message string to the
	 * receiver registered for this launch, and the receiver is unregistered two seconds after the
	 * call finishes.
	 */
	void playVideo(final Activity activity, final String contentUrl,
			final int startTime, final String appData, final boolean vodFlag,
			final long nptValue, final String contentName) {

		// The current time in milliseconds is used as the launch token: it goes into the player
		// intent, is given to the HLS receiver, and is appended to the failure broadcast action.
		String strIntentInfo = Long.toString(System.currentTimeMillis());

		Intent playIntent = new Intent(Intent.ACTION_VIEW);
		playIntent.setClass(activity, Player.class);
		playIntent.putExtra("IntentInfo", strIntentInfo);
		// Opens the player in a new task, reusing an existing top instance and clearing activities
		// above it.
		playIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(playIntent);

		// The receiver is registered before the stream thread starts, so a fast failure broadcast
		// cannot be sent before the receiver is listening.
		DRMTool dTool = DRMTool.getDRMTool();
		dTool.getHLSPlayReceiver().setStrIntentInfo(strIntentInfo);
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				dTool.getHLSPlayReceiver(), dTool.getHLSPlayIntentFilter());
		// Separate thread because the client's playStream call is made synchronously and its
		// exceptions carry the outcome.
		new Thread() {
			String msg = "";
			int playresult ;

			@Override
			public void run() {

				int msvcode = 0;
				playresult = 0;
				try {
					if (motoSecureClient == null)
						motoSecureClient = new MotorolaSecureClient(activity);
					Log.d(TAG, "Encrypted File DeviceID : "
							+ mAppData.getDeviceID());
					Log.d(TAG, "Encrypted File VideoURL : " + contentUrl);
					Log.d(TAG, "Encrypted File startTime : " + startTime);
					Log.d(TAG,
							"Call playStream from VZ Media Manager");

					// Returns before playresult is set to 40; any caught exception leaves a code
					// from 51 to 58 instead.
					motoSecureClient.playStream(contentUrl, nptValue, appData,
							vodFlag);

					playresult = 40;
				} catch (InvalidRegistrationMSCException ire) {
					MsvLog.e(CLASSTAG,
							"Play Stream: InvalidRegistrationMSCException: "
									+ ire.getMessage());
					playresult = 51;
				} catch (PlayerNotFoundMSCException pnfe) {
					MsvLog.e(CLASSTAG,
							"Play Stream: PlayerNotFoundMSCException: "
									+ pnfe.getMessage());
					playresult = 52;
				} catch (InsufficientPlaybackRightsMSCException ipre) {
					MsvLog.e(
							CLASSTAG,
							"Play Stream: InsufficientPlaybackRightsMSCException: "
									+ ipre.getMessage());
					playresult = 53;
				} catch (CommunicationFailureMSCException cfe) {
					MsvLog.e(
							CLASSTAG,
							"Play Stream: CommunicationFailureMSCException: "
									+ cfe.getMessage());
					playresult = 54;
				} catch (SecurityThreatMSCException ste) {
					MsvLog.e(CLASSTAG,
							"Play Stream: SecurityThreatMSCException : "
									+ ste.getMessage());
					playresult = 55;
				} catch (DetectedRootedDeviceMSCException dre) {
					MsvLog.e(CLASSTAG,
							"Play Stream: DetectedRootedDeviceMSCException : "
									+ dre.getMessage());
					playresult = 56;
				} catch (ContentFormatNotSupportedMSCException cfnse) {
					MsvLog.e(CLASSTAG,
							"Play Stream: ContentFormatNotSupportedMSCException: "
									+ cfnse.getMessage());
					playresult = 57;
				} catch (NoAccessRightsMSCException nare) {
					MsvLog.e(CLASSTAG,
							"Play Stream: NoAccessRightsMSCException: "
									+ nare.getMessage());
					playresult = 58;
					// For no-access errors, the server response may name a backend code with its
					// own user message; only the listed codes keep their number, everything else
					// becomes 1000.
					String response = nare.getAppResp();
					msvcode = getMSVErrorCodefromAppResponse(response);
					boolean actionOnMSV = false;
					switch (msvcode) {
					case 2052:
					case 5057:
					case 2048:
					case 2049:
					case 2047:
					case 2038:
					case 2040:
					case 4013:
					case 2054:
					case 2045:
					case 2044:
					case 2046:
					case 2065:
					case 2066:
						actionOnMSV = true;
						break;
					}
					// 2054 is switched to 205401 so the streaming-specific text is chosen instead
					// of the download text. For example "2054-..." gives 205401, while "9999-..."
					// is not listed and becomes 1000.
					if (msvcode == 2054) {
						msvcode = 205401;
					}
					if (!actionOnMSV) {
						msvcode = 1000;
					}
					// For HLS, 2054 is passed on as 205401 so that the
					// streaming specific message is shown
					msg = getErrorReasonMsgStr(msvcode);
					// For unlisted backend codes, the raw server response is shown when it is
					// non-empty, otherwise the generic 1000 text.
					if (msvcode == 1000) {
						if (response != null && response.length() > 0) {
							msg = response;
						} else {
							msg = getErrorReasonMsgStr(msvcode);
						}
					}
				}

				// Success reaches the caller only through the stream handler; no broadcast is
				// sent, so the player receives no message in that case.
				if (playresult == 40) {
					if (streamHandler != null) {
						streamSuccessMessage = Message.obtain();
						streamSuccessMessage.what = 111;
						streamSuccessMessage.arg1 = 0;
						// dispatchMessage runs the handler's handling directly on this background
						// thread rather than queuing it to the handler's looper.
						streamHandler.dispatchMessage(streamSuccessMessage);
					}
					AnalyticsReceiver.getInstance(FVApplication.getAppContext()).trackEvent(CLASSTAG, MSVEvents.STREAMING_SUCCESS, contentName+ " " + getErrorMsgStrForLogging(playresult));
				} else {
					// Code 58 keeps the message built from the server response; other failure
					// codes use the table text for the playresult, for example 51 gives the
					// registration error text.
					if (playresult != 58) {
						msg = getErrorReasonMsgStr(playresult);
						
						AnalyticsReceiver.getInstance(FVApplication.getAppContext())
							.trackEvent(CLASSTAG, MSVEvents.STREAMING_ERROR, contentName+ " " + getErrorMsgStrForLogging(playresult));
					} else {
						AnalyticsReceiver.getInstance(FVApplication.getAppContext()).trackEvent(CLASSTAG, MSVEvents.STREAMING_ERROR, contentName+ " " + getErrorMsgStrForLogging(playresult));
					}
					// Action is the fixed prefix plus this launch's timestamp token, matching the
					// token handed to the receiver above.
					Intent playIntent = new Intent();
					playIntent.setAction("com.mmi.VideoInfo"
							+ strIntentInfo);
					playIntent.putExtra("Message", msg);
					LocalBroadcastManager.getInstance(activity)
							.sendBroadcast(playIntent);
				}

				Log.d(TAG, "Play Stream Message : " + msg);

				// The two-second pause keeps the receiver registered briefly so the broadcast just
				// sent can still be delivered before unregistering.
				try {
					sleep(2000);
				} catch (Exception e) {
				}
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(
						DRMTool.getDRMTool().getHLSPlayReceiver());
			}
		}.start();
	}
}
