/*
 * Robolectric tests of ToolbarView inflated from title attributes. The first test covers titles,
 * icon and text buttons, colours, the up button and the search view. The second runs under native
 * graphics and steps the main looper by hand. It checks the error banner's translation and the
 * pixel colour drawn at the bar's left end as the banner slides in, stays and slides back.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalralor.Launcher;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A toolbar as a screen's layout would inflate it, with its title attributes. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarViewTest {

	private AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	/**
	 * The title and subtitle come only from the attribute set, before any setter is called.
	 */
	private ToolbarView toolbar = new ToolbarView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.toolbarTitle, "Venues").addAttribute(R.attr.toolbarSubtitle, "Main hall").build());

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void barShowsTitlesButtonsAndGoesBack() {
		activity.setContentView(toolbar);
		ThemeManager theme = ThemeManager.get();
		assertEquals("Venues", text(toolbar, R.id.toolbar_title));
		assertEquals("Main hall", text(toolbar, R.id.toolbar_subtitle));
		toolbar.setTitle(R.string.comments);
		// An empty subtitle leaves the previous one in place, as the next assertions show.
		toolbar.setSubtitle("");
		assertEquals("Comments", text(toolbar, R.id.toolbar_title));
		assertEquals("Main hall", text(toolbar, R.id.toolbar_subtitle));

		ToolbarButtonView icon = toolbar.addIconButton(R.string.ic_info);
		ToolbarButtonView words = toolbar.addTextButton(R.string.search);
		TextView glyph = (TextView) icon.findViewById(R.id.icon_toolbar_button);
		TextView label = (TextView) words.findViewById(R.id.text_toolbar_button);
		assertEquals(activity.getString(R.string.ic_info), glyph.getText().toString());
		assertEquals("Search", label.getText().toString());
		// ic_info is drawn larger than the other icons
		assertEquals(activity.getResources().getDimension(R.dimen.toolbarIconTextSizeLarge), glyph.getTextSize(), 0.1);
		words.setEnable(false);
		// Disabling a text button fades its label to alpha 0.5, and enabling it restores 1.
		assertEquals(0.5f, label.getAlpha(), 0);
		assertFalse(words.isEnabled());
		words.setEnable(true);
		assertEquals(1f, label.getAlpha(), 0);

		// One call recolours the icon glyph, the text button label and the up icon.
		toolbar.setIconsColor(0xFF00FF00);
		assertEquals(0xFF00FF00, glyph.getCurrentTextColor());
		assertEquals(0xFF00FF00, label.getCurrentTextColor());
		assertEquals(0xFF00FF00, toolbar.getIconUp().getCurrentTextColor());
		toolbar.clearIcons();
		assertEquals(0, ((android.view.ViewGroup) toolbar.findViewById(R.id.buttons_layout)).getChildCount());
		toolbar.setBg(new ColorDrawable(0xFF123456));
		assertEquals(0xFF123456, ((ColorDrawable) toolbar.findViewById(R.id.layout_toolbar).getBackground()).getColor());

		// A resource of -1 hides the up button, and the button view is still returned.
		assertEquals(View.GONE, toolbar.setUpButtonResource(-1).getVisibility());
		View up = toolbar.setUpButtonResource(R.string.ic_info);
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals(activity.getString(R.string.ic_info), toolbar.getIconUp().getText().toString());

		// the up button closes the keyboard and goes back
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opening the keyboard first means the following check proves the click closed it.
		imm.showSoftInput(up, 0);
		up.performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(activity.isFinishing());

		SearchView search = toolbar.addSearchView();
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals("Search", search.getQueryHint().toString());
		// search_src_text is the platform SearchView's query field, looked up by name in the
		// android package.
		int textId = activity.getResources().getIdentifier("search_src_text", "id", "android");
		TextView query = (TextView) search.findViewById(textId);
		assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), query.getCurrentTextColor());
		// The hint colour has alpha 126 out of 255.
		assertEquals(126, android.graphics.Color.alpha(query.getCurrentHintTextColor()));
	}

	/** Runs the main looper's tasks up to the given time after now (idleFor would run on through the animations). */
	private static void run(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The end is fixed once, so tasks scheduled after that time stay queued. A next-task time
		// of zero is taken as an empty queue.
		long end = SystemClock.uptimeMillis() + millis;
		while (looper.getNextScheduledTaskTime().toMillis() != 0 && looper.getNextScheduledTaskTime().toMillis() <= end)
			looper.runOneTask();
	}

	/** The colour drawn at the left end of the bar, where no text is. */
	private int drawnColor() {
		View bar = toolbar.findViewById(R.id.layout_toolbar);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// The sample is taken 2 pixels in from the bar's left edge at half its height, in the
		// bitmap Launcher.draw returns for the whole window.
		return Launcher.draw(activity.getWindow().getDecorView()).getPixel(at[0] + 2, at[1] + bar.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void errorBannerSlidesInAndOutAgain() {
		activity.setContentView(toolbar);
		// After 20 ms of startup tasks, the banner rests above the bar with a negative
		// translation.
		run(20);
		View banner = toolbar.findViewById(R.id.layout_message_error);
		float hidden = banner.getTranslationY();
		assertTrue(hidden < 0);
		// This is the bar's own colour, kept to confirm it returns once the banner has gone.
		int bar = drawnColor();

		toolbar.showMessageError("No connection");
		// Within 300 ms the banner has fully slid in and its error colour covers the bar's left
		// end.
		run(300);
		assertEquals("No connection", text(toolbar, R.id.text_message_error));
		assertEquals(0f, banner.getTranslationY(), 0);
		assertEquals(activity.getResources().getColor(R.color.error_bg), drawnColor());
		// At 2100 ms the banner is still fully in place. By 2600 ms it is back at its hidden
		// offset.
		run(1800);
		assertEquals(0f, banner.getTranslationY(), 0);
		run(500);
		assertEquals(hidden, banner.getTranslationY(), 0);
		assertEquals(bar, drawnColor());

		// a second error shows again at once
		toolbar.showMessageError("Again");
		// Within 300 ms the banner is fully in again.
		run(300);
		assertEquals(0f, banner.getTranslationY(), 0);
	}
}
