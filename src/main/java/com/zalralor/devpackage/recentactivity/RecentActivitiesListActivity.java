/*
 * Shows the recent activities screen: the shared plain layout, its background and a toolbar.
 */
package com.zalralor.devpackage.recentactivity;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * The activity feed screen: the shared toolbar, titled "recent activities".
 */
public class RecentActivitiesListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// The title is always the fixed string; no title extra is read.
		configToolBar(getString(R.string.recent_activities));
	}
}
