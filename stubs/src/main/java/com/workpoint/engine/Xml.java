// Part of the stand-in for the Workpoint engine (not a Workpoint class): reads and writes process
// definitions and jobs as XML, with the JDK's DOM.
package com.workpoint.engine;

import com.workpoint.client.ProcessDefinition;
import com.workpoint.common.data.ActivityData;
import com.workpoint.common.data.ActivityInstData;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.data.ProcessNodeData;
import com.workpoint.common.data.TableDataList;
import com.workpoint.common.data.WorkItemData;
import com.workpoint.common.data.table.ActivityScriptTable;
import com.workpoint.common.data.table.UserDataTable;
import com.workpoint.common.util.TableID;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XML forms. A process definition:
 *
 * <pre>
 * &lt;process reference="APPROVAL" name="Approval"&gt;
 *   &lt;data name="RESULT" value="SUCCESS"/&gt;                  process user data
 *   &lt;activity id="101" name="APPROVAL" automated="false"&gt;   one per node, in flow order
 *     &lt;data name="IS_APPROVER_WORKITEM" value="true"/&gt;     activity user data
 *     &lt;run script="1" state="3" order="1"/&gt;                script 1 runs when the work item enters state 3
 *   &lt;/activity&gt;
 * &lt;/process&gt;
 * </pre>
 *
 * A job: &lt;job id process reference name state&gt; with &lt;data&gt; rows and one &lt;node name
 * display automated state&gt; per node, each with &lt;data&gt; rows and an &lt;activity id inst name
 * updated description&gt; holding an optional &lt;workitem state code assignedTo available updated
 * completed&gt;. Dates are milliseconds since 1970.
 */
final class Xml {
	private Xml() {
	}

	// ---- process definitions

	static ProcessDefinition readProcess(Element p) {
		ProcessDefinition process = new ProcessDefinition(attr(p, "reference"), attr(p, "name"));
		readData(p, process::setBulkUserData);
		for (Element a : children(p, "activity")) {
			ActivityData activity = new ActivityData(new TableID(attr(a, "id") + ":WPDS"), attr(a, "name"));
			ProcessNodeData node = new ProcessNodeData(activity, "true".equals(attr(a, "automated")));
			readData(a, node::setBulkUserData);
			for (Element r : children(a, "run")) {
				ActivityScriptTable run = new ActivityScriptTable();
				run.setScriptID(new TableID(attr(r, "script") + ":UCM"));
				run.setScriptTypeID((short) 3);
				run.setWorkStateID(Integer.parseInt(attr(r, "state")));
				run.setSortOrder(Integer.parseInt(attr(r, "order")));
				activity.getScriptList().add(run);
			}
			process.getNodeList().add(node);
		}
		return process;
	}

	static String writeProcess(ProcessDefinition process) {
		Document doc = newDocument();
		Element p = add(doc, "process", "reference", process.getProcessReference(), "name", process.getName());
		writeData(p, process.getBulkUserDataList());
		for (Object o : process.getNodeList()) {
			ProcessNodeData node = (ProcessNodeData) o;
			ActivityData activity = node.getActivity();
			Element a = add(p, "activity", "id", String.valueOf(activity.getActivityID().getID()),
					"name", activity.getName(), "automated", String.valueOf(node.getAutomated()));
			writeData(a, node.getBulkUserDataList());
			for (ActivityScriptTable run : activity.getScriptList()) {
				add(a, "run", "script", String.valueOf(run.getScriptID().getID()),
						"state", String.valueOf(run.getWorkStateID()), "order", String.valueOf(run.getSortOrder()));
			}
		}
		return print(p);
	}

	// ---- jobs

