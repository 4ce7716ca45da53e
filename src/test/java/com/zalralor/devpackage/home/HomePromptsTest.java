/*
 * Tests the chain of prompts the home screen runs: signal, offline batch download, push
 * registration and mailing list. Each task is built with the activity and the target handler. When
 * a task skips or hands on, it posts a message to the target, and the target's what is appended to
 * sent. So "[3, 3]" means two hand-ons with what 3. The first test lets HomeActivity drive the
 * whole chain. The others run one task at a time with preferences and config flipped between runs.
 * Prompts are dialog fragments found by tag. The server is started before each test, and the
 * config is reset after it.
 */
package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.signal360.sdk.core.Signal;
import com.zalralor.Launcher;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.gcm.RegistrationIntentService;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferenceManager prefs = PreferenceManager.get();
	/**
	 * Holds the what of every message the target receives, in arrival order.
	 */
	private final List<Integer> sent = new ArrayList<>();
	/**
	 * The handler is bound to the main looper, so messages land in sent only when the looper is
	 * idled. This is why tests call idle before checking sent.
	 */
	private final Handler target = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			sent.add(msg.what);
		}
	};
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;

	@Before
	public void start() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// Signal records its calls across tests, so the list is cleared before the home screen is
		// built, letting the "start" check see only this test's calls.
		Signal.get().getCalls().clear();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		ContentServer.stop();
		HomeStartTest.resetConfig();
	}

	@Test
	public void promptsFollowEachOtherAndRegisterForPush() throws Exception {
		// One real second lets the server answer, then five seconds of looper time run the posts
		// that show the first prompt.
		Launcher.run(1);
		idle(5000);

		AlertDialog signal = prompt("signal");
		TextView message = (TextView) signal.findViewById(android.R.id.message);
		SpannableString text = (SpannableString) message.getText();
		// The first clickable span in the message is the privacy link. Clicking it records a view
		// intent for the privacy URL.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
		assertEquals(Providers.MORO_PRIVACY_URL, shadowOf(app).getNextStartedActivity().getDataString());
		// Accepting stores accepted_signal, calls Signal's start and adds one view to the signal
		// container.
		answer(signal, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("accepted_signal"));
		assertTrue(Signal.get().getCalls().toString(), Signal.get().getCalls().contains("start"));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.signal360_container)).getChildCount());

		// Declining the batch prompt records that it was asked but leaves userAcceptedBatch false.
		answer(prompt("batch_prompt"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("userPromptedForBatchDownload"));
		assertFalse(prefs.getBoolean("userAcceptedBatch"));

		// The push task hands on once its prompt is answered: geofencing, then the mailing list follow.
		AlertDialog push = prompt("push_prompt");
		idle(1000);
		// While the push prompt is still open, the mailing list prompt must not appear, even a
		// second later.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("sign_up"));
		answer(push, DialogInterface.BUTTON_POSITIVE);
		idle(1000);
		AlertDialog mailing = prompt("sign_up");
		assertEquals(app.getString(R.string.mailing_list_header), shadowOf(mailing).getMessage().toString());

		// Reads the recorded service starts in order until it reaches the registration service.
		Intent service;
		do
			service = shadowOf(app).getNextStartedService();
		while (!service.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
		// Robolectric only records service starts, so the registration service is built and
		// started here by hand.
		Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
		// Registration finishes in the background, so this waits up to 50 times 100 ms, five
		// seconds, for registered_gcm.
		for (int i = 0; i < 50 && !prefs.getBoolean("registered_gcm"); i++)
			Thread.sleep(100);
		assertTrue(prefs.getBoolean("registered_gcm"));
		// The server must have stored the saved token with the value "57379".
		assertEquals("57379", ContentServer.registrations.get(prefs.getString("gcm_token")));

		answer(mailing, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MailingListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signalPromptSkipsWhenShownOrPausingAndLinksWhiteLabelPage() {
		// The whitelabel cert type switches the privacy link to the vendor page checked below.
		prefs.setString("certType", "whitelabel");
		new SignalTask(activity, target).execute();
		idle(0);
		AlertDialog signal = prompt("signal");
		TextView message = (TextView) signal.findViewById(android.R.id.message);
		SpannableString text = (SpannableString) message.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
		assertEquals("http://vendor.example/home/privacy", shadowOf(app).getNextStartedActivity().getDataString());
		answer(signal, DialogInterface.BUTTON_NEGATIVE);
		// The default passed is true, so this passes only if the key was stored as false, not
		// merely left absent.
		assertFalse(prefs.getBoolean("accepted_signal", true));
		assertEquals("[3]", sent.toString());

		new SignalTask(activity, target).execute();
		idle(0);
		// A second run after the prompt was shown hands on at once and opens no dialog.
		assertEquals("[3, 3]", sent.toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("signal"));

		// dismissed with back or a tap outside: the next task still runs
		prefs.setBoolean("signalPromptShown", false);
		new SignalTask(activity, target).execute();
		idle(0);
		prompt("signal").cancel();
		idle(0);
		// Cancelling the dialog still hands on, exactly as a button does.
		assertEquals("[3, 3, 3]", sent.toString());

		prefs.setBoolean("signalPromptShown", false);
		controller.pause();
		new SignalTask(activity, target).execute();
		idle(0);
		// With the activity paused, the task neither shows a prompt nor hands on, so sent stays
		// unchanged.
		assertEquals("[3, 3, 3]", sent.toString());
	}

	@Test
	public void batchPromptSkipsWhenOfflineFinishedRefusedOrOffAndRetriesOnStartWhenItCannotShow() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Each of the four runs checks its state during execute, because the state is changed back
		// right after it. The four skips show up together only at the idle below: no network,
		// download finished, already prompted, and offline mode "none".
		new BatchDownloadTask(activity, target).execute();
		shadowOf(cm).setActiveNetworkInfo(up);
		prefs.setBoolean("batchDownloadFinished", true);
		new BatchDownloadTask(activity, target).execute();
		prefs.setBoolean("batchDownloadFinished", false);
		prefs.setBoolean("userPromptedForBatchDownload", true);
		new BatchDownloadTask(activity, target).execute();
		prefs.setBoolean("userPromptedForBatchDownload", false);
		HomeStartTest.setConfig("offline_mode", "none");
		new BatchDownloadTask(activity, target).execute();
		idle(0);
		assertEquals("[3, 3, 3, 3]", sent.toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("batch_prompt"));

		HomeStartTest.setConfig("offline_mode", "sections");
		// With state saved and the activity stopped, the prompt cannot be shown, so the task waits
		// and sends nothing.
		controller.pause().saveInstanceState(new Bundle()).stop();
		BatchDownloadTask task = new BatchDownloadTask(activity, target);
		task.execute();
		idle(0);
		assertEquals("[3, 3, 3, 3]", sent.toString());
		task.start(); // as the home screen's onStart does
		idle(0);
		// Once started, the task sends what 4 instead of the usual 3.
		assertEquals("[3, 3, 3, 3, 4]", sent.toString());
	}

	@Test
	public void acceptedOfflineDownloadRunsWithoutAskingAndSetsItsFlag() throws Exception {
		prefs.setBoolean("userPromptedForBatchDownload", true);
		prefs.setBoolean("userAcceptedBatch", true);
		new BatchDownloadTask(activity, target).execute();
		// Polls up to ten real seconds for the download to set batchDownloadFinished.
		for (int i = 0; i < 10 && !prefs.getBoolean("batchDownloadFinished"); i++)
			Launcher.run(1);
		assertTrue(prefs.getBoolean("batchDownloadFinished"));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("batch_prompt"));
		// Asking is skipped, and the task hands on once.
		assertEquals("[3]", sent.toString());
	}

	@Test
	public void pushPromptSkipsWhenDeclinedConnectedOrRegisteredAndReRegistersOnceAfterUpgrade() {
		// Three skip cases in turn: push declined, Moro Connect on, already registered. Each hands
		// on without a prompt.
		prefs.setBoolean("declined_push", true);
		new PushNotificationsTask(activity, target).execute();
		prefs.setBoolean("declined_push", false);
		prefs.setBoolean("is_moro_connect", true);
		new PushNotificationsTask(activity, target).execute();
		prefs.setBoolean("is_moro_connect", false);
		prefs.setBoolean("registered_gcm", true);
		new PushNotificationsTask(activity, target).execute();
		idle(0);
		assertEquals("[3, 3, 3]", sent.toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("push_prompt"));

		// Already registered with the upgrade flag set: the flag is cleared and registration is
		// started once, again with no prompt.
		prefs.setBoolean("push_updated_33", true);
		new PushNotificationsTask(activity, target).execute();
		idle(0);
		assertEquals("[3, 3, 3, 3]", sent.toString());
		assertFalse(prefs.getBoolean("push_updated_33"));
		boolean registering = false;
		// Drains all recorded service starts and notes whether any was the registration service.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
			registering |= service.getComponent().getClassName().equals(RegistrationIntentService.class.getName());
		assertTrue(registering);

		// not registered: done once the prompt is answered
		prefs.setBoolean("registered_gcm", false);
		new PushNotificationsTask(activity, target).execute();
		idle(0);
		// Nothing is sent while the push prompt waits for an answer. The answer brings the count
		// to five.
		assertEquals(4, sent.size());
		answer(prompt("push_prompt"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, sent.size());

		controller.pause();
		new PushNotificationsTask(activity, target).execute();
		idle(0);
		assertEquals(5, sent.size());
	}

	@Test
	public void mailingListPromptSkipsWithoutSectionWhenShownOrOfflineAndShowsTheCustomMessage() throws Exception {
		// A custom_message in the config replaces the default mailing_list_header text.
		HomeStartTest.setConfig("custom_message", "Hear it first");
		new MailingListTask(activity, target).execute();
		idle(0);
		AlertDialog signUp = prompt("sign_up");
		assertEquals("Hear it first", shadowOf(signUp).getMessage().toString());
		answer(signUp, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[3]", sent.toString());

		// Since the prompt has already been shown, this run skips. The flag is then cleared so the
		// next two runs test going offline and having no sections.
		new MailingListTask(activity, target).execute();
		prefs.setBoolean("mailingListPromptShown", false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		new MailingListTask(activity, target).execute();
		shadowOf(cm).setActiveNetworkInfo(up);
		// This changes the loaded config singleton. The stop method's config reset undoes it.
		com.zalralor.config.ConfigManager.get().getSections().clear();
		new MailingListTask(activity, target).execute();
		idle(0);
		assertEquals("[3, 3, 3, 3]", sent.toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("sign_up"));
	}

	private AlertDialog prompt(String tag) {
		// Fails with the tag as its message when no fragment has that tag or its dialog is not
		// showing.
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, prompt);
		assertTrue(tag, prompt.getDialog().isShowing());
		return (AlertDialog) prompt.getDialog();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles 600 ms of looper time so that posts following the button, such as the next task,
		// run before the asserts.
		idle(600);
	}

	private static void idle(long ms) {
		// Advances the looper clock by ms and runs every post due by then. With 0, only posts
		// already due run.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
