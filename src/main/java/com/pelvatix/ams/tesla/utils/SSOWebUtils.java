/*
 * Runs the sign-in sequence for an activity and reports the outcome to a caller's Handler as a
 * Message whose arg1 is a status code and whose arg2 is the caller's event value. prepareSSO
 * checks connectivity and the EULA, then doLogin either reuses a valid SSO cookie or starts an
 * interactive or silent login. onLoginSuccess then fetches the account profile if none is cached,
 * then terms-of-service status, each through an asynchronous HTTP POST answered by its own
 * Handler. It may finally fetch user info in a ProfileTask. The flags set by prepareSSO are
 * instance state that every later step reads, so one prepareSSO call starts each run.
 */
package com.pelvatix.ams.tesla.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MsvProfileXMLHandler;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.TermsOfServiceXMLHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.service.UserInfoParser;
import com.pelvatix.mediamanager.service.UserInfoService;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

public class SSOWebUtils extends WebUtils {

	private static final String CLASSTAG = SSOWebUtils.class.getSimpleName();

	public FVApplication application;
	private Context context;

	private SharedPreferences m_prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Shared progress dialog. prepareSSO clears it, and showProgressDialog creates it on first
	 * use, so the profile and TOS steps of one run reuse the same dialog.
	 */
	private ProgressDialog dialog = null;
	private Handler activityHandler;
	/**
	 * Set when the user cancels the progress dialog. From then on sendResponse and
	 * sendLoginSuccessResponse do nothing until the next prepareSSO.
	 */
	private boolean isInterrupted = false;
	/**
	 * Template for every reply. arg2 is fixed per run, and arg1 and obj are filled in by
	 * sendResponse.
	 */
	private Message returnMessage = null;

	/**
	 * True when the caller asked for no progress UI. Dialogs are then skipped and failures go
	 * straight to the handler as codes.
	 */
	private boolean isSilentCall = false;
	private boolean isMSVProfileAvailable = false;
	private boolean isTOSAccepted = false;
	private boolean isEulaAccepted = false;
	private boolean saveUserDetails = false;
	/**
	 * Decides whether onLoginSuccess and the profile handler go on to fetchTOS. Accepting the
	 * terms clears it, and prepareSSOWithTOS sets it again.
	 */
	private boolean doTOSValidation = true;
	/**
	 * Only a new session starts the login sync service in sendLoginSuccessResponse. A reused
	 * cookie sets this to false.
	 */
	private boolean newSession = false;

	/**
	 * When set by the caller, success goes through retrieveUserInfo instead of sending SSO_SUCCESS
	 * directly.
	 */
	public boolean needMMOLUserInfo = false;

	private MSVAppData msvAppData;

	private String m_username;

	// events on status of SSO
	public static final int SSO_SUCCESS = 0;
	public static final int SSO_ERROR = 1;

	public SSOWebUtils(int numberOfThreads) {
		super(numberOfThreads);
	}

	/**
	 * Prepare for SSO login and TOS check w/ default event type
	 * @param handler : handler for response callbacks
	 * @param app : Application context
	 * @param t : Activity (T) context
	 * @param showProgress : true for showing progress dialog / false silent
	 * processing
	 */
	public void prepareSSO(Handler handler, FVApplication app, Context t, boolean showProgress) {
		// Event value 0 goes into arg2 of every reply.
		prepareSSO(handler, app, t, showProgress, 0);
	}

	/**
	 * Prepare for SSO login and TOS check
	 * @param handler : handler for response callbacks
	 * @param app : Application context
	 * @param t : Activity (T) context
	 * @param showProgress : true for showing progress dialog / false silent
	 * processing
	 */
	public void prepareSSOWithTOS(Handler handler, FVApplication app, Context t, boolean showProgress, int evt) {
		// Forces the TOS check for this run even if an earlier acceptance had cleared the flag.
		doTOSValidation = true;
		prepareSSO(handler, app, t, showProgress, evt);
	}

