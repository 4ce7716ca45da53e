package com.zalralor.devpackage.features;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One feature ("item") and its categories ("categories", the model's rows) from a property list
 * fetched from a URL.
 */
public class FeaturesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public final static String TAG = FeaturesModel.class.getName();

	private DataRow item;

	/**
	 * Blocks on the network download, so it must not run on the UI thread.
	 */
	public FeaturesModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);

		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "categories", Collections.<String>emptyList());

		NSObject itemDict = rootDict.objectForKey("item");
		// A missing or non-dictionary "item" leaves item null.
		if (itemDict instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) itemDict;
			item = new DataRow(dict.count());
			for (String key : dict.allKeys())
				item.addValue(key, dict.objectForKey(key).toString());
		}
	}

	/**
	 * The feature itself; null when the list has none.
	 */
	public DataRow getItem() {
		return item;
	}

	public List<DataRow> getCategories() {
		// This is a copy, so changes to the returned list do not reach the model.
		return new ArrayList<>(getData());
	}

	@Override
	public boolean equals(Object object) {
		// The type check keeps a FeaturesModel from equalling another model type that holds the
		// same rows.
		return object != null && object instanceof FeaturesModel && super.equals(object);
	}
}
