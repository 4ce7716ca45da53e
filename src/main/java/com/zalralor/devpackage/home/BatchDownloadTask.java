/*
 * Decides, during home-screen startup, whether to start or offer an offline batch download, then
 * reports to the HomeActivity sequence handler. It acts only when the network is up, offline mode
 * is not none and the download has not finished, and only if the user was never asked or already
 * agreed. A user who agreed gets the download started silently; one never asked gets the
 * BatchPrompt dialog, whose buttons record the choice in preferences and report 3. If the dialog
 * cannot be shown, the task waits for the next start call.
 */
package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;

/**
 * Ordered startup step offering offline caching; it reports 3 to move on and 4 to be run again
 * once the home screen starts again.
 */
class BatchDownloadTask extends HomeTaskAbstract {

    /**
     * Set only when showing the prompt fails; start clears it and reports 4 once.
     */
    private boolean retryOnStart;

    BatchDownloadTask(BaseActivity activity, Handler target) {
        super(activity, target);
    }

    @Override
    public void execute() {
        String offlineMode = confMan.getValue(R.string.K_OFFLINE_MODE, "none");
        boolean cacheExists = !offlineMode.equals("none");
        boolean userAcceptedBatch = prefMan.getBoolean("userAcceptedBatch");
        boolean batchDownloadFinished = prefMan.getBoolean("batchDownloadFinished", false);
        boolean userPromptedForBatchDownload = prefMan.getBoolean("userPromptedForBatchDownload", false);

        // Example: network up, offline mode set and download unfinished, but the user was prompted
        // earlier and declined, gives (false || false) = false, so the task reports 3 without
        // asking again.
        if (Utils.isNetworkUp() && cacheExists && !batchDownloadFinished && (!userPromptedForBatchDownload || userAcceptedBatch)) {
            if (userPromptedForBatchDownload && userAcceptedBatch) {
                // Already accepted: download without asking, and let the next ordered task start.
                BatchDownloadManager.get().start(activity);
                finishTask(3);
            } else {
                try {
                    DialogFragment newFragment = new BatchPrompt().setTarget(target);
                    newFragment.show(activity.getSupportFragmentManager(), "batch_prompt");
                } catch (Exception e) {
                    // Showing the dialog can throw, for example when state is already saved; the
                    // task asks to be run again when the home screen starts again.
                    retryOnStart = true;
                }
            }
        } else
            finishTask(3);

    }

    @Override
    public void start() {
        if (retryOnStart) {
            retryOnStart = false;
            // HomeActivity answers 4 by running execute on the current ordered task again, which
            // retries the dialog.
            finishTask(4);
        }
    }

    @Override
    public void stop() {
    }

    private void finishTask(int msgWhat) {
        // Message.obtain ties the message to target, so sendToTarget delivers msgWhat to that
        // handler.
        Message msg = Message.obtain(target, msgWhat);
        msg.sendToTarget();
    }

    @SuppressWarnings("deprecation")
    public static class BatchPrompt extends HomeTaskPrompt {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.offline_caching)
                    .setMessage(R.string.offline_caching_question)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface pDialog, int whichButton) {
                                    // Both flags are set, so the next execute skips the dialog and
                                    // starts the download directly.
                                    prefMan.setBoolean("userAcceptedBatch", true);
                                    prefMan.setBoolean("userPromptedForBatchDownload", true);

                                    BatchDownloadManager.get().start(activity);
                                    finishTask(3);

                                }
                            })
                    .setNegativeButton(R.string.no_thanks,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface pDialog, int whichButton) {
                                    // Declining also sets the prompted flag, so later runs fail
                                    // the outer check and never ask again.
                                    prefMan.setBoolean("userAcceptedBatch", false);
                                    prefMan.setBoolean("userPromptedForBatchDownload", true);
                                    pDialog.dismiss();
                                    finishTask(3);
                                }
                            }).create();
        }
    }
}
