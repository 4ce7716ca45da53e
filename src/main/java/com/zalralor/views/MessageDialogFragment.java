/*
 * Shows an alert dialog with an optional title, message and up to two buttons, and reports the
 * chosen outcome as an EventResult on an RxJava stream. A caller builds it with newInstance, which
 * stores every value in the argument bundle, subscribes through getResults, then shows it;
 * onCreateDialog reads the bundle back to build the dialog. The positive button publishes its own
 * id, the negative button and any cancel both publish the negative id, and an id of -1 means
 * publish nothing.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MessageDialogFragment extends DialogFragment {
	private static final String LOG = MessageDialogFragment.class.getSimpleName();

	private static final String TITLE_KEY				= "TITLE_KEY";
	private static final String MESSAGE_KEY 			= "MESSAGE_KEY";
	private static final String POSITIVE_BTN_NAME_KEY	= "POSITIVE_BTN_NAME_KEY";
	private static final String POSITIVE_RESULT_ID_KEY	= "POSITIVE_RESULT_ID_KEY";
	private static final String NEGATIVE_BTN_NAME_KEY   = "NEGATIVE_BTN_NAME_KEY";
	private static final String NEGATIVE_RESULT_ID_KEY  = "NEGATIVE_RESULT_ID_KEY";

	/**
	 * Hot stream shared by both button listeners and onCancel; a subscriber only sees results
	 * emitted after it subscribes.
	 */
	private PublishSubject<EventResult>	mSubject	= PublishSubject.create();

	public static MessageDialogFragment newInstance( CharSequence title,
													 CharSequence message,
													 CharSequence positiveBtnName,
													 int positiveResultId,
													 CharSequence negativeBtnName,
													 int negativeResultId ) {

		MessageDialogFragment dialogFragment = new MessageDialogFragment();

		// Keeping the values in the arguments bundle lets onCreateDialog and the click listeners
		// read them later through getArguments.
		Bundle args = new Bundle();
		args.putCharSequence( TITLE_KEY, title );
		args.putCharSequence( MESSAGE_KEY, message );
		args.putCharSequence( POSITIVE_BTN_NAME_KEY, positiveBtnName );
		args.putInt( POSITIVE_RESULT_ID_KEY, positiveResultId );
		args.putCharSequence( NEGATIVE_BTN_NAME_KEY, negativeBtnName );
		args.putInt( NEGATIVE_RESULT_ID_KEY, negativeResultId );
		dialogFragment.setArguments( args );

		return dialogFragment;
	}

	/**
	 * The ids that the buttons and cancelling publish.
	 */
	public Observable<EventResult> getResults() {
		return mSubject.asObservable();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
        ((App) (getActivity()).getApplication()).getComponent().inject( MessageDialogFragment.this );
	}

	@NonNull
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {

		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

		CharSequence title = getArguments().getCharSequence( TITLE_KEY );
		// A null or empty value leaves that part out; the same test on a button name drops the
		// button, so passing null for negativeBtnName gives a one-button dialog.
		if( !TextUtils.isEmpty( title ) ) {
			builder.setTitle( title );
		}

		CharSequence message = getArguments().getCharSequence( MESSAGE_KEY );
		if( !TextUtils.isEmpty( message ) ) {
			builder.setMessage( message );
		}

		CharSequence positiveBtnName = getArguments().getCharSequence( POSITIVE_BTN_NAME_KEY );
		if( !TextUtils.isEmpty( positiveBtnName ) ) {
			builder.setPositiveButton( positiveBtnName, (dialog, which) -> {
				// -1 is both the default for a missing key and the caller's way to say the button
				// reports nothing; for example, positiveResultId -1 gives a button that only
				// dismisses.
				int id = getArguments().getInt( POSITIVE_RESULT_ID_KEY, -1 );
				if( id != -1 ) {
					mSubject.onNext( new EventResult( id ) );
				}
			} );
		}

		CharSequence negativeBtnName = getArguments().getCharSequence( NEGATIVE_BTN_NAME_KEY );
		if( !TextUtils.isEmpty( negativeBtnName ) ) {
			builder.setNegativeButton( negativeBtnName, ( dialog, which) ->  {
				int id = getArguments().getInt( NEGATIVE_RESULT_ID_KEY, -1 );
				if( id != -1 ) {
					mSubject.onNext( new EventResult( id ) );
				}
			} );
		}

		return builder.create();
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		// Back press or an outside touch reports the negative id, so subscribers cannot tell a
		// cancel from the negative button.
		int id = getArguments().getInt( NEGATIVE_RESULT_ID_KEY, -1 );
		if( id != -1 ) {
			mSubject.onNext( new EventResult( id ) );
		}
	}

}
