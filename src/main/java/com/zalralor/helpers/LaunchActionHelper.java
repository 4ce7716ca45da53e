package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.fanwall.FanWallActivity;
import com.zalralor.devpackage.features.FeaturesDetailActivity;
import com.zalralor.devpackage.locations.LocationsMapActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.news.WebViewActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.models.DataRow;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the screen of a moro:// URL as UrlUtils.buildMoroUrl makes it:
 * moro://controller[?category_id=..][&id=..][&data_type=..][&show_id=..]. The category id names
 * the config section, which gives the title (and the page of a web section). An unknown
 * controller shows link_dead.
 */
public class LaunchActionHelper implements Runnable {

	public static final String TAG = LaunchActionHelper.class.getName();

	private Activity activity;
	private String moroUrl;
	private Bundle extras;

	/**
	 * @param extras added to the screen's intent when not null
	 */
	public LaunchActionHelper(Activity activity, String moroUrl, Bundle extras) {
		this.activity = activity;
		this.moroUrl = moroUrl;
		this.extras = extras;
	}

	@Override
	public void run() {
		String[] parts = moroUrl.substring(moroUrl.indexOf("moro://") + "moro://".length()).split("[?&]");
		String controller = parts[0];
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			// Parts without '=' or with an empty name are dropped. A repeated name keeps its last
			// value. Only values are decoded.
			if (eq > 0)
				params.put(parts[i].substring(0, eq), Uri.decode(parts[i].substring(eq + 1)));
		}

		Class<? extends Activity> screen;
		switch (controller) {
			case "FeaturesViewController":
				screen = FeaturesDetailActivity.class;
				break;
			case "LocationsViewController":
				screen = LocationsMapActivity.class;
				break;
			case "FanWallViewController":
				screen = FanWallActivity.class;
				break;
			case "PhotosViewController":
				screen = PhotosGalleryActivity.class;
				break;
			case "FeedbackViewController":
				screen = MailingListActivity.class;
				break;
			case "WebViewController":
				screen = WebViewActivity.class;
				break;
			default:
				L.i(TAG, Strings.build("No screen for ", moroUrl));
				// Unknown controllers stop here, before any intent is built.
				MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
				return;
		}

		String categoryId = params.get("category_id");
		// A section opened from the launcher names no item: its item is the section itself.
		String id = params.containsKey("id") ? params.get("id") : categoryId;
		Intent intent = new Intent(activity, screen);
		// With neither id nor category_id present, both extras are null.
		intent.putExtra("guid", id);
		intent.putExtra("mCategoryId", categoryId);
		DataRow section = ConfigManager.get().getSection(categoryId);
		if (section != null) {
			intent.putExtra("title", section.getValue(R.string.K_TITLE));
			String url = section.getValue(R.string.K_URL);
			if (!Utils.isEmpty(url))
				intent.putExtra("url", ConfigManager.get().getContentUrl(url));
		}
		// Added last, so these extras override guid, mCategoryId, title and url when they use the
		// same keys.
		if (extras != null)
			intent.putExtras(extras);
		activity.startActivity(intent);
	}
}
