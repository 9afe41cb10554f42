// Stands in for the Workpoint engine class com.workpoint.archive.ArchiveItem.
package com.workpoint.archive;

import com.workpoint.common.util.TableID;

/** One item of an archive; type 22 is a job. */
public class ArchiveItem {
	final short typeID;
	final TableID id;
	final String xml;

	ArchiveItem(short typeID, TableID id, String xml) {
		this.typeID = typeID;
		this.id = id;
		this.xml = xml;
	}

	public short getTypeID() {
		return typeID;
	}
}
