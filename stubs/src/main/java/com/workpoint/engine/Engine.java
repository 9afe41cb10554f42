// Part of the stand-in for the Workpoint engine (not a Workpoint class): the engine itself. It
// keeps process definitions and jobs in memory for the life of the JVM and runs the activities'
// scripts (the module's call-backs) synchronously, in the caller's thread.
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
import com.workpoint.common.exception.ScriptEngineException;
import com.workpoint.common.util.TableID;
import com.workpoint.server.ejb.WorkPointEJBException;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The engine. Every public method is synchronized on the class: a call-back that calls back into
 * the engine re-enters in the same thread, other threads wait.
 * <p>
 * Ids: job n has TableID "n:WPDS"; the activity instance of its k-th node (k from 1) has
 * "(n*100+k):WPDS", so a job has at most 99 nodes and the job is found from an instance id alone.
 * <p>
 * A job runs its nodes one after another, in flow order. A node starts with its work item
 * AVAILABLE (state 3) and runs the state-3 scripts; if a script then marks the node server-automated
 * the engine completes it itself with code 1. complete sets the work item COMPLETE (5), runs the
 * state-5 scripts and then ends the job on code 2 (reject) or after the last node, else starts the
 * next node. cancel sets the work item CANCELLED (6), cancels the job and runs the state-6 scripts.
 * The job is stored before each batch of scripts so that nested reads see it; if a script fails,
 * the job goes back to what it was before the call and the failure is thrown, unless the script
 * records its failures (failure="record"): then the job's RESULT becomes FAILED (and the node's
 * result, under its name), FAILURE_REASON the exception's message, the node's other scripts run and
 * the job ends with the node.
 */
public final class Engine {
	private static final String RESOURCE = "workpoint/process-definitions.xml";
	private static final String ALIAS = ":WPDS";
	private static final short JOB_ACTIVE = 2, JOB_CANCELLED = 4, JOB_COMPLETE = 5;
	private static final short NODE_STARTED = 1, NODE_COMPLETED = 2, NODE_CANCELLED = 3;
	private static final short AVAILABLE = 3, OPEN = 4, COMPLETE = 5, CANCELLED = 6;
	private static final int REJECT = 2, APPROVE = 1;
	private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(!=|=)\\s*(\\S+)\\s*");

	private static Map<String, String> processes; // reference -> <process> element, as text
	private static final Map<Integer, String[]> scripts = new HashMap<>(); // script id -> class, method, failure
	private static final Map<Integer, String> jobs = new TreeMap<>(); // job id -> <job> element, as text
	private static int lastJobID;

	private Engine() {
	}

	// ---- process definitions

	public static synchronized List<String> processReferences() throws WorkPointEJBException {
		return new ArrayList<>(processes().keySet());
	}

	/** A fresh copy of the definition, or null if there is none with this reference. */
	public static synchronized ProcessDefinition process(String reference) throws WorkPointEJBException {
		String xml = processes().get(reference);
		return xml == null ? null : Xml.readProcess(Xml.parse(xml).getDocumentElement());
	}

	public static synchronized void saveProcess(ProcessDefinition process) throws WorkPointEJBException {
		processes().put(process.getProcessReference(), Xml.writeProcess(process));
	}

