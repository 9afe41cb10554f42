/*
 * Spring before-advice that gates advised calls on license features: each call looks up the
 * license service bean, checks the self-service feature, and only then decides from the advised
 * method and its first argument whether the provisioning and SMS authentication features must also
 * be checked. Each failed check writes a FAIL audit event naming the feature and throws a
 * LicenseException, which stops the advised method from running. The three private check methods
 * share one pattern: they ask the license service about a feature string for the home instance and
 * the configured product name. They turn argument and lookup errors into LicenseException, and
 * audit system errors before rethrowing them.
 */
package com.rsa.ucm.internal.ssointegration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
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
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

public class UCMProvisioningLicenseAdvice implements MethodBeforeAdvice {

	protected static AuditLog audSysLogger = AuditLogFactory.getLog(UCMProvisioningLicenseAdvice.class);
	private static TraceLog trace = TraceLog
			.getTraceLogger(UCMProvisioningLicenseAdvice.class);
	/**
	 * Passed to every license check; stays null unless setProductName is called before advice
	 * runs.
	 */
	private String productName = null;
	/**
	 * Reassigned from the bean lookup at the start of every before call; the private check methods
	 * read it, so they must only run after that lookup.
	 */
	private LicenseService licenseService = null;

	/**
	 * Check that the feature is licensed
	 */
	public void before(Method method, Object[] args, Object target)
			throws Throwable {

		// Both flags keep these defaults for advised methods other than validateRequest and
		// handleRequest, so such methods get the provisioning check and never the SMS check.
		boolean enableCheck = true;
		boolean smsCheck = false;

		// Get license service bean
		licenseService = (LicenseService) ComponentUtils
				.getBean("LicenseService");

		// First check if self-service is licensed
		LicenseCheckResult result;
		// The self-service check runs for every advised call, including getUCMRequests calls that
		// return early below; a result code of 1 is treated as not licensed.
		result = licenseCheckSelfService();
		if ((result.getResult() == 1)) {
			String temp[] = new String[1];
			temp[0] = "amtokenselfservice";
			audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK,
					Result.FAIL, UCMReasonKey.UCM_SELFSERVICE_NOT_LICENSED,
					temp);
			throw new LicenseException(
					"License violation, TokenSelfservice is not licensed",
					"UCM_LICENSE_FEATURE_NOT_LICENSED", new Object[0]);
		}
		// skip all checks for getUCMRequests when args[0] is false
		if (method.getName().trim().equals("getUCMRequests")
				&& (Boolean) args[0] == false) {
			// Only the provisioning and SMS checks are skipped by this return; the self-service
			// check above has already run.
			return;
		}
		UCMRequest request = null;
		// && binds tighter than ||, so this matches either a Validator's validateRequest or an
		// AbstractAdapter's handleRequest; in both cases the first argument sets the two flags.
		if ((target instanceof Validator)
				&& method.getName().trim().equals("validateRequest")
				|| (target instanceof AbstractAdapter)
				&& method.getName().trim().equals("handleRequest")) {
			// the input request is not guaranteed to be a UCMRequest

			try{
				// A first argument of another type raises ClassCastException here, which is
				// reported as an INCORRECT_DATA LicenseException.
				request = (UCMRequest) args[0];
				// Both flags come from the same trimmed self-service operation ID.
				enableCheck = checkSelfServiceOperation(request);
				smsCheck = checkSMSOperation(request);
			}
			catch(ClassCastException cce){
				throw new LicenseException("License error, UCMRequest is expected as an input argument",
						"INCORRECT_DATA", new Object[0]);
			}
		}

