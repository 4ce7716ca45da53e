/*
 * Fills this layout with a share panel: a header, a centred description and a themed button whose
 * clicks go to the listener given to init. The string resource ids default to the share-app texts;
 * setDescription and setButtonText change them, but only take effect if called before init, which
 * reads the fields once while building the views. The title has no setter, so it always shows the
 * default.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_57379.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

public class ShareSection extends RelativeLayout {
    public static final String TAG = ShareSection.class.getName();

    private int title = R.string.share_app;
    private int description = R.string.share_app_desc;
    private int buttonText = R.string.share_app_button_text;

    public ShareSection( Context context ) {
        super( context );
    }

    public ShareSection( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public ShareSection( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public void setDescription( int description ) {
        this.description = description;
    }

    public void setButtonText( int buttonText ) {
        this.buttonText = buttonText;
    }

    public void init( View.OnClickListener shareRunnable ) {
        final Context context = App.get();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The panel is inflated with the application context from App.get rather than this view's
        // context, with no parent, and is then added as a child below.
        final RelativeLayout rl = (RelativeLayout) inflater.inflate( R.layout.share_app_section, null, false );

        final HeaderTextView shareApp = (HeaderTextView) rl.findViewById( R.id.share_app_header );
        shareApp.setText( context.getString( title ) );

        final TextView shareAppTxt = (TextView) rl.findViewById( R.id.share_app_txt );
        ViewBuilder.bodyText( shareAppTxt, context.getString( description ) );
        shareAppTxt.setGravity( Gravity.CENTER_HORIZONTAL );
        shareAppTxt.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR ) );

        final Button shareBtn = (Button) rl.findViewById( R.id.share_app_button );
        ViewBuilder.buttonStyle( shareBtn, true );
        shareBtn.setText( context.getString( buttonText) );
        shareBtn.setOnClickListener( shareRunnable );

        // Each call to init inflates and adds another full panel.
        this.addView(rl);
    }
}
