/*
 * Fetches a GCM registration token on the IntentService worker thread, saves it in preferences
 * under gcm_token and passes it to ServerUtilities.register. A failure sets registered_gcm to
 * false. A local REGISTRATION_COMPLETE broadcast follows in both cases, so listeners must read the
 * preferences to learn the outcome.
 */
package com.zalralor.devpackage.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PreferenceManager.get().setString("gcm_token", token);
            L.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);

        } catch (Exception e) {
            L.d(TAG, "Failed to complete token refresh", e);
            PreferenceManager.get().setBoolean("registered_gcm", false);
        }

        Intent registrationComplete = new Intent(MoroGcmListenerService.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        ServerUtilities.register(this, token);
    }
}
