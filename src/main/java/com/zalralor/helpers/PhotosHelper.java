package com.zalralor.helpers;

import com.zalralor.app_57379.R;
import com.zalralor.models.DataRow;

/**
 * Photos that belong to an unlock group are locked; nothing in the app unlocks them.
 */
public class PhotosHelper {

	public boolean isLocked(DataRow row) {
		// getValue gives "" for an absent key, so rows without the key are unlocked.
		return !Utils.isEmpty(row.getValue(R.string.K_UNLOCK_GROUP_ID));
	}
}
