/*
 * Serializable holder of one agent attached to a workflow activity: an int id, a short run order
 * and a short state. ActivityDTO carries an array of these.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

public final class ActivityAgentDTO implements Serializable
{
	private static final long serialVersionUID = -2254180735190658311L;
	private int id;
	private short order;
	private short stateToAssociate;

	public int getId() {
		return id;
	}

	public void setId(int pId) {
		id = pId;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short pOrder) {
		order = pOrder;
	}

	public short getStateToAssociate() {
		return stateToAssociate;
	}

	public void setStateToAssociate(short pStateToAssociate) {
		stateToAssociate = pStateToAssociate;
	}
}