	public void prepareSSO(Handler handler, FVApplication app, Context t, boolean showProgress, int evt) {
		application = app;
		msvAppData = FVApplication.GetMsvAppData();
		context = t;
		activityHandler = handler;

		// A fresh Message per run with what 999 and arg2 set to evt, so the caller can tell which
		// request a reply belongs to.
		returnMessage = Message.obtain();
		returnMessage.what = 999;
		returnMessage.arg2 = evt;
		dialog = null;
		isInterrupted = false;
		// Assumed new until doLogin finds a valid cookie.
		newSession = true;

		// get msv pref from application
		m_prefs = app.getSharedPreferences("msv.pref", Context.MODE_PRIVATE);
		// One editor is kept for the run and is written by the TOS, EULA and user-detail steps.
		editor = m_prefs.edit();

		// showProgress true gives isSilentCall false, and showProgress false gives a silent call.
		isSilentCall = showProgress ? false : true;
		MsvLog.d(CLASSTAG, "PrepareSSO() Start");

		// Online with the EULA accepted goes to login. Online without the EULA clears the web
		// cache, then replies 567 if silent or shows the EULA dialog otherwise. Offline replies 1
		// if silent or shows the network message.
		if (CommonUtils.isConnectedToInternet(context)) {
			if (CommonUtils.isEulaCheckSuccess()) {
				doLogin();
			} else {
				resetCache();

				if (isSilentCall)
					sendResponse(567);
				else
					processEula();
			}
		} else {
			// The interactive branch casts context to Activity, so non-silent callers must pass an
			// Activity.
			if (!isSilentCall)
				CommonUtils.displayNetworkMsg((Activity) context);
			else
				sendResponse(1);
		}
	}

	private void doLogin() {

		// A valid cookie skips the login UI entirely and goes straight to the profile and TOS
		// checks.
		boolean ret = SsoService.hasValidCookie(context);
		if (ret) {
			MsvLog.d(CLASSTAG, "PrepareSSO() VALID COOKIE AVAILABLE");
			newSession = false;
			onLoginSuccess();
		} else {
			if (!isSilentCall) {
				// The SSO result arrives later in ssoHandler, so it is registered before login
				// starts.
				SsoService.registerHandler(context, ssoHandler);
				MsvLog.d(CLASSTAG, "PrepareSSO() Calling SsoService.login(t);");
				// Drops the stored user's local TOS flag, so it is saved again only after this
				// login's TOS step succeeds.
				clearLocalTOS(getStoredUserName());
				SsoService.login(context);
			} else
				// do silent login
				try {
					MsvLog.d(CLASSTAG, "Silent Call:  Callin SsoService.checkAndRefreshCookie(t)");
					// The silent path only refreshes the cookie and replies SSO_SUCCESS or
					// SSO_ERROR. It does not run the profile or TOS checks.
					SsoService.checkAndRefreshCookie(context);
					sendResponse(SSOWebUtils.SSO_SUCCESS);
				} catch (SsoException e) {
					MsvLog.d(CLASSTAG, "Silent Login: Exception code: " + e.errorCode + "msg: " + e.getMessage());
					sendResponse(SSOWebUtils.SSO_ERROR);
				}
		}
	}

	private void clearLocalTOS(String storedUserName) {
		// Null or empty names are skipped, since the TOS flag is stored under the user name as its
		// key.
		if ((storedUserName != null) && !"".equals(storedUserName)) {
			editor.remove(storedUserName);
			editor.commit();
		}
	}

	private String getStoredUserName() {
		return m_prefs.getString("username", null);
	}

	private void populateUserDetails(String userName) {
		String storedUserName = getStoredUserName();

		//check if this is a new user
		if (storedUserName != null && !storedUserName.equals(userName)) {
			clearLocalTOS(storedUserName);
			msvAppData.clearPrivateLists();
			saveUserDetails = true;
		}

		// The profile counts as available only when it exists and has a non-null user id.
		// Otherwise onLoginSuccess fetches it.
		isMSVProfileAvailable = msvAppData.getMsvProfile() == null
				|| msvAppData.getMsvProfile().getUserId() == null ? false : true;

		m_username = userName;
		// The TOS flag is read from a preference keyed by the user name itself, defaulting to
		// false.
		isTOSAccepted = m_prefs.getBoolean(m_username, false);
	}

