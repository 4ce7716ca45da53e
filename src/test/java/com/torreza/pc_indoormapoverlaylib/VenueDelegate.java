/*
 * Supplies the indoor map overlay with fixed answers. Only features of the layer named exactly
 * "Units" get a true flag and the value 1, and every other layer gets false and 0. Every layer
 * gets a grey stroke. The lift name is read from the first feature, and each pin is the same red
 * bitmap. Icon, text and polyline options come back null, and the four event callbacks do nothing.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONObject;

import java.util.List;

/**
 * The README's delegate: units can be picked and lie above the rest, units are filled and the rest
 * outlined in grey, lifts are named by NAME, pins are red.
 */
class VenueDelegate implements Manager.Delegate {
	@Override
	public String elevatorNameForFeatures(List<Manager.FeatureParams> features) {
		// Only the first feature is read, so an empty list throws. A missing NAME gives
		// optString's default instead of an exception.
		return features.get(0).m_props.optString("NAME");
	}

	@Override
	public FeatureOptions getFeatureOptions(String mapLayer, JSONObject props) {
		// String.equals is case-sensitive, so a layer named "units" counts as a non-unit layer.
		boolean unit = mapLayer.equals("Units");
		return new FeatureOptions(unit, unit ? 1 : 0);
	}

	@Override
	public IndoorPolygonOptions getPolygonOptions(String mapLayer, JSONObject props) {
		// A fill of 0 is fully transparent in ARGB, so layers other than "Units" show only their
		// grey outline. 0xffeeeeee is an opaque light grey.
		return new IndoorPolygonOptions().fillColor(mapLayer.equals("Units") ? 0xffeeeeee : 0).strokeColor(Color.GRAY);
	}

	@Override
	public IconOptions getIconOptions(String mapLayer, JSONObject props) {return null;}

	@Override
	public TextOptions getTextOptions(String mapLayer, JSONObject props) {return null;}

	@Override
	public IndoorPolylineOptions getPolylineOptions(String mapLayer, JSONObject props) {return null;}

	@Override
	public Manager.PinInfo getPinInfo(int pinNumber) {
		// Each call makes a new 20 by 30 bitmap, whatever pinNumber is.
		Bitmap pin = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		pin.eraseColor(Color.RED);
		return new Manager.PinInfo(pin, 0, -15, 10, 0);
	}

	@Override
	public void onShortClick(Mathe.MapPoint p) {}

	@Override
	public void onLongPress(Manager.Location loc) {}

	@Override
	public void onLevelLoaded(int ordinal) {}

	@Override
	public void onCalloutDetailTapped(Manager.Location loc) {}
}
