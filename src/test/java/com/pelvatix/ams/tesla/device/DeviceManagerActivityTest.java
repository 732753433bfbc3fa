/*
 * Drives the device management screen against the local server. setUp accepts the EULA, resets the
 * server's store and then signs in an account through SsoService.migrateAccount. openDevices walks
 * from the home screen through the settings menu to the screen and waits for its button. The tests
 * add and remove this device, and move another device's authorization to it. tap, openDevices and
 * name are public and static so other tests reuse them.
 */
package com.pelvatix.ams.tesla.device;

import static com.pelvatix.ams.tesla.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvatix.ams.tesla.AppTest;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.WatchListFragmentTest;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.sso.SsoService;

import org.junit.Before;
import org.junit.Test;

public class DeviceManagerActivityTest extends AppTest {

	@Before
	public void setUp() {
		eulaAccepted();
		server().store.reset();
		SsoService.migrateAccount(app(), "erin", "", false);
	}

	/** Taps a preference of the settings screen, as a user would. */
	public static void tap(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// Every row is checked, not only up to the first match, so each Preference with that key
		// is clicked; rows that are not Preferences are passed over.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		idle();
	}

	/** Home, Settings, Device Management. */
	public static DeviceManagerActivity openDevices() {
		MainActivity home = launch(new Intent(app(), MainActivity.class));
		choose(home, R.id.menuSettings);
		// follow() launches the settings activity that the menu item asked for, and the tap there
		// asks for device management, which may first show terms to accept.
		tap(follow(), "devicemgt");
		WatchListFragmentTest.acceptTermsIfAsked();
		// peekNextStartedActivity leaves the intent queued, so follow() can take it and launch the
		// screen once it appears.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		final DeviceManagerActivity devices = follow();
		// The screen counts as ready once its add/remove button is shown.
		await(() -> devices.findViewById(R.id.device_btn).isShown());
		return devices;
	}

	public static void name(String name) {
		// The naming dialog can come up only after the app has worked for a while, so this waits
		// for a showing dialog that holds the devicename field before typing into it.
		await(() -> dialog().isShowing() && dialog().findViewById(R.id.devicename) != null);
		((EditText) dialog().findViewById(R.id.devicename)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void thisDeviceIsAddedUnderItsOwnLabelWhenNoNameIsGivenAndRemovedAgain() {
		final DeviceManagerActivity devices = openDevices();
		assertTrue(texts(devices).contains("(Unauthorized)"));
		// Before this device is added, the list holds two other devices.
		assertEquals(2, ((ListView) devices.findViewById(android.R.id.list)).getCount());
		final Button button = (Button) devices.findViewById(R.id.device_btn);
		assertEquals("Add My Device", button.getText().toString());

		button.performClick();
		// With an empty name, the device is listed under the label DeviceIdentity gives it, as the
		// assertion below checks.
		name("");
		await(() -> button.getText().toString().equals("Remove My Device"));
		assertTrue(texts(devices).contains(DeviceIdentity.getDeviceLabel(app()) + "\n(Authorized)"));

		// Opened again while authorized, the screen offers the removal.
		final DeviceManagerActivity again = launch(new Intent(app(), DeviceManagerActivity.class).setAction(Intent.ACTION_CHOOSER));
		await(() -> again.findViewById(R.id.device_btn).isShown());
		final Button remove = (Button) again.findViewById(R.id.device_btn);
		assertEquals("Remove My Device", remove.getText().toString());
		remove.performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Are you sure you want to deauthorize this device?"));
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> remove.getText().toString().equals("Add My Device"));
		assertTrue(texts(again).contains("(Unauthorized)"));
	}

	@Test
	public void theLaptopsAuthorizationIsTransferredToThisDeviceUnderANewName() {
		final DeviceManagerActivity devices = openDevices();
		ListView list = (ListView) devices.findViewById(android.R.id.list);
		// Row 0 is a device whose authorization cannot move, and its dialog shows
		// device_not_portable. Row 1 offers a transfer, and btn_mgn starts it before the naming
		// dialog.
		list.performItemClick(null, 0, 0);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(app().getString(R.string.device_not_portable)));
		list.performItemClick(null, 1, 1);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Transfer Authorization?"));
		dialog().findViewById(R.id.btn_mgn).performClick();
		idle();
		name("My Phone");
		await(() -> devices.isFinishing());
		// After the transfer, the screen finishes with this result code.
		assertEquals(11110009, shadowOf(devices).getResultCode());

		final DeviceManagerActivity again = launch(new Intent(app(), DeviceManagerActivity.class).setAction(Intent.ACTION_CHOOSER));
		await(() -> again.findViewById(R.id.device_btn).isShown());
		assertTrue(texts(again).contains("My Phone\n(Authorized)"));
		// Only one device is listed afterwards: this one, under the name it was given.
		assertEquals(1, ((ListView) again.findViewById(android.R.id.list)).getCount());
	}
}
