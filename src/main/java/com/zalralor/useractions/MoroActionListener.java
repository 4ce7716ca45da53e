/*
 * Base for click listeners: it keeps the Activity for subclasses, and every click calls execute()
 * without looking at the view.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

/**
 * A click that runs execute().
 */
public abstract class MoroActionListener implements View.OnClickListener {

	protected Activity activity;

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	public abstract void execute();

	@Override
	public void onClick(View v) {
		execute();
	}
}
