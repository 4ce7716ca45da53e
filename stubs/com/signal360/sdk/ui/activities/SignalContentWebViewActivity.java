// Stand-in for Signal360's content web view screen: a header (id signal_content_web_view_header of the
// app's R class) above a WebView showing the Intent's data URL, decorated by the app's SignalUIClient.
package com.signal360.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.signal360.sdk.ui.SignalUI;

public class SignalContentWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View header = new View(this);
		header.setId(SignalUI.get().getId("signal_content_web_view_header"));
		root.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density));
		WebView webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (getIntent().getDataString() != null)
			webView.loadUrl(getIntent().getDataString());
		if (SignalUI.get().getClient() != null)
			SignalUI.get().getClient().decorateContentWebViewActivity(this);
	}
}
