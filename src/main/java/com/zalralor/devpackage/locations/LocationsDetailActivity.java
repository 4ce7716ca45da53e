package com.zalralor.devpackage.locations;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The screen of one location (extra "guid"): the shared toolbar, titled from the extras.
 */
public class LocationsDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// Falls back to the locations string when no title extra is given.
		configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
	}
}
