// Stands in for the Workpoint engine class com.workpoint.common.data.table.UserDataTable.
package com.workpoint.common.data.table;

/** One user-data row: a name and its value. */
public class UserDataTable {
	private final String name;
	private final String value;

	public UserDataTable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getVariableName() {
		return name;
	}

	public String getVariableValue() {
		return value;
	}
}
