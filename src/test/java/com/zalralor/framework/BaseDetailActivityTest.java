/*
 * Robolectric tests of BaseDetailActivity's behaviour, run through an example subclass that builds
 * a detail layout in code, fills a two-page pager with tabs, loads a header image and adds a buy
 * button. Before each test a local ContentServer starts with a like count of 4 for guid "3", and
 * the example activity is launched with that guid and the title "Main stage". Launcher.run(2) is
 * then called, after which the panel already shows its counters; the server is stopped after each
 * test. The tests click through the action panel, check that a page's permission answer is
 * forwarded, and check the header image, photo and buy links, and the colours when the bar
 * collapses. The static helpers detailLayout, tabs and panel are shared with the MVP detail test.
 */
package com.zalralor.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalralor.Launcher;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseDetailActivityTest {

	/**
	 * View id given to the ViewPager in detailLayout; tabs() finds the pager by this id, so the
	 * two must stay equal.
	 */
	static final int PAGER = 1;

	/** A detail screen's layout (test resources get no aapt): the collapsing header with its toolbar, the action panel, the tabs and their pager. */
	static View detailLayout(Activity activity, int toolbarId) {
		// The layout is built in code, so each view gets the id the base activity looks up.
		CoordinatorLayout root = new CoordinatorLayout(activity);
		AppBarLayout appBar = new AppBarLayout(activity);
		appBar.setId(R.id.appbar);
		// The app bar is 300dp tall: 204 for the collapsing part, 48 for the action panel and 48
		// for the tabs. The header test expects the blurred bitmap to be pix(300 - 48) high.
		root.addView(appBar, new CoordinatorLayout.LayoutParams(-1, Utils.pix(300)));
		CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(activity);
		collapsing.setId(R.id.collapsing_toolbar);
		collapsing.setMinimumHeight(Utils.pix(56));
		// With SCROLL and EXIT_UNTIL_COLLAPSED, the collapsing part scrolls away down to its 56dp
		// minimum height, while the panel and tabs below it stay on screen.
		AppBarLayout.LayoutParams scroll = new AppBarLayout.LayoutParams(-1, Utils.pix(204));
		scroll.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
		appBar.addView(collapsing, scroll);
		View backdrop = new View(activity);
		backdrop.setId(R.id.fading_backdrop);
		collapsing.addView(backdrop, -1, -1);
		ImageView thumbnail = new ImageView(activity);
		thumbnail.setId(R.id.thumbnail_iv);
		collapsing.addView(thumbnail, Utils.pix(64), Utils.pix(64));
		ToolbarView toolbar = new ToolbarView(activity, null);
		// The caller picks the toolbar id: the plain example uses R.id.toolbar, and the MVP
		// example uses R.id.toolbar_view, which its bound toolbar field must match.
		toolbar.setId(toolbarId);
		toolbar.setOrientation(ToolbarView.VERTICAL);
		collapsing.addView(toolbar, -1, -2);
		ActionPanel panel = new ActionPanel(activity, null);
		panel.setId(R.id.action_panel);
		appBar.addView(panel, -1, Utils.pix(48));
		TabLayout tabs = new TabLayout(activity);
		tabs.setId(R.id.tabs);
		appBar.addView(tabs, -1, Utils.pix(48));
		ViewPager pager = new ViewPager(activity);
		pager.setId(PAGER);
		CoordinatorLayout.LayoutParams below = new CoordinatorLayout.LayoutParams(-1, -1);
		// ScrollingViewBehavior places the pager below the app bar and scrolls it along with the
		// bar, which is what makes the bar collapse.
		below.setBehavior(new AppBarLayout.ScrollingViewBehavior());
		root.addView(pager, below);
		return root;
	}

	/** Fills the pager with an info page and the comments page, one custom tab view each. */
	static ViewPager tabs(android.support.v4.app.FragmentActivity activity, TabLayout tabLayout) {
		// The content view from detailLayout must already be set, or this lookup finds no pager.
		ViewPager pager = (ViewPager) activity.findViewById(PAGER);
		// The comments page is at index 1, and the comment-button tests expect the pager to move
		// to item 1.
		List<Fragment> pages = List.of(new Fragment(), new CommentsListFragment());
		pager.setAdapter(new TabPagerAdapter(activity.getSupportFragmentManager(), pages, List.of("Info", activity.getString(R.string.comments))));
		// setupWithViewPager creates one tab per adapter title. The custom tab views are set
		// afterwards, so this loop has to run after it.
		tabLayout.setupWithViewPager(pager);
		for (int i = 0; i < tabLayout.getTabCount(); i++)
			tabLayout.getTabAt(i).setCustomView(ViewBuilder.setUpTabView(pager.getAdapter().getPageTitle(i).toString(), null, activity));
		return pager;
	}

	/** The example: a detail screen of a fan wall item with a buy link and a blurred header. */
	public static class ExampleDetailActivity extends BaseDetailActivity {
		/**
		 * Kept so the header test can click the view that setupBuyButton returns.
		 */
		View buy;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before tabs() runs, because tabs() looks up the pager by id.
			setContentView(detailLayout(this, R.id.toolbar));
			initAppBar(false);
			viewPager = tabs(this, tabLayout);
			// The header test compares this imageUrl with the "thumbnail" extra sent to the photo
			// screen.
			imageUrl = confMan.getContentUrl("/images/photo1.png");
			setBlurredHeaderImage(imageUrl);
			buy = setupBuyButton(confMan.getContentUrl("/pages/about.html"), android.R.string.ok, (com.zalralor.ga.GAAction) null);
		}

		@Override
		public String getController() {
			// Together with guid "3", this controller name appears in the favourite preference key
			// the tests check, which ends in "fanwall_3".
			return "fanwall";
		}
	}

	/** The same screen with the plain header. */
	public static class PlainDetailActivity extends ExampleDetailActivity {
		@Override
		protected void setBlurredHeaderImage(String imageUrl) {
			// Overridden so the same image is set without blurring; the header test expects a
			// 120x120 bitmap instead of one sized to the screen.
			setHeaderImage(imageUrl);
		}
	}

	/** A page of a screen that asks for a permission. */
	public static class AskingFragment extends Fragment {
		/**
		 * Stays -1 until a permission result reaches this page; the test expects the request code
		 * 5.
		 */
		int answered = -1;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			answered = requestCode;
		}
	}

	private ExampleDetailActivity activity;

	@Before
	public void start() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// Seeds the like counter for guid "3", so the panel starts out reading 4.
		ContentServer.likes.put("3", 4);
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("guid", "3").putExtra("title", "Main stage");
		activity = Robolectric.buildActivity(ExampleDetailActivity.class, intent).setup().get();
		Launcher.run(2);
	}

	@After
	public void stop() {
		ContentServer.stop();
	}

	/** The panel's glyphs and counters, in order. */
	static List<String> panel(Activity activity) {
		// Collects the panel's texts in view order: the glyph of each button, with a counter after
		// the like and comment glyphs.
		return Launcher.texts(activity.findViewById(R.id.action_panel), new ArrayList<>());
	}

	@Test
	public void actionPanelSharesFavoursLikesAndComments() throws Exception {
		String share = activity.getString(R.string.ic_action_share), favourite = activity.getString(R.string.ic_action_favorite),
				like = activity.getString(R.string.ic_action_like), comment = activity.getString(R.string.ic_action_comment);
		// the server's like count, and the comments tab's count
		assertEquals(List.of(share, favourite, like, "4", comment, "2"), panel(activity));
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.action_panel);

		buttons.getChildAt(0).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, and the shared link is carried in EXTRA_TEXT of
		// that inner intent.
		assertEquals("http://vendor.example/app/57379", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		buttons.getChildAt(1).performClick();
		assertTrue(buttons.getChildAt(1).isSelected());
		// The favourite state is stored in preferences, which is why a new instance of the screen
		// below opens already marked.
		assertTrue(PreferenceManager.get().getBoolean("favortie_fanwall_3"));

		buttons.getChildAt(2).performClick();
		Launcher.run(1);
		assertTrue(buttons.getChildAt(2).isSelected());
		buttons.getChildAt(2).performClick();
		Launcher.run(1);
		// After the two clicks on like, each followed by Launcher.run(1), the counter reads 5, one
		// above the server's 4.
		assertEquals(List.of(share, favourite, like, "5", comment, "2"), panel(activity));

		buttons.getChildAt(3).performClick();
		// The tab switch and the focus change are posted to the main looper, so the looper is
		// idled before they are checked.
		shadowOf(activity.getMainLooper()).idle();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		assertEquals(1, activity.getViewPager().getCurrentItem());
		// Both the tab and its custom view must be selected, and the info tab's view must not be.
		assertTrue(tabs.getTabAt(1).isSelected() && tabs.getTabAt(1).getCustomView().isSelected() && !tabs.getTabAt(0).getCustomView().isSelected());
		assertTrue(activity.findViewById(R.id.comment_text).isFocused());

		// a favourite stays marked on the next visit
		ExampleDetailActivity again = Robolectric.buildActivity(ExampleDetailActivity.class, activity.getIntent()).setup().get();
		// A new activity built with the same intent reads the stored favourite, so button 1 is
		// selected from the start.
		assertTrue(((ViewGroup) again.findViewById(R.id.action_panel)).getChildAt(1).isSelected());
	}

	@Test
	public void aPageGetsTheAnswerToItsPermissionRequest() {
		AskingFragment page = new AskingFragment();
		// commitNow attaches the page at once, so it can make a request before the transaction
		// would otherwise run.
		activity.getSupportFragmentManager().beginTransaction().add(page, "asking").commitNow();
		page.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 5);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The activity receives the request code the shadow recorded, not 5 itself; it has to
		// route the answer to the page so that the page sees 5.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(5, page.answered);
	}

	@Test
	public void headerOpensThePhotoBuysCollapsesAndBlurs() throws Exception {
		ThemeManager theme = ThemeManager.get();
		AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.appbar);
		// the header image blurred to the screen's width and the bar's height above the tabs
		Bitmap header = ((GlideBitmapDrawable) appBar.getBackground()).getBitmap();
		// Worked example: the blurred bitmap is as wide as the device and pix(252) high, which is
		// the 300dp bar minus the 48dp tabs.
		assertEquals(Utils.getDeviceWidth() + "x" + Utils.pix(300 - 48), header.getWidth() + "x" + header.getHeight());
		// the same image as a plain header is not the blurred one cached
		PlainDetailActivity plain = Robolectric.buildActivity(PlainDetailActivity.class, activity.getIntent()).setup().get();
		// Lets the plain screen's header load before its bitmap is read.
		Launcher.run(2);
		Bitmap unblurred = ((GlideBitmapDrawable) plain.findViewById(R.id.appbar).getBackground()).getBitmap();
		// 120x120 is the served image left unblurred, which shows the plain screen did not reuse
		// the cached blurred bitmap.
		assertEquals("120x120", unblurred.getWidth() + "x" + unblurred.getHeight());

		activity.findViewById(R.id.thumbnail_iv).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// The photo screen receives the same URL that onCreate stored in imageUrl, along with the
		// title from the launching intent.
		assertEquals(activity.imageUrl, photo.getStringExtra("thumbnail"));
		assertEquals("Main stage", photo.getStringExtra("title"));

		activity.buy.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.confMan.getContentUrl("/pages/about.html"), page.getDataString());
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device is offline. A second click then only shows the
		// not_available_offline toast and starts no activity.
		shadowOf(network).setActiveNetworkInfo(null);
		activity.buy.performClick();
		assertEquals(activity.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// expanded: the title hidden, the icons in the panel's colour; collapsed: the bar's
		TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
		TextView up = (TextView) activity.findViewById(R.id.up_button);
		// Expanded, the title is fully transparent and the up icon uses the action panel's icon
		// colour.
		assertEquals(0f, title.getAlpha(), 0);
		assertEquals(theme.getColor(R.string.K_ACTION_PANEL_ICON_COLOR), up.getCurrentTextColor());
		// The second argument turns animation off; Launcher.run(1) still runs before reading, so
		// the offset change can reach the views.
		appBar.setExpanded(false, false);
		Launcher.run(1);
		assertEquals(1f, title.getAlpha(), 0);
		assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR), up.getCurrentTextColor());
		appBar.setExpanded(true, false);
		Launcher.run(1);
		// Expanding the bar again restores the transparent title and the panel's icon colour.
		assertEquals(0f, title.getAlpha(), 0);
		assertEquals(theme.getColor(R.string.K_ACTION_PANEL_ICON_COLOR), up.getCurrentTextColor());
	}
}
