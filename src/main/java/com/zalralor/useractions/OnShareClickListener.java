/*
 * A click logs the request and opens the system chooser for a plain-text ACTION_SEND, with the app
 * name as subject and the configured share link as text.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

/**
 * Shares the app's share link through the system share sheet.
 */
public class OnShareClickListener extends MoroActionListener {

	public static final String TAG = OnShareClickListener.class.getName();

	private String guid;
	private String shareType;
	private GAScreen screen;

	public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
		super(activity);
		this.guid = guid;
		this.shareType = shareType;
		this.screen = screen;
	}

	@Override
	public void execute() {
		// The guid, share type and screen only reach this log line; the shared text is the same
		// for every item.
		L.i(TAG, Strings.build("Share ", shareType, " ", guid, " from ", String.valueOf(screen)));
		ConfigManager confMan = ConfigManager.get();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, confMan.getAppName());
		intent.putExtra(Intent.EXTRA_TEXT, confMan.getSocialShareLink());
		// createChooser shows the app picker on every share, titled with share_app, instead of a
		// remembered default.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
	}
}
