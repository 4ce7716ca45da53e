package com.zalralor.devpackage.home;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.PreferenceManager;

/**
 * Base of the home tasks: the home activity, the handler that ordered tasks report to (null for
 * the parallel ones), a main-thread handler and the app's settings. The lifecycle calls do nothing
 * unless a task needs them.
 */
abstract class HomeTaskAbstract implements IHomeTask {

	protected BaseActivity activity;
	protected Handler target;
	/**
	 * Lets tasks that work on other threads get back to the UI.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected ConfigManager confMan = ConfigManager.get();
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected boolean isMoroConnect;

	/**
	 * Parallel tasks use this constructor, so their target stays null.
	 */
	HomeTaskAbstract(BaseActivity activity) {
		this(activity, null);
	}

	HomeTaskAbstract(BaseActivity activity, Handler target) {
		this.activity = activity;
		this.target = target;
		// Read once at construction; a later change to the setting is not seen by this task.
		isMoroConnect = prefMan.getBoolean("is_moro_connect", false);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
	}
}
