/*
 * Shows the second introduction page by inflating welcome_two. attachToRoot is false because the
 * fragment manager attaches the returned view to the container itself.
 */
package com.zalderia.guge.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalderia.guge.android.R;

/**
 * An introduction page: one full-screen image.
 */
public class WelcomeFragmentTwo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.welcome_two, container, false);
	}
}
