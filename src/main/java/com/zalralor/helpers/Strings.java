package com.zalralor.helpers;

public class Strings {

	/**
	 * Joins the parts; a null part is appended as "null".
	 */
	public static String build(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of the token literally (tokens such as "$body$" hold regex
	 * characters); a null value counts as "".
	 */
	public static String replaceValues(String src, String token, String value) {
		// src and token must not be null.
		return src.replace(token, value == null ? "" : value);
	}
}
