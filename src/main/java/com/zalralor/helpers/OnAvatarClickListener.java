/*
 * A click opens RecentActivitiesListActivity for one poster, passing the device id as the "guid"
 * extra and the nickname as the "title" extra; all three values are fixed when the listener is
 * built and reused on every click.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;

/**
 * Opens the poster's profile: the activity feed screen for that device, titled with the nickname.
 */
public class OnAvatarClickListener implements View.OnClickListener {

	private Activity activity;
	private String deviceId;
	private String nickname;

	public OnAvatarClickListener(Activity activity, String deviceId, String nickname) {
		this.activity = activity;
		this.deviceId = deviceId;
		this.nickname = nickname;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RecentActivitiesListActivity.class);
		intent.putExtra("guid", deviceId);
		intent.putExtra("title", nickname);
		activity.startActivity(intent);
	}
}
