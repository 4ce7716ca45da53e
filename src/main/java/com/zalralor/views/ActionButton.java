package com.zalralor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * A button of the detail action panel: the type's icon and a counter beside it. Selected buttons
 * (a favourite, a liked item) show in the accent colour.
 */
public class ActionButton extends LinearLayout {

	/**
	 * Each type carries the string resource whose text is its glyph in the icon font.
	 */
	public enum Type {
		SHARE(R.string.ic_action_share),
		FAVORITE(R.string.ic_action_favorite),
		LIKE(R.string.ic_action_like),
		COMMENT(R.string.ic_action_comment);

		private final int icon;

		Type(int icon) {
			this.icon = icon;
		}
	}

	private TextView counter;

	public ActionButton(Context context, Type type) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		ThemeManager tm = ThemeManager.get();
		// The state list follows setSelected, which a layout passes on to its children.
		ColorStateList colors = new ColorStateList(
				new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
				new int[]{tm.getColor(R.string.K_ACCENT_TEXT_COLOR), tm.getColor(R.string.K_ACTION_PANEL_ICON_COLOR)});

		FontIcon icon = new FontIcon(context);
		icon.setText(type.icon);
		// Sizes are in sp, the unit setTextSize uses when none is given.
		icon.setTextSize(22);
		icon.setTextColor(colors);
		addView(icon);

		counter = new TextView(context);
		counter.setTextSize(14);
		counter.setTextColor(colors);
		// Only left padding, so the gap sits between the icon and the count.
		counter.setPadding(Utils.pix(4), 0, 0, 0);
		// GONE takes no space, so a button without a count keeps its icon centred.
		counter.setVisibility(View.GONE);
		addView(counter);
	}

	public void setCounterValue(String value) {
		counter.setText(value);
	}

	public void setCounterVisible(boolean visible) {
		counter.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