	private static Map<String, String> processes() throws WorkPointEJBException {
		if (processes != null) {
			return processes;
		}
		try (InputStream in = loader().getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new WorkPointEJBException("Resource " + RESOURCE + " not found");
			}
			org.w3c.dom.Element root = Xml.parse(in).getDocumentElement();
			for (org.w3c.dom.Element s : Xml.children(root, "script")) {
				scripts.put(Integer.valueOf(s.getAttribute("id")),
						new String[] { s.getAttribute("class"), s.getAttribute("method"), s.getAttribute("failure") });
			}
			Map<String, String> map = new LinkedHashMap<>();
			for (org.w3c.dom.Element p : Xml.children(root, "process")) {
				map.put(p.getAttribute("reference"), Xml.print(p));
			}
			processes = map;
			return processes;
		} catch (WorkPointEJBException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkPointEJBException("Cannot load " + RESOURCE + ": " + e.getMessage(), e);
		}
	}

	// ---- jobs

	/** Gives the new job an id, copies the definition's data and nodes into it and starts its first node. */
	public static synchronized void startJob(JobData job, String resourceID) throws WorkPointEJBException {
		ProcessDefinition process = process(job.getProcessReference());
		if (process == null) {
			throw new WorkPointEJBException("No process definition " + job.getProcessReference());
		}
		int id = ++lastJobID;
		job.setJobID(new TableID(id + ALIAS));
		job.setStateID(JOB_ACTIVE);
		copy(process.getBulkUserDataList(), job::setBulkUserData);
		int k = 0;
		for (Object o : process.getNodeList()) {
			ProcessNodeData definition = (ProcessNodeData) o;
			ActivityData activity = definition.getActivity();
			k++;
			JobNodeData node = new JobNodeData(activity.getName(), "0," + k, new ActivityInstData(
					activity.getActivityID(), new TableID((id * 100 + k) + ALIAS), activity.getName()));
			node.setServerAutomated(definition.getAutomated());
			copy(definition.getBulkUserDataList(), node::setBulkUserData);
			job.getNodeList().add(node);
		}
		boolean done = false;
		try {
			startNode(job, 0, resourceID);
			done = true;
		} finally {
			if (!done) {
				jobs.remove(id);
			}
		}
	}

	public static synchronized void loadJob(int id, JobData into) throws WorkPointEJBException {
		String xml = jobs.get(id);
		if (xml == null) {
			throw new WorkPointEJBException("No job " + id);
		}
		Xml.readJob(xml, into);
	}

	public static synchronized void saveJob(JobData job) {
		store(job);
	}

	public static synchronized void deleteJob(int id) {
		jobs.remove(id);
	}

	/** Ids of the jobs matching the filter (see Job.getList); all jobs if it is null or blank. */
	public static synchronized List<Integer> findJobs(String filter) throws WorkPointEJBException {
		List<Integer> ids = new ArrayList<>();
		for (int id : jobs.keySet()) {
			if (matches(filter, load(id))) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** The work item of this activity instance, or null if it has none. */
	public static synchronized WorkItemData workItem(int activityInstID) throws WorkPointEJBException {
		JobData job = load(activityInstID / 100);
		return node(job, index(job, activityInstID)).getActivity().getWorkItem((short) 1);
	}

	public static synchronized void complete(int activityInstID, int code, String resourceID)
			throws WorkPointEJBException {
		int id = activityInstID / 100;
		String before = jobs.get(id);
		JobData job = load(id);
		int index = index(job, activityInstID);
		available(job, index);
		boolean done = false;
		try {
			complete(job, index, code, resourceID);
			done = true;
		} finally {
			if (!done) {
				jobs.put(id, before);
			}
		}
	}

	public static synchronized void cancel(int activityInstID, String resourceID) throws WorkPointEJBException {
		int id = activityInstID / 100;
		String before = jobs.get(id);
		JobData job = load(id);
		int index = index(job, activityInstID);
		JobNodeData node = node(job, index);
		WorkItemData item = available(job, index);
		Date now = new Date();
		item.setStateID(CANCELLED);
		item.setLastUpdateDate(now);
		item.setAssignedTo(resourceID);
		node.getActivity().setLastUpdateDate(now);
		node.setNodeStateID(NODE_CANCELLED);
		job.setStateID(JOB_CANCELLED);
		boolean done = false;
		try {
			store(job);
			runScripts(job, node, CANCELLED);
			store(job);
			done = true;
		} finally {
			if (!done) {
				jobs.put(id, before);
			}
		}
	}

	// ---- archives

	public static synchronized String exportJob(int id) throws WorkPointEJBException {
		String xml = jobs.get(id);
		if (xml == null) {
			throw new WorkPointEJBException("No job " + id);
		}
		return xml;
	}

	/** Stores an exported job under its own id, replacing any job with that id. */
	public static synchronized void importJob(String xml) {
		JobData job = new JobData();
		Xml.readJob(xml, job);
		store(job);
		lastJobID = Math.max(lastJobID, job.getJobID().getID());
	}

	/** The id of the job in an exported document, or -1 if it is not one. */
	public static int archivedJobID(String xml) {
		try {
			org.w3c.dom.Element root = Xml.parse(xml).getDocumentElement();
			return root.getTagName().equals("job") ? new TableID(root.getAttribute("id")).getID() : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ---- routing

	private static void startNode(JobData job, int index, String resourceID) throws WorkPointEJBException {
		JobNodeData node = node(job, index);
		ActivityInstData activity = node.getActivity();
		Date now = new Date();
		WorkItemData item = new WorkItemData(job.getJobID(), activity.getActivityInstID());
		item.setStateID(AVAILABLE);
		item.setAvailableDate(now);
		item.setLastUpdateDate(now);
		activity.setWorkItem(item);
		activity.setLastUpdateDate(now);
		node.setNodeStateID(NODE_STARTED);
		store(job);
		runScripts(job, node, AVAILABLE);
		store(job);
		if (node.getServerAutomated()) {
			complete(job, index, APPROVE, resourceID);
		}
	}

	private static void complete(JobData job, int index, int code, String resourceID) throws WorkPointEJBException {
		JobNodeData node = node(job, index);
		WorkItemData item = node.getActivity().getWorkItem((short) 1);
		Date now = new Date();
		item.setStateID(COMPLETE);
		item.setCompletionCode(code);
		item.setCompleteDate(now);
		item.setLastUpdateDate(now);
		item.setAssignedTo(resourceID);
		node.getActivity().setLastUpdateDate(now);
		node.setNodeStateID(NODE_COMPLETED);
		store(job);
		runScripts(job, node, COMPLETE);
		if (code != REJECT && !"FAILED".equals(job.getBulkUserDataString("RESULT")) && index + 1 < job.getNodeList().size()) {
			startNode(job, index + 1, resourceID);
		} else {
			job.setStateID(JOB_COMPLETE);
			store(job);
		}
	}

	private static WorkItemData available(JobData job, int index) throws WorkPointEJBException {
		WorkItemData item = node(job, index).getActivity().getWorkItem((short) 1);
		if (item == null || item.getStateID() != AVAILABLE && item.getStateID() != OPEN) {
			throw new WorkPointEJBException("Work item of node " + (index + 1) + " of job " + job.getJobID()
					+ " is not available");
		}
		return item;
	}

	// ---- scripts

	/** Runs the scripts of the node's activity attached to this work state, in sort order. */
	private static void runScripts(JobData job, JobNodeData node, int workState) throws WorkPointEJBException {
		ProcessDefinition process = process(job.getProcessReference());
		if (process == null) {
			throw new WorkPointEJBException("No process definition " + job.getProcessReference());
		}
		List<ActivityScriptTable> runs = new ArrayList<>(
				process.getActivityByID(node.getActivity().getActivityID()).getScriptList());
		runs.sort(Comparator.comparingInt(ActivityScriptTable::getSortOrder));
		for (ActivityScriptTable run : runs) {
			if (run.getWorkStateID() == workState) {
				invoke(run.getScriptID().getID(), job, node);
			}
		}
	}

	/**
	 * Calls the script's public method of that name: with (job) if it has one parameter, (job, node)
	 * if two; a static method directly, else on a new instance made with the no-argument constructor.
	 */
	private static void invoke(int scriptID, JobData job, JobNodeData node) throws WorkPointEJBException {
		String[] script = scripts.get(scriptID);
		String name = script == null ? "script " + scriptID : script[0] + "." + script[1];
		try {
			if (script == null) {
				throw new IllegalStateException("No script with id " + scriptID);
			}
			Class<?> type = Class.forName(script[0], true, loader());
			for (Method m : type.getMethods()) {
				int n = m.getParameterCount();
				if (m.getName().equals(script[1]) && (n == 1 || n == 2)) {
					Object target = Modifier.isStatic(m.getModifiers()) ? null : type.getConstructor().newInstance();
					m.invoke(target, n == 1 ? new Object[] { job } : new Object[] { job, node });
					return;
				}
			}
			throw new NoSuchMethodException(name);
		} catch (InvocationTargetException e) {
			if (!script[2].equals("record")) {
				throw failure(name, e.getCause());
			}
			job.setBulkUserData("RESULT", "FAILED");
			job.setBulkUserData("FAILURE_REASON", e.getCause().getMessage());
			node.setBulkUserData(node.getName(), "FAILED");
		} catch (Exception | LinkageError e) {
			throw failure(name, e);
		}
	}

	private static WorkPointEJBException failure(String script, Throwable cause) {
		String message = "Script " + script + " failed: " + cause;
		return new WorkPointEJBException(message, new ScriptEngineException(message, cause));
	}

	// ---- helpers

	private static boolean matches(String filter, JobData job) throws WorkPointEJBException {
		if (filter == null || filter.isBlank()) {
			return true;
		}
		for (String alternative : filter.split("(?i)\\bOR\\b")) {
			boolean all = true;
			for (String term : alternative.split("(?i)\\bAND\\b")) {
				Matcher m = TERM.matcher(term);
				if (!m.matches()) {
					throw new WorkPointEJBException("Unsupported job filter: " + filter);
				}
				String actual;
				switch (m.group(1).toUpperCase()) {
				case "PROCI_ID":
					actual = String.valueOf(job.getJobID().getID());
					break;
				case "PROC_STATE_ID":
					actual = String.valueOf(job.getStateID());
					break;
				default:
					throw new WorkPointEJBException("Unsupported job filter column: " + m.group(1));
				}
				all &= actual.equals(m.group(3)) == m.group(2).equals("=");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static JobData load(int id) throws WorkPointEJBException {
		JobData job = new JobData();
		loadJob(id, job);
		return job;
	}

	private static void store(JobData job) {
		jobs.put(job.getJobID().getID(), Xml.writeJob(job));
	}

	private static JobNodeData node(JobData job, int index) {
		return (JobNodeData) job.getNodeList().get(index);
	}

	private static int index(JobData job, int activityInstID) throws WorkPointEJBException {
		TableDataList nodes = job.getNodeList();
		for (int i = 0; i < nodes.size(); i++) {
			if (node(job, i).getActivity().getActivityInstID().getID() == activityInstID) {
				return i;
			}
		}
		throw new WorkPointEJBException("No activity instance " + activityInstID);
	}

	private static void copy(TableDataList rows, BiConsumer<String, String> setter) {
		for (Object o : rows) {
			UserDataTable row = (UserDataTable) o;
			setter.accept(row.getVariableName(), row.getVariableValue());
		}
	}

	private static ClassLoader loader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Engine.class.getClassLoader();
	}
}
