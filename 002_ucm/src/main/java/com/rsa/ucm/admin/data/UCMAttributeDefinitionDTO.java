package com.rsa.ucm.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable definition of one attribute. Instances sort by attributeID through compareTo.
 */
public class UCMAttributeDefinitionDTO
    implements Serializable,Comparable
{	
	/**
	 * Keep this value while the serialized form stays compatible, or stored instances will not
	 * deserialize.
	 */
	private static final long serialVersionUID = -2440849872959086125L;

	private String attributeID;
    
	private String attributeName;
    
	/**
	 * Stays null until a source is set.
	 */
	private String identitySourceID=null;
    
	private int makeFieldTypeID;
    private int updateFieldTypeID;
    
    private String makeFieldTypeValue;
    private String updateFieldTypeValue;
    
    private String label;
    
    /**
     * Starts empty rather than null, so getDescription on a fresh instance returns a string.
     */
    private String description="";
    
    private String attributeDataType;
    
    private boolean coreOrExtAttribute = false;
    
    private boolean intrinsic = false;
    
    private boolean multiValue = false;
    
    private String[] pickList;
    
    private String lastUpdatedBy=null;
    
    private Date lastUpdatedOn=null;
    
    private boolean hasPickList = false;
    
    /**
     * Held as a string flag that is "0" until set.
     */
    private String includeShipping = "0";
    
    public String getIncludeShipping() {
		return includeShipping;
	}

	public void setIncludeShipping(String includeShipping) {
		this.includeShipping = includeShipping;
	}

	/**
	 * Integer codes 1 to 4, with NO_SELECTION as 0. This class does not check any field against
	 * them.
	 */
	public static final int READONLY = 1;
    
    public static final int REQUIRED = 2;
    
    public static final int HIDDEN = 3;
    
    public static final int EDITABLE = 4;
    
    public static final int NO_SELECTION = 0;

    
    /**
     * @return Returns the attributeDataType.
     */
    public String getAttributeDataType()
    {
        return attributeDataType;
    }
    /**
     * @param attributeDataType The attributeDataType to set.
     */
    public void setAttributeDataType(String attributeDataType)
    {
        this.attributeDataType = attributeDataType;
    }
    /**
     * @return Returns the attributeID.
     */
    public String getAttributeID()
    {
        return attributeID;
    }
    /**
     * @param attributeID The attributeID to set.
     */
    public void setAttributeID(String attributeID)
    {
        this.attributeID = attributeID;
    }
    /**
     * @return Returns the attributeName.
     */
    public String getAttributeName()
    {
        return attributeName;
    }
    /**
     * @param attributeName The attributeName to set.
     */
    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }
    /**
     * @return Returns the coreOrExtAttribute.
     */
    public boolean isCoreOrExtAttribute()
    {
        return coreOrExtAttribute;
    }
    /**
     * @param coreOrExtAttribute The coreOrExtAttribute to set.
     */
    public void setCoreOrExtAttribute(boolean coreOrExtAttribute)
    {
        this.coreOrExtAttribute = coreOrExtAttribute;
    }
    /**
     * @return Returns the intrinsic.
     */
    public boolean isIntrinsic()
    {
        return intrinsic;
    }
    /**
     * @param intrinsic The intrinsic to set.
     */
    public void setIntrinsic(boolean intrinsic)
    {
        this.intrinsic = intrinsic;
    }
    /**
     * @return Returns the description.
     */
    public String getDescription()
    {
        return description;
    }
    /**
     * @param description The description to set.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    /**
     * @return Returns the identitySourceID.
     */
    public String getIdentitySourceID()
    {
        return identitySourceID;
    }
    /**
     * @param identitySourceID The identitySourceID to set.
     */
    public void setIdentitySourceID(String identitySourceID)
    {
        this.identitySourceID = identitySourceID;
    }
    /**
     * @return Returns the label.
     */
    public String getLabel()
    {
        return label;
    }
    /**
     * @param label The label to set.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
    /**
     * @return Returns the lastUpdatedBy.
     */
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }
    /**
     * @param lastUpdatedBy The lastUpdatedBy to set.
     */
    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }
    /**
     * @return Returns the lastUpdatedOn.
     */
    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }
    /**
     * @param lastUpdatedOn The lastUpdatedOn to set.
     */
    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }
    /**
     * @return Returns the multiValue.
     */
    public boolean isMultiValue()
    {
        return multiValue;
    }
    /**
     * @param multiValue The multiValue to set.
     */
    public void setMultiValue(boolean multiValue)
    {
        this.multiValue = multiValue;
    }
    /**
     * @return Returns the pickList.
     */
    public String[] getPickList()
    {
        return pickList;
    }
    /**
     * @param pickList The pickList to set.
     */
    public void setPickList(String[] pickList)
    {
        this.pickList = pickList;
    }
    public int getMakeFieldTypeID()
    {
        return makeFieldTypeID;
    }
    public void setMakeFieldTypeID(int fieldTypeID)
    {
        this.makeFieldTypeID = fieldTypeID;
    }
    
    public String getMakeFieldTypeValue()
    {
        return makeFieldTypeValue;
    }
    public void setMakeFieldTypeValue(String fieldTypeValue)
    {
        this.makeFieldTypeValue = fieldTypeValue;
    }
    
    /**
     * Derived from pickList on every call. It is true whenever pickList is non-null, even an empty
     * array, whatever setHasPickList stored last.
     */
    public boolean isHasPickList() {
    	hasPickList= pickList==null?false:true;
        return hasPickList;
    }
    
    /**
     * The stored value is overwritten by the next isHasPickList call.
     */
    public void setHasPickList(boolean hasPickList) {
        this.hasPickList = hasPickList;
    }
    
    public String getResultantAttribute() {
        return resultantAttribute;
    }
    public void setResultantAttribute(String resultantAttribute) {
        this.resultantAttribute = resultantAttribute;
    }

    /**
     * Orders by attributeID only, so two definitions with equal IDs compare as 0 whatever their
     * other fields. A non-UCMAttributeDefinitionDTO argument throws ClassCastException. A null
     * attributeID on either side throws NullPointerException.
     */
    public int compareTo(Object object) {
    	UCMAttributeDefinitionDTO def = (UCMAttributeDefinitionDTO)object;
    	return this.getAttributeID().compareTo(def.getAttributeID());
    }
    
    private String resultantAttribute;
	public int getUpdateFieldTypeID() {
		return updateFieldTypeID;
	}
	public void setUpdateFieldTypeID(int updateFieldTypeID) {
		this.updateFieldTypeID = updateFieldTypeID;
	}
	public String getUpdateFieldTypeValue() {
		return updateFieldTypeValue;
	}
	public void setUpdateFieldTypeValue(String updateFieldTypeValue) {
		this.updateFieldTypeValue = updateFieldTypeValue;
	}
	
}
