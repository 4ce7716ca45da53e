/*
 * Collects style settings through chained setters and applies them in format(). Any colour or
 * input type left unset keeps the SearchView's own value. The inner text field and icons are
 * looked up by the platform's android ids only when format() runs. The settings stay in the
 * formatter, so one formatter can style several SearchViews.
 */
package com.zalralor.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Styles a SearchView's inner views. The "...Resource" setters take resolved ARGB colours.
 */
public class SearchViewFormatter {

	/**
	 * These fields are boxed so that null means not set, while 0, which is a valid fully
	 * transparent colour, can still be applied.
	 */
	private Integer searchBackGroundColor;
	private boolean insideSearchIconVisible = true;
	private Integer searchTextColor;
	private Integer searchHintColor;
	private Integer searchCloseColor;
	private Integer searchIconOutsideColor;
	private Integer inputType;

	public SearchViewFormatter setSearchBackGroundColorResource(int color) {
		searchBackGroundColor = color;
		return this;
	}

	public SearchViewFormatter setInsideSearchIconVisible(boolean visible) {
		insideSearchIconVisible = visible;
		return this;
	}

	public SearchViewFormatter setSearchTextColorResource(int color) {
		searchTextColor = color;
		return this;
	}

	public SearchViewFormatter setSearchHintColorResource(int color) {
		searchHintColor = color;
		return this;
	}

	public SearchViewFormatter setSearchCloseColorResource(int color) {
		searchCloseColor = color;
		return this;
	}

	public SearchViewFormatter setSearchIconOutsideColorResource(int color) {
		searchIconOutsideColor = color;
		return this;
	}

	public SearchViewFormatter setInputType(int type) {
		inputType = type;
		return this;
	}

	public void format(SearchView searchView) {
		if (searchBackGroundColor != null)
			searchView.setBackgroundColor(searchBackGroundColor);
		if (inputType != null)
			searchView.setInputType(inputType);

		View text = find(searchView, "search_src_text");
		if (text instanceof TextView) {
			if (searchTextColor != null)
				((TextView) text).setTextColor(searchTextColor);
			if (searchHintColor != null)
				((TextView) text).setHintTextColor(searchHintColor);
		}

		View magIcon = find(searchView, "search_mag_icon");
		// Hiding only happens when asked. Setting the icon visible again does not restore an icon
		// that an earlier format() call already removed.
		if (magIcon instanceof ImageView && !insideSearchIconVisible) {
			((ImageView) magIcon).setImageDrawable(null);
			magIcon.setVisibility(View.GONE);
		}

		View close = find(searchView, "search_close_btn");
		if (close instanceof ImageView && searchCloseColor != null)
			((ImageView) close).setColorFilter(searchCloseColor);

		View searchButton = find(searchView, "search_button");
		if (searchButton instanceof ImageView && searchIconOutsideColor != null)
			((ImageView) searchButton).setColorFilter(searchIconOutsideColor);
	}

	/**
	 * getIdentifier returns 0 when the platform has no id of that name, and then null is returned.
	 * The instanceof checks in format() skip that step, as they also do when the view is missing
	 * or has another type.
	 */
	private View find(SearchView searchView, String name) {
		int id = searchView.getResources().getIdentifier(name, "id", "android");
		return id == 0 ? null : searchView.findViewById(id);
	}
}
