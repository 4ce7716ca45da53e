/*
 * Asks once for consent to the Signal360 microphone feature and reports completion to the target
 * handler as message code 3. Nothing happens while the home activity is pausing. Once the prompt
 * has been shown, later runs report at once. The dialog stores the user's answer in
 * "accepted_signal" and, on acceptance, starts the SDK and adds the signal360 button to the home
 * screen.
 */
package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.constants.Providers;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.signal360.sdk.core.Signal;
import com.signal360.sdk.ui.SignalUI;

public class SignalTask extends HomeTaskAbstract {
	final static String TAG = PushNotificationsTask.class.getName();
	
	SignalTask(BaseActivity activity, Handler target){
		super(activity, target);		
	}

	@Override
	public void execute() {
		boolean isPausing = ((HomeActivity)activity).isPausing();
		
		if(!isPausing){
			boolean promptAlreadyShown = prefMan.getBoolean("signalPromptShown");
			if(!promptAlreadyShown){
				// A finishing activity gets no prompt and no completion message.
				if(!activity.isFinishing()){
					SignalPrompt signalPrompt = new SignalPrompt();				
					signalPrompt.setTarget(target);
					signalPrompt.show(activity.getSupportFragmentManager(), "signal");
				}				
			} else {
				finishTask(3);
			}
		}
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {

	}

	public static class SignalPrompt extends HomeTaskPrompt {

		@Override
		public void onStart() {
		    super.onStart();    // Always call the superclass method first
		    
		    // The message view exists only once the dialog is up, so the movement method is set
		    // here. Without it, the clickable privacy span would not react to taps.
		    TextView message = (TextView)getDialog().findViewById(android.R.id.message);
		    message.setMovementMethod(LinkMovementMethod.getInstance());
		}

	  @Override
	   public Dialog onCreateDialog(final Bundle savedInstanceState) {
		  final String privacyText = getString(R.string.privacy_link);
		  final String message = String.format(getString(R.string.signal_message), confMan.getAppName(), privacyText);
		  
		  final SpannableString s = new SpannableString(message);
		  ClickableSpan clickablePrivacyLink = new ClickableSpan() {
			@Override
		    public void onClick(View widget) {
		    	String certType = prefMan.getString("certType");
		    	// A "whitelabel" certType selects the vendor privacy page; any other value,
		    	// including none, uses the Providers constant.
		    	String url = "whitelabel".equals(certType) ? "http://vendor.example/home/privacy" : Providers.MORO_PRIVACY_URL;
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
		    }
		  };
		  // The span covers the first occurrence of privacyText in the formatted message. For
		  // example, a 7-character privacyText found at index 30 spans 30 to 37, end exclusive.
		  s.setSpan(clickablePrivacyLink, message.indexOf(privacyText), 
				  message.indexOf(privacyText)+privacyText.length(), 
				  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		  
		  // Marked as shown when the dialog is built, so execute will not prompt again even if the
		  // dialog is left unanswered.
		  prefMan.setBoolean("signalPromptShown", true);
		  
		  return new AlertDialog.Builder(activity)
				   .setIcon(R.drawable.icon)
				   .setTitle(R.string.microphone)
				   .setMessage(s)
				   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {													
						public void onClick(DialogInterface dialog, int whichButton) {
							prefMan.setBoolean("accepted_signal", true);
							
							if (confMan.isSignal360Enabled()) {
								// The SDK is initialised, then its UI, then started, and only then
								// asked for permissions.
								Signal.get().initialize(activity, activity, confMan.getSignal360ApiKey());
								SignalUI.get().initialize(activity, activity, R.class);
								Signal.get().start();
								Signal.get().requestPermissions(activity);
							}
							// This mirrors the startup check in HomeUserInterfaceTask, which adds
							// the button only after consent, so the button appears right away
							// without a restart.
							ViewGroup signal360IconLayout = (ViewGroup) activity.findViewById(R.id.signal360_container);
							if(confMan.isSignal360Enabled()){
								signal360IconLayout.addView(activity.getLayoutInflater().inflate(R.layout.signal360_button_layout, signal360IconLayout, false));
							}
							
							signal360IconLayout.setVisibility(!confMan.isSignal360Enabled() ? View.GONE : View.VISIBLE);
							
							finishTask(3);
						}
						})
				   .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// A stored false keeps the signal360 container hidden on later home
							// screens.
							prefMan.setBoolean("accepted_signal", false);
							dismiss();
							finishTask(3);
						}
					})
				   .create();
	   }
	 }
	
	/**
	 * Delivers the given code to the handler passed in the constructor, using a pooled Message.
	 */
	private void finishTask(int message) {
		Message msg = Message.obtain(this.target, message);
		msg.sendToTarget();
	}
}
