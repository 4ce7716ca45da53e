// Stand-in for Signal360's SignalUIClient: the hooks an app gives the Signal UI to brand its screens.
package com.signal360.sdk.ui;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.signal360.sdk.core.objects.SignalActivation;
import com.signal360.sdk.ui.activities.SignalContentNavigatorActivity;
import com.signal360.sdk.ui.activities.SignalContentWebViewActivity;

import org.json.JSONObject;

public interface SignalUIClient {

	View getContentNavigatorRowView(View convertView, ViewGroup parent, SignalActivation signalActivation);

	void decorateContentNavigatorActivity(SignalContentNavigatorActivity activity);

	JSONObject decorateCard(JSONObject cardJson);

	Boolean canActivateContent(SignalActivation signalActivation);

	Intent decorateNotificationIntent(Intent intent);

	Notification decorateNotification(Notification notification);

	void decorateContentWebViewActivity(SignalContentWebViewActivity activity);

	int getNotificationIconResourceId();

	Boolean canDeleteListCard(SignalActivation signalActivation);

	String willExpandSplashCard(SignalActivation signalActivation, String pHtml);

	void didCloseSplashCard(SignalActivation signalActivation, boolean haveCopy);
}
