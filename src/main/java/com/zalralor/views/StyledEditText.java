/*
 * Edit field whose text size, text and hint colours and background tint come from resources and
 * the theme colour table. When inflated from XML it first applies default colour keys, then lets
 * the textColorKey and textHintColorKey attributes override them; a field made with just a Context
 * gets none of this styling.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;

public class StyledEditText extends EditText {

    @BindDimen( R.dimen.editTextTextSize )
    int mTextSize;

    public StyledEditText( Context context ) {
        super( context );
    }

    public StyledEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyCustomAttrs( context, attrs );
    }

    public StyledEditText( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        applyCustomAttrs( context, attrs );
    }

    private void applyCustomAttrs( Context context, AttributeSet attrs ) {
        // Fills mTextSize, which is in pixels, hence the COMPLEX_UNIT_PX unit below.
        ButterKnife.bind( this );

        setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSize );

        // Defaults are set before the attributes are read so an attribute colour replaces them,
        // while an absent or empty attribute keeps them.
        setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_MAIN_COLOR ) );
        setHintTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR ) );

        // Reads the two colour-key strings declared for this view; the array is recycled once both
        // are read.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes( attrs,
                com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0 );

        // index 0: text color key, index 1: hint text color key
        String textColorAttribute = attributeArray.getString( com.zalralor.devpackage.R.styleable.StyledEditText_textColorKey );
        if( !TextUtils.isEmpty( textColorAttribute ) ) {
            int textColor = ThemeManager.get().getColor( textColorAttribute );
            setTextColor( textColor );
        }

        String hintColorAttribute = attributeArray.getString( com.zalralor.devpackage.R.styleable.StyledEditText_textHintColorKey );
        if( !TextUtils.isEmpty( hintColorAttribute ) ) {
            int hintTextColor = ThemeManager.get().getColor( hintColorAttribute );
            setHintTextColor( hintTextColor );
        }
        attributeArray.recycle();

        // The SRC_ATOP filter recolours the background drawable in the divider colour while
        // keeping its shape.
        getBackground().setColorFilter( ThemeManager.get()
                .getColor( R.string.K_COMMENT_BAR_DIVIDER_COLOR ), PorterDuff.Mode.SRC_ATOP );

    }

}
