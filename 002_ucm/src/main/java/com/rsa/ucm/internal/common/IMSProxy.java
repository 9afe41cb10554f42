/*
 * Holds the identity of the proxy user that UCM runs IMS calls as, and hands out a security
 * Subject for it. init must run after the three setters: it reads the proxy user GUID from
 * configuration and then looks up that principal to get its user ID, both as the system subject.
 * getSubject then builds a new Subject from the stored name and GUID on each call.
 */
package com.rsa.ucm.internal.common;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * The Class IMSProxy provides ucm access to IMS user context. 
 *
 */
public class IMSProxy {

    private GUID guid;
    private String username;
    static public String BEAN_NAME = "IMSProxy";
    private ConfigurationService configurationService ;
    private ConfigurationBuilder configurationBuilder;
    private PrincipalAdministration principalAdministration;
    
  	static private final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IMSProxy.class);

    
    
    public IMSProxy() {
        
    }
    
    public void init() {
        try {
            // The configuration read must come first, because the lookup action below reads the
            // guid field set on the next line.
            Map map = (Map) SecurityContext.doAs(SecurityContext.getSystemSubject(), new GetConfigurationPrivilegedExceptionActionImpl());
            guid = new IMSGUID(map.get("ucm.proxy.user.guid").toString());
            Principal prinipal = (Principal) SecurityContext
            		.doAsSystem(new LookupUserPrivilegedExceptionActionImpl());
            username = prinipal.getUserID() ;
        } catch (Exception err) {
        	if(TRACE_LOG.isEnabled(Level.ERROR)) {
        		TRACE_LOG.log(Level.ERROR, err.getMessage());
        	}
            // Any failure, including a missing ucm.proxy.user.guid entry that makes toString
            // throw, is logged at ERROR and rethrown as SystemException.
            throw new SystemException(err);
        }
    }

    public Subject getSubject() {
        // Until init succeeds, username and guid are still null.
        return SecurityContext.getSubject(new RSAPrincipal(username, guid, null, null));
    }
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setConfigurationBuilder(ConfigurationBuilder configurationBuilder) {
        this.configurationBuilder = configurationBuilder;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration)   {
        this.principalAdministration = principalAdministration;
    }    
    
    /**
     * Inner, non-static classes, so they read the enclosing proxy's fields when run.
     */
    class LookupUserPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
 
        public Principal run() throws InsufficientPrivilegeException,DataNotFoundException {

            return (Principal) principalAdministration.lookup(guid);
        }
    }
    
    class GetConfigurationPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
        public Map run() throws InsufficientPrivilegeException, DataNotFoundException {
            return  (Map) configurationService.getConfiguration(configurationBuilder);
        }
    }
}
