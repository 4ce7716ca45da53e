// Stand-in for the Twitter kit's AccountService: verifyCredentials answers the session's user.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

	private final TwitterSession session;

	public AccountService(TwitterSession session) {
		this.session = session;
	}

	public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> cb) {
		if (session == null)
			cb.failure(new TwitterException("No active session"));
		else
			cb.success(new Result<User>(session.getUser(), null));
	}
}
