/*
 * Entrance effect that flips the view about its horizontal axis from 90 degrees and slides it up
 * from 300 pixels below its place. Its fade-in takes 1.5 times mDuration.
 */
package com.zalderia.guge.android.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
