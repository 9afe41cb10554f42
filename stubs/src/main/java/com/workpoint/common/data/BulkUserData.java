// Part of the Workpoint engine's stand-in: the bulk user data (name and value) that definitions, jobs and nodes carry.
package com.workpoint.common.data;

import com.workpoint.common.data.table.UserDataTable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BulkUserData {
	private final Map<String, String> userData = new LinkedHashMap<>();

	public String getBulkUserDataString(String key) {
		return userData.get(key);
	}

	/** A null value removes the key. */
	public void setBulkUserData(String key, String value) {
		if (value == null) {
			userData.remove(key);
		} else {
			userData.put(key, value);
		}
	}

	public TableDataList getBulkUserDataList() {
		TableDataList list = new TableDataList();
		userData.forEach((k, v) -> list.add(new UserDataTable(k, v)));
		return list;
	}
}
