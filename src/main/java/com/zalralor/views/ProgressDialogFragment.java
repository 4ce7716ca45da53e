package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalralor.app_57379.R;

public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getName();

    private String progressText;

    public ProgressDialogFragment() {
    }

    /**
     * Text passed here lives only in a field, not in arguments, so after recreation the default
     * loading text is shown instead.
     */
    public ProgressDialogFragment( String message ) {
        this.progressText = message;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        ProgressDialog dialog = new ProgressDialog( getActivity() );
        dialog.setMessage( progressText == null ? getString( R.string.loading ) : progressText );
        dialog.setIndeterminate( true );
        // Non-cancelable on both back press and outside touch; the caller must dismiss it. Set on
        // the fragment, which hands its own cancelable flag to the dialog once it is created.
        setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );
        return dialog;
    }
}
