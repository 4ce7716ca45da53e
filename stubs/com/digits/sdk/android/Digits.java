// Stand-in for Digits (phone sign-in): only its session manager, which keeps no session here.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Digits {

	private static final SessionManager<Object> sessionManager = new SessionManager<Object>();

	public static SessionManager<Object> getSessionManager() {
		return sessionManager;
	}
}
