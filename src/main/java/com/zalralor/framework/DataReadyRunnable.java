package com.zalralor.framework;

/**
 * A StateCheckRunnable carrying the data handed over by a data callback; setData is called off
 * the main thread before the runnable is posted.
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {

	/**
	 * Volatile, so the main thread sees the data set on another thread.
	 */
	protected volatile Object data;

	public void setData(Object data) {
		this.data = data;
	}
}
