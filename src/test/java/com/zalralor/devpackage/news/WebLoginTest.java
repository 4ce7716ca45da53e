/*
 * Tests a login screen built on AbstractWebLogin against the content server's login page.
 * ExampleLogin gives the login URL and a WebViewClient that catches the form's "done" URL. It
 * stores the "user" query parameter in loginResult, and login() returns it as the activity result
 * and finishes. The test checks the toolbar, the loaded page and the served form, a simulated
 * submission, and when the web view is destroyed.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractWebLogin;
import com.zalralor.helpers.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebLoginTest {

	/** A login on the content server's page: the form's answer carries the user. */
	public static class ExampleLogin extends AbstractWebLogin {
		@Override
		protected WebViewClient getWebClient() {
			return new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every other URL returns false, so the web view goes on loading it, for
					// example the login page itself.
					if (!url.contains("/pages/done?"))
						return false;
					// If the query has no "user" parameter, getQueryParameter yields null and that
					// null is what login() returns.
					loginResult = Uri.parse(url).getQueryParameter("user");
					handleLoginResult();
					// Returning true keeps the web view from loading the done URL after the result
					// has been taken.
					return true;
				}
			};
		}

		@Override
		protected void handleLoginResult() {
			login();
		}

		@Override
		protected String getLoginUrl() {
			return ConfigManager.get().getContentUrl("/pages/login.html");
		}

		@Override
		protected void login() {
			// The result intent is the launching intent with "user" added, so any extras the
			// caller passed come back with it.
			setResult(Activity.RESULT_OK, getIntent().putExtra("user", loginResult));
			finish();
		}
	}

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void loadsTheServedLoginPage() {
		ActivityController<ExampleLogin> controller = Robolectric.buildActivity(ExampleLogin.class).setup();
		ExampleLogin login = controller.get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.toolbar).getVisibility());
		assertEquals(login.getString(R.string.login_btn), ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
		String url = "http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/pages/login.html";
		WebView webView = (WebView) ((ViewGroup) login.findViewById(R.id.webview_wrapper)).getChildAt(0);
		ShadowWebView sw = shadowOf(webView);
		assertEquals(url, sw.getLastLoadedUrl());
		// The form's relative action "done" is why a submission from /pages/login.html arrives at
		// /pages/done with the fields as query parameters.
		assertTrue(HttpClient.get().makeHttpGetRequestGetString(url).contains("<form action=\"done\""));

		// Stands in for the form's submission by handing the client the URL it would load, with
		// user=fan.
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(webView, url.replace("login.html", "done?user=fan&password=x")));
		assertTrue(login.isFinishing());
		assertEquals("fan", shadowOf(login).getResultIntent().getStringExtra("user"));

		// the web view is destroyed only once the zoom controls have timed out
		controller.pause().stop().destroy();
		assertFalse(sw.wasDestroyCalled());
		// Idling past the zoom controls timeout plus a 1000 ms margin lets the delayed destroy
		// run.
		ShadowLooper.idleMainLooper(ViewConfiguration.getZoomControlsTimeout() + 1000, TimeUnit.MILLISECONDS);
		assertTrue(sw.wasDestroyCalled());
	}
}
