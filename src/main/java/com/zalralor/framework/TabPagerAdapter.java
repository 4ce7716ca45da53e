package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a detail screen's tabs. Titles are stored in upper case, the form the tabs are looked up
 * by.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<String> titles = new ArrayList<>();

	/**
	 * One page per fragment, titled by the title at the same index.
	 */
	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		// Titles must have at least as many entries as fragments, or getPageTitle runs past the
		// end.
		this.fragments = fragments;
		// Lookups compare exactly, so "NEWS" finds a tab given as "News" but "News" does not.
		for (String title : titles)
			this.titles.add(title.toUpperCase());
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	/**
	 * -1 when no tab has that title.
	 */
	public int getPositionByTitle(String title) {
		return titles.indexOf(title);
	}

	/**
	 * null when no tab has that title.
	 */
	public Fragment getFragmentByTitle(String title) {
		int position = getPositionByTitle(title);
		// Returns null when the title is not found, instead of calling get(-1).
		return position == -1 ? null : fragments.get(position);
	}
}
