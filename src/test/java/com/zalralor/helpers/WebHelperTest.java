/*
 * Tests WebHelper.constructWebDetail, which wraps an HTML fragment in a page template. The page
 * takes the theme's text and link colours and the device width for the viewport, adds an rtl class
 * for right-to-left text, and turns newlines into line breaks. When the device is offline, it
 * hides links and strips their targets.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

	@Test
	public void detailTakesThemeAndDirection() {
		String html = WebHelper.constructWebDetail("<p style=\"color: rgb(1, 2, 3)\">Hi <a href=\"http://example.org\">x</a></p>");
		// The inline rgb colour is replaced by the theme's text colour, and the rest of the markup
		// is kept.
		assertTrue(html, html.contains("<div class=\"container\"><p style=\"color: #212121\">Hi <a href=\"http://example.org\">"));
		assertTrue(html, html.contains("color: #212121;") && html.contains("a { color: #D84315;  }"));
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// The viewport width is the display's width in pixels.
		assertTrue(html, html.contains("width=" + width + ","));
		// No $ may be left in the page.
		assertFalse(html, html.contains("$"));

		// Hebrew text makes the container take the rtl class.
		assertTrue(WebHelper.constructWebDetail("שלום").contains("class=\"container rtl\""));
		assertTrue(WebHelper.constructWebDetail("one\ntwo").contains("one<br />two"));
		// A template path that does not exist gives an empty string.
		assertEquals("", WebHelper.constructWebDetail("x", "htmltemplates/none.html"));
	}

	@Test
	public void offlineDetailHidesAndDisablesLinks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the device is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		String html = WebHelper.constructWebDetail("<p><a href=\"http://example.org\">x</a></p>");
		assertTrue(html, html.contains("a { color: #D84315; display: none; }"));
		assertFalse(html, html.contains("example.org"));
		// Each link's target is replaced, so the original URL no longer appears anywhere in the
		// page.
		assertTrue(html, html.contains("javascript:void();"));
	}
}
