package com.zalralor.framework;

/**
 * A Runnable that can be switched off, so a callback posted before its screen went away does
 * nothing when it finally runs. It starts enabled.
 */
public abstract class StateCheckRunnable implements Runnable {

	/**
	 * Volatile, so a setEnabled(false) on one thread is seen by a run on another.
	 */
	private volatile boolean enabled = true;

	public abstract void execute();

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		// A disabled runnable skips execute entirely.
		if (enabled)
			execute();
	}
}
