package com.zalralor.devpackage.home;

import com.zalralor.framework.BaseActivity;
import com.zalralor.mediaplayer.DownloadThread;

import java.io.File;

/**
 * Removes downloaded tracks that have not been written for a week from the cache, off the UI
 * thread.
 */
class CleanupTask extends HomeTaskAbstract {
	final static String TAG = CleanupTask.class.getName();

	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the L suffix makes it long arithmetic.
	 */
	private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

	CleanupTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		final File dir = new File(activity.getCacheDir() + DownloadThread.SAVE_DIR);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] tracks = dir.listFiles();
				// listFiles returns null when the directory is missing or unreadable.
				if (tracks == null)
					return;
				long oldest = System.currentTimeMillis() - MAX_AGE;
				for (File track : tracks) {
					if (track.lastModified() < oldest)
						track.delete();
				}
			}
		}, TAG).start();
	}
}
