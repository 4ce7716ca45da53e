// Stand-in for the Twitter kit's TwitterApiClient: account calls answer from the session; other services
// are retrofit 1 interfaces sent to the Twitter API endpoint, a setting (system property
// "twitter.api.endpoint" or the static field ENDPOINT; default the content server on this machine).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

import retrofit.RestAdapter;

public class TwitterApiClient {

	public static String ENDPOINT = System.getProperty("twitter.api.endpoint", "http://127.0.0.1:8765/twitter");

	private final TwitterSession session;

	public TwitterApiClient(TwitterSession session) {
		this.session = session;
	}

	public AccountService getAccountService() {
		return new AccountService(session);
	}

	protected <T> T getService(Class<T> cls) {
		return new RestAdapter.Builder().setEndpoint(ENDPOINT).build().create(cls);
	}
}
