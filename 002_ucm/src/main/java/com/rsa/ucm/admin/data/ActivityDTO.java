/*
 * Serializable carrier of one workflow activity between the commands and their callers: an id, a
 * name, a state, its user data as name-value pairs and the agents attached to it. The array
 * getters hand back the held arrays themselves, so a caller that changes an element changes this
 * DTO too.
 */
package com.rsa.ucm.admin.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

public final class ActivityDTO implements Serializable
{
	private static final long serialVersionUID = 4816285019267834271L;
	/**
	 * The tests use ids of the form "302:WPDS".
	 */
	private String activityID;
	private String activityName;
	private String state;
	private NameValuePair[] userData;
	private ActivityAgentDTO[] agents;

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String pActivityID) {
		activityID = pActivityID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String pActivityName) {
		activityName = pActivityName;
	}

	public String getState() {
		return state;
	}

	public void setState(String pState) {
		state = pState;
	}

	public NameValuePair[] getUserData() {
		return userData;
	}

	public void setUserData(NameValuePair[] pUserData) {
		userData = pUserData;
	}

	public ActivityAgentDTO[] getAgents() {
		return agents;
	}

	public void setAgents(ActivityAgentDTO[] pAgents) {
		agents = pAgents;
	}
}
