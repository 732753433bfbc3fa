/*
 * Exercises the app's DRM managers against the local server: which DRM a phone model ends up with,
 * what happens without a DRM service, how Secure Media registration and licence requests answer
 * before and after the device manager changes this device, how a WMV licence refusal comes back,
 * and how a rights reply is parsed. The managers report results as Messages to a handler, which
 * keeps copies on the replies list on the main looper. reply() lets the app run until one arrives
 * and takes the oldest.
 */
package com.pelvatix.ams.tesla.drm;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.garnera.secure.client.RMQueryReportResponseProcessor;
import com.motorola.android.wmdrm.IWmdrmService;
import com.motorola.android.wmdrm.WmdrmService;
import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.device.DeviceManagerActivity;
import com.pelvatix.ams.tesla.device.DeviceManagerActivityTest;
import com.pelvatix.ams.tesla.msv.details.MovieDetailsActivity;
import com.pelvatix.ams.tesla.service.download.DownloadTest;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;
import server.Playback;

public class DrmTest extends AppTest {

	/** The replies a DRM manager sent, as received on the main thread. */
	final List<Message> replies = new ArrayList<Message>();
	/**
	 * A Message is recycled once handleMessage returns, so each one is copied with Message.obtain
	 * before it is kept.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		// managerObj is static and so survives from one test to the next. It is cleared before
		// each test so that no manager from an earlier test is found.
		ReflectionHelpers.setStaticField(MOTDRMManager.class, "managerObj", null);
	}

	/** A Motorola phone whose WMDRM service the app binds by its action, as the device has it. */
	static void motorolaPhone(boolean withDrmService) {
		ShadowBuild.setModel("XT910");
		Intent bind = new Intent(IWmdrmService.class.getName()).setPackage(app().getPackageName());
		// With the service, binding the action's intent reaches a WmdrmService instance created
		// here; without it, the action is declared unbindable, so the app's bind fails.
		if (withDrmService)
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.motorola.android.wmdrm",
					WmdrmService.class.getName()), Robolectric.buildService(WmdrmService.class).create().get().onBind(bind));
		else
			shadowOf(app()).declareActionUnbindable(bind.getAction());
	}

	Message reply(int what) {
		// await drives the app for up to 30 seconds. Replies are kept in arrival order, so the
		// first is the oldest, and its what must be the expected one.
		await(() -> !replies.isEmpty());
		Message msg = replies.remove(0);
		assertEquals(what, msg.what);
		return msg;
	}

	/** A title's file as the download put it on the card. */
	public static String downloaded(String name) throws Exception {
		// The storage folders are made first, since the file is written straight into them.
		CommonUtils.checkVideoStorageDirsExist();
		File file = new File(CommonUtils.getAbsoluteStorageDir(), name);
		// The server's name is the part after the first underscore: for Clo_M1006-SD.mp4 it
		// fetches media/download/M1006-SD.mp4 and writes it to the storage folder under the full
		// name. A name without an underscore gives indexOf -1, so the whole name is used.
		try (InputStream in = new URL(LocalServer.BASE + "media/download/" + name.substring(name.indexOf('_') + 1)).openStream()) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		return file.getPath();
	}

	@Test
	public void theDeviceDrmIsTheOneTheDeviceListNamesForThePhoneModel() {
		motorolaPhone(true);
		// The app's start-up sync asks the device list; the model list in the app says SM.
		assertEquals(DRMManager.DRM_SM, DeviceDRMList.getDeviceDRM("XT910"));
		// The app settles on WMDRM even though the model list says SM, once start-up has run and
		// the DRM service is bound; await keeps the looper and services running until both hold.
		await(() -> DRMManager.getDeviceDRM(app()) == DRMManager.DRM_WMDRM && FVApplication.GetMsvAppData().getDRMService() != null);
		assertTrue(DRMManager.getDRMAvailability(app()));
		assertTrue(DRMManager.getDRMManager(app()) instanceof MOTDRMManager);
	}

	@Test
	public void aWmdrmPhoneWithoutItsDrmServiceCannotDownload() {
		motorolaPhone(false);
		// -1 is only the default when nothing is stored, so the wait ends once start-up has saved
		// DRM_NOTSUPPORTED for this phone.
		await(() -> app().getSharedPreferences("msv.pref", 0).getInt("deviceDRMType", -1) == DRMManager.DRM_NOTSUPPORTED);
		assertFalse(DRMManager.getDRMAvailability(app()));
		assertNull(DRMManager.getDRMManager(app()));
	}

	@Test
	public void thisDeviceIsRegisteredForSecureMediaItsLicenceRefusedAndItIsDeregisteredInTheDeviceManager() throws Exception {
		DownloadTest.device(DRMManager.DRM_SM);
		SMDRMManager sm = (SMDRMManager) DRMManager.getDRMManager(app(), DRMManager.DRM_SM);
		// Registration reports to the handler, and reply() checks that the message is
		// REGISTER_DEVICE_MESSAGE with a success arg1.
		sm.registerDevice(handler);
		assertEquals(DRMManager.REGISTER_DEVICE_SUCCESS, reply(DRMManager.REGISTER_DEVICE_MESSAGE).arg1);

		String file = downloaded("Clo_M1006-SD.mp4");
		// While the device is not authorized in the device manager, the licence request is
		// answered with insufficient rights. After it is added and removed there, the same request
		// comes back as an invalid registration.
		sm.getLicense(file, "erin", "DNET", "PSD1006", "T1", handler, "M1006-SD", "P", "", false, "M1006");
		assertEquals(DRMManager.GET_LICENSE_INSUFFICIENT_RIGHTS, reply(DRMManager.DRM_MESSAGE).arg1);

		final DeviceManagerActivity devices = DeviceManagerActivityTest.openDevices();
		final Button button = (Button) devices.findViewById(R.id.device_btn);
		button.performClick();
		DeviceManagerActivityTest.name("");
		await(() -> button.getText().toString().equals("Remove My Device"));
		// The second click is on the button now reading Remove, and it opens the confirmation that
		// the positive press accepts.
		button.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> button.getText().toString().equals("Add My Device"));

		sm.getLicense(file, "erin", "DNET", "PSD1006", "T1", handler, "M1006-SD", "P", "", false, "M1006");
		Message refused = reply(DRMManager.DRM_MESSAGE);
		assertEquals(DRMManager.GET_LICENSE_INVALID_REGISTRATION, refused.arg1);
		// getErrorReasonMsgStr turns the refusal code into the text the user is shown.
		assertEquals("There is a device registration error. Please try again later.", SMDRMManager.getErrorReasonMsgStr(refused.arg1));
	}

	@Test
	public void aWmvLicenceIsRefusedByTheLicenceServerThroughEitherWmdrmManager() throws Exception {
		DownloadTest.device(DRMManager.DRM_WMDRM);
		motorolaPhone(true);
		// Waits until start-up has bound the DRM service, then downloads the title through its
		// details screen.
		await(() -> FVApplication.GetMsvAppData().getDRMService() != null);
		final MovieDetailsActivity details = DownloadTest.download("M1006", "Clockwork Garden");
		await(() -> texts(details).contains(app().getString(R.string.IDS_ERROR_GET_DRM_FAILED)));
		// The error shown follows exactly one licence request reaching the local server.
		assertEquals(1, server().playback.licenceRequests());
		assertTrue(DRMManager.getDRMManager(app(), "a.wmv") instanceof MOTDRMManager);

		// A device with the PacketVideo library gets the PV manager for .wmv files instead.
		String file = downloaded("Clo_M1006-SD.wmv");
		// The PV manager's refusal carries the server's refusal code in arg1 and its message text
		// in obj.
		PVDRMManager.getPVDRMManager().getLicense(file, "erin", "DNET", "PSD1006", "T1", handler, "M1006-SD", "P", "", false, "M1006");
		Message refused = reply(DRMManager.DRM_MESSAGE);
		assertEquals(Playback.LICENCE_REFUSED, refused.arg1);
		assertEquals(Playback.LICENCE_REFUSED_MESSAGE, refused.obj);
	}

	@Test
	public void anIndentedRightsReplyKeepsItsReturnCode() throws Exception {
		// The reply's elements sit on indented lines. The return code must still be read as 0, and
		// the current time must still be parsed to the asserted seconds value.
		RMQueryReportResponseProcessor reply = new RMQueryReportResponseProcessor(
				"<RPKSMSRESP>\n  <RC>0</RC>\n  <MSG>OK</MSG>\n  <CURRENTTIME>2026-01-02T03:04:05+00:00</CURRENTTIME>\n</RPKSMSRESP>\n");
		assertEquals(0, reply.getrc());
		assertEquals(1767323045L, reply.getCurrentTime());
	}
}