	private void sendLoginSuccessResponse() {

		if (!isInterrupted) {
			// Stores the current name and a true flag under that name. This is the same key that
			// clearLocalTOS removes.
			if (saveUserDetails) {
				editor.putString("username", m_username);
				editor.putBoolean(m_username, true);
				editor.commit();
			}

			// The intent is limited to this app's package with setPackage.
			if (newSession) {
				Intent intent = new Intent("com.pelvatix.ams.tesla.service.download.action_login_sync").setPackage(context.getPackageName());
				context.startService(intent);
			}

			if (needMMOLUserInfo)
				retrieveUserInfo();
			else
				sendResponse(SSO_SUCCESS);
		}
	}

	private void sendResponse(int arg1) {
		sendResponse(arg1, null);
	}

	/**
	 * Message.obtain(returnMessage) sends a copy, so the template can be reused. A null obj leaves
	 * any earlier obj on the template in place.
	 */
	private void sendResponse(int arg1, Object obj) {
		if (!isInterrupted) {
			returnMessage.arg1 = arg1;
			if (obj != null)
				returnMessage.obj = obj;
			activityHandler.sendMessage(Message.obtain(returnMessage));
		}
	}

	/**
	 * Interactive runs only get an alert here, and no message reaches the caller's handler.
	 */
	private void handleValidationFailure(String msg) {
		hideProgressDialog();
		if (!isSilentCall)
			showAlertMsg(0, msg);
	}

	/**
	 * Sends the event code with the text as obj. The caller is told even on silent runs.
	 */
	private void handleValidationFailure(int event, String msg) {
		hideProgressDialog();
		sendResponse(event, msg);
	}

	private void onLoginSuccess() {

		//check if sso id has changed
		populateUserDetails(SsoService.getUserName(msvAppData.getContext()));

		// The order is profile first, then TOS, then success. Example: a cached profile with
		// doTOSValidation false goes straight to sendLoginSuccessResponse.
		if (!isMSVProfileAvailable)
			getMsvProfile();
		else if (doTOSValidation)
			fetchTOS();
		else
			sendLoginSuccessResponse();
	}

	// ###
	// ### TERMS OF SERVICE
	// ###

