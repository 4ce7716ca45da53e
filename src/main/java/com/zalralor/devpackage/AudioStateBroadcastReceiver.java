package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.mediaplayer.MediaPlayerHelper;

/**
 * Pauses playback when the headset is unplugged.
 */
public class AudioStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The headset broadcast is sticky: the copy delivered on registration reports the current
		// state, not an unplug.
		if (isInitialStickyBroadcast())
			return;

		MediaPlayerHelper player = MediaPlayerHelper.getInstance();
		// State 0 is an unplug; -1 means the extra was missing. Toggling only while playing means
		// an unplug never starts playback.
		if (intent.getIntExtra("state", -1) == 0 && player.isPlaying())
			player.togglePlay();
	}
}
