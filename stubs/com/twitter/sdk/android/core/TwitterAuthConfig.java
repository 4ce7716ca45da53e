// Stand-in for the Twitter kit's TwitterAuthConfig: the stand-in signs in no one with the key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
