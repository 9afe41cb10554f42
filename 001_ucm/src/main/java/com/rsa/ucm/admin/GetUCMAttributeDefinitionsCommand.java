/*
 * Returns the UCM attribute definitions for one identity source as a sorted DTO array. The caller
 * must set the identity source ID as GUID text before execution; the nested Executive parses it,
 * asks the UCMConfiguration bean for the attributes, converts them with AdminConverter and sorts
 * the result in place. GUID parse, license and data-store failures map to distinct exception
 * types, and copyResult moves only the definitions, not the input ID.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Arrays;

public final class GetUCMAttributeDefinitionsCommand extends TargetableCommand {

private static final long serialVersionUID = 5754208292654213259L;
private UCMAttributeDefinitionDTO[] attributeDefinitions;
  /**
   * Input: GUID text naming the identity source; required before execution, and set back to null
   * by reset.
   */
  private String identitySourceID = null;

  protected void performExecute() throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
    Executive.execute(this);
  }

  private static final class Executive {

    protected Executive() {
    }

    public static void execute(GetUCMAttributeDefinitionsCommand cmd) throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
        try {
            if ( cmd.identitySourceID == null)
                throw new InvalidArgumentException( "Identity Source ID is not set ", "IDENTITY_SOURCE_NOT_FOUND", new Object[] { new Object() });

        	UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            
            // GUID.parse throws UnknownGUIDTypeException for text it cannot parse, which the first
            // catch below reports under the INVALID_GUID key.
            cmd.attributeDefinitions = AdminConverter.convert(ucmConfig.getUCMAttributesForIS(GUID.parse(cmd.identitySourceID), true));
            // Orders by the DTOs' natural ordering, so the elements must be mutually Comparable;
            // the converted array is reordered in place, not copied.
            Arrays.sort(cmd.attributeDefinitions);
        }
        catch( GUID.UnknownGUIDTypeException e ) {
            throw new InvalidArgumentException( "Bad GUID supplied.", "INVALID_GUID", new Object[] { new Object() });
        }
        catch(LicenseException le) {
        	throw new UCMLicenseException(le);
        }
        catch (UnexpectedDataStoreException ue){
        	// A data-store failure is reported as an invalid argument under the
        	// LDAP_CONNECTION_FAILURE key, with an empty argument array.
        	throw new InvalidArgumentException( " LDAP FAILURE", "LDAP_CONNECTION_FAILURE", new Object[] { } );        	
        }
        catch (Exception e) {
            throw new SystemException(e);
        }
        
    }
  }

  public void reset() {
    this.attributeDefinitions = null;
    this.identitySourceID = null;
  }

  public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
    return attributeDefinitions;
  }

  public void setIdentitySourceID(String identitySourceID) {
      this.identitySourceID = identitySourceID; 
  }

  protected void copyResult(TargetableCommand tc) {
    GetUCMAttributeDefinitionsCommand result = (GetUCMAttributeDefinitionsCommand) tc;
    this.attributeDefinitions = result.getAttributeDefinitions();
  }
  
  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

/**
 * @param attributeDefinitions the attributeDefinitions to set
 */
public void setAttributeDefinitions(UCMAttributeDefinitionDTO[] attributeDefinitions) {
	this.attributeDefinitions = attributeDefinitions;
}

public String getIdentitySourceID() {
    return identitySourceID;
}

}
