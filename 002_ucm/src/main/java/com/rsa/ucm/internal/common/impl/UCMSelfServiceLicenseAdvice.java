/*
 * Spring before-advice that blocks an advised method unless the "amtokenselfservice" feature is
 * licensed. before calls licenseCheck, which asks the license service about the home instance and
 * the configured product name. A result of 1 is audited and thrown as a LicenseException, which
 * keeps the target method from running. Any other result lets the call go ahead.
 */
package com.rsa.ucm.internal.common.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.license.LicenseException;
import com.rsa.ucm.internal.common.UCMReasonKey;
import com.rsa.ucm.internal.common.UCMSystemActionKey;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * This class controls access to SelfService feature.
 * 
 *
 */
public class UCMSelfServiceLicenseAdvice implements MethodBeforeAdvice {
    
    /**
    * Audit logger for system events.
    */
    protected static AuditLog audSysLogger = AuditLogFactory.getLog(UCMSelfServiceLicenseAdvice.class);
    
    /**
     * Log handler class to create trace.
     */
    private static TraceLog trace = TraceLog.getTraceLogger(UCMSelfServiceLicenseAdvice.class);
    
    /**
     * Product name.
     */
    private String productName = null;
    
    /**
     * Method, arguments and target are not used, so every advised call gets the same check.
     */
    public void before(Method method, Object[] args, Object target) throws Throwable
    {
        LicenseCheckResult result = licenseCheck();
        // A result of 1 means the self service feature is not licensed
        if (result.getResult() == 1)
        {
            audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL, UCMReasonKey.UCM_SELFSERVICE_NOT_LICENSED,
                new String[] {"amtokenselfservice"});
            throw new LicenseException("License violation, token selfservice is not licensed",
                "UCM_LICENSE_FEATURE_NOT_LICENSED",
                new Object[] {});
        }
        
    }

    /**
     * Check for valid license
     * @return result - return value contains license result
     * @throws Exception - when license check is failed
     */
    private LicenseCheckResult licenseCheck() throws Exception
    {
        // The service is looked up by its simple class name on every check, not held in a field.
        LicenseService ls = (LicenseService) ComponentUtils.getBean(LicenseService.class.getSimpleName());
        GUID serverID = HomeInstanceID.get();
        String feature = "amtokenselfservice";
        // Left null, so converted exceptions carry no message arguments.
        Object[] details = null;
        try
        {
            if (trace.isEnabled(Level.INFO))
                trace.log(Level.INFO, "Checking license for: " + feature);
            // productName stays null unless setProductName was called.
            return ls.checkLicense(serverID, this.productName, null, feature);
        }
        catch (InvalidArgumentException e)
        {
            // Invalid arguments and missing data are rethrown as LicenseException with the same
            // message and key, without an audit record. Because they are thrown from a catch
            // block, the catch-all below does not catch them again.
            throw new LicenseException(e.getMessage(), e.getMessageKey(), details);
        }
        catch (DataNotFoundException ivex)
        {
            throw new LicenseException(ivex.getMessage(), ivex.getMessageKey(), details);
        }
        catch (Exception ex)
        {
            // Any other failure is audited with its cause before the original exception is
            // rethrown unchanged.
            audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL, ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY,
                ex,  new String[] {feature});
            throw ex;
        }
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
}
