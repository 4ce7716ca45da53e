// Stand-in for the Twitter kit's TwitterAuthClient: sign-in completes at once with a session for the
// signed-in account, the static field "account" (set by whoever plays the user, e.g. a test); with none
// set, sign-in fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {

	public static User account;

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		if (account == null) {
			callback.failure(new TwitterException("No account signed in"));
			return;
		}
		TwitterSession session = new TwitterSession(account);
		Twitter.getSessionManager().setActiveSession(session);
		callback.success(new Result<TwitterSession>(session, null));
	}

	/** Sign-in has already completed in authorize, so there is nothing left to finish here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
