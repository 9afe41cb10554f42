// Stands in for the Workpoint engine class com.workpoint.archive.Import.
package com.workpoint.archive;

import com.workpoint.client.ClientContext;
import com.workpoint.common.exception.ArchiveException;
import com.workpoint.common.util.TableID;
import com.workpoint.engine.Engine;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads an archive written by Export; imported jobs keep their ids and replace jobs with the same id. */
public class Import {
	private final List<ArchiveItem> archiveList = new ArrayList<>();
	private final List<ArchiveItem> importList = new ArrayList<>();

	public Import(ClientContext context, String archivePath) throws IOException, ArchiveException {
		try (ZipFile zip = new ZipFile(archivePath)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				String xml = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
				int id = Engine.archivedJobID(xml);
				if (id < 0) {
					throw new ArchiveException(entry.getName() + " is not a job");
				}
				archiveList.add(new ArchiveItem((short) 22, new TableID(String.valueOf(id)), xml));
			}
		}
	}

	public List<ArchiveItem> getArchiveList() {
		return archiveList;
	}

	public void addImportItem(ArchiveItem item) {
		importList.add(item);
	}

	public List<ArchiveItem> getImportList() {
		return importList;
	}

	/** Imports the items added; the option and the second argument are not used. */
	public void performImport(short option, Object unused) throws WorkPointEJBException {
		for (ArchiveItem item : importList) {
			Engine.importJob(item.xml);
		}
	}

	public void removeImportItems() {
		importList.clear();
	}
}
