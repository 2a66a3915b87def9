/*
 * Builds two endless view animations: a pulse that shrinks to 85% about the view's centre and
 * grows back, and a full turn about the centre.
 */
package com.selbenix.anim;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {

	/** A pulsing scale, repeated until the view's animation is cleared. */
	public static ScaleAnimation createScaleAnimation() {
		ScaleAnimation animation = new ScaleAnimation(1f, 0.85f, 1f, 0.85f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Each way takes 400 ms and REVERSE plays it back, so one shrink-and-grow takes 800 ms.
		animation.setDuration(400);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	/** A ring turning about its centre without end. */
	public static AnimationSet createRingAnimation() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		AnimationSet set = new AnimationSet(true);
		// The set shares this linear interpolator with the rotation, so the ring turns at an even
		// speed with no easing at the start and end of each turn.
		set.setInterpolator(new LinearInterpolator());
		set.addAnimation(rotate);
		return set;
	}
}
