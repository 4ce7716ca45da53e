package com.zalralor.devpackage.fanwall;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The fan wall section: the shared toolbar over the fan wall map of the section's category.
 */
public class FanWallActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(Utils.isEmpty(title) ? getString(R.string.fan_wall) : title);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// Adding it again after recreation would stack a second map over the restored one.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.plain_container, FanWallMapFragment.newInstance(categoryId, "FanWallViewController"))
					.commit();
		}
	}
}
