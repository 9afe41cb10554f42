/*
 * Lists UCM identity sources, optionally for one security domain, and fetches a display label for
 * the identity-sources component. The nested Executive parses the optional security-domain GUID,
 * asks the UCMConfiguration bean for the sources, converts them with AdminConverter, and then
 * reads the label from the "ucm" configuration section while running as the IMSProxy subject. The
 * sources array and the label are the outputs that copyResult moves; securityDomain is the only
 * input.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

public final class GetUCMIdentitySourcesCommand extends TargetableCommand {

  private static final long serialVersionUID = -8392908092427090153L;
  private UCMIdentitySourceDTO[] identitySources;
  /**
   * Output: the value of ucm.admin.IdentitySources.ComponentDisplayName.
   */
  private String componentDisplayName;
  /**
   * Optional input: GUID text of a security domain; when null, no parsing happens and a null GUID
   * is passed to getUCMIdentitySources.
   */
  private String securityDomain = null;

  protected void performExecute() throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
    Executive.execute(this);
  }

  private static final class Executive {

    protected Executive() {
    }

    public static void execute(GetUCMIdentitySourcesCommand cmd) throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
      try {
        // Get the configuration bean
        UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");

        GUID securityDomainGuid = null;

        if (cmd.securityDomain != null) {
          // Unparseable text raises GUID.UnknownGUIDTypeException, reported below as
          // InvalidArgumentException under the INVALID_GUID key.
          securityDomainGuid = GUID.parse(cmd.securityDomain);
        }

        UCMIdentitySource[] bizDTOs = ucmConfig.getUCMIdentitySources(securityDomainGuid);
        cmd.identitySources = AdminConverter.convert(bizDTOs);

        // Fetched after the sources are stored, so if this lookup fails cmd.identitySources is
        // already set when the exception leaves execute.
        cmd.componentDisplayName = getDisplayName();
      } catch (GUID.UnknownGUIDTypeException e) {
        throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID", new Object[] { new Object() });
      } catch (LicenseException le) {
        // Both specific catches must precede the generic one; any other failure, checked or
        // unchecked, becomes a SystemException.
        throw new UCMLicenseException(le);
      } catch (Exception e) {
        throw new SystemException(e);
      }
    }

    private static String getDisplayName() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
      // bypass authz by doing in system subject context
      try {
        IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        // The subject returned by the IMSProxy bean is the one SecurityContext.doAs runs the read
        // under, instead of the caller's.
        Subject proxySub = proxy.getSubject();

        String componentDisplayName = (String) SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>() {

          public Object run() throws Exception {
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            Map configValues = ucmConfiguration.getConfiguration("ucm");

            // Null if the section has no such key; a value that is not a String makes the cast
            // throw ClassCastException.
            return (String) configValues.get("ucm.admin.IdentitySources.ComponentDisplayName");
          }

        });

        return componentDisplayName;
      } catch (com.rsa.common.DataNotFoundException exc) {
        throw new DataNotFoundException(exc);
      } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
        throw new InsufficientPrivilegeException(ipe);
      } catch (com.rsa.common.InvalidArgumentException e) {
        throw new InvalidArgumentException(e);
      } catch (Exception e) {
        throw new SystemException(e);
      }
    }

  }

  public UCMIdentitySourceDTO[] getIdentitySources() {
    return this.identitySources;
  }

  public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
    this.identitySources = identitySources;
  }

  public void reset() {
    this.identitySources = null;
    this.securityDomain = null;
    this.componentDisplayName = null;
  }

  public String getComponentDisplayName() {
    return componentDisplayName;
  }

  public void setComponentDisplayName(String componentDisplayName) {
    this.componentDisplayName = componentDisplayName;
  }

  public void setSecurityDomain(String securityDomain) {
    this.securityDomain = securityDomain;
  }

  protected void copyResult(TargetableCommand tc) {
    GetUCMIdentitySourcesCommand result = (GetUCMIdentitySourcesCommand) tc;
    // Takes both outputs by reference from tc, which must be a GetUCMIdentitySourcesCommand; the
    // input securityDomain is not copied.
    this.identitySources = (result.getIdentitySources());
    this.componentDisplayName = (result.getComponentDisplayName());
  }

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public String getSecurityDomain() {
    return securityDomain;
  }

}
