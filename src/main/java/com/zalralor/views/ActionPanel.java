package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of action buttons (share, favourite, like, comment) under a detail header; the buttons
 * share its width equally.
 */
public class ActionPanel extends LinearLayout {

	/**
	 * These are the constructors the layout inflater calls.
	 */
	public ActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public ActionPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}

	/**
	 * The button is not added to the panel yet; setUpActionButtons adds the ones to show.
	 */
	public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
		ActionButton button = new ActionButton(getContext(), type);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Replaces the panel's buttons with these, in the given order.
	 */
	public void setUpActionButtons(ActionButton[] buttons) {
		// Clearing first lets this run again without doubling the buttons.
		removeAllViews();
		for (ActionButton button : buttons) {
			// Width 0 with weight 1 gives each button an equal share of the panel width, whatever
			// its content.
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}
}
