package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Streaming service: plays a playlist of tracks, each buffered into the cache by a DownloadThread
 * and played with a MediaPlayer once enough of it has arrived. Its states and network changes go
 * to the registered observers on the main thread. Bind it to get the instance (LocalBinder).
 */
public class MediaPlayerService extends Service {

	public static final String TAG = MediaPlayerService.class.getName();

	/**
	 * Static, so registrations outlive any one service instance. Copy-on-write lets an observer
	 * unregister from inside a callback while the list is being iterated.
	 */
	private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();

	private final IBinder binder = new LocalBinder();
	/**
	 * Created with the service on the main thread, so posted runnables run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Every track started so far, in the order first started.
	 */
	private final List<DataRow> playlist = new ArrayList<>();
	/**
	 * -1 until the first track starts; getCurrentPlayingItem then returns null.
	 */
	private int currentIndex = -1;
	private MediaPlayerStates playerState = MediaPlayerStates.IDLE;

	private DownloadThread downloadThread;
	private MediaPlayer mediaPlayer;
	/**
	 * Counts the starts and stops, so a callback of a track replaced since does nothing.
	 */
	private int streamCount;

	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast delivered on registering is the current state, not a change.
			if (isInitialStickyBroadcast())
				return;
			boolean isNetworkUp = Utils.isNetworkUp();
			for (IMediaPlayerObserver observer : observers)
				observer.handleNetworkStateChanged(isNetworkUp);
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!downloadThread.isDone()) {
				// Playback caught up with the download: reopen the grown file where it stopped.
				int position = mp.getCurrentPosition();
				releasePlayer();
				setPlayerState(MediaPlayerStates.LOADING);
				// The delay gives the download time to add data. releasePlayer does not bump
				// streamCount, so the opener still runs unless stop() is called within that
				// second.
				handler.postDelayed(opener(position), 1000);
			} else if (currentIndex < playlist.size() - 1) {
				playNextItem();
			} else {
				// stop() bumps streamCount, which drops any opener still pending.
				stop();
				// Idle again, so play starts the playlist from the beginning.
				setPlayerState(MediaPlayerStates.COMPLETED);
				setPlayerState(MediaPlayerStates.IDLE);
			}
		}
	};

	public static void registerObserver(IMediaPlayerObserver observer) {
		// Registering the same observer twice keeps one entry.
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public static void unRegisterObserver(IMediaPlayerObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with the unregisterReceiver in onDestroy.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		stop();
		notifyObservers(MediaPlayerStates.DESTROYED);
		stopService(new Intent(this, MediaPlayerNotificationService.class));
		super.onDestroy();
	}

	/**
	 * Streams item, adding it to the end of the playlist when it is not in it yet.
	 */
	public void startStreaming(DataRow item) {
		// Ends the previous download and player. Their pending openers no longer match
		// streamCount.
		stop();
		// Uses DataRow value equality, so a row with the same values as a playlist entry replays
		// that entry.
		if (!playlist.contains(item)) {
			playlist.add(item);
			// SHOW_NEXT is sent once, when a next track first exists. It does not change
			// playerState.
			if (playlist.size() == 2)
				notifyObservers(MediaPlayerStates.SHOW_NEXT);
		}
		currentIndex = playlist.indexOf(item);
		setPlayerState(MediaPlayerStates.LOADING);
		// The notification player follows the states from here on.
		startService(new Intent(this, MediaPlayerNotificationService.class));

		// opener(0) is made after stop(), so it captures the new streamCount.
		downloadThread = new DownloadThread(this, handler, item, opener(0));
		downloadThread.start();
	}

	/**
	 * Streams the playlist from its first track.
	 */
	public void startStreaming() {
		if (!playlist.isEmpty())
			startStreaming(playlist.get(0));
	}

	/**
	 * The track after the current one, the first after the last.
	 */
	public void playNextItem() {
		if (!playlist.isEmpty())
			startStreaming(playlist.get((currentIndex + 1) % playlist.size()));
	}

	/**
	 * A track still loading stays paused once it is buffered.
	 */
	public void pause() {
		// Pausing while LOADING leaves no running player. The PAUSED state keeps the opener from
		// starting it.
		if (playerState == MediaPlayerStates.PLAYING || playerState == MediaPlayerStates.LOADING) {
			if (mediaPlayer != null)
				mediaPlayer.pause();
			setPlayerState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (playerState == MediaPlayerStates.PAUSED) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
				setPlayerState(MediaPlayerStates.PLAYING);
			} else {
				// Still buffering: the download's callback starts it.
				setPlayerState(MediaPlayerStates.LOADING);
			}
		}
	}

	public DataRow getCurrentPlayingItem() {
		// The playlist never shrinks, so a set index stays valid.
		return currentIndex == -1 ? null : playlist.get(currentIndex);
	}

	public List<DataRow> getCurrentPlaylist() {
		// The live list, not a copy.
		return playlist;
	}

	public boolean isPlaying() {
		return playerState == MediaPlayerStates.PLAYING;
	}

	public MediaPlayerStates getPlayerState() {
		return playerState;
	}

	/**
	 * Opens the current track's file at position (ms) when run, and plays it unless it was
	 * paused meanwhile; nothing when another track was started or playback stopped since.
	 */
	private Runnable opener(final int position) {
		// Captured when the runnable is created, not when it runs.
		final int stream = streamCount;
		return new Runnable() {
			@Override
			public void run() {
				if (stream != streamCount)
					return;
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setDataSource(downloadThread.getPath());
					mediaPlayer.prepare();
					// Position 0 for a new track. After a catch-up it is the position where
					// playback stopped.
					mediaPlayer.seekTo(position);
				} catch (Exception e) {
					L.e(TAG, "Cannot play the track", e);
					// A failure ends the stream and reports IDLE.
					stop();
					setPlayerState(MediaPlayerStates.IDLE);
					return;
				}
				// Only LOADING starts playback. When PAUSED, the prepared player waits for
				// resume().
				if (playerState == MediaPlayerStates.LOADING) {
					mediaPlayer.start();
					setPlayerState(MediaPlayerStates.PLAYING);
				}
			}
		};
	}

	private void stop() {
		// Invalidates every opener made before this call.
		streamCount++;
		if (downloadThread != null)
			downloadThread.done();
		releasePlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulled so that pause() and resume() see that no player exists.
			mediaPlayer = null;
		}
	}

	private void setPlayerState(MediaPlayerStates state) {
		// Stored before notifying, so observers that call getPlayerState see the new state.
		playerState = state;
		notifyObservers(state);
	}

	/**
	 * DESTROYED and SHOW_NEXT come only through here and do not change playerState.
	 */
	private void notifyObservers(MediaPlayerStates state) {
		for (IMediaPlayerObserver observer : observers)
			observer.handleStateChanged(state);
	}
}
