/*
 * Toolbar button shown either as a font icon or as plain text, chosen once in the constructor.
 * Each path inflates its own layout into this frame, binds the views and sizes, then sets the
 * string resource and the theme's navigation-bar icon colour. Later calls to setEnable and
 * setTextColor act on whichever of the two views the layout held: the text view when present,
 * otherwise the icon.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;

public class ToolbarButtonView extends FrameLayout {

    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.5f;

    @Nullable @BindView( R.id.icon_toolbar_button ) FontIcon mIconToolbarButton;
    @Nullable @BindView( R.id.text_toolbar_button ) TextView mTextToolbarButton;

    @BindDimen( R.dimen.toolbarIconTextSize ) int mToolbarIconTextSize;
    @BindDimen( R.dimen.toolbarIconTextSizeLarge ) int mToolbarIconTextSizeLarge;

    public ToolbarButtonView( Context context, int resource, boolean isIcon ) {
        super( context );

        if( isIcon ) {
            initFontIconButton( context, resource );
        } else {
            initStringButton( context, resource );
        }
    }

    private void initFontIconButton( Context context, int resource ) {
        View rootView = LayoutInflater.from( context ).inflate( R.layout.icon_toolbar_button, this, true );
        // Binding must follow the inflation so the views exist, and must come before
        // mIconToolbarButton and the sizes are used below.
        ButterKnife.bind( this, rootView );

        setButtonValues( context, mIconToolbarButton, resource );
        // The info icon gets the larger size; any other resource uses the normal one.
        if( resource == R.string.ic_info ) {
            mIconToolbarButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge );
        } else {
            mIconToolbarButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize );
        }
    }

    private void initStringButton( Context context, int resource ) {
        View rootView = LayoutInflater.from( context ).inflate( R.layout.text_toolbar_button, this, true );
        ButterKnife.bind( this, rootView );

        mTextToolbarButton.setTypeface( Typeface
                .createFromAsset( context.getAssets(), "fonts/Roboto-Light.ttf" ) );
        setButtonValues( context, mTextToolbarButton, resource );
    }

    private void setButtonValues( Context context, TextView textIcon, int fontIconResource ) {
        textIcon.setText( context.getString( fontIconResource ) );
        textIcon.setTextColor( ThemeManager.get().getColor( R.string.K_NAVIGATION_BAR_ICON_COLOR ) );
    }

    public void setEnable( boolean enable ) {

        TextView textButton = getButtonText();

        // Alpha 1.0 against 0.5 fades the label or icon to half opacity when disabled; setEnabled
        // turns off the frame itself.
        if( enable ) {
            textButton.setAlpha( ENABLED_ALPHA );
            setEnabled( true );
        } else {
            textButton.setAlpha( DISABLED_ALPHA );
            setEnabled( false );
        }
    }

    public void setTextColor( int color ) {

        getButtonText().setTextColor( color );
    }

    private TextView getButtonText(){
        // Prefers the text view and falls back to the icon when the text view was not found in the
        // inflated layout.
        return mTextToolbarButton == null ? mIconToolbarButton : mTextToolbarButton;
    }
}
