/*
 * Styles Android views in place with colors, fonts and text sizes taken from ThemeManager, and
 * builds toolbar, tab and comment-bar pieces from inflated layouts. Every method is static. Many
 * take a view, apply setters and return that same view, so calls can be nested. Many text helpers
 * start from a base style such as titleText or newsTitleText and then override one or two
 * properties, so changing a base style also changes its derived styles. The toolbar and top-panel
 * helpers find children by fixed ids, inflate a button layout into a container, add it and return
 * the new view for the caller to wire up. Besides TAG, the only static state is one italic
 * typeface, loaded when the class initialises.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.viewHolders.ProfileViewHolder;
import com.zalralor.views.FontCheckBox;
import com.zalralor.views.FontIcon;
import com.zalralor.views.HeaderTextView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.Bidi;

/**
 * Utility class for View building. Encapsulate View's appearance logic
 */
@SuppressWarnings("unused")
public final class ViewBuilder {
	public static final String TAG = ViewBuilder.class.getName();

	/**
	 * Loaded once during class initialisation, so App.get() must already return a usable
	 * application object the first time any ViewBuilder member is touched; the other helpers
	 * create their typefaces from assets on each call instead.
	 */
	public static Typeface DROID_SERIF_ITALIC = Typeface.createFromAsset(App.get().getAssets(), "fonts/DroidSerif-Italic.ttf");

	/**
	 * Either argument may be null. The adapter is set only when given, and the click listener is
	 * chosen in priority order: the explicit listener first, then the adapter itself as its own
	 * listener, otherwise none.
	 */
	public static ListView listView(ListView lv, AbstractListAdapter adapter, AdapterView.OnItemClickListener listener) {
		if (adapter != null) {
			lv.setAdapter(adapter);
		}


		if (listener != null) {
			lv.setOnItemClickListener(listener);
		} else if (adapter != null) {
			lv.setOnItemClickListener(adapter);
		}

		lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// setDivider resets the list's divider height to the drawable's own height, so the
		// explicit height of 1 has to come after it.
		lv.setDivider(ThemeManager.FACTORY.newDividerHorizontal());
		lv.setDividerHeight(1);
		lv.setSmoothScrollbarEnabled(true);
		lv.setScrollbarFadingEnabled(true);
		lv.setVerticalFadingEdgeEnabled(false);
		lv.setSelector(ThemeManager.FACTORY.newTransparentDrawable());

		return lv;
	}

	public static ListView listViewWithoutDivider(ListView lv, AbstractListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView view = listView(lv, adapter, listener);
		// Runs after listView has applied its 1 px divider height, so the zero height here wins
		// while the divider drawable stays set.
		view.setDividerHeight(0);
		return view;
	}

