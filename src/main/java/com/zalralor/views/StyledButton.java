/*
 * Button with a themed background and text colour, a resource-defined text size, one ellipsized
 * all-caps line and an asset font. The styling runs only from the XML-inflation constructors, so a
 * button made with just a Context keeps the platform look. setEnabled dims the background to show
 * the disabled state.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;

public class StyledButton extends Button {

    public static final int ENABLED_ALPHA   = 255;
    public static final int DISABLED_ALPHA  = 128;

    @BindDimen( R.dimen.buttonTextSize )
    int mTextSize;

    public StyledButton( Context context ) {
        super( context );
    }

    public StyledButton( Context context, AttributeSet attrs ) {
        super( context, attrs );

        applyStyle();
    }

    public StyledButton( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );

        applyStyle();
    }

    private void applyStyle() {
        // Binding must come first, since it sets mTextSize, which the setTextSize call below reads
        // as raw pixels.
        ButterKnife.bind( this );

        setBackgroundColor( ThemeManager.get().getColor( R.string.K_CONTENT_ICON_COLOR ) );

        setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_BG_COLOR ) );

        setTextSize( TypedValue.COMPLEX_UNIT_PX, mTextSize );

        setSingleLine( true );

        setEllipsize( TextUtils.TruncateAt.END );

        Typeface typeface = Typeface.createFromAsset( App.get().getAssets(), "fonts/Roboto-Medium.ttf" );
        setTypeface( typeface );

        setAllCaps( true );
    }

    @Override
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );

        // 255 is fully opaque and 128 about half, so a disabled button's background shows at
        // roughly half strength.
        getBackground().setAlpha( enabled ? ENABLED_ALPHA : DISABLED_ALPHA );
    }

}
