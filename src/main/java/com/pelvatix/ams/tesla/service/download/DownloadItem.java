package com.pelvatix.ams.tesla.service.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.device.DeviceManager;
import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.DownloadUrlXMLResponseHandler;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * An instance of this class represents a single instance of a download.
 * 
 * An instance must be constructed with either a download memento or DRM
 * information.
 * 
 * DRM information may also be set later via the setDRMInfo() method.
 * 
 * If a DRM information instance is present, then the "use" right of the content
 * will be acquired.
 * 
 * All errors encountered during the life cycle of a download will be recorded
 * within the instance.
 * 
 * Listeners can register to receive notifications when the state of this
 * download changes. Listeners are stored in the listener Vector via
 * WeakReference so individual listeners may be garbage collected.
 */
public class DownloadItem {
	// ////////////////////////////////////////////////////////////////////////
	// State IDs
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * The default state of a DownloadItem.
	 */
	public static final int DEFAULT_STATE = 0;

	/**
	 * The item has encountered an error while downloading.
	 */
	public static final int ERROR_STATE = 1;

	/**
	 * This downloaded has completed successfully.
	 */
	public static final int COMPLETED_STATE = 2;

	/**
	 * The download has been canceled.
	 */
	public static final int CANCELED_STATE = 3;

	/**
	 * Download completed successfully; the use right will be retrieved next.
	 */
	public static final int GET_LICENSE_STATE = 4;

	/**
	 * Waiting for the download thread, acquire use right, etc.
	 */
	public static final int QUEUED_STATE = 5;

	/**
	 * The download is paused or has encountered an recoverable error.
	 */
	public static final int PAUSED_STATE = 6;

	/**
	 * Currently requesting a download URL.
	 */
	public static final int REQUESTING_STATE = 7;

	/**
	 * Actively downloading.
	 */
	public static final int DOWNLOADING_STATE = 8;

	/**
	 * No state.
	 */
	public static final int NO_STATE = -1;

	/**
	 * There is not enough free storage for the download.
	 */
	public static final int ERR_NOT_ENOUGH_SPACE = 201;

	/**
	 * DNS failed while downloading the asset.
	 */
	public static final int ERR_DNS_FAILED = 202;

	/**
	 * The temporary filename of the download is not available.
	 */
	public static final int ERR_TMP_FILE = 203;

	/**
	 * The destination filename is not available or the rename failed.
	 */
	public static final int ERR_DEST_FILE = 204;

	/**
	 * Network connection was not available.
	 */
	public static final int ERR_NETWORK_CONNECTION = 205;

	/**
	 * The download didn't specify how big the download was.
	 */
	public static final int ERR_NO_CONTENT_LENGTH = 206;

	/**
	 * Exception thrown while closing the streams.
	 */
	public static final int ERR_EXCEPTION_ON_CLOSE = 207;

	/**
	 * Unspecified IOException.
	 */
	public static final int ERR_NETWORK_EXCEPTION = 208;

	/**
	 * The download has been stopped.
	 */
	public static final int ERR_THREAD_NOT_RUNNING = 209;

	/**
	 * The file is not available from the server.
	 */
	public static final int ERR_FILE_NOT_FOUND = 210;

	/**
	 * Failed to get a DRM license.
	 */
	public static final int ERR_GET_DRM_LICENSE_FAILED = 211;

	/**
	 * The device is not a registered device.
	 */
	public static final int ERR_DEVICE_NOT_REGISTERED = 212;

	/**
	 * Got an uncaught exception on the download thread.
	 */
	public static final int ERR_THREAD_EXCEPTION = 213;

	/**
	 * There is no SDCARD mounted on this device.
	 */
	public static final int ERR_NO_SDCARD_INSTALLED = 214;

	/**
	 * Failed to get a download URL.
	 */
	public static final int ERR_SERVER_ERROR_RESPONSE = 215;

	/**
	 * The device is on a roaming network.
	 */
	public static final int ERR_NETWORK_ROAMING = 216;

	/**
	 * SSO sign-in is required.
	 */
	public static final int ERR_SSO_LOGIN_REQUIRED = 217;

	/**
	 * Item is within blackout period and is not currently available for
	 * download.
	 */
	public static final int ERR_BLACKOUT_PERIOD = 218;

	/**
	 * The item is not available as a product.
	 */
	public static final int ERR_ASSET_NOT_AVAILABLE = 219;

	/**
	 * If device does not have a subscription the item is not available to be
	 * downloaded.
	 */
	public static final int ERR_USER_NOT_SUBSCRIBER = 220;

	/**
	 * This is the value returned when the download is successful.
	 */
	public static final int ERR_SUCCESS = 200;

	// ////////////////////////////////////////////////////////////////////////
	// Input Event IDs
	// ////////////////////////////////////////////////////////////////////////
	private static final int EVT_ENTER = 0;
	/**
	 * Events 0–11 and commands 100–103 share one int space in processEvent, so they must not
	 * overlap.
	 */
	private static final int EVT_COMPLETED = 1;
	private static final int EVT_CONNECTED = 2;
	private static final int EVT_RETRY = 3;
	private static final int EVT_ERROR = 4;
	private static final int EVT_FAIL = 5;
	private static final int EVT_DEVICE_REGISTERED = 6;
	private static final int EVT_DEVICE_NOT_REGISTERED = 7;
	private static final int EVT_TIMER_EXPIRED = 8;
	private static final int EVT_URL_DOWNLOADED = 9;
	private static final int EVT_SSO_SIGNIN_SUCCESS = 10;
	private static final int EVT_SSO_SIGNIN_REQUIRED = 11;

	// ////////////////////////////////////////////////////////////////////////
	// Command IDs
	// ////////////////////////////////////////////////////////////////////////
	private static final int CMD_START = 100;
	private static final int CMD_CANCEL = 101;
	private static final int CMD_PAUSE = 102;
	private static final int CMD_CHECK_DEVICE_REGISTERED = 103;

	private static final String WAKE_LOCK_DESC_STRING = "DownloadMgr wake lock";
	private static final String WIFI_LOCK_DESC_STRING = "DownloadMgr wifi lock";

	private static WifiManager.WifiLock m_wifiLock;
	private static PowerManager.WakeLock m_wakeLock;

