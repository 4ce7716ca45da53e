package com.zalralor.devpackage.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.WebClient;

/**
 * The app's web screen: loads the "url" extra, or else the "html" extra in the detail template.
 * Links on the page go through WebClient.
 */
public class WebViewActivity extends AbstractWebContainer {

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// webViewReady is posted through the handler after every finished page load.
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		// A URL wins over HTML. A null html extra gives an empty detail template.
		if (!Utils.isEmpty(serviceUrl))
			webView.loadUrl(serviceUrl);
		else
			webView.loadDataWithBaseURL(null, WebHelper.constructWebDetail(html == null ? "" : html),
					"text/html", "UTF-8", "about:blank");
	}
}
