/*
 * Tests WebViewActivity with a fresh host activity and a running content server for each test. The
 * first test follows a WebViewController link to a served page and then drives the loading
 * spinner, the toolbar buttons, title updates and the download prompt. The second loads an "html"
 * extra with the controls hidden. The third checks where the web client sends each kind of link.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.features.FeaturesDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest {

	/**
	 * Intents started by LaunchActionHelper are queued on this activity, and started() reads them
	 * from there.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/**
	 * Takes the next started intent off the host's queue, so each call returns a different one, or
	 * null when the queue is empty.
	 */
	private Intent started() {
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * The activity puts its WebView as the first child of webview_wrapper.
	 */
	private static WebView webView(Activity web) {
		return (WebView) ((ViewGroup) web.findViewById(R.id.webview_wrapper)).getChildAt(0);
	}

	private static String title(Activity web) {
		return ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString();
	}

	@Test
	public void webSectionLoadsServedPageWithControls() throws Exception {
		// Section "6" of the web controller resolves on the server to /pages/about.html, which is
		// passed on as the "url" extra.
		new LaunchActionHelper(host, UrlUtils.buildMoroUrl("WebViewController", "6", null, null), null).run();
		Intent intent = started();
		String url = "http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/pages/about.html";
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertTrue(HttpClient.get().makeHttpGetRequestGetString(url).contains("<h1>About</h1>"));

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ShadowWebView sw = shadowOf(webView(web));
		assertEquals(url, sw.getLastLoadedUrl());
		assertEquals("About", title(web));
		// The large progress view stays visible until onPageFinished. Idling the main looper runs
		// the work it posts to hide it.
		assertEquals(View.VISIBLE, web.findViewById(R.id.progress_component_large).getVisibility());
		sw.getWebViewClient().onPageFinished(webView(web), url);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, web.findViewById(R.id.progress_component_large).getVisibility());

		// back and forward in the toolbar, refresh and open-in-browser below
		ViewGroup buttons = (ViewGroup) web.findViewById(R.id.buttons_layout);
		int n = buttons.getChildCount();
		// Two history entries give back and forward something to move between. The last two
		// buttons of buttons_layout are back and forward in that order.
		sw.pushEntryToHistory(url);
		sw.pushEntryToHistory(url + "#next");
		buttons.getChildAt(n - 2).performClick();
		buttons.getChildAt(n - 1).performClick();
		web.findViewById(R.id.refresh_button).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(1, sw.getGoForwardInvocations());
		assertEquals(1, sw.getReloadInvocations());
		// The browser intent is ACTION_VIEW on the page's URL, not on anything later pushed to the
		// history.
		web.findViewById(R.id.open_in_browser_button).performClick();
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// the page's first title is ignored, later ones replace the toolbar's
		sw.getWebChromeClient().onReceivedTitle(webView(web), "First");
		assertEquals("About", title(web));
		sw.getWebChromeClient().onReceivedTitle(webView(web), "Second");
		assertEquals("Second", title(web));

		// a download asks first, then hands the URL to a viewer
		sw.getDownloadListener().onDownloadStart("http://example.org/a.pdf", "", "", "application/pdf", 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(web.getString(R.string.begin_download), shadowOf(dialog).getMessage().toString());
		// The viewer is only started from the positive button's handler, and idling runs it before
		// the intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://example.org/a.pdf", shadowOf(web).getNextStartedActivity().getDataString());
	}

	@Test
	public void htmlExtraWithoutTitleOrControls() {
		// With no title extra, the toolbar falls back to R.string.webpage. The newline in the html
		// has to come out as a "<br />" in the loaded data.
		Intent intent = new Intent(host, WebViewActivity.class)
				.putExtra("html", "first line\nsecond line").putExtra("hideControls", true);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		String html = shadowOf(webView(web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("first line<br />second line"));
		assertEquals(web.getString(R.string.webpage), title(web));
		assertEquals(View.GONE, web.findViewById(R.id.bottom_toolbar).getVisibility());
		// hideControls hides the bottom toolbar and leaves no buttons in buttons_layout.
		assertEquals(0, ((ViewGroup) web.findViewById(R.id.buttons_layout)).getChildCount());
	}

	@Test
	public void webClientRoutesEveryLink() {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(host, WebViewActivity.class).putExtra("html", "<p>x</p>")).setup().get();
		WebView view = webView(web);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// A mailto link is handled in the app: it returns true and starts ACTION_SENDTO on the
		// same address.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:fan@example.org"));
		Intent mail = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:fan@example.org", mail.getDataString());

		// An app link to FeaturesViewController with item "5" opens FeaturesDetailActivity
		// directly with guid "5".
		assertTrue(client.shouldOverrideUrlLoading(view, UrlUtils.buildMoroUrl("FeaturesViewController", "1", "5", null)));
		Intent section = shadowOf(web).getNextStartedActivity();
		assertEquals(FeaturesDetailActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("5", section.getStringExtra("guid"));
		// A link to an unknown controller starts nothing and shows the link_dead toast.
		client.shouldOverrideUrlLoading(view, "moro://NoSuchController");
		assertEquals(web.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());

		// Map and store links go out as ACTION_VIEW on the unchanged URL, for other apps to
		// handle.
		for (String app : new String[] {"http://maps.google.com/?q=hall", "market://details?id=x"}) {
			client.shouldOverrideUrlLoading(view, app);
			Intent viewer = shadowOf(web).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(app, viewer.getDataString());
		}
		// Any other web link opens in a new WebViewActivity with the link as its "url" extra,
		// instead of loading in the current view.
		client.shouldOverrideUrlLoading(view, "http://example.org/news");
		Intent page = shadowOf(web).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://example.org/news", page.getStringExtra("url"));
	}
}
