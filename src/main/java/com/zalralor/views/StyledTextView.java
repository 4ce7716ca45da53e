/*
 * Text view that, when inflated from XML, takes its text colour from the theme colour table
 * through the textColorKey attribute. Unlike the edit field it sets no default colour, so without
 * the attribute the colour from the layout or style stays.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

public class StyledTextView extends TextView {

    public StyledTextView( Context context ) {
        super( context );
    }

    public StyledTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyCustomAttrs( context, attrs );
    }

    public StyledTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        applyCustomAttrs( context, attrs );
    }

    private void applyCustomAttrs( Context context, AttributeSet attrs ) {
        TypedArray attributeArray = context.getTheme()
                .obtainStyledAttributes( attrs, R.styleable.StyledTextView, 0, 0 );

        // index 0: text color key
        String colorAttribute = attributeArray.getString( R.styleable.StyledTextView_textColorKey );
        // Only a present key changes the colour; the TypedArray is recycled either way once read.
        if( colorAttribute != null ) {
            int textColor = ThemeManager.get().getColor( colorAttribute );
            setTextColor( textColor );
        }
        attributeArray.recycle();
    }

}
