/*
 * Carries one customer attribute definition between the admin layer and presentation. It holds the
 * attribute's identity, its label and data type, two pairs of field-type ID and value, pick-list
 * values, audit data and a shipping flag. It is Serializable so it can cross tiers. It implements
 * raw Comparable so arrays of definitions can be sorted by attribute ID. The hasPickList value is
 * derived from pickList each time it is read, not taken from the stored flag.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * UCMAttributeDefinitionDTO to wrap all the core and extended customer
 * attributes.
 * 
 */
@SuppressWarnings("unchecked")
public class UCMAttributeDefinitionDTO implements Serializable,Comparable
{
	private static final long serialVersionUID = -2440849872959086125L;
	private String identitySourceID = null;
	private String attributeID;
	private String attributeName;
	/**
	 * Left unset, this holds 0, which equals NO_SELECTION.
	 */
	private int makeFieldTypeID;
	private int updateFieldTypeID;
	private String makeFieldTypeValue;
	private String updateFieldTypeValue;
	private String label;
	private String description = "";
	private String attributeDataType;
	private boolean coreOrExtAttribute = false;
	private boolean intrinsic = false;
	private boolean multiValue = false;
	/**
	 * Stored and returned by reference, so changes a caller makes to the array show through this
	 * DTO.
	 */
	private String[] pickList;
	private String lastUpdatedBy = null;
	/**
	 * Date is mutable and is kept by reference, as with pickList.
	 */
	private Date lastUpdatedOn = null;
	private boolean hasPickList = false;
	/**
	 * Holds a string flag that defaults to "0", not a boolean.
	 */
	private String includeShipping = "0";


	/**
	 * Field-type codes run from 1 to 4, plus NO_SELECTION at 0. The setters do not check that a
	 * value is one of them.
	 */
	public static final int READONLY = 1;

	public static final int REQUIRED = 2;

	public static final int HIDDEN = 3;

	public static final int EDITABLE = 4;

	public static final int NO_SELECTION = 0;

	private String resultantAttribute;

	/**
	 * @return the includeShipping
	 */
	public String getIncludeShipping() {
		return includeShipping;
	}

	/**
	 * @param includeShipping the includeShipping to set
	 */
	public void setIncludeShipping(String includeShipping) {
		this.includeShipping = includeShipping;
	}

	public UCMAttributeDefinitionDTO()
	{

	}

	public String getAttributeDataType()
	{
		return attributeDataType;
	}

	public void setAttributeDataType(String attributeDataType)
	{
		this.attributeDataType = attributeDataType;
	}

	public String getAttributeID()
	{
		return attributeID;
	}

	public void setAttributeID(String attributeID)
	{
		this.attributeID = attributeID;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	public boolean isCoreOrExtAttribute()
	{
		return coreOrExtAttribute;
	}

	public void setCoreOrExtAttribute(boolean coreOrExtAttribute)
	{
		this.coreOrExtAttribute = coreOrExtAttribute;
	}

	public boolean isIntrinsic() {
		return intrinsic;
	}

	public void setIntrinsic(boolean pIntrinsic) {
		intrinsic = pIntrinsic;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getIdentitySourceID()
	{
		return identitySourceID;
	}

	public void setIdentitySourceID(String identitySourceID)
	{
		this.identitySourceID = identitySourceID;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLastUpdatedBy()
	{
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy)
	{
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedOn()
	{
		return lastUpdatedOn;
	}

	public void setLastUpdatedOn(Date lastUpdatedOn)
	{
		this.lastUpdatedOn = lastUpdatedOn;
	}

	public boolean isMultiValue()
	{
		return multiValue;
	}

	public void setMultiValue(boolean multiValue)
	{
		this.multiValue = multiValue;
	}

	public String[] getPickList()
	{
		return pickList;
	}

	public void setPickList(String[] pickList)
	{
		this.pickList = pickList;
	}

	public int getMakeFieldTypeID()
	{
		return makeFieldTypeID;
	}

	public void setMakeFieldTypeID(int makeFieldTypeID)
	{
		this.makeFieldTypeID = makeFieldTypeID;
	}

	public String getMakeFieldTypeValue()
	{
		return makeFieldTypeValue;
	}

	public void setMakeFieldTypeValue(String makeFieldTypeValue)
	{
		this.makeFieldTypeValue = makeFieldTypeValue;
	}

	public boolean isHasPickList()
	{
		// Recomputed on every call from whether pickList is non-null, which overwrites any value
		// given to setHasPickList. For example, setHasPickList(true) with a null pickList still
		// reads back false. An empty array reads back true.
		hasPickList = (pickList != null) ? true : false;
		return hasPickList;
	}

	public void setHasPickList(boolean hasPickList)
	{
		// The stored value lasts only until the next isHasPickList call recomputes it.
		this.hasPickList = hasPickList;
	}

	public String getResultantAttribute()
	{
		return resultantAttribute;
	}

	public void setResultantAttribute(String resultantAttribute)
	{
		this.resultantAttribute = resultantAttribute;
	}

	/**
	 * The Comparable is raw, so the parameter is Object.
	 */
	@Override
	public int compareTo(Object obj)
	{
		// Throws ClassCastException if obj is not this type.
		UCMAttributeDefinitionDTO tmp = (UCMAttributeDefinitionDTO) obj;
		// Uses natural String order of attribute IDs, so "A10" sorts before "A9". A null ID on
		// either side throws NullPointerException.
		return this.getAttributeID().compareTo(tmp.getAttributeID());
	}

	public int getUpdateFieldTypeID()
	{
		return updateFieldTypeID;
	}

	public void setUpdateFieldTypeID(int updateFieldTypeID)
	{
		this.updateFieldTypeID = updateFieldTypeID;
	}

	public String getUpdateFieldTypeValue()
	{
		return updateFieldTypeValue;
	}

	public void setUpdateFieldTypeValue(String updateFieldTypeValue)
	{
		this.updateFieldTypeValue = updateFieldTypeValue;
	}

}
