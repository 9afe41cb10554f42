// Stands in for the Workpoint engine class com.workpoint.archive.Export.
package com.workpoint.archive;

import com.workpoint.client.ClientContext;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes jobs to an archive: a zip of uncompressed entries job_<id>.xml, one job each. */
public class Export {
	private final List<ArchiveItem> items = new ArrayList<>();

	public Export(ClientContext context) {
	}

	/** Adds a job (type 22) to export; other types are ignored by performExport. */
	public void addItem(short typeID, TableID id) {
		items.add(new ArchiveItem(typeID, id, null));
	}

	public List<ArchiveItem> getArchiveList() {
		return items;
	}

	public void performExport(String archivePath) throws IOException, WorkPointEJBException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archivePath))) {
			for (ArchiveItem item : items) {
				if (item.typeID != 22) {
					continue;
				}
				byte[] bytes = Engine.exportJob(item.id.getID()).getBytes(StandardCharsets.UTF_8);
				CRC32 crc = new CRC32();
				crc.update(bytes);
				ZipEntry entry = new ZipEntry("job_" + item.id.getID() + ".xml");
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(bytes.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(bytes);
				zip.closeEntry();
			}
		}
	}

	public void removeAll() {
		items.clear();
	}
}
