// Stands in for the Workpoint engine class com.workpoint.common.data.TableDataList.
package com.workpoint.common.data;

import java.util.ArrayList;

public class TableDataList extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
