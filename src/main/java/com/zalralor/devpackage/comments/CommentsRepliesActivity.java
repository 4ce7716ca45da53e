/*
 * Displays one comment passed in by its caller, using the shared plain layout under a "comments"
 * toolbar.
 */
package com.zalralor.devpackage.comments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * Shows the comment handed over in the extra "parentComment": its author and its text.
 */
public class CommentsRepliesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(getString(R.string.comments));

		// The extras must hold a serialized DataRow under this key. Without one, comment is null
		// and the next lines fail.
		DataRow comment = (DataRow) extras.getSerializable("parentComment");
		TextView text = (TextView) findViewById(R.id.plain_text);
		text.setVisibility(View.VISIBLE);
		// Author and text on separate lines, the same format the comments list uses for its rows.
		ViewBuilder.titleText(text, comment.getValue(R.string.K_NICKNAME) + "\n" + comment.getValue(R.string.K_BODY));
	}
}
