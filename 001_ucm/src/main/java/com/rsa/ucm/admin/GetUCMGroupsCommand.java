/*
 * Lists the UCM groups of one identity source, narrowed by security domain, filter and limit, and
 * also fetches a display label for the groups component. performExecute delegates to the nested
 * Executive: it requires an identity source, asks the UCMConfiguration bean for the groups,
 * converts them with AdminConverter, and then reads the label from the "ucm" configuration section
 * while running as the IMSProxy subject. Groups and label are the outputs that copyResult moves;
 * security domain, identity source, filter and limit are inputs set beforehand and cleared by
 * reset.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

public final class GetUCMGroupsCommand extends TargetableCommand {

  private static final long serialVersionUID = -6357150313910737834L;
  private UCMGroupDTO[] groups;
  private String securityDomain = null;
  private String identitySource = null;
  /**
   * Output: the value of ucm.admin.Groups.ComponentDisplayName, null until execution succeeds.
   */
  private String componentDisplayName = null;
  /**
   * A freshly constructed command passes Filter.empty() to getUCMGroups unless setBasicFilter
   * replaces it.
   */
  private Filter basicFilter = Filter.empty();
  /**
   * Passed unchanged to getUCMGroups; 0 is both the initial value and the value reset restores.
   */
  private int limit = 0;

  protected void performExecute() throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException, DataNotFoundException {
    Executive.execute(this);
  }

  private static final class Executive {

    protected Executive() {
    }

    public static void execute(GetUCMGroupsCommand cmd) throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException, DataNotFoundException {
      try {
        // validation of args
        if (cmd.identitySource == null) {
          throw new InvalidArgumentException("Identity Source ID is not set ", "IDENTITY_SOURCE_NOT_FOUND", new Object[] { new Object() });
        }

        // Get the configuration bean
        UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");

        // Each input is forwarded as given; securityDomain may still be null here, since only
        // identitySource is checked.
        UCMGroup[] bizDTOs = ucmConfig.getUCMGroups(cmd.securityDomain, cmd.identitySource, cmd.basicFilter, cmd.limit);
        cmd.groups = AdminConverter.convert(bizDTOs);

        // Runs only after the groups are stored on cmd, so a failure here raises an exception
        // while cmd.groups is already set.
        cmd.componentDisplayName = getDisplayName();
      } catch (com.rsa.common.DataNotFoundException exc) {
        throw new DataNotFoundException(exc);

      } catch (com.rsa.common.InvalidArgumentException e) {
        throw new InvalidArgumentException(e);
      } catch (LicenseException le) {
        throw new UCMLicenseException(le);
      } catch (Exception e) {
        throw new SystemException(e);
      }
    }

    /**
     * Performs the configuration read inside SecurityContext.doAs with the subject from the
     * IMSProxy bean, so the lookup runs as that subject rather than as the caller.
     */
    private static String getDisplayName() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
      // bypass authz by doing in system subject context
      try {
        IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        Subject proxySub = proxy.getSubject();
        String displayName = (String) SecurityContext.doAs(proxySub, new PrivilegedExceptionAction() {

          public Object run() throws Exception {
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            Map configValues = ucmConfiguration.getConfiguration("ucm");
            // Yields null if the "ucm" section has no entry for this key; the cast throws
            // ClassCastException if the stored value is not a String.
            return (String) configValues.get("ucm.admin.Groups.ComponentDisplayName");
          }

        });
        return displayName;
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

  public UCMGroupDTO[] getGroups() {
    return groups;
  }

  public void setGroups(UCMGroupDTO[] groups) {
    this.groups = groups;
  }

  public void reset() {
    this.groups = null;
    this.componentDisplayName = null;
    this.basicFilter = null;
    this.identitySource = null;
    this.securityDomain = null;
    this.limit = 0;
  }

  public String getComponentDisplayName() {
    return componentDisplayName;
  }

  public void setComponentDisplayName(String componentDisplayName) {
    this.componentDisplayName = componentDisplayName;
  }

  public void setIdentitySource(String identitySource) {
    this.identitySource = identitySource;
  }

  public void setSecurityDomain(String securityDomain) {
    this.securityDomain = securityDomain;
  }

  protected void copyResult(TargetableCommand tc) {
    GetUCMGroupsCommand result = (GetUCMGroupsCommand) tc;
    // Copies only the two outputs, by reference; the inputs held by tc are not carried over.
    this.groups = result.getGroups();
    this.componentDisplayName = result.getComponentDisplayName();
  }

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public Filter getBasicFilter() {
    return basicFilter;
  }

  public void setBasicFilter(Filter basicFilter) {
    this.basicFilter = basicFilter;
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int aLimit) {
    this.limit = aLimit;
  }

  public String getSecurityDomain() {
    return securityDomain;
  }

  public String getIdentitySource() {
    return identitySource;
  }

}
