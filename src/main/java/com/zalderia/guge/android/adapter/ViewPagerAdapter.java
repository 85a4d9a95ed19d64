/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry.
 */
package com.zalderia.guge.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is stored as given, so later changes to it change what getCount and getItem
		// return.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for that position is already held
		// by the manager.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
