package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_57379.R;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;

/**
 * The theme of the config file: colours by key name and background image paths on the content
 * server. An unknown or unreadable colour gives the default colour.
 */
public class ThemeManager {

	public static final String TAG = ThemeManager.class.getName();

	/**
	 * Used when the theme has no default_color.
	 */
	private static final int FALLBACK_COLOR = Color.DKGRAY;

	public static final Factory FACTORY = new Factory();

	private static ThemeManager instance;

	private final NSDictionary theme;

	private ThemeManager(NSDictionary theme) {
		this.theme = theme;
	}

	/**
	 * The theme is read once from the config and kept for the life of the process.
	 */
	public static synchronized ThemeManager get() {
		if (instance == null)
			instance = new ThemeManager(ConfigManager.get().getDictionary("theme"));
		return instance;
	}

	public int getColor(int key) {
		return getColor(Keys.get(key));
	}

	public int getColor(String keyName) {
		Integer color = parseColor(keyName);
		// A missing or unparsable colour falls back to the default; nothing is thrown.
		return color == null ? getDefaultColor() : color;
	}

	public int getDefaultColor() {
		Integer color = parseColor("default_color");
		return color == null ? FALLBACK_COLOR : color;
	}

	private Integer parseColor(String keyName) {
		NSObject value = theme.objectForKey(keyName);
		if (value == null)
			return null;
		try {
			// Color.parseColor takes #RRGGBB, #AARRGGBB or a colour name; surrounding blanks are
			// trimmed first.
			return Color.parseColor(value.toString().trim());
		} catch (IllegalArgumentException e) {
			L.i(TAG, "Bad colour for " + keyName + ": " + value);
			return null;
		}
	}

	/**
	 * The background image's URL; "" when the theme has none.
	 */
	public String getBackgroundUrl(int key) {
		NSObject value = theme.objectForKey(Keys.get(key));
		// No theme value gives "", which getContentUrl returns as it is.
		return ConfigManager.get().getContentUrl(value == null ? "" : value.toString());
	}

	/**
	 * Makes a new drawable or colour list per call, from the theme's colours at that moment.
	 */
	public static class Factory {

		/**
		 * The navigation bar colour; every caller passes false.
		 */
		public Drawable newActionBarBackground(boolean alternate) {
			return new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
		}

		/**
		 * The key's colour, the accent colour when pressed, selected or checked.
		 */
		public ColorStateList newTextColorStates(int key) {
			int accent = get().getColor(R.string.K_ACCENT_TEXT_COLOR);
			// The first state set that matches wins, so the empty default set must stay last.
			return new ColorStateList(new int[][] {
					{ android.R.attr.state_pressed },
					{ android.R.attr.state_selected },
					{ android.R.attr.state_checked },
					{} },
					new int[] { accent, accent, accent, get().getColor(key) });
		}

		public ColorStateList newTabTextColorStates() {
			return new ColorStateList(new int[][] {
					{ android.R.attr.state_selected },
					{} },
					new int[] { get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR),
							get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR) });
		}

		/**
		 * Rows: the inactive tab colour when pressed or selected, else the content background.
		 */
		public Drawable newListColorStates() {
			// States match in the order added; the empty set matches everything and must be added
			// last.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR)));
			states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR)));
			states.addState(new int[] {}, new ColorDrawable(get().getColor(R.string.K_CONTENT_BG_COLOR)));
			return states;
		}

		public Drawable newTransparentDrawable() {
			return new ColorDrawable(Color.TRANSPARENT);
		}

		public Drawable newTabStates() {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)));
			states.addState(new int[] {}, new ColorDrawable(get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR)));
			return states;
		}

		public Drawable newDividerHorizontal() {
			return new ColorDrawable(get().getColor(R.string.K_DELIMITER_COLOR));
		}
	}
}
