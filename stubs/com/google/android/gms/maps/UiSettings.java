package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings: keeps the settings the app makes.
 */
public final class UiSettings {
	private boolean m_compassEnabled = true;

	UiSettings() {}

	public void setCompassEnabled(boolean enabled) {m_compassEnabled = enabled;}
}
