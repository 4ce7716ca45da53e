package com.zalralor.devpackage.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalralor.framework.BaseActivity;
import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * Starts the streaming service, so playback outlives the home screen, and binds it to hand its
 * instance to MediaPlayerHelper.
 */
public class MediaPlayerTask extends HomeTaskAbstract {
	final static String TAG = MediaPlayerTask.class.getName();

	/**
	 * Static, so other classes read it through getMediaStreamer without holding this task.
	 */
	private static MediaPlayerService mediaStreamer;

	private boolean bound;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A host that runs no real service hands over no binder: the streamer then stays null.
			if (binder instanceof MediaPlayerService.LocalBinder)
				mediaStreamer = ((MediaPlayerService.LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaStreamer = null;
		}
	};

	MediaPlayerTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		Intent intent = new Intent(activity, MediaPlayerService.class);
		// Started as well as bound, so the service keeps running after the unbind in destroy.
		activity.startService(intent);
		// Records whether binding succeeded, so destroy unbinds only a connection that exists.
		bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void destroy() {
		if (bound) {
			activity.unbindService(connection);
			bound = false;
		}
	}

	/**
	 * Null until the service is bound.
	 */
	public static MediaPlayerService getMediaStreamer() {
		return mediaStreamer;
	}
}
