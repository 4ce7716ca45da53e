package com.zalralor.useractions;

import android.app.Activity;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favourite flag in the preferences.
 */
public class OnFavoriteClickListener extends MoroActionListener {

	private String guid;
	private String controller;
	private OnUserActionFavorite callback;

	public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
		super(activity);
		this.guid = guid;
		this.controller = controller;
		this.callback = callback;
	}

	/**
	 * Runs on the main thread (a click), so the callback does too.
	 */
	@Override
	public void execute() {
		// The key is joined exactly as the detail screens read it, spelling included.
		String key = Strings.build(new String[]{"favortie", "_", controller, "_", guid});
		PreferenceManager prefMan = PreferenceManager.get();
		// The new state is the stored one negated, so each click flips it and the callback gets
		// the state just saved.
		boolean isFavorite = !prefMan.getBoolean(key);
		prefMan.setBoolean(key, isFavorite);
		callback.onFavoriteSuccess(isFavorite);
	}
}
