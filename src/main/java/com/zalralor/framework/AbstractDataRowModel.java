package com.zalralor.framework;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the section models: a list of DataRows read from a property list.
 */
public abstract class AbstractDataRowModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows are kept in array order. getData hands out this list itself.
	 */
	protected List<DataRow> data = new ArrayList<>();

	/**
	 * Appends one row per dictionary of the array under listKey, made of the dictionary's plain
	 * values (strings, numbers, dates) less the omitted keys; a missing list leaves the model empty.
	 */
	protected void parseSimpleList(NSDictionary root, String listKey, List<String> omittedKeys) {
		NSObject list = root.objectForKey(listKey);
		// A missing key, or a value that is not an array, adds no rows.
		if (!(list instanceof NSArray))
			return;
		for (NSObject object : ((NSArray) list).getArray()) {
			// Elements that are not dictionaries are skipped.
			if (!(object instanceof NSDictionary))
				continue;
			NSDictionary dict = (NSDictionary) object;
			DataRow row = new DataRow(dict.count());
			for (String key : dict.allKeys()) {
				NSObject value = dict.objectForKey(key);
				// Nested arrays and dictionaries are dropped; every other value is stored as its
				// toString text.
				if ((omittedKeys != null && omittedKeys.contains(key))
						|| value instanceof NSArray || value instanceof NSDictionary)
					continue;
				row.addValue(key, value.toString());
			}
			// A row is added even when all of its values were dropped.
			data.add(row);
		}
	}

	public List<DataRow> getData() {
		return data;
	}

	@Override
	public boolean equals(Object object) {
		// Equal by rows alone; the subclasses add their own type check.
		return object instanceof AbstractDataRowModel && data.equals(((AbstractDataRowModel) object).data);
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}
}
