package com.zalralor.helpers;

import android.graphics.Point;

import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	/**
	 * A sized image URL 300 wide and 600 high, as getSize confirms.
	 */
	private static final String PORTRAIT = "http://cdn.example/i/300-600/ca/aGVsbG8,";

	@Test
	public void moroUrls() {
		assertEquals("moro://FeaturesViewController?category_id=1&id=2&data_type=3&show_id=4",
				UrlUtils.buildMoroUrl("FeaturesViewController", "1", "2", "3", "4"));
		// An empty category and a null data type are left out, so only id=2 stays in the query.
		assertEquals("moro://PhotosViewController?id=2", UrlUtils.buildMoroUrl("PhotosViewController", "", "2", null));
		assertTrue(UrlUtils.isMoroUrl("moro://PhotosViewController?id=2"));
		assertFalse(UrlUtils.isMoroUrl("http://example.org"));
	}

	@Test
	public void moroImageUrlsAndSizes() {
		assertTrue(UrlUtils.isMoroImageUrl(PORTRAIT));
		assertFalse(UrlUtils.isMoroImageUrl(UrlUtils.BLANK_IMAGE_URL));
		// A path segment that is not W-H is not read as a size.
		assertFalse(UrlUtils.isMoroImageUrl("http://cdn.example/i/big/ca/x"));
		assertEquals(new Point(300, 600), UrlUtils.getSize(PORTRAIT));
		// A URL without the /i/W-H/ part yields null rather than a size.
		assertNull(UrlUtils.getSize("http://cdn.example/images/a.png"));

		// A target width of 150 within the 1000 limit gives 150x300, keeping the 1:2 ratio, and
		// the option becomes swpng.
		assertEquals("http://cdn.example/i/150-300/swpng/aGVsbG8,", UrlUtils.changeWidthScaledPhotocard(PORTRAIT, 150, 1000));
		// Worked example: width 200 would make the height 400, over the 200 limit, so the height
		// is capped at 200 and the width halves to 100.
		assertEquals("http://cdn.example/i/100-200/swpng/aGVsbG8,", UrlUtils.changeWidthScaledPhotocard(PORTRAIT, 200, 200));
		// landscape: scaled on its shorter side, the order kept
		assertEquals("http://cdn.example/i/300-150/swpng/x", UrlUtils.changeWidthScaledPhotocard("http://cdn.example/i/600-300/ca/x", 150, 1000));
		// Without an option segment after the size, the URL comes back unchanged.
		assertEquals("http://cdn.example/i/300-600", UrlUtils.changeWidthScaledPhotocard("http://cdn.example/i/300-600", 150, 1000));
	}

	@Test
	public void listAndDetailImageChoice() {
		DataRow row = new DataRow(4);
		row.addValue("thumbnail", "t");
		row.addValue("original_image", "o");
		row.addValue("img", "i");
		row.addValue("fullsize", "f");
		// All four keys are set: list images take the thumbnail and detail images take the
		// fullsize image.
		assertEquals("t", UrlUtils.getListImageUrl(row));
		assertEquals("f", UrlUtils.getDetailImageUrl(row));
		DataRow middle = new DataRow(2);
		middle.addValue("img", "i");
		assertEquals("i", UrlUtils.getListImageUrl(middle));
		// With only "img" present, list and detail both fall back to it.
		assertEquals("i", UrlUtils.getDetailImageUrl(middle));
	}
}
