package com.zalralor.helpers;

import android.graphics.Point;
import android.text.TextUtils;

import com.zalralor.app_57379.R;
import com.zalralor.models.DataRow;

/**
 * Utilities for Keys and Image URLs
 */
public class UrlUtils {

	public static final String TAG = UrlUtils.class.getName();

	/**
	 * Builds a URL for deep linking
	 */
	public static String buildMoroUrl(final String controller, final String categoryId, final String id, final String dataType) {
		String action = "?";
		String moroUrl = Strings.build("moro://", controller);
		if (!Utils.isEmpty(categoryId)) {
			moroUrl = Strings.build(moroUrl, action, "category_id=", categoryId);
			action = "&";
		}

		if (!Utils.isEmpty(id)) {
			moroUrl = Strings.build(moroUrl, action, "id=", id);
			action = "&";
		}

		if (!Utils.isEmpty(dataType)) {
			moroUrl = Strings.build(moroUrl, action, "data_type=", dataType);
		}
		return moroUrl;

	}

	public static String buildMoroUrl(final String controller, final String categoryId, final String id, final String dataType, final String showId) {
		// show_id follows the other parameters with "&", or the controller with "?" when there are
		// none.
		String moroUrl = UrlUtils.buildMoroUrl(controller, categoryId, id, dataType);
		String action = moroUrl.contains("?") ? "&" : "?";
		if (!Utils.isEmpty(showId)) {
			moroUrl = Strings.build(moroUrl, action, "show_id=", showId);
		}
		return moroUrl;
	}

	/**
	 * Blank placeholder image URLs; these are never treated as MoRo image URLs
	 */
	public static final String BLANK_IMAGE_URL = "http://cdn.mblrd.com/i/1-1/ca/aHR0cDovL21vYmlsZXJvYWRpZS5jb20vaW1nLzF4MS5wbmc,";
	public static final String BLANK_IMAGE_ENCODED_URL = "http://cdn.mblrd.com/i/1-1/ca/aHR0cDovL2Nkbi5tYmxyZC5jb20vaS8xLTEvY2EvYUhSMGNEb3ZMMjF2WW1sc1pYSnZZV1JwWlM1amIyMHZhVzFuTHpGNE1TNXdibWMs";

	public static boolean isMoroImageUrl(final String url) {
		boolean valid = false;

		if (!Utils.isEmpty(url)) {
			if (!url.equalsIgnoreCase(BLANK_IMAGE_URL) && !url.equalsIgnoreCase(BLANK_IMAGE_ENCODED_URL)) {
				String[] args = url.split("/");
				if (args.length > 4) {
					valid = Utils.isNumeric(args[4].replace("-", ""));
				}
				if (!valid)
					L.v(TAG, "Image URL not in MoRo format: " + url);
			}
		}

		return valid;

	}

	public static boolean isMoroUrl(final String url) {
		return !Utils.isEmpty(url) && url.contains("moro://");
	}

	public static boolean isMapUrl(final String url) {
		return !Utils.isEmpty(url) && url.contains("maps.google.com");
	}

	public static boolean isPlayStoreUrl(final String url) {
		return !Utils.isEmpty(url) && (url.contains("market://") || url.contains("play.google.com"));
	}

	/**
	 * Returns null when the URL is not in MoRo format or the size can't be parsed.
	 */
	public static Point getSize(final String url) {
		Point p = null;
		if (isMoroImageUrl(url)) {
			try {
				String[] args = url.split("/");
				String[] sizes = args[4].split("-");
				int width = Integer.parseInt(sizes[0]);
				int height = Integer.parseInt(sizes[1]);
				p = new Point(width, height);
			} catch (Exception e) {
				L.e(TAG, "Failed to get size from url: " + url, e);
			}
		}
		return p;
	}

	/**
	 * Change the width parameter in the MoRoImage URL and retain the aspect
	 * ratio
	 * 
	 * @param url
	 *            Original MoroImage URL
	 * @param maxWidth
	 *            Maximum width of image
	 * @param maxHeight
	 *            Maximum height of image
	 * @return new URL
	 */
	public static String changeWidthScaledPhotocard(final String url, final int maxWidth, final int maxHeight) {
		String newUrl = url;
		if (isMoroImageUrl(url)) {
			try {
				String[] args = url.split("/");
				String[] sizes = args[4].split("-");
				boolean reversed = false;
				int width = Integer.parseInt(sizes[0]);
				int height = Integer.parseInt(sizes[1]);

				// Scale with the shorter side as width; the order is restored when building the URL
				if (width > height) {
					width = Integer.parseInt(sizes[1]);
					height = Integer.parseInt(sizes[0]);
					reversed = true;
				}

				int newWidth = maxWidth;
				int newHeight = (height * newWidth) / width;
				if (newHeight > maxHeight) {
					newHeight = maxHeight;
					newWidth = (newHeight * width) / height;
				}

				if (reversed) {
					args[4] = Strings.build(String.valueOf(newHeight), "-", String.valueOf(newWidth));
				} else {
					args[4] = Strings.build(String.valueOf(newWidth), "-", String.valueOf(newHeight));
				}

				// Assumes a sixth segment; a shorter URL throws here and the original URL is
				// returned.
				args[5] = "swpng";

				int index = 0;
				StringBuffer buffy = new StringBuffer();
				// Emptying the segment after "http:" still leaves "//" when the parts are joined,
				// because each part after the first gets a leading "/".
				args[1] = "";
				for (String b : args) {
					if (index++ > 0)
						buffy.append("/");
					buffy.append(b);
				}
				L.v(TAG, "Orig (Backgrounds.GRID): " + url);
				L.v(TAG, "New (Backgrounds.GRID): " + buffy.toString());
				newUrl = buffy.toString();
			} catch (Exception e) {
				L.e(TAG, "Failed to manipulate grid background URL: " + url, e);
			}
		}

		return newUrl;
	}

	/**
	 * Get the URL to use for a list item
	 */
	public static String getListImageUrl(final DataRow row) {
		// Prefers the smallest image: thumbnail, then original, then img, then fullsize.
		String url = row.getValue(R.string.K_THUMBNAIL);
		if (TextUtils.isEmpty(url)) {
			url = row.getValue(R.string.K_ORIGINAL_IMAGE);
			if (TextUtils.isEmpty(url)) {
				url = row.getValue(R.string.K_IMG);
				if (TextUtils.isEmpty(url)) {
					url = row.getValue(R.string.K_FULLSIZE);
				}
			}
		}
		return url;
	}

	/**
	 * Get the URL to use for detail screens
	 */
	public static String getDetailImageUrl(final DataRow row) {
		// Prefers the largest image: fullsize, then original, then img, then thumbnail.
		String url = row.getValue(R.string.K_FULLSIZE);
		if (TextUtils.isEmpty(url)) {
			url = row.getValue(R.string.K_ORIGINAL_IMAGE);
			if (TextUtils.isEmpty(url)) {
				url = row.getValue(R.string.K_IMG);
				if (TextUtils.isEmpty(url)) {
					url = row.getValue(R.string.K_THUMBNAIL);
				}
			}
		}
		return url;
	}

}
