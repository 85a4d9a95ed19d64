/*
 * Shows the last introduction page. Its to_main button starts MainActivity and then finishes the
 * hosting activity, so the pages are left for good.
 */
package com.zalderia.guge.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.MainActivity;

/**
 * The last introduction page: its button opens the main screen and closes the introduction.
 */
public class WelcomeFragmentThree extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_three, container, false);
		view.findViewById(R.id.to_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainActivity.class));
				// The host is finished after MainActivity starts, which takes the introduction off
				// the back stack, so Back on the main screen does not return to it.
				getActivity().finish();
			}
		});
		return view;
	}
}
