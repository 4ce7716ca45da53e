/*
 * Builds the push popup on the shared plain layout: toolbar title, message text and an optional
 * open button. The button hands its action to LaunchActionHelper and closes the popup.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Shows a push message (extras "title" and "message"); when its "action" is an app link, a button
 * opens it.
 */
public class NotificationServicePopupActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// With no title the toolbar shows the app name.
		configToolBar(Utils.isEmpty(title) ? getString(R.string.app_name) : title);

		TextView message = (TextView) findViewById(R.id.plain_text);
		message.setVisibility(View.VISIBLE);
		// The extras are read without a null check, so the popup must be started with them.
		ViewBuilder.titleText(message, extras.getString("message"));

		final String action = extras.getString("action");
		// Only app links get the button. For any other action, or none, the popup shows just the
		// text.
		if (UrlUtils.isMoroUrl(action)) {
			Button open = (Button) findViewById(R.id.plain_button);
			open.setVisibility(View.VISIBLE);
			open.setText(R.string.open);
			ViewBuilder.buttonStyle(open, true);
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new LaunchActionHelper(NotificationServicePopupActivity.this, action, null).run();
					// Finishes after launching, so back from the opened screen does not return to
					// the popup.
					finish();
				}
			});
		}
	}
}
