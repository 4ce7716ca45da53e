// Stand-in for the Fabric Twitter kit's entry point: the active session and an API client for it.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

	private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

	public Twitter(TwitterAuthConfig authConfig) {
	}

	public static SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}

	public static TwitterApiClient getApiClient() {
		return new TwitterApiClient(sessionManager.getActiveSession());
	}

	public static void logOut() {
		sessionManager.clearActiveSession();
	}
}
