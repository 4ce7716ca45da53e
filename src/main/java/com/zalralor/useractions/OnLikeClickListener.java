package com.zalralor.useractions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * Likes an item once: the counts are kept by the content server, whether this user liked it in
 * the preferences. Results reach the callback on the main thread.
 */
public class OnLikeClickListener extends MoroActionListener {

	private String guid;
	private String controller;
	private OnUserActionLiked callback;
	/**
	 * Bound to the main looper so the results can be posted back to it from the request thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
		super(activity);
		this.guid = guid;
		this.controller = controller;
		this.callback = callback;
	}

	private String likedKey() {
		return Strings.build("liked_", controller, "_", guid);
	}

	public void getLikesCount() {
		request(false);
	}

	/**
	 * The first click adds a like; once liked, a click only reports the count again.
	 */
	@Override
	public void execute() {
		// A like is posted only while the liked flag is unset; after that a click makes the same
		// read-only count request as getLikesCount.
		request(!PreferenceManager.get().getBoolean(likedKey()));
	}

	private void request(final boolean like) {
		// Network calls are not allowed on the main thread, so every request runs on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ConfigManager.get().getLikesUrl(guid);
				String answer;
				if (like) {
					answer = HttpClient.get().postRequest(url, new ArrayList<NameValuePair>());
					// Counted as liked only when the server took the like.
					if (!answer.isEmpty())
						PreferenceManager.get().setBoolean(likedKey(), true);
				} else {
					answer = HttpClient.get().makeHttpGetRequestGetString(url);
				}
				int count;
				try {
					// The reply body is taken as the count; a reply that is not an integer shows
					// as 0.
					count = Integer.parseInt(answer);
				} catch (NumberFormatException e) {
					count = 0;
				}
				final int likesCount = count;
				// Read after the post, so a like the server has just taken is already reported as
				// liked.
				final boolean isLiked = PreferenceManager.get().getBoolean(likedKey());
				// The callback runs on the main thread so it can update views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLikedSuccess(likesCount, isLiked);
					}
				});
			}
		}).start();
	}
}
