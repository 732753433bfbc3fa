package com.pelvatix.ams.tesla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvatix.ams.tesla.utils.WebUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import host.LegacyMediaStore;
import host.MediaStreams;
import server.LocalServer;

/**
 * Runs the app as a device would under Robolectric: starts activities and services the way the
 * manifest declares them, lets the main looper and the app's own threads work, and reads the
 * screen.
 */
public final class Harness {

	private static Application servicesOf;
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private static int startId;

	/** The local server, and a device that is online on Wi-Fi. */
	public static LocalServer server() {
		// The host's native runtime fills its table of Java classes on first use; if that is on a
		// background thread it aborts the process. A first use on the main thread fills it.
		try (FileInputStream png = new FileInputStream("src/main/res/drawable/icon.png")) {
			BitmapFactory.decodeFileDescriptor(png.getFD());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		online();
		MediaStreams.install();
		LegacyMediaStore.install();
		return LocalServer.start();
	}

	/**
	 * A device names its networks ("WIFI", "MOBILE"); the host's have no names. Wi-Fi is
	 * connected (its radio on, with a network and an address), mobile data is not.
	 */
	public static void online() {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wm).setConnectionInfo(info);
		wm.setWifiEnabled(true);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** The user accepted the store's EULA of this version on an earlier start. */
	public static void eulaAccepted() {
		app().getSharedPreferences("msv.pref", 0).edit().putBoolean("eulaAccepted", true)
				.putString("lastInstalledVersion", "1.0").commit();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper, letting a little time pass. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the services the app started, each in the one instance the system would keep. */
	public static void runStartedServices() {
		if (servicesOf != app()) {
			services.clear();
			servicesOf = app();
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			if (info == null)
				continue;
			try {
				Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
				ServiceController<? extends Service> controller = services.get(cls);
				// Robolectric records a bindService among the started services; a device does not
				// start a running bindable service for it.
				if (controller != null && intent.getAction() == null && controller.get().onBind(intent) != null)
					continue;
				if (controller == null) {
					controller = Robolectric.buildService(cls, intent).create();
					services.put(cls, controller);
					// Binding to it reaches this instance, as on a device.
					ComponentName name = new ComponentName(app(), cls);
					shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
							controller.get().onBind(intent));
				}
				controller.withIntent(intent).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Stops the services the test started, as the system would when the app goes away, waits for
	 * their background threads and the app's web threads to end, and runs what they posted: no
	 * message of this test reaches the next.
	 */
	public static void stopServices() {
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		services.clear();
		WebUtils web = ((FVApplication) app()).getWebUtils();
		try {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("MetaDataSyncService"))
					thread.join(5000);
			web.shutdownNow();
			ReflectionHelpers.<ExecutorService>getField(web, "webExecutor").awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app work until the condition holds; false after the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			runStartedServices();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void await(BooleanSupplier condition) {
		if (!waitFor(condition, 30000))
			throw new AssertionError("the app did not get there in time; the latest dialog shows: "
					+ (dialog() == null ? "none" : texts(dialog().getWindow().getDecorView())));
	}

	/** Starts the activity that the intent resolves to, as the system would. */
	public static <T extends Activity> T launch(Intent intent) {
		int flags = intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY;
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, flags);
		if (info == null)
			throw new AssertionError("no activity for " + intent);
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for. */
	public static <T extends Activity> T follow() {
		Intent next = nextActivity();
		if (next == null)
			throw new AssertionError("the app started no activity");
		return launch(next);
	}

	/** Opens the activity's options menu, with its fragments' items, as the system does. */
	private static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Opens the activity's options menu and chooses an item, which must be shown. */
	public static void choose(Activity activity, int itemId) {
		choose(activity, optionsMenu(activity).findItem(itemId));
	}

	/** Chooses the shown options menu item, or item of one of its submenus, with that title. */
	public static void choose(Activity activity, String title) {
		Menu menu = optionsMenu(activity);
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle())))
				found = item;
			for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++)
				if (title.equals(String.valueOf(item.getSubMenu().getItem(j).getTitle())))
					found = item.getSubMenu().getItem(j);
		}
		choose(activity, found);
	}

	private static void choose(Activity activity, MenuItem item) {
		if (item == null || !item.isVisible())
			throw new AssertionError("the menu does not show that item");
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest alert dialog. */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle();
	}

	/** The texts shown in a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
