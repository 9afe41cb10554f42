/*
 * Declares the contract of a bean, named by BEAN_NAME, that resends a stored email in a given
 * language and returns the body of an email looked up by its ID.
 */
package com.rsa.ucm.internal.request;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.request.data.UCMEmailHistory;

/**
 * Interface definition for UCMEmailHistoryAdministration.
 *
 *
 */
public interface UCMEmailHistroyAdministration
{
    static final String BEAN_NAME = "UCMEmailHistroyAdministration";

    // Methods
    public void resendLastMail(UCMEmailHistory email_data, String lang) throws DataNotFoundException, UnexpectedDataStoreException;

    public String getEmailBody(String _emailID) throws ProcessingFailedException;

}
