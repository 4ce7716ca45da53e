// Stand-in for Signal360's content navigator screen: a header (id signal_content_navigator_header of the
// app's R class) above an empty list, decorated by the app's SignalUIClient.
package com.signal360.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.signal360.sdk.ui.SignalUI;

public class SignalContentNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View header = new View(this);
		header.setId(SignalUI.get().getId("signal_content_navigator_header"));
		root.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * getResources().getDisplayMetrics().density));
		root.addView(new ListView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (SignalUI.get().getClient() != null)
			SignalUI.get().getClient().decorateContentNavigatorActivity(this);
	}
}
