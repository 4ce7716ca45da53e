/*
 * Tests TwitterHelper's static login, followers, logout and share calls against the local
 * ContentServer, with TwitterAuthClient's static account preset to user 42. TwitterActivity
 * records the name of each callback in the order it arrives, and await waits for a name to show up
 * and then checks that it is the latest one. The server answers on other threads, so waitFor
 * alternates idling the main looper with real sleeps. Each test starts with the server running,
 * its accounts cleared and no active Twitter session; tearDown stops the server and clears the
 * preset account.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {

	/** A screen that uses TwitterHelper: it records what the helper calls back. */
	public static class TwitterActivity extends Activity implements TwitterHelper.TwitterLoginInterface,
			TwitterHelper.TwitterLogoutInterface, TwitterHelper.TwitterGetFollowersInterface {
		/**
		 * The callback names in the order they arrived; await reads the last one.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * The rows from the latest successful followers call.
		 */
		ArrayList<DataRow> followers;

		public void onTwitterLoginSuccess() { calls.add("login"); }
		public void onTwitterLoginFailure() { calls.add("login failed"); }
		public void onTwitterLogoutSuccess() { calls.add("logout"); }
		public void onTwitterLogoutFailure() { calls.add("logout failed"); }
		public void onTwitterGetFollowersSuccess(ArrayList<DataRow> f) { followers = f; calls.add("followers"); }
		public void onTwitterGetFollowersFailure() { calls.add("followers failed"); }
	}

	private TwitterActivity activity;

	@Before
	public void setUp() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		ContentServer.accounts.clear();
		// The account the login flow returns. tearDown sets it back to null so it does not carry
		// over into other tests.
		TwitterAuthClient.account = new User(42, "fan", "http://example.org/fan.png");
		// Without this, a session left by an earlier test would already count as logged in.
		Twitter.getSessionManager().clearActiveSession();
		activity = Robolectric.buildActivity(TwitterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		TwitterAuthClient.account = null;
	}

	private static boolean loggedIn() {
		return PreferenceManager.get().getBoolean("isLoggedInTwitter");
	}

	/** Idles the main looper until the condition holds (the server answers on real threads), 10 s at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. Running out of rounds does not fail anything;
		// the caller's assertion does.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private void await(String call) throws InterruptedException {
		waitFor(() -> activity.calls.contains(call));
		// contains may match an earlier callback of the same name, so this also checks that the
		// awaited call is the latest.
		assertEquals(call, activity.calls.get(activity.calls.size() - 1));
	}

	@Test
	public void loginFollowersAndLogout() throws Exception {
		TwitterHelper.loginTwitter(activity);
		await("login");
		assertTrue(loggedIn());
		// A successful login stores the account's id, name and image in the server profile.
		assertEquals("42", ContentServer.profile.get("twitter_id"));
		assertEquals("fan", ContentServer.profile.get("twitter_name"));
		assertEquals("http://example.org/fan.png", ContentServer.profile.get("twitter_image"));

		// Adds one follower to user 42, so the list that comes back has exactly one row.
		ContentServer.addFollower(42, "7", "Ann", "http://example.org/ann.png");
		TwitterHelper.getTwitterFollowers(activity);
		await("followers");
		DataRow ann = activity.followers.get(0);
		assertEquals(1, activity.followers.size());
		assertEquals("7 Ann http://example.org/ann.png", ann.getValue("id") + " " + ann.getValue("name") + " " + ann.getValue("profile_image_url"));

		CookieManager.getInstance().setCookie("http://twitter.example", "s=1");
		TwitterHelper.logoutTwitter(activity);
		// The session and the web cookies are cleared at once, before the server's logout answer
		// arrives.
		assertNull(Twitter.getSessionManager().getActiveSession());
		assertFalse(CookieManager.getInstance().hasCookies());
		await("logout");
		assertFalse(loggedIn());
		// The server keeps the "twitter" account entry after logout.
		assertTrue(ContentServer.accounts.containsKey("twitter"));
	}

	@Test
	public void failuresWhenTheServerOrSessionIsGone() throws Exception {
		TwitterHelper.loginTwitter(activity);
		await("login");
		ContentServer.stop();
		TwitterHelper.getTwitterFollowers(activity);
		await("followers failed");
		TwitterHelper.loginTwitter(activity);
		await("login failed");
		TwitterHelper.logoutTwitter(activity);
		await("logout failed");
		// The flag stays set because the logout failed, even though logoutTwitter already dropped
		// the session.
		assertTrue(loggedIn());

		// without a session: the server logout, the flag cleared, session_over and the failure
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// Trace: the failed logout left no session but the flag still set. With the server back
		// up, this call fails at once without waiting, clears the flag, shows session_over and
		// sends a server logout, whose callback arrives later.
		TwitterHelper.getTwitterFollowers(activity);
		assertEquals("followers failed", activity.calls.get(activity.calls.size() - 1));
		assertFalse(loggedIn());
		assertEquals(activity.getString(R.string.session_over), ShadowToast.getTextOfLatestToast());
		await("logout");
	}

	@Test
	public void otherActivitiesGetToasts() throws Exception {
		// A plain Activity implements none of the callback interfaces, so the helper reports
		// results with toasts.
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterHelper.loginTwitter(plain);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(plain.getString(R.string.logged_in_msg), ShadowToast.getTextOfLatestToast());
		ContentServer.stop();
		TwitterHelper.loginTwitter(plain);
		// Waits for the second toast, since the first one, the login message, is still the latest
		// until the failure toast is shown.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(plain.getString(R.string.logging_failed), ShadowToast.getTextOfLatestToast());
	}

	private Intent tweet(String text, String title, Bitmap img, String link) throws InterruptedException {
		TwitterHelper.share(activity, text, title, img, link);
		// A one-element array lets the lambda store the intent it finds.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		// The share screen is started for a result with SHARE_RC.
		assertEquals(TwitterHelper.SHARE_RC, started[0].requestCode);
		return started[0].intent;
	}

	@Test
	public void shareTextRules() throws Exception {
		String link = "http://example.org/a";
		String shareLink = ConfigManager.get().getSocialShareLink();
		// The title comes first, then a newline, the body and the link.
		assertEquals("Title\nBody " + link, tweet("Body", "Title", null, link).getStringExtra(Intent.EXTRA_TEXT));
		// the share link stands in for a missing or too long link
		assertEquals("Title " + shareLink, tweet(null, "Title", null, "").getStringExtra(Intent.EXTRA_TEXT));
		String longLink = "http://example.org/" + "x".repeat(72);
		// This 91-character link counts as too long, so the configured share link replaces it.
		assertEquals("Title\nBody " + shareLink, tweet("Body", "Title", null, longLink).getStringExtra(Intent.EXTRA_TEXT));
		// the text only when the title leaves 40 characters; cut with "..."
		int room = 140 - link.length();
		// An 81-character title leaves 39 of the 120, one short of 40, so the body is dropped.
		String title = "t".repeat(room - 39);
		assertEquals(title + " " + link, tweet("Body", title, null, link).getStringExtra(Intent.EXTRA_TEXT));
		String cut = tweet("b".repeat(200), "Title", null, link).getStringExtra(Intent.EXTRA_TEXT);
		// The 200-character body is cut to room - 9 = 111 characters and followed by "...", a
		// space and the link.
		assertEquals("Title\n" + "b".repeat(room - 9) + "... " + link, cut);

		// with an image: 100 characters, the image saved and attached
		Intent withImage = tweet("b".repeat(200), "Title", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), link);
		// With an image the text is limited to 100, so the expected length is 100 - 20 + 1 + 20 =
		// 101.
		assertEquals(100 - link.length() + 1 + link.length(), withImage.getStringExtra(Intent.EXTRA_TEXT).length());
		// The bitmap is written to a file, and its URI is attached as EXTRA_STREAM.
		assertTrue(new File(((Uri) withImage.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}
}
