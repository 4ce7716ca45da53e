/*
 * Gives callers one entry point to the media player service. Each call first looks up the service
 * through MediaPlayerTask if none is cached yet, then forwards the call to it. While no service is
 * available, calls do nothing or return a neutral value: null, 0 or false. Observer registration
 * goes straight to static methods on MediaPlayerService, so it works even before a service exists.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

/** Helper Class for MediaStreamer (Service Layer)
 * Use this to call MediaStreamer methods 	*/
public class MediaPlayerHelper {
	
	public static final String TAG = MediaPlayerHelper.class.getName();
	
	/**
	 * Created eagerly when the class loads. The constructor's lookup may find no service yet, and
	 * the lookup repeated on each call covers that.
	 */
	private static MediaPlayerHelper instance = new MediaPlayerHelper();
	
	private MediaPlayerService mediaPlayerService;
	
	public static MediaPlayerHelper getInstance() {
		return instance;
	}

	private MediaPlayerHelper() {
		updateMediaPlayerService();
	}
	
	public void registerObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.registerObserver(observer);
	}
	
	public void unRegisterObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}

	/** Returns false if null pointer returned by task static getter	*/
	private boolean updateMediaPlayerService() {
		if(mediaPlayerService == null)
			mediaPlayerService = MediaPlayerTask.getMediaStreamer();
		
		return mediaPlayerService != null;
	}

	public void startStreaming(final DataRow item) {
		if( updateMediaPlayerService())
			mediaPlayerService.startStreaming(item);
	}
	
	void pause() {
		if(updateMediaPlayerService())
			mediaPlayerService.pause();
	}

	public DataRow getCurrentPlayingItem() {
		return updateMediaPlayerService() ? mediaPlayerService.getCurrentPlayingItem() : null;
	}
	
	/**
	 * Returns 0 both when there is no service and when the playlist is null.
	 */
	public int getPlaylistCount() {
		if(updateMediaPlayerService()) {
			List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist(); 
			if( playlist != null)
				return playlist.size();
		}
		return 0;
	}
	
	public boolean isPlaying() {
		return updateMediaPlayerService() ? mediaPlayerService.isPlaying() : false;
	}

	void playNextItem() {
		if(updateMediaPlayerService() )
			mediaPlayerService.playNextItem();
	}
	
	/**
	 * The action follows the current state: paused resumes, idle starts streaming, and playing
	 * pauses. Any other non-playing state, such as loading, does nothing.
	 */
	public void togglePlay() {
		if(updateMediaPlayerService()) {
			if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			}
			else if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
				mediaPlayerService.startStreaming();
			}
			else if (mediaPlayerService.isPlaying()) {
					mediaPlayerService.pause();
			}
		}
	}
}
