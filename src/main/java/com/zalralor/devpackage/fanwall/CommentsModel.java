package com.zalralor.devpackage.fanwall;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;

import java.util.Collections;

/**
 * Comment rows from the "comments" array of a property list fetched from a URL.
 */
public class CommentsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public final static String TAG = CommentsModel.class.getName();

	/**
	 * Blocks on the network download, so it must not run on the UI thread.
	 */
	public CommentsModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);

		// The root must be a dictionary. Any other root throws ClassCastException, which
		// DataAccess treats as a failed load.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "comments", Collections.<String>emptyList());
	}

	@Override
	public boolean equals(Object object) {
		// The type check keeps a CommentsModel from equalling another model type that holds the
		// same rows.
		return object != null && object instanceof CommentsModel && super.equals(object);
	}
}