	static void readJob(String xml, JobData job) {
		Element j = parse(xml).getDocumentElement();
		TableID jobID = new TableID(attr(j, "id"));
		job.setJobID(jobID);
		job.setProcessReference(attr(j, "process"));
		job.setJobReference(attr(j, "reference"));
		job.setName(attr(j, "name"));
		job.setStateID(Short.parseShort(attr(j, "state")));
		readData(j, job::setBulkUserData);
		for (Element n : children(j, "node")) {
			Element a = children(n, "activity").get(0);
			ActivityInstData activity = new ActivityInstData(new TableID(attr(a, "id")),
					new TableID(attr(a, "inst")), attr(a, "name"));
			activity.setLastUpdateDate(date(attr(a, "updated")));
			activity.setDescription(attr(a, "description"));
			for (Element w : children(a, "workitem")) {
				WorkItemData item = new WorkItemData(jobID, activity.getActivityInstID());
				item.setStateID(Short.parseShort(attr(w, "state")));
				item.setCompletionCode(Integer.parseInt(attr(w, "code")));
				item.setAssignedTo(attr(w, "assignedTo"));
				item.setAvailableDate(date(attr(w, "available")));
				item.setLastUpdateDate(date(attr(w, "updated")));
				item.setCompleteDate(date(attr(w, "completed")));
				activity.setWorkItem(item);
			}
			JobNodeData node = new JobNodeData(attr(n, "name"), attr(n, "display"), activity);
			node.setServerAutomated(Boolean.parseBoolean(attr(n, "automated")));
			node.setNodeStateID(Short.parseShort(attr(n, "state")));
			readData(n, node::setBulkUserData);
			job.getNodeList().add(node);
		}
	}

	static String writeJob(JobData job) {
		Document doc = newDocument();
		Element j = add(doc, "job", "id", job.getJobID().toString(), "process", job.getProcessReference(),
				"reference", job.getJobReference(), "name", job.getName(), "state", String.valueOf(job.getStateID()));
		writeData(j, job.getBulkUserDataList());
		for (Object o : job.getNodeList()) {
			JobNodeData node = (JobNodeData) o;
			Element n = add(j, "node", "name", node.getName(), "display", node.getDisplayInfo(),
					"automated", String.valueOf(node.getServerAutomated()), "state", String.valueOf(node.getNodeStateID()));
			writeData(n, node.getBulkUserDataList());
			ActivityInstData activity = node.getActivity();
			Element a = add(n, "activity", "id", activity.getActivityID().toString(),
					"inst", activity.getActivityInstID().toString(), "name", activity.getName(),
					"updated", text(activity.getLastUpdateDate()), "description", activity.getDescription());
			WorkItemData item = activity.getWorkItem((short) 1);
			if (item != null) {
				add(a, "workitem", "state", String.valueOf(item.getStateID()),
						"code", String.valueOf(item.getCompletionCode()), "assignedTo", item.getAssignedTo(),
						"available", text(item.getAvailableDate()), "updated", text(item.getLastUpdateDate()),
						"completed", text(item.getCompleteDate()));
			}
		}
		return print(j);
	}

	// ---- DOM helpers

	static Document parse(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable XML: " + e.getMessage(), e);
		}
	}

	static Document parse(String xml) {
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The element as a document: an XML declaration on a line of its own, then the element, indented. */
	static String print(Element element) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter out = new StringWriter();
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			t.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The attribute's value, or null if it is absent. */
	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Appends a new element with the given name/value attribute pairs; null values are left out. */
	private static Element add(Node parent, String tag, String... attributes) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element e = doc.createElement(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			if (attributes[i + 1] != null) {
				e.setAttribute(attributes[i], attributes[i + 1]);
			}
		}
		parent.appendChild(e);
		return e;
	}

	private static void readData(Element parent, BiConsumer<String, String> setter) {
		for (Element d : children(parent, "data")) {
			setter.accept(attr(d, "name"), attr(d, "value"));
		}
	}

	private static void writeData(Element parent, TableDataList rows) {
		for (Object o : rows) {
			UserDataTable row = (UserDataTable) o;
			add(parent, "data", "name", row.getVariableName(), "value", row.getVariableValue());
		}
	}

	private static String text(Date date) {
		return date == null ? null : String.valueOf(date.getTime());
	}

	private static Date date(String text) {
		return text == null ? null : new Date(Long.parseLong(text));
	}
}
