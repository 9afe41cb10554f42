package com.rsa.ucm.ssointegration.ims;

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

/**
 *
 * This class populates the list of IMS operations and provides
 * the instantiation and initialization of validators and adapters
 *
 */

public class IMSOperationsFactory implements SelfServiceOperationsFactory {

    private String productName = null;
    private List selfServiceOperationList = null;
    private List requestTypes = null;

    private IMSProxy proxy;

    // Holds all the UCM configuration properties
    private UCMConfiguration ucmConfiguration;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IMSOperationsFactory.class);

    String BEAN_NAME = "IMSOperationsFactory";

    /**
     * Loads the self service operations and request types from the UCM configuration
     */
    public void loadIMSOperationsFactory() {

        String selfServiceOperations = null;
        String allRequestTypes = null;

        Map tempMap = null;

        try  {

            // The "ucm" configuration is read under the proxy's subject rather than the caller's.
            // Any failure in the read or the two lookups is logged and rethrown as
            // SystemException.
            tempMap =  (Map)SecurityContext.doAs(proxy.getSubject(), new PrivilegedExceptionActionImpl());

            /* populate the list of self service operations */
            selfServiceOperations = (String) tempMap.get("ucm.ims.factory.sso.types");

            /* populate the list of request types */
            allRequestTypes = (String) tempMap.get("ucm.ims.factory.request.types");

            } catch (Exception e) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, e.getMessage());
                }
                throw new SystemException(e);
            }


            // Values are comma separated. StringTokenizer skips empty tokens but does not trim, so
            // "a,,b" gives [a, b] while "a, b" gives [a, " b"].
            StringTokenizer tokens = new StringTokenizer(selfServiceOperations, ",");
            selfServiceOperationList = new ArrayList();

            while (tokens.hasMoreElements()) {
                selfServiceOperationList.add(tokens.nextToken());
            }

            StringTokenizer requestTokens = new StringTokenizer(allRequestTypes, ",");
            requestTypes = new ArrayList();

            while (requestTokens.hasMoreElements()) {
                requestTypes.add(requestTokens.nextToken());
            }
    }

    /**
     * Gets a list of all the self service operations
     *
     * @return the list of self service operations
     */
    public List getSelfServiceOperations() {
        return selfServiceOperationList;
    }

    /**
     * Gets the appropriate validator based on bean name
     *
     * @return the component based on the bean name
     */
    public Validator getValidator(String beanName) {
        return (Validator)ComponentUtils.getBean(beanName);

    }

    /**
     * Gets the appropriate adapter based on bean name
     *
     * @return the component based on the bean name
     */
    public AbstractAdapter getAdapter(String beanName) {
        return (AbstractAdapter)ComponentUtils.getBean(beanName);
    }

    public List getAllRequestTypes() {

        return requestTypes;
    }

    /**
     * Gets the name of the product
     *
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the name of the product
     *
     * @param productName the product name
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Gets the bean name of this component
     *
     * @return the bean name of this component
     */
    public String getBeanName() {
        return BEAN_NAME;
    }

    /**
	 * @param proxy The proxy to set.
	 */
	public void setProxy(IMSProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * @param ucmConfiguration The ucmConfiguration to set.
	 */
	public void setUcmConfiguration(UCMConfiguration ucmConfiguration) {
		this.ucmConfiguration = ucmConfiguration;
	}

	/**
	 * @return Returns the ucmConfiguration.
	 */
	public UCMConfiguration getUcmConfiguration() {
		return this.ucmConfiguration;
	}

	/**
     *
     * This inner class reads the ucm configuration data
     * under the subject it is run with
     *
     */
    class PrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        Map values  = null;

        public Map loadConfiguration() throws InsufficientPrivilegeException, DataNotFoundException {

            values = ucmConfiguration.getConfiguration("ucm");
            return values;
        }

        public Object run() throws Exception {
            return loadConfiguration();
        }

    }
}
