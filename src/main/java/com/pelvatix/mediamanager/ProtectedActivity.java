/*
 * onCreate checks network first, then either posts onValidated for an already authenticated user
 * or, once the EULA is accepted, posts validate or quits to the main activity. validate starts
 * SSO; ssoHandler routes success to checkAndRegisterDevice, which validates at once or drives a
 * DeviceManager whose replies reach handlerDeviceMgr, sometimes through DeviceManagerActivity and
 * onActivityResult. Login and registration state lives in static FVApplication fields, while
 * isPaused and waitingOnSSO gate device messages and quit. The protected flags must hold their
 * values before onCreate reads them.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.device.DeviceManager;
import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.ams.tesla.device.DeviceManagerPopup;
import com.pelvatix.ams.tesla.msv.EulaActivity;
import com.pelvatix.ams.tesla.msv.EulaDeclineActivity;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.sso.R;
import com.pelvatix.sso.SsoService;

/**
 * Base activity that checks network access, EULA acceptance, SSO login and device
 * registration before calling {@link #onValidated()} or {@link #onValidationFailed()}.
 */

public abstract class ProtectedActivity extends Activity {

	/**
	 * Set to this in onCreate; validate and showAlertMsg use it, so they need onCreate to have
	 * run.
	 */
	private Context context;
	/**
	 * Created on the first device check that needs registration, then reused with the same
	 * handler.
	 */
	private DeviceManager m_deviceMgr;

	// Default values
	protected Boolean deviceRegistrationRequired = true;
	/**
	 * When false, onCreate runs no checks at all, so validation starts only if a subclass calls
	 * validate itself.
	 */
	protected Boolean autoValidate = true;
	protected Boolean needMMOLUserInfo = true;
	/**
	 * When true, an unauthenticated user who has accepted the EULA is sent to the main activity by
	 * quit instead of starting SSO.
	 */
	protected Boolean requiresPreValidation = false;
	/**
	 * Picks finishing or onValidationFailed for an SSO reply that no other ssoHandler branch
	 * handles.
	 */
	protected Boolean finishOnFail = false;

	/**
	 * Set in onPause, cleared on the next onResume; while set, handlerDeviceMgr drops messages for
	 * good.
	 */
	private Boolean isPaused = false;
	/**
	 * Set from validate until ssoHandler gets a reply; quit does nothing meanwhile.
	 */
	private Boolean waitingOnSSO = false;
	/**
	 * A worker whose result arrived while this screen was paused; onResume hands it over then.
	 */
	private AsyncWorker pausedWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isPaused = false;

