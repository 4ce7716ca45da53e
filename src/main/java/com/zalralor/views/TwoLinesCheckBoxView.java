/*
 * A two-line row with a title, a smaller description and a checkbox, inflated into itself and
 * coloured from ThemeManager values. The title, description and initial checked state come from
 * XML attributes. Callers register one OnCheckChangedListener to hear checkbox changes, which
 * reach it through onCheckedChanged.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.yalantis.ucrop.R;

public class TwoLinesCheckBoxView extends LinearLayout {

    @BindView(com.zalralor.app_57379.R.id.text_title)       TextView mTextViewTitle;
    @BindView(com.zalralor.app_57379.R.id.text_description) TextView mTextViewDescription;
    /**
     * R here is the imported ucrop class, so this id comes from a different R than the app ids
     * written out in full above.
     */
    @BindView(R.id.checkbox)         CheckBox mCheckBoxView;

    public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Read with no default style; the array is recycled in finally even if inflation fails.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView, 0, 0);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View rootView = inflater.inflate(com.zalralor.app_57379.R.layout.view_two_lines_checkbox, this, true);

            ButterKnife.bind(this, rootView);

            rootView.setBackgroundColor(ThemeManager.get().getColor(com.zalralor.app_57379.R.string.K_CONTENT_BG_COLOR));

            // Sizes are in sp: 16 for the title and 12 for the description.
            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(com.zalralor.app_57379.R.string.K_CONTENT_TITLE_COLOR));
            // styleable index 0: title
            final String title = a.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_primaryText);
            // When Utils.isEmpty reports the attribute empty, an empty string is shown instead of
            // the raw value.
            mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);

            mTextViewDescription.setTextSize(12);
            mTextViewDescription.setTextColor(ThemeManager.get().getColor(com.zalralor.app_57379.R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            // styleable index 1: description
            final String description = a.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_secondaryText);
            mTextViewDescription.setText(Utils.isEmpty(description) ? "" : description);

            ViewBuilder.checkBox(mCheckBoxView);
            // styleable index 2: initially checked
            final boolean defaultValueSelected = a.getBoolean(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_startChecked, false);
            // This runs after binding, so a true attribute fires onCheckedChanged during
            // construction. No listener can be registered yet, so that first change reaches no
            // one.
            mCheckBoxView.setChecked(defaultValueSelected);

        } finally {
            a.recycle();
        }
    }

    /**
     * Holds a single listener: setting a new one replaces the old one, and null stops forwarding.
     */
    private OnCheckChangedListener mListener;

    public interface OnCheckChangedListener {
        void onCheckChanged(final boolean isChecked);
    }

    public void setCheckChangeListener(final OnCheckChangedListener listener) {
        mListener = listener;
    }

    /**
     * Package-private so the binder in the same package can call it.
     */
    @OnCheckedChanged(R.id.checkbox)
    void onCheckedChanged(final boolean isChecked) {
        if(mListener != null) mListener.onCheckChanged(isChecked);
    }
}
