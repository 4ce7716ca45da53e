package com.zalralor.devpackage.locations;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * The venues screen opened after a venue-service login: the shared toolbar, titled "venues".
 */
public class VenuesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// The title is fixed; any title extra is ignored.
		configToolBar(getString(R.string.venues));
	}
}
