/*
 * Describes one self-service operation. It holds an ID, a name, an enabled flag kept as a string,
 * and the process definitions linked to it. The setter for the definitions replaces null with an
 * empty array.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

public final class SelfServiceOperationDTO implements Serializable
{
	private static final long serialVersionUID = 8821556088592246183L;
	private String selfServiceOperationID;
	private String selfServiceOperationName;
	/**
	 * Defaults to "1" as a string, not a boolean.
	 */
	private String enabled = "1";
	private ProcessDefinitionDTO[] processDefinitionDTO;

	public SelfServiceOperationDTO()
	{
		super();
	}

	public String getSelfServiceOperationID() {
		return selfServiceOperationID;
	}

	public void setSelfServiceOperationID(String pSelfServiceOperationID) {
		selfServiceOperationID = pSelfServiceOperationID;
	}

	public String getSelfServiceOperationName() {
		return selfServiceOperationName;
	}

	public void setSelfServiceOperationName(String pSelfServiceOperationName) {
		selfServiceOperationName = pSelfServiceOperationName;
	}

	public ProcessDefinitionDTO[] getProcessDefinitionDTO() {
		return processDefinitionDTO;
	}

	public void setProcessDefinitionDTO(ProcessDefinitionDTO[] pProcessDefinitionDTO) {
		// After any call to this setter, the getter never returns null. A null argument is stored
		// as a zero-length array. The getter still returns null if the setter was never called.
		if(pProcessDefinitionDTO==null)
		{
			processDefinitionDTO=new ProcessDefinitionDTO[0];
		}
		else
		{
		processDefinitionDTO = pProcessDefinitionDTO;
		}
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String pEnabled) {
		enabled = pEnabled;
	}

}
