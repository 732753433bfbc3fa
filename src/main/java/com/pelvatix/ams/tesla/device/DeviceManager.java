/*
 * Wraps the device-management web service so that a caller can list, register, unregister, check
 * and transfer devices, and get each result back as a message on its own Handler. Each public
 * request first records shared state in fields: the current device, the server action, the kind of
 * request and the popup text. It then asks the SSO helper to prepare, and nothing is sent until
 * ssoHandler reports back. handleDeviceRequest then posts the request, and m_httpResponseHandler
 * turns the reply into an internal event. handleEvent reads m_currentRequest to map that event to
 * a public EVT_DEVICE_* notification. A new request overwrites these shared fields, so requests
 * that overlap work on the same state.
 */
package com.pelvatix.ams.tesla.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Device;
import com.pelvatix.ams.tesla.msv.data.DeviceXmlHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * This class acts as a wrapper of communication with Device Management server.
 * It sends request to and receives notifications from the server.
 */

public class DeviceManager {

    private static final String CLASSTAG = "DeviceManager";
    private static final String LogPrefix = " DeviceManager.";

    // Request code
    private static final int REQUEST_GETALLDEVICES = 9000;
    private static final int REQUEST_REGISTERDEVICE = 9001;
    private static final int REQUEST_UNREGISTERDEVICE = 9002;
    /**
     * CHECKREGISTERATION only reports whether the device is in the server list, while
     * CHECK_REGISTER goes on to register the device when it is missing; both start with the same
     * get-all action.
     */
    private static final int REQUEST_CHECKREGISTERATION = 9003;
    private static final int REQUEST_CHECK_REGISTER = 9004;
    private static final int REQUEST_TRANSFERDEVICE = 9005;

    // Actions passed to the URL composer
    private static final int ACTION_GETALLDEVICES = 11;
    /**
     * Action codes pick both the branch in handleDeviceRequest and the post body built by
     * UrlComposer.getPostData.
     */
    private static final int ACTION_REGISTERDEVICE = 12;
    private static final int ACTION_UNREGISTERDEVICE = 13;
    private static final int ACTION_UPDATEDEVICE = 14;

    // Transaction Events
    private static final int EVT_XML_GETALLDEVICES_SUCCESS = 1100;
    private static final int EVT_XML_GETALLDEVICES_FAILED = 1101;
    private static final int EVT_XML_REGISTERDEVICE_SUCCESS = 1110;
    private static final int EVT_XML_REGISTERDEVICE_FAILED = 1111;
    private static final int EVT_XML_UNREGISTERDEVICE_SUCCESS = 1120;
    private static final int EVT_XML_UNREGISTERDEVICE_FAILED = 1121;
    private static final int EVT_XML_UPDATEDEVICE_SUCCESS = 1130;
    private static final int EVT_XML_UPDATEDEVICE_FAILED = 1131;

    /**
     * HTTP failure events reach handleEvent through httpFailedEvt when the web layer reports a
     * nonzero completion code.
     */
    private static final int EVENT_HTTP_GETALLDEVICES_FAILED = 1001;
    private static final int EVENT_HTTP_REGISTERDEVICE_FAILED = 1011;
    private static final int EVENT_HTTP_UNREGISTERDEVICE_FAILED = 1021;
    private static final int EVENT_HTTP_UPDATEDEVICE_FAILED = 1041;

    /**
     * Public events are delivered to the caller as arg1 of a DEVICEMGR_MESSAGE message, with a
     * Device, the device list or null as the message object.
     */
    public static final int EVT_DEVICE_GETALLDEVICES_SUCCESS = 11110001;
    public static final int EVT_DEVICE_GETALLDEVICES_FAILED = 11110002;
    public static final int EVT_DEVICE_REGISTER_SUCCESS = 11110003;
    public static final int EVT_DEVICE_REGISTER_FAILED = 11110004;
    public static final int EVT_DEVICE_UNREGISTER_SUCCESS = 11110005;
    public static final int EVT_DEVICE_UNREGISTER_FAILED = 11110006;
    public static final int EVT_DEVICE_CHECK_REGISTER_SUCCESS = 11110007;
    public static final int EVT_DEVICE_CHECK_REGISTER_FAILED = 11110008;
    public static final int EVT_DEVICE_REGISTERED = 11110009;
    public static final int EVT_DEVICE_UNREGISTERED = 11110010;
    public static final int EVT_DEVICE_CHECKREGISTERATION_FAILED = 11110011;
    public static final int EVT_DEVICE_TRANSFER_SUCCESS = 11110012;
    public static final int EVT_DEVICE_TRANSFER_FAILED = 11110013;
    /**
     * Sent by ssoHandler when SSO preparation reports a nonzero arg1, with a null message object.
     */
    public static final int EVT_DEVICE_SSO_FAILED = 1132;

