/*
 * Turns each incoming GCM push into a single system notification. The message, title, action and
 * queue id are read from the data bundle. The message becomes the notification text, while all
 * four travel as extras on the intent that opens HomeActivity when the notification is tapped. Any
 * exception while building or posting is logged and that push is dropped.
 */
package com.zalralor.devpackage.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Versions;

public class MoroGcmListenerService extends GcmListenerService {

    private static final String TAG = "MoroGcmListenerService";

    /**
     * Action name of the local broadcast that RegistrationIntentService sends when a token request
     * ends.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {

            String message = data.getString("message");
            String title = data.getString("title");
            String action = data.getString("action");
            String queueId = data.getString("queue_id");

            String appName = getString(R.string.app_name);

            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(getApplication());

            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setAutoCancel(true);
            
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            // The large icon is added only when App.get() returns an instance; otherwise the
            // notification carries just the small icon.
            if (App.get() != null) {
                int notificationIconWidth = (int) (getResources().getDimension(android.R.dimen.notification_large_icon_width));
                mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(R.drawable.icon, notificationIconWidth));
            }

            // The title line is the app name put into push_notification_from; the push's own title
            // is not shown and is only passed on as an extra.
            CharSequence notificationText = String.format(getString(R.string.push_notification_from), appName);
            mBuilder.setTicker(notificationText);

            mBuilder.setContentTitle(notificationText);

            mBuilder.setContentText(message);

            Intent noteIntent = new Intent(this, HomeActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings a running HomeActivity to the front, so it receives
            // these extras in onNewIntent instead of a second copy being created.
            noteIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noteIntent.putExtra("message", message);
            noteIntent.putExtra("title", title);
            noteIntent.putExtra("action", action);
            // HomeActivity opens the notification popup only when this queueId extra is non-null.
            noteIntent.putExtra("queueId", queueId);
            noteIntent.putExtra("id", TAG.hashCode());

            PendingIntent contentIntent;
            // The request code is always 0, so every push reuses the same PendingIntent slot;
            // UPDATE_CURRENT or CANCEL_CURRENT makes the newest extras the ones delivered.
            if (Versions.preKitKat())
                contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            else
                contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(contentIntent);

            NotificationManager notificationMan = (NotificationManager) (this.getSystemService(NOTIFICATION_SERVICE));
            // The id is the fixed hash of TAG, so a new push replaces the notification already
            // shown instead of adding another.
            notificationMan.notify(TAG.hashCode(), mBuilder.build());

        } catch (Exception e) {
            L.e(TAG, "", e);
        }
    }
}
