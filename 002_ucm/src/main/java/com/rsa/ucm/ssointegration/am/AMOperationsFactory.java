/*
 * Loads the "ucm" configuration map under the proxy's subject and splits two comma-separated
 * entries into the lists of self-service operation names and request types that the list getters
 * return, while validators and adapters are looked up as beans by the name the caller passes. The
 * proxy and ucmConfiguration setters must run before loadAMOperationsFactory, because the load
 * runs the inner action under proxy.getSubject() and that action reads ucmConfiguration. Until the
 * load has run, both list getters return null.
 */
package com.rsa.ucm.ssointegration.am;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.SelfServiceOperationsFactory;
import com.rsa.ucm.ssointegration.Validator;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class AMOperationsFactory implements SelfServiceOperationsFactory {

    private String productName = null;
    
    private List selfServiceOperationList = null;    
    
    private List requestTypes = null;    
    
    private IMSProxy proxy;
    private UCMConfiguration ucmConfiguration;    
    
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AMOperationsFactory.class);
    
    String BEAN_NAME="AMOperationsFactory";
    
    public void loadAMOperationsFactory() {
    	Map map = null;
    	String ucmAmFactorySsoTypes = null;
    	String ucmAmFactoryRequestTypes = null;    	
        try{
    		// The configuration read runs inside SecurityContext.doAs with the proxy's subject;
    		// any failure there, including a privilege or missing-data error from
    		// getConfiguration, is logged and rethrown as a SystemException.
    		map = (Map)SecurityContext.doAs(proxy.getSubject(),new PrivilegedExceptionActionImpl());
    		ucmAmFactorySsoTypes =  (String)map.get("ucm.am.factory.sso.types");
        	ucmAmFactoryRequestTypes =(String) map.get("ucm.am.factory.request.types");
    	}catch(Exception exception){
            if (TRACE_LOG.isEnabled(Level.ERROR)){
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            }
    		throw new SystemException(exception);
    	}
        // StringTokenizer skips empty tokens but keeps spaces, so "a,,b" gives [a, b] while "a, b"
        // gives [a, " b"].
        StringTokenizer stringtokenizer = new StringTokenizer(ucmAmFactorySsoTypes, ",");
        // Each load builds a new list rather than appending, so calling the load again drops the
        // earlier entries.
        selfServiceOperationList = new ArrayList();
        while(stringtokenizer.hasMoreElements())        	
        	selfServiceOperationList.add(stringtokenizer.nextToken());
        
        StringTokenizer stringReqTypetokenizer = new StringTokenizer(ucmAmFactoryRequestTypes, ",");
        requestTypes = new ArrayList();
        while(stringReqTypetokenizer.hasMoreElements())        	
        	requestTypes.add(stringReqTypetokenizer.nextToken());
    }
    
    public java.util.List getSelfServiceOperations() {    	
        return selfServiceOperationList;
    }
    
	/**
	 * Resolves the validator by the given bean name; the cast throws ClassCastException if that
	 * bean is not a Validator.
	 */
	public Validator getValidator(String s) {
		return (Validator)ComponentUtils.getBean(s);
	}
	
	public AbstractAdapter getAdapter(String s){
		return (AbstractAdapter)ComponentUtils.getBean(s);		
	}
	
	public java.util.List getAllRequestTypes(){
		return requestTypes;
	}

	public String getBeanName() {
		return BEAN_NAME;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProxy(IMSProxy proxy) {
		this.proxy = proxy;
	}

	public void setUcmConfiguration(UCMConfiguration ucmConfiguration) {
		this.ucmConfiguration = ucmConfiguration;
	}

	public UCMConfiguration getUcmConfiguration() {
		return ucmConfiguration;
	}
	
	/**
	 * A non-static inner class so that run() can reach the outer ucmConfiguration; the map it
	 * returns is what loadAMOperationsFactory casts and reads.
	 */
	class PrivilegedExceptionActionImpl implements PrivilegedExceptionAction{
		Map values = null;
		public Map loadConfiguration() throws InsufficientPrivilegeException, DataNotFoundException{
			values = ucmConfiguration.getConfiguration("ucm");
			return values;
		}
		
		public Object run() throws Exception{
			return loadConfiguration();
		}
	}	
	
}