		// Without network, the alert from checkNetworkAccess is the only outcome and no hook is
		// called.
		if ( autoValidate && checkNetworkAccess() ) {
			if ( !isAuthenticated() ) {
				SSOWebUtils ssoEula = new SSOWebUtils(0);
				ssoEula.application = (FVApplication) getApplication();

				// Check for EULA agreement
				if( !CommonUtils.isEulaCheckSuccess() ) {
					// The EULA screen is started first and gets this activity's intent data;
					// finishing afterwards removes this unvalidated screen.
					launchEulaActivity();
					finish();
				} else {
					if ( requiresPreValidation ) {
						quit();
					} else {
						// Posted rather than called, so validate runs after the subclass's
						// onCreate has returned.
						postValidation();
					}
				}
			} else {
				// Also posted, so onValidated runs only after the whole onCreate chain, including
				// the subclass's part, has finished.
				postOnValidation();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only after a real pause is authentication checked again; losing it leads to quit unless
		// SSO is still pending.
		if(isPaused) {
			if ( !isAuthenticated() )
				quit();
			isPaused = false;
		}
		// A result that arrived while the screen was paused is shown now.
		if (pausedWorker != null) {
			AsyncWorker worker = pausedWorker;
			pausedWorker = null;
			worker.onPostExecute();
		}
	}

	/**
	 * Keeps a worker whose result arrived while paused, so onResume can show it.
	 */
	protected void showWhenResumed(AsyncWorker worker) {
		pausedWorker = worker;
	}

	protected boolean isPaused() {
		return isPaused;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Logger.d( "Received low memory alert in " +
				this.getClass().getName() );
		super.onLowMemory();
	}

	/**
	 * Returns whether a network is available; when not, it shows alert 291 if airplane mode is on
	 * and alert 503 otherwise.
	 */
	private boolean checkNetworkAccess() {
		boolean airPlaneMode = SystemUtilities.isAirplaneModeON( this );
		boolean hasNetwork = SystemUtilities.isNetworkAvailable( this );
		if ( !hasNetwork ) {
			AlertUtil alert = new AlertUtil();
			// No need to proceed if Network is not available
			if ( airPlaneMode ) {
				alert.showAlert( 291, this, true );
			} else {
				alert.showAlert( 503, this, true );
			}
		}
		return hasNetwork;
	}

	/**
	 * True only if a valid cookie or remember-me is present, SSO reports a login, the stored
	 * ssoUserId equals the SSO user name and the device is registered; a missing time token is
	 * then refreshed. Example: remember-me set and names matching but mmolDeviceRegistered false
	 * gives false.
	 */
	protected Boolean isAuthenticated() {
		Boolean b;
		if ( SsoService.hasValidCookie( this ) || SsoService.getRememberMe( this ) ) {
			if (SsoService.isLoggedIn( this ) &&
					FVApplication.userInfo != null &&
					FVApplication.userInfo.ssoUserId != null &&
					FVApplication.userInfo.ssoUserId.equals(SsoService.getUserName(this)) &&
					FVApplication.mmolDeviceRegistered) {
				if (FVApplication.getTimeToken() == null) {
					FVApplication.refreshTimeToken();
				}
				b = true;
			}
			else {
				Logger.d("isAuthenticated:false. SsoService.isLoggedIn:" + SsoService.isLoggedIn( this ) +
						 ", FVApplication.userInfo.ssoUserId:" + (FVApplication.userInfo != null ? FVApplication.userInfo.ssoUserId : "") +
						 ", deviceRegistration:" + FVApplication.mmolDeviceRegistered);
				b = false;
			}
		} else {
			Logger.d("isAuthenticated:false. SsoService.hasValidCookie:" + SsoService.hasValidCookie(this) +
					 ", SsoService.getRememberMe:" + SsoService.getRememberMe(this));
			b = false;
		}
		return b;
	}

	protected void setRequiresPreValidation(Boolean flag){
		requiresPreValidation = flag;
	}

	/**
	 * Empty hook run on the main thread after onCreate's post, a device check that needs no
	 * registration, a registration success message or a successful transfer result.
	 */
	protected void onValidated() {

	}

	/**
	 * Empty hook called when an SSO reply matches no handled case and finishOnFail is false.
	 */
	protected void onValidationFailed() {

	}

	/**
	 * Activity.dismissDialog throws when no dialog with that id was shown through showDialog; that
	 * exception is swallowed here.
	 */
	protected void dismissDialogSafe(int id) {
		try {
			this.dismissDialog( id );
		} catch (Exception e) {
			// Not an issue.
		}
	}

	private void postValidation() {
		// Have to start in protected base since it
		// should happen on main thread.
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				validate();
			}
		});
	}

	private void postOnValidation() {
		// Have to start in protected base since it
		// should happen on main thread.
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onValidated();
			}
		});
	}

	/**
	 * Protected so a subclass with autoValidate false can start validation itself. waitingOnSSO is
	 * set before prepareSSO so a quit during login is held back.
	 */
	protected void validate() {
		Logger.d("validation started. setting up SSO.");
		if( !SsoService.isLoggedIn( this ) ) {
			FVApplication.setupEnvironment( context, true );
		}
		SSOWebUtils ssoWebUtils = new SSOWebUtils(1);
		ssoWebUtils.needMMOLUserInfo = needMMOLUserInfo;
		waitingOnSSO = true;
		ssoWebUtils.prepareSSO(ssoHandler, (FVApplication) getApplication(), this, true);
	}

	/**
	 * Replies are told apart by arg1: 0 with user info present leads to the device check, 567
	 * finishes and opens EulaDeclineActivity, 564 and 565 show the message string, 1 with CANCEL
	 * finishes, and anything else fails. Example: arg1 0 while FVApplication.userInfo is null
	 * falls through to the failure branch.
	 */
	private final Handler ssoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waitingOnSSO = false;

			String errorMessageFromRequest = null;
			if(msg.obj != null && (msg.obj instanceof String)) {
				errorMessageFromRequest = (String)msg.obj;
			}
			Logger.d("received message from sso. msg.arg1:" + msg.arg1);

			if(msg.arg1 == 0 && FVApplication.userInfo != null) {
				checkAndRegisterDevice();
			} else if (msg.arg1 == 567) {

				finish();
				Intent i = new Intent(getApplicationContext(), EulaDeclineActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			} else if (msg.arg1 ==  564) {
				new AlertUtil().showAlert( errorMessageFromRequest, ProtectedActivity.this, true );

			} else if (msg.arg1 ==  565) {
				new AlertUtil().showAlert( errorMessageFromRequest, ProtectedActivity.this, true );
			}
			else if(msg.arg1 == 1 && msg.obj == "CANCEL"){
				finish();
			} else {
				Logger.d("received SSO fail message. Network status " + SystemUtilities.isNetworkAvailable(FVApplication.getAppContext()));
				if ( finishOnFail ) {
					finish();
				} else {
					onValidationFailed();
				}

			}
		}
	};

	/**
	 * CLEAR_TOP brings an existing main activity forward and closes activities above it; this one
	 * is then finished too. Does nothing while SSO is pending.
	 */
	private void quit() {
		if ( !waitingOnSSO ) {
			Logger.d("Auto quiting " + this.getClass().getName() + " in protected base. starting home activity");
			Intent home = new Intent(this, FVApplication.MAIN_ACTIVITY_CLASS);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
		}
	}

	private void checkAndRegisterDevice() {
		Logger.d("checking device registration.");
		if ( !deviceRegistrationRequired || FVApplication.mmolDeviceRegistered ) {
			onValidated();
			return;
		}

		if ( m_deviceMgr == null ) {
			m_deviceMgr = new DeviceManager(this, handlerDeviceMgr);
			m_deviceMgr.enablePopup(true);
		}

		m_deviceMgr.checkAndRegisterDevice();
	}

	/**
	 * Handles only what 11110000: arg1 11110007 or 11110009 marks the device registered and
	 * validates, 11110008 shows the failure popup, 11130000 opens DeviceManagerActivity when obj
	 * is 11130001, and 11140000 quits while still unregistered.
	 */
	private final Handler handlerDeviceMgr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("handlerDeviceMgr(): got " + msg.what+":"+msg.arg1);
			if ( isPaused ) {
				Logger.d("Ignoring message from device manager as activity is not in foreground.");
				return;
			}

			if (msg.what == 11110000) {
				switch(msg.arg1) {
					case 11110007:
					case 11110009:
						Logger.d("Device registration succeeded");
						FVApplication.mmolDeviceRegistered = true;
						onValidated();
						break;
					case 11110008:
						Logger.d("Device registration failed");
						String errorMsgFromPlatform = msg.getData().getString("retMsg");
						handleFailedDeviceRegisteration(errorMsgFromPlatform);
						break;
					case 11130000:
						Logger.d("Device manager selection done");
						if (((Integer)msg.obj).intValue() == 11130001)
							startDeviceManagerActivity();
						break;
					case 11140000:
						if ( !FVApplication.mmolDeviceRegistered ) {
							quit();
						}
						break;
					default:
						break;
				}
			}
		}
	};

	protected void launchEulaActivity() {
		Intent intent = new Intent(this, EulaActivity.class);
		intent.putExtra("REDIRECT_TO_ACTIVITY", true);
		intent.setData(getIntent().getData());
		startActivity(intent);
	}

	/**
	 * The popup reports back to handlerDeviceMgr; without internet only the network message is
	 * shown.
	 */
	private void handleFailedDeviceRegisteration(String msg) {
		DeviceManagerPopup popdlg = new DeviceManagerPopup(this, handlerDeviceMgr, 8446);
		//pick up popup only if there is network
		if (popdlg != null && CommonUtils.isConnectedToInternet(FVApplication.getAppContext())) {
			popdlg.show();
		} else {
			CommonUtils.displayNetworkMsg(this);
		}
	}

	private void startDeviceManagerActivity() {
		Logger.i("Starting device manager activity");
		Intent intent = new Intent(ProtectedActivity.this, DeviceManagerActivity.class);
		intent.setAction(Intent.ACTION_CHOOSER);
		startActivityForResult(intent, 1234);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 11110009 and 11110010 are handled; any other result, including a cancel, leaves
		// validation pending.
		if(requestCode == 1234){
			if(resultCode == 11110009) {
				Logger.i("onActivityResult(): Device transfer succeeded");
				FVApplication.mmolDeviceRegistered = true;
				onValidated();
			}
			else if(resultCode == 11110010) {
				Logger.i("onActivityResult(): Device transfer failed");
				showAlertMsg("Device transfer failed.", true);
			}
		}
	}

	protected void showAlertMsg(String msg, boolean endActivityOnOK) {
		showAlertMsg(msg, "", endActivityOnOK);
	}

	/**
	 * Pressing OK dismisses the dialog and, when endActivityOnOK is set, calls quit, which still
	 * does nothing while SSO is pending.
	 */
	protected void showAlertMsg(String msg,String title, boolean endActivityOnOK) {
		final boolean finishActivity = endActivityOnOK;

		final AlertDialog alertDlg = new AlertDialog.Builder(context)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(title)
				.setView(AlertUtil.getDialogView(context, msg)).create();

		alertDlg.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alertDlg.dismiss();
						if(finishActivity)
							quit();
					}
				});
		alertDlg.show();

	}

}
