/*
 * Entrance effect that shrinks the view from double size to normal while it fades in. The fade
 * runs 1.5 times as long as the scaling, so an mDuration of 700 gives a 1050 ms fade.
 */
package com.zalderia.guge.android.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration), 
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
