package com.zalralor.devpackage.photos;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;

import java.util.Collections;

/**
 * Photo rows of a photos section, from the "photos" array of a property list fetched from a URL.
 */
public class PhotosModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public final static String TAG = PhotosModel.class.getName();

	/**
	 * Blocks on the network download, so it must not run on the UI thread.
	 */
	public PhotosModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);

		// A root that is not a dictionary throws ClassCastException out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "photos", Collections.<String>emptyList());
	}

	@Override
	public boolean equals(Object object) {
		// Equal only to another PhotosModel with equal rows. A LocationsModel with the same rows
		// is not equal.
		return object != null && object instanceof PhotosModel && super.equals(object);
	}
}
