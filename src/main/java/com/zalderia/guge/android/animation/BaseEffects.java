/*
 * Holds one AnimatorSet and a 700 ms default duration for subclasses that fill the set in
 * setupAnimation.
 */
package com.zalderia.guge.android.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the entrance effects: a subclass puts its animators for a view into the set.
 */
public abstract class BaseEffects {

	/**
	 * A default in milliseconds; this class itself never applies it to the set.
	 */
	protected long mDuration = 700;

	/**
	 * Created once per instance, so each call to getAnimatorSet returns the same set.
	 */
	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
