/*
 * Sets up the shared plain layout and toolbar with the search title. This screen adds no content
 * of its own.
 */
package com.zalralor.devpackage;

import android.os.Bundle;

import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * The search screen: the shared toolbar, titled "search".
 */
public class SearchResultsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(getString(R.string.search));
	}
}
