/*
 * Shows the account's registered devices and whether the device running the app is authorized, and
 * lets the user authorize it, deauthorize a device or transfer authorization. onCreate wires the
 * views and a DeviceManager that is given the handler field, then asks it for the device list.
 * Messages posted to that handler reach handleEvent, which replaces or edits m_deviceList and
 * calls updateUI. updateUI first runs setMyDevice, which moves the entry matching this device out
 * of m_deviceList into thisDevice, so the list view shows only the other devices. Row taps and the
 * my-device button open the deauthorize dialog, the manager's edit dialog or a DeviceManagerPopup,
 * whose answers come back through the same handler.
 */
package com.pelvatix.ams.tesla.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.adapters.DeviceListAdapter;
import com.pelvatix.ams.tesla.msv.data.Device;
import com.pelvatix.ams.tesla.ui.AppHeader;
import com.pelvatix.ams.tesla.utils.AlertUtil;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DeviceManagerActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {
	private static final String CLASSTAG = DeviceManagerActivity.class
			.getSimpleName();
	private static final String LogPrefix = " " + CLASSTAG + ".";
	private static final int POPUP_EDIT = 200; // Edit Device Info dialog
	private static final int POPUP_AUTH = 201; // Auth Device dialog

	private AppHeader appHeader;

	private AlertDialog deviceRemoveDialog = null;
	private Device selectedDevice;
	private AlertUtil alert;

	protected ListView listview;

	private DeviceManager m_deviceManager;
	private List<Device> m_deviceList = null;
	private DeviceListAdapter m_deviceListAdapter;
	private Device m_device;
	/**
	 * True while a DeviceManagerPopup is open; handleEvent clears it on edit-done, selection-done,
	 * cancel and any unrecognised event.
	 */
	private boolean m_popupShowed = false;
	/**
	 * Records which popup is open; set to POPUP_AUTH when the transfer popup is shown.
	 */
	private int m_popupType = 0;
	private Button button = null;
	private TextView mydevice_status = null;
	private TextView desc = null;
	private ImageView dev_div = null;

	/**
	 * Set when setMyDevice finds this device in the fetched list or a transfer completes; while
	 * true, row taps offer deauthorization instead of the transfer popup. It is cleared only when
	 * the user confirms deauthorizing this device.
	 */
	boolean mIsMyDeviceRegistered = false;
	/**
	 * This device's entry: a blank Device until setMyDevice finds a match, and reset to a blank
	 * Device after this device is deauthorized.
	 */
	private Device thisDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MsvLog.v("MSV", LogPrefix + "onCreate(): ");
		setContentView(R.layout.msv_device_list);
		listview = (ListView) findViewById(android.R.id.list);
		alert = new AlertUtil();
		listview.setOnItemClickListener(this);
		appHeader = ((AppHeader) (getSupportFragmentManager()
				.findFragmentById(R.id.header)));
		appHeader.setTitle("Device Management");

		// Initialize the m_deviceList
		if (m_deviceList == null) {
			m_deviceList = new ArrayList<Device>();
			if (m_deviceList == null) {
				MsvLog.v("MSV", LogPrefix
						+ "onRestoreInstanceState() : Failed to alloc memory - List<Device>.");
			}
		}

		// Initialize the m_deviceManager
		m_deviceManager = new DeviceManager(this, handler);
		if (m_deviceManager == null) {
			MsvLog
					.v("MSV", LogPrefix
							+ "onCreate(): Failed to alloc memory - DeviceManager.");
		}

		thisDevice = new Device();

		desc = (TextView) findViewById(R.id.device_mgt_str);
		dev_div = (ImageView) findViewById(R.id.device_mgt_div);
		mydevice_status = (TextView) findViewById(R.id.mydevice_status);
		button = (Button) findViewById(R.id.device_btn);

		// The action depends on the button's current label: "Remove My Device" asks to deauthorize
		// this device, and any other label opens the manager's edit dialog, whose result comes
		// back as DEVICEMGR_EDIT_DONE.
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (button.getText().toString().equalsIgnoreCase(
						"Remove My Device")) {
					selectedDevice = thisDevice;
					deviceRemoveDialog.show();
				} else {
					m_deviceManager.createCustomDialog(thisDevice,
							DeviceManager.DEVICEMGR_EDIT_DONE);
				}

			}
		});

		// Requests the device list; the result is handled in handleEvent, which fills the list and
		// the my-device section.
		loadDeviceList();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Alert")
				.setView(
						AlertUtil
								.getDialogView(
										this,
										"Are you sure you want to deauthorize this device?"))
				.setCancelable(false).setPositiveButton(
						"Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								

								// The flag is cleared before the request and stays cleared even if
								// the manager later reports a failure, so later row taps go back
								// to the transfer popup.
								if (isMyDevice(selectedDevice)) {
									
									mIsMyDeviceRegistered = false;
								}
								m_deviceManager.unregisterDevice(selectedDevice);

							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// Built once and shared by the my-device button and row taps; selectedDevice must be set
		// before show(), since Yes acts on it.
		deviceRemoveDialog = builder.create();

	}

	/**
	 * Events handler for the DeviceManager and popup events
	 */
	private final Handler handler = new Handler() {
		// Only DEVICEMGR_MESSAGE is handled: arg1 carries the event code and obj the payload, and
		// both are passed to handleEvent. Messages with any other what value are dropped.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeviceManager.DEVICEMGR_MESSAGE:
				handleEvent(msg.obj, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MsvLog.v("MSV", LogPrefix + "onResume(): ");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MsvLog.v("MSV", LogPrefix + " onPause(): ");
		if (m_deviceManager != null) {
			// Closes the manager's pending HTTP request when the screen is left; onResume neither
			// reopens it nor fetches the list again.
			m_deviceManager.closeHttpRequest();
		}
	}

	private void loadDeviceList() {
		if (null != m_deviceManager) {
			m_deviceManager.getDevices();

		}
	}

	/**
	 * setMyDevice must run first because it pulls this device out of m_deviceList, so the adapter
	 * receives only the other devices. Once created, the same adapter is reused with the new list.
	 */
	public void updateUI() {
		setMyDevice();

		findViewById(R.id.register_devices).setVisibility(View.VISIBLE);

		if (null == m_deviceListAdapter) {
			m_deviceListAdapter = new DeviceListAdapter(this, m_deviceList);
		} else {
			m_deviceListAdapter.setObject(m_deviceList);
		}

		listview.setAdapter(m_deviceListAdapter);
		m_deviceListAdapter.notifyDataSetChanged();

	}

	public void onItemClick(android.widget.AdapterView parent, View v,
			int itemPos, long id) {
		MsvLog.e("MSV", LogPrefix + " Item selected:" + itemPos + " ;" + "id="
				+ id);
		// Rejects INVALID_POSITION (-1) and positions past the current list, e.g. position 3 when
		// a refresh has left 3 entries.
		if (itemPos == -1 || itemPos >= m_deviceList.size()) {
			return;
		}

		selectedDevice = m_deviceList.get(itemPos);

		// Entries of type FiOSTV or STB, and entries not marked portable, cannot be deauthorized
		// or transferred here, so only a notice is shown; getType() must be non-null.
		if (selectedDevice.getType().equalsIgnoreCase("FiOSTV")
				|| selectedDevice.getType().equalsIgnoreCase("STB")
				|| !selectedDevice.getPortable()) {
			alert.showAlert(getString(R.string.device_not_portable), this);
		} else {
			// While this device is authorized, a tap asks to deauthorize the tapped device;
			// otherwise it opens the transfer popup.
			if (mIsMyDeviceRegistered)
				deviceRemoveDialog.show();
			else
				popupDeviceManagerPopup();

		}
	}


	/**
	 * Looks for this device in the device list and updates the "my device"
	 * section of the screen
	 */
	public void setMyDevice() {
		Iterator<Device> iter = m_deviceList.iterator();

		while (iter.hasNext()) {
			Device dev = iter.next();

			if (isMyDevice(dev)) {
				mIsMyDeviceRegistered = true;
				thisDevice = dev;
				mydevice_status.setText("(Authorized)");
				mydevice_status.setTextColor(Color.BLACK);
				desc.setText("Your device is authorized.");
				// Removing through the list while iterating works only because the loop breaks at
				// once, before iter.next() could throw ConcurrentModificationException; only the
				// first match is moved.
				m_deviceList.remove(dev);
				break;

			}
		}

		button.setVisibility(View.VISIBLE);
		dev_div.setVisibility(View.VISIBLE);
		desc.setVisibility(View.VISIBLE);

		if (!mIsMyDeviceRegistered) {
			// Show a button to add my device
			mydevice_status.setText("(Unauthorized)");
			mydevice_status.setTextColor(Color.RED);

			// When the manager reports the maximum is exceeded, the add button is hidden, so this
			// device cannot be added from here.
			if (!m_deviceManager.exceedMax()) {
				desc
						.setText("Add your device by clicking on add my device button.");

				button.setText("Add My Device");
			} else {
				button.setVisibility(View.GONE);
			}

		}

		RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.myDevice);
		relLayout.setVisibility(View.VISIBLE);
		TextView txtDesc = (TextView) relLayout.findViewById(R.id.device_desc);
		// Filled from thisDevice even when this device is unauthorized, in which case a blank
		// Device's fields are shown; getDeviceDescription maps the type to a string resource id.
		txtDesc.setText(thisDevice.getDescription());
		TextView txtDetails = (TextView) relLayout
				.findViewById(R.id.device_details);
		txtDetails.setText(getResources().getString(
				CommonUtils.getDeviceDescription(thisDevice.getType())));

	}

	private boolean isMyDevice(Device device) {

		// Matches on the app-wide device id; the device and its id must be non-null.
		return device.getDeviceId()
				.equals(FVApplication.GetMsvAppData().getDeviceID());

	}

	/**
	 * Handler for the DeviceManager events
	 * 
	 * @param obj
	 * @param eCode
	 * @return
	 */
	public boolean handleEvent(Object obj, int eCode) {
		// Returns true only for the list, register and deregister results, whether success or
		// failure; popup and transfer events return false.
		boolean retval = false;
		String errmsg = null;

		switch (eCode) {
		case DeviceManager.EVT_DEVICE_GETALLDEVICES_SUCCESS:
			// Unchecked cast: obj must be a List<Device>, and it becomes the list that updateUI
			// and the helpers work on.
			m_deviceList = (List<Device>) obj;
			updateUI();
			retval = true;

			break;

		case DeviceManager.EVT_DEVICE_GETALLDEVICES_FAILED:
			// The list is still replaced before the alert, which exits the screen.
			m_deviceList = (List<Device>) obj;

			errmsg = m_deviceManager.getMsg();
			alert.showAlertAndExit(errmsg, this);
			retval = true;
			break;

		case DeviceManager.EVT_DEVICE_REGISTER_SUCCESS:
			m_device = (Device) obj;
			// The device is appended here, and setMyDevice inside updateUI moves it out again when
			// its id matches this device's id.
			addDeviceToList(m_device);
			desc.setText("Your device is authorized.");

			// Changing the label makes the next button press ask for deauthorization.
			button.setText("Remove My Device");
			updateUI();
			retval = true;
			break;

		case DeviceManager.EVT_DEVICE_REGISTER_FAILED:
			errmsg = m_deviceManager.getMsg();

			alert.showAlert(errmsg, this);
			retval = true;
			break;

		// obj is the removed device. removedMine is computed once because both the reset and the
		// cleanup after updateUI depend on it. If setMyDevice has already taken this device out of
		// m_deviceList, the delete finds no index and changes nothing.
		case 11110005:
			m_device = (Device) obj;
			boolean removedMine = isMyDevice(m_device);
			deleteDeviceFromList(m_device);
			if (removedMine) {
				thisDevice = new Device();
				desc.setText(R.string.Device_Registration_Message);
			}
			updateUI();
			if (removedMine) {
				// Local cleanup runs only after the screen already shows the unauthorized state.
				sendDeviceMgmtBroadCast(11110005);
			}

			retval = true;

			break;

		case DeviceManager.EVT_DEVICE_UNREGISTER_FAILED:
			errmsg = m_deviceManager.getMsg();

			alert.showAlert(errmsg, this);
			retval = true;
			break;

		case 11110012:
			// Reports the event with the previous m_device before obj replaces it; when run for a
			// result, this sets the result that finish() below delivers.
			sendEvtToHandler(m_device, 11110009);
			m_device = (Device) obj;
			MsvLog.i("MSV", "****Current List Size -->" + m_deviceList.size());
			// Appended and then the screen finishes, so the change is never redrawn here.
			m_deviceList.add(m_device);
			MsvLog.i("MSV", "****Adding device at the end, new size -->" + m_deviceList.size());
			mIsMyDeviceRegistered = true;
			exit();

			break;

		case 11110013:
			// Takes the manager's current list instead of the local one, redraws, reports the
			// event, and shows the failure text followed by the manager's message.
			m_deviceList = m_deviceManager.getDeviceList();

			updateUI();
			sendEvtToHandler(m_device, 11110010);
			alert.showAlert(getString(R.string.failed_device_transfer)
					+ "\n\n" + m_deviceManager.getMsg(), this);
			break;
		case DeviceManager.DEVICEMGR_EDIT_DONE:
			m_popupShowed = false;
			m_device = (Device) obj;

			// Registers only if the id is not already in m_deviceList; that list no longer holds
			// the entry setMyDevice moved out.
			if (!isDeviceRegistered(m_device.getDeviceId())) {
				m_deviceManager.registerDevice(m_device);
			} else {
				alert.showAlert(getString(R.string.device_registered), this);

			}

			break;
		case DeviceManager.DEVICEMGR_SELECTION_DONE:
			m_popupShowed = false;
			// obj is the popup's boxed button function id, and a null obj would throw on unboxing.
			// Only DEVICEMGR_DEVICE_TRANSFER triggers an action.
			int sel = (Integer) obj;
			switch (sel) {
			case DeviceManager.DEVICEMGR_DEVICE_TRANSFER:
				transferDevice();
				break;
			default:
				break;
			}
			break;
		case DeviceManager.DEVICEMGR_CANCEL:
			m_popupShowed = false;
			break;
		default:
			m_popupShowed = false;
			break;
		}

		return retval;
	}

	private void sendDeviceMgmtBroadCast(int event) {
		
		// Only this event triggers cleanup, in this order: app data first, then DRM deregistration
		// when the device DRM type is 1, then the download service's cleanup.
		if (event == 11110005) {
			FVApplication.cleanUp(this);
			if (1 == DRMManager.getDeviceDRM(this) ) {
				SMDRMManager smDRM = (SMDRMManager) DRMManager.getDRMManager(this, 1);
				smDRM.unregisterDevice();
			}
			
			// setPackage limits the intent to this app, which startService requires on Android 5.0
			// and later in place of an implicit intent.
			startService(new Intent("com.pelvatix.ams.tesla.service.download.action_deactivate_device_cleanup").setPackage(getPackageName()));
			
		}
	
	}
	


	/**
	 * Simple implementation to check if the curr Device is present in the
	 * DeviceList
	 * 
	 * @param deviceID
	 * @return
	 */
	private boolean isDeviceRegistered(String deviceID) {
		// Linear scan by id. A null list is logged and reports false, and deviceID must be
		// non-null.
		boolean ret = false;

		if (m_deviceList != null) {
			for (int idx = 0; idx < m_deviceList.size(); ++idx) {
				Device device = m_deviceList.get(idx);
				if (deviceID.equals(device.getDeviceId())) {
					ret = true;
					break;
				}
			}
		} else {
			MsvLog.e("MSV", LogPrefix
					+ "isDeviceRegistered(): null m_deviceList pointer");
		}
		return ret;
	}

	/**
	 * Simple implementation to add a device to the DeviceList
	 * 
	 * @param device
	 */
	protected void addDeviceToList(Device device) {
		// Appends without checking for duplicates; a null list or device is only logged.
		if (m_deviceList == null) {
			MsvLog
					.e("MSV", LogPrefix
							+ "addDeviceToList(): null device pointer");
		} else {
			if (device == null) {
				MsvLog.e("MSV", LogPrefix
						+ "addDeviceToList(): null device pointer");
			} else {
				m_deviceList.add(device);
			}
		}
	}

	/**
	 * Simple implementation to delete a device from DeviceList
	 * 
	 * @param device
	 */
	protected synchronized void deleteDeviceFromList(Device device) {
		if (m_deviceList == null) {
			MsvLog.e("MSV", LogPrefix
					+ "deleteDeviceFromList(): null m_deviceList pointer");
		} else {
			if (device == null) {
				MsvLog.e("MSV", LogPrefix
						+ "deleteDeviceFromList(): null device pointer");
			} else {
				// Removes only the first entry whose id matches; when there is no match the index
				// is -1 and the list is left unchanged.
				int idx = getDeviceIndex(device.getDeviceId());
				if ((idx >= 0) && (idx < m_deviceList.size())) {
					m_deviceList.remove(idx);
				}
			}
		}
	}

	/**
	 * Simple implementation to update a device in DeviceList
	 * 
	 * @param device
	 */
	protected void updateDeviceInList(Device device) {
		if (m_deviceList == null) {
			MsvLog.e("MSV", LogPrefix
					+ "updateDeviceInList(): null m_deviceList pointer");
		} else {
			if (device == null) {
				MsvLog.e("MSV", LogPrefix
						+ "updateDeviceInList(): null device pointer");
			} else {
				// Replaces the first entry with the same id in place, keeping its position;
				// unknown ids are ignored.
				int idx = getDeviceIndex(device.getDeviceId());
				if ((idx >= 0) && (idx < m_deviceList.size())) {
					m_deviceList.set(idx, device);
				}
			}
		}
	}

	/**
	 * Given the deviceID, search the DeviceList to find the index of this
	 * deviceID
	 * 
	 * @param deviceID
	 * @return -1 if not found; otherwise, return index [0..size)
	 */
	private int getDeviceIndex(String deviceID) {
		// If the loop ends without a match, idx equals the size (e.g. 3 for a three-entry list)
		// and is mapped to -1 below.
		int idx = -1;

		if (m_deviceList == null) {
			MsvLog.e("MSV", LogPrefix + "getDeviceIndex(): null device list");
		} else {
			if (deviceID != null) {
				for (idx = 0; idx < m_deviceList.size(); ++idx) {
					Device device = m_deviceList.get(idx);
					if (deviceID.equals(device.getDeviceId())) {
						break;
					}
				}
				if (idx >= m_deviceList.size()) {
					idx = -1;
				}
			} else {
				MsvLog.e("MSV", LogPrefix + "getDeviceIndex(): null deviceID");
			}
		}
		return idx;
	}

	private void transferDevice() {
		if (m_deviceList == null) {
			MsvLog.e("MSV", LogPrefix + "null device list pointer");
		} else {
			// The two dates are compared as text. With zero-padded fields ordered from year to
			// second, text order equals time order, so the expire date must use this same format.
			// The current time uses the device's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			String dateString = dateFormat.format(calendar.getTime());

			// A negative result means the current time is before the expire date, so the transfer
			// is refused and that date is shown; selectedDevice and its expire date must be
			// non-null.
			if (dateString.compareTo(selectedDevice.getExpireDate()) < 0) {
				alert.showAlert("Cannot add your device until "
						+ selectedDevice.getExpireDate()
						+ "\n\nPlease try de-authorizing another device", this);
			} else {
				m_deviceManager.transferDevice(selectedDevice);
			}

		}
	}

	/*
	 * Shows the transfer authorization popup, unless this device is already
	 * registered or there is no network connection
	 */
	private void popupDeviceManagerPopup() {
		// Refuses if this device's id is already in m_deviceList.
		if (m_deviceList != null
				&& isDeviceRegistered(FVApplication.GetMsvAppData()
						.getDeviceID())) {
			alert.showAlert(getString(R.string.device_registered), this);
		} else {
			DeviceManagerPopup devicemgrPopup = new DeviceManagerPopup(this,
					handler, DeviceManagerPopup.STYLE_TRANSFER_AUTH);
			if (devicemgrPopup != null
					&& CommonUtils.isConnectedToInternet(FVApplication
							.getAppContext())) {
				// The popup is shown only with an internet connection; its answer arrives through
				// handler.
				m_popupShowed = true;
				m_popupType = POPUP_AUTH;
				devicemgrPopup.show();
			} else {
				CommonUtils
						.displayNetworkMsg(this);
			}
		}
	}

	/*
	 * Reports the event as the activity result, or refreshes the UI
	 */
	private void sendEvtToHandler(Object Obj, int eCode) {
		// ACTION_CHOOSER in the launching intent marks this activity as started for a result; a
		// null action simply fails the comparison.
		String action = getIntent().getAction();

		if (Intent.ACTION_CHOOSER.equalsIgnoreCase(action)) {

			/*
			 * this activity is used as a sub-activity; return the event as
			 * the result
			 */
			Intent intent = new Intent();

			if (intent != null) {
				intent.putExtra("msgId", 11110000);
				intent.putExtra("retCode", eCode);
				intent.putExtra("retMsg", m_deviceManager.getMsg());
			}

			// The event code itself becomes the result code, and the extras repeat it along with
			// the manager's last message.
			setResult(eCode, intent);
		} else {
			/*
			 * this activity is run as a regular activity
			 */
			updateUI();
		}
	}

	private void exit() {
		finish();
	}

}
