/*
 * Runs the home screen and drives its startup work through two groups of IHomeTask objects. On the
 * first onStart it posts startTasks, which builds and executes four always-running tasks. Five
 * seconds later the ordered tasks start one at a time, driven by messages to a private handler.
 * Every lifecycle callback is forwarded to both groups, so tasks created later receive only the
 * calls that come after. It also passes notification extras on to a popup activity and keeps a
 * headset-plug receiver registered for its lifetime.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalralor.devpackage.AudioStateBroadcastReceiver;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.views.ProgressDialogFragment;
import com.signal360.sdk.core.Signal;
import com.signal360.sdk.ui.SignalUI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class HomeActivity extends BaseActivity {

    static final String TAG = HomeActivity.class.getName();

    /**
     * Keyed by each task's TAG and kept in insertion order, so lifecycle calls reach the tasks in
     * the order startTasks added them.
     */
    private Map<String, IHomeTask> runningTasks = new LinkedHashMap<>();
    /**
     * Empty until startOrderedTasks runs; the sequence handler indexes into it, so list order is
     * run order.
     */
    private List<IHomeTask> orderedTasks = new ArrayList<>();

    private boolean resourcesRetrieved;
    private boolean started;
    /**
     * Set when the progress dialog could not be dismissed at once; the next onStart completes the
     * dismissal.
     */
    private boolean dismissDialog;

    /**
     * Flag to indicate if a UI Activity can be started or perform other UI Actions.
     */
    private boolean availableUiActions = true;
    private ProgressDialogFragment progress;

    private AudioStateBroadcastReceiver audioStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts this screen while it is not the root of its task, this instance
        // finishes at once and the existing task is left as it was.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        // The intent from a notification tap carries queueId; when it is present, the extras are
        // passed on to the popup activity.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable("queueId") != null) {

            Intent intent = new Intent(this, NotificationServicePopupActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }

        GATrackingHelper.trackScreen(GAScreen.HOME);

        audioStateReceiver = new AudioStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy, so the receiver lives as long as this activity.
        registerReceiver(audioStateReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null
        && intent.getExtras().getSerializable("queueId") != null){

            Intent notificationIntent = new Intent(this, NotificationServicePopupActivity.class);
            notificationIntent.putExtras(intent.getExtras());
            startActivity(notificationIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        availableUiActions = true;

        // Completes a dismissal that startOrderedTasks deferred while the activity was stopped.
        if(progress != null && progress.isAdded() && dismissDialog){
            progress.dismiss();
            dismissDialog = false;
        }

        // started limits the setup to the first onStart; the progress dialog is shown only while
        // homePhotosRetrieved is false.
        if (!started) {
            int delay = 0;
            resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");

            if (!resourcesRetrieved) {
                progress = new ProgressDialogFragment();
                progress.show(getSupportFragmentManager(), "progress");
            }

            // Even with delay 0, the tasks start only after onStart returns, since the runnable
            // waits its turn on the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTasks();
                }
            }, delay);

            started = true;
        }

        // On the first onStart both collections are still empty, because startTasks has only been
        // posted.
        for (IHomeTask task : runningTasks.values())
            task.start();

        for (IHomeTask task : orderedTasks)
            task.start();

        // Signal360 is initialized and started on every onStart while it is enabled in config and
        // accepted_signal is set.
        if (confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
            Signal.get().initialize(this, this, confMan.getSignal360ApiKey());
            SignalUI.get().initialize(this, this, R.class);
            Signal.get().start();
            Signal.get().requestPermissions(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        for (IHomeTask task : runningTasks.values())
            task.resume();

        for (IHomeTask task : orderedTasks)
            task.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (IHomeTask task : runningTasks.values())
            task.pause();

        for (IHomeTask task : orderedTasks)
            task.pause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        for (IHomeTask task : runningTasks.values())
            task.stop();

        for (IHomeTask task : orderedTasks)
            task.stop();

        availableUiActions = false;
    }

    @Override
    protected void onDestroy() {
        // the receiver is not registered when onCreate finished early
        if (audioStateReceiver != null)
            unregisterReceiver(audioStateReceiver);

        for (IHomeTask task : runningTasks.values())
            task.destroy();

        for (IHomeTask task : orderedTasks)
            task.destroy();

        super.onDestroy();
    }

    /**
     * Exposes the base class's isPaused flag to other classes in this package.
     */
    protected boolean isPausing() {
        return isPaused;
    }

    private void startTasks() {
        // Tasks execute in insertion order: user interface, media player, location, cleanup.
        runningTasks.clear();
        runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));
        runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
        runningTasks.put(UserLocationTask.TAG, new UserLocationTask(this));
        runningTasks.put(CleanupTask.TAG, new CleanupTask(this));

        for (IHomeTask task : runningTasks.values())
            task.execute();

        // The ordered tasks begin 5000 ms after the running tasks have been executed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startOrderedTasks();
            }
        }, 5000);


        if (!resourcesRetrieved)
            setHomeResourcesRetrieved();
    }

    private void startOrderedTasks() {
        // what 3: current task finished, run the next one; what 4: retry the current task
        Handler taskHandler = new Handler() {
            // Index of the ordered task now running; it lives in the handler, so every message
            // sees the same counter.
            int startupTaskIdx = 0;

            @Override
            public void handleMessage(Message msg) {
                // Example with Signal360 disabled: four tasks, with index 0 run at once. Each 3
                // moves on, so after the fourth 3 the index is 4, no longer below the size, and
                // nothing more runs.
                if (msg.what == 3) {
                    startupTaskIdx++;
                    if (startupTaskIdx < orderedTasks.size()) {
                        final IHomeTask next = orderedTasks.get(startupTaskIdx);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                next.execute();
                            }
                        }, 500);
                    }
                } else if (msg.what == 4) {
                    // A 4 re-executes the current task without moving the index, as
                    // BatchDownloadTask requests after a failed dialog.
                    orderedTasks.get(startupTaskIdx).execute();
                } else {
                    // Any other what value marks the activity initialized.
                    initialized = true;
                }
            }
        };

        // SignalTask is added, and runs first, only when Signal360 is enabled.
        if (confMan.isSignal360Enabled())
            orderedTasks.add(new SignalTask(this, taskHandler));
        orderedTasks.add(new BatchDownloadTask(this, taskHandler));
        orderedTasks.add(new PushNotificationsTask(this, taskHandler));
        orderedTasks.add(new GeoFencingTask(this, taskHandler));
        orderedTasks.add(new MailingListTask(this, taskHandler));


        // Dismisses the dialog only while UI actions are allowed and the activity is not
        // finishing; otherwise dismissDialog hands the job to the next onStart.
        if (availableUiActions && !isFinishing() && progress != null)
            progress.dismiss();
        else
            dismissDialog = true;

        // The first task runs at once; each later one waits for the previous task's 3.
        orderedTasks.get(0).execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request code 221, VenuesActivity opens with type foursquare only if
            // isLoggedInFoursquare is now set.
            case 221:
                if (prefMan.getBoolean("isLoggedInFoursquare")) {
                    Intent intent = new Intent(App.get(), VenuesActivity.class);
                    intent.putExtra("type", "foursquare");
                    startActivity(intent);
                }
                break;
        }
    }

    private void setHomeResourcesRetrieved() {
        // The flag is written 15000 ms later, so the progress dialog shows again if the app is
        // started anew before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prefMan.setBoolean("homePhotosRetrieved", true);
            }
        }, 15000);
    }

    @Override
    public void onBackPressed() {
        // With is_moro_connect set, back finishes this activity directly instead of using the
        // default back handling.
        if (prefMan.getBoolean("is_moro_connect", false))
            finish();
        else
            super.onBackPressed();
    }

}