	public static HorizontalDividerItemDecoration recyclerDivider() {
		// Builds a 1 px full-width divider in the theme's delimiter color; showLastDivider also
		// draws one below the final item.
		return new HorizontalDividerItemDecoration.Builder(App.get())
				.color(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR))
				.size(1)
				.margin(0, 0)
				.showLastDivider()
				.build();
	}

	public static void recyclerView(RecyclerView rv) {
		rv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

	public static View listViewRow(View rowView, int position) {
		return listViewRow(rowView, position, true, null);
	}

	public static View listViewRow(View rowView, int position, boolean selectable) {
		return listViewRow(rowView, position, selectable, null);
	}

	/**
	 * Of the arguments, only action and rowView are read. When action is non-null, a click on the
	 * whole row runs it. The background is replaced with the theme's state list on every call, so
	 * recycled rows lose any earlier background.
	 */
	public static View listViewRow(View rowView, int position, boolean selectable, final Runnable action) {
		if (action != null) {
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			});
		}

		rowView.setBackground(ThemeManager.FACTORY.newListColorStates());

		return rowView;
	}

	public static View contentRow(View rowView) {
		// Passes no action, so the only effect is the themed state-list background.
		return listViewRow(rowView, -1, false, null);
	}

	public static TextView infoText(TextView textView, String text, boolean italic) {
		// Uses a color state list rather than a single color, unlike timeAgoText, so the color can
		// follow pressed or selected row states.
		textView.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		if (italic) {
			textView.setTypeface(DROID_SERIF_ITALIC);
		}
		textView.setText(text == null ? "" : text);
		textView.setTextSize(13);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static TextView timeAgoText(TextView textView, String text) {
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setText(text == null ? "" : text);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static TextView RtlText(TextView textView) {
		// Right-align the text when its base direction is not left-to-right
		Bidi bidi = new Bidi(textView.getText().toString(), Bidi.DIRECTION_LEFT_TO_RIGHT);

		if (!bidi.isLeftToRight()) {
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return textView;
	}

	public static TextView newsTitleText(TextView textView, String text) {
		// Base of the news styles: main text color, Roboto Medium, 16 sp, vertically centered; a
		// null text becomes an empty string.
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textView.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(text == null ? "" : text);

		return textView;
	}

	public static TextView newsContentTitleText(TextView textView, String text) {
		newsTitleText(textView, text);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		return textView;
	}

	public static TextView twitterText(TextView textView, String text) {
		// Starts from newsTitleText and replaces its typeface and size. newsBodyText then shrinks
		// the result further, so body text ends up in the main color, default typeface, 12 sp and
		// vertically centered.
		TextView view = newsTitleText(textView, text);
		view.setTypeface(Typeface.DEFAULT);
		view.setTextSize(14);
		return view;
	}

	public static TextView newsBodyText(TextView textView, String text) {
		TextView view = twitterText(textView, text);
		view.setTextSize(12);
		return view;
	}

	public static TextView price(TextView textView, String text) {
		// titleText sets everything else first; only the color is switched to the accent color
		// afterwards.
		titleText(textView, text);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

		return textView;
	}

	public static TextView titleText(TextView textView, String text) {
		// Base of the title styles that contentTitleText, smallTitleText, price,
		// contentTitleMediumText and helpContentBox build on.
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textView.setTypeface(Typeface.DEFAULT);
		textView.setText(text == null ? "" : text);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static TextView contentTitleText(TextView textView, String text) {
		titleText(textView, text);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		return textView;
	}

	public static TextView smallTitleText(TextView textView, String text) {
		TextView view = titleText(textView, text);
		view.setTextSize(14);
		return view;
	}

	public static TextView subtitleText(TextView textView, String text) {
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setTypeface(Typeface.DEFAULT);
		textView.setText(text == null ? "" : text);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static TextView contentTitleMediumText(TextView textView, String text) {
		// Title color and 16 sp come from contentTitleText; only the typeface is swapped to Roboto
		// Medium.
		TextView view = contentTitleText(textView, text);
		view.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
        return view;
	}

	public static TextView sectionText(TextView textView) {
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setTypeface(Typeface.DEFAULT);
		textView.setTextSize(18);

		return textView;
	}

	public static TextView sectionTextMedium(TextView textView) {
		// Keeps sectionText's color and typeface and lowers the size from 18 to 16.
		sectionText(textView);
		textView.setTextSize(16);

		return textView;
	}

	public static TextView sectionContentText(TextView textView) {
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textView.setTypeface(Typeface.DEFAULT);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static ImageView sectionDelimiter(ImageView imageView) {
		imageView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));

		return imageView;
	}

	public static TextView contentText(TextView textView, String text) {
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textView.setTypeface(Typeface.DEFAULT);
		// The text is parsed as HTML, so markup such as bold tags is rendered rather than shown;
		// null becomes empty.
		textView.setText(text == null ? "" : Html.fromHtml(text));
		textView.setTextSize(16);
		// Adds 8 extra pixels between lines while keeping the normal line-height multiplier of 1.
		textView.setLineSpacing(8, 1);

		return textView;
	}

	public static TextView contentIcon(TextView textView) {
		textView.setTextSize(24);
		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		// Font-icon glyphs only render with FontIcon's icon typeface, so text here should be an
		// icon string.
		textView.setTypeface(FontIcon.iconTypeface);

		return textView;
	}

	public static TextView rowNumberText(TextView textView, String text) {
		textView.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
		textView.setText(text == null ? "" : text);
		textView.setTextSize(24);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	public static EditText editText(EditText textBox, String hintText) {
		textBox.setHint(hintText == null ? "" : hintText);
		textBox.setHintTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textBox.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textBox.setTextSize(14);
		// SRC_ATOP tints the existing background drawable, the field's underline, in the
		// comment-bar divider color without swapping the drawable.
		textBox.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);

		return textBox;
	}

	public static EditText birthday(EditText textBox) {
		// Same styling as editText but larger and without setting a hint, so any hint from the
		// layout is kept.
		textBox.setHintTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textBox.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textBox.setTextSize(18);
		textBox.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);

		return textBox;
	}

	public static TextView bodyText(TextView textView, String text) {
		textView.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		textView.setText(text == null ? "" : text);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static TextView tabText(TextView textView, String text) {
		// Unlike the other text helpers, text must not be null here, because toUpperCase is called
		// on it directly; the upper-casing uses the default locale.
		textView.setText(text.toUpperCase());
		textView.setTextSize(12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(ThemeManager.FACTORY.newTabTextColorStates());

		return textView;
	}

	public static TextView coverFlowTitleText(TextView textView) {
		// Default theme color first; addTextShadow then adds a dark shadow only when that color is
		// very bright.
		setDefaultColor(textView);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		return textView;
	}

	public static HeaderTextView expandHeader(HeaderTextView header) {
		return header;
	}


	public static View helpHeaderSectionTitle(View header, @StringRes int stringResId, boolean showDivider) {
		// The header must contain a TextView with this title id. The divider is looked up only
		// when showDivider is true, so headers without a divider view are fine as long as the flag
		// is false.
		final TextView title = (TextView) header.findViewById(com.yalantis.ucrop.R.id.title);

		sectionText(title);
		title.setText(stringResId);

		if (showDivider) {
			final ImageView divider = (ImageView) header.findViewById(R.id.divider);
			sectionDelimiter(divider);
		}

		return header;
	}

	public static TextView actionBarText(TextView txtView, int textColor) {
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setTextSize(16);
		txtView.setTextColor(textColor);
		txtView.setGravity(Gravity.LEFT);
		txtView.setGravity(Gravity.CENTER_VERTICAL);
		txtView.setPadding(10, 0, 10, 0);

		return txtView;
	}

	/**
	 * A null toolbar is ignored and a missing title view is skipped, but the up button and its
	 * layout are assumed to exist. A tap on the up-button area hides the soft keyboard using the
	 * tapped view's window token, then hands control to the activity's back handling.
	 */
	public static void toolBar(final View toolbar, String titleValue, final Activity activity, int textColor, int iconColor) {
		if (toolbar == null) {
			return;
		}

		TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

		if (titleView != null) {
			titleView.setText(titleValue);
			actionBarText(titleView, textColor);
		}

		toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));

		FontIcon upButton = (FontIcon) toolbar.findViewById(R.id.up_button);

		upButton.setTextColor(iconColor);
		upButton.setTypeface(FontIcon.iconTypeface);

		upButton.setTextSize(14);

		LinearLayout upButtonLayout = (LinearLayout) toolbar.findViewById(R.id.up_button_layout);

		upButtonLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(v);
				activity.onBackPressed();
			}
		});

		setElevation(toolbar);
	}

	public static void toolBar(View toolbar, String titleValue, final Activity activity) {
		// Uses the navigation-bar title and icon colors from the theme for the text and the up
		// icon.
		toolBar(toolbar, titleValue, activity, ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
	}

	public static void toolBar(View toolbar, String titleValue, int upButtonIconRes, final Activity activity) {
		// The base call styles everything; the up button's glyph is then replaced with the given
		// icon string.
		toolBar(toolbar, titleValue, activity);
		FontIcon upButton = (FontIcon) toolbar.findViewById(R.id.up_button);
		upButton.setText(App.get().getString(upButtonIconRes));
	}

	public static void toolBar(View toolbar, String titleValue, int upButtonIconRes, final Activity activity, int textIconColor) {
		// One color serves both the title text and the up-button icon.
		toolBar(toolbar, titleValue, activity, textIconColor, textIconColor);
		FontIcon upButton = (FontIcon) toolbar.findViewById(R.id.up_button);
		upButton.setText(App.get().getString(upButtonIconRes));
	}

	public static void hideToolbarBackBtn(View toolbar) {
		if (toolbar != null) {
			View buttonHolder = toolbar.findViewById(R.id.up_button_layout);
			// GONE rather than INVISIBLE, so the back button's space is also removed.
			buttonHolder.setVisibility(View.GONE);
		}
	}

	public static View addFontIconToToolBar(View toolbar, @StringRes int fontIconResource) {
		return addFontIconToToolBar(toolbar, fontIconResource, ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
	}

	/**
	 * Returns null for a null toolbar. Otherwise it inflates with the buttons layout as parent but
	 * without attaching, so the button gets layout params of the right type, then adds it at the
	 * end of the row. Each call appends one more button. The caller sets the click listener on the
	 * returned view.
	 */
	public static View addFontIconToToolBar(View toolbar, @StringRes int fontIconResource, int textColor) {
		if (toolbar == null) {
			return null;
		}

		LinearLayout buttonsLayout = (LinearLayout) toolbar.findViewById(R.id.buttons_layout);
		View button = LayoutInflater.from(App.get()).inflate(R.layout.icon_toolbar_button, buttonsLayout, false);

		FontIcon buttonIcon = (FontIcon) button.findViewById(R.id.icon_toolbar_button);
		buttonIcon.setTypeface(FontIcon.iconTypeface);
		buttonIcon.setText(App.get().getString(fontIconResource));
		buttonIcon.setTextColor(textColor);
		float iconTextSize = toolbar.getResources().getDimension(R.dimen.toolbarIconTextSize);
		// The info icon gets a fixed size of 18 dp, while every other icon uses the dimension
		// resource, which is already in pixels.
		if (fontIconResource == R.string.ic_info) {
			iconTextSize = Utils.pix(18);
			buttonIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
		} else {
			buttonIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
		}

		buttonsLayout.addView(button);
		return button;
	}

	/**
	 * Inflated without a parent, so the tab has no layout params of its own; they are set
	 * explicitly to fill both dimensions.
	 */
	public static View setUpTabView(String caption, String count, Context context) {
		LayoutInflater vi = LayoutInflater.from(context);
		LinearLayout tab = (LinearLayout) vi.inflate(R.layout.tab, null);

		tab.setBackground(ThemeManager.FACTORY.newTabStates());

		TextView tabTitleTV = (TextView) tab.findViewById(R.id.tab_text);
		tabTitleTV.setTextColor(ThemeManager.FACTORY.newTabTextColorStates());
		tab.setLayoutParams(new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		tabTitleTV.setText(caption);

		TextView tabCounterTV = (TextView) tab.findViewById(R.id.counter_text);
		tabCounterTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

		// A count of "0" is treated like no count. For example "0" or null hides the counter,
		// while "3" shows it.
		if (count != null && count.equals("0")) {
			count = null;
		}

		tabCounterTV.setText(count);
		tabCounterTV.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);

		return tab;
	}

	/**
	 * Updates only the caption and counter of a tab built by setUpTabView, using the same
	 * "0"-means-hidden rule; colors and background are left as they are.
	 */
	public static View updateTabView(View tab, String caption, String count) {
		TextView tabTitleTV = (TextView) tab.findViewById(R.id.tab_text);
		tabTitleTV.setText(caption);

		TextView tabCounterTV = (TextView) tab.findViewById(R.id.counter_text);

		if (count != null && count.equals("0")) {
			count = null;
		}

		tabCounterTV.setText(count);
		tabCounterTV.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);

		return tab;
	}

    /**
     * Same inflate-then-add pattern as addFontIconToToolBar, but with a text label in Roboto Light
     * and always in the navigation-bar icon color; returns null for a null toolbar.
     */
    public static View addTextIconToToolBar(View toolbar, @StringRes int stringResource) {
        if (toolbar == null) {
            return null;
        }

        LinearLayout buttonsLayout = (LinearLayout) toolbar.findViewById(R.id.buttons_layout);
        View button = LayoutInflater.from(App.get()).inflate(R.layout.text_toolbar_button, buttonsLayout, false);

        TextView buttonText = (TextView) button.findViewById(R.id.text_toolbar_button);
		buttonText.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Light.ttf"));
        buttonText.setText(App.get().getString(stringResource));
        buttonText.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
        buttonText.setTextSize(16);

        buttonsLayout.addView(button);
        return button;
    }

	public static void backgroundStyle(View bgLayout) {
		if (bgLayout != null) {
			bgLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
	}

	public static void topLayoutStyle(LinearLayout topLayout) {
		if (topLayout != null) {
			topLayout.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
		}
	}

    /**
     * Returns null when the layout or its left button container is missing, so callers must check
     * the result before adding listeners.
     */
    public static View addLeftButtonToTopLayout(LinearLayout topLayout, @StringRes int textResource) {
        if (topLayout == null) {
            return null;
        }
        
        if (topLayout.findViewById(R.id.left_buttons_layout) == null) {
            return null;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(App.get());

        LinearLayout buttonsLayout = (LinearLayout) topLayout.findViewById(R.id.left_buttons_layout);
        View buttonLeft = layoutInflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
        TextView buttonTextLeft = (TextView) buttonLeft.findViewById(R.id.top_layout_button_text);
        // The shared style sets text, color and size; the typeface is applied afterwards and
        // differs by side: Light on the left, Medium on the right.
        setTopPanelButtonStyle(buttonTextLeft, textResource);
        buttonTextLeft.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Light.ttf"));
        buttonsLayout.addView(buttonLeft);

        return buttonLeft;
    }

    /**
     * Mirror of addLeftButtonToTopLayout for the right container, with the Medium typeface.
     */
    public static View addRightButtonToTopLayout(LinearLayout topLayout, @StringRes int textResource) {
        if (topLayout == null) {
            return null;
        }

		if (topLayout.findViewById(R.id.right_buttons_layout) == null) {
			return null;
		}

        LayoutInflater layoutInflater = LayoutInflater.from(App.get());

        LinearLayout buttonsLayout = (LinearLayout) topLayout.findViewById(R.id.right_buttons_layout);
        View buttonRight = layoutInflater.inflate(R.layout.text_top_layout_button, buttonsLayout, false);
        TextView buttonTextRight = (TextView) buttonRight.findViewById(R.id.top_layout_button_text);
        setTopPanelButtonStyle(buttonTextRight, textResource);
        buttonTextRight.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
        buttonsLayout.addView(buttonRight);

        return buttonRight;
    }

    public static void setTopPanelButtonStyle(TextView buttonText, @StringRes int stringResource) {
        buttonText.setText(App.get().getString(stringResource));
			buttonText.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
			buttonText.setTextSize(16);
    }

	/**
	 * Gives the button full width and a fixed height of Utils.pix(42). When setMargins is true, it
	 * adds an equal Utils.pix(15) margin on all four sides. It then fills the background with the
	 * given color, draws the text in the content background color, and shows one upper-case line
	 * that ends in an ellipsis when too long.
	 */
	public static void buttonStyle(Button button, boolean setMargins, int color) {
		MarginLayoutParams params = getLayoutParams(button, LayoutParams.MATCH_PARENT, Utils.pix(42));

		if (setMargins) {
			int margins = Utils.pix(15);
			params.setMargins(margins, margins, margins, margins);
		}

		button.setLayoutParams(params);

		button.setBackgroundColor(color);
		button.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		button.setTextSize(16);
		button.setSingleLine(true);
		button.setEllipsize(android.text.TextUtils.TruncateAt.END);
		button.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/Roboto-Medium.ttf"));
		button.setAllCaps(true);
	}

	public static void buttonStyle(Button button, boolean setMargins) {
		// The default fill is the theme's content icon color.
		int color = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		buttonStyle(button, setMargins, color);
	}

	public static void multipleButtonStyle(Button button) {
		buttonStyle(button, true);
		// Width 0 with weight 1 lets sibling buttons in a horizontal LinearLayout share the row
		// equally; for example, three such buttons each take a third.
		MarginLayoutParams params = getLayoutParams(button, Utils.pix(0), Utils.pix(42), 1.0f);
		button.setLayoutParams(params);
	}

	/**
	 * Picks the params class from the button's current params. None or LinearLayout params get new
	 * LinearLayout params, with the first weight used if one is given. RelativeLayout params get
	 * new RelativeLayout params, and any weight is ignored. Other margin params are returned as
	 * the existing object, without applying width or height. Any other type yields null.
	 */
	public static MarginLayoutParams getLayoutParams(Button button, int width, int height, float... weight) {
		MarginLayoutParams params = null;
		if (button.getLayoutParams() == null || button.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			if (weight.length > 0) {
				params = new LinearLayout.LayoutParams(width, height, weight[0]);
			} else {
				params = new LinearLayout.LayoutParams(width, height);
			}
		} else if (button.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			params = new RelativeLayout.LayoutParams(width, height);
		} else if (button.getLayoutParams() instanceof MarginLayoutParams) {
			params = (MarginLayoutParams)button.getLayoutParams();
		}
		return params;
	}

	public static void disableButton(Button button) {
		// Alpha 128 of 255 draws the background at about half opacity alongside disabling clicks;
		// enableButton restores 255.
		button.getBackground().setAlpha(128);
		button.setEnabled(false);
	}

	public static void enableButton(Button button) {
		button.getBackground().setAlpha(255);
		button.setEnabled(true);
	}

	public static void buttonRevertActionStyle(Button button) {
		// Starts from the normal filled style, then inverts it: the text takes the icon color and
		// the fill is replaced by a content-background shape with a Utils.pix(2) border in the
		// icon color.
		buttonStyle(button, true);
		button.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		gd.setStroke(Utils.pix(2), ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		button.setBackground(gd);
	}

	public static void multipleRevertButtonStyle(Button button) {
		buttonRevertActionStyle(button);
		// Same equal-width, weighted params as multipleButtonStyle, applied after the inverted
		// style.
		MarginLayoutParams params = getLayoutParams(button, Utils.pix(0), Utils.pix(42), 1.0f);
		button.setLayoutParams(params);
	}

	public static CoverFlow coverFlow(CoverFlow coverflow, AbstractCoverFlowAdapter adapter,
									  AdapterView.OnItemClickListener itemClick, AdapterView.OnItemSelectedListener itemSelected) {
		coverflow.setCallbackDuringFling(false);

		// The adapter is always set, even when it is null; listeners are set only when non-null,
		// so any listener already on the view stays otherwise.
		coverflow.setAdapter(adapter);

		if (itemClick != null) {
			coverflow.setOnItemClickListener(itemClick);
		}
		if (itemSelected != null) {
			coverflow.setOnItemSelectedListener(itemSelected);
		}

		return coverflow;
	}

	public static void checkBox(CheckBox checkBox) {
		// From Lollipop on, the platform tint is used. Below it, only AppCompatCheckBox instances
		// are tinted, and a plain CheckBox keeps its default look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			checkBox.setButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
		} else if (checkBox instanceof AppCompatCheckBox) {
			((AppCompatCheckBox)checkBox).setSupportButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
		}
	}

	public static RelativeLayout commentContent(RelativeLayout control, int commentCount) {
		// Relies on child order: index 0 must be the count TextView and index 1 the FontIcon,
		// otherwise the casts fail.
		TextView textView = (TextView) control.getChildAt(0);
		FontIcon fontIcon = (FontIcon) control.getChildAt(1);

		textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		textView.setText(String.valueOf(commentCount));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(12);

		fontIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		fontIcon.setTextSize(10);

		return control;
	}

	/**
	 * The root must contain every id looked up below, and the close button's background must be a
	 * GradientDrawable for the cast to succeed. The three listeners are attached to the
	 * surrounding layouts rather than the icons, so the whole area is tappable.
	 */
	public static void postCommentLayout(View rootView, final OnClickListener addPhotoOnClickListener,
			final OnClickListener removePhotoOnClickListener, final OnClickListener postCommentListener) {

		rootView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));

		ImageView divider = (ImageView) rootView.findViewById(R.id.divider);
		divider.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));

		FontIcon photoIcon = (FontIcon) rootView.findViewById(R.id.photo_icon);
		photoIcon.setTypeface(FontIcon.iconTypeface);
		photoIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));

		FontIcon postIcon = (FontIcon) rootView.findViewById(R.id.post_icon);
		postIcon.setTypeface(FontIcon.iconTypeface);
		postIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));

		FontIcon closeButtonIcon = (FontIcon) rootView.findViewById(R.id.close_button_icon);
		closeButtonIcon.setTypeface(FontIcon.iconTypeface);
		closeButtonIcon.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));

		EditText commentText = (EditText) rootView.findViewById(R.id.comment_text);
		commentText.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_TEXT_COLOR));
        commentText.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        commentText.setHintTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));
        
        LinearLayout closeButtonLayout = (LinearLayout) rootView.findViewById(R.id.close_button);
        GradientDrawable drawable = (GradientDrawable)closeButtonLayout.getBackground();
        // Draws a 3 px border in the bar's own background color around the close button.
        drawable.setStroke(3, ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));
        
		rootView.findViewById(R.id.photo_icon_layout).setOnClickListener(addPhotoOnClickListener);
		rootView.findViewById(R.id.photo_attached_layout).setOnClickListener(removePhotoOnClickListener);
		rootView.findViewById(R.id.post_icon_layout).setOnClickListener(postCommentListener);
	}

	/**
	 * Same comment-bar colors as postCommentLayout, but for views the caller has already found,
	 * and without icons or listeners.
	 */
	public static void bottomInputLayout(View rootView, View divider, EditText commentText) {
		rootView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));

		commentText.setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_TEXT_COLOR));
		commentText.getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
		commentText.setHintTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));

		divider.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR));
	}

	public static void addTextShadow(TextView tv) {
		final int color = tv.getTextColors().getDefaultColor();
		// Only very bright text, with brightness 235 or more as reported by GraphicsHelper, gets a
		// black shadow offset by 1 px with a 1 px radius, so white text stays readable on light
		// images.
		if (GraphicsHelper.getBrightness(color) >= 235) {
			tv.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		}
	}

	public static void setDefaultColor(TextView tv) {
		tv.setTextColor(ThemeManager.get().getDefaultColor());
		addTextShadow(tv);
	}

	public static void fontCheckbox(FontCheckBox checkBox) {
		checkBox.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		checkBox.setTextSize(14);
	}

	/**
	 * The row's tag must hold a ProfileViewHolder. The list background is applied only when
	 * listRowBackground and selectable are both true. An icon id of 0 or below skips all icon
	 * styling.
	 */
	public static View profileRow(View rowView,
								  String actionText, String actionValue, int actionIconResId,
								  boolean tintIcon, int position, boolean selectable, boolean listRowBackground) {
		ProfileViewHolder holder = (ProfileViewHolder) rowView.getTag();

		if (listRowBackground && selectable) {
			rowView.setBackground(ThemeManager.FACTORY.newListColorStates());
		}

		if (actionIconResId > 0) {
			// The icon glyph is set only when tintIcon is true; otherwise the icon keeps whatever
			// text it already had.
			if (tintIcon) {
				holder.actionIcon.setText(actionIconResId);
			}
			holder.actionIcon.setVisibility(View.VISIBLE);
			holder.actionIcon.setTypeface(FontIcon.iconTypeface);
			holder.actionIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

			// Facebook and Twitter icons override the theme color just set above with their brand
			// colors.
			if (actionIconResId == R.string.ic_facebook) {
				holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.facebook));
			} else if (actionIconResId == R.string.ic_twitter) {
				holder.actionIcon.setTextColor(holder.actionIcon.getResources().getColor(R.color.twitter));
			}

			holder.actionIcon.setTextSize(25);
		}

		holder.actionText.setText(actionText);
		holder.actionText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		// actionValue may be absent from the layout. When present, infoText is applied first, then
		// its serif italic typeface and state-list color are replaced by bold italic and a plain
		// color. An empty value hides the view.
		if (holder.actionValue != null) {
			if (!Utils.isEmpty(actionValue)) {
				ViewBuilder.infoText(holder.actionValue, actionValue, true);
				holder.actionValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
				holder.actionValue.setVisibility(View.VISIBLE);
				holder.actionValue.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			} else {
				holder.actionValue.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	public static View windowBackground(View windowView) {
		if (windowView != null) {
			windowView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		}
		return windowView;
	}

	public static void helpContentBox(View container, @StringRes int iconRes, String desc) {
		final FontIcon icon = (FontIcon) container.findViewById(com.yalantis.ucrop.R.id.icon);
		ThemeManager tm = ThemeManager.get();
		icon.setBackgroundColor(tm.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		icon.setTextColor(tm.getColor(R.string.K_CONTENT_BG_COLOR));
		icon.setText(iconRes);
		// The earn-points icon uses 14 dip, while every other icon uses 16 dip.
		if (iconRes == R.string.ic_earn_points) {
			icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}

		final TextView earnPointsTxt = (TextView) container.findViewById(R.id.desc);

		smallTitleText(earnPointsTxt, desc);
		earnPointsTxt.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
	}

	public static void setElevation(View view) {
		// ViewCompat applies the elevation only on Lollipop and later; on older versions the call
		// does nothing.
		final int zDepth = Utils.pix(6);
		ViewCompat.setElevation(view, zDepth);
	}

	public static void hideSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the view's window token, so the view must be attached to a window for the
			// keyboard to close.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The view usually needs focus for the keyboard to appear for it.
			imm.showSoftInput(view, 0);
		}
	}

	public static void divider(View view) {
		int delimiterColor = ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR);
		view.setBackgroundColor(delimiterColor);
	}

	public static void setBoldText(TextView textView, String text) {
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		// A string's indexOf itself is 0, so the span covers the whole text; for example "Sale"
		// gives start 0 and end 4.
		int start = text.indexOf(text);
		int end = start + text.length();
		// The inclusive-inclusive flag makes text later inserted at either end of the span bold as
		// well.
		sb.setSpan(boldStyle, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(sb);
	}
}
