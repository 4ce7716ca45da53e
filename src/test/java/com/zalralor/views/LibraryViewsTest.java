/*
 * Robolectric tests of the library's dialog fragments and custom views. Dialogs are shown through
 * the activity's support fragment manager and the main looper is drained so that they exist. The
 * tests then check the texts that Launcher.texts gathers from a view tree, the button ids a
 * message dialog publishes to subscribers, and colours compared with ThemeManager's values.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalralor.Launcher;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own fresh
	 * activity.
	 */
	private AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	private ThemeManager theme = ThemeManager.get();

	private Dialog show(android.support.v4.app.DialogFragment fragment) {
		fragment.show(activity.getSupportFragmentManager(), "dialog");
		// Showing a fragment commits its transaction asynchronously, so getDialog would be null
		// until the queued main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getDialog();
	}

	/** The ids a message dialog publishes. */
	private static List<Integer> published(MessageDialogFragment fragment) {
		List<Integer> ids = new ArrayList<>();
		// The lambda fills the returned list as results arrive, so a caller must subscribe before
		// clicking anything.
		fragment.getResults().subscribe(result -> ids.add(result.getId()));
		return ids;
	}

	@Test
	public void dialogsShowTheirTextsAndPublishTheChosenIds() throws Exception {
		// The title and message come first, then each button's name with the id it publishes:
		// Delete publishes 7 and Keep publishes 9.
		MessageDialogFragment ask = MessageDialogFragment.newInstance("Delete photo?", "It cannot be undone.", "Delete", 7, "Keep", 9);
		AlertDialog dialog = (AlertDialog) show(ask);
		List<Integer> ids = published(ask);
		List<String> texts = Launcher.texts(dialog.getWindow().getDecorView(), new ArrayList<>());
		assertTrue(texts.toString(), texts.containsAll(List.of("Delete photo?", "It cannot be undone.")));
		// The comparison is in upper case so it holds whether the button keeps the given text or
		// shows it in capitals.
		assertEquals("DELETE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().toUpperCase());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling publishes the negative id, so the expected list is the click's 7 followed by
		// 9.
		ask.onCancel(dialog);
		assertEquals(List.of(7, 9), ids);

		// no positive button without its name; -1 publishes nothing
		MessageDialogFragment inform = MessageDialogFragment.newInstance(null, "Saved.", null, 3, "OK", -1);
		dialog = (AlertDialog) show(inform);
		ids = published(inform);
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The empty list shows that the negative button with id -1 emitted nothing.
		assertEquals(List.of(), ids);

		Dialog progress = show(new ProgressDialogFragment());
		// With no text argument, the progress dialog shows the loading string.
		assertTrue(Launcher.texts(progress.getWindow().getDecorView(), new ArrayList<>()).contains(activity.getString(R.string.loading)));
		progress.onBackPressed();
		// The dialog still shows after a back press, so it cannot be cancelled that way.
		assertTrue(progress.isShowing());
		progress = show(new ProgressDialogFragment("Saving"));
		assertTrue(Launcher.texts(progress.getWindow().getDecorView(), new ArrayList<>()).contains("Saving"));
	}

	@Test
	public void viewsTakeTheirAttributesAndTheTheme() {
		ViewGroup layout = new android.widget.LinearLayout(activity);
		activity.setContentView(layout);

		TwoLinesCheckBoxView option = new TwoLinesCheckBoxView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.primaryText, "Notifications").addAttribute(R.attr.secondaryText, "News and offers")
				.addAttribute(R.attr.startChecked, "true").build());
		layout.addView(option);
		// The primary text comes before the secondary text in the view tree.
		assertEquals(List.of("Notifications", "News and offers"), Launcher.texts(option, new ArrayList<>()));
		CheckBox box = (CheckBox) option.findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		List<Boolean> changes = new ArrayList<>();
		option.setCheckChangeListener(changes::add);
		box.performClick();
		// The listener gets the new checked state: a click on the initially checked box reports
		// false.
		assertEquals(List.of(false), changes);

		ShareSection share = new ShareSection(activity);
		share.setButtonText(R.string.share_app);
		List<View> clicked = new ArrayList<>();
		share.init(clicked::add);
		layout.addView(share);
		Button shareButton = (Button) share.findViewById(R.id.share_app_button);
		// The button's text appears twice in the tree, with the description between the two.
		assertEquals(List.of(activity.getString(R.string.share_app), activity.getString(R.string.share_app_desc), activity.getString(R.string.share_app)),
				Launcher.texts(share, new ArrayList<>()));
		assertEquals(theme.getColor(R.string.K_CONTENT_ICON_COLOR), ((ColorDrawable) shareButton.getBackground()).getColor());
		shareButton.performClick();
		assertEquals(List.of(shareButton), clicked);

		StyledButton button = new StyledButton(activity, Robolectric.buildAttributeSet().build());
		assertEquals(theme.getColor(R.string.K_CONTENT_ICON_COLOR), ((ColorDrawable) button.getBackground()).getColor());
		assertEquals(theme.getColor(R.string.K_CONTENT_BG_COLOR), button.getCurrentTextColor());
		button.setEnabled(false);
		// A disabled button draws its background at alpha 128, about half of 255.
		assertEquals(128, button.getBackground().getAlpha());
		StyledEditText plain = new StyledEditText(activity, Robolectric.buildAttributeSet().build());
		assertEquals(theme.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR), plain.getCurrentTextColor());
		StyledEditText keyed = new StyledEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textColorKey, "accent_text_color").addAttribute(R.attr.textHintColorKey, "header_title_color").build());
		assertEquals(theme.getColor(R.string.K_ACCENT_TEXT_COLOR), keyed.getCurrentTextColor());
		assertEquals(theme.getColor(R.string.K_HEADER_TITLE_COLOR), keyed.getCurrentHintTextColor());
		StyledTextView label = new StyledTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.textColorKey, "accent_text_color").build());
		assertEquals(theme.getColor(R.string.K_ACCENT_TEXT_COLOR), label.getCurrentTextColor());

		PageControl dots = new PageControl(activity);
		dots.setPageCount(3);
		dots.setCurrentPage(2);
		dots.setCurrentPage(3);
		List<Integer> colors = new ArrayList<>();
		// Each dot is a ViewGroup whose first child's ShapeDrawable paint colour marks the lit
		// page.
		for (int i = 0; i < dots.getChildCount(); i++)
			colors.add(((ShapeDrawable) ((ViewGroup) dots.getChildAt(i)).getChildAt(0).getBackground()).getPaint().getColor());
		// After setCurrentPage(3) on three pages, only the dot at index 2 is white.
		assertEquals(List.of(Color.DKGRAY, Color.DKGRAY, Color.WHITE), colors);
		// fewer pages than the one shown: another page still lights up
		dots.setPageCount(2);
		dots.setCurrentPage(1);
		// After shrinking to two pages and selecting page 1, the dot at index 1 is white.
		assertEquals(Color.WHITE, ((ShapeDrawable) ((ViewGroup) dots.getChildAt(1)).getChildAt(0).getBackground()).getPaint().getColor());
	}
}
