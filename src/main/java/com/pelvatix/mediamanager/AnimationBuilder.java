/*
 * Static factories for the view animations used by the media screens: fades, horizontal slides, a
 * zoom, an endless drift and a combined slide-and-fade. Each call returns a new, fully configured
 * animation for the caller to start, and no state is shared between calls.
 */
package com.pelvatix.mediamanager;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationBuilder {

	public static Animation fadeOut(final long d) {
		Animation fadeout = new AlphaAnimation(1, 0);
		// Filling before and after keeps the view at alpha 1 before the start and at alpha 0 after
		// the end, so it does not snap back.
		fadeout.setFillAfter(true);
		fadeout.setFillBefore(true);
		fadeout.setDuration(d);

		return fadeout;
	}

	public static Animation fadeIn(final long d) {
		AlphaAnimation fadein = new AlphaAnimation(0, 1);
		fadein.setFillAfter(true);
		fadein.setFillBefore(true);
		fadein.setDuration(d);
		return fadein;

	}

	/**
	 * The pivot-less constructor scales around the view's top-left corner; duration is fixed at
	 * 500 ms.
	 */
	public static Animation zoom(final float x1, final float x2, final float y1, final float y2) {
		ScaleAnimation anim = new ScaleAnimation(x1, x2, y1, y2);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}

	public static Animation clouds(final long d) {
		// X offsets are fractions of the parent width, so the view crosses from one width left to
		// one width right; repeat count -1 restarts it forever at constant speed.
		TranslateAnimation right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

		right.setFillAfter(true);
		right.setRepeatCount(-1);
		right.setInterpolator(new LinearInterpolator());
		right.setDuration(d);

		return right;
	}

	public static Animation outRight(final long d) {
		TranslateAnimation outR = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

		outR.setFillAfter(true);
		outR.setFillBefore(true);

		outR.setDuration(d);
		return outR;
	}

	public static Animation inLeft(final long d) {

		TranslateAnimation inR = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

		inR.setFillAfter(true);
		inR.setFillBefore(true);
		inR.setDuration(d);
		return inR;

	}

	public static Animation fadeUp(final long d, final int height) {
		AnimationSet anim = new AnimationSet(true);
		// Moves the view by height pixels along Y, where positive is downward, while the fade
		// runs; the group's duration applies to both.
		TranslateAnimation up = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, height);
		anim.addAnimation(up);
		AlphaAnimation fade = new AlphaAnimation(1, 0);
		anim.addAnimation(fade);
		anim.setDuration(d);
		anim.setFillAfter(true);

		return anim;
	}

	public static LayoutAnimationController listAnimation() {
		LayoutAnimationController lac;
		// Each list child fades in over 200 ms, staggered by the controller's default delay.
		lac = new LayoutAnimationController(fadeIn(200));

		return lac;
	}

}
