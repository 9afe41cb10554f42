/*
 * A mutable holder describing one attribute: its identity, owning identity source, display text,
 * data type, pick list, audit fields, and how the field behaves on make and on update. Behaviour
 * is stored twice, as an int ID and as a String value, and this class keeps neither in step with
 * the other. The int and String constants name the allowed behaviour IDs and data type names but
 * are not enforced by any setter.
 */
package com.rsa.ucm.internal.admin.data;

import java.util.Date;

public final class UCMAttributeDefinition
{
  private String attributeID;
  private String attributeName;
  private String identitySourceID = null;
  private String identitySourceName;
  /**
   * Both behaviour IDs are plain ints with no initializer, so an unset one reads 0, which equals
   * NO_SELECTION; 1 to 4 match READONLY, REQUIRED, HIDDEN and EDITABLE.
   */
  private int makeFieldTypeID;
  private int updateFieldTypeID;
  public static final int READONLY = 1;

  public static final int REQUIRED = 2;

  public static final int HIDDEN = 3;

  public static final int EDITABLE = 4;

  public static final int NO_SELECTION = 0;
  /**
   * These String values sit beside the int IDs above; setting one does not change the other.
   */
  private String makeFieldTypeValue;
  private String updateFieldTypeValue;
  private String label;
  private String description;
  /**
   * Starts as null, not UNKNOWN, so a definition whose type is never set reports null rather than
   * "Unknown".
   */
  private String attributeDataType;
  public static final String BOOLEAN = "Boolean";
  public static final String INTEGER = "Integer";
  public static final String FLOAT = "Float";
  public static final String STRING = "String";
  public static final String DATE = "Date";
  public static final String TIME = "Time";
  public static final String UNKNOWN = "Unknown";
  /**
   * All three flags default to false until set.
   */
  private boolean coreOrExtAttribute = false;
  private boolean intrinsic = false;
  private boolean multiValue = false;
  /**
   * The array is stored and returned without copying, so changes a caller makes to it are seen
   * through this object.
   */
  private String[] pickList;
  private String lastUpdatedBy = null;
  /**
   * The Date is kept by reference, so mutating the passed or returned Date changes this
   * definition's value.
   */
  private Date lastUpdatedOn = null;
  /**
   * A String defaulting to "0", separate from the boolean includeShipping argument of
   * updateUCMShippingAttributeDefinitions.
   */
  private String includeShipping = "0";

  public String getIncludeShipping()
  {
    return this.includeShipping;
  }

  public void setIncludeShipping(String includeShipping)
  {
    this.includeShipping = includeShipping;
  }

  public String getAttributeDataType()
  {
    return this.attributeDataType;
  }

  public void setAttributeDataType(String attributeDataType)
  {
    this.attributeDataType = attributeDataType;
  }

  public String getAttributeID()
  {
    return this.attributeID;
  }

  public void setAttributeID(String attributeID)
  {
    this.attributeID = attributeID;
  }

  public String getAttributeName()
  {
    return this.attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  public boolean isCoreOrExtAttribute()
  {
    return this.coreOrExtAttribute;
  }

  public void setCoreOrExtAttribute(boolean coreOrExtAttribute)
  {
    this.coreOrExtAttribute = coreOrExtAttribute;
  }

  public boolean isIntrinsic()
  {
    return this.intrinsic;
  }

  public void setIntrinsic(boolean intrinsic)
  {
    this.intrinsic = intrinsic;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getIdentitySourceID()
  {
    return this.identitySourceID;
  }

  public void setIdentitySourceID(String identitySourceID)
  {
    this.identitySourceID = identitySourceID;
  }

  public String getIdentitySourceName()
  {
    return this.identitySourceName;
  }

  public void setIdentitySourceName(String identitySourceName)
  {
    this.identitySourceName = identitySourceName;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getLastUpdatedBy()
  {
    return this.lastUpdatedBy;
  }

  public void setLastUpdatedBy(String lastUpdatedBy)
  {
    this.lastUpdatedBy = lastUpdatedBy;
  }

  public Date getLastUpdatedOn()
  {
    return this.lastUpdatedOn;
  }

  public void setLastUpdatedOn(Date lastUpdatedOn)
  {
    this.lastUpdatedOn = lastUpdatedOn;
  }

  public int getMakeFieldTypeID()
  {
    return this.makeFieldTypeID;
  }

  public void setMakeFieldTypeID(int makeFieldTypeID)
  {
    this.makeFieldTypeID = makeFieldTypeID;
  }

  public String getMakeFieldTypeValue()
  {
    return this.makeFieldTypeValue;
  }

  public void setMakeFieldTypeValue(String makeFieldTypeValue)
  {
    this.makeFieldTypeValue = makeFieldTypeValue;
  }

  public boolean isMultiValue()
  {
    return this.multiValue;
  }

  public void setMultiValue(boolean multiValue)
  {
    this.multiValue = multiValue;
  }

  public String[] getPickList()
  {
    return this.pickList;
  }

  public void setPickList(String[] pickList)
  {
    this.pickList = pickList;
  }

  public int getUpdateFieldTypeID()
  {
    return this.updateFieldTypeID;
  }

  public void setUpdateFieldTypeID(int updateFieldTypeID)
  {
    this.updateFieldTypeID = updateFieldTypeID;
  }

  public String getUpdateFieldTypeValue()
  {
    return this.updateFieldTypeValue;
  }

  public void setUpdateFieldTypeValue(String updateFieldTypeValue)
  {
    this.updateFieldTypeValue = updateFieldTypeValue;
  }
}
