/*
 * Decides whether to ask the user about push notifications and reports completion to the target
 * handler as message code 3. Nothing happens while the home activity is pausing. If the user has
 * declined before, or isMoroConnect is set, it reports at once. A pending "push_updated_33" flag
 * triggers a silent re-registration instead of a prompt. An unregistered user gets
 * PushNotificationsPrompt, whose buttons store the choice and send the report.
 */
package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.GooglePlayServicesHelper;

class PushNotificationsTask extends HomeTaskAbstract {
	final static String TAG = PushNotificationsTask.class.getName();
	
	PushNotificationsTask(BaseActivity activity, Handler target){
		super(activity, target);		
	}

	@Override
	public void execute() {	
		boolean isPausing = ((HomeActivity)activity).isPausing();
		
		if(!isPausing){
			// A missing preference counts as not declined.
			boolean declined = prefMan.getBoolean("declined_push" , false);
			if(!declined && !isMoroConnect){
				
				// When this flag is set, registration is redone without asking. The flag is then
				// removed, so this path runs once per setting.
				boolean recentlyUpgraded = prefMan.getBoolean("push_updated_33");
				if(!recentlyUpgraded){ 
					boolean registered = prefMan.getBoolean("registered_gcm");
					
					// A finishing activity skips the prompt and falls through to report completion
					// directly.
					if(!registered && !activity.isFinishing()){
						PushNotificationsPrompt push = new PushNotificationsPrompt();				
						push.setTarget(target);
						push.show(activity.getSupportFragmentManager(), "push_prompt");
						// The prompt's answer reports completion.
						return;
					}
				} else {					
					GooglePlayServicesHelper.registerGCMUser(activity);
					prefMan.remove("push_updated_33");
					finishTask(3);
					return;
				}
			}
			
			
			// Sent whenever not pausing, unless a branch above has reported or a prompt will.
			finishTask(3);
		}
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {

	}

	public static class PushNotificationsPrompt extends HomeTaskPrompt {

	   @Override
	   public Dialog onCreateDialog(Bundle savedInstanceState) {		   
		   return new AlertDialog.Builder(activity)
				   .setIcon(R.drawable.icon)
				   .setTitle(R.string.push_settings)
				   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {												
							// Accepting clears any earlier decline before registering.
							prefMan.setBoolean("declined_push", false);
							
							GooglePlayServicesHelper.registerGCMUser(activity);
							finishTask(3);
						}
						})
				   .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Storing the decline makes later calls to execute skip the prompt and
							// report at once.
							prefMan.setBoolean("declined_push", true);
							dismiss();
							finishTask(3);
						}
					})
				   .setMessage(String.format(getString(R.string.push_message), confMan.getAppName()))
				   .create();
	   }
	 }
	
	private void finishTask(int message) {
		Message msg = Message.obtain(this.target, message);
		msg.sendToTarget();
	}
}
