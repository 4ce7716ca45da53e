/*
 * A custom toolbar that inflates view_toolbar into itself, binds its child views and colours them
 * from ThemeManager values at construction. Afterwards callers can add icon or text buttons to the
 * button row, change the title, subtitle and up button, swap the background, recolour the icons,
 * turn on a themed search field, or slide in a timed error banner. Both constructors run the same
 * initViews, which must finish binding before any other method touches the child fields. The up
 * button navigates by calling onBackPressed on the hosting context, so that context has to be an
 * Activity.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class ToolbarView extends LinearLayout {
    @BindView(R.id.layout_toolbar)       LinearLayout mLayoutToolbar;
    @BindView(R.id.layout_title)         LinearLayout mLayoutTitle;
    @BindView(R.id.toolbar_title)        TextView mTextTitle;
    @BindView(R.id.toolbar_subtitle)     TextView mTextSubtitle;
    @BindView(R.id.search_view)          SearchView mSearchView;
    @BindView(R.id.up_button_layout)     LinearLayout mLayoutUpButton;
    @BindView(R.id.up_button)            FontIcon mIconUp;
    @BindView(R.id.buttons_layout)       LinearLayout mLayoutButtons;
    @BindView(R.id.layout_message_error) FrameLayout mLayoutMessage;
    @BindView(R.id.text_message_error)   TextView mTextMessage;

    @BindString(R.string.search) String searchValue;

    /**
     * Milliseconds for each slide of the error banner. The hide slide also waits
     * ERROR_MESSAGE_DELAY, so a banner takes 250 + 2000 + 250 = 2500 ms from its start until it is
     * fully hidden again.
     */
    private final int ERROR_MESSAGE_DURATION = 250;
    private final int ERROR_MESSAGE_DELAY    = 2000;
    /**
     * Alpha out of 255 for the search hint, roughly half opacity, applied to the title colour in
     * addSearchView.
     */
    private final int SEARCH_ALPHA = 126;

    /**
     * This is the Y offset the error banner slides back to: its hidden position from the layout,
     * captured in initViews.
     */
    private int mMessageLayoutTranslationY;


    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attributes are read against the theme with no default style, and the TypedArray is
        // recycled in the finally block even if inflation or binding throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.ToolbarView, 0, 0);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View rootView = inflater.inflate(R.layout.view_toolbar, this, true);

            // Binding must come before every field access below, because the fields are null until
            // it runs.
            ButterKnife.bind(this, rootView);
            mMessageLayoutTranslationY = (int) mLayoutMessage.getTranslationY();

            mLayoutToolbar.setBackground(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)));

            // styleable index 1: title
            final String title = a.getString(com.zalralor.devpackage.R.styleable.ToolbarView_toolbarTitle);
            // A missing title attribute gives null, which is shown as empty text instead.
            mTextTitle.setText(title == null ? "" : title);
            mTextTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            // styleable index 0: subtitle
            final String subtitle = a.getString(com.zalralor.devpackage.R.styleable.ToolbarView_toolbarSubtitle);
            // The subtitle is made visible only when the attribute has text; otherwise its
            // visibility stays as the layout sets it.
            if(!TextUtils.isEmpty(subtitle)) {
                mTextSubtitle.setVisibility(VISIBLE);
                mTextSubtitle.setText(subtitle);
            }

            mTextSubtitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));

            mIconUp.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
            // Hides the soft keyboard before going back. The cast throws ClassCastException if the
            // view's context is not an Activity, for example a wrapped context.
            mLayoutUpButton.setOnClickListener(v -> {
                ViewBuilder.hideSoftKeyboard(v);
                ((Activity) v.getContext()).onBackPressed();
            });

            // ViewCompat lets this run on any API level; below API 21 the elevation is ignored.
            ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
        } finally {
            a.recycle();
        }
    }

    /**
     * The int is a string resource used as the button's glyph. The flag true marks it as an icon,
     * and buttons are appended, so the order of calls sets their order in the row.
     */
    public ToolbarButtonView addIconButton(@StringRes int icon) {
        return addButton(new ToolbarButtonView(getContext(), icon, true));
    }

    /**
     * Same as addIconButton, but the flag false makes the resource show as plain text.
     */
    public ToolbarButtonView addTextButton(@StringRes int resValue) {
        return addButton(new ToolbarButtonView(getContext(), resValue, false));
    }

    /**
     * Returns the button so callers can attach listeners after adding it.
     */
    private ToolbarButtonView addButton(ToolbarButtonView button) {
        mLayoutButtons.addView(button);
        return button;
    }

    /**
     * Removes every child of the button row, including views that were not added through
     * addButton.
     */
    public void clearIcons() {
        mLayoutButtons.removeAllViews();
    }

    public void setTitle(final @StringRes int res) {
        mTextTitle.setText(getContext().getString(res));
    }

    public void setTitle(final String title) {
        mTextTitle.setText(title);
    }

    /**
     * Null or empty text leaves the current subtitle and its visibility unchanged, so this cannot
     * clear or hide a subtitle shown earlier.
     */
    public void setSubtitle(final String subtitle) {
        if(!TextUtils.isEmpty(subtitle)) {
            mTextSubtitle.setVisibility(VISIBLE);
            mTextSubtitle.setText(subtitle);
        }
    }

    /**
     * -1 hides the up button area; any other value is looked up as a string and shown as the icon
     * text. The container is returned, for example so the caller can attach a different click
     * listener.
     */
    public View setUpButtonResource(@StringRes int resId) {
        if(resId == -1) {
            mLayoutUpButton.setVisibility(GONE);
        } else {
            mLayoutUpButton.setVisibility(VISIBLE);
            mIconUp.setText(getContext().getString(resId));
        }
        return mLayoutUpButton;
    }

    public FontIcon getIconUp() {
        return mIconUp;
    }

    /**
     * Only children that are ToolbarButtonView are recoloured, and other views in the row are
     * skipped. The up icon is recoloured as well.
     */
    public void setIconsColor(int color) {
        for(int i = 0; i < mLayoutButtons.getChildCount(); i++) {
            if(mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView) {
                ((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
            }
        }
        mIconUp.setTextColor(color);
    }

    /**
     * Replaces the themed background set in initViews.
     */
    public void setBg(Drawable background) {
        mLayoutToolbar.setBackground(background);
    }

    /**
     * Slides the banner to translation 0 over 250 ms. When that ends, the listener starts a second
     * animation back to the stored hidden offset after a 2000 ms delay.
     */
    public void showMessageError(String message) {
        mTextMessage.setText(message);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationEnd(Animator animation) {
                // The listener is removed first because the view's animator is shared. If it
                // stayed attached, the end of this hide animation would call onAnimationEnd again
                // and start another hide.
                mLayoutMessage.animate().setListener(null)
                        .translationY(mMessageLayoutTranslationY)
                        .setDuration(ERROR_MESSAGE_DURATION)
                        .setStartDelay(ERROR_MESSAGE_DELAY)
                        .start();
            }
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationStart(Animator animation) {}
        };

        // The start delay is reset to 0 because the view's animator keeps the 2000 ms delay set by
        // a previous hide.
        mLayoutMessage.animate().setStartDelay(0)
                .translationY(0)
                .setDuration(ERROR_MESSAGE_DURATION)
                .setListener(listener)
                .start();
    }

    /**
     * Shows the search field, themes it and returns it so the caller can attach query listeners.
     */
    public SearchView addSearchView() {
        mSearchView.setVisibility(VISIBLE);
        mSearchView.setQueryHint(searchValue);

        final int textMainColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        final int iconsColor    = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
        // The hint colour is the title colour's RGB with alpha 126; for example, white 0xFFFFFFFF
        // becomes 0x7EFFFFFF.
        final int hint = Color.argb(SEARCH_ALPHA, Color.red(textMainColor), Color.green(textMainColor), Color.blue(textMainColor));

        SearchViewFormatter searchViewFormatter = new SearchViewFormatter();
        searchViewFormatter.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(textMainColor)
                .setSearchHintColorResource(hint)
                .setSearchCloseColorResource(iconsColor)
                .setSearchIconOutsideColorResource(iconsColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(mSearchView);

        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mLayoutTitle.setVisibility(GONE);
                // With focus, the title is hidden, and zero width with weight 1 lets the search
                // field take the remaining width of the row.
                final LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                mSearchView.setLayoutParams(searchParams);
            } else {
                mLayoutTitle.setVisibility(VISIBLE);
                // Losing focus brings the title back, shrinks the field to its content and
                // collapses it to its icon.
                final LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                mSearchView.setLayoutParams(searchParams);
                mSearchView.setIconified(true);
            }
        });

        return mSearchView;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows a short toast when the hardware keyboard becomes available or hidden; any other
        // value of hardKeyboardHidden shows nothing.
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(getContext(), "TB!  keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(getContext(), "TB! keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

}
