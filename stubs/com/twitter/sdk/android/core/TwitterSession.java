// Stand-in for the Twitter kit's TwitterSession: the session of one signed-in account.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {

	private final User user;

	public TwitterSession(User user) {
		this.user = user;
	}

	public long getId() {
		return user.id;
	}

	public long getUserId() {
		return user.id;
	}

	public String getUserName() {
		return user.screenName;
	}

	public User getUser() {
		return user;
	}
}
