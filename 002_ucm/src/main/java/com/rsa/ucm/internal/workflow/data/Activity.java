package com.rsa.ucm.internal.workflow.data;

import com.rsa.common.NameValuePair;

/**
 * A user activity of a workflow process definition, with its user data and
 * the agents (scripts) the engine runs at a work item state.
 */
public final class Activity {

	/**
	 * Has the same fields as ActivityDTO, but it is not Serializable, and both arrays are held and
	 * returned by reference.
	 */
	private String activityID;
	private String activityName;
	private String state;
	private NameValuePair[] userData;
	private Agent[] agents;

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public NameValuePair[] getUserData() {
		return userData;
	}

	public void setUserData(NameValuePair[] userData) {
		this.userData = userData;
	}

	public Agent[] getAgents() {
		return agents;
	}

	public void setAgents(Agent[] agents) {
		this.agents = agents;
	}

	/**
	 * An agent of the activity: the script id, its order and the work item
	 * state at which it runs.
	 */
	public class Agent {

		/**
		 * Agent is an inner, non-static class. Each instance holds its enclosing Activity and can
		 * only be made through one, as activity.new Agent().
		 */
		private int id;
		private short order;
		private short stateToAssociate;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public short getOrder() {
			return order;
		}

		public void setOrder(short order) {
			this.order = order;
		}

		public short getStateToAssociate() {
			return stateToAssociate;
		}

		public void setStateToAssociate(short stateToAssociate) {
			this.stateToAssociate = stateToAssociate;
		}
	}
}