    /**
     * Static, so it is shared by every instance; it is overwritten with the current list size when
     * the server reports that the add limit was exceeded.
     */
    public static int MAX_REGISTERED_DEVICE_NUM = 5;
    /**
     * Passed to prepareSSO on every request.
     */
    private static boolean showProgress = false;
    /**
     * When false, checkAndRegisterDevice() reports success at once without contacting the server.
     */
    private static boolean deviceRegistrationEnabled = true;

    /**
     * Every message sent to the requester uses this what value; the specific event travels in
     * arg1.
     */
    public static final int DEVICEMGR_MESSAGE = 11110000;
    public static final int DEVICEMGR_EDIT_DONE = 11120000;
    public static final int DEVICEMGR_SELECTION_DONE = 11130000;
    public static final int DEVICEMGR_DEVICE_MANAGE = 11130001;
    public static final int DEVICEMGR_DEVICE_TRANSFER = 11130002;
    public static final int DEVICEMGR_CANCEL = 11140000;

    /**
     * A new instance is created for each parsed response; handleEvent reads its code, message and
     * object list, so the XML events only make sense after a parse.
     */
    private DeviceXmlHandler m_XmlHandler; // Xml handler - parser
    /**
     * Handed to each new DeviceXmlHandler to fill, and replaced by its object list when a get-all
     * response is handled.
     */
    private Vector<Device> m_deviceIDList; // List of return objects
    private WebUtils m_webUtils;
    private SSOWebUtils m_ssoWebUtils;
    private Context m_context = null; // Holds the context for this
    // Manager. It is used to get res
    // strings

    private int m_currentRequest = -1;

    /**
     * When null, sendEvtToHandler drops every notification without logging.
     */
    private Handler m_requestHandler = null; // everything back to requester
    /**
     * Kept only so closeHttpRequest can cancel the request in flight.
     */
    private FutureTask<Object> m_task;
    private boolean m_popupEnabled = true;

    /**
     * Non-null while a progress dialog is open; handleDeviceRequest creates no second one, so a
     * chained follow-up request keeps the dialog that is already showing.
     */
    private ProgressDialog m_progDialog = null;
    private String m_popupMsg; // Msg to be popped up on progress dialog

    /**
     * These three codes are set per action by handleDeviceRequest and read later by the response
     * handler, so a reply is mapped with the codes of the most recent request.
     */
    private int httpFailedEvt = -1; // save event code for HTTP failure event
    private int xmlSuccessEvt = -1; // save event code for XML SUCCESS event
    private int xmlFailedEvt = -1; // save event code for XML FAILED event
    /**
     * The action that ssoHandler runs once SSO preparation succeeds.
     */
    private int m_currAction;

    /**
     * The device the current request acts on; it is also the object sent with most device
     * notifications.
     */
    private Device m_device; // current device object during request processing

    /**
     * Reset to -1 and null before each post; m_msg is copied into the retMsg bundle entry of every
     * notification.
     */
    private int m_code = -1;
    private String m_msg = "";

