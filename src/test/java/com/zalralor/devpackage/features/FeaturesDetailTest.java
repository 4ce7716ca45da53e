/*
 * Robolectric tests of the features detail screen, served by the local content server. Each screen
 * is opened along the same route a launch URL takes. open builds a FeaturesViewController URL for
 * section "1" and an optional item id. It runs the launch helper on a bare activity, builds the
 * detail activity from the intent that was recorded, and waits two real seconds for the data.
 * shown joins the visible texts under the window container into one string, so a test can compare
 * the whole screen at once.
 */
package com.zalralor.devpackage.features;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalralor.Launcher;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturesDetailTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static FeaturesDetailActivity open(String id) throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// id may be null, as the launcher section test passes.
		new LaunchActionHelper(home, UrlUtils.buildMoroUrl("FeaturesViewController", "1", id, null), null).run();
		Intent intent = shadowOf(home).getNextStartedActivity();
		FeaturesDetailActivity activity = Robolectric.buildActivity(FeaturesDetailActivity.class, intent).setup().get();
		// Waits two real seconds so the server's answer is on screen before any view is checked.
		Launcher.run(2);
		return activity;
	}

	private static String shown(Activity activity) {
		// Launcher.texts walks the views depth-first, so the string follows layout order. Moving a
		// view changes the expected text.
		return Launcher.texts(activity.findViewById(R.id.window_container), new ArrayList<String>()).toString();
	}

	@Test
	public void launcherSectionShowsHeaderAndCategories() throws Exception {
		FeaturesDetailActivity activity = open(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_header).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_component_large).getVisibility());
		assertEquals("[←, Features, Features, Food court, Merch tent]", shown(activity));
	}

	@Test
	public void headerHidesWithoutImageAndAnErrorShowsNoRows() throws Exception {
		FeaturesDetailActivity plain = open("8");
		assertEquals(View.GONE, plain.findViewById(R.id.image_header).getVisibility());
		// Item "8" has no header image: the header is gone and the list holds a single row.
		assertEquals(1, ((RecyclerView) plain.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		assertEquals("[←, Features, Features]", shown(plain));

		// With "404", the load fails. The header stays visible, the large spinner is hidden and
		// the list has no rows.
		FeaturesDetailActivity missing = open("404");
		assertEquals(View.VISIBLE, missing.findViewById(R.id.image_header).getVisibility());
		assertEquals(View.GONE, missing.findViewById(R.id.progress_component_large).getVisibility());
		assertEquals(0, ((RecyclerView) missing.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
	}
}
