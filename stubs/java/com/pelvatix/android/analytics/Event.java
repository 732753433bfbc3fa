package com.pelvatix.android.analytics;

/**
 * Stand-in for the analytics library's view event kinds (outside code, not available here).
 */
public enum Event {
	ACTION_START, ACTION_STOP
}
