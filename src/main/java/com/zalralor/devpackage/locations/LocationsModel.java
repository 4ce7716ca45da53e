package com.zalralor.devpackage.locations;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;

import java.util.Collections;

/**
 * Location rows, in server order, from the "locations" array of a property list fetched from a
 * URL.
 */
public class LocationsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public final static String TAG = LocationsModel.class.getName();

	/**
	 * Blocks on the network download, so it must not run on the UI thread.
	 */
	public LocationsModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);

		// A root that is not a dictionary throws ClassCastException out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		// No keys are omitted; every plain value becomes part of the row.
		parseSimpleList(rootDict, "locations", Collections.<String>emptyList());
	}

	@Override
	public boolean equals(Object object) {
		// Equal only to another LocationsModel with equal rows. A PhotosModel with the same rows
		// is not equal.
		return object != null && object instanceof LocationsModel && super.equals(object);
	}
}
