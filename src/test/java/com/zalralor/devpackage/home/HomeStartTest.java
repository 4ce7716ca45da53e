package com.zalralor.devpackage.home;

import android.view.ViewGroup;
import android.widget.Gallery;

import com.zalralor.Launcher;
import com.zalralor.devpackage.R;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void homeShowsServedPhotosAndSections() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Launcher.run(3);

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_window_container);
		Gallery gallery = (Gallery) container.getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			titles.add(((DataRow) gallery.getAdapter().getItem(i)).getValue(HomeModel.TITLE));
		assertEquals("[Red stage, Green field, Blue hall]", titles.toString());

		List<String> texts = Launcher.texts(activity.findViewById(R.id.launcher), new ArrayList<>());
		assertTrue(texts.toString(), texts.containsAll(List.of("Features", "Locations", "Fan Wall", "Photos")));
	}
}