	static {
		// This runs once at class load. The locks are shared by every DownloadItem and need the
		// application instance to exist by then.
		Context context = FVApplication.getInstance()
				.getApplicationContext();
		if (null != context) {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (null != wifiMgr) {
				m_wifiLock = wifiMgr.createWifiLock(WIFI_LOCK_DESC_STRING);
				if (null != m_wifiLock) {
					// Reference counting lets overlapping downloads each acquire and release. A
					// lock is held until the last release.
					m_wifiLock.setReferenceCounted(true);
				}
			}

			PowerManager powerMgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (null != powerMgr) {
				m_wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						WAKE_LOCK_DESC_STRING);
				if (null != m_wakeLock) {
					m_wakeLock.setReferenceCounted(true);
				}
			}
		}
	}

	private static final String CLASSTAG = DownloadItem.class.getSimpleName();

	/**
	 * This interval is in milliseconds, passed to postDelayed.
	 */
	private static final int RETRY_INTERVAL = 30000;
	private static final int MAX_NUM_RETRIES = 10;

	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int STATE_TIMEOUT_VALUE = 60000; // 60s
	private static final int SERVER_DOWNLOAD_URL_TIMEOUT = 30000; // 30s

	/**
	 * The DownloadStateMachine interface defines what the internal state
	 * machines behave like.
	 */
	private interface DownloadStateMachine {
		public int getStateID();

		public boolean processEvent(int event);
	}

	/**
	 * This class is the state in which the content use right is obtained.
	 */
	private class GetDRMLicenseState implements DownloadStateMachine {
		private DeviceManager m_deviceManager;

		private DRMManager m_drm;

		public int getStateID() {
			return GET_LICENSE_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;
			stopTimer();

			String mediaName = getFqDestFilename();
			switch (event) {
				case EVT_ENTER:
					// This bounds the device registration check and the license request.
					startTimer();

					// With no DRM info, fail() re-enters this state with EVT_FAIL.
					if (null == m_drmInfo) {
						fail(ERR_GET_DRM_LICENSE_FAILED);
					} else {
                        FVApplication app = FVApplication.getInstance();
                        Context context = app.getApplicationContext();
                        m_deviceManager = new DeviceManager(context, m_deviceManagerHandler);
						if (null != m_deviceManager) {
							m_deviceManager.enablePopup(false);
							m_deviceManager.checkAndRegisterDevice();
						}
					}
					break;
				case EVT_DEVICE_REGISTERED:
					m_drm = DRMManager.getDRMManager(
							FVApplication.getInstance().getApplicationContext(),
							mediaName);

					if (null == m_drm) {
						fail(ERR_GET_DRM_LICENSE_FAILED);
					} else {
						if (null != m_drm) {
							// The license is requested against the destination name, so the
							// temporary file is moved there first.
							if (renameFile(getFqTmpFilename(), mediaName)) {
								m_drm.getLicense(mediaName, m_drmInfo.m_userID,
												m_drmInfo.m_domain, m_drmInfo.m_productID,
												m_drmInfo.m_txnID, m_drmManagerHandler,
												m_drmInfo.m_mediaID, m_drmInfo.m_packageID, m_drmInfo.m_licenseType,
												m_drmInfo.m_susbcription, m_drmInfo.m_contentID);
							}
						} else {
							fail(ERR_GET_DRM_LICENSE_FAILED);
						}
					}
					break;
				case EVT_COMPLETED:
					m_errorCode = ERR_SUCCESS;
					// The file is moved back to the temporary name because CompleteState's enter
					// renames temporary to destination. On errors this also lets a later resume
					// find the partial file.
					renameFile(getFqDestFilename(), getFqTmpFilename());
					setCurrentState(new CompleteState());
					break;
				case EVT_ERROR:
				case EVT_TIMER_EXPIRED:
					if( m_tokenDownload ) {
						m_url = null;
					}
					m_errorCode = ERR_GET_DRM_LICENSE_FAILED;
					renameFile(getFqDestFilename(), getFqTmpFilename());
					setCurrentState(new ErrorState());
					break;
				case EVT_FAIL:
					if( m_tokenDownload ) {
						m_url = null;
					}

					if (fileExists(getFqDestFilename())) {
						renameFile(getFqDestFilename(), getFqTmpFilename());
					}

					setCurrentState(new ErrorState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}

		/**
		 * Maps the result of a license request to the next event.
		 * 
		 * @param result
		 *            0 on success, else an error.
		 */
		public void GetLicenseNotification(int result) {
			int nextEvent = EVT_COMPLETED;

			switch (result) {
				case 0:
					break;
				default:
					nextEvent = EVT_ERROR;
					break;
			}
			processEvent(nextEvent);
		}


		/**
		 * Handler that receives messages from the device manager
		 */
		private final Handler m_deviceManagerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 11110000: device manager action complete
				if (msg.what == 11110000) {
					switch (msg.arg1) {
						// Cases that return skip the generic network failure below; all others
						// reach it.
						case 11110007: // device registered
							processEvent(EVT_DEVICE_REGISTERED);
							return;
						case 11110008: // device not registered
							fail(ERR_DEVICE_NOT_REGISTERED);
							return;
						case 1132: // SSO sign-in required
							fail(ERR_SSO_LOGIN_REQUIRED);
							return;
						default:
							break;
					}
					fail(ERR_NETWORK_EXCEPTION);
				} else {
					fail(ERR_NETWORK_EXCEPTION);
				}
			}
		};

		/**
		 * Handler that receives messages from the DRM manager
		 */
		private final Handler m_drmManagerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 999: DRM manager request complete
				if (msg.what == 999) {
					int result = EVT_COMPLETED;

					switch (msg.arg1) {
						case 0:
							result = EVT_COMPLETED;
							break;
						default:
							// The DRM reason is kept for getErrorReasonCode.
							m_errorReasonCode = msg.arg1;
							result = EVT_ERROR;
							break;
					}
					processEvent(result);
				} else {
					fail(ERR_GET_DRM_LICENSE_FAILED);
				}
			}
		};

	}

	/**
	 * This class is the state in which the content will be downloaded
	 * request the download url from the server, then actually download the
	 * content segments.
	 */
	private class RequestingState implements DownloadStateMachine {
		private FutureTask<Object> m_urlRequestTask;

		public RequestingState() {
		}

		public int getStateID() {
			return REQUESTING_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;

			// Any event cancels the URL request timeout, including the URL arriving.
			stopTimer();

			switch (event) {
				case EVT_ENTER:
					if( !CommonUtils.isConnectedToInternet(FVApplication.getInstance().getApplicationContext()) ) {
						fail(ERR_NETWORK_CONNECTION);
					} else if (null != m_url) {
						// previously downloaded download url...
						processEvent(EVT_URL_DOWNLOADED);
					} else {
						// Only token downloads with DRM info request a URL. Otherwise enter sends
						// nothing and waits for a later event.
						if (m_tokenDownload && null != m_drmInfo) {
							startTimer(SERVER_DOWNLOAD_URL_TIMEOUT);
							MSVAppData appData = FVApplication.GetMsvAppData();
							if (null != appData) {
								String mediaFormat;
								// m_drmType 1 selects sm_mediaFormat.
								if( m_drmInfo.m_drmType == 1) {
									mediaFormat = sm_mediaFormat;
								} else {
									mediaFormat = wm_mediaFormat;
								}
								String postData;

								if (m_drmInfo.m_susbcription) {

									MsvUserProfile profile = appData.getMsvProfile();
									profile.IsSubscriptionAvailable();

									String[] params = {mediaFormat, m_drmInfo.m_contentID};
									postData = UrlComposer.getPostData(25, params, false);
								} else {
									String[] params = {mediaFormat, m_drmInfo.m_mediaID};
									postData = UrlComposer.getPostData(9, params, false);
								}

								// The previous request is cancelled first, so at most one URL
								// response is outstanding.
								if(m_urlRequestTask != null) {
									appData.getWebUtils().cancelHttpRequest(m_urlRequestTask);
									m_urlRequestTask = null;
								}

								m_urlRequestTask = appData.getWebUtils().sendHttpPostRequest(appData.getEnv().getUrlCatalogSrv(),
										postData, downloadUrlHandler, null);
							}

						}
					}
					break;

				case EVT_URL_DOWNLOADED:
					if (m_url != null && null != m_theTask) {
						// if we have a url and task is setup then start download
						m_theTask.startDownload();
					}
					break;

				case EVT_COMPLETED:
					if (m_drmInfo != null) {
						setCurrentState(new GetDRMLicenseState());
					} else {
						setCurrentState(new CompleteState());
					}
					break;

				case EVT_CONNECTED:
					setCurrentState(new DownloadingState());
					break;
				case EVT_RETRY:
					// The counter starts at MAX_NUM_RETRIES, so 10 allows ten retries before
					// ErrorState. DownloadingState and PausedState reset it on entry.
					if (m_numRetries-- > 0) {
						m_errorCode = ERR_SUCCESS;
						processEvent(EVT_ENTER);
					} else {
						setCurrentState(new ErrorState());
					}
					break;

				case EVT_FAIL:
					if (m_tokenDownload) {
						m_url = null;
					}

					if( null != m_urlRequestTask ) {
						MSVAppData appData = FVApplication.GetMsvAppData();
						appData.getWebUtils().cancelHttpRequest(m_urlRequestTask);
						m_urlRequestTask = null;
					}

					setCurrentState(new ErrorState());
					break;

				// Expiry records a network error, then shares the EVT_ERROR path. A plain
				// EVT_ERROR keeps the code set by error().
				case EVT_TIMER_EXPIRED:
					m_errorCode = ERR_NETWORK_CONNECTION;
					// fall through
				case EVT_ERROR:
					if( m_tokenDownload ) {
						m_url = null;
					}

					if( null != m_urlRequestTask ) {
						MSVAppData appData = FVApplication.GetMsvAppData();
						appData.getWebUtils().cancelHttpRequest(m_urlRequestTask);
						m_urlRequestTask = null;
					}

					// After 30 s, EVT_RETRY is posted to whichever state is current at that time.
					startRetryTimer(RETRY_INTERVAL);
					break;

				case CMD_PAUSE:
					setCurrentState(new PausedState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}

		/**
		 * Handler that receives messages from the other thread
		 */
		private final Handler downloadUrlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WebInputStream wis = null;
				// 999: download URL request complete
				if (msg.what == 999) {
					switch (msg.arg1) {
						case 0:
							try {
								MSVAppData appData = FVApplication.GetMsvAppData();
								final DownloadUrlXMLResponseHandler downloadXmlHandler = new DownloadUrlXMLResponseHandler();
								wis = (WebInputStream) msg.obj;
								appData.getWebUtils().parseXmlSax(wis.getInputStream(),
										downloadXmlHandler, false);

								if (downloadXmlHandler.getResult() == 0) {
									m_url = downloadXmlHandler.getUrl();
									processEvent(EVT_URL_DOWNLOADED);
								} else if( downloadXmlHandler.getResult() == 4423) {
									fail(ERR_BLACKOUT_PERIOD);
								} else if( downloadXmlHandler.getResult() == 4028) {
									fail(ERR_ASSET_NOT_AVAILABLE);
								} else {
									error(ERR_SERVER_ERROR_RESPONSE);
								}
							} catch (Exception ex) {
								error(ERR_SERVER_ERROR_RESPONSE);
							} finally {
								if (null != wis) {
									try {
										wis.getInputStream().close();
									} catch (IOException ex) {
										ex.printStackTrace();
									}
								}
							}
							break;
						default:
							error(ERR_SERVER_ERROR_RESPONSE);
							break;
					}
				}
			}
		};
	}

	/**
	 * This class is the state in which the content will be downloaded, with
	 * this,
	 * it is assumed a network connection exists.
	 */
	private class DownloadingState implements DownloadStateMachine {
		public int getStateID() {
			return DOWNLOADING_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;

			switch (event) {
				case EVT_ENTER:
					// A successful connection restores the full retry budget.
					m_numRetries = MAX_NUM_RETRIES;
					break;
				case EVT_COMPLETED:
					if (m_drmInfo != null)
						setCurrentState(new GetDRMLicenseState());
					else
						setCurrentState(new CompleteState());
					break;
				case EVT_ERROR:
					// The URL is cleared so the retried request does not reuse it.
					m_url = null;
					setCurrentStateEvent(new RequestingState(), EVT_RETRY);
					break;
				case CMD_CANCEL:
					setCurrentState(new CanceledState());
					break;
				case CMD_PAUSE:
					m_url = null;
					setCurrentState(new PausedState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	/**
	 * This class is the state in which the downloaded file is moved to its
	 * destination.
	 */
	private class CompleteState implements DownloadStateMachine {
		public int getStateID() {
			return COMPLETED_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;

			// Terminating from the download thread quits its looper after the current message.
			if (null != m_theTask) {
				m_theTask.terminate();
				m_theTask = null;
			}

			switch (event) {
				case EVT_ENTER:
					if (!renameFile(getFqTmpFilename(), getFqDestFilename())) {
						fail(ERR_DEST_FILE);
					} else {
						// Update product table to set status to Complete
						MSVDatabaseAccessLayer.getInstance().updateProductStatus(_contentId, 4);

                        // Only package ID "R" starts the purchase history sync service.
                        if (m_drmInfo.m_packageID.equals("R")) {
							// update Purchase History Sync Adapter
                            MsvLog.d(CLASSTAG, " ----- streamHandler handleMessage, ACTION_PURCHASE_HISTORY_SYNC call");
                            Context context = FVApplication.getInstance().getApplicationContext();
                            Intent intent = new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync");
                            intent.setPackage(context.getPackageName());
                            context.startService(intent);
                        }
					}
					break;
				case EVT_FAIL:
					setCurrentState(new ErrorState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	/**
	 * This class is the state entered when the download has failed; it
	 * moves on to the paused state.
	 */
	private class ErrorState implements DownloadStateMachine {
		public int getStateID() {
			return ERROR_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;

			if (null != m_theTask) {
				m_theTask.terminate();
				m_theTask = null;
			}

			switch (event) {
				case EVT_ENTER:
					// Listeners see ERROR_STATE and its code before the move to Paused.
					notifyListeners();
					setCurrentState(new PausedState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	/**
	 * This class is the state in which the download has been canceled and
	 * the partial content is removed.
	 */
	private class CanceledState implements DownloadStateMachine {
		public int getStateID() {
			return CANCELED_STATE;
		}

		public boolean processEvent(int event) {
			boolean eventHandled = false;

			if (null != m_theTask) {
				m_theTask.terminate();
				m_theTask = null;
			}

			switch (event) {
				case EVT_ENTER:
					try {
						eventHandled = true;
						// remove any partial downloaded content
						File tmpFile = new File(getFqTmpFilename());
						// The download thread's cleanup also deletes this file when it sees
						// CANCELED_STATE.
						if ((null != tmpFile) && (tmpFile.exists())) {
							tmpFile.delete();
						}

						// change the product state to available
						MSVDatabaseAccessLayer.getInstance().updateProductStatus(_contentId, 2);
					} catch (Exception exp) {
						MsvLog.e(DownloadItem.class.getSimpleName(), exp.toString());
					}

					break;
				default:
					eventHandled = false;
					break;
			}

			return eventHandled;
		}
	}

	/**
	 * This class is the state in which the download waits to be started.
	 */
	private class QueuedState implements DownloadStateMachine {
		public int getStateID() {
			return QUEUED_STATE;
		}

		public boolean processEvent(int event) {
			boolean eventHandled = true;

			switch (event) {
				case EVT_ENTER:
					break;
				case CMD_START:
					if (null != m_theTask) {
						m_theTask.terminate();
						m_theTask = null;
					}

					// The old task is terminated first so its looper and read loop stop.
					m_theTask = new DownloadTask();
					if (null != m_theTask) {
						m_theTask.start();
					}
					break;
				case CMD_CANCEL:
					setCurrentState(new CanceledState());
					break;
				default:
					eventHandled = false;
					break;
			}

			return eventHandled;
		}
	}

	/**
	 * This class is the state in which the download is paused or waits after
	 * a recoverable error.
	 */
	private class PausedState implements DownloadStateMachine {
		public int getStateID() {
			return PAUSED_STATE;
		}

		public boolean processEvent(int event) {
			boolean ret = true;

			stopTimer();

			switch (event) {
				case EVT_ENTER:
					if (null != m_theTask) {
						m_theTask.terminate();
						m_theTask = null;
					}

					// Entering Paused stops any task and restores the retry budget.
					m_numRetries = MAX_NUM_RETRIES;
					break;
				case CMD_START:
					m_errorCode = ERR_SUCCESS;

					if (null != m_theTask) {
						m_theTask.terminate();
						m_theTask = null;
					}

					m_theTask = new DownloadTask();
					if (null != m_theTask) {
						m_theTask.start();
					}
					break;
				case CMD_CANCEL:
					setCurrentState(new CanceledState());
					break;
				case EVT_DEVICE_REGISTERED:
					m_errorCode = ERR_SUCCESS;
					if (m_drmInfo != null) {
						setCurrentStateEvent(new GetDRMLicenseState(),
								EVT_DEVICE_REGISTERED);
					} else {
						setCurrentState(new RequestingState());
					}
					break;
				case EVT_DEVICE_NOT_REGISTERED:
					// The first not-registered result records the code and errors out. A repeat
					// with that code already recorded opens the registration screen.
					if (ERR_DEVICE_NOT_REGISTERED == m_errorCode) {
						FVApplication app = FVApplication.getInstance();
						Intent intent = new Intent(app.getApplicationContext(),
								DeviceManagerActivity.class);
						if (null != intent) {
							// Starting an activity from the application context requires
							// FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							app.startActivity(intent);
						}
					} else {
						m_errorCode = ERR_DEVICE_NOT_REGISTERED;
						setCurrentState(new ErrorState());
					}
					break;
				case EVT_TIMER_EXPIRED:
					m_errorCode = ERR_DEVICE_NOT_REGISTERED;
					setCurrentState(new ErrorState());
					break;
				case EVT_SSO_SIGNIN_SUCCESS:
                    FVApplication app = FVApplication.getInstance();
                    Context context = app.getApplicationContext();
                    DeviceManager m_deviceManager = new DeviceManager(context, m_deviceMgrHandler);
					if (null != m_deviceManager) {
						// This timer bounds the registration check. Expiry arrives as
						// EVT_TIMER_EXPIRED below.
						startTimer();
						m_deviceManager.enablePopup(false);
						m_deviceManager.checkAndRegisterDevice();
					}
					break;
				case EVT_SSO_SIGNIN_REQUIRED:
					m_errorCode = ERR_SSO_LOGIN_REQUIRED;
					setCurrentState(new ErrorState());
					break;
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	/**
	 * This task is responsible for performing the actual download. For HTTP
	 * downloads it is assumed that the DownloadTask only needs to transition
	 * the state of the instance to Error or Download complete. Any automatic
	 * retry functionality should reside within the instance and not the
	 * DownloadTask.
	 * 
	 * Only progress/failure events are received from the DownloadTask, i.e.
	 * bytes received, download complete (successfully/unsuccessfully), the
	 * DownloadTask
	 * should not be concerned with any other download specific information
	 * (i.e.
	 * retries, etc.)
	 */
	private class DownloadTask extends Thread {
        private volatile boolean m_running;
		private int m_downloadBeforeSample = 1024;
		private static final int MAX_DOWNLOAD_BEFORE_SAMPLE = 256 * 1024; // Max Chunk Size parameter
		private static final int MAX_READ_BUFFER_SIZE_DEVICE = 50 * 1024;
		public Looper m_looper;

		// Constructors:
		/**
		 * Default constructor.
		 */
		public DownloadTask() {
			ThreadExceptionHandler teh = new ThreadExceptionHandler();
			setUncaughtExceptionHandler(teh);

			m_running = false;
			m_bytesDownloaded = 0;
			m_numBytesToDownload = 0;
			m_estTime = 0;
		}

		/**
		 * This method is used to terminate the download thread.
		 */
		public void terminate() {
			m_running = false;
			if (m_looper != null) {
				m_looper.quit();

			}
		}

		/**
		 * This method starts the download thread unless it is already
		 * running.
		 */
		@Override
		public void start() {
			// A Thread can be started only once, so callers create a new DownloadTask for each
			// start.
			if ((m_running == false) || (!isAlive())) {
				super.start();
			}
		}

		/**
		 * This method is called on the new Thread created within the
		 * start()
		 * method. Made synchronized to make sure all of the HTTP resources are
		 * setup before a Cancel/Pause event is processed.
		 */
		@Override
		public synchronized void run() {
			// This thread gets its own Looper. Handlers created by the states entered on it
			// deliver their messages here, including the URL response that calls startDownload.
			// Network reads therefore run on this thread.
			Looper.prepare();
			m_looper = Looper.myLooper();

			Context context = FVApplication.getInstance()
					.getApplicationContext();
			if (null != context) {
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (null != connMgr) {
					NetworkInfo info = connMgr.getActiveNetworkInfo();
					// These checks run while the item is still Queued or Paused. Those states
					// ignore EVT_ERROR and EVT_FAIL, so only m_errorCode changes, and the thread
					// ends without looping.
					if ((null == info) || (!info.isConnected())) {
						error(ERR_NETWORK_CONNECTION);
						return;
					} else if (info.isRoaming()) {
						fail(ERR_NETWORK_ROAMING);
						return;
					}
				}
			}

			// A task terminated before its looper existed (the item was started again meanwhile)
			// must not run beside its successor.
			if (m_theTask != this) {
				return;
			}
			m_running = true;
			m_errorCode = ERR_SUCCESS;

			setCurrentState(new RequestingState());

			// This blocks until terminate() quits the looper.
			Looper.loop();
		}

		private HttpURLConnection openHttpConnection(String urlStr)
				throws IOException {
			HttpURLConnection conn = null;

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			if ((m_running) && (null != conn)) {
				conn.setInstanceFollowRedirects(true);
				// A read stalling for 15 s raises SocketTimeoutException, which is handled as a
				// network error.
				conn.setReadTimeout(15000);
				// An offset of 0 sends no Range header, so the server answers 200 with the whole
				// file.
				if (0 < m_bytesDownloaded) {
					conn.setRequestProperty("Range", "bytes="
							+ m_bytesDownloaded + "-");
				}
				conn.setConnectTimeout(30000);

				// getResponseCode sends the request, so all request properties must be set before
				// it.
				int resp = conn.getResponseCode();
				switch (resp) {
					// With a Range request, Content-Length counts only the remaining bytes, so the
					// offset is added back. For example, offset 1,999 plus 3,001 remaining gives a
					// total of 5,000.
					case HttpURLConnection.HTTP_PARTIAL: // 206
						m_numBytesToDownload = conn.getHeaderFieldInt(
								"Content-Length", 0);
						m_numBytesToDownload += m_bytesDownloaded;
						break;
					// A 200 sends the whole body, so the offset is reset to 0 and writing starts
					// at the file's beginning. Only this path records m_downloadFilesize and
					// stores the size in the database.
					case HttpURLConnection.HTTP_OK: // 200
						m_numBytesToDownload = conn.getHeaderFieldInt(
								"Content-Length", 0);
						m_downloadFilesize = m_numBytesToDownload;

						MSVDatabaseAccessLayer.getInstance()
								.updateDownloadFileSize(_contentId, m_numBytesToDownload);

						m_bytesDownloaded = 0;
						break;
					// HttpURLConnection follows redirects itself only within the same protocol, so
					// any other 302 is followed here by a recursive call. An empty or missing
					// Location yields a null connection.
					case HttpURLConnection.HTTP_MOVED_TEMP: // 302
						String redirectUrl = conn.getHeaderField("Location");

						conn.disconnect();
						conn = null;

						if ((null != redirectUrl)
								&& (0 != redirectUrl.length())) {
							conn = openHttpConnection(redirectUrl);
						}
						break;
					// startDownload reads this error code, which equals ERR_FILE_NOT_FOUND, right
					// after the call returns.
					case HttpURLConnection.HTTP_NOT_FOUND: // 404
						conn.disconnect();
						conn = null;

						m_errorCode = ERR_FILE_NOT_FOUND;
						break;
					// The offset is cleared before reconnecting, so the retry sends no Range
					// header and cannot answer 416 again.
					case 416:
						conn.disconnect();
						conn = null;
						m_bytesDownloaded = 0;
						// "Requested Range Not Satisfiable": restart from the beginning
						conn = openHttpConnection(urlStr);
						break;

					default:
						conn.disconnect();
						conn = null;
						break;
				}
			}

			return conn;
		}

		/**
		 * This method is responsible for the actual download.
		 */
		public void startDownload() {
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;

			String tmpFilename = getFqTmpFilename();
			String filename = getDestFilename();
			String fqFilename = getFqDestFilename();

			File std = null;

            FVApplication app = FVApplication.getInstance();
            Context context = app.getApplicationContext();
			if (!CommonUtils.isConnectedToInternet(context)) {
				fail(ERR_NETWORK_CONNECTION);
			} else if ((null == tmpFilename) || (0 >= tmpFilename.length())) {
				error(ERR_TMP_FILE);
			} else if ((null == filename) || (null == fqFilename)
					|| (0 >= filename.length()) || (0 >= fqFilename.length())) {
				error(ERR_DEST_FILE);
			} else if (!CommonUtils.isSDCardInstalled()) {
				fail(ERR_NO_SDCARD_INSTALLED);
			} else {
				try {

					// WakeLock and WifiLock logic
					if (null != m_wakeLock) {
						m_wakeLock.acquire();
					}
					if (null != m_wifiLock) {
						m_wifiLock.acquire();
					}

					std = new File(tmpFilename);
					if (std.exists()) {
						// The resume offset is one less than the temporary file's length. For
						// example, a 1,000-byte file gives offset 999, which becomes the Range
						// start and the seek position. Every completion check below therefore
						// compares m_bytesDownloaded + 1 with a total size.
						m_bytesDownloaded = std.length() - 1;
					} else {
						m_bytesDownloaded = 0;
					}
					// A temporary file already at full size completes without any network access.
					// For example, size 1,000 with a 1,000-byte file gives 999 + 1 == 1000.
					if ((0 < m_downloadFilesize)
							&& (m_downloadFilesize == (m_bytesDownloaded + 1))) {
						complete();
					} else {
						conn = openHttpConnection(m_url);

						// Indicate progress
						MSVDatabaseAccessLayer.getInstance().updateBytesDownloaded(_contentId,	m_bytesDownloaded);

						if (ERR_FILE_NOT_FOUND == m_errorCode) {
							fail(ERR_FILE_NOT_FOUND);
						} else if (null == conn) {
							error(ERR_NETWORK_EXCEPTION);
						} else if (0 >= m_numBytesToDownload) {
							error(ERR_NO_CONTENT_LENGTH);
						} else if ((m_bytesDownloaded + 1) == m_numBytesToDownload) {
							complete();
							m_running = false;
						} else {
							if (!m_running) {
								error(ERR_THREAD_NOT_RUNNING);
							} else {
								// Free space is compared with the full total, not the remaining
								// bytes.
								long tmpFreeSpace = checkAvailableStorage(m_tmpPath);
								if (tmpFreeSpace < m_numBytesToDownload) {
									fail(ERR_NOT_ENOUGH_SPACE);
								} else {
									// This switches to DownloadingState before reading. Later
									// complete() and error() calls from the read loop reach that
									// state.
									connected();

									in = conn.getInputStream();
									out = new RandomAccessFile(std, "rw");
									if (null != out) {
										// The seek matches the Range start, so resumed bytes land
										// at the offset requested.
										out.seek(m_bytesDownloaded);
									}

									byte[] buffer = new byte[MAX_READ_BUFFER_SIZE_DEVICE];
									int len;
									long lastTime = 0;
									long lastTimeChunk = m_bytesDownloaded;
									DownloadTimeEstimator est = new DownloadTimeEstimator();

                                    // The sample step is 0.5% of the total, capped at 256 KiB and
                                    // never below the task's current m_downloadBeforeSample
                                    // (initially 1024), so it only grows. Examples: 10,000,000
                                    // bytes gives 50,000; 100,000,000 gives 500,000, capped to
                                    // 262,144; 100,000 gives 500, so 1024 is kept.
                                    int downloadBeforeUpdate = (int) (m_numBytesToDownload * 5 / 1000);
									if (downloadBeforeUpdate > MAX_DOWNLOAD_BEFORE_SAMPLE) {
										downloadBeforeUpdate = MAX_DOWNLOAD_BEFORE_SAMPLE;
									}
									if (m_downloadBeforeSample < downloadBeforeUpdate) {
										m_downloadBeforeSample = downloadBeforeUpdate;
									}

									// terminate() clears m_running from another thread, which
									// stops the loop between reads.
									while (m_running) {
										len = in.read(buffer);
										if (len == -1) {
											m_running = false;
											break;
										}
										out.write(buffer, 0, len);
										m_bytesDownloaded += len;

										long tmpTime = System.currentTimeMillis();
										// The remaining-time estimate is elapsed ms × remaining
										// bytes ÷ bytes since the last sample. For example, 2,000
										// ms for 50,000 bytes with 4,000,000 bytes left gives
										// 160,000 ms. The divisor is at least
										// m_downloadBeforeSample, so it is never zero.
										if (m_bytesDownloaded >= (lastTimeChunk + m_downloadBeforeSample)) {
											long tmpEst = ((tmpTime - lastTime) * (m_numBytesToDownload - m_bytesDownloaded))
													/ (m_bytesDownloaded - lastTimeChunk);
											est.addSample(tmpEst);
											lastTimeChunk = m_bytesDownloaded;
											lastTime = tmpTime;
											m_estTime = est.getEstTime();
											notifyListeners();
										}
									}

									// Only an exact byte match completes. A short stream or a
									// cleared m_running raises no event here.
									if (m_numBytesToDownload == m_bytesDownloaded) {
										// SUCCESS
										if (null != out) {
											out.close();
											out = null;
										}
										if (null != std) {
											std = null;
										}
										notifyListeners();
										complete();
										m_running = false;
									}
								}
							}
						}
					}
				} catch (SocketTimeoutException ste) {
					// Errors are reported only while still running, so a terminate() during a read
					// reports nothing.
					if (m_running) {
						error(ERR_NETWORK_EXCEPTION);
					}
				} catch (IOException ioEx) {
					// A DNS failure is reported as a failure that is not retried. Other
					// IOExceptions become recoverable errors unless storage is full.
					if ("DNS error".equals(ioEx.getMessage())) {
						fail(ERR_DNS_FAILED);
					} else {
						if (m_running) {
							if (0 >= checkAvailableStorage(m_tmpPath)) {
								fail(ERR_NOT_ENOUGH_SPACE);
							} else {
								error(ERR_NETWORK_EXCEPTION);
							}
						}
					}
				} finally {
					try {
						if (null != conn) {
							conn.disconnect();
							conn = null;
						}

						if (null != in) {
							in.close();
							in = null;
						}
						if (null != out) {
							out.close();
							out = null;
						}
						// The partial file is deleted here only if the item was cancelled while
						// the download ran.
						if (std != null
								&& CANCELED_STATE == m_stateMachine
								.getStateID()) {
							std.delete();
							std = null;
						}

						// Each release pairs with the acquire at the top of the try, under the
						// same null check, so the counts stay balanced.
						if (null != m_wifiLock) {
							m_wifiLock.release();
						}
						if (null != m_wakeLock) {
							m_wakeLock.release();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						error(ERR_EXCEPTION_ON_CLOSE);
					}
				}
			}
		}

		/**
		 * Utility method to check the available storage on the device.
		 * 
		 * @return the available storage size in bytes.
		 */
		private long checkAvailableStorage(String filePath) {
			StatFs stat = new StatFs(filePath);

			stat.restat(filePath);
			long size = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();

			// For example, 1,000 free blocks of 4,096 bytes give 4,096,000 bytes.
			return (size * blockSize);
		}

		/**
		 * This class maintains a history of the estimates of the remaining
		 * download time. And it is used to calculate the estimated time of
		 * download completion.
		 */
		private class DownloadTimeEstimator {
			private static final int MAX_NUM_SAMPLES = 50;
			private static final int MIN_NUM_SAMPLES = 1;

			private final short[] ringBuffer;
			private int index;

			/**
			 * Constructor.
			 */
			public DownloadTimeEstimator() {
				ringBuffer = initRingBuffer();
				index = 0;
			}

			/**
			 * This method is used to calculate a running average of the
			 * download times.
			 * 
			 * @return The estimated remaining download time in milliseconds.
			 */
			public long getEstTime() {
				long retValue = 0;
				long tmpTime = 0;
				int numSamples = 0;

				// A -1 slot is empty, and the loop stops at the first one; after wrapping, all 50
				// slots count. For example, samples 160 and 150 average to 155, which returns
				// 155,000 ms with integer truncation.
				for (int idx = 0; (idx < MAX_NUM_SAMPLES)
						&& (-1 != ringBuffer[idx]); idx++, numSamples++) {
					tmpTime += ringBuffer[idx];
				}

				if (MIN_NUM_SAMPLES <= numSamples) {
					tmpTime /= numSamples;
					retValue = tmpTime * 1000; // transform to milliseconds
				}

				return retValue;
			}

			/**
			 * This method will take a download time update and add it to the
			 * ring buffer.
			 * 
			 * @param newDownloadSample
			 *            The estimated remaining download time in
			 *            milliseconds.
			 */
			public void addSample(long newDownloadSample) {
				// Zero or negative estimates are dropped.
				if (0 < newDownloadSample) {
					if (MAX_NUM_SAMPLES <= index) {
						index = 0;
					}

					// The estimate is stored as whole seconds in a short. Values above 32,767 s
					// keep only their low 16 bits, and values under 1,000 ms become 0.
					ringBuffer[index] = (short) (newDownloadSample / 1000);
					index++;
				}
			}

			/**
			 * This class handles the initialization fo the ringBuffer.
			 * 
			 * @return An initialized ringBuffer.
			 */
			private short[] initRingBuffer() {
				short[] tmpRingBuffer = new short[MAX_NUM_SAMPLES];
				for (int idx = 0; idx < MAX_NUM_SAMPLES; idx++) {
					// -1 marks an unused slot for getEstTime.
					tmpRingBuffer[idx] = -1;
				}

				return tmpRingBuffer;
			}
		}

		/**
		 * This class handles an uncaught exception encountered on the threa
		 */
		private class ThreadExceptionHandler implements
				UncaughtExceptionHandler {
			/**
			 * Constructor.
			 */
			public ThreadExceptionHandler() {
			}

			/**
			 * This method will post the error and terminate the thread if
			 * called.
			 */
			public void uncaughtException(Thread thread, Throwable ex) {
				fail(ERR_THREAD_EXCEPTION);

				terminate();
			}
		}
	}

	/**
	 * Instance Variables
	 */
	private volatile DownloadTask m_theTask;

	/**
	 * The state is volatile because the download thread and the constructing thread both read and
	 * replace it.
	 */
	private volatile DownloadStateMachine m_stateMachine;

	private final Vector<WeakReference<DownloadListener>> m_theListeners;
	/**
	 * The view listener is held strongly, unlike the weakly held list.
	 */
	private DownloadListener m_theViewListener;

	private long m_timeStamp;

	private long m_estTime;
	private volatile long m_numBytesToDownload;
	private volatile long m_bytesDownloaded;
	private int m_numRetries;
	private int m_errorCode;
	private int m_errorReasonCode;
	private String m_url;
	private long m_downloadFilesize;

	private boolean m_tokenDownload;
	private boolean m_complete;

	private String m_displayName;
	private String m_destPath;
	private String m_destFilename;
	private String m_tmpPath;

	private String _contentId;

	private DRMInfo m_drmInfo;
	private Product.SubscriptionChannels m_subChannels;

	private DownloadItem.StateTimer m_stateTimer;
	/**
	 * Handler() binds to the constructing thread's Looper, so a DownloadItem must be built on a
	 * thread that has one. Timer and retry events then run on that thread.
	 */
	private Handler m_timerHandler = new Handler();

	private DownloadItem.RetryEvent m_retryEvent;
	private Handler m_retryHandler = new Handler();

	private String sm_mediaFormat = "SMSD";
	private String wm_mediaFormat = "SD";
    private int _drmType;

	/**
	 * Handler that receives messages from the device manager
	 */
	public final Handler m_deviceMgrHandler =
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 11110000: device manager action complete
					if (msg.what != 11110000) {
						m_stateMachine.processEvent(EVT_DEVICE_NOT_REGISTERED);
					} else {
						switch (msg.arg1) {
							case 11110007: // device registered
								m_stateMachine.processEvent(EVT_DEVICE_REGISTERED);
								break;
							case 11110008: // device not registered
								m_stateMachine.processEvent(EVT_DEVICE_NOT_REGISTERED);
								break;
							case 1132: // SSO sign-in required
								m_stateMachine.processEvent(EVT_SSO_SIGNIN_REQUIRED);
								break;
							default:
								m_stateMachine.processEvent(ERR_NETWORK_EXCEPTION);
								break;
						}
					}
				}
			};

	/**
	 * Handler that receives messages from the SSO sign-in
	 */
	public final Handler m_ssoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only arg1 0 is acted on; other results are ignored.
			if (msg.arg1 == 0) // SUCCESS
			{
				m_stateMachine.processEvent(EVT_SSO_SIGNIN_SUCCESS);
			}
		}
	};

	/**
	 * Constructor used to restore an instance from a memento.
	 * 
	 * @param memento
	 *            The saved meta data of the download.
	 */
	public DownloadItem(DownloadMemento memento) {
		if (null == memento) {
			throw new IllegalArgumentException("Missing memento");
		}

		// Token URLs are not restored and must be requested again.
		if (!memento.m_tokenDownload) {
			m_url = memento.m_url;
		} else {
			m_url = null;
		}
		m_displayName = memento.m_displayName;
		m_destPath = memento.m_destPath;
		m_destFilename = memento.m_destFilename;
		m_tmpPath = memento.m_tmpPath;
		m_downloadFilesize = memento.m_downloadFilesize;
		m_numBytesToDownload = memento.m_filesize;
		m_bytesDownloaded = memento.m_bytesDownloaded;
		m_timeStamp = memento.m_timeStamp;
		_contentId = memento.m_contentID;

		m_drmInfo = new DRMInfo(memento.m_userID, memento.m_domain,
				memento.m_productID, memento.m_assetID, memento.m_mediaID,
				memento.m_packageID, memento.m_licenseType, memento.m_subscription,
				memento.m_contentID, memento.m_drmType);

		m_complete = memento.m_complete;
		_drmType = memento.m_drmType;

		m_theTask = null;
		m_stateMachine = new QueuedState();
		m_theListeners = new Vector<WeakReference<DownloadListener>>();
		m_theViewListener = null;
		m_numRetries = MAX_NUM_RETRIES;
		m_estTime = 0;
		m_errorCode = ERR_SUCCESS;
		m_errorReasonCode = 0;

		m_tokenDownload = memento.m_tokenDownload;
		if (null == memento.m_subscriptionType) {
			m_subChannels = Product.SubscriptionChannels.NONE;
		} else {
			m_subChannels = memento.m_subscriptionType;
		}
		// Keep this last. setCurrentState writes _contentId to the database and walks
		// m_theListeners, so both must be set before it.
		setCurrentState(new QueuedState());
	}

	/**
	 * Constructor used to create a new instance using DRM information.
	 * 
	 * @param contentID
	 *            Secure Download Id of the asset
	 */
	public DownloadItem(String userID, String domain, String productID,
						String txnID, String mediaID, String packageID,
						String licenseType, boolean isSub, Product.SubscriptionChannels subType, String contentID, int drmType) {

		// Subscription items need only contentID. Other items need all five IDs non-empty, and no
		// check is made on userID or domain.
		if( isSub ) {
			if (contentID == null) {
				throw new IllegalArgumentException();
			}
		} else if( null == productID || productID.length() <= 0 ||
				null == txnID || txnID.length() <= 0 ||
				null == mediaID || mediaID.length() <= 0 ||
				null == packageID || packageID.length() <= 0 ||
				null == licenseType || licenseType.length() <= 0 ) {
			throw new IllegalArgumentException();
		}

		m_url = null;
		m_displayName = null;
		m_destPath = null;
		m_tmpPath = null;
		m_downloadFilesize = 0;
		m_numBytesToDownload = 0;
		m_bytesDownloaded = 0;
		m_drmInfo = new DRMInfo(userID, domain, productID, txnID,
				mediaID, packageID, licenseType, isSub,
				contentID, drmType);
		m_theTask = null;
		m_theListeners = new Vector<WeakReference<DownloadListener>>();
		m_theViewListener = null;
		m_destFilename = null;
		m_numRetries = MAX_NUM_RETRIES;
		m_estTime = 0;
		m_errorCode = ERR_SUCCESS;
		m_errorReasonCode = 0;
		m_tokenDownload = true;
		m_timeStamp = CommonUtils.getCurrentTime();
		m_subChannels = subType;
        _drmType = drmType;
		_contentId = contentID;
		// Keep this last for the same reason: _contentId and m_theListeners are read during the
		// transition.
		setCurrentState(new QueuedState());
	}

	/**
	 * This method constructs a DownloadMemento which is an in-memory
	 * representation of the instance's meta data.
	 * 
	 * @return A memento representing the instance's current meta data.
	 */
	public DownloadMemento getMemento() {
		String userId = null;
		String domain = null;
		String productId = null;
		String txnId = null;
		String mediaId = null;
		String packageId = null;
		String licenseType = null;
		boolean isSubscription = false;
		String contentID = null;
        int drmType = -1;

		if (null != m_drmInfo) {
			userId = m_drmInfo.m_userID;
			domain = m_drmInfo.m_domain;
			productId = m_drmInfo.m_productID;
			txnId = m_drmInfo.m_txnID;
			mediaId = m_drmInfo.m_mediaID;
			packageId = m_drmInfo.m_packageID;
			licenseType = m_drmInfo.m_licenseType;
			isSubscription = m_drmInfo.m_susbcription;
			contentID = m_drmInfo.m_contentID;
            drmType = m_drmInfo.m_drmType;
		}

		// This side effect also clears the live item's token URL. The next RequestingState entry
		// then requests a fresh one.
		if (m_tokenDownload) {
			m_url = null;
		}

		return new DownloadMemento(m_url, m_displayName, m_destPath,
				m_destFilename, m_tmpPath, m_downloadFilesize,
				m_numBytesToDownload, m_bytesDownloaded, userId,
				domain, productId, txnId, mediaId, packageId, licenseType,
				isSubscription, contentID, m_subChannels, m_complete,
				m_tokenDownload,drmType,m_timeStamp);
	}

	/**
	 * 
	 * @return The completion status of this partial download.
	 */
	public boolean isComplete() {
		return m_complete;
	}

	/**
	 * @return The current error state of this instance.
	 */
	public int getErrorStatus() {
		return m_errorCode;
	}

	/**
	 * @return The reason code of the last license error.
	 */
	public int getErrorReasonCode() {
		return m_errorReasonCode;
	}

	/**
	 * @return An estimate of how long it will take to download the instance.
	 */
	public long getEstDownloadTime() {
		return m_estTime;
	}

	/**
	 * @return TimeStamp representing number of milliseconds.
	 */
	public long getTimeStamp() {
		return m_timeStamp;
	}

	/**
	 * @return Secure Id of the asset.
	 */
	public String getContentId() {
		return _contentId;
	}
	
	/**
	 * @return The current drm Info
	 */
	public DRMInfo getDRMInfo() {
		return m_drmInfo;
	}
	
	public Product.SubscriptionChannels getSubscriptionChannels() {
		if(null == m_subChannels) {
			return Product.SubscriptionChannels.NONE;
		}
		return this.m_subChannels;
	}

	/**
	 * This method allows a listener to register to receive notifications when
	 * then state of the download instance changes. The listener must not be
	 * NULL.
	 * 
	 * The listener is stored in a WeakReference which means the listener may be
	 * garbage collected in an unspecified manner.
	 * 
	 * @param theListener
	 *            A non-NULL listener.
	 * @return True if the listener was successfully added, else false.
	 */
	public boolean addListener(DownloadListener theListener) {
		boolean ret = false;

		if (theListener != null) {
			boolean skip = false;

			// Listeners are matched by identity, and cleared references are pruned along the way.
			for (int idx = 0; idx < m_theListeners.size(); idx++) {
				WeakReference<DownloadListener> ref = m_theListeners
						.elementAt(idx);
				DownloadListener listener = ref.get();

				if (null == listener) {
					m_theListeners.removeElementAt(idx--);
					ref.clear();
				} else if (listener == theListener) {
					skip = true;
					break;
				}
			}

			if (!skip) {
				m_theListeners.addElement(new WeakReference<DownloadListener>(
						theListener));
				// A newly added listener is notified at once with the current state.
				notifyListeners();
				ret = true;
			}
		}

		return ret;
	}
	
	/** Used to specify a listener for the UI listener */
	public void setViewListener(DownloadListener theListener) {
		
		if (null != m_theViewListener) {
			m_theViewListener = null;
		}

		m_theViewListener = theListener;
		
		notifyListeners();
	}

	/**
	 * This method removes a registered listener; listeners that have been
	 * garbage collected are removed as well.
	 * 
	 * @param theListener
	 *            The listener to remove.
	 */
	public void removeListener(DownloadListener theListener) {
		for (int idx = 0; idx < m_theListeners.size(); idx++) {
			WeakReference<DownloadListener> ref = m_theListeners
					.elementAt(idx);
			DownloadListener listener = ref.get();

			if ((null == listener) || (theListener == listener)) {
				m_theListeners.removeElementAt(idx--);
				ref.clear();
			}
		}
	}

	/**
	 * This method is used to set the display name of the file.
	 * 
	 * @param filename
	 *            The display name of the file.
	 */
	public void setDisplayFilename(String filename) {
		if ((null != filename) && (0 < filename.length())) {
			m_displayName = filename;
		}
	}

	/**
	 * This method is used to get the display name of the file.
	 * 
	 * @return The display name of the file.
	 */
	public String getDisplayFilename() {
		if ((null != m_displayName) && (0 < m_displayName.length())) {
			return m_displayName;
		} else {
			return getDestFilename();
		}
	}

	/**
	 * This method is used to set the actual filename of the file once the
	 * download is complete.
	 * 
	 * @param filename
	 *            The actual filename after the download is complete.
	 */
	public void setDestFilename(String filename) {
		if ((null != filename) && (0 < filename.length())) {
			m_destFilename = filename;
		}
	}

	/**
	 * This method is used to get the actual filename of the file once the
	 * download is complete.
	 * 
	 * @return The actual filename after the download is complete.
	 */
	public String getDestFilename() {
		return m_destFilename;
	}

	/**
	 * @return The total number of bytes remaining for the download to be
	 *         completed.
	 */
	public long getNumBytesRemainingForDownload() {
		long ret = 0;

		// This returns 0 until a full 200 response has recorded the size. It uses the file's real
		// length, not m_bytesDownloaded.
		if (0 < m_downloadFilesize) {
			ret = m_downloadFilesize - getTmpFilesize();
		}

		return ret;
	}

	/**
	 * Used to set information about the Use Right for the content.
	 */
	public void setDRMInfo(String userID, String domain, String productID,
			String txnID, String mediaID, String packageID,
			String licenseType, boolean isSub, String contentID, int drmType) {
		m_drmInfo = new DRMInfo(userID, domain, productID, txnID, mediaID,
				packageID, licenseType, isSub, contentID, drmType);
	}

    /**
     * Used to set the rental type for the content.
     *
     * @param rentalType
     */
    public void setRentalType(String rentalType) {
        m_drmInfo.m_licenseType = rentalType;
    }

	/**
	 * @return The fully qualified (canonical) name of the download destination
	 *         file, else null if an error occurred or insufficient information
	 *         has been set.
	 */
	public String getFqDestFilename() {
		String theFile = null;

		if ((null != m_destPath) && (null != m_destFilename)
				&& (0 < m_destPath.length()) && (0 < m_destFilename.length())) {
			theFile = m_destPath + File.separator + m_destFilename;
		}

		return theFile;
	}

	/**
	 * @return The fully qualified (canonical) name of the temporary download
	 *         file, else null if insufficient information has been set.
	 */
	protected String getFqTmpFilename() {
		String theFile = null;
		if ((null != m_tmpPath) && (null != m_destFilename)
				&& (0 < m_tmpPath.length()) && (0 < m_destFilename.length())) {
			// For example, tmp path "/a" and name "b.mp4" give "/a/b.mp4.tmp".
			theFile = m_tmpPath + File.separator + m_destFilename + ".tmp";
		}

		return theFile;
	}

	/**
	 * @return The size of the temporary download file, else 0 if it does not
	 *         exist.
	 */
	private long getTmpFilesize() {
		long filesize = 0;
		String theFile = getFqTmpFilename();
		// The path must be set, because File(null) throws NullPointerException.
		File currentFile = new File(theFile);

		if (currentFile.exists()) {
			filesize = currentFile.length();
		}

		return filesize;
	}

	/**
	 * @return The ID of the current state of the download.
	 */
	public int getStateID() {
		return m_stateMachine.getStateID();
	}

	/**
	 * Queries the downloaded completed as an integer between 0 and 100.
	 * 
	 * @return The download's progress.
	 */
	public int getProgress() {
		int ret = 0;

		if (0 < m_numBytesToDownload) {
			// The multiplication is done in long. For example, 2,500,000 × 100 ÷ 10,000,000 gives
			// 25.
			long tmp = m_bytesDownloaded * 100;
			tmp /= m_numBytesToDownload;

			ret = (int) tmp;
		}

		return ret;
	}

	/**
	 * This method is used to set the absolute path to use as the download
	 * destination.
	 * 
	 * @param path
	 *            The absolute path to the location where the download should be
	 *            completed.
	 */
	protected void setDestPath(String path) {
		if ((null != path) && (0 < path.length())) {
			m_destPath = path;
		}
	}

	/**
	 * This method is used to set the absolute path to use for the temporary
	 * file while downloading.
	 * 
	 * @param path
	 *            The absolute path to the location of the temporary file.
	 */
	protected void setTmpPath(String path) {
		if ((null != path) && (0 < path.length())) {
			m_tmpPath = path;
		}
	}

	/**
	 * This method is used to start a download for the first time. Calling
	 * start() on a paused instance will cause it to be re-started.
	 */
	protected void start() {
		m_stateMachine.processEvent(CMD_START);
	}

	/**
	 * This method is used mark the instance complete.
	 */
	private void complete() {
		m_complete = true;
		m_stateMachine.processEvent(EVT_COMPLETED);
	}

	/**
	 * This method is used to cancel an active download or remove a download
	 * from the list of download requests. Partial content will be removed
	 * from the device.
	 */
	protected void cancel() {
		m_stateMachine.processEvent(CMD_CANCEL);
	}

	/**
	 * This method is used to pause an active download.
	 */
	protected void pause() {
		m_stateMachine.processEvent(CMD_PAUSE);
	}

	/**
	 * This method is used to check whether device has been registered.
	 */
	protected void checkDeviceRegistered() {
		m_stateMachine.processEvent(CMD_CHECK_DEVICE_REGISTERED);
	}

	/**
	 * This method is used to report a recoverable error, the error will be
	 * recorded and can be queried via getErrorStatus().
	 * 
	 * @param reason
	 *            The failure reason to be recorded with this instance.
	 */
	private void error(final int reason) {
		// The code is recorded before dispatch, so states and listeners see it. EVT_ERROR is the
		// retryable path.
		m_errorCode = reason;
		m_stateMachine.processEvent(EVT_ERROR);
	}

	/**
	 * This method is used to terminate the download due to a failure, the
	 * failure will be recorded and can be queried via
	 * getErrorStatus().
	 * 
	 * @param reason
	 *            The failure reason to be recorded with this instance.
	 */
	private void fail(final int reason) {
		// EVT_FAIL leads to ErrorState without retrying.
		m_errorCode = reason;
		m_stateMachine.processEvent(EVT_FAIL);
	}

	/**
	 * This method is used to set the instance to connected.
	 */
	private void connected() {
		m_stateMachine.processEvent(EVT_CONNECTED);
	}

	/**
	 * This method is used to set the current state.
	 * 
	 * @param nextState
	 *            The next state of the instance.
	 */
	private void setCurrentState(DownloadStateMachine nextState) {
		if (null != nextState) {
			// The state is assigned before EVT_ENTER, so a transition made inside the enter
			// handler replaces it. In that case the inner call writes the database first and this
			// call writes afterwards. The stored ID is then the outer state's, e.g. ERROR_STATE
			// while the live state is PAUSED_STATE.
			m_stateMachine = nextState;
			m_stateMachine.processEvent(EVT_ENTER);

			// Update the status into the database
			MSVDatabaseAccessLayer.getInstance().updateDownloadState(_contentId, nextState.getStateID());

			notifyListeners();
		}
	}

	/**
	 * This method is used to set the current state of the instance, it will
	 * also
	 * send the intial event to it.
	 * 
	 * @param nextState
	 *            The next state of the instance.
	 * @param event
	 *            The next event that will be passed to the state.
	 */
	private void setCurrentStateEvent(DownloadStateMachine nextState, int event) {
		if (null != nextState) {
			// This sends only the given event. The new state gets no EVT_ENTER and no database
			// update, so a state can be joined mid-flow, e.g. RequestingState with EVT_RETRY.
			m_stateMachine = nextState;
			m_stateMachine.processEvent(event);

			notifyListeners();
		}
	}

	/**
	 * Called when any progress/state change occurs.
	 */
	protected void notifyListeners() {
		// Callbacks run on the calling thread, which is the download thread for progress updates.
		for (int idx = 0; idx < m_theListeners.size(); idx++) {
			WeakReference<DownloadListener> ref = m_theListeners
					.elementAt(idx);
			DownloadListener currentItem = ref.get();
			if (null == currentItem) {
				m_theListeners.removeElementAt(idx--);
				ref.clear();
			} else {
				currentItem.progressNotification(this);
			}
		}

		if(m_theViewListener != null) {
			m_theViewListener.progressNotification(this);
		}
	}

	/**
	 * Renames the source file to the destination if the source exists.
	 * 
	 * @param src
	 * @param dest
	 * @return true if the source file existed and the rename was attempted.
	 */
	protected boolean renameFile(String src, String dest) {
		boolean ret = false;

		if ((null != src) && (0 != src.length()) && (null != dest)
				&& (0 != dest.length())) {
			try {
				File srcFile = new File(src);
				if (srcFile.exists()) {
					File destFile = new File(dest);
					srcFile.renameTo(destFile);
					ret = true;
				}
			} catch (Exception ex) {
				MsvLog.e(CLASSTAG, "rename caught ", ex);
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * 
	 * @param fqFile
	 * @return true if the file exists.
	 */
	protected boolean fileExists(String fqFile) {
		boolean ret = false;

		if ((null != fqFile) && (0 != fqFile.length())) {
			try {
				File f = new File(fqFile);
				if (f.exists()) {
					ret = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * @param timeout
	 */
	private void startTimer(long timeout) {
		stopTimer();

		// Only one state timer exists at a time. A non-positive timeout just cancels it.
		if (0 < timeout) {
			m_stateTimer = new StateTimer();
			m_timerHandler.postDelayed(m_stateTimer, timeout);
		}
	}

	private void startTimer() {
		startTimer(STATE_TIMEOUT_VALUE);
	}

	private void stopTimer() {
		if (null != m_stateTimer) {
			m_timerHandler.removeCallbacks(m_stateTimer);
			m_stateTimer = null;
		}
	}

	/**
	 * @param interval
	 */
	private void startRetryTimer(long interval) {
		stopRetryTimer();

		if (0 < interval) {
			m_retryEvent = new RetryEvent();
			m_retryHandler.postDelayed(m_retryEvent, interval);
		}
	}

	private void stopRetryTimer() {
		if (null != m_retryEvent) {
			m_retryHandler.removeCallbacks(m_retryEvent);
			m_retryEvent = null;
		}
	}

	/**
	 * This class is a timer event for the current state.
	 */
	private class StateTimer implements Runnable {
		public void run() {
			// The event goes to whichever state is current at expiry; states that don't handle it
			// ignore it.
			m_stateMachine.processEvent(EVT_TIMER_EXPIRED);
		}
	}

	/**
	 * This class is a retry event for the current state.
	 */
	private class RetryEvent implements Runnable {
		public void run() {
			m_stateMachine.processEvent(EVT_RETRY);
		}
	}

	static class DRMInfo {
		// DRM Related information
		protected String m_userID;
		protected String m_domain;
		protected String m_productID;
		protected String m_txnID;
		protected String m_mediaID;
		protected String m_packageID;
		protected String m_licenseType;
		protected boolean m_susbcription;
		protected String m_contentID;
        protected int m_drmType;

		public DRMInfo(String userID, String domain, String productID,
				String txnID, String mediaID, String packageID,
				String licenseType, boolean isSubs, String contentid, int drmType) {

			m_userID = userID;
			m_domain = domain;
			m_productID = productID;
			m_txnID = txnID;
			m_mediaID = mediaID;
			m_packageID = packageID;
			m_licenseType = licenseType;
			m_susbcription = isSubs;
			m_contentID = contentid;
            m_drmType = drmType;
		}
	}

	/**
	 * Used to get the file path where it is downloaded.
	 * 
	 * @return The file path
	 */
	public String getFilePath() {
		return m_destPath;
	}

	public int getDRMType() {
		return _drmType;
	}

	public String getDomain() {
		return m_drmInfo.m_domain;
	}

	public String getPackageId() {
		return m_drmInfo.m_packageID;
	}
}
