/*
 * Tests the push message path without any content server. deliver builds the intent the listener
 * service receives and runs one start command on a freshly created service. The first test checks
 * the single notification left after two deliveries, and what its tap intent carries. The second
 * test feeds HomeActivity a tap intent, on first create and again through newIntent, and expects
 * the popup screen each time. It also expects no popup for an intent that lacks queueId.
 */
package com.zalralor.devpackage.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a message to the listener service as the GCM stand-in does. */
	private void deliver(String message, String queueId) {
		// The service reads the queue id under "queue_id", while the tap intent and the popup
		// carry it as "queueId".
		Intent data = new Intent(app, MoroGcmListenerService.class).putExtra("from", "sender").putExtra("message", message)
				.putExtra("title", "News").putExtra("action", "moro://x").putExtra("queue_id", queueId);
		// Each call builds and creates a new service instance, then runs one start command.
		Robolectric.buildService(MoroGcmListenerService.class, data).create().startCommand(0, 1);
	}

	@Test
	public void deliveredMessageReplacesTheNotificationAndOpensHome() {
		deliver("first", "q1");
		deliver("Doors open at 8", "q2");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Two deliveries leave only one notification, so the second one replaced the first instead
		// of adding to it.
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		// The notification heading is built from push_notification_from and the app name, not from
		// the message title "News".
		String heading = app.getString(R.string.push_notification_from, app.getString(R.string.app_name));
		assertEquals(heading, shadowOf(n).getContentTitle().toString());
		assertEquals(heading, n.tickerText.toString());
		assertEquals("Doors open at 8", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.notification_icon, n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertNotNull(n.getLargeIcon()); // scaled by the app, then shrunk to the platform's size

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		// Equality here means the tap intent carries exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());
		assertEquals("Doors open at 8", tap.getStringExtra("message"));
		assertEquals("News", tap.getStringExtra("title"));
		assertEquals("moro://x", tap.getStringExtra("action"));
		assertEquals("q2", tap.getStringExtra("queueId"));
		// The expected id is the String hashCode of that literal, so any change to the id the
		// service puts in must keep this value.
		assertEquals("MoroGcmListenerService".hashCode(), tap.getIntExtra("id", 0));
	}

	@Test
	public void homeOpensThePopupForAPushTapOnly() {
		Intent plain = new Intent(app, HomeActivity.class).putExtra("message", "Doors open at 8")
				.putExtra("title", "News").putExtra("action", "moro://x").putExtra("id", 7);
		// The copy constructor keeps every extra of plain, so tap differs from it only by queueId.
		Intent tap = new Intent(plain).putExtra("queueId", "q2");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, tap).setup();
		assertPopup(shadowOf(app).getNextStartedActivity());

		// A running home screen must open the popup again when a tap intent arrives through
		// newIntent.
		home.newIntent(new Intent(tap));
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertPopup(popup);
		// The popup, built from the recorded intent, must show the message in plain_text and the
		// title in the toolbar.
		NotificationServicePopupActivity shown = Robolectric.buildActivity(NotificationServicePopupActivity.class, popup).setup().get();
		assertEquals("Doors open at 8", ((TextView) shown.findViewById(R.id.plain_text)).getText().toString());
		assertEquals("News", ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());

		home.newIntent(plain);
		Robolectric.buildActivity(HomeActivity.class, plain).setup();
		// Drains every recorded start, from both the newIntent and the fresh create of plain, and
		// fails if any of them is the popup.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
			assertTrue(next.toString(), !NotificationServicePopupActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	/**
	 * The popup must carry all extras of the tap intent, including the int id 7 set on plain.
	 */
	private static void assertPopup(Intent popup) {
		assertEquals(NotificationServicePopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Doors open at 8", popup.getStringExtra("message"));
		assertEquals("News", popup.getStringExtra("title"));
		assertEquals("moro://x", popup.getStringExtra("action"));
		assertEquals("q2", popup.getStringExtra("queueId"));
		assertEquals(7, popup.getIntExtra("id", 0));
	}
}
