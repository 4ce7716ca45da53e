package com.zalralor.events;

/**
 * Results of a DataAccess request; they may arrive off the main thread.
 */
public interface OnDataReadyListener {

	void onDataReady(Object data);

	void onDataReady(Object data, String tag);

	void onDataReady(Object data, String tag, Object cookie);

	/**
	 * Failures of a request come through the onDataError forms.
	 */
	void onDataError(Exception e);

	void onDataError(Exception e, String tag);

	void onDataError(Exception e, String tag, Object cookie);
}
