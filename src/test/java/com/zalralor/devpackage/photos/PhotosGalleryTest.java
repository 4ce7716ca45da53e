/*
 * Tests the photo gallery's handling of locked photos against the content server. The gallery is
 * launched from a PhotosViewController link for category "4". A click on a locked row starts
 * ContentUnlockActivity for result with code 214 and the row's details, while an unlocked row
 * starts nothing. A cancelled unlock leaves the row locked, and a row with no lock method falls
 * back to the "qr" lock type.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalralor.Launcher;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosGalleryTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void lockedPhotoStartsItsUnlockAndStaysLocked() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new LaunchActionHelper(home, UrlUtils.buildMoroUrl("PhotosViewController", "4", null, null), null).run();
		PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Launcher.run(2);

		ListView list = (ListView) gallery.findViewById(R.id.plain_list);
		// Three rows are shown: an unlocked cell has one child, the photo, and the locked cell has
		// three.
		assertEquals(3, list.getChildCount());
		assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
		assertEquals(3, ((ViewGroup) list.getChildAt(1)).getChildCount());
		// The adapter replaces a locked row's caption with the item_locked string.
		DataRow locked = (DataRow) list.getAdapter().getItem(1);
		assertEquals(gallery.getString(R.string.item_locked), locked.getValue("caption"));

		// Clicking the unlocked first photo must start no activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult unlock = shadowOf(gallery).getNextStartedActivityForResult();
		// The gallery expects the unlock result under request code 214, and a later click must ask
		// with the same code.
		assertEquals(214, unlock.requestCode);
		Intent intent = unlock.intent;
		assertEquals(ContentUnlockActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("42", intent.getStringExtra("guid"));
		assertEquals(gallery.getString(R.string.item_locked), intent.getStringExtra("title"));
		// Only the end of the image URL is checked, because its start depends on the server's host
		// and port.
		assertTrue(intent.getStringExtra("image").endsWith("/images/photo2.png"));
		assertEquals("7", intent.getStringExtra("groupId"));
		assertEquals("qr", intent.getStringExtra("lockType"));
		assertEquals(AppSections.PHOTOS, intent.getSerializableExtra("section"));
		assertEquals("42", ((DataRow) intent.getSerializableExtra("dataRow")).getValue("guid"));

		// The unlock screen unlocks nothing: the photo is still locked when the gallery gets the result.
		ContentUnlockActivity screen = Robolectric.buildActivity(ContentUnlockActivity.class, intent).setup().get();
		screen.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// The canceled result goes back to the gallery under the original intent. The third cell
		// must still show all three lock children afterwards.
		shadowOf(gallery).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Launcher.run(1);
		assertEquals(3, ((ViewGroup) list.getChildAt(1)).getChildCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(214, shadowOf(gallery).getNextStartedActivityForResult().requestCode);
		// the locked cell reused for an unlocked photo shows the photo alone
		assertEquals(1, ((ViewGroup) list.getAdapter().getView(0, list.getChildAt(1), list)).getChildCount());
	}

	@Test
	public void lockWithoutMethodFallsBackToQr() throws Exception {
		// Built without an intent, so only the adapter's lock handling is exercised, on a row made
		// here.
		PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class).setup().get();
		// This row has a guid and an unlock group but no lock method, so handleLockedItem must
		// fall back to "qr".
		DataRow row = new DataRow(2);
		row.addValue("guid", "5");
		row.addValue("unlock_group_id", "3");
		((PhotosGalleryAdapter) ((ListView) gallery.findViewById(R.id.plain_list)).getAdapter()).handleLockedItem(row);
		assertEquals("qr", shadowOf(gallery).getNextStartedActivityForResult().intent.getStringExtra("lockType"));
	}
}
