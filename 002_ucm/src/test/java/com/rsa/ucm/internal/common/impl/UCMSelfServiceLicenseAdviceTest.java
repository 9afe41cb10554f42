/*
 * Fetches the self-service licence advice from the module context and expects its before hook to
 * throw LicenseException with the not-licensed key, given Object.toString, no arguments and a new
 * Object as target.
 */
package com.rsa.ucm.internal.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rsa.license.LicenseException;
import com.rsa.ucm.ModuleContext;
import org.junit.Test;

public class UCMSelfServiceLicenseAdviceTest {

	@Test
	public void refusesWhenSelfServiceIsNotLicensed() throws Throwable {
		UCMSelfServiceLicenseAdvice advice = (UCMSelfServiceLicenseAdvice) ModuleContext.bean("UCMSelfServiceLicenseAdvice");
		try {
			advice.before(Object.class.getMethod("toString"), new Object[0], new Object());
			fail("the licence service refuses");
		} catch (LicenseException e) {
			assertEquals("UCM_LICENSE_FEATURE_NOT_LICENSED", e.getMessageKey());
		}
	}
}
