/*
 * Implements every OnDataReadyListener callback as a no-op, so subclasses override only the
 * results they handle.
 */
package com.zalralor.events;

public abstract class OnDataReadyAdapter implements OnDataReadyListener {

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String tag) {
	}

	@Override
	public void onDataReady(Object data, String tag, Object cookie) {
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String tag) {
	}

	@Override
	public void onDataError(Exception e, String tag, Object cookie) {
	}
}
