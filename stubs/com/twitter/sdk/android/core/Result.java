// Stand-in for the Twitter kit's Result: what a call answered, with the HTTP response when there was one.
package com.twitter.sdk.android.core;

import retrofit.client.Response;

public class Result<T> {

	public final T data;
	public final Response response;

	public Result(T data, Response response) {
		this.data = data;
		this.response = response;
	}
}
