// Stands in for the Workpoint engine class com.workpoint.common.util.TableID.
package com.workpoint.common.util;

/** A row id in the text form "<number>[:<alias>]", e.g. "12:WPDS". */
public class TableID {
	private final int id;
	private final String alias;

	public TableID(String text) {
		int colon = text.indexOf(':');
		id = Integer.parseInt((colon < 0 ? text : text.substring(0, colon)).trim());
		alias = colon < 0 ? null : text.substring(colon + 1);
	}

	public int getID() {
		return id;
	}

	public String toString() {
		return alias == null ? String.valueOf(id) : id + ":" + alias;
	}
}
