// Stand-in for the Twitter kit's Callback: a retrofit 1 Callback that hands over a Result or a TwitterException.
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class Callback<T> implements retrofit.Callback<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException e);

	@Override
	public final void success(T t, Response response) {
		success(new Result<T>(t, response));
	}

	@Override
	public final void failure(RetrofitError error) {
		failure(new TwitterException(error.getMessage(), error));
	}
}
