/*
 * Static helpers shared across the library: debug logging under one tag, JSON deep copies,
 * rendering a title with an optional subtitle into a bitmap, and reading [longitude, latitude]
 * arrays into map points and line strings. MyLineString keeps a bounding rect, which buildBounds
 * must fill before contains is used.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {

	private static final String s_tag = "PC_IM";

	/**
	 * Both coordinates set to Double.MAX_VALUE mark a coordinate with no valid value.
	 */
	static final Mathe.MapPoint kCoordinateInvalid = new Mathe.MapPoint(Double.MAX_VALUE, Double.MAX_VALUE);
	static final String kPC_IndoorMapLevelIdTag = "LEVEL_ID";

	public static void Log(String msg) {
		Log.d(s_tag, msg);
	}

	/**
	 * Copies by serializing to text and parsing it again; on a parse error it logs and returns
	 * null.
	 */
	public static JSONObject DeepCopy(JSONObject obj) {
		JSONObject ret = null;
		try {
			ret = new JSONObject(obj.toString());
		}
		catch (JSONException ex) {
			Utils.Log("DeepCopy: " + ex.toString());
		}
		return ret;
	}

	/**
	 * Stacks the title over the subtitle. Width is the wider line, and height is the title's
	 * ascent plus descent, plus an 8 pixel gap and the subtitle's height when there is one. Each
	 * padding is added on both sides. A null or empty subtitle counts as none.
	 */
	public static Bitmap CreateBitmapForText(String title, float titleFontSize, int textColor, String subtitle, float subtitleFontSize, int bgColor, int paddingHorizontal, int paddingVertical)
	{
		int hasSubtitle = subtitle == null || subtitle.isEmpty() ? 0 : 1;
		Paint paintTitle = new Paint();
		paintTitle.setTextSize(titleFontSize);
		paintTitle.setColor(textColor);
		paintTitle.setAntiAlias(true);
		paintTitle.setTextAlign(Paint.Align.LEFT);

		// Android reports ascent as negative, so its negation is the distance from the top to the
		// baseline.
		float baselineTitle = -paintTitle.ascent();
		float baselineSubtitle = 0.0f;
		Paint paintSubtitle = null;
		if (hasSubtitle != 0) {
			paintSubtitle = new Paint();
			paintSubtitle.setTextSize(subtitleFontSize);
			paintSubtitle.setColor(textColor);
			paintSubtitle.setAntiAlias(true);
			paintSubtitle.setTextAlign(Paint.Align.LEFT);

			baselineSubtitle = -paintSubtitle.ascent();
		}

		float wTitle = paintTitle.measureText(title);
		float wSubtitle = 0.0f;
		if (hasSubtitle != 0)
			wSubtitle = paintSubtitle.measureText(subtitle);

		int width = (int) Math.ceil(Math.max(wTitle, wSubtitle));
		float hTitle = baselineTitle + paintTitle.descent();
		float hSubtitle = 0.0f;
		if (hasSubtitle != 0) {
			// gap between title and subtitle
			hTitle += 8;
			hSubtitle = baselineSubtitle + paintSubtitle.descent();
		}
		int height = (int) Math.ceil(hTitle + hSubtitle);

		final Bitmap bitmap = Bitmap.createBitmap(paddingHorizontal * 2 + width, paddingVertical * 2 + height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		// Centers the narrower line. With a 100 px title and a 60 px subtitle, px is -20, so the
		// title starts at the padding and the subtitle starts 20 px further in.
		float px = (wSubtitle - wTitle) * 0.5f;
		canvas.drawText(title, Math.max(px, 0.0f) + paddingHorizontal, baselineTitle + paddingVertical, paintTitle);
		if (hasSubtitle != 0)
			canvas.drawText(subtitle, Math.max(-px, 0.0f) + paddingHorizontal, hTitle + baselineSubtitle + paddingVertical, paintSubtitle);

		return bitmap;
	}

	/**
	 * Each coordinate array is [longitude, latitude], and the two values are swapped when
	 * converting into mp.
	 */
	static void ReadCoord(final JSONArray coordDb, Mathe.MapPoint mp) {
		double lon = coordDb.optDouble(0);
		double lat = coordDb.optDouble(1);
		Mathe.MapPointFromLatLng(lat, lon, mp);
	}

	static void ReadPointsTo(final JSONArray coords, ArrayList<Mathe.MapPoint> ar) {
		int n = coords.length();
		for (int i = 0; i < n; ++i) {
			final JSONArray coordDb = coords.optJSONArray(i);
			Mathe.MapPoint mp = new Mathe.MapPoint(0);
			ReadCoord(coordDb, mp);
			ar.add(mp);
		}
	}

	static ArrayList<Mathe.MapPoint> ReadPoints(final JSONArray coords) {
		int n = coords.length();
		ArrayList<Mathe.MapPoint> ar = new ArrayList<Mathe.MapPoint>(n);
		ReadPointsTo(coords, ar);
		return ar;
	}

	static MyLineString ReadLineString(final JSONArray coords) {
		MyLineString string = new MyLineString();
		string.m_points = ReadPoints(coords);
		return string;
	}

	static ArrayList<MyLineString> ReadLineStrings(final JSONArray coords) {
		int n = coords.length();
		ArrayList<MyLineString> strings = new ArrayList<MyLineString>(n);
		for (int i = 0; i < n; ++i) {
			final JSONArray coordDb = coords.optJSONArray(i);
			MyLineString ls = ReadLineString(coordDb);
			strings.add(ls);
		}
		return strings;
	}

	/**
	 * optString gives the text "null" for a JSON null; that text, like a missing key, becomes an
	 * empty string.
	 */
	public static String OptString(JSONObject obj, String name) {
		String res = obj.optString(name);
		if (res.equals("null"))
			res = "";
		return res;
	}

	static class MyLineString {
		public ArrayList<Mathe.MapPoint> m_points;
		public Mathe.MapRect m_bounds;

		void buildBounds() {
			m_bounds = new Mathe.MapRect();
			for (Mathe.MapPoint point : m_points) {
				m_bounds.include(point);
			}
		}

		/**
		 * Rebuilds this string's bounds and grows rect to include them, so repeated calls collect
		 * bounds over several strings.
		 */
		void buildBounds(Mathe.MapRect rect) {
			buildBounds();
			rect.union(m_bounds);
		}

		/**
		 * Returns the smallest squared distance from p to the segments between consecutive points,
		 * passing each segment as its start point plus the offset pr. No segment joins the last
		 * point to the first. Fewer than two points give Double.MAX_VALUE.
		 */
		double dist2Point(Mathe.MapPoint p) {
			double d2Best = Double.MAX_VALUE;
			int n = m_points.size();
			if (n >= 1) {
				Mathe.MapPoint pr = new Mathe.MapPoint(0);
				for (int i = 0; i < n - 1; ++i) {
					Mathe.MapPoint pCur = m_points.get(i);
					Mathe.MapPoint pNext = m_points.get(i + 1);
					pNext.subtract(pCur, pr);
					double d2 = Mathe.Dist2PointToSegment(p, pCur, pr);
					d2Best = Math.min(d2Best, d2);
				}
			}
			return d2Best;
		}

		/**
		 * The bounding-rect test rejects far points before the full polygon test, so m_bounds must
		 * already be built.
		 */
		public final boolean contains(Mathe.MapPoint p) {
			return m_bounds.contains(p) && Mathe.IsPointInside(p, m_points);
		}
	}
}
