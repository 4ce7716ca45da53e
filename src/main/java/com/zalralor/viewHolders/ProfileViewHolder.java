package com.zalralor.viewHolders;

import android.widget.TextView;

/**
 * Views of a profile row, kept as the row's tag; actionValue is null in rows without a value.
 */
public class ProfileViewHolder {
	public TextView actionIcon;
	public TextView actionText;
	public TextView actionValue;
}
