/*
 * Applies the same gate as ProtectedActivity inside a support fragment, acting through its host
 * activity: onCreate checks network, then posts onValidated for an authenticated user, or after
 * EULA acceptance posts validate or quits to the main activity. validate starts SSO, ssoHandler
 * routes success to checkAndRegisterDevice, and DeviceManager replies arrive at handlerDeviceMgr
 * and onActivityResult. Quitting, EULA decline and SSO failure finish the host activity rather
 * than only the fragment, and an SSO cancel shows the empty-list message of the album list
 * subclasses instead. State is shared through static FVApplication fields and the isPaused and
 * waitingOnSSO flags. Dialogs are built by the onCreateDialog hook, reached through createDialog.
 */
package com.pelvatix.mediamanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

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
 * Base fragment that checks network access, EULA acceptance, SSO login and device
 * registration before calling {@link #onValidated()} or {@link #onValidationFailed()}.
 */

public abstract class ProtectedFragment extends Fragment {

    /**
     * The host activity, captured in onCreate; validate and showAlertMsg use it, so they need
     * onCreate to have run.
     */
    private Context context;
	/**
	 * Built on the first device check that needs registration, with the host activity and
	 * handlerDeviceMgr, then reused.
	 */
	private DeviceManager m_deviceMgr;

    // Default values
    protected Boolean deviceRegistrationRequired = true;
    /**
     * When false, onCreate runs no checks, so validation starts only if a subclass calls validate.
     */
    protected Boolean autoValidate = true;
    protected Boolean needMMOLUserInfo = true;
    /**
     * When true, an unauthenticated user who accepted the EULA is sent to the main activity
     * instead of starting SSO.
     */
    protected Boolean requiresPreValidation = false;
    /**
     * For an SSO reply no other branch handles, true finishes the host activity and false calls
     * onValidationFailed.
     */
    protected Boolean finishOnFail = false;

    /**
     * Set in onPause, cleared on the next onResume; while set, handlerDeviceMgr drops messages,
     * which are not replayed.
     */
    private Boolean isPaused = false;
    /**
     * Set from validate until ssoHandler gets a reply; quit is a no-op meanwhile, so a resume
     * during login does not leave the screen.
     */
    private Boolean waitingOnSSO = false;
    /**
     * A worker whose result arrived while this fragment was paused; onResume hands it over then.
     */
    private AsyncWorker pausedWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because a fragment's onCreate runs after it is attached.
        context = getActivity();
        isPaused = false;

        // Without network, the alert from checkNetworkAccess is the only outcome; no hook runs.
        if ( autoValidate && checkNetworkAccess() ) {
            if ( !isAuthenticated() ) {
                SSOWebUtils ssoEula = new SSOWebUtils(0);
                ssoEula.application = FVApplication.getInstance();

                // Check for EULA agreement
                if( !CommonUtils.isEulaCheckSuccess() ) {
                    // EulaActivity gets the host activity's intent data; the host is then
                    // finished, taking this fragment with it.
                    launchEulaActivity();
                    getActivity().finish();
                } else {
                    if ( requiresPreValidation ) {
                        quit();
                    } else {
                        // Posted, so validate runs after the current onCreate call and the rest of
                        // that main-thread message have finished.
                        postValidation();
                    }
                }
            } else {
                // Also posted, so onValidated runs only after onCreate, including any subclass
                // part, has returned.
                postOnValidation();
            }
        }
    }

	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	public void onResume() {
		super.onResume();
		// Authentication is rechecked only after a pause; losing it leads to quit unless SSO is
		// pending.
		if(isPaused) {
			if ( !isAuthenticated() )
                quit();
			isPaused = false;
		}
		// A result that arrived while the fragment was paused is shown now.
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Logger.d( "Received low memory alert in " +
                this.getClass().getName() );
        super.onLowMemory();
    }

    /**
     * Returns network availability; without it, alert 291 is shown when airplane mode is on,
     * otherwise alert 503, both on the host activity.
     */
    private boolean checkNetworkAccess() {
        boolean airPlaneMode = SystemUtilities.isAirplaneModeON( getActivity() );
        boolean hasNetwork = SystemUtilities.isNetworkAvailable( getActivity() );
        if ( !hasNetwork ) {
            AlertUtil alert = new AlertUtil();
            // No need to proceed if Network is not available
            if ( airPlaneMode ) {
                alert.showAlert( 291, getActivity(), true );
            } else {
                alert.showAlert( 503, getActivity(), true );
            }
        }
        return hasNetwork;
    }

    /**
     * True only if a valid cookie or remember-me exists, SSO reports a login,
     * FVApplication.userInfo.ssoUserId equals the SSO user name and the device is registered; a
     * missing time token is then refreshed. Example: matching names but mmolDeviceRegistered false
     * gives false.
     */
    protected Boolean isAuthenticated() {
        Boolean b;
        if ( SsoService.hasValidCookie( getActivity() ) || SsoService.getRememberMe( getActivity() ) ) {
            if (SsoService.isLoggedIn( getActivity() ) &&
                    FVApplication.userInfo != null &&
                    FVApplication.userInfo.ssoUserId != null &&
                    FVApplication.userInfo.ssoUserId.equals(SsoService.getUserName(getActivity())) &&
                    FVApplication.mmolDeviceRegistered) {
                if (FVApplication.getTimeToken() == null) {
                    FVApplication.refreshTimeToken();
                }
                b = true;
            }
            else {
                Logger.d("isAuthenticated:false. SsoService.isLoggedIn:" + SsoService.isLoggedIn( getActivity() ) +
                        ", FVApplication.userInfo.ssoUserId:" + (FVApplication.userInfo != null ? FVApplication.userInfo.ssoUserId : "") +
                        ", deviceRegistration:" + FVApplication.mmolDeviceRegistered);
                b = false;
            }
        } else {
            Logger.d("isAuthenticated:false. SsoService.hasValidCookie:" + SsoService.hasValidCookie(getActivity()) +
                    ", SsoService.getRememberMe:" + SsoService.getRememberMe(getActivity()));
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
	 * Empty hook run when an SSO reply matches no handled case and finishOnFail is false.
	 */
	protected void onValidationFailed() {

	}

    /** Makes the dialog with that id; the host activity asks for it by createDialog. */
    protected Dialog onCreateDialog(int id) {
        // By default no dialog exists for any id; subclasses override to build one.
        return null;
    }

    public Dialog createDialog(int id) {
        // Forwards to the hook, so the result is the subclass's dialog or null.
        return onCreateDialog(id);
    }

    /**
     * The host activity's dismissDialog throws for an unknown id, and that case is swallowed.
     * removeDialog then forgets the dialog, so that the next fragment to show that id makes its
     * own.
     */
    protected void dismissDialogSafe(int id) {
        try {
            getActivity().dismissDialog(id);
            // Reached only when dismissDialog did not throw.
            getActivity().removeDialog(id);
        } catch (Exception e) {
            // Not an issue.
        }
    }

	private void postValidation() {
		// Have to start in protected base since it
		// should happen on main thread.
		Handler mainHandler = new Handler(getActivity().getMainLooper());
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
        Handler mainHandler = new Handler(getActivity().getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onValidated();
            }
        });
    }

	/**
	 * Protected so a subclass with autoValidate false can start validation itself; waitingOnSSO is
	 * set before prepareSSO so a quit during login is held back.
	 */
	protected void validate() {
        Logger.d("validation started. setting up SSO.");
        if ( !SsoService.isLoggedIn( getActivity() ) ) {
            FVApplication.setupEnvironment( context, true );
        }
		SSOWebUtils ssoWebUtils = new SSOWebUtils(1);
		ssoWebUtils.needMMOLUserInfo = needMMOLUserInfo;
        waitingOnSSO = true;
        ssoWebUtils.prepareSSO(ssoHandler, FVApplication.getInstance(), getActivity(), true);
    }

	/**
	 * arg1 picks the branch: 0 with user info leads to the device check, 567 finishes the host and
	 * opens EulaDeclineActivity, 564 and 565 show the message string, 1 with CANCEL shows the
	 * empty-list message, and anything else fails. Example: arg1 0 with FVApplication.userInfo
	 * null takes the failure branch.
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

				getActivity().finish();
				Intent i = new Intent(getActivity().getApplicationContext(), EulaDeclineActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			} else if (msg.arg1 ==  564) {
				new AlertUtil().showAlert( errorMessageFromRequest, getActivity(), true );

			} else if (msg.arg1 ==  565) {
				new AlertUtil().showAlert( errorMessageFromRequest, getActivity(), true );
			}
            else if(msg.arg1 == 1 && msg.obj == "CANCEL"){
                Logger.d("On SSO Dialog Box :: Cancel is selected:: show empty list message");
                showEmptyListMsg();
            }
            else {
                Logger.d("received SSO fail message. Network status " + SystemUtilities.isNetworkAvailable(FVApplication.getAppContext()));
				if ( finishOnFail ) {
                    getActivity().finish();
                } else {
                    onValidationFailed();
                }

			}
		}
	};

    /**
     * CLEAR_TOP brings an existing main activity forward and closes those above it; the host
     * activity is then finished. No-op while SSO is pending.
     */
    private void quit() {
        if ( !waitingOnSSO ) {
            Logger.d("Auto quiting " + this.getClass().getName() + " in protected base. starting home activity");
            Intent home = new Intent(getActivity(), FVApplication.MAIN_ACTIVITY_CLASS);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            getActivity().finish();
        }
    }

    /**
     * Checks the three album list fragment types in that order and calls the matching
     * showEmptyListMessage; any other subclass finishes the host activity.
     */
    public void showEmptyListMsg(){
        Logger.d("Show Empty List Message...");
        if(this instanceof AudioAlbumListFragment){
            AudioAlbumListFragment obj = (AudioAlbumListFragment)this;
            obj.showEmptyListMessage();
        }
        else if(this instanceof VideoAlbumListFragment){
            VideoAlbumListFragment obj = (VideoAlbumListFragment)this;
            obj.showEmptyListMessage();
        }
        else if(this instanceof PhotoAlbumListFragment){
            PhotoAlbumListFragment obj = (PhotoAlbumListFragment)this;
            obj.showEmptyListMessage();
        }
        else {
            getActivity().finish();
        }
    }

	private void checkAndRegisterDevice() {
        Logger.d("checking device registration.");
		// No DeviceManager is needed when registration is optional or already done.
		if ( !deviceRegistrationRequired || FVApplication.mmolDeviceRegistered ) {
			onValidated();
			return;
		}

		if ( m_deviceMgr == null ) {
			m_deviceMgr = new DeviceManager(getActivity(), handlerDeviceMgr);
			m_deviceMgr.enablePopup(true);
		}

		m_deviceMgr.checkAndRegisterDevice();
	}

    /**
     * Handles only what 11110000: arg1 11110007 or 11110009 marks the device registered and
     * validates, 11110008 shows the failure popup, 11130000 opens DeviceManagerActivity when the
     * Integer obj is 11130001, and 11140000 quits while still unregistered.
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

    /**
     * Passes REDIRECT_TO_ACTIVITY and the data URI of the host activity's intent.
     */
    protected void launchEulaActivity() {
        Intent intent = new Intent(getActivity(), EulaActivity.class);
        intent.putExtra("REDIRECT_TO_ACTIVITY", true);
        intent.setData(getActivity().getIntent().getData());
        startActivity(intent);
    }

    /**
     * The popup, on the host activity, reports back to handlerDeviceMgr; without internet only the
     * network message appears.
     */
    private void handleFailedDeviceRegisteration(String msg) {
        DeviceManagerPopup popdlg = new DeviceManagerPopup(getActivity(), handlerDeviceMgr, 8446);
        //pick up popup only if there is network
        if (popdlg != null && CommonUtils.isConnectedToInternet(FVApplication.getAppContext())) {
            popdlg.show();
        } else {
            CommonUtils.displayNetworkMsg(getActivity());
        }
    }

    private void startDeviceManagerActivity() {
        Logger.i("Starting device manager activity");
        Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
        intent.setAction(Intent.ACTION_CHOOSER);
        // Started through the fragment, so its result is delivered to this fragment's
        // onActivityResult under request code 1234.
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 11110009 and 11110010 are handled; other results, including a cancel, leave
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
     * OK dismisses the dialog and, when endActivityOnOK is set, calls quit, which still does
     * nothing while SSO is pending.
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