		// Provisioning is checked unless the operation is one of the self-service codes that
		// exempt it.
		if (enableCheck) {
			result = licenseCheckProvisioning();
			if (result.getResult() == 1) {
				String temp[] = new String[1];
				temp[0] = "amtokenprovisioning";
				audSysLogger.logSystemEvent(
						UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL,
						UCMReasonKey.UCM_TOKEN_PROVISIONING_NOT_LICENSED, temp);
				throw new LicenseException(
						"License violation, ToklenProvisioning is not licensed",
						"UCM_LICENSE_FEATURE_NOT_LICENSED", new Object[0]);
			}
		}
		if (smsCheck) {
			// Only reached when checkSMSOperation matched one of its codes.
			result = SMSLicenseCheck();
			if (result.getResult() == 1) {
				String temp[] = new String[1];
				temp[0] = "smsauthentication";
				audSysLogger.logSystemEvent(
						UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL,
						UCMReasonKey.SMS_FEATURE_NOT_LICENSED, temp);
				throw new LicenseException(
						"License violation, On-Demand tokencode is not licensed",
						"SMS_FEATURE_NOT_LICENSED", new Object[0]);
			}
		}
	}

	/**
	 * Check self service license state.
	 * 
	 * @return the license check result
	 * @throws LicenseException
	 */
	private LicenseCheckResult licenseCheckSelfService()
			throws LicenseException {
		GUID guid = null;
		GUID componentId = null;
		LicenseCheckResult result = null;

		guid = HomeInstanceID.get();
		componentId = (GUID) null;
		try {
			if (trace.isEnabled(Level.INFO)){
				trace.log(Level.INFO, "Checking license for: amtokenselfservice");
			}
		
			// The third argument is passed as null; the feature string selects which license is
			// checked.
			result = licenseService.checkLicense(guid, productName, null, "amtokenselfservice");
		} catch (InvalidArgumentException e) {
			// Argument and missing-data errors become LicenseException with the original message
			// and message key, so callers see one exception type for license failures.
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (DataNotFoundException e) {
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (SystemException e) {
			// System errors are audited with the feature name, then rethrown wrapped in a new
			// SystemException, so they are not reported as license violations.
			String temp[] = new String[1];
			temp[0] = "amtokenselfservice";
			audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK,
					Result.FAIL, ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e,
					temp);
			throw new SystemException(e);
		}

		return result;
	}

	/**
	 * Check provisioning license state.
	 * 
	 * @return the license check result
	 * @throws LicenseException
	 */
	private LicenseCheckResult licenseCheckProvisioning()
			throws LicenseException {
		GUID guid = null;
		GUID componentId = null;
		LicenseCheckResult result = null;

		guid = HomeInstanceID.get();
		componentId = (GUID) null;
		try {

			if (trace.isEnabled(Level.INFO))
				trace.log(Level.INFO,
						"Checking license for: amtokenprovisioning");
			// Same pattern as the self-service check, for the amtokenprovisioning feature.
			result = licenseService.checkLicense(guid, productName, null,
					"amtokenprovisioning");

		} catch (InvalidArgumentException e) {
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (DataNotFoundException e) {
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (SystemException e) {
			String temp[] = new String[1];
			temp[0] = "amtokenprovisioning";
			audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK,
					Result.FAIL, ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e,
					temp);
			throw new SystemException(e);
		}

		return result;
	}

	/**
	 * Check SMS authentication license state.
	 * 
	 * @return the license check result
	 * @throws LicenseException
	 */
	private LicenseCheckResult SMSLicenseCheck()
			throws LicenseException {
		GUID guid = null;
		GUID componentId = null;
		LicenseCheckResult result = null;

		guid = HomeInstanceID.get();
		componentId = (GUID) null;
		try {
			if (trace.isEnabled(Level.INFO))
				trace.log(Level.INFO, "Checking license for: smsauthentication");
			// Same pattern again, for the smsauthentication feature.
			result = licenseService.checkLicense(guid, productName, null,
					"smsauthentication");
		} catch (InvalidArgumentException e) {
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (DataNotFoundException e) {
			throw new LicenseException(e.getMessage(), e.getMessageKey(),
					(Object[]) null);
		} catch (SystemException e) {
			String temp[] = new String[1];
			temp[0] = "smsauthentication";
			audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK,
					Result.FAIL, ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e,
					temp);
			throw new SystemException(e);
		}
		return result;
	}

	/**
	 * Set product name.
	 * 
	 * @param productName
	 *            the product name
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Returns false for self-service operations that do not require the
	 * provisioning license check.
	 * @param request  the request the caller wants to process
	 * @return whether the provisioning license has to be checked
	 */
	private boolean checkSelfServiceOperation(UCMRequest request) {
		String operation;
		boolean enableCheck = true;
		// Codes are trimmed before comparison, so " ENR " matches ENR; any code not listed,
		// including an empty one, leaves the provisioning check on.
		operation = request.getSelfServiceOperationID();
		if (operation.trim().equals("ENR"))
			enableCheck = false;
		else if (operation.trim().equals("UPDPWD"))
			enableCheck = false;
		else if (operation.trim().equals("UPDATT"))
			enableCheck = false;
		else if (operation.trim().equals("CHGTKNPIN"))
			enableCheck = false;
		else if (operation.trim().equals("ACTTKN"))
			enableCheck = false;
		else if (operation.trim().equals("ACTREPTKN"))
			enableCheck = false;
		else if (operation.trim().equals("EAMPLATKN"))
			enableCheck = false;
		else if (operation.trim().equals("RESYNCTKN"))
			enableCheck = false;
		else if (operation.trim().equals("RESTKNPIN"))
			enableCheck = false;
		else if (operation.trim().equals("CHGSMSPIN"))
			enableCheck = false;
		else if (operation.trim().equals("UPDSMSTKN"))
			enableCheck = false;
		else if (operation.trim().equals("EASMSTKN"))
			enableCheck = false;
		return enableCheck;
	}

	/**
	 * Returns true for operations that require the SMS authentication license.
	 */
	private boolean checkSMSOperation(UCMRequest request) {
		String operation;
		boolean smsCheck = false;
		// CHGSMSPIN, UPDSMSTKN and EASMSTKN also appear in the self-service exemption list, so
		// they need only the SMS license; ENRSMSTKN and SMSTKN need both the SMS and provisioning
		// licenses.
		operation = request.getSelfServiceOperationID();
		if (operation.trim().equals("ENRSMSTKN"))
			smsCheck = true;
		else if (operation.trim().equals("SMSTKN"))
			smsCheck = true;
		else if (operation.trim().equals("CHGSMSPIN"))
			smsCheck = true;
		else if (operation.trim().equals("EASMSTKN"))
			smsCheck = true;
		else if (operation.trim().equals("UPDSMSTKN"))
			smsCheck = true;
		return smsCheck;
	}

}
