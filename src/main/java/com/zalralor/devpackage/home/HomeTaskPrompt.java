package com.zalralor.devpackage.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.PreferenceManager;

/**
 * Base of the ordered tasks' prompts. The fragment manager only shows public static fragment
 * classes, so a prompt gets what it used from its task here: the home activity (set when the
 * prompt is attached), the settings and the task's target handler for finishTask.
 */
public abstract class HomeTaskPrompt extends DialogFragment {

	protected BaseActivity activity;
	protected ConfigManager confMan = ConfigManager.get();
	protected PreferenceManager prefMan = PreferenceManager.get();
	private Handler target;

	/**
	 * Returns this so it can be chained onto the prompt's construction.
	 */
	HomeTaskPrompt setTarget(Handler target) {
		this.target = target;
		return this;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseActivity; any other host throws ClassCastException.
		activity = (BaseActivity) context;
	}

	/**
	 * A prompt dismissed without an answer (back, or a tap outside) lets the next task run.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// 3 is the completion message GeoFencingTask also sends.
		finishTask(3);
	}

	/**
	 * A prompt recreated with its activity has no task left to report to.
	 */
	protected void finishTask(int message) {
		if (target != null)
			Message.obtain(target, message).sendToTarget();
	}
}
