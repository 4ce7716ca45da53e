/*
 * Wraps the default SharedPreferences of the current App in a lazily built singleton; getters fall
 * back to false or null, and every write goes through apply(), which updates memory at once and
 * saves to disk in the background.
 */
package com.zalralor.helpers;

import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences; SharedPreferences is thread-safe, so this is too.
 */
public class PreferenceManager {

	private static PreferenceManager instance;

	private final App app;
	private final SharedPreferences prefs;

	private PreferenceManager(App app) {
		this.app = app;
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
	}

	public static synchronized PreferenceManager get() {
		// The cached manager is rebuilt whenever App.get() returns a different App than the one it
		// was made with.
		if (instance == null || instance.app != App.get())
			instance = new PreferenceManager(App.get());
		return instance;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
