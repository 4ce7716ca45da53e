/*
 * Keeps a foreground notification with play, pause, next and close buttons in step with the media
 * player. On creation it registers an observer with MediaPlayerHelper. The first PLAYING state
 * creates the notification; later states rebuild or re-post its single shared RemoteViews. Button
 * taps return to this service as intents carrying ACTION_PLAY, ACTION_PAUSE, ACTION_NEXT or
 * ACTION_CANCEL, and onStartCommand acts on them through the helper. Every post uses
 * TAG.hashCode() as the notification id, and while the notification is shown the service runs in
 * the foreground and holds a Wi-Fi lock.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_57379.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService{
	
	public static final String TAG = MediaPlayerNotificationService.class.getName();
	
	/**
	 * Each action is set on the service intent behind one notification button and matched in
	 * onStartCommand.
	 */
	public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
	public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
	public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
	public static final String ACTION_CANCEL  = "com.zalralor.devpackage.ACTION_CANCEL";
	
	/**
	 * The last built notification. null means none is shown, and the observer uses this to choose
	 * between creating and updating.
	 */
	private Notification notification;
	private NotificationCompat.Builder mBuilder;
	/**
	 * The one RemoteViews reused by every build. Button visibility changes made on it reach the
	 * screen only when the notification is re-posted.
	 */
	private RemoteViews notificationPlayer;
	private NotificationManager notificationMan;
	private MediaPlayerHelper mediaPlayerHelper;
	private WifiManager.WifiLock wifiLock;
	
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mediaPlayerHelper = MediaPlayerHelper.getInstance();
		mediaPlayerHelper.registerObserver(observer);
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		
		L.d(TAG, "onCreate()");
	}
	
	@Override
	public void onDestroy() {
		// The notification and Wi-Fi lock are released before the observer is unregistered.
		removeNotification();
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent arrives when the system restarts this sticky service, and then no action
		// is taken.
		if(intent!=null) {
			String action = intent.getAction();
			if( ACTION_PLAY.equals(action) ) {
				// Play and pause check the current state first because togglePlay flips it. A tap
				// on a button that no longer matches the state is ignored instead of reversing
				// playback.
				if (!mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
					GATrackingHelper.trackPlayTrack();
				}
			}
			else if (ACTION_PAUSE.equals(action)) {
				if(mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
				}
			}
			else if (ACTION_NEXT.equals(action)) {
				mediaPlayerHelper.playNextItem();
			}
			else if( ACTION_CANCEL.equals(action)) {
				// Close pauses playback and removes the notification, but the service keeps
				// running.
				mediaPlayerHelper.pause();
				removeNotification();
			}
		}
		
		return START_STICKY;
	}
	
	private void showPlay(){
		if(notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
		}
	}
	
	private void showPause() {
		if(notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
		}
	}
	
	/**
	 * Needs mBuilder from createNotification and a current playing item. It refreshes the ticker,
	 * content view and tap intent, then stores the built notification without posting it; posting
	 * is left to startForeground or updateNotification.
	 */
	private void buildNotification() {
		DataRow item = mediaPlayerHelper.getCurrentPlayingItem();
		final String guid = item.getValue(R.string.K_GUID);
		final String song = item.getValue(R.string.K_TITLE);
		final String artist = item.getValue(R.string.K_ARTIST);
		final String imageUrl = UrlUtils.getListImageUrl(item); 
		final CharSequence ticker = buildTickerText(artist, song);
		
		mBuilder.setTicker(ticker);
		mBuilder.setContent(buildNotificationPlayer(artist, song, imageUrl));
		
		//If user clicked on MusicDetailActivity, this is how we return to it
		Class<?> intentClass = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;

		// Tapping opens the music detail screen when the has_music_section preference is true,
		// otherwise the home screen, with guid, artist and song as extras.
		Intent notificationIntent = new Intent(this, intentClass);
		notificationIntent.putExtra("guid", guid);
		notificationIntent.putExtra("artist", artist);
		notificationIntent.putExtra("song", song);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP reuses the activity if it is already on top. FLAG_UPDATE_CURRENT replaces the
		// extras of an existing pending intent, so the latest track is the one opened.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		notification = mBuilder.build();
	}
	
	private void clearNotification() {
		// Shows a loading placeholder with no artist and no image, and posts it at once.
		mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
		notification =  mBuilder.build();
		updateNotification();
	}
	
	private String buildTickerText(String artist, String song) {
		// For example, song "A" by artist "B" gives the now_playing text followed by " A - B".
		return Strings.build(getResources().getString(R.string.now_playing), " ", song, " ", "-", " ", artist);
	}
	
	private RemoteViews buildNotificationPlayer(String artist, String song, String imageUrl) {
		
		// Reused across builds so that image callbacks and button toggles all act on the same
		// views.
		if (notificationPlayer == null) { // quick optimization
			notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		}
	
		notificationPlayer.setTextViewText(R.id.track, song);
		notificationPlayer.setTextViewText(R.id.artist, artist);
		// The icon is set first, so the previous track's thumbnail is not shown while the new
		// image loads; the Glide callback then swaps in the bitmap and re-posts.
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
		//Update image in separate thread in order to load notification as quickly as possible
		if(!Utils.isEmpty(imageUrl)){
			Glide.with(getApplicationContext())
					.load(imageUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(true)
					.error(R.drawable.default_image)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
							updateNotification();
						}
					});
		}
		
		if(mediaPlayerHelper.isPlaying())
			showPause();
		else
			showPlay();
		
		// Next is shown only when more than one item is queued; a playlist of 1 hides it.
		if(mediaPlayerHelper.getPlaylistCount() > 1) 
			notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
		else
			notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
		
		
		//Handling mediaPlayerHelper ACTION buttons click 
		Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
		playIntent.setAction(ACTION_PLAY);
		// Each pending intent carries a different action, so the four stay distinct even though
		// all use request code 0.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
		
		Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);

		Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
		nextIntent.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
		
		Intent cancelIntent = new Intent(this, MediaPlayerNotificationService.class);
		cancelIntent.setAction(ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, cancelIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		
		return notificationPlayer;
	}
	
	private void createNotification() {
		try {
			// Builds the base notification, posts it as the foreground notification, then takes a
			// full-mode Wi-Fi lock. Any exception is caught here, so a failure does not propagate
			// into the observer callback.
			mBuilder = new NotificationCompat.Builder(this);

			//Setting basic UserNotification attributes
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			
			buildNotification();
			// Uses the same id as notify and cancel, so later updates replace this notification.
			startForeground(TAG.hashCode(), notification);
			
			//Handling wifi locks
			wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		}
		catch(Exception e) {
			L.e(TAG, "Error in createNotification", e);
		}
	}
	
	private void removeNotification(){
		// Drops the foreground notification and cancels any posted copy. Setting notification to
		// null turns later updates into no-ops until a PLAYING state creates it again.
		stopForeground(true);
		notificationMan.cancel(TAG.hashCode());
		notification = null;
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}
	
	private void updateNotification() {
		// Does nothing while no notification exists, so an image load finishing after removal does
		// not bring it back.
		if (notification != null)
			notificationMan.notify(TAG.hashCode(), notification);
	}
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			L.d(TAG, "********* New Play State "+state.toString());
			// PAUSED, COMPLETED and IDLE all show the play button, and any state not listed is
			// treated like LOADING.
			switch(state){
			case PLAYING:
				makeControlsForPlayingState();
				break;
			case LOADING:
				makeControlsForLoadingState();
				break;
			case PAUSED:
				// fall thru
			case COMPLETED:
				// fall thru
			case IDLE:
				makeControlsForPausedState();
				break;
			case REFRESH_TITLE:
				updatePlayerContent(false);
				break;
			case DESTROYED:
				updatePlayerContent(true);
				break;
			case SHOW_NEXT:
				showNextControls();
				break;
			case HIDE_NEXT:
				hideNextControls();
				break;
			default:
				makeControlsForLoadingState();
			}
		}

		private void hideNextControls() {
			if(notificationPlayer != null){
				notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
				updateNotification();
			}
		}
		
		private void showNextControls() {
			if(notificationPlayer != null){
				notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
				updateNotification();
			}
		}

		/**
		 * Acts only while a notification exists. clear shows the loading placeholder; otherwise
		 * the content is rebuilt for the current item and re-posted.
		 */
		private void updatePlayerContent(boolean clear) {
			if( notification != null) {
				if (clear) {
					clearNotification();
				} else {
					buildNotification();
					updateNotification();
				}
			}
		}

		private void makeControlsForLoadingState(){
			updatePlayerContent(true);
		}
		
		private void makeControlsForPausedState(){
			if( notification != null) {
				showPlay();
				updateNotification();
			}
		}
		
		/**
		 * The first PLAYING state creates and posts the notification. Later ones switch to the
		 * pause button and rebuild the content.
		 */
		private void makeControlsForPlayingState(){
			if( notification == null) {
				createNotification();
				
			} else {
				showPause();
				updatePlayerContent(false);
			}
		}
		
		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			makeControlsForPausedState();
			removeNotification();
		}
		
	};

}