	private void fetchTOS() {

		if (!isSilentCall)
			showProgressDialog("Validating your\nTerms of Service ...");

		String url = msvAppData.getEnv().getUrlAccountMgrSrv();
		// Request type 19 is built by UrlComposer, and the reply is parsed in tosHandler.
		String postData = UrlComposer.getPostData(19, null);

		MsvLog.v(CLASSTAG, "FetchTOS url = " + url);
		MsvLog.v(CLASSTAG, "FetchTOS postData = " + postData);
		sendHttpPostRequest(url, postData, tosHandler, (int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication
				.getConfigNetworkTimeout(), false, 719, null);
	}

	// asynchronously calling WS to update user terms of agreement
	private void UpdateTOS() {
		// Passes a null handler, so nothing reads the reply and the caller never waits for it.
		String url = msvAppData.getEnv().getUrlAccountMgrSrv();
		String postData = UrlComposer.getPostData(20, null);

		MsvLog.v(CLASSTAG, "Updating TOS url = " + url);
		MsvLog.v(CLASSTAG, "Updating TOS postData = " + postData);
		sendHttpPostRequest(url, postData, null, (int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication
				.getConfigNetworkTimeout(), false, 719, null);
	}

	/**
	 * Parses the TOS XML reply. A zero result code with accepted status finishes the login. A zero
	 * result code without acceptance either prompts the user or fails. Any other result code, or
	 * any exception, fails with 565.
	 */
	private final Handler tosHandler = new Handler() {
		public void handleMessage(Message msg) {
			MsvLog.i(CLASSTAG, "validationResponseHandler.GET_TOS_REQUEST ...");

			try {
				TermsOfServiceXMLHandler tosXmlHandler = new TermsOfServiceXMLHandler();
				WebInputStream wis = (WebInputStream) msg.obj;

				parseXmlSax(wis.getInputStream(), tosXmlHandler, false);
				// A non-zero result code is reported as 565.
				if (tosXmlHandler.getResultCode() == 0) {
					// User has agreed to the terms of service
					// Save Shared Preferences
					if (tosXmlHandler.getTOSStatus()) {
						saveUserDetails = true;
						doTOSValidation = false;
						sendLoginSuccessResponse();
					} else {
						// Terms of service not accepted yet
						MsvUserProfile profile = msvAppData.getMsvProfile();
						// Only profile user type "A" may accept the terms here. Any other type, or
						// a missing profile, fails with 565 and the tos_not_accepted_in_msv text.
						if (profile != null && profile.getUserType() != null && profile.getUserType().equals("A"))
						{
							if (!isSilentCall)
								processTermsOfService(); // Plan to show TOS dialog
							else
								sendResponse(565,
										application.getResources().getString(R.string.tos_declined_in_msv));

						} else
							handleValidationFailure(565, application.getResources().getString(
									R.string.tos_not_accepted_in_msv));
					}
				} else
					handleValidationFailure(565, "Unable to process TOS");
			} catch (Exception e) {
				MsvLog.v(CLASSTAG, e.toString());
				handleValidationFailure(565, "Unable to process TOS");
			} finally {
				// Runs on every path, so the progress dialog is hidden before the TOS dialog or
				// any reply.
				hideProgressDialog();
			}
		}
	};

	// ###
	// ### MSV PROFILE
	// ###

	public void getMsvProfile() {

		if (!isSilentCall)
			showProgressDialog("Retrieving profile info...");

		String url = msvAppData.getEnv().getUrlAccountMgrSrv();
		String postData = UrlComposer.getPostData(22, null);

		MsvLog.v(CLASSTAG, "fetchUserProfile() :: url = " + url);
		MsvLog.v(CLASSTAG, "fetchUserProfile() :: postData = " + postData);
		sendHttpPostRequest(url, postData, msvProfileHandler, (int) FVApplication.getConfigNetworkTimeout(), (int) FVApplication
				.getConfigNetworkTimeout(), false, 720, null);
	}

	/**
	 * Copies parsed fields into the cached profile and then chains to fetchTOS or to success.
	 * Result 320 fails with 564, result 8022 fails with 565, and anything else fails with 564.
	 */
	private final Handler msvProfileHandler = new Handler() {
		public void handleMessage(Message msg) {
			MsvLog.i(CLASSTAG, "validationResponseHandler.GET_MSV_PROFILE_REQUEST..");

			try {
				MsvProfileXMLHandler profileXmlHandler = new MsvProfileXMLHandler();
				WebInputStream wis = (WebInputStream) msg.obj;
				// A null stream means no usable reply and is treated as a profile failure (564).
				if (wis != null) {
					parseXmlSax(wis.getInputStream(), profileXmlHandler, false);
					if (profileXmlHandler.getResultCode() == 0) {
						// Fields are written into the existing profile object in place. A null
						// profile or a non-numeric time offset throws and ends in the 564 failure
						// below.
						MsvUserProfile userprofile = msvAppData.getMsvProfile();
						userprofile.setCity(profileXmlHandler.getCity());
						userprofile.setZip(profileXmlHandler.getZip());
						userprofile.setTimeOffset(Integer.parseInt(profileXmlHandler.getTimeZoneOffset()));
						userprofile.setUserType(profileXmlHandler.getUserType());
						userprofile.setSubscriptionAvailable(profileXmlHandler.isStarzSubscriptionAvailable());
						userprofile.setDomain(profileXmlHandler.getDomain());
						userprofile.setUserId(profileXmlHandler.getUserId());
						userprofile.setSubUserFlag(profileXmlHandler.getSubUserFlag());
						userprofile.setSubUserMPAARating(profileXmlHandler.getSubUserMPAARating());
						userprofile.setSubUserTVRating(profileXmlHandler.getSubUserTVRating());

						MsvLog.d(CLASSTAG, "User Profile: " + userprofile.toString());
						FVApplication.getInstance().setMsvUserProfile(userprofile);

						// proceed to TOS validation
						if (doTOSValidation)
							fetchTOS();
						else {
							sendLoginSuccessResponse();
							hideProgressDialog();
						}
					} else if (profileXmlHandler.getResultCode() == 320) {
						MsvLog.i(CLASSTAG, "GET_MSV_PROFILE_REQUEST ::User profile not activated ...");
						handleValidationFailure(564, application.getResources().getString(
								R.string.subuser_not_created_in_msv));
					} else if (profileXmlHandler.getResultCode() == 8022) {
						MsvLog.i(CLASSTAG, "GET_MSV_PROFILE_REQUEST ::Please ask parent account holder to enable TOS...");
						handleValidationFailure(565, application.getResources().getString(R.string.tos_not_accepted_in_msv));
					} else {
						MsvLog.i(CLASSTAG, "GET_MSV_PROFILE_REQUEST ::Could not fetch user profile ...");
						handleValidationFailure(564, "Unable to fetch user profile.");
					}
				} else {
					MsvLog.e(CLASSTAG, "GET_MSV_PROFILE_REQUEST Parsing Failed", null);
					handleValidationFailure(564, "Unable to fetch user profile.");
				}
			} catch (Exception e) {
				MsvLog.e(CLASSTAG, "GET_MSV_PROFILE_REQUEST Parsing Failed" + e.toString(), e);
				handleValidationFailure(564, "Unable to fetch user profile.");
			}
		}
	};

	// ###
	// ### EULA
	// ###

	public void updateEula(boolean newState) {

		// Acceptance records the current app version, and refusal stores an empty version string.
		if (newState) {
			editor.putBoolean("eulaAccepted", true);
			editor.putString("lastInstalledVersion", application.GetAppVersion());
			editor.commit();
		} else {
			editor.putBoolean("eulaAccepted", false);
			editor.putString("lastInstalledVersion", "");
			editor.commit();
		}
	}

	private void processEula() {

		LayoutInflater li = LayoutInflater.from(context);
		View viewEula = li.inflate(R.layout.msv_tos_dlg, null);

		WebView eulaView = (WebView) viewEula.findViewById(R.id.webview);
		eulaView.loadUrl("file:///android_asset/eula.htm");

		Dialog eulaAlert = new AlertDialog.Builder(context).setIcon(null).setTitle("End-User License Agreement")
				.setView(viewEula).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MsvLog.v(CLASSTAG, "Decline TOS");
						handleValidationFailure(567,
								"Sorry, You cannot use Verizon Media Manager without accepting end-user license agreement.");
					}
				}).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						MsvLog.v(CLASSTAG, "Accept TOS");
						updateEula(true);

