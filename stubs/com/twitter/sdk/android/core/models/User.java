// Stand-in for the Twitter kit's User model: an account's id, screen name and profile image URL.
package com.twitter.sdk.android.core.models;

public class User {

	public final long id;
	public final String screenName;
	public final String profileImageUrl;

	public User(long id, String screenName, String profileImageUrl) {
		this.id = id;
		this.screenName = screenName;
		this.profileImageUrl = profileImageUrl;
	}
}
