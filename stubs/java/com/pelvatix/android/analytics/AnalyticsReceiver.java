package com.pelvatix.android.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the analytics library (outside code, not available here). It keeps what it is
 * told in memory and sends nothing anywhere.
 */
public class AnalyticsReceiver {

	private static AnalyticsReceiver instance;
	private static int applicationId;
	private static String environment;
	private static boolean enabled;

	private final String deviceId;
	private String sessionId = UUID.randomUUID().toString();
	private final List<String> events = new ArrayList<String>();

	private AnalyticsReceiver(Context context) {
		deviceId = UUID.randomUUID().toString();
	}

	/** The context may be null: the app logs before it has one. */
	public static synchronized AnalyticsReceiver getInstance(Context context) {
		if (instance == null)
			instance = new AnalyticsReceiver(context);
		return instance;
	}

	public static void setApplicationId(int id) {
		applicationId = id;
	}

	public static void setEnvironment(String url) {
		environment = url;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public synchronized void trackEvent(String category, String action, String label) {
		if (enabled)
			events.add(category + "/" + action + "/" + label);
	}

	public synchronized void trackView(Object view, Event kind) {
		if (enabled)
			events.add(view.getClass().getSimpleName() + "/" + kind);
	}

	public synchronized void logOut() {
		sessionId = UUID.randomUUID().toString();
	}

	public String getDeviceID() {
		return deviceId;
	}

	public String getSessionID() {
		return sessionId;
	}
}