						// After acceptance the run goes on to login as if the EULA check had
						// passed.
						doLogin();
					}
				}).setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// cancel() fires the OnCancelListener above, which is how Decline reports
						// 567.
						dialog.cancel();
						dialog.dismiss();

					}
				}).create();

		eulaAlert.show();
	}

	private void resetCache() {

		// Clears the cache of the WebUtils held by the app data, which is reached through
		// FVApplication and not through this instance.
		WebUtils webUtils = FVApplication.GetMsvAppData().getWebUtils();
		if (webUtils != null) {
			webUtils.clearWebCacheAll();
		}
	}

	private void processTermsOfService() {

		LayoutInflater li = LayoutInflater.from(context);
		View viewTos = li.inflate(R.layout.msv_tos_dlg, null);

		WebView tosView = (WebView) viewTos.findViewById(R.id.webview);

		// Links inside the terms page open in the same WebView and not in another app.
		tosView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		tosView.loadUrl("file:///android_asset/tos_loading.htm");

		Dialog tosAlert = new AlertDialog.Builder(context).setIcon(null).setTitle(R.string.terms_of_service_title).setView(
				viewTos).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MsvLog.v(CLASSTAG, "Decline TOS");
				// Cancelling, including by Decline, fails with 565 and the declined message.
				handleValidationFailure(565, application.getResources().getString(
						R.string.tos_declined_in_msv));
			}
		}).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MsvLog.v(CLASSTAG, "Accept TOS");

				// The acceptance update is sent without waiting, and login succeeds at once with
				// the user details marked for saving.
				UpdateTOS();
				saveUserDetails = true;
				doTOSValidation = false;
				sendLoginSuccessResponse();
			}
		}).setNegativeButton("Decline", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// As with the EULA, cancel() routes Decline through the cancel listener.
				dialog.cancel();
				dialog.dismiss();
			}
		}).create();

		tosAlert.show();
	}

	// ###
	// ### EVENT HANDLERS
	// ###

	private final Handler ssoHandler = new Handler() {

		// Receives the interactive SSO result. A non-zero what is a failure. Zero with obj
		// "SUCCESS" continues into onLoginSuccess.
		public void handleMessage(Message msg) {
			MsvLog.v(CLASSTAG, " msg from SSO what:" + msg.what + ", arg1:" + msg.arg1 + ", arg2:" + msg.arg2);

			// Every failure replies SSO_ERROR with the SSO text. what 2 gets no alert first.
			if (msg.what != 0) {
				MsvLog.d(CLASSTAG, "SSO HANDLER: SSO FAIL");

				// what == 2: SSO terms declined, no alert
				if (msg.what != 2)
					showAlertMsg(msg.what, (String) msg.obj);

				sendResponse(SSO_ERROR, msg.obj);
			} else {
				try {
					MsvLog.d(CLASSTAG, "SSO HANDLER: SSO SUCCESS");
					// Any other obj string sends no reply. A null or non-string obj throws and is
					// only logged.
					if (((String) msg.obj).equalsIgnoreCase("SUCCESS")) {
						onLoginSuccess();
					}
				} catch (Exception e) {
					MsvLog.e(CLASSTAG, "Parsing Failed", e);
				}
			}
		}
	};

	private void showAlertMsg(int code, String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Info");
		alert.setView(AlertUtil.getDialogView(context, message));

		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		// If showing the alert throws, the exception is logged and not rethrown.
		try {
			alert.show();
		} catch (Exception ex) {
			MsvLog.e(this.getClass().getSimpleName(), "SSOWebUtils : showAlertMsg ", ex);
		}
	}

	public void showProgressDialog(final String message) {
		// Built once per run. Cancelling it sets isInterrupted, which silences all later replies
		// for that run.
		if (dialog == null && context != null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isInterrupted = true;
					handleValidationFailure("Validation Failed.");
				}
			});
		}

		// Set the message
		dialog.setMessage(message);
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception ex) {
			MsvLog.e(this.getClass().getSimpleName(), "SSOWebUtils : showProgressDialog ", ex);
		}
	}

	/**
	 * Only dismisses the dialog; it stays non-null, so a later showProgressDialog shows it again.
	 */
	public void hideProgressDialog() {
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/////////////////////////////////////////////////////////////
	//	        SHARED FUNCTIONALITY  PROFILE FLOW
	/////////////////////////////////////////////////////////////

	protected void retrieveUserInfo() {
		// Cached user info whose ssoUserId matches the current SSO user skips the network fetch.
		try {
			if (FVApplication.userInfo != null && FVApplication.userInfo.ssoUserId != null
					&& FVApplication.userInfo.ssoUserId.equals(SsoService.getUserName(context))) {
				sendResponse(SSO_SUCCESS);
			} else {
				new ProfileTask().execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sendResponse(SSO_ERROR);
		}
	}

	/**
	 * Fetches user info off the UI thread behind its own progress dialog. The integer result is
	 * handed to onProfileResult unless the user cancelled.
	 */
	public class ProfileTask extends AsyncTask<Message, Void, Integer> {
		private ProgressDialog dialog;
		private boolean userCancelled = false;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background fetch starts.
			FVApplication.cleanUp(context);
			dialog = new ProgressDialog(context);
			dialog.setMessage("Retrieving User Info");
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					sendResponse(SSO_ERROR);
					// Cancelling replies SSO_ERROR at once. The flag then stops onPostExecute from
					// sending a second reply.
					userCancelled = true;
					Logger.d("User cancelled mmol user profile fetch");
				}
			});
		}

		@Override
		protected void onPostExecute(Integer bgCodestatus) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!userCancelled)
				onProfileResult(bgCodestatus);
		}

		@Override
		protected Integer doInBackground(Message... params) {
			try {
				// Refreshes the cookie, then fetches user info. If the status matches either of
				// the two resource strings, it provisions the user and replaces the stored info
				// and time token. Any exception returns USER_SIGNIN_ERROR.
				SsoService.checkAndRefreshCookie(FVApplication.getAppContext());
				UserInfoParser parser = UserInfoService.getUserInfo();
				FVApplication.userInfo = parser.user;
				FVApplication.setTimeToken(parser.timeToken);
				String statusCode = FVApplication.userInfo.statusCode;

				if (statusCode.equalsIgnoreCase(FVApplication.getAppContext().getString(
						R.string.error_user_info_has_bb_no_vault))
						|| statusCode.equalsIgnoreCase(FVApplication.getAppContext().getString(
								R.string.error_sub_user_info_has_bb_no_vault))) {
					parser = UserInfoService.provisionUser();
					FVApplication.userInfo = parser.user;
					FVApplication.setTimeToken(parser.timeToken);
				}
				return USER_SIGNIN_COMPLETE;
			} catch (Exception e) {
				Logger.e(e, "Failed to pull mmol user profile.");
			}
			return USER_SIGNIN_ERROR;
		}

	}

	private static final int USER_SIGNIN_ERROR = 200;

	private static final int USER_SIGNIN_COMPLETE = 201;

	/**
	 * Accepts a status that matches, ignoring case, any of three resource strings.
	 */
	private boolean isUserInfoValid(String errorCode) {
		return errorCode.equalsIgnoreCase(FVApplication.getAppContext().getString(R.string.user_info_success))
				|| errorCode.equalsIgnoreCase(FVApplication.getAppContext().getString(
						R.string.error_user_info_yes_bb_yes_stid_yes_vault))
				|| errorCode.equalsIgnoreCase(FVApplication.getAppContext().getString(
						R.string.error_user_info_yes_bb_yes_vault));
	}

	/**
	 * Ends the ProfileTask flow. A valid profile with accepted terms is cached and succeeds. A
	 * valid profile without acceptance shows a TOS dialog. Any other outcome clears user info and
	 * replies SSO_ERROR.
	 */
	public void onProfileResult(int action) {
		final Activity context = (Activity) this.context;
		try {
			if (action == USER_SIGNIN_COMPLETE) {
				// user has valid user profile
				String statusCode = FVApplication.userInfo.statusCode;
				if (isUserInfoValid(statusCode)) {
					// cache the user ID
					FVApplication.userInfo.ssoUserId = SsoService.getUserName(this.context);
					// Present TOS or essentially ensure it is agreed to!
					if (FVApplication.userInfo.tosAccepted.equalsIgnoreCase("y")) {
						FVApplication.saveUserInfoToCache(context);
						sendResponse(SSO_SUCCESS);
						return;
					} else {
						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.terms);
						dialog.setTitle("Terms Of Service");
						// Not cancelable, so only the Accept and Decline buttons close it.
						dialog.setCancelable(false);
						final WebView mwvTOS = (WebView) dialog.findViewById(R.id.webview);
						mwvTOS.loadUrl(FVApplication.TOS_VERBIAGE_URL);
						final Button mAcceptButton = (Button) dialog.findViewById(R.id.buttonAccept);
						final Button mDeclineButton = (Button) dialog.findViewById(R.id.buttonDecline);
						// Accept stays disabled until the terms page reports it has finished
						// loading.
						mAcceptButton.setEnabled(false);

						mwvTOS.setWebViewClient(new WebViewClient() {
							public void onPageFinished(WebView view, String url) {
								mAcceptButton.setEnabled(true);
							}
						});

						mAcceptButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// set the mmol profile flag in the background.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											UserInfoService.setTOSAcceptedDate();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								FVApplication.saveUserInfoToCache(context);
								sendResponse(SSO_SUCCESS);
								dialog.dismiss();
							}
						});

						mDeclineButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendResponse(SSO_ERROR);
								dialog.dismiss();
							}
						});

						dialog.show();
						return;
					}
				} else if (FVApplication.userInfo != null && FVApplication.userInfo.statusMessage != null
						&& FVApplication.userInfo.statusMessage.length() > 0) {
					showAlertMsg(0, FVApplication.userInfo.statusMessage);
				} else {
					showAlertMsg(0, this.context.getString(R.string.profileFail));
				}
			} else if (action == USER_SIGNIN_ERROR) {
				showAlertMsg(0, this.context.getString(R.string.profileFail));
			}
			// Clean up as we did not get a valid profile.
			FVApplication.userInfo = null;
			FVApplication.clearUserInfoCache(context);
			sendResponse(SSO_ERROR);
		} catch (Exception e1) {
			// An exception shows an alert and sends SSO_ERROR.
			Logger.e(e1, "Failed to validate mmol user profile.");
			showAlertMsg(0, this.context.getString(R.string.profileFail));
			sendResponse(SSO_ERROR);
		}
	}
}
