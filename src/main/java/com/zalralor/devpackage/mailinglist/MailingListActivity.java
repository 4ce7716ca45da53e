/*
 * Shows the mailing-list screen: the shared plain layout with its background, a toolbar title, and
 * the mailing-list header text.
 */
package com.zalralor.devpackage.mailinglist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The mailing-list screen: the shared toolbar and the mailing-list text.
 */
public class MailingListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// An empty title falls back to the mailing-list string.
		configToolBar(Utils.isEmpty(title) ? getString(R.string.mailing_list) : title);

		TextView text = (TextView) findViewById(R.id.plain_text);
		// The shared layout's text view is revealed here before it is filled.
		text.setVisibility(View.VISIBLE);
		ViewBuilder.titleText(text, getString(R.string.mailing_list_header));
	}
}