  /**
   * Continues with the stored action when arg1 is 0; any other value ends the request with
   * EVT_DEVICE_SSO_FAILED.
   */
  private final Handler ssoHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            MsvLog.v("MSV", " >>>> SSO HANDLER. Response MSG =" + msg.arg1 + "/" + msg.arg2);
            if (msg.arg1 == 0)
            {
                handleDeviceRequest(m_currAction);
            }
            else
            {
                sendEvtToHandler(null, EVT_DEVICE_SSO_FAILED);
            }
        }
    };

    /**
     * The context is used for resource strings and dialogs, and the handler receives every
     * notification; the web helpers come from the application singletons.
     */
    public DeviceManager(Context context, Handler requestHandler) {
        m_context = context; // save the context
        m_requestHandler = requestHandler; // save the handler to the caller

        m_webUtils = FVApplication.GetMsvAppData().getWebUtils();
        m_ssoWebUtils  = FVApplication.getInstance().getSSOWebUtils();

        m_deviceIDList = new Vector<Device>();

        if (m_deviceIDList == null) {
            MsvLog
                    .v("MSV",
                            " DeviceManagerDeviceManager(): Failed to alloc memory List<Device>.");
        }
    }

    /**
     * Called by the handler part of caller. Callers might have settings on home
     * screen that could turn on/off the popping up of the popup dialog
     * 
     * @param enable
     */
    public void enablePopup(boolean enable) {
        // Read only by handleDeviceRequest before it creates a dialog; a dialog that is already
        // open is not closed by this call.
        m_popupEnabled = enable;
    }

    /**
     * Called by caller while receiving notifications from Device Manager.
     * Caller uses it to retrieve the status code from device manager.
     */
    public int getCode() {
        // Stays -1 until a parsed response sets it, and goes back to -1 when each new request is
        // posted.
        return m_code;
    }

    /**
     * Called by caller while receiving notifications from Device Manager.
     * Caller uses it to retrieve the status message from device manager.
     */
    public String getMsg() {
        // A null or empty message falls back to the Device_Management_Error string, so callers
        // always receive text to show.
        if (m_msg == null || m_msg.equals(""))
            return m_context.getResources().getString(
                    R.string.Device_Management_Error);
        else
            return m_msg;
    }

    /**
     * Called by caller while receiving notifications from Device Manager.
     * Caller uses it to retrieve the Device List from Device Manager.
     */
    public List<Device> getDeviceList() {
        // Returns the field itself rather than a copy; a later get-all response may replace the
        // field, so a reference kept from an earlier call may go stale.
        return m_deviceIDList;
    }

    public boolean exceedMax() {
        return false;
    }

    /**
     * This function should be called by caller to retrieve the list of
     * registered devices for this user.
     */
    public void getDevices() {
        // Every public request follows this pattern: record the action, request kind and popup
        // text, then wait for ssoHandler before anything is sent.
        m_currAction = ACTION_GETALLDEVICES;
        m_currentRequest = REQUEST_GETALLDEVICES;
        // This text is used only when popups are enabled and no progress dialog is already open.
        m_popupMsg = "Getting Devices...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }
	
    public void registerDevice() {
        // Registers a default-constructed Device, so the post parameters come from whatever that
        // constructor sets.
        m_device = new Device();

        if (m_device == null) {
            MsvLog.e(CLASSTAG, ": failed to alloc memory");
        } else {
            registerDevice(m_device);
        }
    }

    /**
     * This function should be called by caller to register a device to an
     * account.
     * 
     * @param device
     *            device information
     */
    public void registerDevice(Device device) {
        // A null device is only logged; unlike unregisterDevice, no failure notification is sent.
        if (device == null) {
            MsvLog.e(CLASSTAG, ": null device pointer");
            return;
        }

        m_device = device;
        m_currAction = ACTION_REGISTERDEVICE;
        m_currentRequest = REQUEST_REGISTERDEVICE;
        m_popupMsg = "Register Device...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }

    /**
     * This function should be called by caller to unregister a device from the
     * device management service. Only this device or a portable device can be
     * unregistered.
     * 
     * @param device
     *            device information
     */
	
    public void unregisterDevice(Device device) {

        if (device == null) {
            MsvLog.e(CLASSTAG, ": null device pointer");
            m_msg = "null device pointer";
            m_code = -1;
            sendEvtToHandler(device, EVT_DEVICE_UNREGISTER_FAILED);
            return;
        }
        // Example: a device whose id differs from this phone's id and that is not portable is
        // rejected here with EVT_DEVICE_UNREGISTER_FAILED and no server call; this phone's own
        // device, or any portable device, goes on to the server.
        if (!device.getDeviceId().equals((FVApplication.GetMsvAppData().getDeviceID()))&& !device.getPortable()) {
            m_msg = "The chosen device is not portable and cannot be deactivated from your mobile.";
            sendEvtToHandler(device, EVT_DEVICE_UNREGISTER_FAILED);
            m_code = -1;
            return;
        }
        m_device = device;
        m_currAction = ACTION_UNREGISTERDEVICE;
        m_currentRequest = REQUEST_UNREGISTERDEVICE;
        m_popupMsg = "Delete device...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }

    /**
     * This function should be called to check whether the device is registered under this account
     * 
     * @param device
     *            device information
     */
    public void checkDeviceRegistered(Device device) {
        // Sends a get-all request; the answer is decided locally by isDeviceRegistered and
        // reported as EVT_DEVICE_REGISTERED or EVT_DEVICE_UNREGISTERED.
        if (device == null) {
            MsvLog.e(CLASSTAG, ": null device pointer");
            return;
        }

        // everything ok, perform get devices first
        m_device = device;
        m_currAction = ACTION_GETALLDEVICES;
        m_currentRequest = REQUEST_CHECKREGISTERATION;
        m_popupMsg = "Checking Device\nRegistration...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }
    
	
    /**
     * This function should be called to check and register this device.
     * 
     */
    public void checkAndRegisterDevice()
    {
    	if(!deviceRegistrationEnabled)
    	{
    		// With registration disabled, success is reported with the current m_device, which may
    		// be null or left over from an earlier request.
    		sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_SUCCESS);
    		return ;
    	}
    	m_device = new Device();

        if (m_device == null) {
            MsvLog.e(CLASSTAG, ": failed to alloc memory");
        } else {
        	checkAndRegisterDevice(m_device);
        }
    }
    
    /**
     * This function should be called to check and register the device if it is not registered yet.
     * 
     * @param device
     *            device information
     */
    public void checkAndRegisterDevice(Device device) {
        // A single SSO preparation covers the whole chain: get all devices, then register this
        // device only if its id is missing from the list.
        if (device == null) {
            MsvLog.e(CLASSTAG, ": null device pointer");
            return;
        }

        // everything ok, perform get devices first
        m_device = device;
        m_currAction = ACTION_GETALLDEVICES;
        m_currentRequest = REQUEST_CHECK_REGISTER;
        m_popupMsg = "Checking Device\nRegistration...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }

    /**
     * This function should be called to transfer a device
     * 
     * @param device
     *            device information
     */
    public void transferDevice(Device device) {
        // A transfer unregisters the chosen portable device, asks the user for a name, and then
        // registers a new Device under that name; unlike unregisterDevice, there is no exception
        // here for this phone's own device.
        if (device == null) {
            MsvLog.e(CLASSTAG, ": null device pointer");
            m_msg = "null device pointer";
            m_code = -1;
            sendEvtToHandler(device, EVT_DEVICE_TRANSFER_FAILED);
            return;
        }

        if (!device.getPortable()) {
            m_msg = "The chosen device is not portable and cannot be deactivated from your mobile.";
            sendEvtToHandler(device, EVT_DEVICE_TRANSFER_FAILED);
            m_code = -1;
            return;
        }
        m_device = device;
        m_currAction = ACTION_UNREGISTERDEVICE;
        m_currentRequest = REQUEST_TRANSFERDEVICE;
        m_popupMsg = "Transfer Devices...";
        m_ssoWebUtils.prepareSSO(ssoHandler,FVApplication.getInstance(), m_context,showProgress);
    }

    /**
     * Sets the three event codes for the action and builds the parameters in the order UrlComposer
     * expects. It then opens the popup, clears the code and message, and posts the body to the
     * devices URL. An unknown action sends nothing and notifies no one.
     */
    private void handleDeviceRequest(int action) {
      

        String[] params = null;
        boolean bDataValid = true;

        switch (action) {
            case ACTION_GETALLDEVICES:
                httpFailedEvt = EVENT_HTTP_GETALLDEVICES_FAILED;
                xmlSuccessEvt = EVT_XML_GETALLDEVICES_SUCCESS;
                xmlFailedEvt = EVT_XML_GETALLDEVICES_FAILED;
                break;

            case ACTION_REGISTERDEVICE:
                httpFailedEvt = EVENT_HTTP_REGISTERDEVICE_FAILED;
                xmlSuccessEvt = EVT_XML_REGISTERDEVICE_SUCCESS;
                xmlFailedEvt = EVT_XML_REGISTERDEVICE_FAILED;
                // The five parameters are the id, description, type, location and portable flag,
                // with the flag written as the text "true" or "false".
                params = new String[5];
                params[0] = new String(m_device.getDeviceId());
                params[1] = new String(m_device.getDescription());
                params[2] = new String(m_device.getType());
                params[3] = new String(m_device.getLoc());
                params[4] = new String(m_device.getPortable() ? "true" : "false");
                break;

            case ACTION_UNREGISTERDEVICE:
                httpFailedEvt = EVENT_HTTP_UNREGISTERDEVICE_FAILED;
                xmlSuccessEvt = EVT_XML_UNREGISTERDEVICE_SUCCESS;
                xmlFailedEvt = EVT_XML_UNREGISTERDEVICE_FAILED;
                params = new String[1];
                // Unregistering needs only the device id.
                params[0] = new String(m_device.getDeviceId());
                break;

            case ACTION_UPDATEDEVICE:
                httpFailedEvt = EVENT_HTTP_UPDATEDEVICE_FAILED;
                xmlSuccessEvt = EVT_XML_UPDATEDEVICE_SUCCESS;
                xmlFailedEvt = EVT_XML_UPDATEDEVICE_FAILED;
                params = new String[2];
                params[0] = new String(m_device.getDeviceId());
                params[1] = new String(m_device.getDescription());
                break;

            default:
                bDataValid = false;
                break;
        }

        if (bDataValid) {
            if (m_popupEnabled && m_progDialog == null)
                createPopup(m_popupMsg);

            // Every action posts to the same devices-service URL; the action is carried in the
            // body.
            String szURL = FVApplication.GetMsvAppData().getEnv()
                    .getUrlDevicesSrv();
            String body = UrlComposer.getPostData(action, params);

            // Clearing these keeps a previous request's code or message from being reported for
            // this one.
            m_code = -1;
            m_msg = null;

            /* Submit the request */
            MsvLog.v(CLASSTAG, " url: " + szURL);
            MsvLog.v(CLASSTAG, " body: " + body);
            // The configured network timeout is cast to int and used for both timeout arguments;
            // the returned task is kept for closeHttpRequest.
            m_task = m_webUtils.sendHttpPostRequest(szURL, body,
                    m_httpResponseHandler,
                    (int) FVApplication.getConfigNetworkTimeout(),
                    (int) FVApplication.getConfigNetworkTimeout(),
                    false, -1, null);
        }
    }

    /**
     * Handles only WebUtils.HTTP_MESSAGE. A nonzero arg1 is a transport error mapped to a
     * localized message; zero means the reply body is in msg.obj as a WebInputStream.
     */
    private Handler m_httpResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == WebUtils.HTTP_MESSAGE) { // response
                // is
                // ready
                if (msg.arg1 != 0) { // completion code:
                    // 0=SUCCESS, otherwise an error code
                    switch (msg.arg1) {
                        // Example: arg1 503 gives webutils_service_unavailable; 100 and any
                        // unlisted code both give webutils_general_error.
                        case 300:
                            m_msg = m_context
                                    .getString(R.string.webutils_unknown_host);
                            break;
                        case 503:
                            m_msg = m_context
                                    .getString(R.string.webutils_service_unavailable);
                            break;
                        case 100:
                            m_msg = m_context
                                    .getString(R.string.webutils_general_error);
                            break;
                        case 200:
                            m_msg = m_context
                                    .getString(R.string.webutils_timeout);
                            break;
                        default:
                            m_msg = m_context
                                    .getString(R.string.webutils_general_error);
                    }
                    // m_msg is already set here, so the register and unregister HTTP failure cases
                    // in handleEvent keep this transport message.
                    handleEvent(null, httpFailedEvt);
                } else { // parse
                    // XML
                    try {
                        // A fresh parser is created for each reply and fills the shared device
                        // list.
                        m_XmlHandler = new DeviceXmlHandler(m_context,
                                m_deviceIDList);
                        WebInputStream wis = (WebInputStream) msg.obj;
                        m_webUtils.parseXmlSax(wis.getInputStream(),
                                m_XmlHandler,false);
                        m_code = m_XmlHandler.getCode();
                        m_msg = m_XmlHandler.getMsg();

                        if (m_XmlHandler.getCode() == 0)
                            handleEvent(null, xmlSuccessEvt);
                        else
                            handleEvent(null, xmlFailedEvt);
                    } catch (Exception e) {
                        MsvLog.e(CLASSTAG, "Parsing Failed", e);
                        handleEvent(null, xmlFailedEvt);
                    }
                }
            }
        }
    };

    /**
     * Handling events
     * 
     * @param obj
     *            object pointer caller wishes to send back
     * @param eCode
     *            event code
     * @return true if the event was consumed
     */
    public boolean handleEvent(Object obj, int eCode) {
        // Public, so it can also be driven from outside. The result depends on both the event and
        // m_currentRequest. It returns false for unknown codes and when the XML handler is missing
        // on a get-all failure.
        boolean retval = false;

        switch (eCode) {
            case EVENT_HTTP_GETALLDEVICES_FAILED: {
                closePopup();
                m_code = -1;
                // The transport message is replaced with the generic failed_get_devices text for
                // every get-all HTTP failure.
                m_msg = m_context.getString(R.string.failed_get_devices);
                if (m_currentRequest == REQUEST_CHECKREGISTERATION)
                    sendEvtToHandler(m_device, EVT_DEVICE_CHECKREGISTERATION_FAILED);
                else if (m_currentRequest == REQUEST_CHECK_REGISTER)
                    sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_FAILED);
                else
                    sendEvtToHandler(m_deviceIDList, EVT_DEVICE_GETALLDEVICES_FAILED);
                retval = true;
                break;
            }
            case EVENT_HTTP_REGISTERDEVICE_FAILED: {
                closePopup();
                // A message already set by the response handler is kept, and only the code is
                // forced to -1.
                if (m_msg != null)
                    m_code = -1;
                else {
                    m_code = -1;
                    m_msg = m_context.getString(R.string.failed_device_register);
                }
                // A register that fails on transport is reported by request kind: as a
                // check-register failure, as a transfer failure carrying the device list, or as a
                // plain register failure.
                if (m_currentRequest == REQUEST_CHECK_REGISTER)
                    sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_FAILED);
                else if (m_currentRequest == REQUEST_TRANSFERDEVICE)
                    sendEvtToHandler(m_deviceIDList, EVT_DEVICE_TRANSFER_FAILED);
                else
                    sendEvtToHandler(m_device, EVT_DEVICE_REGISTER_FAILED);
                retval = true;
                break;
            }

            case EVENT_HTTP_UNREGISTERDEVICE_FAILED: {
                if (m_msg != null)
                    m_code = -1;
                else {
                    m_code = -1;
                    m_msg = m_context.getString(R.string.failed_device_unregister);
                }
                closePopup();
                // A transfer that fails at its unregister step reports a transfer failure with a
                // null object.
                if (m_currentRequest == REQUEST_TRANSFERDEVICE)
                    sendEvtToHandler(null, EVT_DEVICE_TRANSFER_FAILED);
                else
                    sendEvtToHandler(m_device, EVT_DEVICE_UNREGISTER_FAILED);
                retval = true;
                break;
            }
            case EVENT_HTTP_UPDATEDEVICE_FAILED: {
                // Update failures only close the dialog; no notification is sent.
                closePopup();
                retval = true;
                break;
            }
            case EVT_XML_GETALLDEVICES_SUCCESS: {
                // The list is replaced with the parsed list before the registration checks below
                // read it.
                m_deviceIDList = m_XmlHandler.getObjectList();
                switch (m_currentRequest) {
                    case REQUEST_CHECKREGISTERATION: {
                        boolean registered = isDeviceRegistered(m_device
                                .getDeviceId());
                        closePopup();

                        if (registered)
                            sendEvtToHandler(m_device, EVT_DEVICE_REGISTERED);
                        else
                            sendEvtToHandler(m_device, EVT_DEVICE_UNREGISTERED);
                        }
                        break;
                    case REQUEST_CHECK_REGISTER: {
                        boolean registered = isDeviceRegistered(m_device.getDeviceId());
                        if (registered) {
                            closePopup();
                            sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_SUCCESS);
                        } else {
                            // A missing device switches to the register action and posts it at
                            // once, with no new SSO preparation; the progress dialog stays open
                            // because m_progDialog is still set.
                            m_currAction = ACTION_REGISTERDEVICE;
                            handleDeviceRequest(m_currAction);
                        }
                    }
                        break;
                    case REQUEST_GETALLDEVICES: {
                        closePopup();
                        sendEvtToHandler(m_deviceIDList,
                                EVT_DEVICE_GETALLDEVICES_SUCCESS);
                        break;
                        }
                    default:
                        closePopup();
                }

                retval = true;
                break;
            }
            case EVT_XML_GETALLDEVICES_FAILED: {
                closePopup();
                // Without a parser there is nothing to read, so this case returns false with no
                // notification; the popup is already closed.
                if (m_XmlHandler == null) {
                    MsvLog.e("MSV", LogPrefix
                            + "handleEvent(): null pointer m_XmlHandler. return.");
                    retval = false;
                    break;
                }
                m_deviceIDList = m_XmlHandler.getObjectList();
                // Message priority: a known code's translated text first, then the server's own
                // message, then the generic text. Example: code 307 always gives
                // user_not_registered.
                String errMsg = handleTranscErrorMessage(m_XmlHandler.getCode());
                if (errMsg.length() != 0) {
                    m_msg = errMsg;
                } else if (m_XmlHandler.getMsg() != null) {
                    m_msg = m_XmlHandler.getMsg();
                } else {
                    m_code = -1;
                    m_msg = m_context.getString(R.string.failed_get_devices);
                }
                switch (m_currentRequest) {
                    case REQUEST_GETALLDEVICES: {
                        sendEvtToHandler(m_deviceIDList,
                                EVT_DEVICE_GETALLDEVICES_FAILED);
                        break;
                        }
                    case REQUEST_CHECKREGISTERATION: {
                        sendEvtToHandler(m_device,
                                EVT_DEVICE_CHECKREGISTERATION_FAILED);
                        break;
                        }
                    case REQUEST_CHECK_REGISTER: {
                        sendEvtToHandler(m_device,
                                EVT_DEVICE_CHECK_REGISTER_FAILED);
                        break;
                        }

                    // Other request kinds get no notification for this failure.
                    default:
                }

                retval = true;
                break;
            }
            case EVT_XML_REGISTERDEVICE_SUCCESS: {
                closePopup();
                switch (m_currentRequest) {
                    case REQUEST_CHECK_REGISTER: {
                        sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_SUCCESS);
                        }
                            break;
                    case REQUEST_REGISTERDEVICE: {
                        sendEvtToHandler(m_device, EVT_DEVICE_REGISTER_SUCCESS);
                        }
                            break;
                    case REQUEST_TRANSFERDEVICE: {
                        sendEvtToHandler(m_device, EVT_DEVICE_TRANSFER_SUCCESS);
                        }
                            break;
                    default:
                }
                retval = true;
                break;
            }
            case EVT_XML_REGISTERDEVICE_FAILED: {
                closePopup();
                // maximum number of devices already registered
                if (m_XmlHandler.getCode() == DeviceXmlHandler.ADD_DEVICE_LIMIT_EXCEEDS)
                MAX_REGISTERED_DEVICE_NUM = m_deviceIDList.size();

                String errMsg = handleTranscErrorMessage(m_XmlHandler.getCode());
                if (errMsg.length() != 0) {
                    m_msg = errMsg;
                } else if (m_XmlHandler.getMsg() != null) {
                    m_msg = m_XmlHandler.getMsg();
                } else {
                    m_code = -1;
                    m_msg = m_context.getString(R.string.failed_device_register);
                }

                switch (m_currentRequest) {

                    case REQUEST_CHECK_REGISTER: {

                        // device already registered
                        if (m_XmlHandler.getCode() == 2006)
                            sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_SUCCESS);
                        else
                            sendEvtToHandler(m_device, EVT_DEVICE_CHECK_REGISTER_FAILED);
                        }
                            break;
                    case REQUEST_REGISTERDEVICE:
                        sendEvtToHandler(m_device, EVT_DEVICE_REGISTER_FAILED);
                        break;
                    case REQUEST_TRANSFERDEVICE:
                           // A failed register during transfer sends the device list instead of
                           // the device.
                           sendEvtToHandler(m_deviceIDList, EVT_DEVICE_TRANSFER_FAILED);
                           break;
                    default:
                }

                retval = true;
                break;
            }
            case EVT_XML_UNREGISTERDEVICE_SUCCESS: {
                switch (m_currentRequest) {
                    case REQUEST_UNREGISTERDEVICE:{
                        closePopup();
                        sendEvtToHandler(m_device, EVT_DEVICE_UNREGISTER_SUCCESS);
                        }
                            break;
                    case REQUEST_TRANSFERDEVICE: {
                        // The old device is removed from the local list by equals. A fresh Device
                        // is then named through the dialog, and registering it finishes the
                        // transfer.
                        m_deviceIDList.remove(m_device);
                        m_device = new Device();
                        if (m_device == null) {
                            MsvLog.e(CLASSTAG, ": failed to allocate devive object");
                            sendEvtToHandler(null, EVT_DEVICE_TRANSFER_FAILED);
                            break;
                        }
                        createCustomDialog(m_device,DEVICEMGR_DEVICE_TRANSFER);
                        }
                        break;
                     default:
                      closePopup();
                      break;
                }
                retval = true;
                break;
            }
            case EVT_XML_UNREGISTERDEVICE_FAILED: {
                // The same message priority as the other XML failures applies, with
                // failed_device_unregister as the last resort.
                String errMsg = handleTranscErrorMessage(m_XmlHandler.getCode());
                if (errMsg.length() != 0) {
                    m_msg = errMsg;
                } else if (m_XmlHandler.getMsg() != null) {
                    m_msg = m_XmlHandler.getMsg();
                } else {
                    m_code = -1;
                    m_msg = m_context.getString(R.string.failed_device_unregister);
                }
                closePopup();
                // Request kinds other than these two get no notification.
                switch (m_currentRequest) {
                    case REQUEST_UNREGISTERDEVICE:
                    {
                        sendEvtToHandler(m_device, EVT_DEVICE_UNREGISTER_FAILED);
                    }
                    break;
                    case REQUEST_TRANSFERDEVICE:
                    {
                        sendEvtToHandler(null, EVT_DEVICE_TRANSFER_FAILED);
                    }
                    break;
                }
                retval = true;
                break;
            }
            case EVT_XML_UPDATEDEVICE_SUCCESS:
            // Update results only close the dialog; nothing is reported to the caller.
            case EVT_XML_UPDATEDEVICE_FAILED: {
                closePopup();
                retval = true;
                break;
            }
            default:
        }

        return retval;
    }

    /**
     * Notify the handler back at the UI. Notifications to be done when this
     * manager has consumed the event
     * 
     * @param Obj
     *            object passed with the event
     * @param eCode
     *            event code
     */
    private void sendEvtToHandler(Object Obj, int eCode) {
        // The retMsg bundle entry carries m_msg as it is at send time, so callers should read it
        // from the message rather than wait for later calls to change the field.
        if (m_requestHandler != null) {
            Message msg = Message.obtain();
            msg.what = DEVICEMGR_MESSAGE;
            msg.arg1 = eCode;
            msg.obj = Obj;
            Bundle data = new Bundle();
            data.putString("retMsg", m_msg);
            msg.setData(data);
            m_requestHandler.sendMessage(msg);
        }
    }

    /**
     * This method is to create the popup window when connecting to webservice
     * 
     */
    protected void createPopup(String msg) {
        // A failure to build or show the dialog is ignored, and the request is still sent.
        try {
            m_progDialog = new ProgressDialog(m_context);

            if (m_progDialog != null) {
                m_progDialog.setMessage(msg);
                m_progDialog.show();
            }
        } catch (Exception e) {
            // errors ignored
        }
    }

    /**
     * Close the progress dialog
     */
    protected void closePopup() {
        // Cancels and dismisses the dialog, then clears the field so the next request can open a
        // new one; errors are ignored.
        try {
            if (m_progDialog != null) {
                m_progDialog.cancel();
                m_progDialog.dismiss();
                m_progDialog = null;
            }
        } catch (Exception e) {
            // Close error ignore
        }
    }

    /**
     * To find out whether a device is already registered in this line
     * 
     * @param deviceID
     *            device ID of the device to be checked
     * @return true if the chosen device is registered, otherwise false
     */
    private boolean isDeviceRegistered(String deviceID) {
        // Linear scan by id with equals, called on the argument, so deviceID must be non-null.
        // Example: with a list holding ids A and B, "B" returns true and "C" returns false.
        boolean ret = false;

        if (m_deviceIDList != null) {
            for (int idx = 0; idx < m_deviceIDList.size(); idx++) {
                Device device = m_deviceIDList.get(idx);

                if (deviceID.equals(device.getDeviceId())) {
                    ret = true;
                    break;
                }
            }
        } else {
            MsvLog.e(CLASSTAG, ": null m_deviceIDList pointer");
            return false;
        }

        return ret;
    }

    /**
     * Closes the dialog and cancels the stored task; no notification is sent for the cancelled
     * request.
     */
    public void closeHttpRequest() {
        closePopup();
        m_webUtils.cancelHttpRequest(m_task);
    }

    /**
     * Returns an empty string for unlisted codes, which callers take as "no translation, use the
     * server or generic message"; 107, 320 and 8018 share one message.
     */
    private String handleTranscErrorMessage(int code) {
        String errorMsg = "";
        switch (code) {
            case 307:
                errorMsg = m_context
                        .getString(R.string.user_not_registered);
                break;
            case 107:
            case 320:
                errorMsg = m_context
                        .getString(R.string.subuser_not_created_in_msv);
                break;
            case 8018:
                errorMsg = m_context
                        .getString(R.string.subuser_not_created_in_msv);
                break;

            case 321:
                errorMsg = m_context
                        .getString(R.string.subuser_deleted_by_primary);
                break;
        }
        return errorMsg;
    }

    /**
     * Popup to accept the device name
     * 
     * @param currentDevice
     * 
     */
    
	AlertDialog mAlertDialog = null;

    /**
     * Asks for a device name, filled in with the current description. Ok stores a non-empty entry
     * and then registers the device. The dialog is built from m_context, so that context must be
     * able to show dialogs.
     */
    public void createCustomDialog(final Device currentDevice,final int event) {
        final LayoutInflater factory = (LayoutInflater)m_context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.ok_cancel_dialog_layout, null);
        final EditText editText = ((EditText)textEntryView.findViewById(R.id.devicename));
        editText.setText(currentDevice.getDescription());

        mAlertDialog = new AlertDialog.Builder(m_context)
		.setTitle("Device Name Here")

		.setView(textEntryView)

		.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {

			String text = editText.getText().toString();
			// Empty text keeps the existing description.
			if (!(text == null || text.equalsIgnoreCase(""))) {
				currentDevice.setDescription(text);
			}
			// During a transfer m_currentRequest is still REQUEST_TRANSFERDEVICE, so posting
			// directly maps the register result to the transfer events; otherwise registerDevice
			// goes through SSO preparation again.
			if (event == DEVICEMGR_DEVICE_TRANSFER) {
				m_currAction = ACTION_REGISTERDEVICE;
				handleDeviceRequest(m_currAction);
			} else {
				registerDevice(currentDevice);
			}
			}
		})

		.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {
			if (event == DEVICEMGR_DEVICE_TRANSFER) {
				closePopup();
				sendEvtToHandler(null, EVT_DEVICE_TRANSFER_FAILED);
			}
				
			}
		}).create();

		// Not cancelable, so only Ok or Cancel closes it. Cancel starts no request; during a
		// transfer it closes the progress dialog and reports the transfer as failed.
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
   }
}
