/*
 * Decides whether to show a one-time mailing-list sign-up dialog and reports completion to the
 * target handler as message code 3. While the home activity is pausing it does nothing and sends
 * nothing. If there is no "FeedbackViewController" section, the prompt was already shown, or the
 * network is down, it reports at once. Otherwise the dialog is shown and the report is left to its
 * buttons.
 */
package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;

class MailingListTask extends HomeTaskAbstract {

	MailingListTask(BaseActivity activity, Handler target){
		super(activity, target);		
	}

	@Override
	public void execute() {
		boolean isPausing = ((HomeActivity)activity).isPausing();
		
		if(!isPausing){
			boolean hasMailingList = confMan.hasSection("FeedbackViewController");
			boolean alreadyShown = prefMan.getBoolean("mailingListPromptShown");
			boolean isNetworkUp = Utils.isNetworkUp();
			
			if(!hasMailingList || alreadyShown || !isNetworkUp){
				finishTask(3);
			} else if(!activity.isFinishing()) {
				SignUpPrompt signupPrompt = new SignUpPrompt();				
				signupPrompt.setTarget(target);
				signupPrompt.show(activity.getSupportFragmentManager(), "sign_up");
			}
		}	
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {

	}

	public static class SignUpPrompt extends HomeTaskPrompt {

	   @Override
	   public Dialog onCreateDialog(Bundle savedInstanceState) {
		   // The flag is set when the dialog is built, so the prompt counts as shown even if the
		   // user leaves without answering.
		   prefMan.setBoolean("mailingListPromptShown", true);		   
		   String msg = getString(R.string.mailing_list_header);
		   String cmsg = confMan.getValue(R.string.K_CUSTOM_MESSAGE);
		   // A non-empty configured custom message replaces the default header text.
		   if(!Utils.isEmpty(cmsg)){
			   msg = cmsg;
		   }
		   return new AlertDialog.Builder(activity)
				   .setIcon(R.drawable.icon)
				   .setTitle(R.string.mailing_list)
				   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The positive choice opens the mailing-list screen; this listener
							// sends no completion message.
							Intent intent = new Intent(App.get(), MailingListActivity.class);
							startActivity(intent);
						}
						})
				   .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismiss();
							finishTask(3);
						}
					})
						
				   .setMessage(msg)
				   .create();
	   }
	 }
	
	/**
	 * Takes a pooled Message whose what is the given code and delivers it to the handler passed in
	 * the constructor.
	 */
	private void finishTask(int message) {
		Message msg = Message.obtain(this.target, message);
		msg.sendToTarget();
	}
	
}
