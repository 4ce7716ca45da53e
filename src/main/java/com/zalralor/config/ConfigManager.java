package com.zalralor.config;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read once from the config.plist in the assets. Every lookup has a
 * fallback; a missing or broken file leaves all of them on their fallbacks.
 */
public class ConfigManager {

	public static final String TAG = ConfigManager.class.getName();
	private static final String CONFIG_FILE = "config.plist";

	private static ConfigManager instance;

	private final NSDictionary config;
	private final List<DataRow> sections = new ArrayList<DataRow>();

	/**
	 * Every value becomes a string through toString; entries that are not dictionaries are
	 * skipped.
	 */
	private ConfigManager(NSDictionary config) {
		this.config = config;
		NSObject list = config.objectForKey("sections");
		if (list instanceof NSArray) {
			for (NSObject item : ((NSArray) list).getArray()) {
				if (item instanceof NSDictionary) {
					NSDictionary dict = (NSDictionary) item;
					DataRow section = new DataRow(dict.count());
					for (String key : dict.allKeys()) {
						section.addValue(key, dict.objectForKey(key).toString());
					}
					sections.add(section);
				}
			}
		}
	}

	/**
	 * Read on the first call only; the same object is returned for the life of the process.
	 */
	public static synchronized ConfigManager get() {
		if (instance == null)
			instance = new ConfigManager(load());
		return instance;
	}

	private static NSDictionary load() {
		// Any failure, a missing asset, a bad plist or a root that is not a dictionary, yields an
		// empty dictionary.
		try {
			InputStream in = App.get().getAssets().open(CONFIG_FILE);
			try {
				return (NSDictionary) PropertyListParser.parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.e(TAG, Strings.build("Failed to read ", CONFIG_FILE), e);
			return new NSDictionary();
		}
	}

	/**
	 * A dictionary of the config, e.g. the theme; empty when absent.
	 */
	NSDictionary getDictionary(String key) {
		NSObject value = config.objectForKey(key);
		return value instanceof NSDictionary ? (NSDictionary) value : new NSDictionary();
	}

	private String getString(String key, String def) {
		NSObject value = config.objectForKey(key);
		String result = value == null ? null : value.toString();
		// An empty value counts as absent and gives def.
		return Utils.isEmpty(result) ? def : result;
	}

	private boolean getBoolean(String key) {
		NSObject value = config.objectForKey(key);
		// A plist boolean or number, or the text "true" in any case; everything else is false.
		if (value instanceof NSNumber)
			return ((NSNumber) value).boolValue();
		return value != null && "true".equalsIgnoreCase(value.toString());
	}

	/**
	 * The value of the K_* key's name; null when absent.
	 */
	public String getValue(int key) {
		return getString(Keys.get(key), null);
	}

	public String getValue(int key, String def) {
		return getString(Keys.get(key), def);
	}

	/**
	 * The home launcher's sections, in order: rows of id, title, controller, icon and, for a web
	 * page, url.
	 */
	public List<DataRow> getSections() {
		// The list itself, not a copy; a caller's change shows in every later lookup.
		return sections;
	}

	/**
	 * The section with that id, or null.
	 */
	public DataRow getSection(String id) {
		for (DataRow section : sections) {
			if (section.getValue("id").equals(id))
				return section;
		}
		return null;
	}

	public boolean hasSection(String controller) {
		for (DataRow section : sections) {
			if (section.getValue("controller").equals(controller))
				return true;
		}
		return false;
	}

	public String getAppName() {
		return getString("app_name", "");
	}

	public String getAppId() {
		return getString("app_id", "");
	}

	public String getSocialShareLink() {
		return getString("social_share_link", "");
	}

	public boolean isSignal360Enabled() {
		return getBoolean("signal360_enabled");
	}

	public String getSignal360ApiKey() {
		return getString("signal360_api_key", "");
	}

	public boolean isSearchFeatureEnabled() {
		return getBoolean("feature_search");
	}

	public boolean isActivityFeedEnabled() {
		return getBoolean("feature_activity_feed");
	}

	public boolean isSharingFeatureEnabled() {
		return getBoolean("feature_sharing");
	}

	public boolean isCommentFeatureEnabled() {
		return getBoolean("feature_comments");
	}

	/**
	 * A path on the content server as a URL; a full URL stays as it is, "" stays "".
	 */
	public String getContentUrl(String path) {
		if (Utils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://"))
			return path == null ? "" : path;
		// Joins without adding or removing a slash; every path built here starts with "/".
		return Strings.build(getString("server_url", ""), path);
	}

	public String getHomePicturesUrl() {
		return getContentUrl("/home.plist");
	}

	public String getFeaturesDetailUrl(String itemId) {
		return getContentUrl(Strings.build("/features/", itemId, ".plist"));
	}

	/**
	 * With lat and lon the list is asked for around that point; null means no geo filter.
	 */
	public String getLocationsUrl(String lat, String lon, String categoryId) {
		String url = getContentUrl(Strings.build("/locations/", categoryId, ".plist"));
		// Both must be given; one alone is ignored. They are appended as given, so they must
		// already be valid in a query.
		if (lat != null && lon != null)
			url = Strings.build(url, "?lat=", lat, "&lon=", lon);
		return url;
	}

	public String getCommentsUrl(String type, String id, String parent, int sort) {
		// Example: "fanwall", "7", "0", -1 gives "/comments/fanwall/7.plist?parent=0&sort=-1" on
		// the server.
		return getContentUrl(Strings.build("/comments/", type, "/", id, ".plist?parent=", parent, "&sort=", String.valueOf(sort)));
	}

	public String getPhotosUrl(String id) {
		return getContentUrl(Strings.build("/photos/", id, ".plist"));
	}

	public String getUserProfileUpdateUrl() {
		return getContentUrl("/user/profile");
	}

	public String getUpdateAccountUrl(String provider) {
		return getContentUrl(Strings.build("/user/account/", provider));
	}

	public String getPushRegistrationUrl() {
		return getContentUrl("/push/register");
	}

	public String getLikesUrl(String itemId) {
		return getContentUrl(Strings.build("/likes/", itemId));
	}
}
