package com.zalralor.models;

import com.zalralor.helpers.Keys;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of data: string values by key name. Rows with the same values are equal.
 */
public class DataRow implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps insertion order, but Map.equals ignores order.
	 */
	private final LinkedHashMap<String, String> values;

	/**
	 * The capacity is only an initial size.
	 */
	public DataRow(int capacity) {
		values = new LinkedHashMap<String, String>(capacity);
	}

	public void addValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * The value of the K_* key's name; "" when absent.
	 */
	public String getValue(int keyRes) {
		return getValue(Keys.get(keyRes));
	}

	public String getValue(String key) {
		String value = values.get(key);
		// A missing key and a null value both read as "".
		return value == null ? "" : value;
	}

	/**
	 * 0 when absent or not a number.
	 */
	public int getInt(int keyRes) {
		try {
			// Trimmed first, so " 12 " gives 12. "1.5" and values out of int range give 0.
			return Integer.parseInt(getValue(keyRes).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void updateValue(int keyRes, String value) {
		values.put(Keys.get(keyRes), value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataRow && values.equals(((DataRow) o).values);
	}

	@Override
	public int hashCode() {
		// Follows the values. A row changed while it is a hash key or in a hash set is no longer
		// found there.
		return values.hashCode();
	}
}
