/*
 * Tests BaseDetailMvpActivity with a minimal MVP example: an empty view interface, an empty
 * presenter and an activity that reuses BaseDetailActivityTest's layout and tab helpers. The
 * activity sets itemId from the intent, builds its layout under the id R.id.toolbar_view, binds
 * views with ButterKnife, calls initAppBar(true) and sets a fixed title. Before the test,
 * ContentServer starts with 4 likes for guid "3", and it is stopped afterwards. The single test
 * checks the bound toolbar, the action panel's share, favourite, like and comment actions, a
 * comments count that drops and comes back, the collapse colours, and that the up button finishes
 * the screen.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.Launcher;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import butterknife.ButterKnife;
import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDetailMvpActivityTest {

	/**
	 * Declares nothing of its own; it only fills the view type parameter.
	 */
	public interface ExampleView extends BaseMvpView {
	}

	/**
	 * Declares nothing of its own; it only fills the presenter type parameter.
	 */
	public static class ExamplePresenter implements BaseMvpPresenter<ExampleView> {
	}

	/** The example: an MVP detail screen of a fan wall item, with a permanent title. */
	public static class ExampleMvpActivity extends BaseDetailMvpActivity<ExampleView, ExamplePresenter> implements ExampleView {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, so the base class already holds the item id during its
			// own onCreate.
			itemId = getIntent().getStringExtra("guid");
			super.onCreate(savedInstanceState);
			// Uses R.id.toolbar_view, the id the test expects the bound toolbar field to point at.
			setContentView(BaseDetailActivityTest.detailLayout(this, R.id.toolbar_view));
			// setContentView(int) binds a resource layout; this one is built in code
			ButterKnife.bind(this);
			// true here, where the plain example passes false. In this test the title stays
			// readable and changes colour with the bar instead of fading.
			initAppBar(true);
			viewPager = BaseDetailActivityTest.tabs(this, tabLayout);
			toolbar.setTitle("Main stage");
		}

		@Override
		public String getController() {
			return "fanwall";
		}
	}

	@Before
	public void start() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// Seeds the like counter for guid "3", so the panel starts out reading 4.
		ContentServer.likes.put("3", 4);
	}

	@After
	public void stop() {
		ContentServer.stop();
	}

	@Test
	public void mvpDetailBindsItsToolbarAndPanel() throws Exception {
		ExampleMvpActivity activity = Robolectric.buildActivity(ExampleMvpActivity.class, new Intent().putExtra("guid", "3")).setup().get();
		Launcher.run(2);
		ThemeManager theme = ThemeManager.get();
		// Shows that ButterKnife bound the toolbar field to the view created in code.
		assertEquals(activity.findViewById(R.id.toolbar_view), activity.toolbar);
		TextView title = (TextView) activity.toolbar.findViewById(R.id.toolbar_title);
		assertEquals("Main stage", title.getText().toString());

		String share = activity.getString(R.string.ic_action_share), favourite = activity.getString(R.string.ic_action_favorite),
				like = activity.getString(R.string.ic_action_like), comment = activity.getString(R.string.ic_action_comment);
		assertEquals(List.of(share, favourite, like, "4", comment, "2"), BaseDetailActivityTest.panel(activity));
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.action_panel);
		buttons.getChildAt(0).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		buttons.getChildAt(1).performClick();
		assertTrue(buttons.getChildAt(1).isSelected());
		assertTrue(PreferenceManager.get().getBoolean("favortie_fanwall_3"));
		buttons.getChildAt(2).performClick();
		Launcher.run(1);
		// One click on like moves the counter from the server's 4 to 5.
		assertEquals(List.of(share, favourite, like, "5", comment, "2"), BaseDetailActivityTest.panel(activity));
		assertTrue(buttons.getChildAt(2).isSelected());
		buttons.getChildAt(3).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// The comment button moves the pager to the comments page at index 1; the looper is idled
		// first because the switch is posted.
		assertEquals(1, activity.getViewPager().getCurrentItem());
		assertTrue(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).isSelected());
		assertTrue(activity.findViewById(R.id.comment_text).isFocused());
		// a posted comment reloads the tab, which counts again
		activity.updateCommentsCount(0);
		// With a count of 0 the comment counter is left out entirely, so the list ends at the
		// comment glyph.
		assertEquals(List.of(share, favourite, like, "5", comment), BaseDetailActivityTest.panel(activity));
		activity.onCommentPostedSuccessfully("Hello");
		Launcher.run(1);
		// Once the tab has reloaded, the count reads 2 again.
		assertEquals(List.of(share, favourite, like, "5", comment, "2"), BaseDetailActivityTest.panel(activity));

		// collapsed, the bar takes its own colours; expanded, the panel's
		TextView up = (TextView) activity.toolbar.getIconUp();
		// Expanded, the up icon uses the action panel's icon colour.
		assertEquals(theme.getColor(R.string.K_ACTION_PANEL_ICON_COLOR), up.getCurrentTextColor());
		((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
		Launcher.run(1);
		assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR), up.getCurrentTextColor());
		// Collapsed, the title takes the navigation bar's title colour instead of fading out as it
		// does on the plain screen.
		assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), title.getCurrentTextColor());
		((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(true, false);
		Launcher.run(1);
		// Expanded again, the title returns to the action panel's icon colour.
		assertEquals(theme.getColor(R.string.K_ACTION_PANEL_ICON_COLOR), title.getCurrentTextColor());
		assertEquals(theme.getColor(R.string.K_ACTION_PANEL_ICON_COLOR), up.getCurrentTextColor());

		((android.view.View) activity.toolbar.getIconUp().getParent()).performClick();
		// The click goes to the up icon's parent view, which is the view that carries the listener
		// that finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
