/*
 * Gesture listener that closes its activity on a fast horizontal swipe from right to left that
 * stays mostly level.
 */
package com.pelvatix.mediamanager;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlickListener extends GestureDetector.SimpleOnGestureListener  {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private Activity parentAct;

	public FlickListener(Activity act) {
		parentAct = act;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A swipe that drifts more than 250 px vertically is not treated as a flick.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
			// For example, a start x of 400 and an end x of 250 gives 150 px, which is over 120.
			// The horizontal speed must also exceed 200 px per second.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Logger.log("Left Flick");
				parentAct.finish();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns false, so the event is never marked as consumed, even after finishing the
		// activity.
		return false;
	}
}
