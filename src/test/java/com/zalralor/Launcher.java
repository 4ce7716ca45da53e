package com.zalralor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric: starts the content server stand-in, launches a screen (HomeActivity, or
 * -Dscreen=<class> with -Dextras=key=value,...), runs the main looper for -Dseconds (5), then prints
 * the texts on the screen (and of a dialog or toast shown) and the screens it started, and writes the screen to -Dpng (target/screen.png).
 *   mvn -B test -Dtest=Launcher -Dscreen=com.zalralor.devpackage.features.FeaturesDetailActivity -Dextras=guid=1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		// Started before the screen so that its first requests get answers. The finally block
		// stops it even when a step throws.
		ContentServer.start(ContentServer.DEFAULT_PORT);
		try {
			Application app = RuntimeEnvironment.getApplication();
			String screen = System.getProperty("screen", "com.zalralor.devpackage.home.HomeActivity");
			Intent intent = new Intent(app, Class.forName(screen));
			// "".split(",") yields [""], which has no '=', so no extras are added. Only the first
			// '=' splits, so "a=b=c" gives key a and value "b=c". Every value is a String.
			for (String extra : System.getProperty("extras", "").split(",")) {
				if (extra.contains("="))
					intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(screen), intent).setup().get();
			run(Integer.getInteger("seconds", 5));

			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + screen + " (" + activity.getTitle() + ")");
			for (String text : texts(root, new ArrayList<>()))
				System.out.println("  text: " + text);
			// Only the latest dialog, and only while it still shows.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>()))
					System.out.println("  dialog: " + text);
			}
			if (ShadowToast.getTextOfLatestToast() != null)
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// getNextStartedActivity removes what it returns, so each screen prints once and the
			// loop ends when the queue is drained.
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
				System.out.println("  started screen: " + started.getComponent() + " " + started.getExtras());
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
				System.out.println("  started service: " + started.getComponent() + " " + started.getAction());
			String png = System.getProperty("png", "target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 has no effect.
				draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  picture: " + png);
		} finally {
			ContentServer.stop();
		}
	}

	/** Lets the main looper run for the given seconds of real time, so that network threads can answer. */
	public static void run(int seconds) throws InterruptedException {
		// Long arithmetic keeps large values from overflowing. 5 seconds gives 5000 ms, about 50
		// rounds.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Advances the looper clock 100 ms and runs what is due. The sleep gives real threads
			// time to post back, so looper time keeps pace with real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View view, List<String> out) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	/** The view laid out at the screen's size and drawn into a Bitmap. */
	public static Bitmap draw(View root) {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		// EXACTLY forces the whole screen size whatever the root's own layout params ask.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
