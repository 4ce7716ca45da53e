package com.zalralor.helpers;

/**
 * The id of the choice a dialog reports.
 */
public class EventResult {

	private final int id;

	public EventResult(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
