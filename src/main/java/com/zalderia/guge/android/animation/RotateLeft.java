/*
 * Entrance effect that turns the view about its vertical axis from 90 degrees and slides it in
 * from 300 pixels to the left. Its fade-in takes 1.5 times mDuration.
 */
package com.zalderia.guge.android.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
