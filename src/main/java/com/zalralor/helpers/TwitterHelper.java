/*
 * Signs a user into Twitter and reports the login to the app's server, logs out, lists the user's
 * followers and opens a tweet composer for sharing. Each public entry point stores its Activity in
 * a shared static field, and the later callbacks deliver results to that Activity if it implements
 * the matching listener interface. Login runs in order: authorize, then verifyCredentials, then a
 * background POST of the session id, user name and profile image URL. Only a "true" reply sets the
 * login preference. The Activity must pass its onActivityResult to proceedTwitterOperation so that
 * authorization can finish.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.digits.sdk.android.Digits;
import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.models.DataRow;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class TwitterHelper {

	public static final String KEY_ID = "id";
	public static final String KEY_IMG_PROFILE = "profile_image_url";
	public static final String KEY_NAME = "name";
	public static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * A new client is created on each login. Until the first login creates one,
	 * proceedTwitterOperation does nothing.
	 */
	private static TwitterAuthClient mTwitterAuthClient;
	/**
	 * All entry points and async callbacks share this field. Each new call replaces it, so a
	 * pending callback reports to whichever Activity called last.
	 */
	private static Activity activity;
	/**
	 * Set when authorization succeeds and read on a background thread by updateTwitterProfile,
	 * which needs it set first.
	 */
	private static Result<TwitterSession> twitterSessionResult;
	/**
	 * Request code sent with the composer intent, so the Activity can tell the share result apart
	 * from others.
	 */
	public static final int SHARE_RC = 1001;

	/**
	 * When the Activity does not implement this interface, login results are shown as a toast
	 * instead.
	 */
	public interface TwitterLoginInterface {
		public void onTwitterLoginSuccess();

		public void onTwitterLoginFailure();
	}

	/**
	 * Logout results reach only an Activity that implements this interface; otherwise nothing is
	 * reported.
	 */
	public interface TwitterLogoutInterface {
		void onTwitterLogoutSuccess();

		void onTwitterLogoutFailure();
	}

	public static void loginTwitter(Activity pActivity) {
		activity = pActivity;

		// Fabric is set up with the consumer key and secret only the first time an entry point
		// needs it.
		if (!Fabric.isInitialized()) {
			final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
			Fabric.with(activity, new Twitter(authConfig));
		}
		mTwitterAuthClient = new TwitterAuthClient();
		// This callback runs after the Activity passes the authorization result through
		// proceedTwitterOperation.
		mTwitterAuthClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> sessionResult) {
				twitterSessionResult = sessionResult;
				TwitterApiClient twitterApiClient = Twitter.getApiClient();
				// The signed-in User is fetched here only to get its profile image URL for the
				// server update.
				twitterApiClient.getAccountService().verifyCredentials(true, false, new com.twitter.sdk.android.core.Callback<User>() {
					@Override
					public void success(Result<User> userResult) {
						String imgUrl = userResult.data.profileImageUrl;
						updateTwitterProfile(imgUrl);
					}

					@Override
					public void failure(TwitterException e) {
						errorTwitterLogin();
					}
				});
			}

			// A failed authorization calls no listener and shows no toast, unlike a failed
			// credential check.
			@Override
			public void failure(TwitterException e) {
				// Do Nothing
			}
		});

	}

	/**
	 * Sends the Twitter id, user name and image URL to the profile-update URL off the main thread.
	 * The reply must be exactly "true" for the login to count.
	 */
	public static void updateTwitterProfile(final String imgUrlString) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String url = ConfigManager.get().getUserProfileUpdateUrl();

				ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
				args.add(new BasicNameValuePair("twitter_id", String.valueOf(twitterSessionResult.data.getId())));
				args.add(new BasicNameValuePair("twitter_name", twitterSessionResult.data.getUserName()));
				args.add(new BasicNameValuePair("twitter_image", imgUrlString));

				return HttpClient.get().postRequest(url, args);
			}

			@Override
			protected void onPostExecute(String result) {
				// Any other reply, such as "false" or an error body, ends as a login failure.
				if (result.equals("true")) {
					PreferenceManager.get().setBoolean("isLoggedInTwitter", true);
					successTwitterLogin();
				} else {
					errorTwitterLogin();
				}
			}
		}.execute();
	}

	/**
	 * Call this from the Activity's onActivityResult so the auth client receives its result.
	 */
	public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
		if (null != mTwitterAuthClient)
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
	}

	private static void errorTwitterLogin() {
		if (activity instanceof TwitterHelper.TwitterLoginInterface) {
			((TwitterHelper.TwitterLoginInterface) activity).onTwitterLoginFailure();
		} else {
			MoroToast.makeText(R.string.logging_failed, Toast.LENGTH_LONG, 215132);
		}
	}

	private static void successTwitterLogin() {
		// The login is tracked in analytics before the listener or toast is called.
		GATrackingHelper.trackTwitterLogin();
		if (activity instanceof TwitterHelper.TwitterLoginInterface) {
			((TwitterHelper.TwitterLoginInterface) activity).onTwitterLoginSuccess();
		} else {
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
		}
	}

	/**
	 * The local session is cleared at once. The isLoggedInTwitter flag changes only after the
	 * server replies.
	 */
	public static void logoutTwitter(Activity pActivity) {
		activity = pActivity;
		clearSession();
		logoutTwitterOnServerSide();
	}

	/**
	 * Fabric must be ready before the session managers are used, so it is set up here when logout
	 * comes before any login.
	 */
	private static void clearSession() {
		if (!Fabric.isInitialized()) {
			final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
			Fabric.with(activity, new Twitter(authConfig));
		}
		// CookieSyncManager is created before CookieManager is used, and the WebView session
		// cookies from the login page are removed.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		// Both the Twitter and the Digits active sessions are cleared before the Twitter logout.
		Twitter.getSessionManager().clearActiveSession();
		Digits.getSessionManager().clearActiveSession();
		Twitter.logOut();
	}

	/**
	 * Sends a GET to the account-update URL for "twitter". Only a "true" reply tracks the logout
	 * and clears the isLoggedInTwitter flag.
	 */
	private static void logoutTwitterOnServerSide() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpClient httpClient = HttpClient.get();
				String url = ConfigManager.get().getUpdateAccountUrl("twitter");
				return httpClient.makeHttpGetRequestGetString(url);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.equals("true")) {
					GATrackingHelper.trackTwitterLogout();
					PreferenceManager.get().setBoolean("isLoggedInTwitter", false);
					if (activity instanceof TwitterLogoutInterface) {
						TwitterLogoutInterface logoutInterface = (TwitterLogoutInterface) activity;
						logoutInterface.onTwitterLogoutSuccess();
					}
				} else {
					if (activity instanceof TwitterLogoutInterface) {
						TwitterLogoutInterface logoutInterface = (TwitterLogoutInterface) activity;
						logoutInterface.onTwitterLogoutFailure();
					}
				}
			}
		}.execute();
	}

	/**
	 * Retrofit binds list to GET /1.1/followers/list.json with user_id as a query parameter, and
	 * it returns the raw Response.
	 */
	private interface CustomService {
		@GET("/1.1/followers/list.json")
		void list(@Query("user_id") long userID, com.twitter.sdk.android.core.Callback<Response> callback);
	}

	/**
	 * Extends the SDK client so that getService builds the custom interface with this session's
	 * authentication.
	 */
	private static class MyTwitterApiClient extends TwitterApiClient {
		public MyTwitterApiClient(TwitterSession session) {
			super(session);
		}

		public CustomService getCustomService() {
			return getService(CustomService.class);
		}
	}

	public interface TwitterGetFollowersInterface {
		void onTwitterGetFollowersSuccess(ArrayList<DataRow> followers);

		void onTwitterGetFollowersFailure();
	}

	/**
	 * If the Activity does not implement TwitterGetFollowersInterface, this returns without any
	 * callback.
	 */
	public static void getTwitterFollowers(Activity pActivity) {
		if (pActivity instanceof TwitterGetFollowersInterface) {
			activity = pActivity;
			if (!Fabric.isInitialized()) {
				final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
				Fabric.with(activity, new Twitter(authConfig));
			}
			MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(Twitter.getSessionManager().getActiveSession());
			final TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
			// Having no active session is handled as being logged out. The server is told, the
			// flag is cleared, a toast is shown and failure is reported.
			if (twitterSession == null) {
				logoutTwitterOnServerSide();
				PreferenceManager.get().setBoolean("isLoggedInTwitter", false);
				MoroToast.makeText(R.string.session_over, Toast.LENGTH_SHORT);
				((TwitterGetFollowersInterface) activity).onTwitterGetFollowersFailure();
			} else {
				long userId = twitterSession.getUserId();

				twitterApiClient.getCustomService().list(userId, new com.twitter.sdk.android.core.Callback<Response>() {
					@Override
					public void failure(TwitterException e) {
						((TwitterGetFollowersInterface) activity).onTwitterGetFollowersFailure();
					}

					@Override
					public void success(Result<Response> userResult) {
						// The body is joined line by line without line breaks. A read error keeps
						// only the text read so far, and an empty or cut-off body fails the JSON
						// parse below.
						StringBuilder sb = new StringBuilder();
						try {
							BufferedReader reader = new BufferedReader(new InputStreamReader(userResult.response.getBody().in()));
							String line;
							try {
								while ((line = reader.readLine()) != null) {
									sb.append(line);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						String result = sb.toString();

						try {
							JSONObject jsonObject = null;
							jsonObject = new JSONObject(result);
							// Each entry of "users" becomes a three-value DataRow holding the id,
							// name and profile image URL. A single missing key throws
							// JSONException and fails the whole list.
							JSONArray users = jsonObject.getJSONArray("users");
							ArrayList<DataRow> followers = new ArrayList<DataRow>();
							for (int i = 0; i < users.length(); i++) {
								JSONObject user = (JSONObject) users.get(i);
								DataRow row = new DataRow(3);
								row.addValue(KEY_ID, user.getString(KEY_ID));
								row.addValue(KEY_NAME, user.getString(KEY_NAME));
								row.addValue(KEY_IMG_PROFILE, user.getString(KEY_IMG_PROFILE));
								followers.add(row);
							}
							((TwitterGetFollowersInterface) activity).onTwitterGetFollowersSuccess(followers);
						} catch (JSONException e) {
							((TwitterGetFollowersInterface) activity).onTwitterGetFollowersFailure();
						}

					}
				});
			}
		}
	}

	/**
	 * Builds the tweet text, link and optional image file in the background, then opens the
	 * composer with startActivityForResult and SHARE_RC, or shows a toast if no builder could be
	 * made.
	 */
	public static void share(Activity a, final String shareText, final String title, final Bitmap img, final String linkInitial) {
		activity = a;

		if (!Fabric.isInitialized()) {
			final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
			Fabric.with(activity, new Twitter(authConfig), new TweetComposer());
		}

		AsyncTask<Bitmap, Void, TweetComposer.Builder> task = new AsyncTask<Bitmap, Void, TweetComposer.Builder>() {
			@Override
			protected TweetComposer.Builder doInBackground(Bitmap... params) {
				String link = linkInitial;
				// A link that is empty or longer than 90 characters (140 - 50) is replaced by the
				// configured share link.
				if (Utils.isEmpty(link) || link.length() > 140 - 50) {
					link = ConfigManager.get().getSocialShareLink();
				}
				StringBuilder tweetBuilder = new StringBuilder("");
				tweetBuilder.append(title);
				// Attaching an image leaves 100 of the 140 characters.
				final int maxTweetLength = img == null ? 140 : 100;
				// Room left for the text once the link is attached
				final int commonLimit = maxTweetLength - link.length();
				int titleLength = 0;
				if (!TextUtils.isEmpty(title)) {
					titleLength = title.length();
				}
				// shareText is added only if the title leaves at least 40 characters of room. For
				// example, with an image (100) and a 30-character link, commonLimit is 70, so only
				// titles of up to 30 characters keep the share text.
				if (titleLength <= commonLimit - 40 && !Utils.isEmpty(shareText)) {
					tweetBuilder.append("\n").append(shareText);
				}

				// Longer text is cut to exactly commonLimit. With commonLimit 70, everything from
				// index 67 on becomes "...".
				if (tweetBuilder.length() > commonLimit) {
					tweetBuilder.replace(commonLimit - 3, tweetBuilder.length(), "...");
				}

				TweetComposer.Builder builder = null;

				// A malformed link throws MalformedURLException, an IOException, so the builder is
				// set to null and onPostExecute shows the error toast.
				try {
					builder = new TweetComposer.Builder(activity).text(tweetBuilder.toString());
					if (!Utils.isEmpty(link)) {
						builder.url(new URL(link));
					}
					if (img != null) {
						Uri imageURI = getLocalBitmapUri(img);
						builder.image(imageURI);
					}
				} catch (IOException e) {
					e.printStackTrace();
					builder = null;
				}

				return builder;
			}

			@Override
			protected void onPostExecute(TweetComposer.Builder builder) {
				// Runs on the main thread, so starting the composer Activity here is allowed.
				if (builder != null) {
					Intent intent = builder.createIntent();
					activity.startActivityForResult(intent, SHARE_RC);
				} else {
					MoroToast.makeText(App.get().getString(R.string.error_try_again), Toast.LENGTH_SHORT);
				}
			}
		};
		task.execute(img);
	}

	/**
	 * Writes the bitmap as a PNG to one fixed file name, replacing any earlier share image, and
	 * returns a file Uri, or null if writing fails. PNG is lossless, so the quality value of 30 is
	 * ignored.
	 */
	public static Uri getLocalBitmapUri(Bitmap bmp) {
		Uri bmpUri = null;
		try {
			// The path of the data directory is used as the subfolder type under the app's
			// external files directory.
			File file = new File(App.get().getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "share_image.png");
			// The subfolder is created if needed before the stream is opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 30, out);
			out.close();
			bmpUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}
}
